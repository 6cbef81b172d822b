/*
 * Holds the connectivity and installed-package checks used by ThemeUi. One reports whether the
 * active network uses a cellular, Wi-Fi or VPN transport, and the other whether the package
 * manager can look up a package.
 */
@file:JvmName("ThemeUiKt")

package com.galrenia.themes

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

internal fun ThemeUi.hasInternetConnection(): Boolean {
    return try {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Below Marshmallow the older NetworkInfo state is used; this return leaves the function
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val activeNetwork = cm?.activeNetworkInfo
            return activeNetwork?.isConnected == true
        } else {
            val activeNetwork = cm?.activeNetwork
            val nc = cm?.getNetworkCapabilities(activeNetwork)

            // Any other transport, or no capabilities, gives false.
            when {
                nc == null -> false
                nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
                else -> false
            }
        }
    } catch (e: Exception) {
        false
    }
}

fun Context.hasPackageLocated(pack: String): Boolean {
    return try {
        // A lookup that throws, such as a package that is not installed, gives false.
        packageManager.getPackageInfo(pack, 0)
        true
    } catch (ex: Exception) {
        false
    }
}
