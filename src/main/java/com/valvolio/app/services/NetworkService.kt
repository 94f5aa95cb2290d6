/*
 * Wraps NetworkUtils for one activity, so a holder of this service can ask about connectivity
 * without passing a context.
 */
package com.valvolio.app.services

import android.support.v7.app.AppCompatActivity

import com.valvolio.app.utils.NetworkUtils

class NetworkService(val activity: AppCompatActivity) {

    fun isNetworkConnected() = NetworkUtils.isNetworkConnected(activity)
}
