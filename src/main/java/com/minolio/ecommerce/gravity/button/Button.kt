/*
 * Draws a themed button whose colours, stroke, underline, corner radius, elevation and side icon
 * come from an emphasis level and a ButtonStyle, with every colour read from ThemeManager.theme.
 * Inflation attributes or defaults are applied once in init. Later styles arrive through the view
 * model's liveData once a LifecycleOwner is attached, and they pass through setEmphasis before
 * border, shadow and image, because those act on whatever background setEmphasis left. Touches,
 * enabling and disabling switch between default, active and disabled colours on one shared
 * drawable.
 */
package com.minolio.ecommerce.gravity.button

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.button.style.ButtonBorder
import com.minolio.ecommerce.gravity.button.style.ButtonEmphasis
import com.minolio.ecommerce.gravity.button.style.ButtonImage
import com.minolio.ecommerce.gravity.button.style.ButtonShadow
import com.minolio.ecommerce.gravity.button.style.ButtonStyle
import com.minolio.ecommerce.gravity.common.GGradientDrawable
import com.minolio.ecommerce.gravity.common.GView
import com.minolio.ecommerce.gravity.theme.ThemeManager

/**
 * Passes borderlessButtonStyle as the default style attribute; the background that style gives is
 * replaced by backgroundDrawable for HIGH and MEDIUM and cleared for LOW.
 */
class Button @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs, android.R.attr.borderlessButtonStyle), GView<ButtonStyle, ButtonViewModel> {

    /**
     * Holds liveData, whose styles observeLiveData applies, and state, whose emphasis the state
     * methods prefer over the emphasis field.
     */
    override val viewModel: ButtonViewModel = ButtonViewModel()
    private var emphasis: ButtonEmphasis = ButtonEmphasis.HIGH
    /**
     * One instance serves for the life of the view and every state reuses it, so a corner radius
     * or stroke set earlier survives later colour changes; pressing a HIGH button, for example,
     * changes only the fill.
     */
    private val backgroundDrawable: GGradientDrawable by lazy { GGradientDrawable() }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // TextView's constructor calls this for an android:enabled attribute, before this class's
        // properties are set; init styles the button then.
        @Suppress("SENSELESS_COMPARISON")
        if (viewModel == null) return
        // Runs on every enable change, so the touch listener is replaced each time and any
        // listener set from outside is lost.
        setTouchListener()
        if (enabled) setDefaultState() else setDisabledState()
    }

    private fun setTouchListener() {
        // Enabled and clickable are read only here, at init and on setEnabled, so a later change
        // to clickability keeps the old listener.
        if (isEnabled and isClickable) {
            // The listener calls onTouchEvent itself so clicks still happen, and passes its result
            // back; when that is true the view does not run onTouchEvent again.
            setOnTouchListener { v, event ->
                val result = v.onTouchEvent(event)
                // Moves leave the colours alone, so dragging off the button keeps the pressed look
                // until release or cancel.
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> setActiveState()
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> setDefaultState()
                }
                result
            }
        } else {
            // Returning false hands every touch to the view's own onTouchEvent, with no colour
            // change.
            setOnTouchListener { _, _ -> false }
        }
    }

    private fun setActiveState() {
        backgroundDrawable.apply {
            // State styling reads the emphasis from viewModel.state, not the emphasis field, so it
            // has no effect until a state exists. LOW keeps no background.
            when (viewModel.state?.emphasis) {
                // HIGH and MEDIUM swap only the fill; the stroke from the last default or emphasis
                // call stays.
                ButtonEmphasis.HIGH -> setColor(ThemeManager.theme.button.high.regular.active.backgroundColor)
                ButtonEmphasis.MEDIUM -> setColor(ThemeManager.theme.button.medium.regular.active.backgroundColor)
                // LOW adds the active text decoration but keeps the default text colour, and
                // return@apply skips the background assignment below so the background stays null.
                ButtonEmphasis.LOW -> {
                    background = null
                    paintFlags = paintFlags or ThemeManager.theme.button.low.regular.active.textDecoration.value
                    setTextColor(ThemeManager.theme.button.low.regular.default.color)
                    return@apply
                }
                null -> return@apply
            }
            background = this
        }
        invalidate()
    }

    private fun setDisabledState() {
        when (viewModel.state?.emphasis ?: emphasis) {
            // A missing state is styled by the emphasis set at inflation, as in the default state,
            // while the active state leaves a missing state unchanged.
            ButtonEmphasis.HIGH -> {
                backgroundDrawable.apply {
                    setColor(ThemeManager.theme.button.high.regular.disabled.backgroundColor)
                    setStroke(
                        resources.getDimension(R.dimen.button_high_emphasis_stroke_width).toInt(),
                        ThemeManager.theme.button.high.regular.disabled.borderColor
                    )
                    setTextColor(ThemeManager.theme.button.high.regular.disabled.color)
                    background = this
                }
            }
            ButtonEmphasis.MEDIUM -> {
                backgroundDrawable.apply {
                    // MEDIUM fills with plain white rather than a theme colour, in this state and
                    // in the default state.
                    setColor(Color.WHITE)
                    setStroke(
                        resources.getDimension(R.dimen.button_medium_emphasis_stroke_width).toInt(),
                        ThemeManager.theme.button.medium.regular.disabled.borderColor
                    )
                    setTextColor(ThemeManager.theme.button.medium.regular.disabled.color)
                    background = this
                }
            }
            ButtonEmphasis.LOW -> {
                background = null
                paintFlags = paintFlags or ThemeManager.theme.button.low.regular.disabled.textDecoration.value
                setTextColor(ThemeManager.theme.button.low.regular.disabled.color)
            }
        }
        invalidate()
    }

    /**
     * Restores the idle look after release, cancel or enabling. Unlike setEmphasis it never clears
     * the underline flag, so for HIGH and MEDIUM the flag stays as setEmphasis left it.
     */
    private fun setDefaultState() {
        when (viewModel.state?.emphasis ?: emphasis) {
            ButtonEmphasis.HIGH -> {
                backgroundDrawable.apply {
                    setColor(ThemeManager.theme.button.high.regular.default.backgroundColor)
                    setStroke(
                        resources.getDimension(R.dimen.button_high_emphasis_stroke_width).toInt(),
                        ThemeManager.theme.button.high.regular.default.borderColor
                    )
                    setTextColor(ThemeManager.theme.button.high.regular.default.color)
                    background = this
                }
            }
            ButtonEmphasis.MEDIUM -> {
                backgroundDrawable.apply {
                    setColor(Color.WHITE)
                    setStroke(
                        resources.getDimension(R.dimen.button_medium_emphasis_stroke_width).toInt(),
                        ThemeManager.theme.button.medium.regular.default.borderColor
                    )
                    setTextColor(ThemeManager.theme.button.medium.regular.default.color)
                    background = this
                }
            }
            ButtonEmphasis.LOW -> {
                background = null
                paintFlags = paintFlags or ThemeManager.theme.button.low.regular.default.textDecoration.value
                setTextColor(ThemeManager.theme.button.low.regular.default.color)
            }
        }
        invalidate()
    }

    /**
     * Only delegates; clicks reach it through the onTouchEvent call made by the touch listener.
     */
    override fun performClick(): Boolean {
        return super.performClick()
    }

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Button)
            // Emphasis defaults to HIGH when the attribute is absent; an int that valueOf cannot
            // map gives null, and the !! then throws during inflation.
            val id = typedArray.getInt(R.styleable.Button_emphasis, ButtonEmphasis.HIGH.value)
            val emphasis = ButtonEmphasis.valueOf(id)!!
            // Emphasis goes first because setBorder and setShadow below change the background it
            // installs; for LOW that background is null and both do nothing.
            setEmphasis(emphasis)

            typedArray.getDrawable(R.styleable.Button_android_drawableStart)?.let {
                setImage(ButtonImage.Left(it))
            }

            // When both drawableStart and drawableEnd are given, the end one wins:
            // setCompoundDrawables replaces all four slots, and setPadding(end = ...) resets the
            // start padding to its default dimension.
            typedArray.getDrawable(R.styleable.Button_android_drawableEnd)?.let {
                setImage(ButtonImage.Right(it))
            }

            // Missing corner_radius and elevation read as 0f, so an inflated button gets square
            // corners and no elevation unless these attributes are set.
            setBorder(ButtonBorder.Custom(typedArray.getDimension(R.styleable.Button_corner_radius, 0f).toInt()))
            setShadow(ButtonShadow.Custom(typedArray.getDimension(R.styleable.Button_elevation, 0f).toInt()))

            typedArray.recycle()
        } else {
            // With no attributes the field keeps its HIGH initial value and the default padding is
            // set here; the attribute branch sets padding only beside a drawable.
            setEmphasis(emphasis)
            setImage(ButtonImage.None)
            setPadding()
        }

        // Set after the images; it is the gap between the icon and the text.
        compoundDrawablePadding = context.resources.getDimension(R.dimen.button_drawable_padding).toInt()

        // TextView takes these values in pixels, so the real size does not scale with screen
        // density.
        setMinHeight(94)
        setMinWidth(32)
        // Otherwise observation starts only when a caller invokes onLifecycleOwnerAttached; each
        // call registers a new Observer, so calling it twice handles every update twice.
        if (context is LifecycleOwner) {
            onLifecycleOwnerAttached(context)
        }
        // setEnabled skips this while viewModel is null, so the listener is installed here.
        setTouchListener()
        // An android:enabled="false" attribute came before the styling above.
        if (!isEnabled) setDisabledState()
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        observeLiveData(lifecycleOwner)
    }

    private fun observeLiveData(lifecycleOwner: LifecycleOwner) {
        // Null styles are ignored. A disabled or non-clickable button only reapplies the disabled
        // colours and drops the style, so its emphasis, border, shadow and image wait for an
        // update that comes while the button is enabled.
        viewModel.liveData.observe(lifecycleOwner, Observer {
            it?.run {
                when {
                    isEnabled and isClickable -> handleStyleUpdate(it)
                    else -> setDisabledState()
                }
            }
        })
    }

    private fun handleStyleUpdate(style: ButtonStyle) {
        // Order matters: setEmphasis installs or clears the background that setBorder and
        // setShadow act on, and setShadow reads that drawable's fillColor.
        setEmphasis(style.emphasis)
        setBorder(style.border)
        setShadow(style.shadow)
        setImage(style.image)
    }

    /**
     * Named arguments select this overload. A null side uses its default dimension and top and
     * bottom always reset to theirs, so setPadding(end = x) also sets the start back to
     * button_padding_start.
     */
    private fun setPadding(start: Int? = null, end: Int? = null) {
        setPadding(
            start ?: context.resources.getDimension(R.dimen.button_padding_start).toInt(),
            context.resources.getDimension(R.dimen.button_padding_top).toInt(),
            end ?: context.resources.getDimension(R.dimen.button_padding_end).toInt(),
            context.resources.getDimension(R.dimen.button_padding_bottom).toInt()
        )
    }

    private fun setImage(image: ButtonImage) {
        if (image is ButtonImage.Right) {
            // A null drawable leaves the icons and padding unchanged.
            image.drawable?.let {
                // setCompoundDrawables draws a drawable at its own bounds, so they are set to its
                // intrinsic size first.
                it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                setPadding(end = context.resources.getDimension(R.dimen.button_drawable_padding).toInt())
                setCompoundDrawables(null, null, it, null)
            }
        } else if (image is ButtonImage.Left) {
            image.drawable?.let {
                it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                setPadding(start = context.resources.getDimension(R.dimen.button_drawable_padding).toInt())
                setCompoundDrawables(it, null, null, null)
            }
        } else {
            // Clears every icon but keeps the current padding.
            setCompoundDrawables(null, null, null, null)
        }
    }

    private fun setBorder(border: ButtonBorder) {
        (background as? GradientDrawable)?.apply {
            when (border) {
                is ButtonBorder.Zero -> {
                    cornerRadius = resources.getDimension(R.dimen.button_border_zero)
                }
                is ButtonBorder.Six -> {
                    cornerRadius = resources.getDimension(R.dimen.button_border_six)
                }
                is ButtonBorder.TwentyFour -> {
                    cornerRadius = resources.getDimension(R.dimen.button_border_twenty_four)
                }
                is ButtonBorder.Custom -> {
                    // A Custom radius is taken as raw pixels, not as a dimension resource.
                    cornerRadius = border.radius.toFloat()
                }
            }
        }
    }

    private fun setEmphasis(emphasis: ButtonEmphasis = ButtonEmphasis.HIGH) {
        // This stored value decides the outline in onSizeChanged, and the default and disabled
        // colours while viewModel.state is null. Otherwise the state colours use viewModel.state.
        this.emphasis = emphasis
        // Only LOW is underlined; it sets the flag again below.
        paintFlags = paintFlags and ThemeManager.theme.button.low.regular.default.textDecoration.value.inv()

        when (emphasis) {
            ButtonEmphasis.HIGH -> {
                backgroundDrawable.apply {
                    setColor(ThemeManager.theme.button.high.regular.default.backgroundColor)
                    setStroke(resources.getDimension(R.dimen.button_high_emphasis_stroke_width).toInt(),
                        ThemeManager.theme.button.high.regular.default.borderColor)
                    setTextColor(ThemeManager.theme.button.high.regular.default.color)
                    background = this
                }
            }
            ButtonEmphasis.MEDIUM -> {
                backgroundDrawable.apply {
                    setColor(ThemeManager.theme.button.medium.regular.default.backgroundColor)
                    setStroke(
                        resources.getDimension(R.dimen.button_medium_emphasis_stroke_width).toInt(),
                        ThemeManager.theme.button.medium.regular.default.borderColor)
                    setTextColor(ThemeManager.theme.button.medium.regular.default.color)
                    background = this
                }
            }
            ButtonEmphasis.LOW -> {
                background = null
                paintFlags = paintFlags or ThemeManager.theme.button.low.regular.default.textDecoration.value
                // Here LOW text takes the palette's darkest brand colour; a later setDefaultState
                // switches it to the low default colour.
                setTextColor(ThemeManager.theme.colors.palette.brand.darkest)
            }
        }
    }

    /**
     * Runs only while the background is a GGradientDrawable. Elevation and the shadow colours are
     * properties of the button itself, and the colour setters exist only from Android P, which is
     * why each branch checks the version.
     */
    private fun setShadow(shadow: ButtonShadow) {
        (background as? GGradientDrawable)?.apply {
            when (shadow) {
                is ButtonShadow.Soft -> {
                    elevation = resources.getDimension(R.dimen.button_shadow_soft)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // Soft and Hard tint the shadow with the drawable's fillColor, which
                        // setEmphasis or a state method set just before.
                        outlineAmbientShadowColor = fillColor
                        outlineSpotShadowColor = fillColor
                    }
                }
                is ButtonShadow.Hard -> {
                    elevation = resources.getDimension(R.dimen.button_shadow_hard)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        outlineAmbientShadowColor = fillColor
                        outlineSpotShadowColor = fillColor
                    }
                }
                is ButtonShadow.Custom -> {
                    elevation = shadow.elevation.toFloat()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // A Custom shadow with a null color keeps whatever shadow colours were set
                        // before.
                        shadow.color?.let {
                            outlineAmbientShadowColor = it
                            outlineSpotShadowColor = it
                        }
                    }
                }
                else -> {
                    // Any other shadow removes the elevation and makes both shadow colours
                    // transparent.
                    elevation = 0f
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        outlineAmbientShadowColor = Color.TRANSPARENT
                        outlineSpotShadowColor = Color.TRANSPARENT
                    }
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // With BACKGROUND the outline follows the drawable's shape, so the elevation shadow keeps
        // its corner radius; LOW gets no outline and so no shadow. The choice is made only when
        // the size changes, so a later emphasis change keeps the old provider until the view is
        // resized.
        if (emphasis != ButtonEmphasis.LOW) {
            outlineProvider = ViewOutlineProvider.BACKGROUND
        } else {
            outlineProvider = null
        }
    }
}
