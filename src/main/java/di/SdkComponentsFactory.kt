package di

import android.content.Context
import io.bidmachine.plus.internal.di.CommonComponentImpl
import sdk.di.SdkComponents

/**
 * Keeps one object graph per app key; every graph shares one common component, so dispatchers
 * and the logging switch are the same for all SDK instances of the process.
 */
internal object SdkComponentsFactory {

    /**
     * Built on the first create and shared by every graph after that.
     */
    private val commonComponent by lazy { CommonComponentImpl() }
    private val components = HashMap<String, SdkComponents>()

    /**
     * The same app key gives the same graph; its context is the application's.
     */
    @Synchronized
    fun create(context: Context, appKey: String): SdkComponents =
        components.getOrPut(appKey) {
            // The first context given for a key wins; later calls with another context get the
            // existing graph.
            SdkComponents(context.applicationContext ?: context, appKey, commonComponent)
        }
}
