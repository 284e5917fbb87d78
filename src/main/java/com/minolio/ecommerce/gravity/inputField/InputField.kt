/*
 * A single-line themed text input whose border, enabled flag, input type, accessibility label and
 * right-hand icon follow LiveData from its InputFieldViewModel. The constructor creates the view
 * model in the Inactive state and subscribes the observers only when the context is a
 * LifecycleOwner. It then runs configure to set appearance, touch handling and the text watcher.
 * The right compound drawable is shared by several paths. Password fields show a text label from
 * GravitySiteProperties, and a tap on it toggles masking. Other fields show a clear icon while the
 * text is non-blank, and a tap on it empties the field. Each view-state change rebuilds the
 * background from the current theme.
 */
package com.minolio.ecommerce.gravity.inputField

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.ColorInt
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.common.GEditText
import com.minolio.ecommerce.gravity.common.GGradientDrawable
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.common.TextDrawable
import com.minolio.ecommerce.gravity.theme.ThemeManager

class InputField : GEditText<InputFieldViewState, InputFieldViewModel> {

    companion object {
        /**
         * Index of the right drawable in compoundDrawables, which is ordered left, top, right,
         * bottom.
         */
        private const val DRAWABLE_RIGHT = 2
    }

    override val viewModel: InputFieldViewModel

    /**
     * Each value is the exact bit mask written to inputType. Password checks elsewhere compare
     * inputType with PASSWORD.value by equality, so only that exact mask counts as a password
     * field.
     */
    enum class Type(val value: Int) {
        TEXT(InputType.TYPE_CLASS_TEXT),
        EMAIL(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
        PASSWORD(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD),
        PHONE_NUMBER(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
    }

    /**
     * Records watchers added through the override below so removeTextChangedListeners can detach
     * them, including the one configure adds.
     */
    private val textWatchers: MutableList<TextWatcher> = mutableListOf()
    private val gravitySiteProperties: GravitySiteProperties

    /**
     * The view model must be assigned before onLifecycleOwnerAttached, because every observer
     * reads it. If the context is not a LifecycleOwner, no LiveData is observed here.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        background = backgroundDrawable
        gravitySiteProperties = GravitySiteProperties.getInstance(context)
        viewModel = InputFieldViewModel().apply {
            state = InputFieldViewState.Inactive
        }
        if (context is LifecycleOwner) {
            onLifecycleOwnerAttached(context)
        }
        configure()
    }

    /**
     * Each read builds a new drawable with the inactive stroke width and the default border color.
     * setCornerBackgroundColor relies on getting this fresh copy before it replaces the stroke.
     */
    private val backgroundDrawable: GradientDrawable
        get() = GGradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setStroke(
                resources.getDimension(R.dimen.input_field_inactive_corner_width).toInt(),
                ThemeManager.theme.formgroup.general.border.default.color
            )
            setColor(ThemeManager.theme.formgroup.general.background)
            cornerRadius = resources.getDimension(R.dimen.input_field_default_corner_radius)
        }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        observeLiveData(lifecycleOwner)
        observeInputFieldType(lifecycleOwner)
        observeNameLiveData(lifecycleOwner)
        observeSitePropertiesAPILiveData(lifecycleOwner)
    }

    /**
     * New remote properties can change the label text, so a password field rebuilds its "show"
     * label and resets to masked text to match that label.
     */
    private fun observeSitePropertiesAPILiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.remoteSitePropertiesLiveData.observe(lifecycleOwner) {
            it ?: return@observe
            gravitySiteProperties.setRemoteSiteProperties(it)
            if (inputType == Type.PASSWORD.value) {
                val drawable =
                    passwordDrawable(gravitySiteProperties.getString("input.password.show"))
                transformationMethod = PasswordTransformationMethod.getInstance()
                setCompoundDrawables(null, null, drawable, null)
            }
        }
    }

    /**
     * Null watchers are still passed to the superclass but are not recorded.
     */
    override fun addTextChangedListener(watcher: TextWatcher?) {
        watcher?.let {
            textWatchers.add(it)
        }
        super.addTextChangedListener(watcher)
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * If the text is currently revealed by HideReturnsTransformationMethod, it is masked and the
     * "show" label appears. Any other method, including null or password masking, leads to the
     * reveal branch with the "hide" label.
     */
    private fun switchPasswordTextVisibility() {
        val drawable: Drawable
        val transformationMethod: TransformationMethod
        if (this.transformationMethod is HideReturnsTransformationMethod) {
            drawable =
                passwordDrawable(gravitySiteProperties.getString("input.password.show"))
            transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            drawable =
                passwordDrawable(gravitySiteProperties.getString("input.password.hide"))
            transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        this.transformationMethod = transformationMethod
        setCompoundDrawables(null, null, drawable, null)
    }

    private fun configure() {
        setSingleLine()
        TextViewCompat.setTextAppearance(this, R.style.Gravity_TextAppearance)

        // Clears any error indicator left on the view.
        error = null
        setTextColor(ThemeManager.theme.formgroup.input.autofillColor)
        setTouchListener()
        addTextChangedListener()
        setDefaultPadding()

        // Password fields start with the "show" label. Other fields get no right drawable until
        // the watcher sees non-blank text.
        if (inputType == Type.PASSWORD.value) {
            setCompoundDrawables(
                null,
                null,
                passwordDrawable(gravitySiteProperties.getString("input.password.show")),
                null
            )
        }
    }

    /**
     * Dimension resources are truncated to whole pixels by toInt.
     */
    private fun setDefaultPadding() {
        setPadding(
            resources.getDimension(R.dimen.input_field_padding_start).toInt(),
            resources.getDimension(R.dimen.input_field_padding_top).toInt(),
            resources.getDimension(R.dimen.input_field_padding_end).toInt(),
            resources.getDimension(R.dimen.input_field_padding_bottom).toInt()
        )
        compoundDrawablePadding =
            resources.getDimension(R.dimen.input_field_drawable_padding).toInt()
    }

    // A tap on the right drawable toggles password visibility or clears the text
    private fun setTouchListener() = setOnTouchListener { _, event: MotionEvent? ->
        val drawable = compoundDrawables[DRAWABLE_RIGHT] ?: return@setOnTouchListener super.onTouchEvent(
            event
        )
        // Left edge of the tap target, in view coordinates: the drawable's left edge, inside the end
        // padding. For a 300 px wide view, 16 px end padding and a 24 px drawable, taps at x ≥ 260
        // count.
        val clearButton = (right - left - paddingRight - drawable.bounds.width())

        // Only ACTION_UP acts, judged by where the finger lifts. Every event is still passed to
        // super.onTouchEvent, whose result the listener returns, so focus and cursor handling keep
        // working.
        when (event?.action) {
            MotionEvent.ACTION_UP -> {
                if (inputType == Type.PASSWORD.value) {
                    if (event.x >= clearButton) {
                        switchPasswordTextVisibility()
                    }
                } else if (event.x >= clearButton) {
                    // Clearing fires the watcher, which removes the clear icon because the text is
                    // now blank.
                    text?.clear()
                }
                return@setOnTouchListener super.onTouchEvent(event)
            }
            else -> return@setOnTouchListener super.onTouchEvent(event)
        }
    }

    private fun addTextChangedListener() = this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Password fields are skipped so the watcher never replaces the show/hide label with the
        // clear icon. Whitespace-only text counts as blank and hides the icon.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s != null && inputType != Type.PASSWORD.value) {
                if (!s.isBlank()) {
                    val icon =
                        resources.getDrawable(R.drawable.ic_clear_text_field, context.theme)
                            .apply {
                                // setCompoundDrawables draws with the drawable's existing bounds,
                                // so the bounds must be set to the intrinsic size or the icon
                                // would not appear.
                                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                            }
                    setCompoundDrawables(null, null, icon, null)
                } else {
                    setCompoundDrawables(null, null, null, null)
                }
            }
        }
    })

    /**
     * A non-password type keeps whatever right drawable was already set, while a password type
     * gets the "show" label. A null value is ignored.
     */
    private fun observeInputFieldType(lifecycleOwner: LifecycleOwner) = viewModel.inputTypeLiveData.observe(lifecycleOwner, Observer { type ->
                type?.let {
                    inputType = it.value
                    if (it == Type.PASSWORD) {
                        val drawable =
                            passwordDrawable(gravitySiteProperties.getString("input.password.show"))
                        setCompoundDrawables(null, null, drawable, null)
                    }
                }
            })

    /**
     * Each state maps to a themed border color and a width from dimension resources. Only Disabled
     * turns the field off, and every other state re-enables it. The Error message is not displayed
     * here.
     */
    private fun observeLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.liveData.observe(lifecycleOwner, Observer { viewState ->
            when (viewState) {
                is InputFieldViewState.Focused -> {
                    setCornerBackgroundColor(
                        ThemeManager.theme.formgroup.general.border.focus.color,
                        resources.getDimension(R.dimen.input_field_focused_corner_width).toInt()
                    )
                    isEnabled = true
                }
                is InputFieldViewState.Active -> {
                    setCornerBackgroundColor(
                        ThemeManager.theme.formgroup.general.border.active.color,
                        resources.getDimension(R.dimen.input_field_active_corner_width).toInt()
                    )
                    isEnabled = true
                }
                is InputFieldViewState.Disabled -> {
                    setCornerBackgroundColor(
                        ThemeManager.theme.formgroup.general.border.disabled.color,
                        resources.getDimension(R.dimen.input_field_disabled_corner_width).toInt()
                    )
                    isEnabled = false
                }
                is InputFieldViewState.Inactive -> {
                    setCornerBackgroundColor(
                        ThemeManager.theme.formgroup.general.border.default.color,
                        resources.getDimension(R.dimen.input_field_inactive_corner_width).toInt()
                    )
                    isEnabled = true
                }
                is InputFieldViewState.Error -> {
                    setCornerBackgroundColor(
                        ThemeManager.theme.colors.error.base,
                        resources.getDimension(R.dimen.input_field_error_corner_width).toInt()
                    )
                    isEnabled = true
                }
            }
        })
    }

    /**
     * For example, the name "Email" gives the accessibility description "Email text field".
     */
    private fun observeNameLiveData(lifecycleOwner: LifecycleOwner) =
        viewModel.nameLiveData.observe(lifecycleOwner, Observer { name ->
            contentDescription = "$name text field"
        })

    /**
     * Because the getter returns a new drawable, the fill and corner radius come from the current
     * theme and only the stroke differs.
     */
    private fun setCornerBackgroundColor(@ColorInt color: Int, width: Int) {
        val backgroundDrawable = this.backgroundDrawable
        backgroundDrawable.setStroke(width, color)
        background = backgroundDrawable
    }

    /**
     * Bounds are set to the intrinsic size for the same reason as the clear icon, since
     * setCompoundDrawables uses them as they are.
     */
    private fun passwordDrawable(text: String?) =
        TextDrawable(resources, text).apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }

    /**
     * Removing the internal watcher too stops the clear icon from updating. The recorded list is
     * not emptied, so a later call removes the same watchers again.
     */
    fun removeTextChangedListeners() {
        textWatchers.forEach { removeTextChangedListener(it) }
    }
}
