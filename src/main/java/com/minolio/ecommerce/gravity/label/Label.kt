/*
 * Custom label view that inflates a layout of three text views (the label, an optional marker and
 * an asterisk) and shows it in either a required or an optional form. While it is being built, it
 * reads the label text and style from XML attributes and passes them to its view model. State
 * changes come back through observed live data, which switches which marker is visible and sets
 * the accessibility description. A second observer takes remote site properties and fills in the
 * optional marker's text.
 */
package com.minolio.ecommerce.gravity.label

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.common.GRelativeLayout
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.theme.ThemeManager

class Label(context: Context, attrs: AttributeSet?) : GRelativeLayout<LabelViewState, LabelViewModel>(context, attrs) {

    private lateinit var label: TextView
    private lateinit var optional: TextView
    private lateinit var asterix : TextView
    /**
     * This is declared before the init block, so it is already set when init runs, as viewModel
     * is; Kotlin runs property initializers and init blocks in source order.
     */
    private val gravitySiteProperties: GravitySiteProperties = GravitySiteProperties.getInstance(context)

    override val viewModel = LabelViewModel()

    init {
        // Observers are registered here only when the context itself is a lifecycle owner.
        if (context is LifecycleOwner) {
            onLifecycleOwnerAttached(context)
        }

        RelativeLayout.inflate(context, R.layout.label, this)

        label = findViewById(R.id.txt_label)
        optional = findViewById(R.id.txt_optional)
        asterix = findViewById(R.id.txt_asterix)

        optional.setTextColor(ThemeManager.getTheme().colors.palette.greys.darker)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.Label
            )

            val labelTextAttributes = typedArray.getText(R.styleable.Label_label_text)

            label.text = labelTextAttributes

            // Without label text, no style is read and the view model is given no text.
            labelTextAttributes?.let {
                // A missing style attribute defaults to OPTIONAL. For example, label_text "Email"
                // with style 0 calls setLabelText("Email", true), while style 1 or no style passes
                // false; any other integer sets nothing.
                val style = typedArray.getInt(R.styleable.Label_style_name, Label.Style.OPTIONAL.value)

                if (style == Label.Style.REQUIRED.value) {
                    viewModel.setLabelText(labelTextAttributes.toString(), true)
                } else if (style == Label.Style.OPTIONAL.value) {
                    viewModel.setLabelText(labelTextAttributes.toString(), false)
                }
            }

            // The typed array is released only on the attribute path, after both reads.
            typedArray.recycle()
        } ?: run {
            // When no attributes are given at all, the view starts in the optional state with
            // empty text.
            viewModel.setState(LabelViewState.Optional(""))
        }
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        this.handleLiveData(lifecycleOwner)
        this.handleSitePropsLiveData(lifecycleOwner)
    }

    private fun handleLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.liveData.observe(lifecycleOwner, { state ->
            when (state) {

                is LabelViewState.Required -> {
                    this.label.visibility = View.VISIBLE
                    this.label.text = state.labelText
                    this.asterix.visibility = View.VISIBLE
                    this.optional.visibility = View.GONE

                    // For example, label text "Email" gives the description "Email required"; the
                    // optional state uses the bare text.
                    this.contentDescription = "${state.labelText} required"
                }
                is LabelViewState.Optional -> {
                    this.label.visibility = View.VISIBLE
                    this.label.text = state.labelText
                    this.asterix.visibility = View.GONE
                    this.optional.visibility = View.VISIBLE

                    this.contentDescription = state.labelText
                }
            }
        })
    }

    private fun handleSitePropsLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.remoteSitePropertiesLiveData.observe(lifecycleOwner, { remoteSiteProperties ->
            remoteSiteProperties ?: return@observe

            gravitySiteProperties.setRemoteSiteProperties(remoteSiteProperties)
            // The received properties are stored before the lookup, and the result is wrapped in
            // parentheses: a lookup returning "opt" shows "(opt)".
            optional.text ="(${gravitySiteProperties.getString("text.optional")})"
        })
    }

    /**
     * Each value is matched against the integer read from the style_name attribute in init.
     */
    enum class Style(val value: Int) {
        REQUIRED(0),
        OPTIONAL(1)
    }

}
