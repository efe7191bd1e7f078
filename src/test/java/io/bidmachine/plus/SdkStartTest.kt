/*
 * Tests SDK start-up for both integrations. The exchange path passes config and regulations to the
 * exchange SDK, and the mediation path fetches adapter configs from MediationServerStub. It also
 * checks the codes that failures give the init callback, and that logging follows the config.
 * Initialization is asynchronous, so the tests pump the main looper until the callback and any
 * later effects arrive.
 */
package io.bidmachine.plus

import com.applovin.sdk.AppLovinSdk
import io.bidmachine.plus.stubs.server.MediationServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {

    /**
     * The "max" network's sdk_key is the key the mediation test expects AppLovin to receive.
     */
    private val server = MediationServerStub().start().network("max", mapOf("sdk_key" to "max-key"))

    @After
    fun stop() = server.stop()

    @Test
    fun exchangeInitializesThroughTheEntryPoint() {
        val sdk = BidMachine.instance(RuntimeEnvironment.getApplication(), "start-exchange")
        assertFalse(sdk.isInitialized)
        // Regulations set before initialize reach the exchange SDK.
        sdk.regulations.setCoppa(true)
        var result: String? = null
        // Arguments in order: integration type, two flags (both checked true below as logging and
        // test mode), the endpoint and the mediator name.
        val config = InitializationConfig(IntegrationType.Exchange, true, true, "http://127.0.0.1:8080/", "unity")
        sdk.initialize(config) { status, error -> result = "$status $error" }
        // The regulations reach the exchange SDK through a flow, possibly after the callback.
        pump { result != null && io.bidmachine.BidMachine.getCoppa() == true }

        // A success comes as a non-null status with a null error.
        assertEquals("InitializationStatus null", result)
        assertTrue(sdk.isInitialized)
        // instance() returns the same object for an app key that has already been used.
        assertSame(sdk, BidMachine.instance(RuntimeEnvironment.getApplication(), "start-exchange"))
        assertEquals(true, io.bidmachine.BidMachine.getCoppa())
        assertEquals("start-exchange", io.bidmachine.BidMachine.getAppKey())
        // The config reaches the exchange SDK and the mediator the extras.
        assertTrue(io.bidmachine.BidMachine.isLoggingEnabled() && io.bidmachine.BidMachine.isTestMode())
        assertEquals("http://127.0.0.1:8080/", io.bidmachine.BidMachine.getEndpoint())
        // The mediator name ends up in the SDK's extras.
        assertEquals("unity", sdk.extras["mediator"])
    }

    @Test
    fun mediationInitializesItsAdaptersFromTheServer() {
        val (sdk, result) = initialized(
            "start-mediation",
            InitializationConfig(IntegrationType.Mediation, testModeEnabled = true, endpointUrl = server.endpointUrl),
        )

        assertEquals("ok", result)
        assertTrue(sdk.isInitialized)
        // The stub records the init request body, and test mode and the app key are expected in
        // it.
        val init = server.lastRequest("mediation/init").body
        assertEquals(true, init.getBoolean("test"))
        assertEquals("start-mediation", init.getJSONObject("context").getJSONObject("app").getString("app_key"))
        // The config the server gave the "max" network reached the AppLovin SDK.
        val appLovin = AppLovinSdk.getInstance(RuntimeEnvironment.getApplication())
        // The server's config for "max" reached AppLovin's initialization configuration.
        assertEquals("max-key", appLovin.initializationConfiguration.sdkKey)
    }

    @Test
    fun mediationInitFailuresReachTheCallback() {
        // No server listening: a transport failure.
        assertEquals(
            "error 100",
            initialized("start-down", InitializationConfig(IntegrationType.Mediation, endpointUrl = "http://127.0.0.1:1")).second,
        )
        // The server answers an error status.
        server.fail("mediation/init", 500)
        // Where the unreachable endpoint above gives 100, an HTTP 500 from init gives 109 and
        // leaves the SDK uninitialized.
        val (sdk, result) = initialized("start-500", InitializationConfig(IntegrationType.Mediation, endpointUrl = server.endpointUrl))
        assertEquals("error 109", result)
        assertFalse(sdk.isInitialized)
    }

    @Test
    fun loggingFollowsTheConfig() {
        initialized("log-off", InitializationConfig(IntegrationType.Exchange, loggingEnabled = false))
        // With logging off, nothing is logged under the "BidMachine" tag.
        assertTrue(ShadowLog.getLogsForTag("BidMachine").isEmpty())

        initialized("log-on", InitializationConfig(IntegrationType.Exchange, loggingEnabled = true))
        // With logging on, the init success line appears under that tag.
        assertTrue(ShadowLog.getLogsForTag("BidMachine").any { "init: event=succeeded" in it.msg })
    }
}
