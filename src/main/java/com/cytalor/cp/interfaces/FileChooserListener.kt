/*
 * Hands a page's file chooser request on, to be answered through the callback.
 */
package com.cytalor.cp.interfaces

import android.net.Uri
import android.webkit.ValueCallback

interface FileChooserListener {
    fun showFileChooser(callback: ValueCallback<Array<Uri>>)
}
