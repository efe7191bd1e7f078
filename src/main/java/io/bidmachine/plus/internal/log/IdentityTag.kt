package io.bidmachine.plus.internal.log

/**
 * A log tag naming this object: [tag] plus the object's identity hash, so the logs of two live
 * instances of one class can be told apart, e.g. "ApplovinMaxBanner@1b6d3586".
 */
fun Any.identityTag(tag: String): String = "$tag@${Integer.toHexString(System.identityHashCode(this))}"
