package com.minolio.ecommerce.gravity.socialContainer

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minolio.ecommerce.gravity.common.GView

/**
 * The social sign-in buttons, one per type in the state, in a list.
 */
class SocialContainer(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs), GView<SocialContainerViewState, SocialContainerViewModel> {

    override val viewModel = SocialContainerViewModel()
    private val socialAdapter = SocialContainerAdapter(context)

    init {
        layoutManager = LinearLayoutManager(context)
        // The buttons sit inside scrolling screens, so the list takes its full height instead.
        isNestedScrollingEnabled = false
        adapter = socialAdapter
        if (context is LifecycleOwner) onLifecycleOwnerAttached(context)
    }

    /**
     * While false (e.g. during a social sign-in), taps on the buttons report nothing.
     */
    fun setAdapterClickable(clickable: Boolean) {
        socialAdapter.clickable = clickable
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        viewModel.liveData.observe(lifecycleOwner) { socialAdapter.state = it }
        viewModel.remoteSitePropertiesLiveData.observe(lifecycleOwner) { socialAdapter.remoteSiteProperties = it }
    }
}
