/*
 * A themed banner view that shows a success, error or information message with a matching icon and
 * tint, or hides itself. The constructor inflates the layout, turns optional XML attributes into a
 * starting state on the view model and, when the context is a LifecycleOwner, observes the view
 * model's state and radius LiveData. Each emitted state goes through configureWith, and each
 * non-null radius reshapes the background. One lazily built rounded-rectangle drawable serves as
 * the background throughout, so tint and radius changes alter that same instance.
 */
package com.minolio.ecommerce.gravity.messaging

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.common.GGradientDrawable
import com.minolio.ecommerce.gravity.common.GRelativeLayout
import com.minolio.ecommerce.gravity.theme.ThemeManager

public class MessageView : GRelativeLayout<MessageViewType, MessageViewModel> {

    /**
     * Built once on first read with the default corner radius. A radius from XML or from
     * radiusLiveData later overwrites that radius on this same instance.
     */
    private val backgroundDrawable by lazy {
        GGradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = resources.getDimension(R.dimen.messaging_default_corner_radius)
        }
    }

    /**
     * Each view owns its own view model; states set here reach the views only through the
     * observers.
     */
    override val viewModel = MessageViewModel()

    private lateinit var icon: ImageView
    private lateinit var message: TextView
    private lateinit var subMessage: TextView

    /**
     * Always returns the lazy drawable, whatever was passed to setBackground, which is why the
     * casts to GGradientDrawable in this class hold.
     */
    override fun getBackground(): Drawable = backgroundDrawable

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Observers are registered only for a LifecycleOwner context, and before the child views
        // below are looked up. Otherwise this constructor registers none, and state changes do not
        // update the views.
        if (context is LifecycleOwner) onLifecycleOwnerAttached(context)
        inflate(context, R.layout.messaging_view, this)
        icon = findViewById(R.id.icon)
        message = findViewById(R.id.message)
        subMessage = findViewById(R.id.sub_message)
        if (attrs != null) {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.MessageView)
            message.text = attributes.getString(R.styleable.MessageView_message)
            subMessage.text = attributes.getString(R.styleable.MessageView_subMessage)
            // A missing type attribute defaults to HIDDEN. For example, type 0 with message "X"
            // gives Error("X"), but type 0 with no message gives Hidden.
            configureFromXML(attributes.getInt(R.styleable.MessageView_type, Type.HIDDEN.value), attributes.getString(R.styleable.MessageView_message), attributes.getString(R.styleable.MessageView_subMessage))
            (background as GGradientDrawable).cornerRadius =
                attributes.getDimension(R.styleable.MessageView_corner_radius, resources.getDimension(R.dimen.messaging_default_corner_radius))

            // The typed array must not be read after recycling.
            attributes.recycle()
        } else {
            // Without XML attributes, the view starts hidden.
            viewModel.setState(MessageViewType.Hidden)
        }
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        observeLiveData(lifecycleOwner)
        obseveRadiusLiveData(lifecycleOwner)
    }

    private fun observeLiveData(lifecycleOwner: LifecycleOwner) {
        // Every emitted state is rendered by configureWith.
        viewModel.liveData.observe(lifecycleOwner, ::configureWith)
    }

    private fun obseveRadiusLiveData(lifecycleOwner: LifecycleOwner) {
        // A null radius is ignored and the current corner radius stays.
        viewModel.radiusLiveData.observe(lifecycleOwner) {
            it?.let { setBackgroundRadius(it) }
        }
    }

    /**
     * Every visible state needs a non-null message. Only Success takes the sub-message, which may
     * be null.
     */
    private fun configureFromXML(state: Int, message: String?, subMessage: String?) {
        when {
            state == Type.ERROR.value && message != null -> viewModel.setState(MessageViewType.Error(message))
            state == Type.INFORMATION.value && message != null -> viewModel.setState(MessageViewType.Information(message))
            state == Type.SUCCESS.value && message != null -> viewModel.setState(MessageViewType.Success(message, subMessage))
            else -> viewModel.setState(MessageViewType.Hidden)
        }
    }

    /**
     * Each visible branch sets the icon, text, text colour, centring, sub-message visibility and
     * tint. Hidden only changes visibility and leaves the last texts and colours in place. The
     * icon tag holds the same drawable id as the image, so other code can read which icon is
     * showing.
     */
    private fun configureWith(type: MessageViewType) {
        when (type) {
            is MessageViewType.Success -> {
                icon.setImageResource(R.drawable.ic_input_field_success)
                icon.tag = R.drawable.ic_input_field_success
                message.text = type.message
                message.setTextColor(ThemeManager.theme.colors.success.base)
                // Only Success leaves the message off-centre and shows the sub-message. Error and
                // Information centre the message and hide the sub-message.
                centerMessageInParent(false)
                subMessage.text = type.subMessage
                subMessage.setTextColor(ThemeManager.theme.colors.success.base)
                subMessage.visibility = View.VISIBLE
                setBackgroundDrawableTint(ThemeManager.theme.colors.success.light)
                visibility = View.VISIBLE
            }
            is MessageViewType.Error -> {
                icon.setImageResource(R.drawable.ic_input_field_error)
                icon.tag = R.drawable.ic_input_field_error
                message.text = type.message
                message.setTextColor(ThemeManager.theme.colors.error.base)
                centerMessageInParent(true)
                subMessage.visibility = View.GONE
                setBackgroundDrawableTint(ThemeManager.theme.colors.error.light)
                visibility = View.VISIBLE
            }
            is MessageViewType.Information -> {
                icon.setImageResource(R.drawable.ic_input_field_info)
                icon.tag = R.drawable.ic_input_field_info
                message.text = type.message
                message.setTextColor(ThemeManager.theme.colors.info.base)
                centerMessageInParent(true)
                subMessage.visibility = View.GONE
                setBackgroundDrawableTint(ThemeManager.theme.colors.info.light)
                visibility = View.VISIBLE
            }
            is MessageViewType.Hidden -> {
                visibility = View.GONE
            }
        }
    }

    private fun centerMessageInParent(center: Boolean) {
        // The cast requires the message to sit directly inside a RelativeLayout in messaging_view.
        // The rule is changed on the existing params in place.
        val params = message.layoutParams as RelativeLayout.LayoutParams
        if (center) params.addRule(RelativeLayout.CENTER_IN_PARENT) else params.removeRule(RelativeLayout.CENTER_IN_PARENT)
    }

    /**
     * Tints the shared drawable that getBackground returns, then assigns it back as the
     * background.
     */
    private fun setBackgroundDrawableTint(color: Int) {
        (background as GGradientDrawable).apply { setTint(color) }.also { background = it }
    }

    private fun setBackgroundRadius(radius: Float) {
        (background as GGradientDrawable).apply { cornerRadius = radius }.also { background = it }
    }

    /**
     * Values are the integers read from the MessageView_type XML attribute; HIDDEN is the default
     * when none is given.
     */
    enum class Type(val value: Int) {
        ERROR(0),
        INFORMATION(1),
        SUCCESS(2),
        HIDDEN(3)
    }
}
