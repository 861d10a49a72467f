package com.cytalor.cp.activities

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val portal = "https://portal.example/Portal.CarPassportUser/Account/PTCCPGeneral"

    /** Starts MainActivity from the app's launcher intent, as Android's launcher does. */
    private fun launch(configure: Intent.() -> Unit = {}): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.apply(configure)
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun startWithNetworkLoadsThePortalUnderTheSplash() {
        val activity = launch()
        assertEquals(portal, shadowOf(activity.binding.webview).lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.binding.layoutSplash.main.visibility)
    }
}
