package ads.core;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * Lazy holder that defers creation until first access.
 */
public final class LazyHolder<T> {
    public final Lazy<T> lazy;

    public LazyHolder(Function0<? extends T> initializer) {
        // The initializer runs at most once, on the first read of the value, using Kotlin's
        // default synchronized lazy mode.
        lazy = LazyKt.lazy(initializer);
    }
}
