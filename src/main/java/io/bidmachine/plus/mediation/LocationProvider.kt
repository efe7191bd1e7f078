/*
 * Reads the device's last known location and reverse-geocodes it into an address, but only when
 * location permission is granted. The location manager is held through a weak reference, so it is
 * fetched again if it has been collected. Every failure is logged and turned into null rather than
 * thrown.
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

internal class LocationProvider(private val context: Context, private val logger: Logger): Bidder {
    private var managerRef: WeakReference<LocationManager>? = null

    /**
     * Recomputed on every read. Fine or coarse permission is enough; without either it returns
     * null.
     */
    val lastLocation: Location?
        @SuppressLint("MissingPermission")
        get() = if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED ||
            context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            val locationManager = managerRef?.get() ?: (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).also {
                managerRef = WeakReference(it)
            }
            // Empty criteria with enabledOnly set to false can return a provider even if it is
            // disabled.
            val provider = locationManager.getBestProvider(Criteria(), false)
            if (provider == null) null
            else try {
                locationManager.getLastKnownLocation(provider)
            } catch (e: SecurityException) {
                logger.e("Location", e)
                null
            } catch (e: IllegalArgumentException) {
                logger.e("Location", e)
                null
            }
        } else null

    /**
     * Lazy, so the address is resolved once on first access and later location changes are not
     * reflected.
     */
    val lastAddress: Address? by lazy {
        try {
            if (lastLocation == null) {
                null
            } else {
                // Reads the getter again. If that read gives null, this throws and the catch below
                // handles it.
                val location = requireNotNull(lastLocation)
                val geocoder = Geocoder(context, Locale.getDefault())
                val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                // An empty list makes first() throw, and the catch also turns that into null.
                addresses?.first()
            }
        } catch (e: Exception) {
            logger.e("Location", e)
            null
        }
    }
}
