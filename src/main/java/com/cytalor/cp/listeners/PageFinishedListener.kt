/*
 * Hides the activity's splash screen whenever any page finishes, whatever its URL.
 */
package com.cytalor.cp.listeners

import com.cytalor.cp.activities.MainActivity

class PageFinishedListener(private val activity: MainActivity) {
    @Suppress("UNUSED_PARAMETER")
    fun onPageFinished(url: String) {
        activity.hideSplashScreen()
    }
}
