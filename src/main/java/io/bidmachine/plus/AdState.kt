package io.bidmachine.plus

sealed class AdState {
    object Idle : AdState()
    object Loading : AdState()
    object Loaded : AdState()
    object Showing : AdState()
    object Consumed : AdState()
    object Expired : AdState()
    object Destroyed : AdState()

    /**
     * True once the ad has started showing.
     */
    val isPresented: Boolean
        get() = this == Showing || this == Consumed

    override fun toString(): String = javaClass.simpleName
}
