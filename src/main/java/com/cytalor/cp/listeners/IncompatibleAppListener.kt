/*
 * Dialog click handler that finishes the given activity, whichever button was pressed.
 */
package com.cytalor.cp.listeners

import android.app.Activity
import android.content.DialogInterface

class IncompatibleAppListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.finish()
    }
}
