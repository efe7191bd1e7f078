/*
 * Checks that the exchange component's sdkInitializer returns the failure of its
 * IntegrationSdkWrapper as the very same exception. The component is built with a main-dispatcher
 * scope and the given wrapper. initialize starts the call on an Unconfined async, runs the main
 * looper until idle and then reads the completed result synchronously. Every other wrapper member
 * goes to a real BidMachineSdkWrapper, so only the initialize result differs from normal use.
 */
package io.bidmachine.plus.exchange

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import io.bidmachine.plus.InitializationConfig
import io.bidmachine.plus.InitializationStatus
import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.di.CommonComponentImpl
import io.bidmachine.plus.internal.di.ExchangeComponent
import io.bidmachine.plus.internal.extras.DefaultObservableAdExtras
import io.bidmachine.plus.regulations.Regulations
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ExchangeInitializationTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val extras = DefaultObservableAdExtras()
    private val regulations = MutableStateFlow(Regulations.State())

    /**
     * "app-key" is a fixed test key. The scope uses Dispatchers.Main, so work that hops to it runs
     * only when the looper is idled.
     */
    private fun component(wrapper: IntegrationSdkWrapper) =
        ExchangeComponent(context, "app-key", DefaultCoroutineScoped(Dispatchers.Main), extras, regulations, CommonComponentImpl(), wrapper)

    private fun initialize(component: ExchangeComponent, config: InitializationConfig): Result<Any?> {
        // Unconfined starts the call at once on this thread, and later main-thread steps run
        // during the idle below.
        val result = CoroutineScope(Dispatchers.Unconfined).async { component.sdkInitializer.initialize(config) }
        shadowOf(Looper.getMainLooper()).idle()
        // getCompleted throws IllegalStateException if the deferred has not finished. The looper
        // idle must therefore have finished all the initializer's work. This API is the reason for
        // the ExperimentalCoroutinesApi opt-in.
        return result.getCompleted()
    }

    @Test
    fun reportsTheFailureOfTheSdkWrapper() {
        val error = IllegalStateException("sdk failed")
        // Kotlin interface delegation: every member goes to a real BidMachineSdkWrapper except
        // initialize, which always returns the given failure.
        val wrapper = object : IntegrationSdkWrapper by BidMachineSdkWrapper() {
            override suspend fun initialize(context: Context, appKey: String) = Result.failure<InitializationStatus>(error)
        }
        val result = initialize(component(wrapper), InitializationConfig())

        // assertSame checks that the initializer gives back the wrapper's own exception instance,
        // not one that wraps or replaces it.
        assertSame(error, result.exceptionOrNull())
    }
}
