package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.Adapter

/**
 * Creates the adapters the SDK can use; [adapterClasses] names classes beyond the known ones.
 */
internal interface AdapterCreator {
    /**
     * A LinkedHashSet keeps the given order and drops duplicate names, so each class is named
     * once.
     */
    fun createAdapters(adapterClasses: LinkedHashSet<String>): List<Adapter>
}

/**
 * The network adapters this SDK ships, by class name.
 */
internal enum class KnownAdapter(val className: String) {
    /**
     * Class names are plain strings, so the compiler does not check them. Renaming or moving an
     * adapter class must be mirrored here.
     */
    ApplovinMax("io.bidmachine.plus.adapters.applovinmax.ApplovinMaxAdapter"),
    MyTarget("io.bidmachine.plus.adapters.mytarget.MyTargetAdapter"),
}
