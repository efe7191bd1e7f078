/*
 * Field annotation kept at runtime, so reflection can read it.
 */
package io.bidmachine.plus.internal.mediation.utils.serializer

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
public annotation class JsonName
