/*
 * Owns the coroutine scope and the current job that attach a loaded banner view, and exposes that
 * scope by delegation.
 */
package ads.core

import io.bidmachine.plus.Destroyable
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job

class ViewAttacher private constructor(
    internal val attachAction: AdViewAttachAction,
    private val scoped: DefaultCoroutineScoped
) : Destroyable, CoroutineScoped by scoped {

    internal constructor(
        context: CoroutineContext,
        attachAction: AdViewAttachAction
    ) : this(attachAction, DefaultCoroutineScoped(context))

    internal var attachJob: Job? = null

    /**
     * Cancels the pending attach job before releasing the scope that launched it.
     */
    override fun destroy() {
        attachJob?.cancel()
        attachJob = null
        scoped.destroy()
    }
}
