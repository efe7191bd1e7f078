package app.ads

import java.util.concurrent.atomic.AtomicReference

/**
 * A value built on first use. Not synchronized: concurrent first calls may each run the
 * initializer, and the last set wins.
 */
internal class LazyValue<T : Any>(private val initializer: () -> T) {

    /**
     * Public, so callers may set or clear it directly. Since T is non-null, a null here always
     * means not built.
     */
    val cached: AtomicReference<T?> = AtomicReference(null)

    /**
     * The value if built already; reading it never builds it.
     */
    val value: T?
        get() = cached.get()

    fun getOrInit(): T = cached.get() ?: initializer().also { cached.set(it) }
}
