/*
 * Returns an object's simple class name through Kotlin reflection; the parsers put it in their
 * wrong-type error messages.
 */
package io.bidmachine.plus.mediation;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Reflection;

public abstract class ClassNameUtils {
    public static String getSimpleClassName(@NonNull Object obj) {
        return Reflection.getOrCreateKotlinClass(obj.getClass()).getSimpleName();
    }
}
