package com.valvolio.app.helper

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.ActivityCompat
import android.widget.Toast

class LocationTrack(private val mContext: Context) : Service(), LocationListener {
    interface gpsToggleInterface{
        fun onGPStoggled(gpsStatus: Boolean)
    }

    internal var checkGPS = false
    internal var checkNetwork = false
    internal var canGetLocation = false
    internal var loc: Location? = null
    internal var latitude: Double = 0.toDouble()
    internal var longitude: Double = 0.toDouble()

    protected var locationManager: LocationManager? = null

    /**
     * Runs the whole lookup in the constructor with the given context, outside any Service
     * lifecycle callback, so creating the object registers for updates at once.
     */
    init {
        getLocation()
    }

    //This will return null if your GPS isn't available in the users phone and will simply fail
    //in that case.
    private fun getLocation(): Location? {
        try {
            locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            checkGPS = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            // getting network status
            checkNetwork = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            // With neither provider enabled, canGetLocation stays false, loc stays null and both
            // coordinates stay 0.0.
            if (!checkGPS && !checkNetwork) {
                Toast.makeText(mContext, "No Service Provider is available", Toast.LENGTH_SHORT).show()
            } else {
                canGetLocation = true
                // get lat/long from the network provider when enabled, otherwise from GPS
                val provider = if (checkNetwork) LocationManager.NETWORK_PROVIDER else LocationManager.GPS_PROVIDER
                if (checkGPS || checkNetwork) {
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Missing permissions are not requested here; the calls below then
                        // throw and the exception is caught further down.
                    }
                    // Registers this object for updates, but onLocationChanged ignores them, so
                    // loc only ever holds the last-known fix read once below, and the
                    // registration ends once that fix is read.
                    locationManager!!.requestLocationUpdates(provider,
                            MIN_TIME_BW_UPDATES.toLong(),
                            MIN_DISTANCE_CHANGE_FOR_UPDATES.toFloat(), this)
                    if (locationManager != null) {
                        loc = locationManager!!
                                .getLastKnownLocation(provider)
                        if(loc != null) {
                            latitude = loc!!.latitude
                            longitude = loc!!.longitude
                        }
                        locationManager!!.removeUpdates(this)
                    }
                }
            }
        } catch (e: Exception) {
            canGetLocation = false
            e.printStackTrace()
        }

        return loc;
    }

    /**
     * Function to get longitude
     */
    fun getLongitude(): Double {
        // Without a fix this returns the 0.0 set at construction, not the last value read.
        if (loc != null) {
            longitude = loc!!.longitude
        }
        return longitude!!
    }

    //Function to get latitude
    fun getLatitude(): Double {
        if (loc != null) {
            latitude = loc!!.latitude
        }
        return latitude!!
    }

    /**
     * Function to check GPS/wifi enabled
     *
     * @return boolean
     */
    fun canGetLocation(): Boolean {
        return canGetLocation
    }

    /**
     * Binding is not supported.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onLocationChanged(location: Location) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }

    companion object {
        // The minimum distance to change Updates in meters
        private var MIN_DISTANCE_CHANGE_FOR_UPDATES: Long = 10 // 10 meters

        // The minimum time between updates in milliseconds
        private var MIN_TIME_BW_UPDATES = (1000 * 60 * 1 // 1 minute
                ).toLong()
    }
}
