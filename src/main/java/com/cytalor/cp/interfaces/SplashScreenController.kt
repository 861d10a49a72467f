/*
 * Lets page-load progress show or hide the splash without knowing the activity.
 */
package com.cytalor.cp.interfaces

interface SplashScreenController {
    fun showSplashScreen()
    fun hideSplashScreen()
}
