/*
 * Builds adapter instances by reflection from class names. Caller-given names are merged with
 * every AdapterSource class name. Each name is resolved to an Adapter subclass, the available
 * classes are logged, and each class is instantiated through a public (Context, Logger)
 * constructor. A name that fails at either step is logged and dropped, so the result may be
 * shorter than the input.
 */
package io.bidmachine.plus.mediation

import android.content.Context
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.Adapter

internal class AdapterInstanceCreator(
    private val context: Context,
    private val logger: Logger
) : AdapterFactory {

    override fun loadAdapters(options: Set<String>): List<Adapter> {
        // Adding to a Set removes duplicates, so a name that appears in both sources is tried only
        // once.
        val adapters =
            (options + AdapterSource.entries.map { it.className })
                .mapNotNull {
                    try {
                        // Passing false does not run the class's static initializer here; an
                        // unknown class or a non-Adapter type throws and is caught below.
                        Class.forName(it, false, AdapterInstanceCreator::class.java.classLoader)
                            .asSubclass(Adapter::class.java)
                    } catch (e: Exception) {
                        logger.e(TAG, e)
                        null
                    }
                }
        logger.d(TAG) { buildAvailableLog(adapters) }
        return adapters.mapNotNull { createAdapter(it) }
    }

    private fun createAdapter(adapter: Class<out Adapter>): Adapter? =
        try {
            // getConstructor finds public constructors only.
            val constructor = adapter.getConstructor(Context::class.java, Logger::class.java)
            constructor.newInstance(context, logger)
        } catch (e: NoSuchMethodException) {
            logger.e(TAG) { buildAbiMismatchLog(adapter, e) }
            null
        } catch (e: Exception) {
            logger.e(TAG, e)
            null
        }

    companion object {
        private const val TAG = "AdapterInstanceCreator"

        private fun buildAvailableLog(adapters: List<Class<out Adapter>>): String =
            "adapter: event=available classes=${adapters.joinToString { it.simpleName }}"

        private fun buildAbiMismatchLog(
            adapter: Class<out Adapter>,
            e: NoSuchMethodException,
        ): String =
            "adapter: event=abi_mismatch class=${adapter.name} " +
            "reason=no_public_context_logger_constructor cause=$e"
    }
}
