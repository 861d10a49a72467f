/*
 * Passes an origin's location prompt on; the callback receives the decision.
 */
package com.cytalor.cp.interfaces

import android.webkit.GeolocationPermissions

interface GeolocationListener {
    fun onGeolocationPermissionPrompt(origin: String, callback: GeolocationPermissions.Callback)
}
