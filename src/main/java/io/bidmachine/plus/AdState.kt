/*
 * Lifecycle states of an ad; toString gives the object's simple class name, such as "Loaded".
 */
package io.bidmachine.plus

sealed class AdState {
    object Idle : AdState()
    object Loading : AdState()
    object Loaded : AdState()
    object Showing : AdState()
    object Consumed : AdState()
    object Expired : AdState()
    object Destroyed : AdState()

    override fun toString(): String = javaClass.simpleName
}
