package com.minolio.ecommerce.gravity.common

import androidx.lifecycle.LifecycleOwner

/**
 * A gravity view: it renders the state of type S that its view model publishes, once a
 * LifecycleOwner is attached to observe it.
 */
interface GView<S : GViewState, VM> {
    val viewModel: VM

    fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner)
}
