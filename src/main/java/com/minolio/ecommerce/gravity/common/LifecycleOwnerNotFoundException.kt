package com.minolio.ecommerce.gravity.common

/**
 * Thrown by a view that needs a LifecycleOwner as its context to observe its view model.
 */
class LifecycleOwnerNotFoundException :
    IllegalStateException("The view's context must be a LifecycleOwner")
