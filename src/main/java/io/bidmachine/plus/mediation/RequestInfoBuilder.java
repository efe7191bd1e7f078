/*
 * Gathers SDK, privacy, device identity, app and device data into an RtbContext for an auction
 * request. Privacy comes from the Regulation held in MediationAdState's StateFlow, with IAB
 * consent as fallback. Package info comes from the app context; storage, memory and battery come
 * from the session source; hardware, display, locale and network come from the device source; geo
 * comes from the last known location. Several injected sources are cast to concrete types, so
 * passing any other implementation throws ClassCastException.
 */
package io.bidmachine.plus.mediation;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;

import androidx.annotation.NonNull;

import io.bidmachine.plus.internal.mediation.MediationAdState;
import io.bidmachine.plus.regulations.Regulation;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.math.MathKt;
import kotlin.text.StringsKt;

public final class RequestInfoBuilder {

    public final String appKey;

    /**
     * Must be a DefaultSessionDataSource at runtime, because buildRequestInfo casts it.
     */
    public final SessionDataSource sessionDataSource;

    public final DeviceDataSource deviceInfo;

    /**
     * Declared as Bidder, but it must be a LocationProvider, because buildRequestInfo casts it to
     * one.
     */
    public final Bidder locationSource;

    public final AdContext appContext;

    /**
     * Only its Regulation StateFlow is read here.
     */
    public final MediationAdState mediationState;

    /**
     * Its adapterEvent must be a ContextHolder and its evaluator a MediationPreferences. Together
     * they supply the device tag, the dnt flag and the application id.
     */
    public final EventBinding regulationSource;

    /**
     * Supplies IAB consent strings, which are used only where the current Regulation has none.
     */
    public final ConsentReader idSource;

    public RequestInfoBuilder(@NonNull String appKey,
                              @NonNull MediationAdState mediationState,
                              @NonNull DeviceDataSource deviceInfoSource,
                              @NonNull Bidder locationSource,
                              @NonNull AdContext appContext,
                              @NonNull EventBinding regulationSource,
                              @NonNull SessionDataSource sessionDataSource,
                              @NonNull ConsentReader idSource
    ) {
        this.appKey = appKey;
        this.mediationState = mediationState;
        this.deviceInfo = deviceInfoSource;
        this.locationSource = locationSource;
        this.appContext = appContext;
        this.regulationSource = regulationSource;
        this.sessionDataSource = sessionDataSource;
        this.idSource = idSource;
    }

    /**
     * Builds a new RtbContext on each call with no caching, so every call queries package info,
     * the battery broadcast and the location again.
     */
    @NonNull
    public RtbContext buildRequestInfo() {
        // SdkInfo
        SdkInfo sdkInfo = new SdkInfo();
        // DeviceIdentity
        MarkerInfo marker = ((ContextHolder) regulationSource.adapterEvent).getState().getValue();
        // The device tag and the application id form the DeviceIdentity, while appSetId is reused
        // further down as the dnt value.
        String deviceTag = marker.deviceTag();
        boolean appSetId = marker.appSetId();
        String applicationId = ((MediationPreferences) regulationSource.evaluator).getApplicationId();
        DeviceIdentity deviceIdentity = new DeviceIdentity(deviceTag, applicationId);

        // Regulation flow + props
        final Regulation regulation = mediationState.stateFlow.getValue();

        // fetch iab consent
        final Iab iabConsent = idSource.readConsent();

        // Build Privacy using regulation first, consent as fallback
        Privacy privacy = new Privacy(
                regulation.getGdprApplies(),
                regulation.getGdprConsentString() != null ? regulation.getGdprConsentString() : iabConsent.tcfV2,
                regulation.getUsPrivacyString() != null ? regulation.getUsPrivacyString() : iabConsent.usPrivacy,
                regulation.getCoppaApplies()
        );

        // Build identity/app/device
        Context context = appContext.context;
        // If the lookup fails, packageInfo stays null. The app version is then sent as null, while
        // the package name and app key are still filled in.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable e) {
            appContext.logger.e("AppDataSource", e);
        }
        AppInfo appInfo = new AppInfo(
                packageInfo != null ? packageInfo.versionName : null,
                appContext.context.getPackageName(),
                appKey
        );

        DefaultSessionDataSource sessionData = (DefaultSessionDataSource) sessionDataSource;
        long storageAvailableBytes = sessionData.availableStorage();
        long memoryMax = sessionData.totalMemory();
        DeviceDataSource device = deviceInfo;
        // Any device the device info does not report as a tablet is sent as a phone.
        DeviceType deviceType = device.deviceInfo.isTablet() ? DeviceType.Tablet : DeviceType.PhoneDevice;
        String manufacturer = device.getManufacturer();
        String model = device.getDeviceName();
        OsType os = OsType.Android;
        String osv = Build.VERSION.RELEASE;
        String hwv = device.getHardware();
        int height = device.getWindowSize(device.context).y;
        int width = device.getWindowSize(device.context).x;
        Integer ppi = device.getDensityDpi();
        // Density is dpi divided by 160, so a 440 dpi screen gives 2.75.
        float pxratio = device.displayMetrics.getValue().density;
        // Locale.toString gives a form such as en_US, with an underscore rather than a hyphen.
        String lang = Locale.getDefault().toString();
        String carrier = device.getOperatorCode();
        String cname = device.getFormattedOperator();
        String ua = device.getUserAgent();

        Boolean dnt = appSetId;
        // Total storage is derived as available plus used bytes. With 3 GiB free and 1 GiB used,
        // this gives 4096 MB total and 3072 MB available, and integer division drops any partial
        // megabyte.
        long storageTotal = storageAvailableBytes + sessionData.usedStorage();
        Long storageTotalMb = (storageTotal / (1024 * 1024));
        Long storageAvailableMb = storageAvailableBytes / (long) (1024 * 1024);
        // Memory values stay in bytes, unlike storage, and available memory is total minus used.
        Long memoryMaxBytes = memoryMax;
        Long memoryAvailableBytes = memoryMaxBytes - sessionData.usedMemory();

        // Battery level comes from the sticky battery broadcast; -1 means unknown
        float batteryPercent = -1.0F;
        // Registering a null receiver for the sticky battery intent only returns the last
        // broadcast and subscribes to nothing.
        try {
            Intent intent = sessionData.context.registerReceiver(null,
                    new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            if (intent != null) {
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                if (level != -1 && scale != -1) {
                    // Level 45 with scale 100 gives 45.0, and level 90 with scale 200 also gives
                    // 45.0.
                    batteryPercent = (float) level / scale * 100.0F;
                }
            }
        } catch (Throwable e) {
            sessionData.logger.e("SessionDataSource", e);
        }
        // The percent becomes a 0–1 fraction, so 45.0 becomes 0.45, while the -1 unknown marker
        // becomes null.
        Float batteryFraction = batteryPercent >= 0.0F ? batteryPercent : null;
        if (batteryFraction != null) {
            batteryFraction = batteryFraction / 100;
        }
        // A version string that is not a plain integer gives null.
        Integer apiLevel = StringsKt.toIntOrNull(device.getOsVersion());
        ConnectionInfo connection = new ConnectionInfo(device.getConnectionType());

        GeoInfo geo = null;
        LocationProvider deviceLocationSource = (LocationProvider) locationSource;
        // Geo stays null when there is no last known location.
        if (deviceLocationSource.getLastLocation() != null) {
            LocationType locationType = LocationType.Gps;
            Location latitudeLocation = deviceLocationSource.getLastLocation();
            Double latitude = latitudeLocation != null ? latitudeLocation.getLatitude() : null;
            // Coordinates are narrowed from double to float.
            Float lat = latitude != null ? (float) latitude.doubleValue() : null;
            Location longitudeLocation = deviceLocationSource.getLastLocation();
            Double longitude = longitudeLocation != null ? longitudeLocation.getLongitude() : null;
            Float lon = longitude != null ? (float) longitude.doubleValue() : null;
            Location accuracyLocation = deviceLocationSource.getLastLocation();
            // Accuracy in meters is rounded to the nearest integer, so 12.6 becomes 13.
            Integer accuracy = accuracyLocation != null ? MathKt.roundToInt(accuracyLocation.getAccuracy()) : null;
            Long ageSec = null;
            Location timeLocation = deviceLocationSource.getLastLocation();
            if (timeLocation != null) {
                long value = timeLocation.getTime();
                // Age is counted in whole seconds, so a fix taken 90,500 ms ago gives 90.
                ageSec = (System.currentTimeMillis() - value) / 1000L;
            }

            // The offset is taken at the current instant, so daylight saving is included: a zone
            // at UTC+5:30 gives 330.
            int utcOffsetMin = TimeZone.getDefault().getOffset(new Date().getTime()) / 60000;
            geo = new GeoInfo(
                    lat,
                    lon,
                    accuracy,
                    ageSec,
                    utcOffsetMin
            );
        }
        // The constructor arguments are positional, so their order must match RequestDeviceInfo's
        // parameter list exactly.
        RequestDeviceInfo requestDeviceInfo = new RequestDeviceInfo(
                deviceType,
                manufacturer,
                model,
                hwv,
                height,
                width,
                ppi,
                pxratio,
                lang,
                carrier,
                cname,
                ua,
                dnt,
                storageTotalMb,
                storageAvailableMb,
                memoryMaxBytes,
                memoryAvailableBytes,
                batteryFraction,
                apiLevel,
                connection,
                geo
        );
        RtbContext rtbContext = new RtbContext(
                sdkInfo,
                privacy,
                deviceIdentity,
                appInfo,
                requestDeviceInfo);
        return rtbContext;
    }
}
