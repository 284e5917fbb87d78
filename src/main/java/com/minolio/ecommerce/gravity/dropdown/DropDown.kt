/*
 * Custom form control that wraps a Spinner and draws a rounded, stroked background whose stroke
 * colour follows the drop-down state. The constructor inflates the layout and applies the starting
 * colour from the XML style_type attribute. It then creates the view model and, if the context is
 * a LifecycleOwner, subscribes to it. From then on, each state emission repaints the border, and
 * each list emission rebuilds the spinner adapter with a "choose an option" entry in front.
 */
package com.minolio.ecommerce.gravity.dropdown

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.Spinner
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.common.GGradientDrawable
import com.minolio.ecommerce.gravity.common.GRelativeLayout
import com.minolio.ecommerce.gravity.theme.ThemeManager

class DropDown @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet
) : GRelativeLayout<DropDownViewState, DropDownViewModel>(context, attrs) {

    val spinner: Spinner
    override val viewModel: DropDownViewModel

    /**
     * The order matters: spinner can only be looked up after inflation, and viewModel must be
     * assigned before onLifecycleOwnerAttached, because its observers read it.
     */
    init {
        inflate(context, R.layout.drop_down, this)
        spinner = findViewById(R.id.spinner)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.DropDown)
        setInitialBackgroundFromXML(attributes)
        attributes.recycle()
        viewModel = DropDownViewModel()
        if (context is LifecycleOwner) {
            onLifecycleOwnerAttached(context)
        }
    }

    private fun setInitialBackgroundFromXML(attributes: TypedArray) {
        // style_type defaults to 0, the default border. The codes 0 to 3 match the Inactive,
        // Focused, Error and Disabled colours used by the state observer, and any other value sets
        // no background here.
        when (attributes.getInt(R.styleable.DropDown_style_type, 0)) {
            0 -> setBackground(ThemeManager.getTheme().formgroup.general.border.default.color)
            1 -> setBackground(ThemeManager.getTheme().formgroup.general.border.focus.color)
            2 -> setBackground(ThemeManager.getTheme().colors.error.base)
            3 -> setBackground(ThemeManager.getTheme().formgroup.general.border.disabled.color)
        }
    }

    /**
     * Each call replaces the whole background with a new drawable instead of changing the existing
     * one.
     */
    private fun setBackground(strokeColor: Int) {
        val dropDownBackground = GGradientDrawable()
        dropDownBackground.setStroke(3, strokeColor)
        dropDownBackground.cornerRadius = resources.getDimension(R.dimen.drop_down_corner_radius)
        background = dropDownBackground
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        observeLiveDataState(lifecycleOwner)
        setDataList(lifecycleOwner)
    }

    private fun observeLiveDataState(lifecycleOwner: LifecycleOwner) {
        viewModel.liveData.observe(lifecycleOwner, Observer { dropDownViewState ->
            when (dropDownViewState) {
                DropDownViewState.Focused -> setBackground(ThemeManager.getTheme().formgroup.general.border.focus.color)
                DropDownViewState.Inactive -> setBackground(ThemeManager.getTheme().formgroup.general.border.default.color)
                DropDownViewState.Error -> setBackground(ThemeManager.getTheme().colors.error.base)
                DropDownViewState.Disabled -> setBackground(ThemeManager.getTheme().formgroup.general.border.disabled.color)
            }
        })
    }

    private fun setDataList(lifecycleOwner: LifecycleOwner) {
        // The choose-an-option string is inserted into the emitted list itself at index 0, so the
        // first real option sits at spinner position 1. A null emission leaves the current adapter
        // as it is.
        viewModel.dropDownListLiveData.observe(lifecycleOwner, Observer {
            it?.let {
                it.add(0, resources.getString(R.string.choose_an_option))
                val arrayAdapter = DropDownArrayAdapter(context, android.R.layout.simple_spinner_item, it)
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinner.adapter = arrayAdapter
            }
        })
    }

}
