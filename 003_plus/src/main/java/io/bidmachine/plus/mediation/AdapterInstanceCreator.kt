/*
 * Builds the adapter list in two passes: every requested or built-in class name is first resolved
 * to a Class, then each resolved class is constructed. A name that fails either pass is logged and
 * dropped rather than failing the whole call. Resolution finishes before construction starts, so
 * the availability log lists every loadable class, even one whose constructor later fails.
 */
package io.bidmachine.plus.mediation

import android.content.Context
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.Adapter

/**
 * [AdapterCreator] that loads adapter classes by name through [Class.forName] and
 * creates them through their `(Context, Logger)` constructor. Names listed in
 * [features] are joined with the built-in [RoundStatus] names; classes missing from
 * the classpath are skipped (`event=skipped`).
 */
internal class AdapterInstanceCreator(
    private val context: Context,
    private val logger: Logger,
) : AdapterCreator {

    override fun createAdapters(features: LinkedHashSet<String>): ArrayList<Adapter> {
        val builtInAdapters = RoundStatus.entries
            .map { status -> status.className }
        // Set.plus keeps insertion order and drops duplicates, so requested names come first and a
        // built-in already in features loads once; features {A, B} with built-ins {B, C} gives A,
        // B, C.
        val allAdapters = features.plus(builtInAdapters)

        val availableClasses = allAdapters
            .mapNotNull { name -> loadAdapterClass(name) }

        logger.d(TAG) { availableMessage(availableClasses) }

        return availableClasses.mapNotNullTo(ArrayList()) { instantiate(it) }
    }

    private fun loadAdapterClass(name: String): Class<out Adapter>? {
        val classLoader = javaClass.classLoader
        return try {
            // Passing false loads the class without running static initializers; asSubclass throws
            // ClassCastException for a non-Adapter class, which the generic branch logs as an
            // error.
            Class.forName(name, false, classLoader).asSubclass(Adapter::class.java)
        } catch (_: ClassNotFoundException) {
            logger.d(TAG) { skippedMessage(name) }
            null
        } catch (exception: Exception) {
            logger.e(TAG, exception)
            null
        }
    }

    private fun instantiate(clazz: Class<out Adapter>): Adapter? {
        return try {
            // getConstructor finds only a public constructor with exactly these parameter types;
            // exceptions raised inside it reach the generic branch, wrapped by reflection.
            val constructor = clazz.getConstructor(Context::class.java, Logger::class.java)
            constructor.newInstance(context, logger)
        } catch (exception: NoSuchMethodException) {
            logger.e(TAG) { abiMismatchMessage(clazz, exception) }
            null
        } catch (exception: Exception) {
            logger.e(TAG, exception)
            null
        }
    }

    private companion object {
        private const val TAG = "AdapterInstanceCreator"

        private fun availableMessage(availableClasses: List<Class<*>>): String {
            val list = availableClasses.joinToString { it.simpleName }
            return "adapter: event=available classes=$list"
        }

        private fun skippedMessage(name: String) =
            "adapter: event=skipped class=$name reason=not_on_classpath"

        private fun abiMismatchMessage(clazz: Class<out Adapter>, exception: NoSuchMethodException) =
            "adapter: event=abi_mismatch class=${clazz.name} " +
                "reason=no_public_context_logger_constructor cause=$exception"

    }
}
