/*
 * Forwards WebView chrome events to listeners that are set after construction: location prompts,
 * file chooser requests and load progress. A listener left null turns its event into a no-op.
 */
package com.cytalor.cp.web

import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.cytalor.cp.interfaces.FileChooserListener
import com.cytalor.cp.interfaces.GeolocationListener
import com.cytalor.cp.interfaces.SplashScreenController
import com.cytalor.cp.interfaces.WebViewLifecycleListener

class BrowserChromeClient : WebChromeClient() {
    var geolocationListener: GeolocationListener? = null
    var fileChooserListener: FileChooserListener? = null
    var splashListener: SplashScreenController? = null
    var lifecycleListener: WebViewLifecycleListener? = null

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        geolocationListener?.onGeolocationPermissionPrompt(origin, callback)
    }

    /**
     * Returning true tells WebView that the chooser is being handled and that its answer will come
     * later through filePathCallback.
     */
    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams?): Boolean {
        fileChooserListener?.showFileChooser(filePathCallback)
        return true
    }

    /**
     * Any progress below 100 asks for the splash, and only 100 hides the loading indicator. For
     * example, 30 calls showSplashScreen and 100 calls hideLoading. The splash itself is hidden by
     * PageFinishedListener, not here.
     */
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        if (newProgress < 100) {
            splashListener?.showSplashScreen()
        } else {
            lifecycleListener?.hideLoading()
        }
    }
}
