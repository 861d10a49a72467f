/*
 * Gives activities shared helpers: a permission flow that reports through PermissionCallback, a
 * network check, a no-network dialog that closes the activity, a long toast and one lazily built
 * progress dialog. requestPermission either answers the callback at once or stores it and asks the
 * system. onRequestPermissionsResult then takes the stored callback, clears it and chooses between
 * granted, denied and opening the app's settings screen. Only one callback is held, so a second
 * request made before the first result arrives replaces it.
 */
package com.cytalor.cp.base

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.cytalor.cp.R

abstract class BaseActivity : Activity() {

    interface PermissionCallback {
        fun onPermissionGranted(requestCode: Int)
        fun onShowRationale(requestCode: Int)
        fun onPermissionDenied(requestCode: Int)
    }

    /** The callback of the request that is waiting for onRequestPermissionsResult. */
    private var permissionCallback: PermissionCallback? = null

    private val loading by lazy { ProgressDialog(this) }

    /**
     * Answers at once when every permission is already granted, or when any one of them should
     * show a rationale; in that case nothing is requested, so the caller has to call again after
     * explaining. Otherwise it stores the callback and waits for the system's result.
     */
    fun requestPermission(permissions: Array<String>, requestCode: Int, callback: PermissionCallback) {
        if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            callback.onPermissionGranted(requestCode)
        } else if (permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
            callback.onShowRationale(requestCode)
        } else {
            permissionCallback = callback
            ActivityCompat.requestPermissions(this, permissions, requestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // With no stored callback the result did not come from requestPermission, so it goes to
        // Activity. The callback is cleared before it is called, so a later result can't reach it
        // a second time.
        val callback = permissionCallback ?: return super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionCallback = null
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.onPermissionGranted(requestCode)
        } else if (grantResults.isEmpty() || permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
            callback.onPermissionDenied(requestCode)
        } else {
            // Denied for good: only this app's settings screen can grant it now. Its result comes
            // back to onActivityResult with the same request code.
            val settings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            startActivityForResult(settings, requestCode)
        }
    }

    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun showNoNetworkDialog() {
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setMessage(getString(R.string.no_network))
            .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
            .show()
    }

    fun showMessage(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    fun showLoading() {
        if (!loading.isShowing) loading.show()
    }

    fun hideLoading() {
        loading.dismiss()
    }
}
