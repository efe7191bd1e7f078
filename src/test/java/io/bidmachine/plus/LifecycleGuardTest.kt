/*
 * Checks LifecycleGuard's canLoad and canShow answers for each AdState, and the error codes it
 * reports to its listener when it refuses a call. The guard runs on Dispatchers.Main, so each test
 * idles the main looper before reading the recorded codes.
 */
package io.bidmachine.plus

import android.os.Looper
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.NoOpLogger
import io.bidmachine.plus.internal.log.TagLogger
import kotlinx.coroutines.Dispatchers
import lifecycle.LifecycleGuard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LifecycleGuardTest {

    /**
     * Codes from onAdLoadFailed and onAdShowFailed in call order; the other callbacks keep the
     * interface's default bodies.
     */
    private val loadErrors = mutableListOf<Int>()
    private val showErrors = mutableListOf<Int>()
    private val guard = LifecycleGuard(
        TagLogger("Test", NoOpLogger),
        DefaultCoroutineScoped(Dispatchers.Main),
        Dispatchers.Main,
    ).apply {
        listener = object : AdListener {
            override fun onAdLoadFailed(adInfo: AdInfo?, error: BidMachineError) {
                loadErrors += error.code
            }

            override fun onAdShowFailed(adInfo: AdInfo?, error: BidMachineError) {
                showErrors += error.code
            }
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun loadIsAllowedOnlyFromIdleOrExpiredOnAnInitializedSdk() {
        // Only Idle and Expired pass. Loaded, Showing and Consumed are each refused with 108, and
        // Destroyed with 106, which gives the four codes below.
        assertTrue(guard.canLoad(true, AdState.Idle))
        assertTrue(guard.canLoad(true, AdState.Expired))
        assertFalse(guard.canLoad(true, AdState.Loaded))
        assertFalse(guard.canLoad(true, AdState.Showing))
        assertFalse(guard.canLoad(true, AdState.Consumed))
        assertFalse(guard.canLoad(true, AdState.Destroyed))
        idle()
        assertEquals(listOf(108, 108, 108, 106), loadErrors)
    }

    @Test
    fun showIsAllowedOnlyWhenLoaded() {
        // With false as the first argument, even a Loaded ad is refused. The expected codes are
        // 108 for that call and for Showing and Consumed, 107 for Expired and 106 for Destroyed.
        assertTrue(guard.canShow(true, AdState.Loaded))
        assertFalse(guard.canShow(false, AdState.Loaded))
        assertFalse(guard.canShow(true, AdState.Showing))
        assertFalse(guard.canShow(true, AdState.Consumed))
        assertFalse(guard.canShow(true, AdState.Expired))
        assertFalse(guard.canShow(true, AdState.Destroyed))
        idle()
        assertEquals(listOf(108, 108, 108, 107, 106), showErrors)
    }

    @Test
    fun aDestroyedAdRefusesToShowWithCode106() {
        // The destroyed flag overrides a Loaded state, so canShow refuses with 106.
        guard.isDestroyed.set(true)
        assertFalse(guard.canShow(true, AdState.Loaded))
        idle()
        assertEquals(listOf(106), showErrors)
    }
}
