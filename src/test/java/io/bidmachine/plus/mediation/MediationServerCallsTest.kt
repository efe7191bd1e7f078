/*
 * Tests the HTTP layer of mediation against a local stub server: the init, get and RTB calls, and
 * how error answers are handled. A MediationAdState with set regulations and the stub's base URL
 * feeds a ContextMediationComponent. Its repositories send the requests, and the tests read back
 * what the stub received and what the client decoded. Further tests cover a single retry after
 * Retry-After, a problem answer mapped to code 110 without retry, and a 200 answer cut off
 * mid-body mapped to network error code 100. That last case uses a raw socket in place of the
 * stub.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.di.CommonComponentImpl
import io.bidmachine.plus.internal.extras.DefaultObservableAdExtras
import io.bidmachine.plus.internal.log.NoOpLogger
import io.bidmachine.plus.internal.mediation.MediationAdState
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.adapter.AdapterInfo
import io.bidmachine.plus.mediation.adapter.DemandId
import io.bidmachine.plus.regulations.Coppa
import io.bidmachine.plus.regulations.Gdpr
import io.bidmachine.plus.regulations.Regulation
import io.bidmachine.plus.stubs.server.MediationServerStub
import io.bidmachine.plus.stubs.server.TreeSpec
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MediationServerCallsTest {

    private val server = MediationServerStub().start()
    private val extras = DefaultObservableAdExtras()
    /**
     * GDPR applies with a consent string, a US privacy string and COPPA set. The init test expects
     * all of these in every request's context.privacy. baseUrl points the client at the stub and
     * can be changed later.
     */
    private val state = MediationAdState(
        extras,
        MutableStateFlow(Regulation(gdpr = Gdpr.Applies, gdprConsentString = "CONSENT", usPrivacyString = "1YNN", coppa = Coppa.Yes)),
    ).apply { baseUrl.set(server.endpointUrl) }
    private val component = ContextMediationComponent(
        RuntimeEnvironment.getApplication(), "app-key", NoOpLogger, state, CommonComponentImpl(), object : ConfigMarker {},
    )

    @After
    fun stopServer() = server.stop()

    /**
     * Sends a raw POST to the init path with an empty body. The successful result is the answer
     * body as a String, as the retry test casts it.
     */
    private fun post(): Result<Any?> = runBlocking { component.httpRepository.value.postJson("mediation/init", JSONObject()) }

    /**
     * Failed calls are expected to carry a MediationServerException. Any other exception makes
     * this cast fail the test.
     */
    private fun errorOf(result: Result<Any?>) = result.exceptionOrNull() as MediationServerException

    @Test
    fun initGetAndRtbCallsCarryTheContextAndDecodeTheAnswers() = runBlocking {
        // The loading timeout set here comes back as the first field of InitConfig.
        server.network("max", mapOf("sdk_key" to "k1")).loadingTimeoutMs(7000)
        server.placement("interstitial", "p1").round(TreeSpec.sequential("r1", TreeSpec.unit("max", 1.0, mapOf("ad_unit_id" to "u1"))))
        // Ad extras are sent as the init request's custom_data object.
        extras.addExtra("level", "3")
        // The adapter declares only a demand id and version info, which are enough for the init
        // call.
        val adapter = object : Adapter {
            override val demandId = DemandId("max")
            override val adapterInfo = AdapterInfo("2.0", "13.0")
        }
        val repository = component.unitLoaderFactory.value

        // processAll sends the init request. The answer maps each network to its config params as
        // a raw JSON string.
        val config = repository.processAll(listOf(adapter)).getOrThrow()
        assertEquals(InitConfig(7000, mapOf("max" to AdapterConfig("""{"sdk_key":"k1"}"""))), config)
        val init = server.lastRequest("mediation/init").body
        assertEquals("0.2.0-beta.0", server.lastRequest("mediation/init").header("X-Mediation-Version"))
        assertEquals("""{"level":"3"}""", init.getJSONObject("custom_data").toString())
        assertEquals("max", init.getJSONArray("ad_networks").getJSONObject(0).getString("name"))
        val privacy = init.getJSONObject("context").getJSONObject("privacy")
        // The string comparison checks the key order as well: gdpr_applies, gdpr_string,
        // ccpa_string, coppa.
        assertEquals("""{"gdpr_applies":true,"gdpr_string":"CONSENT","ccpa_string":"1YNN","coppa":true}""", privacy.toString())

        // A get for interstitial placement p1. The result carries the auction id, the context id
        // and the decoded tree.
        val response = repository.executeRequest(AdFormat.Interstitial, "p1", null).getOrThrow()
        val get = server.lastRequest("mediation/get/interstitial").body
        assertEquals(privacy.toString(), get.getJSONObject("context").getJSONObject("privacy").toString())
        // The context id of the init answer is sent along and kept from the get answer.
        assertEquals(response.contextId, get.getString("context_id"))
        assertEquals("max", (response.tree.rounds[0] as CpmRoundResult).value.units[0].demandId)

        // The stub answers the next RTB call with one my_target bid at 2.5.
        server.bid("my_target", 2.5, mapOf("slot" to "7"))
        // my_target sends a token. max is reported as timed out, which is sent as a status with no
        // token.
        val demands = mapOf("my_target" to DemandResponse("token"), "max" to DemandResponse(BidResultStatus.Timeout))
        // The request reuses the auction id and the tree id and version from the get answer, for
        // round r2.
        val request = RtbRequest("", response.auctionId, response.tree.treeId, response.tree.treeVersion, "r2", demands, null, 3000, 1.0, Orientation.PORTRAIT)
        val bids = repository.sendRtbRequest(AdFormat.Interstitial, request).getOrThrow()
        assertEquals(listOf(2.5), bids.adUnits.map { it.price })
        val rtb = server.lastRequest("mediation/rtb/interstitial").body
        assertEquals(response.contextId, rtb.getString("context_id"))
        // A timed-out demand is sent as an object holding only its status.
        assertEquals("""{"status":"timeout"}""", rtb.getJSONObject("demands").getJSONObject("max").toString())
    }

    @Test
    fun retryAfterRepeatsTheRequestOnce() {
        // The first init answer is a 503 with Retry-After of 1 second. Later requests succeed.
        server.fail("mediation/init", 503).retryAfter(1).times(1)
        val result = post()
        assertTrue(JSONObject(result.getOrThrow() as String).has("context_id"))
        // Two requests in total: the original and exactly one retry.
        assertEquals(2, server.requests("mediation/init").size)
    }

    @Test
    fun aProblemAnswerMapsTo110WithoutRetry() {
        // A 404 with a problem body is given a title and a detail. The exception message is the
        // detail.
        server.fail("mediation/init", 404).problem("Unknown placement", "No interstitial placement p9")
        val notFound = errorOf(post())
        assertEquals(110, notFound.code)
        assertEquals("No interstitial placement p9", notFound.message)
        // A single request shows the problem answer is not retried.
        assertEquals(1, server.requests("mediation/init").size)
    }

    @Test
    fun aSuccessAnswerCutOffMidBodyIsANetworkError() {
        // Port 0 asks the OS for any free port. The thread below accepts one client, reads its
        // request and answers it.
        val socket = ServerSocket(0)
        thread {
            socket.accept().use { client ->
                client.getInputStream().read(ByteArray(8192))
                // The chunk header declares 0x40 = 64 bytes, but fewer follow before the socket
                // closes, so the body ends mid-chunk.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n{\"context_id\":".toByteArray())
            }
        }
        state.baseUrl.set("http://127.0.0.1:${socket.localPort}")
        // The truncated 200 maps to network error code 100. socket.use closes the listening socket
        // afterwards.
        socket.use { assertEquals(100, errorOf(post()).code) }
    }
}
