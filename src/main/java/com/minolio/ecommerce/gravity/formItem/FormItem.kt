/*
 * A compound form field view that inflates a layout holding a label, a text input, helper text, a
 * message view, a drop-down and an option control, and shows one of the three input kinds at a
 * time. Its state lives in FormItemViewModel. The view observes that model's LiveData streams and
 * pushes each change into the child views' own view models, while text edits and focus changes are
 * written back into the model. Construction runs in a fixed order: look up the children, register
 * observers on the Context's LifecycleOwner, apply XML attributes, then set the state to Inactive.
 * Saved instance state wraps the parent's state together with the current item state.
 */
package com.minolio.ecommerce.gravity.formItem

import android.content.Context
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.common.GViewState
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.common.LifecycleOwnerNotFoundException
import com.minolio.ecommerce.gravity.common.ViewStateWrapper
import com.minolio.ecommerce.gravity.dropdown.DropDown
import com.minolio.ecommerce.gravity.dynamicForm.FormField
import com.minolio.ecommerce.gravity.inputField.InputField
import com.minolio.ecommerce.gravity.inputField.InputFieldViewState
import com.minolio.ecommerce.gravity.label.Label
import com.minolio.ecommerce.gravity.messaging.MessageView
import com.minolio.ecommerce.gravity.messaging.MessageViewType
import com.minolio.ecommerce.gravity.option.Option
import com.minolio.ecommerce.gravity.theme.ThemeManager

class FormItem(context: Context, buildAttributeSet: AttributeSet?) :
    RelativeLayout(
        context,
        buildAttributeSet
    ), FormField<FormItemViewState, FormItemViewModel> {

    /**
     * Each value matches an integer of the display_type XML attribute. setDisplayType compares
     * against value, so an integer outside 0 to 2 changes no visibility.
     */
    private enum class Type(val value: Int) {
        TEXT(0), Dropdown(1), Option(2);
    }

    /**
     * The same instance is handed to the view model and updated whenever remote site properties
     * arrive.
     */
    private val gravitySiteProperties = GravitySiteProperties.getInstance(context)
    private val label: Label
    val inputField: InputField
    private val helperText: TextView
    private val message: MessageView
    private val dropDown: DropDown
    private val option: Option

    /**
     * Declared before the init block, so the view model already exists when init registers
     * observers and writes attribute values into it.
     */
    override val viewModel = FormItemViewModel(gravitySiteProperties)

    init {
        // Attaches the form_item layout to this view; every findViewById below depends on it
        // having run first.
        inflate(context, R.layout.form_item, this)
        label = this.findViewById<Label>(R.id.label)
        inputField = this.findViewById<InputField>(R.id.input_field)
        helperText = this.findViewById<TextView>(R.id.helper_text)
        message = this.findViewById<MessageView>(R.id.message_view)
        dropDown = this.findViewById<DropDown>(R.id.drop_down)
        option = this.findViewById<Option>(R.id.option)

        // If we're running in ADS no need to bind any listeners
        if (!isInEditMode) {
            // Enforce when adding FormItem that a LifecycleOwner is attached.
            val lifecycleOwner = context as? LifecycleOwner ?: throw LifecycleOwnerNotFoundException()
            // Observers are registered here, before the attribute values below are written to the
            // view model. A Context that is not a LifecycleOwner makes construction throw outside
            // edit mode.
            onLifecycleOwnerAttached(lifecycleOwner)
        }

        // A Form Item can have these attributes set when adding to an XML file
        buildAttributeSet?.let {
            val attrs = context.obtainStyledAttributes(it, R.styleable.FormItem)
            val label = attrs.getString(R.styleable.FormItem_label)
            val required = attrs.getBoolean(R.styleable.FormItem_required, false)
            if(!label.isNullOrBlank()) {
                // The required flag is kept even when the label is blank; for example, a label of
                // "  " with required true becomes Pair("", true).
                viewModel.field = Pair(label, required)
            } else {
                viewModel.field = Pair("", required)
            }
            val inputValue = attrs.getString(R.styleable.FormItem_inputValue)
            val inputHelperText = attrs.getString(R.styleable.FormItem_helperText)
            // Without the attribute the default is TEXT, so the plain input field is the visible
            // one.
            setDisplayType(attrs.getInt(R.styleable.FormItem_display_type, Type.TEXT.value))

            viewModel.inputValue = inputValue ?: ""
            // The view model value is set first and the text watcher is only added further down,
            // so this setText does not feed back into inputValue.
            inputField.setText(inputValue)
            viewModel.helperText = inputHelperText

            // The typed array must be recycled, and only after every value has been read from it.
            attrs.recycle()
        }

        // Runs last, so every item starts Inactive whatever attributes were given.
        viewModel.state = FormItemViewState.Inactive

        // The equality check at the top of onTextChanged pairs with the one in
        // observeInputValueLiveData to stop an echo. For example, the model sets "abc", the
        // observer calls setText("abc"), and onTextChanged then sees the same value and returns.
        inputField.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Disregard consecutive updates with unchanged text.
                if (viewModel.inputValue == s.toString()) {
                    return
                }

                viewModel.inputValue = s.toString()

                // Revalidate while the item is showing an error
                if (viewModel.state is FormItemViewState.Error) {
                    // Validation on typing happens only while an error is shown, so an error can
                    // clear as the user corrects it without flagging a field that is still being
                    // filled in.
                    viewModel.validateField()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })

        // Gaining focus only changes the input field's own state. Losing focus sets the item to
        // Inactive (empty) or Active (non-empty), and validation then runs against that new state.
        inputField.setOnFocusChangeListener { view, hasFocus ->
            // Ignore updates when disabled
            if (!isEnabled) {
                viewModel.state = FormItemViewState.Disabled
                return@setOnFocusChangeListener
            }

            if (hasFocus) {
                inputField.viewModel.state = InputFieldViewState.Focused
            } else {
                // On focus loss, update the item's state
                if (viewModel.inputValue.isEmpty()) {
                    viewModel.state = FormItemViewState.Inactive
                } else {
                    viewModel.state = FormItemViewState.Active
                }
                viewModel.validateField()
            }
        }
    }

    /**
     * Override onSaveInstanceState to save our extra state.
     */
    override fun onSaveInstanceState(): Parcelable? {
        // The cast requires the current item state to be a GViewState.
        return ViewStateWrapper(
            super.onSaveInstanceState(),
            viewModel.state as GViewState
        )
    }

    /**
     * Override onRestore to restore our extra state.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        // The item state is restored into the view model before the inner parcel goes to the
        // parent. A parcel that is not a ViewStateWrapper is ignored.
        if (state is ViewStateWrapper) {
            viewModel.state = state.state as FormItemViewState
            super.onRestoreInstanceState(state.superState)
        }
    }

    /**
     * Called only from init with the XML display_type value; the drop-down and option observers
     * switch visibility directly.
     */
    private fun setDisplayType(type: Int) {
        when (type) {
            Type.TEXT.value -> {
                setInputFieldVisible()
            }
            Type.Dropdown.value -> {
                setDropDownVisible()
            }
            Type.Option.value -> {
                setOptionVisible()
            }
            else -> {

            }
        }
    }

    /**
     * Each of these three helpers leaves exactly one of the input field, drop-down and option
     * visible.
     */
    private fun setInputFieldVisible() {
        inputField.visibility = VISIBLE
        dropDown.visibility = GONE
        option.visibility = GONE
    }

    private fun setDropDownVisible() {
        dropDown.visibility = VISIBLE
        option.visibility = GONE
        inputField.visibility = GONE
    }

    private fun setOptionVisible() {
        option.visibility = VISIBLE
        dropDown.visibility = GONE
        inputField.visibility = GONE
    }

    /**
     * Called once from init, and only when the view is not in edit mode.
     */
    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        observeStateLiveData(lifecycleOwner)
        observeInputValueLiveData(lifecycleOwner)
        observeHelperTextLiveData(lifecycleOwner)
        observeValidationRules(lifecycleOwner)
        observeDropDownListLiveData(lifecycleOwner)
        observeDropDownStateLiveData(lifecycleOwner)
        observeOptionLiveState(lifecycleOwner)
        observeFieldLiveData(lifecycleOwner)
        observeInputFieldType(lifecycleOwner)
        observeNameLiveData(lifecycleOwner)
        observeValidityState(lifecycleOwner)
        observeSitePropertiesAPILiveData(lifecycleOwner)
    }

    /**
     * A null value is ignored. A non-null one is pushed into the shared site properties and into
     * both the input field and label view models.
     */
    private fun observeSitePropertiesAPILiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.remoteSitePropertiesLiveData.observe(lifecycleOwner, Observer { remoteSiteProperties ->
            remoteSiteProperties?.let {
                gravitySiteProperties.setRemoteSiteProperties(remoteSiteProperties)
                inputField.viewModel.setRemoteSiteProperties(remoteSiteProperties)
                label.viewModel.setRemoteSiteProperties(remoteSiteProperties)
            }
        })
    }

    /**
     * The name is copied on every state change, as well as through observeNameLiveData.
     */
    private fun observeStateLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.stateLiveData.observe(lifecycleOwner, Observer { state ->

            inputField.viewModel.name = viewModel.name

            if (state == FormItemViewState.Disabled) {
                inputField.viewModel.state = InputFieldViewState.Disabled
            }
            else if (state == FormItemViewState.Inactive) {
                inputField.viewModel.state = InputFieldViewState.Inactive
            }
            else if (state is FormItemViewState.Error) {

                // While the field still has focus the error is held back and shown as Focused. The
                // Error state is mapped on the next state change that happens after focus is lost.
                if (inputField.hasFocus()) {
                    inputField.viewModel.state = InputFieldViewState.Focused
                }
                else {
                    inputField.viewModel.state = InputFieldViewState.Error(state.error)
                }

            }
            else if (state == FormItemViewState.Active) {
                inputField.viewModel.state = InputFieldViewState.Active
            }
            else {
                // Any state other than the four handled above hides the message.
                message.viewModel.state = MessageViewType.Hidden
            }
        })
    }

    /**
     * The emitted value is ignored; the observer reads the current state and validity from the
     * view model.
     */
    private fun observeValidityState(lifecycleOwner: LifecycleOwner) {
        viewModel.validLiveData.observe(lifecycleOwner, Observer {
            val state = viewModel.state
            if (state == FormItemViewState.Disabled) {
                message.viewModel.state = MessageViewType.Hidden
            }
            else if (state == FormItemViewState.Inactive) {
                message.viewModel.state = MessageViewType.Hidden
            }
            else if (state is FormItemViewState.Error) {
                // A message is shown only in the Error state when the model reports invalid. For
                // example, Error(e) with valid false shows MessageViewType.Error(e); every other
                // combination hides it.
                if (viewModel.valid) {
                    message.viewModel.state = MessageViewType.Hidden
                }
                else {
                    message.viewModel.state = MessageViewType.Error(state.error)
                }
            }
            else if (state == FormItemViewState.Active) {
                message.viewModel.state = MessageViewType.Hidden
            }
            else {
                message.viewModel.state = MessageViewType.Hidden
            }
        })
    }

    /**
     * The rules are cleared first, so each emission replaces the previous set rather than adding
     * to it; a null list leaves no rules.
     */
    private fun observeValidationRules(lifecycleOwner: LifecycleOwner) {
        viewModel.validationRuleLiveData.observe(lifecycleOwner, Observer { rules ->
            inputField.viewModel.validationRules.clear()
            rules?.let {
                inputField.viewModel.validationRules.addAll(it)
            }
        })
    }

    private fun observeInputValueLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.inputValueLiveData.observe(lifecycleOwner, Observer {
            // A null value is ignored, and identical text is not set again, which keeps the text
            // watcher from looping.
            if (it != null && it != inputField.text.toString()) {
                inputField.setText(it)
            }
        })
    }

    private fun observeHelperTextLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.helperTextLiveData.observe(lifecycleOwner, Observer {
            // Blank or null helper text hides the view and clears its text.
            if (it.isNullOrBlank()) {
                helperText.visibility = GONE
                helperText.text = null
            }
            else {
                helperText.text = it
                helperText.visibility = VISIBLE
                helperText.setTextColor(ThemeManager.theme.colors.palette.greys.darker)
                // When the text equals the site property string for the referrer code helper text,
                // the bottom margin is set to zero and the other margins are kept.
                if(it == gravitySiteProperties.getString("form.fieldname.referrerCode.helpertext")){
                    val params = helperText.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(params.leftMargin,params.topMargin,params.rightMargin,0)
                    helperText.layoutParams = params
                }
                helperText.requestLayout()
            }
        })
    }

    private fun observeDropDownListLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.dropDownListLiveData.observe(lifecycleOwner, Observer {
            dropDown.viewModel.setDropDownList(it)
            // Receiving a list shows the drop-down, whatever display type was set from XML.
            setDropDownVisible()
        })
    }

    private fun observeDropDownStateLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.dropDownViewState.observe(lifecycleOwner, Observer {
            dropDown.viewModel.state = it
        })
    }

    private fun observeOptionLiveState(lifecycleOwner: LifecycleOwner) {
        viewModel.optionStateLiveData.observe(lifecycleOwner, Observer {
            option.viewModel.state = it
            // Any option state shows the option control and hides the other two inputs.
            setOptionVisible()
        })
    }

    private fun observeFieldLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.fieldLiveData.observe(lifecycleOwner, Observer {
            it?.let {
                // The first element is the label text and the second is the required flag,
                // matching the Pair built from the XML attributes.
                label.viewModel.setLabelText(it.first,it.second)
            }
        })
    }

    private fun observeInputFieldType(lifecycleOwner: LifecycleOwner) {
        viewModel.inputTypeLiveData.observe(lifecycleOwner, Observer {
            it?.let {
                // A null input type is ignored.
                inputField.viewModel.setInputType(it)
            }
        })
    }

    private fun observeNameLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.nameLiveData.observe(lifecycleOwner, Observer {
            it?.let {
                // A null name is ignored, leaving the input field's previous name in place.
                inputField.viewModel.name = it
            }
        })
    }

}
