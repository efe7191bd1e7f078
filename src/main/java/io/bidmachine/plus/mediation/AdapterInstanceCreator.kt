/*
 * Builds adapter instances by reflection from class names: the requested network names plus every
 * KnownAdapter class name are loaded, then each loaded class is instantiated through its public
 * (Context, Logger) constructor using this creator's own context and logger. Names whose class
 * cannot be loaded or constructed are logged and dropped, so the returned list may be shorter than
 * the candidates or empty.
 */
package io.bidmachine.plus.mediation

import android.content.Context
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.Adapter

/**
 * Instantiating creator via reflection on the canonical `(Context, Logger)`
 * constructor. Missing class / mismatched ABI / any other reflection error
 * is logged and skipped — never thrown.
 */
internal class AdapterInstanceCreator(
    private val context: Context,
    private val logger: Logger,
) : AdapterCreator {

    override fun createAdapters(network: LinkedHashSet<String>): List<Adapter> {
        // Requested names come first and duplicates collapse, so a network name that is also a
        // known adapter is loaded only once.
        val candidateClassNames: Set<String> = network + KnownAdapter.entries.map { it.className }
        val classes = candidateClassNames.mapNotNull { loadAdapterClass(it) }
        logger.d(TAG) {
            "adapter: event=available classes=${classes.joinToString { it.simpleName }}"
        }
        return classes.mapNotNull { createAdapter(it) }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun loadAdapterClass(name: String): Class<out Adapter>? {
        val classLoader = AdapterInstanceCreator::class.java.classLoader
        return try {
            // Passing false loads the class without running its static initializers; asSubclass
            // throws ClassCastException for a class that is not an Adapter, which the generic
            // catch below logs.
            Class.forName(name, false, classLoader).asSubclass(Adapter::class.java)
        } catch (_: ClassNotFoundException) {
            logger.d(TAG) { "adapter: event=skipped class=$name reason=not_on_classpath" }
            null
        } catch (t: Exception) {
            logger.e(TAG, t)
            null
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun createAdapter(adapterClass: Class<out Adapter>): Adapter? {
        return try {
            // getConstructor finds only public constructors with exactly these two parameter
            // types; exceptions from the constructor body arrive wrapped and are logged by the
            // generic catch.
            val constructor = adapterClass.getConstructor(Context::class.java, Logger::class.java)
            constructor.newInstance(context, logger)
        } catch (t: NoSuchMethodException) {
            logger.e(TAG) {
                "adapter: event=abi_mismatch class=${adapterClass.name} " +
                    "reason=no_public_context_logger_constructor cause=$t"
            }
            null
        } catch (t: Exception) {
            logger.e(TAG, t)
            null
        }
    }

    private companion object {
        const val TAG: String = "AdapterInstanceCreator"
    }
}
