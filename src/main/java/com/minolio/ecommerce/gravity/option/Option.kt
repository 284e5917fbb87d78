package com.minolio.ecommerce.gravity.option

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minolio.ecommerce.gravity.common.GView
import com.minolio.ecommerce.gravity.option.adapters.CheckboxOptionAdapter
import com.minolio.ecommerce.gravity.option.adapters.RadioButtonOptionAdapter

/**
 * A list of options: a radio group (one choice, reported by selectedOptionLiveData) or a check-box
 * list (reported whole by adapterModelListLiveData), as the state says.
 */
class Option(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs), GView<OptionViewState, OptionViewModel> {

    override val viewModel = OptionViewModel()

    init {
        layoutManager = LinearLayoutManager(context)
        // The options sit inside scrolling forms, so the list takes its full height instead.
        isNestedScrollingEnabled = false
        if (context is LifecycleOwner) onLifecycleOwnerAttached(context)
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        viewModel.liveData.observe(lifecycleOwner) { state ->
            adapter = when (state) {
                is OptionViewState.RadioGroupState ->
                    RadioButtonOptionAdapter(context, state.items, viewModel.selectedOptionLiveData)
                is OptionViewState.CheckBoxState ->
                    CheckboxOptionAdapter(context, state.items, viewModel.adapterModelListLiveData)
            }
        }
    }
}
