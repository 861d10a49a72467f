/*
 * Records the URL of each page that starts as the activity's currentUrl.
 */
package com.cytalor.cp.listeners

import com.cytalor.cp.activities.MainActivity

class PageStartedListener(private val activity: MainActivity) {
    fun onPageStarted(url: String) {
        activity.currentUrl = url
    }
}
