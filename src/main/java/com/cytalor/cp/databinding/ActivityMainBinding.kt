/*
 * Binds activity_main by looking up the web view and the included splash layout once, when the
 * binding is built; requireViewById throws if either id is missing. The binding holds no variables
 * or observable fields, so every binding hook does nothing and reports no pending work.
 */
package com.cytalor.cp.databinding

import android.view.View
import android.webkit.WebView
import androidx.databinding.ViewDataBinding

import com.cytalor.cp.R

/** Written by hand for layout/activity_main.xml: no data binding annotation processor runs here. */
class ActivityMainBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    val webview: WebView = root.requireViewById(R.id.webview)
    val layoutSplash = LayoutSplashBinding(root.requireViewById(R.id.layout_splash))

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false
}
