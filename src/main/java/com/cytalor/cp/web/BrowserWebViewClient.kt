/*
 * Keeps WebViewClient's default page handling and then reports the URLs of started and finished
 * pages to optional listeners. With no listener set, an event reaches only the base class.
 */
package com.cytalor.cp.web

import android.app.Activity
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

import com.cytalor.cp.listeners.PageFinishedListener
import com.cytalor.cp.listeners.PageStartedListener

class BrowserWebViewClient(val activity: Activity) : WebViewClient() {
    var pageStartedListener: PageStartedListener? = null
    var pageFinishedListener: PageFinishedListener? = null

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        pageStartedListener?.onPageStarted(url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        pageFinishedListener?.onPageFinished(url)
    }
}
