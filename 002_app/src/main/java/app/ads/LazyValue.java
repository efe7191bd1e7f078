/*
 * Computes a value from the initializer on the first getOrInit call and returns the stored result
 * on later calls.
 */
package app.ads;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function0;

public final class LazyValue
{
    public final Function0 initializer;
    public final AtomicReference cache;

    public LazyValue(Function0 initializer){
        this.initializer = initializer;
        cache = new AtomicReference<>(null);
    }

    public final Object getOrInit() {
        Object current = cache.get();
        // Null also means "not yet set", so a null result is never kept and the initializer runs
        // again on the next call.
        if (current == null) {
            Object value = initializer.invoke();
            cache.set(value);
            return value;
        }
        return current;
    }
}
