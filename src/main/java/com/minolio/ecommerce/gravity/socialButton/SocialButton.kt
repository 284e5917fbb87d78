/*
 * A button view that shows a social-login label and icon for one of the SocialButtonType values.
 * The type comes from the social_type XML attribute and is stored in the view model's state. The
 * look is a theme-coloured rectangle that switches to a light fill while pressed. When built from
 * a LifecycleOwner context, it observes two LiveData streams. The view-model stream re-renders for
 * each emitted type. The remote site-properties stream is first copied into GravitySiteProperties
 * and then re-renders from the current state, so labels follow the remote strings.
 */
package com.minolio.ecommerce.gravity.socialButton

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.common.GGradientDrawable
import com.minolio.ecommerce.gravity.common.GRelativeLayout
import com.minolio.ecommerce.gravity.common.GravitySiteProperties
import com.minolio.ecommerce.gravity.theme.ThemeManager

/**
 * For styling information please refer to [ThemeManager]
 */
class SocialButton(
    context: Context,
    attributeSet: AttributeSet
) :
    GRelativeLayout<SocialButtonType, SocialButtonViewModel>(context, attributeSet) {

    override val viewModel: SocialButtonViewModel = SocialButtonViewModel()
    private val gravitySiteProperties = GravitySiteProperties.getInstance(context)
    private lateinit var button_text: TextView
    private lateinit var button_image: ImageView

    init {
        RelativeLayout.inflate(context, R.layout.social_button, this)

        // Observers are registered only for a LifecycleOwner context, such as an activity;
        // otherwise this class never calls setUpButton and the label and icon stay as inflated.
        if (context is LifecycleOwner) {
            onLifecycleOwnerAttached(context)
        }

        background = backgroundDrawable

        button_text = findViewById(R.id.button_text)
        button_image = findViewById(R.id.button_image)
        button_text.setTextColor(ThemeManager.theme.colors.palette.greys.dark)

        val typedArray =
            context.obtainStyledAttributes(attributeSet, R.styleable.SocialButton)

        // An unset attribute falls back to Facebook's 0. A value matching no type, such as 3,
        // leaves the view model state unchanged.
        when (typedArray.getInt(
            R.styleable.SocialButton_social_type,
            SocialButtonType.Facebook.xmlValue
        )) {
            SocialButtonType.Facebook.xmlValue ->
                viewModel.state = SocialButtonType.Facebook
            SocialButtonType.Twitter.xmlValue ->
                viewModel.state = SocialButtonType.Twitter
            SocialButtonType.Google.xmlValue ->
                viewModel.state = SocialButtonType.Google
        }

        // The TypedArray must be recycled once its values have been read.
        typedArray.recycle()
    }

    /**
     * A computed getter, so each read builds a new drawable instead of mutating the current
     * background.
     */
    private val backgroundDrawable: GGradientDrawable
        get() =
            GGradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(ThemeManager.theme.colors.palette.greys.white)
                // GradientDrawable stroke widths are in pixels, so this border is 5 px on every
                // screen density.
                setStroke(5, ThemeManager.theme.colors.palette.greys.grey)
            }

    /**
     * This adds a touch effect to the button
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event matches no branch and is still passed on to super.
        when (event?.action) {
            // A press swaps in a fresh light-grey drawable with a zero-width stroke. Release or
            // cancel restores the white fill with the 5 px grey border.
            MotionEvent.ACTION_DOWN ->
                backgroundDrawable.apply {
                    setColor(ThemeManager.theme.colors.palette.greys.light)
                    setStroke(0, ThemeManager.theme.colors.palette.greys.light)
                    background = this
                }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                backgroundDrawable.apply {
                    setColor(ThemeManager.theme.colors.palette.greys.white)
                    setStroke(5, ThemeManager.theme.colors.palette.greys.grey)
                    background = this
                }
        }
        // Delegating to super keeps the normal click and press handling.
        return super.onTouchEvent(event)
    }

    /**
     * The text comes from site property keys, so it reflects whatever GravitySiteProperties holds
     * at call time. A null type leaves the view as it is.
     */
    private fun setUpButton(type: SocialButtonType?) {
        when (type) {
            is SocialButtonType.Facebook -> {
                button_text.text =
                    gravitySiteProperties.getString("account.sociallogin.facebook.text")
                button_image.setImageResource(R.drawable.ic_facebook)
                // The tag holds the same resource id as the displayed icon, so the icon can be
                // read back from the view.
                button_image.tag = R.drawable.ic_facebook
            }
            is SocialButtonType.Google -> {
                button_text.text = gravitySiteProperties.getString("account.sociallogin.google.text")
                button_image.setImageResource(R.drawable.ic_google)
                button_image.tag = R.drawable.ic_google
            }
            is SocialButtonType.Twitter -> {
                button_text.text =
                    gravitySiteProperties.getString("account.sociallogin.twitter.text")
                button_image.setImageResource(R.drawable.ic_twitter)
                button_image.tag = R.drawable.ic_twitter
            }
            else -> {}
        }
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        // The state observer is registered before the site-properties observer.
        handleLiveData(lifecycleOwner)
        observeSitePropertiesAPILiveData(lifecycleOwner)
    }

    private fun observeSitePropertiesAPILiveData(lifecycleOwner: LifecycleOwner){
        viewModel.remoteSitePropertiesLiveData.observe(lifecycleOwner, Observer {
            // Null emissions are ignored, leaving the current properties and label in place.
            it ?: return@Observer

            gravitySiteProperties.setRemoteSiteProperties(it)
            // Re-renders with the current state so the label picks up the newly set remote
            // strings.
            setUpButton(viewModel.state)
        })
    }

    private fun handleLiveData(lifecycleOwner: LifecycleOwner){
        // Each emission, including null, is passed straight to setUpButton.
        viewModel.liveData.observe(lifecycleOwner, Observer { socialButtonType ->
            setUpButton(socialButtonType)
        })
    }

}
