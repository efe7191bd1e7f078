package io.bidmachine.plus.internal.log

/**
 * A log tag naming one object: [tag] plus the object's identity hash, so the logs of two ad
 * objects of one kind stay apart.
 */
fun Any.identityTag(tag: String): String = "$tag@${Integer.toHexString(System.identityHashCode(this))}"
