package app.ads

import android.view.View
import io.bidmachine.plus.AdState
import io.bidmachine.plus.internal.ads.BannerAdObject
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Attaches a banner object's ad view through [attach] once the object is loaded, on the given
 * scope.
 */
internal class ViewAttacher(
    private val scoped: CoroutineScoped,
    private val attach: (View) -> Unit,
) {
    private var attachJob: Job? = null

    /**
     * Cancels an earlier wait, so repeated loads never leave two jobs that could attach views. An
     * object with no view once loaded attaches nothing.
     */
    fun attachWhenLoaded(adObject: BannerAdObject) {
        attachJob?.cancel()
        attachJob = scoped.scope.launch {
            // Suspends until the state is Loaded. If it never gets there, the job waits until
            // cancelled or until the scope ends.
            adObject.stateFlow.first { it == AdState.Loaded }
            // The view is read only after Loaded, never earlier.
            adObject.view?.let(attach)
        }
    }
}
