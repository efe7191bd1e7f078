/*
 * Gathers app, device, identifier and privacy signals into one InitContext and filters each signal
 * through the privacy gate. buildPayload first snapshots the advertising id, limit-ad-tracking
 * flag and IFV. It then suspends until the mediation config publishes a regulation state. That
 * state's regulation fills PrivacyInfo, and its privacy gate decides which device fields are kept
 * and which become null. Device data comes from DeviceSignalsHolder, SessionSource and
 * LocationSource; failures reading package info or the battery are logged, not thrown.
 */
package io.bidmachine.plus.mediation

import android.content.IntentFilter
import io.bidmachine.plus.internal.mediation.MediationConfig
import io.bidmachine.plus.internal.regulations.SignalGroup
import io.bidmachine.plus.regulations.Gdpr
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

internal class ContextProvider(
    private val appKey: String,
    private val regulationFlow: MediationConfig,
    private val deviceSignals: DeviceSignalsHolder,
    private val locationSource: LocationSource,
    private val appContext: AdContext,
    private val regulationStore: RegulationStore,
    private val sessionSource: SessionSource,
) {

    /**
     * Suspends until a non-null regulation state is emitted, so if none ever arrives the call
     * never returns. Every call reads all sources again, so two payloads can differ.
     */
    suspend fun buildPayload(): InitContext {
        val advertisingInfo = regulationStore.advertisingIdSource.state.value
        // Identifiers are read before waiting on the regulation state, so they reflect the moment
        // the call began, not the moment the state arrived.
        val pending = IdentifierSnapshot(
            advertisingInfo.advertisingId(),
            advertisingInfo.isLimitAdTrackingEnabled(),
            regulationStore.ifvSource.ifv(),
        )
        // Regulation and privacy gate are read from the same state snapshot.
        val state = regulationFlow.regulationState.filterNotNull().first()
        val gate = state.privacyGate
        val sdk = SdkInfo()
        val privacy = with(state.regulation) {
            PrivacyInfo(
                gdprConsent = gdprConsent,
                gdpr = when (this.gdpr) {
                    Gdpr.Applies -> true
                    Gdpr.NotApplies -> false
                    Gdpr.Unknown -> null
                },
                gdprString = gdprConsentString,
                ccpaString = usPrivacyString,
                gppString = gppString,
                gppSids = gppSids,
                coppa = coppaApplies,
            )
        }
        // Both ids are dropped together when SensitiveIds is not allowed.
        val identity = DeviceIdentity(
            advertisingId = pending.advertisingId.takeIf { gate.allows(SignalGroup.SensitiveIds) },
            bidMachineIfv = pending.ifv.takeIf { gate.allows(SignalGroup.SensitiveIds) },
        )

        val context = appContext.context
        // A failure here is logged and leaves the version name null, while the package name still
        // fills the bundle.
        val packageInfo = try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: Throwable) {
            appContext.logger.e("AppDataSource", e)
            null
        }
        val app = AppInfo(packageInfo?.versionName, appContext.context.packageName, appKey)

        val limitAdTracking = pending.limitAdTracking
        val availableDisk = sessionSource.availableDiskSpace()
        val totalMemory = sessionSource.totalMemory()
        val type = if (deviceSignals.screen.isTablet()) DeviceType.Tablet else DeviceType.PhoneDevice
        val make = deviceSignals.make()
        // Model, pixel ratio, user agent, disk, memory and battery all depend on
        // DeviceFingerprint. Make, hardware version, screen size, ppi, language, API level and
        // connection are sent regardless of the gate.
        val model = if (gate.allows(SignalGroup.DeviceFingerprint)) deviceSignals.model() else null
        val hardwareVersion = deviceSignals.hardwareVersion()
        val height = deviceSignals.screenSize().y
        val width = deviceSignals.screenSize().x
        val ppi = deviceSignals.ppi()
        val pxRatio = if (gate.allows(SignalGroup.DeviceFingerprint)) deviceSignals.displayMetrics.density else null
        val language = Locale.getDefault().toString()
        // Carrier and MCC/MNC are withheld unless Network is allowed.
        val carrier = if (gate.allows(SignalGroup.Network)) deviceSignals.carrier() else null
        val mccmnc = if (gate.allows(SignalGroup.Network)) deviceSignals.mccmnc() else null
        val userAgent = if (gate.allows(SignalGroup.DeviceFingerprint)) deviceSignals.userAgent() else null
        val lmt = if (gate.allows(SignalGroup.SensitiveIds)) limitAdTracking else null
        // Disk sizes are reported in MiB
        val totalDisk = if (gate.allows(SignalGroup.DeviceFingerprint)) {
            (sessionSource.usedDiskSpace() + availableDisk) / 1048576L
        } else {
            null
        }
        // Integer division truncates, so 1610612736 available bytes give 1536 MiB. Total disk adds
        // used space first, so 3 GiB used plus that gives 4608.
        val diskSpace = if (gate.allows(SignalGroup.DeviceFingerprint)) availableDisk / 1048576L else null
        val totalMem = if (gate.allows(SignalGroup.DeviceFingerprint)) totalMemory else null
        // Free memory is derived as total minus used, both taken from SessionSource.
        val freeMem = if (gate.allows(SignalGroup.DeviceFingerprint)) totalMemory - sessionSource.usedMemory() else null
        // Battery charge in percent, or -1 when it cannot be read
        val batteryPercent = if (gate.allows(SignalGroup.DeviceFingerprint)) {
            var percent = -1.0f
            try {
                // Registering a null receiver for the battery broadcast returns the last sticky
                // intent without subscribing, or null if there is none.
                val intent = sessionSource.context.registerReceiver(
                    null,
                    IntentFilter("android.intent.action.BATTERY_CHANGED"),
                )
                if (intent != null) {
                    val level = intent.getIntExtra("level", -1)
                    val scale = intent.getIntExtra("scale", -1)
                    if (level != -1 && scale != -1) {
                        // Example: level 45 with scale 50 gives 90.0 percent; a missing extra
                        // leaves the -1 sentinel.
                        percent = level.toFloat() / scale * 100.0f
                    }
                }
            } catch (e: Throwable) {
                sessionSource.logger.e("SessionDataSource", e)
            }
            percent
        } else {
            null
        }
        // Converts percent to a 0..1 fraction and turns the -1 sentinel into null, so 90.0 becomes
        // 0.9 and an unreadable battery is omitted.
        val batteryLevel = batteryPercent?.takeIf { it >= 0.0f }?.let { it / 100.0f }
        // Yields null when the reported API level is not a plain integer.
        val apiLevel = deviceSignals.apiLevel().toIntOrNull()
        val connection = ConnectionInfo(deviceSignals.connectionType())
        // With no last known location, no geo block is sent at all. With a location but
        // PreciseLocation denied, only the UTC offset is kept.
        val geo = if (locationSource.lastLocation() != null) {
            if (!gate.allows(SignalGroup.PreciseLocation)) {
                // getOffset returns milliseconds, including daylight saving at the current
                // instant; dividing by 60000 gives minutes, so 10800000 becomes 180.
                GeoInfo(null, null, null, null, null, TimeZone.getDefault().getOffset(Date().time) / 60000)
            } else {
                // Coordinates are narrowed to Float and accuracy is rounded to an Int. The fix age
                // is whole seconds since the location's timestamp, so a fix 90500 ms old reports
                // 90.
                GeoInfo(
                    GeoType.Gps,
                    locationSource.lastLocation()?.latitude?.toFloat(),
                    locationSource.lastLocation()?.longitude?.toFloat(),
                    locationSource.lastLocation()?.accuracy?.roundToInt(),
                    locationSource.lastLocation()?.time?.let { (System.currentTimeMillis() - it) / 1000 },
                    TimeZone.getDefault().getOffset(Date().time) / 60000,
                )
            }
        } else {
            null
        }
        val device = DeviceInfo(
            type = type,
            make = make,
            model = model,
            hwv = hardwareVersion,
            h = height,
            w = width,
            ppi = ppi,
            pxRatio = pxRatio,
            language = language,
            carrier = carrier,
            mccmnc = mccmnc,
            ua = userAgent,
            lmt = lmt,
            totalDisk = totalDisk,
            diskSpace = diskSpace,
            totalMem = totalMem,
            freeMem = freeMem,
            batteryLevel = batteryLevel,
            apiLevel = apiLevel,
            connection = connection,
            geo = geo,
        )
        return InitContext(
            sdk = sdk,
            privacy = privacy,
            identity = identity,
            app = app,
            device = device,
        )
    }
}
