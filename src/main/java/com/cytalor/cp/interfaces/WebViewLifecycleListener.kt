/*
 * Lets the web client hide the loading indicator once progress reaches 100.
 */
package com.cytalor.cp.interfaces

interface WebViewLifecycleListener {
    fun hideLoading()
}
