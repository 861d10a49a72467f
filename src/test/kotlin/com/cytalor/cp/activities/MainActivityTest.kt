/*
 * Robolectric tests that drive MainActivity through its web view's shadowed clients. They simulate
 * page events, permission answers, activity results and system services, then check what the
 * activity shows, loads or starts. Helpers launch it from the launcher intent, answer the system
 * permission screen through its started-for-result intent, read and click the Material snackbar,
 * and record what page callbacks receive. Grants, rationale flags, GPS and network state are set
 * before launch when start-up reads them; later changes take effect at the next permission or
 * result step.
 */
package com.cytalor.cp.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.pm.ResolveInfo
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.widget.TextView
import com.cytalor.cp.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Page the activity is expected to load at start; it is also passed as the finished page's
     * URL.
     */
    private val portal = "https://portal.example/Portal.CarPassportUser/Account/PTCCPGeneral"
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Storage and camera are requested together, in this order, when choosing files.
     * answerPermissions results are matched to the names in this order.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    /** Starts MainActivity from the app's launcher intent, as Android's launcher does. */
    private fun launch(): MainActivity {
        // The non-null checks and the assert prove that the manifest's launcher entry resolves to
        // MainActivity, not merely that the class can be built.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // setup() runs create, start and resume and makes the activity visible, so start-up
        // loading has already happened when a test reads the web view.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun MainActivity.web() = shadowOf(binding.webview)

    private fun grant(vararg permissions: String) = shadowOf(context).grantPermissions(*permissions)

    private fun rationale(permission: String, show: Boolean) =
        shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(permission, show)

    private fun MainActivity.snackbarText(): String? {
        // The snackbar view is added only after queued main-thread work runs, so the looper is
        // idled first; null means no snackbar is showing.
        ShadowLooper.idleMainLooper()
        return findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    }

    private fun MainActivity.clickSnackbarAction() {
        requireViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
    }

    /** Answers the system's permission screen, the way Android hands its result back. */
    private fun MainActivity.answerPermissions(vararg results: Int) {
        // Robolectric starts the permission screen as an activity for result. Replying to that
        // intent with the names and one result per name makes the framework call
        // onRequestPermissionsResult. Results follow the requested order, so (DENIED, GRANTED) for
        // the storage pair means storage is denied and camera is granted.
        val screen = shadowOf(this).nextStartedActivityForResult
        val names = screen.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)
        val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
        shadowOf(this).receiveResult(screen.intent, Activity.RESULT_OK, answer.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
    }

    private fun clickDialog(button: Int) {
        // Idling after the click lets handlers posted by the dialog run, so the activity has
        // reacted before the next assert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Builds the extra the activity reads a push URL from: a bundle stored under
     * notification_bundle that holds url.
     */
    private fun notification(url: String) = Intent().putExtra("notification_bundle", Bundle().apply { putString("url", url) })

    /**
     * False when the latest dialog is not a ProgressDialog, so any dialog shown after the loading
     * one also reads as not loading.
     */
    private fun loadingShowing() = (ShadowDialog.getLatestDialog() as? ProgressDialog)?.isShowing == true

    /**
     * Keeps every value the page received, nulls included. This lets a test tell an answer of null
     * from no answer, and catch a double answer through single().
     */
    private class PageCallback<T> : ValueCallback<T> {
        val answers = mutableListOf<T?>()
        override fun onReceiveValue(value: T?) {
            answers += value
        }
    }

    /**
     * allowed stays null until the activity answers. The asserts require the prompt's origin to be
     * passed back and the choice never to be retained.
     */
    private class GeolocationAnswer : GeolocationPermissions.Callback {
        var allowed: Boolean? = null
        override fun invoke(origin: String?, allow: Boolean, retain: Boolean) {
            assertEquals("https://portal.example", origin)
            assertFalse(retain)
            allowed = allow
        }
    }

    @Test
    fun startWithNetworkLoadsThePortalUnderTheSplash() {
        val activity = launch()
        assertEquals(portal, activity.web().lastLoadedUrl)
        // The splash covers the page straight after launch, before any page event.
        assertEquals(View.VISIBLE, activity.binding.layoutSplash.main.visibility)
    }

    @Test
    fun noNetworkOrEmulatorBuildShowsDialogWhoseOkCloses() {
        // Each case breaks one start-up check before launch. Both must show their message in a
        // dialog, load no page and finish the activity when OK is pressed.
        val cases = listOf(
            { shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null) } to R.string.no_network,
            { ShadowBuild.setFingerprint("generic/sdk_gphone/generic:15/test-keys") } to R.string.app_not_compatible
        )
        for ((setUp, message) in cases) {
            // Setups are not undone between cases, so the second launch also has no active network
            // and must still show app_not_compatible.
            setUp()
            val activity = launch()
            assertEquals(context.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            assertNull(activity.web().lastLoadedUrl)
            clickDialog(DialogInterface.BUTTON_POSITIVE)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun settingsAndSplashThenLoadingIndicatorFollowPageLoads() {
        val activity = launch()
        val webView = activity.binding.webview
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        val chrome = activity.web().webChromeClient
        // Progress below 100, before any page has finished, shows the splash and hides the web
        // view.
        chrome.onProgressChanged(webView, 30)
        assertEquals(View.VISIBLE, activity.binding.layoutSplash.main.visibility)
        assertEquals(View.GONE, webView.visibility)
        // onPageFinished reaches PageFinishedListener, which calls hideSplashScreen; that swaps
        // the splash for the web view.
        activity.web().webViewClient.onPageFinished(webView, portal)
        assertEquals(View.GONE, activity.binding.layoutSplash.main.visibility)
        assertEquals(View.VISIBLE, webView.visibility)

        // Once a page has finished, progress 30 keeps the web view shown and brings up the loading
        // dialog instead of the splash; 100 dismisses it.
        chrome.onProgressChanged(webView, 30)
        assertEquals(View.VISIBLE, webView.visibility)
        assertTrue(loadingShowing())
        chrome.onProgressChanged(webView, 100)
        assertFalse(loadingShowing())
    }

    @Test
    fun notificationUrlLoadsAtStartAndOnNewIntentButOnlyHttp() {
        // A URL in the start intent's notification extra replaces the default page.
        val controller = Robolectric.buildActivity(MainActivity::class.java, notification("https://portal.example/news/1")).setup()
        assertEquals("https://portal.example/news/1", controller.get().web().lastLoadedUrl)
        controller.newIntent(notification("https://portal.example/news/2"))
        assertEquals("https://portal.example/news/2", controller.get().web().lastLoadedUrl)
        // A javascript: URL arriving by a new intent is ignored, and the last loaded page stays.
        controller.newIntent(notification("javascript:alert(1)"))
        assertEquals("https://portal.example/news/2", controller.get().web().lastLoadedUrl)
    }

    @Test
    fun backGoesBackInHistoryExceptOnDashboardAndLeavesWithout() {
        val activity = launch()
        val webView = activity.binding.webview
        activity.web().setCanGoBack(true)
        // onPageStarted sets currentUrl through PageStartedListener. On the dashboard, back does
        // nothing even with history, and the activity stays open.
        activity.web().webViewClient.onPageStarted(webView, "https://portal.example/Portal.CarPassportUser/CarPassport/Dashboard", null)
        activity.onBackPressed()
        assertEquals(0, activity.web().goBackInvocations)
        assertFalse(activity.isFinishing)

        // On any other page with history, back calls goBack once. Without history, back finishes
        // the activity.
        activity.web().webViewClient.onPageStarted(webView, "https://portal.example/Portal.CarPassportUser/CarPassport/Cars", null)
        activity.onBackPressed()
        assertEquals(1, activity.web().goBackInvocations)
        activity.web().setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    private fun MainActivity.pageChoosesFile(callback: PageCallback<Array<Uri>>) {
        // Simulates the page opening a file input, which reaches the activity's
        // FileChooserListener.
        web().webChromeClient.onShowFileChooser(binding.webview, callback, null)
    }

    @Test
    fun fileChooserOffersCameraAndAnswersWithWrittenPhoto() {
        // Both permissions are granted before launch, so the chooser starts at once with no
        // permission step.
        grant(*storage)
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Capture" } }
        // Registers one app for image capture, so the activity has a camera intent to offer.
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        val activity = launch()
        val callback = PageCallback<Array<Uri>>()
        activity.pageChoosesFile(callback)

        val started = shadowOf(activity).nextStartedActivityForResult
        val chooser = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The capture intent is read from EXTRA_INITIAL_INTENTS of the intent wrapped in the
        // started intent's EXTRA_INTENT, and it must be the only entry.
        val capture = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // Bytes are written to the EXTRA_OUTPUT path the way a camera would. The OK result then
        // carries no data intent, and the page must receive exactly that path as its only file.
        File(photo.path!!).writeBytes(byteArrayOf(1, 2, 3))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(photo.path, callback.answers.single()!!.single().path)
    }

    @Test
    fun fileChooserAnswersWithPickedFilesOrEmptyOnCancel() {
        grant(*storage)
        val activity = launch()
        val picks = listOf(Uri.parse("content://media/1"), Uri.parse("content://media/2"), Uri.parse("content://media/3"))
        val multiple = Intent().apply {
            clipData = ClipData.newRawUri("", picks[0]).apply { addItem(ClipData.Item(picks[1])); addItem(ClipData.Item(picks[2])) }
        }
        // Each case pairs a result code and data intent with the array the page must receive once:
        // one data URI, all clip items in order, or an empty array on cancel, with or without a
        // data intent.
        val cases = listOf(
            Activity.RESULT_OK to Intent().setData(picks[0]) to arrayOf(picks[0]),
            Activity.RESULT_OK to multiple to picks.toTypedArray(),
            Activity.RESULT_CANCELED to Intent() to emptyArray(),
            Activity.RESULT_CANCELED to null to emptyArray()
        )
        for ((result, expected) in cases) {
            val callback = PageCallback<Array<Uri>>()
            // The chooser is reopened for each case with a fresh callback, and each result must
            // reach only that callback, exactly once.
            activity.pageChoosesFile(callback)
            val started = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(started.intent, result.first, result.second)
            assertArrayEquals(expected, callback.answers.single())
        }
    }

    @Test
    fun fileChooserPermissionFlow() {
        val activity = launch()
        val callback = PageCallback<Array<Uri>>()
        rationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        // With a rationale due, nothing is requested yet and the storage message shows in a
        // snackbar.
        activity.pageChoosesFile(callback)
        assertEquals(context.getString(R.string.permission_storage), activity.snackbarText())
        rationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        // Rationale is switched off before the action, so the retried request reaches the system
        // with request code 1992 and both permissions.
        activity.clickSnackbarAction()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(1992, request.requestCode)
        assertArrayEquals(storage, request.requestedPermissions)

        rationale(Manifest.permission.CAMERA, true)
        // Because CAMERA now shows a rationale, the double denial is ordinary rather than
        // permanent. A toast shows and the page is answered with null.
        activity.answerPermissions(PERMISSION_DENIED, PERMISSION_DENIED)
        assertEquals(context.getString(R.string.permission_storage), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<Array<Uri>?>(null), callback.answers)

        // Granted, but storage is still not: the retry snackbar, whose action asks again.
        rationale(Manifest.permission.CAMERA, false)
        callback.answers.clear()
        activity.pageChoosesFile(callback)
        activity.answerPermissions(PERMISSION_GRANTED, PERMISSION_GRANTED)
        assertEquals(context.getString(R.string.permission_storage), activity.snackbarText())
        activity.clickSnackbarAction()
        // Once the context also reports storage as granted, the next granted answer opens the
        // chooser. The callback stays unanswered, waiting for the chooser's result.
        grant(*storage)
        activity.answerPermissions(PERMISSION_GRANTED, PERMISSION_GRANTED)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertTrue(callback.answers.isEmpty())
    }

    @Test
    fun permissionDeniedForGoodOpensAppSettings() {
        val activity = launch()
        activity.pageChoosesFile(PageCallback())
        // Storage is denied with no rationale showing, so the denial is permanent and BaseActivity
        // opens this app's details settings with the same request code, 1992.
        activity.answerPermissions(PERMISSION_DENIED, PERMISSION_GRANTED)
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:" + context.packageName, settings.intent.dataString)
        assertEquals(1992, settings.requestCode)
        // Returning from settings, here with RESULT_OK, shows the file_permission_granted
        // snackbar.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertEquals(context.getString(R.string.file_permission_granted), activity.snackbarText())
    }

    /**
     * Fires the web view's download listener as a page link would, with a PDF attachment header, a
     * user agent and a length of 100.
     */
    private fun MainActivity.startDownload(url: String) = web().downloadListener.onDownloadStart(
        url, "PortalAgent/1.0", "attachment; filename=\"passport.pdf\"", "application/pdf", 100L
    )

    private fun downloads() = shadowOf(context.getSystemService(DownloadManager::class.java))

    @Test
    fun downloadEnqueuesRequestWithCookieAndUserAgent() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = launch()
        val url = "https://portal.example/files/1"
        // A cookie stored for the URL must be copied into the request's cookie header.
        CookieManager.getInstance().setCookie(url, "session=abc")
        // Loading is shown first to check that starting a download dismisses it.
        activity.showLoading()
        activity.startDownload(url)

        assertEquals(1, downloads().requestCount)
        val request = shadowOf(downloads().getRequest(0))
        assertEquals("application/pdf", request.mimeType)
        assertEquals("passport.pdf", request.title)
        val headers = request.requestHeaders.associate { it.first to it.second }
        assertEquals("session=abc", headers["cookie"])
        assertEquals("PortalAgent/1.0", headers["User-Agent"])
        // The file name comes from the content-disposition header and the file is saved under a
        // Download directory.
        assertTrue(request.destination.path!!.endsWith("/Download/passport.pdf"))
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast())
        assertFalse(loadingShowing())

        // A URL that is not http is dropped without a new request and without another toast.
        activity.startDownload("ftp://portal.example/files/2")
        assertEquals(1, downloads().requestCount)
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun downloadPermissionRationaleRetriesAndDenialTells() {
        val activity = launch()
        rationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        activity.startDownload("https://portal.example/files/1")
        assertEquals(context.getString(R.string.permission_storage), activity.snackbarText())
        // While a rationale is due, the snackbar action enqueues the download with no permission
        // answer given.
        activity.clickSnackbarAction()
        assertEquals(1, downloads().requestCount)

        rationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        activity.startDownload("https://portal.example/files/2")
        rationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        // Without a rationale the system is asked. A rationale set before the answer makes the
        // denial ordinary, so only a toast shows and nothing more is enqueued.
        activity.answerPermissions(PERMISSION_DENIED)
        assertEquals(context.getString(R.string.permission_storage), ShadowToast.getTextOfLatestToast())
        assertEquals(1, downloads().requestCount)
    }

    /**
     * GPS provider state, which the activity reads when the page asks for location.
     */
    private fun gps(on: Boolean) =
        shadowOf(context.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, on)

    /**
     * Sends a location prompt for the test origin and returns the callback so a test can inspect
     * its answer.
     */
    private fun MainActivity.askLocation() = GeolocationAnswer().also {
        web().webChromeClient.onGeolocationPermissionsShowPrompt("https://portal.example", it)
    }

    @Test
    fun locationGrantedWithGpsOnAllowsThePage() {
        grant(*location)
        gps(true)
        val activity = launch()
        // With permission granted and GPS on, the page is allowed at once and the nearby garages
        // snackbar shows.
        assertEquals(true, activity.askLocation().allowed)
        assertEquals(context.getString(R.string.showing_nearby_garages), activity.snackbarText())
    }

    @Test
    fun locationWithGpsOffAsksForSettings() {
        grant(*location)
        gps(false)
        val activity = launch()
        val answer = activity.askLocation()
        // With GPS off, the page stays unanswered while the location_not_enabled dialog is up.
        assertNull(answer.allowed)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(context.getString(R.string.location_not_enabled), shadowOf(dialog).title)
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        gps(true)
        // GPS is switched on before the return from location settings, so the page is allowed even
        // though the result is RESULT_CANCELED.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(true, answer.allowed)

        gps(false)
        val declined = activity.askLocation()
        // The negative button denies the page directly.
        clickDialog(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(false, declined.allowed)
    }

    @Test
    fun locationDeniedOrRationaleDeniesThePage() {
        val activity = launch()
        val denied = activity.askLocation()
        // With nothing granted and no rationale, a location prompt requests the permission with
        // code 1991.
        assertEquals(1991, shadowOf(activity).lastRequestedPermission.requestCode)
        rationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        // A rationale set before the answer makes the denial ordinary: the page is denied and the
        // location toast shows.
        activity.answerPermissions(PERMISSION_DENIED)
        assertEquals(false, denied.allowed)
        assertEquals(context.getString(R.string.permission_location), ShadowToast.getTextOfLatestToast())

        val withRationale = activity.askLocation()
        // When a rationale is due, the page is denied at once. The snackbar's action then asks for
        // location again once the rationale is off.
        assertEquals(false, withRationale.allowed)
        assertEquals(context.getString(R.string.permission_location), activity.snackbarText())
        rationale(Manifest.permission.ACCESS_FINE_LOCATION, false)
        activity.clickSnackbarAction()
        assertArrayEquals(location, shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }
}
