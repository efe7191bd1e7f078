/*
 * Loads adapter classes by name and builds each one through a public constructor that takes a
 * Logger. Lookup and construction run as two separate passes. A name that fails to resolve, or a
 * class that fails to construct, is logged and skipped, so the returned list can be shorter than
 * the list of names.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.Adapter

internal class AdapterInstanceCreator(private val logger: Logger) : AdapterCreator {

    override fun createAdapters(adapterClasses: LinkedHashSet<String>): ArrayList<Adapter> {
        // The caller's names come first, then every AdapterType name; the set union keeps that
        // order and drops a name listed in both.
        val allAdaptersStrings = adapterClasses + AdapterType.entries.map { it.adapterName }
        val adapterClass = mutableListOf<Class<*>>()
        allAdaptersStrings.forEach {
            try {
                // Passing false loads the class without running its static initializers; they run
                // on first construction.
                val clazz = Class.forName(it, false, AdapterInstanceCreator::class.java.classLoader)
                adapterClass.add(clazz)
            } catch (e: Exception) {
                logger.e(TAG, e)
            }
        }
        logger.d(TAG) {
            "Available adapters classes: ${adapterClass.joinToString { it.simpleName }}"
        }
        return ArrayList<Adapter>().apply {
            adapterClass.forEach { cl ->
                createAdapter(cl)?.let(::add)
            }
        }
    }

    private fun createAdapter(cl: Class<*>): Adapter? {
        return try {
            // A class that is not an Adapter fails this cast with ClassCastException, which the
            // generic catch logs and skips.
            cl.getConstructor(Logger::class.java).newInstance(logger) as Adapter
        } catch (e: NoSuchMethodException) {
            logger.e(TAG) {
                "Adapter ABI mismatch: ${cl.name} declares no public (Logger) constructor, rebuild it against this SDK version — $e"
            }
            null
        } catch (e: Exception) {
            logger.e(TAG, e)
            null
        }
    }

    private companion object {
        private const val TAG = "AdapterInstanceCreator"
    }
}
