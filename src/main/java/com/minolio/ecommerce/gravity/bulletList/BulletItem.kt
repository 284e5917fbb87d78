/*
 * Renders one bullet row: a bullet image, a line of text and a bottom spacer, all driven by a
 * BulletItemViewState delivered through the view model's LiveData. Construction inflates the
 * layout and caches the three child views. When the context is a LifecycleOwner, the observer is
 * attached at once, and each new state rewrites the colour, text, typeface and bullet bitmap. A
 * state with no bitmap gets a filled circle in the text colour, drawn by the companion helper.
 */
package com.minolio.ecommerce.gravity.bulletList

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.minolio.ecommerce.gravity.R
import com.minolio.ecommerce.gravity.common.GRelativeLayout

internal class BulletItem(context: Context, attrs: AttributeSet?) :
    GRelativeLayout<BulletItemViewState, BulletItemViewModel>(context, attrs) {

    /**
     * Resolved from resources on first use, which only happens when a state without a bullet image
     * arrives; it is truncated to Int before it becomes the bitmap size.
     */
    private val DEFAULT_BULLET_RADIUS: Float by lazy { resources.getDimension(R.dimen.bullet_list_bullet_radius) }

    override val viewModel: BulletItemViewModel = BulletItemViewModel()

    private lateinit var bullet: ImageView
    private lateinit var text: TextView
    private lateinit var spacing: TextView

    init {
        // Only a LifecycleOwner context gets an observer here; with any other context this block
        // registers none.
        if (context is LifecycleOwner) onLifecycleOwnerAttached(context)

        View.inflate(context, R.layout.bullet_item, this)

        background = null

        bullet = findViewById(R.id.bullet_image)
        text = findViewById(R.id.bullet_text)
        spacing = findViewById(R.id.spacing)

        // Keeps the font's own line height with no extra pixels but multiplies it by 1.5, so
        // wrapped bullet text is spread out.
        text.setLineSpacing(0f, 1.5f)
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        observeStateLiveData(lifecycleOwner)
    }

    private fun observeStateLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.liveData.observe(lifecycleOwner) { state ->
            if (state == null) return@observe

            text.setTextColor(state.textColor)
            text.text = state.text

            state.textTypeface?.let { it ->
                text.setTypeface(it)
            }

            state.bulletImage?.let { it ->
                bullet.setImageBitmap(it)
            }

            // A missing bitmap falls back to a drawn dot in the state's text colour, so the bullet
            // matches the text.
            if (state.bulletImage == null) {
                bullet.setImageBitmap(getDefaultBulletImage(DEFAULT_BULLET_RADIUS.toInt(), state.textColor))
            } else {
                bullet.setImageBitmap(state.bulletImage)
            }

            // This branch only ever sets GONE; BulletList asks for it on the final row.
            if (!state.includeBottomSpacing) {
                spacing.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * The radius argument is used as the bitmap's side length and then halved for the circle,
         * so 9 gives a 9x9 bitmap with a dot of radius 4 centred at (4, 4) after integer division.
         */
        fun getDefaultBulletImage(radius: Int, color: Int): Bitmap {
            val image = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888)

            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = color
            paint.style = Paint.Style.FILL
            val canvas = Canvas(image)
            canvas.drawCircle(
                (image.width / 2).toFloat(),
                (image.height / 2).toFloat(),
                (radius / 2).toFloat(),
                paint
            )

            return image
        }
    }
}
