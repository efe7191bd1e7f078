package io.bidmachine.plus.internal.coroutines

import io.bidmachine.plus.Destroyable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * Owner of a coroutine scope; destroy cancels the scope's work.
 */
interface CoroutineScoped : Destroyable {
    val scope: CoroutineScope

    /**
     * By default this is the scope's own context, including its SupervisorJob.
     */
    val coroutineContext: CoroutineContext get() = scope.coroutineContext
}

/**
 * A scope on [context] with its own SupervisorJob, a child of the context's job, so destroying it
 * stops only its own work.
 */
class DefaultCoroutineScoped(context: CoroutineContext) : CoroutineScoped {

    /**
     * With a SupervisorJob, a failing child does not cancel its siblings. When context has no Job,
     * the SupervisorJob has no parent and only destroy cancels it.
     */
    override val scope: CoroutineScope = CoroutineScope(context + SupervisorJob(context[Job]))

    override fun destroy() {
        // Only this scope's job is cancelled; the parent job stays active.
        scope.cancel()
    }
}
