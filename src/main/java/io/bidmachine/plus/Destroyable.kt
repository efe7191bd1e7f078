/*
 * Declares a single destroy() method for implementing types to provide.
 */
package io.bidmachine.plus

interface Destroyable {
    fun destroy()
}
