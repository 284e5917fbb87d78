package com.minolio.ecommerce.gemini.networking.common

/**
 * Lazily creates one instance per process from the first two arguments it is given
 * (thread-safe, double-checked).
 */
open class SingletonHolderWithTwoParams<out T, in A, in B>(creator: (A, B) -> T) {
    private var creator: ((A, B) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg0: A, arg1: B): T {
        instance?.let { return it }
        return synchronized(this) {
            instance ?: creator!!(arg0, arg1).also {
                instance = it
                creator = null
            }
        }
    }
}
