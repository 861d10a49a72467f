/*
 * Hosts the app's single WebView screen. On create it refuses to run on a detected emulator, shows
 * a dialog when offline, and otherwise configures the WebView and loads the portal start page. The
 * WebView and Chrome clients call back into this activity for splash control, file choosing,
 * geolocation prompts and downloads. Each of those features first asks for a runtime permission
 * through requestPermission, passing a PermissionCallback that continues the flow once the outcome
 * is known. File choosing and geolocation keep the page's pending callback in fields until
 * onActivityResult or the permission outcome answers it.
 */
package com.cytalor.cp.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.cytalor.cp.listeners.IncompatibleAppListener
import com.cytalor.cp.listeners.PageFinishedListener
import com.cytalor.cp.listeners.PageStartedListener
import com.cytalor.cp.base.BaseActivity
import com.cytalor.cp.base.BaseActivity.PermissionCallback
import com.cytalor.cp.databinding.ActivityMainBinding
import com.cytalor.cp.interfaces.FileChooserListener
import com.cytalor.cp.interfaces.GeolocationListener
import com.cytalor.cp.interfaces.SplashScreenController
import com.cytalor.cp.interfaces.WebViewLifecycleListener
import com.cytalor.cp.web.BrowserChromeClient
import com.cytalor.cp.web.BrowserWebViewClient

import com.google.android.material.snackbar.Snackbar
import com.cytalor.cp.R

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class MainActivity : BaseActivity(), SplashScreenController, FileChooserListener, GeolocationListener, WebViewLifecycleListener, DownloadListener {
    lateinit var binding: ActivityMainBinding

    /**
     * Pending answer to the page's file input. openFileChooser sets it and onActivityResult clears
     * it after delivering a result, so at most one chooser is outstanding at a time.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Holds the "file:"-prefixed absolute path of the temp image handed to the camera, or null
     * when no capture target could be made.
     */
    private var cameraPhotoPath: String? = null
    /**
     * Holds the byte size of the camera target, read when the chooser returns. A nonzero value
     * means the camera wrote a photo, so that photo is delivered instead of any picked content.
     */
    private var photoFileLength: Long = 0

    /**
     * Holds the origin and callback between the page's prompt and the permission outcome, because
     * the request is asynchronous and the user may be sent to system settings first.
     */
    private var geoOrigin: String? = null
    private var geoCallback: GeolocationPermissions.Callback? = null

    /**
     * Stays true until the first hideSplashScreen call. After that the splash never returns, and
     * show and hide only toggle the loading indicator.
     */
    private var splashVisible = true
    /**
     * Read by onBackPressed. While it is still empty, back navigation is never blocked.
     */
    var currentUrl: String = ""

    /**
     * Once the splash has been hidden, showing it again keeps the WebView visible and shows the
     * loading indicator instead.
     */
    override fun showSplashScreen() {
        if (!splashVisible) {
            binding.layoutSplash.main.visibility = View.GONE
            binding.webview.visibility = View.VISIBLE
            showLoading()
        } else {
            binding.layoutSplash.main.visibility = View.VISIBLE
            binding.webview.visibility = View.GONE
        }
    }

    /**
     * The first call swaps the splash for the WebView and clears the flag. Later calls only hide
     * the loading indicator, pairing with the non-splash branch of showSplashScreen.
     */
    override fun hideSplashScreen() {
        if (splashVisible) {
            splashVisible = false
            binding.layoutSplash.main.visibility = View.GONE
            binding.webview.visibility = View.VISIBLE
        } else {
            hideLoading()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        // Matches common emulator signatures in the build fields. Any single match shows an
        // incompatibility dialog, whose OK button is handled by IncompatibleAppListener, and the
        // WebView is then neither configured nor loaded.
        val isEmulator = ((Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk" == Build.PRODUCT))
        if (isEmulator) {
            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            builder.setMessage(getString(R.string.app_not_compatible))
            builder.setPositiveButton(android.R.string.ok, IncompatibleAppListener(this))
            builder.create().show()
        } else if (isNetworkAvailable()) {
            // Set up the WebView only when a network connection is available,
            // otherwise the user is notified instead

            // Initialize WebView configurations
            binding.webview.settings.setSupportZoom(false)
            // JavaScript, DOM storage, file access and geolocation are switched on for the portal.
            // Enabling geolocation is what lets the Chrome client raise
            // onGeolocationPermissionPrompt.
            binding.webview.settings.javaScriptEnabled = true
            binding.webview.settings.loadsImagesAutomatically = true
            binding.webview.settings.javaScriptCanOpenWindowsAutomatically = true
            binding.webview.settings.allowFileAccess = true
            binding.webview.settings.domStorageEnabled = true
            binding.webview.settings.setGeolocationEnabled(true)

            // Any download the page starts arrives at onDownloadStart, which asks for storage
            // permission first.
            binding.webview.setDownloadListener(this)

            // The page start and finish listeners both receive this activity, so they can act on
            // it while pages load.
            val webViewClient = BrowserWebViewClient(this)
            webViewClient.pageStartedListener = PageStartedListener(this)
            webViewClient.pageFinishedListener = PageFinishedListener(this)

            binding.webview.webViewClient = webViewClient

            // This activity fills all four listener roles on the Chrome client.
            val chromeClient = BrowserChromeClient()
            chromeClient.geolocationListener = this
            chromeClient.fileChooserListener = this
            chromeClient.splashListener = this
            chromeClient.lifecycleListener = this

            binding.webview.webChromeClient = chromeClient

            // KitKat is API 19 and JELLY_BEAN_MR2 is API 18, so the else branch catches every
            // older release. Those releases get a software layer, and newer ones get a hardware
            // layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                binding.webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            } else if (Build.VERSION_CODES.JELLY_BEAN_MR2 >= Build.VERSION.SDK_INT) {
                binding.webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }

            // Load the web url
            binding.webview.loadUrl("https://portal.example/Portal.CarPassportUser/Account/PTCCPGeneral")
        } else {
            // Offline: the WebView is left unconfigured and the user is told instead.
            showNoNetworkDialog()
        }

        // Check if we have a bundle on our intent
        // from notifications and then load the
        // proper content
        if (intent.hasExtra(NOTIFICATION_BUNDLE)) {
            loadNotificationUrl(intent)
        }
    }

    /**
     * On any URL containing the dashboard path the press is swallowed and nothing happens.
     * Elsewhere, WebView history is walked back first, and the default behaviour runs only when no
     * history is left.
     */
    override fun onBackPressed() {
        if (!currentUrl.contains("Portal.CarPassportUser/CarPassport/Dashboard")){
            if (binding.webview.canGoBack()){
                binding.webview.goBack()
            }else{
                super.onBackPressed()
            }
        }
    }

    /**
     * Handles notifications that arrive while the activity already exists. It reads the new intent
     * passed in, not the one the activity was created with.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // check if we have a bundle on our intent
        // from notifications and then load the
        // proper content
        if (intent.hasExtra(NOTIFICATION_BUNDLE)) {
            loadNotificationUrl(intent)
        }
    }

    /**
     * Routes each returning activity by its request code. Unknown codes fall through to the base
     * class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            LOCATION_REQUEST_CODE -> {
                // incase user navigated away from the app to
                // then enable the Device Location.
                if (resultCode == Activity.RESULT_OK) {
                    requestLocationPermission()
                }
            }

            // Runs regardless of the result code, so the GPS check repeats after the user comes
            // back from location settings. That check either answers the page or shows the
            // settings dialog again.
            LOCATION_SETTINGS_REQUEST_CODE -> {
                requestLocationPermission()
            }

            // An indefinite snackbar with no action; it stays until dismissed elsewhere.
            FILE_STORAGE_REQUEST_CODE -> {
                // incase user navigated away from the app to
                // then enable the storage permission
                val snackbar = Snackbar.make(binding.root, getString(R.string.file_permission_granted), Snackbar.LENGTH_INDEFINITE)
                snackbar.setActionTextColor(Color.GREEN)
                snackbar.show()
            }

            FILE_CAPTURE_REQUEST_CODE -> {

                try {
                    // save buffer total bytes so we can know if
                    // we have captured a file we can use
                    // to determine if user opens camera
                    // and then cancels operation
                    photoFileLength = File(cameraPhotoPath!!.replace("file:", "")).length()
                } catch (ex: Exception) {
                    Log.e("Error!", getString(R.string.error_opening_file) + ex.localizedMessage)
                }


                // nothing to deliver without a result intent or a photo path, so the page is
                // answered as cancelled
                if (intent == null && cameraPhotoPath == null) {
                    filePathCallback?.onReceiveValue(emptyArray())
                    filePathCallback = null
                    return
                }

                // The result intent can be null when only a camera path exists, so reading
                // clipData is guarded. On failure clipData stays null.
                var clipData: ClipData? = null
                try {
                    clipData = intent!!.clipData
                } catch (e: Exception) {
                    Log.e("Error!", ">>" + e.localizedMessage)
                }

                var results: Array<Uri> = emptyArray()
                // Any result other than RESULT_OK leaves results empty, which tells the page the
                // choice was cancelled.
                if (resultCode == Activity.RESULT_OK) {

                    // Example: if the camera wrote 2,048,000 bytes, the single file: URI is
                    // delivered. If the length is 0, the picker's answer is used instead: one URI
                    // from dataString, or one per clip item when several images were picked.
                    if (photoFileLength != 0L) {
                        if (cameraPhotoPath != null) {
                            results = arrayOf(Uri.parse(cameraPhotoPath))
                        }

                    } else {
                        if (intent!!.clipData == null) {
                            results = arrayOf(Uri.parse(intent.dataString))
                        } else {
                            results = Array(clipData!!.itemCount) { i -> clipData.getItemAt(i).uri }
                        }
                    }
                }

                // The page callback is answered and then cleared, so the next chooser starts
                // without a stale callback.
                filePathCallback!!.onReceiveValue(results)
                filePathCallback = null
                return
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, intent)
                return
            }
        }
    }

    /**
     * Called by the Chrome client for a page file input. The storage and camera permission flow
     * runs before any chooser opens.
     */
    override fun showFileChooser(callback: ValueCallback<Array<Uri>>) {
        requestFileChooser(callback)
    }

    /**
     * The origin and callback are stored before the request so that every later outcome path,
     * including the settings dialog, can answer the page.
     */
    override fun onGeolocationPermissionPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        geoOrigin = origin
        geoCallback = callback

        requestLocationPermission()
    }

    /**
     * Builds a download manager request that carries the WebView's cookies for the URL and the
     * page's user agent, so the server sees the same session. The file name is guessed from the
     * URL, Content-Disposition and MIME type, and is used both as the title and as the name in the
     * public Downloads folder. An IllegalArgumentException from building or enqueuing skips the
     * toast but still hides the loading indicator.
     */
    private fun downloadFile(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?) {
        try {
            val request = DownloadManager.Request(Uri.parse(url))

            request.setMimeType(mimetype)
            request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
            request.addRequestHeader("User-Agent", userAgent)
            request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype))
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype))

            val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.enqueue(request)
        } catch (ill: IllegalArgumentException) {
            Log.e("IllegalArgument", ill.localizedMessage)
            hideLoading()
            return
        }

        // Runs only once the request is enqueued.
        hideLoading()
        Toast.makeText(applicationContext, "Downloading File", Toast.LENGTH_LONG).show()
    }

    /**
     * Asks for storage and camera together. The outcome lands in FileChooserPermissionListener,
     * and that listener's retry snackbars call back into this method with the same page callback.
     */
    private fun requestFileChooser(callback: ValueCallback<Array<Uri>>) {
        val permissions =
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        val callbacks = FileChooserPermissionListener(this, callback)
        requestPermission(permissions, FILE_STORAGE_REQUEST_CODE, callbacks)
    }

    /**
     * Even when the grant callback fires, storage is checked again, and the chooser opens only if
     * storage is actually held. Otherwise a retry snackbar is shown and the page callback stays
     * unanswered.
     */
    class FileChooserPermissionListener(//----- Storage permission callback -----//
        val activity: MainActivity, val callback: ValueCallback<Array<Uri>>
    ) : PermissionCallback {
        override fun onPermissionGranted(requestCode: Int) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                activity.openFileChooser(callback)
            } else {
                val snackbar = Snackbar.make(activity.binding.root, activity.getString(R.string.permission_storage), Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction(activity.getString(R.string.allow), StorageDeniedRetryListener(this))
                snackbar.setActionTextColor(Color.GREEN)
                snackbar.show()
            }
        }

        override fun onShowRationale(requestCode: Int) {
            val snackbar = Snackbar.make(activity.binding.root, activity.getString(R.string.permission_storage), Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(activity.getString(R.string.allow), StorageRationaleRetryListener(this))
            snackbar.setActionTextColor(Color.GREEN)
            snackbar.show()
        }

        /**
         * A denial answers the page with null, ending its file request, then explains why.
         */
        override fun onPermissionDenied(requestCode: Int) {
            callback.onReceiveValue(null)
            activity.showMessage(activity.getString(R.string.permission_storage))
        }

        //----- Storage permission listeners -----//
        class StorageDeniedRetryListener(//----- View events -----//
            private val listener: FileChooserPermissionListener
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                listener.activity.requestFileChooser(listener.callback)
            }
        }

        /**
         * Same as the denied retry: it runs the full permission request again for the pending page
         * callback.
         */
        class StorageRationaleRetryListener(//----- View events -----//
            private val listener: FileChooserPermissionListener
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                listener.activity.requestFileChooser(listener.callback)
            }
        }
    }

    /**
     * Every page download goes through the storage permission first. The listener carries the
     * download details until the outcome arrives.
     */
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val callbacks =
            DownloadPermissionListener(this, url, userAgent, contentDisposition, mimetype, contentLength)
        requestPermission(permissions, FILE_STORAGE_REQUEST_CODE, callbacks)
    }

    /**
     * A grant starts the download. A denial only shows a message, so nothing is downloaded. The
     * rationale snackbar's Allow action calls downloadFile directly with the stored details.
     */
    private class DownloadPermissionListener(//----- Storage permission callback -----//
        val activity: MainActivity, val url: String?, val userAgent: String?,
        val contentDisposition: String?,
        val mimeType: String?,
        val contentLength: Long
    ) : PermissionCallback {

        override fun onPermissionGranted(requestCode: Int) {
            activity.downloadFile(url, userAgent, contentDisposition, mimeType)
        }

        override fun onShowRationale(requestCode: Int) {
            val snackbar = Snackbar.make(activity.binding.root, activity.getString(R.string.permission_storage), Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(activity.getString(R.string.allow), StorageRationaleRetryDownloadListener(this))
            snackbar.setActionTextColor(Color.GREEN)
            snackbar.show()
        }

        override fun onPermissionDenied(requestCode: Int) {
            activity.showMessage(activity.getString(R.string.permission_storage))
        }

        //----- Storage permission listeners -----//
        class StorageRationaleRetryDownloadListener(//----- View events -----//
            private val listener: DownloadPermissionListener
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                listener.activity.downloadFile(listener.url, listener.userAgent, listener.contentDisposition, listener.mimeType)
            }
        }
    }

    /**
     * Loads only http or https URLs, as checked by URLUtil.isNetworkUrl. A missing bundle, a
     * missing URL or any other scheme is logged and dropped.
     */
    private fun loadNotificationUrl(intent: Intent?) {
        val bundle = intent?.getBundleExtra(NOTIFICATION_BUNDLE)
        val url = bundle?.getString(NOTIFICATION_URL)
        if (url != null && URLUtil.isNetworkUrl(url)) {
            binding.webview.loadUrl(url) // Load the web url
        } else {
            Log.e(TAG, "Ignoring notification url with unsupported scheme")
        }
    }

    /**
     * Any still-pending callback is answered with null before being replaced, so the page never
     * waits on a chooser that was superseded.
     */
    private fun openFileChooser(callback: ValueCallback<Array<Uri>>) {
        filePathCallback?.onReceiveValue(null)

        filePathCallback = callback
        // a photo of an earlier chooser must not be taken for this one's
        cameraPhotoPath = null
        photoFileLength = 0

        // we create the camera capture intent
        var captureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        var imageFileCaptured: File? = null

        // The camera is offered only when some app handles image capture and the temp file was
        // created. Otherwise captureIntent becomes null and only the picker is shown.
        val captureIntentAvailable = captureIntent!!.resolveActivity(packageManager) != null
        if (captureIntentAvailable) {
            try {
                imageFileCaptured = createImageFile()
                captureIntent.putExtra("PhotoPath", cameraPhotoPath)
            } catch (e: IOException) {
                Log.e(TAG, "Unable to create photo path")
                // Error occurred while creating the File
            }

            if (imageFileCaptured != null) {
                // The "file:" prefix is stripped again in onActivityResult to measure the file,
                // and kept when the path is parsed into the delivered URI.
                cameraPhotoPath = "file:" + imageFileCaptured.absolutePath
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFileCaptured))
            } else {
                captureIntent = null
            }
        }

        // we create the content picker intent
        val contentIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentIntent.type = "image/*"

        // offer the capture intent only when it is usable
        var captureIntents: Array<Intent> = arrayOf()
        if (captureIntent != null) captureIntents = arrayOf(captureIntent)

        // create the chooser intent and with the
        // capture intent
        val chooser = Intent(Intent.ACTION_CHOOSER)
        chooser.putExtra(Intent.EXTRA_INTENT, contentIntent)
        chooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.choose_image))
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, captureIntents)

        startActivityForResult(Intent.createChooser(chooser, getString(R.string.select_images)), FILE_CAPTURE_REQUEST_CODE)
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val fileName = "img_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(fileName, ".jpg", storageDir)
    }

    /**
     * When granted with GPS off, the settings dialog is shown and the page stays unanswered. When
     * granted with GPS on, the page is allowed. On denial or rationale, the page is refused. The
     * third argument to invoke, false, means the answer is not remembered, so the page will ask
     * again next time.
     */
    private fun requestLocationPermission() {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        val callbacks = object : PermissionCallback {
            override fun onPermissionGranted(requestCode: Int) {
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showLocationSettingsDialog()
                } else {
                    geoCallback?.invoke(geoOrigin, true, false)

                    val snackbar = Snackbar.make(binding.root, getString(R.string.showing_nearby_garages), Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }
            }

            override fun onPermissionDenied(requestCode: Int) {
                geoCallback?.invoke(geoOrigin, false, false)
                showMessage(getString(R.string.permission_location))
            }

            // The page is refused at once. The snackbar's Allow action then reruns the whole
            // request.
            override fun onShowRationale(requestCode: Int) {
                geoCallback?.invoke(geoOrigin, false, false)

                val snackbar = Snackbar.make(binding.root, getString(R.string.permission_location), Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction(getString(R.string.allow), object : View.OnClickListener {
                    override fun onClick(view: View) {
                        requestLocationPermission()
                    }
                })
                snackbar.setActionTextColor(Color.GREEN)
                snackbar.show()
            }
        }
        requestPermission(permissions, LOCATION_REQUEST_CODE, callbacks)
    }

    private fun showLocationSettingsDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.location_not_enabled))
        builder.setMessage(getString(R.string.turn_on_location))
        builder.setPositiveButton(getString(R.string.go_to_setting), LocationSettingsClickListener(0, this))
        builder.setNegativeButton(android.R.string.no, LocationSettingsClickListener(1, this))
        builder.show()
    }

    /**
     * The action value comes from showLocationSettingsDialog: 0 is the settings button, 1 is the
     * No button. Settings returns as LOCATION_SETTINGS_REQUEST_CODE, which reruns the permission
     * check. No refuses the page's geolocation request.
     */
    private class LocationSettingsClickListener(//------ Dialog listener events -----//
        private val action: Int,
        private val activity: MainActivity
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            when (action) {
                0 -> {
                    dialogInterface.dismiss()
                    val locationSettings = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    activity.startActivityForResult(locationSettings, LOCATION_SETTINGS_REQUEST_CODE)
                }

                1 -> {
                    activity.geoCallback?.invoke(activity.geoOrigin, false, false)
                    dialogInterface.dismiss()
                }
            }
        }
    }

    /**
     * The four request codes are distinct so that onActivityResult can route each result. The two
     * notification keys name the extras that loadNotificationUrl reads.
     */
    companion object {

        private val TAG = "MainActivity"

        private val NOTIFICATION_BUNDLE = "notification_bundle"
        private val NOTIFICATION_URL = "url"

        private val FILE_CAPTURE_REQUEST_CODE = 1993
        private val FILE_STORAGE_REQUEST_CODE = 1992
        private val LOCATION_REQUEST_CODE = 1991
        private val LOCATION_SETTINGS_REQUEST_CODE = 1994
    }
}
