/*
 * Reports whether the device has an active network on one of a few transports. On API 23 and later
 * it inspects the capabilities of the active network and accepts Wi-Fi, cellular or Ethernet;
 * older versions fall back to the legacy activeNetworkInfo type check, which accepts only Wi-Fi or
 * mobile.
 */
package com.sybelor.rehabcoach.data.utilities

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object Network {

    fun isOnline(application: Application): Boolean {
        val connectivityManager: ConnectivityManager? = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(connectivityManager == null) {
                return false
            }

            val network = connectivityManager.activeNetwork

            connectivityManager.getNetworkCapabilities(network)?.let {
                 // Checks transport presence only, not whether the network has validated internet
                 // access.
                 if (it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                     it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                     it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                 )
                     return true
            }

        } else {
            if(connectivityManager == null) {
                return false
            }
            connectivityManager.activeNetworkInfo?.run {
                when (type) {
                    ConnectivityManager.TYPE_WIFI -> return true
                    ConnectivityManager.TYPE_MOBILE -> return true
                    else -> {}
                }
            }
        }
        // Reached when there is no active network or its transport is not one of those listed.
        return false
    }
}
