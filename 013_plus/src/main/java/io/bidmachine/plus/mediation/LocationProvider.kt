/*
 * Supplies the device's last known location and an address looked up from it. The location getter
 * returns null without fine or coarse permission. It reuses a weakly held LocationManager, asks it
 * for the best provider and reads that provider's last fix. Reverse geocoding runs lazily, once,
 * on first access to the address.
 */
package io.bidmachine.plus.mediation

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Process

import io.bidmachine.plus.log.Logger

import java.lang.ref.WeakReference
import java.util.Locale

@SuppressLint("MissingPermission")
class LocationProvider(
    private val context: Context,
    private val logger: Logger,
) : MediationMarker {

    private var locationManagerRef: WeakReference<LocationManager>? = null
    private val geocoderAddress: Address? by lazy { reverseGeocode(this) }
    val lastLocation: Location?
        get() {
            // Either permission is enough; only when both are denied does the getter give up.
            if (context.checkPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Process.myPid(),
                    Process.myUid()
                ) == PackageManager.PERMISSION_DENIED
                && context.checkPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Process.myPid(),
                    Process.myUid()
                ) == PackageManager.PERMISSION_DENIED
            ) {
                return null
            }
            // The manager is held weakly, so if it has been collected it is fetched from the
            // system again and cached anew.
            val lm = locationManagerRef?.get() ?: run {
                val service =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                locationManagerRef = WeakReference(service)
                service
            }
            // Passing false lets a disabled provider be chosen. No provider at all gives null.
            val provider = lm.getBestProvider(Criteria(), false) ?: return null
            return try {
                lm.getLastKnownLocation(provider)
            } catch (e: SecurityException) {
                logger.e("Location", e)
                null
            } catch (e: IllegalArgumentException) {
                logger.e("Location", e)
                null
            }
        }

    /**
     * Looks up only the first address for the current coordinates. Any failure, including geocoder
     * errors, is logged and yields null.
     */
    private fun reverseGeocode(k: LocationProvider): Address? {
        return try {
            if (k.lastLocation == null) {
                return null
            }
            val location = requireNotNull(k.lastLocation)
            val geocoder = Geocoder(k.context, Locale.getDefault())
            geocoder.getFromLocation(location.latitude, location.longitude, 1)?.first()
        } catch (e: Exception) {
            k.logger.e("Location", e)
            null
        }
    }

}
