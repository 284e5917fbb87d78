/*
 * Checks that the view states of several components survive the save-and-restore cycle Android
 * runs when an activity is recreated. It also checks that states holding a Typeface or Drawable
 * can still be written to a Parcel. recreate saves an old view's hierarchy state, passes it
 * through a real Parcel and reads it back with the ViewStateWrapper class loader. It then restores
 * that state into a fresh view with the same id, placed in the activity. The second test
 * round-trips single Parcelable states and expects the members that cannot be parcelled to come
 * back null while everything else survives.
 */
package com.minolio.ecommerce.gravity.common

import android.app.Application
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.util.SparseArray
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.minolio.ecommerce.gravity.bulletList.BulletItemViewState
import com.minolio.ecommerce.gravity.bulletList.BulletListViewState
import com.minolio.ecommerce.gravity.button.style.ButtonImage
import com.minolio.ecommerce.gravity.button.style.ButtonStyle
import com.minolio.ecommerce.gravity.formItem.FormItem
import com.minolio.ecommerce.gravity.formItem.FormItemViewState
import com.minolio.ecommerce.gravity.loyaltyOptin.LoyaltyOptIn
import com.minolio.ecommerce.gravity.loyaltyOptin.LoyaltyOptInViewState
import com.minolio.ecommerce.gravity.marketingconsent.MarketingConsent
import com.minolio.ecommerce.gravity.marketingconsent.MarketingConsentFactory
import com.minolio.ecommerce.gravity.marketingconsent.MarketingConsentViewState
import com.minolio.ecommerce.gravity.theme.ThemeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewStateWrapperTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Saves [old]'s hierarchy state through a Parcel, as on recreation, and restores it into a new view. */
    private fun <V : View> recreate(old: V, make: () -> V): V {
        // Hierarchy state is keyed by view id, so the old and new views must share one id. Without
        // an id, nothing would be saved.
        old.id = 42
        val saved = SparseArray<Parcelable>()
        old.saveHierarchyState(saved)
        val parcel = Parcel.obtain()
        @Suppress("UNCHECKED_CAST")
        parcel.writeSparseArray(saved as SparseArray<Any>)
        // Rewinds to the start; otherwise the read would begin after the written data.
        parcel.setDataPosition(0)
        // The class loader must see the app's state classes, or the custom Parcelables inside
        // cannot be read back.
        val read = parcel.readSparseArray<Parcelable>(ViewStateWrapper::class.java.classLoader)
        parcel.recycle()
        // The new view is attached to the activity before its state is restored into it.
        return make().apply { id = 42; activity.setContentView(this); restoreHierarchyState(read) }
    }

    @Test
    fun formItemMarketingConsentAndLoyaltyStatesSurviveRecreation() {
        val item = FormItem(activity, null).also { activity.setContentView(it) }
        // A required field with empty text fails validation, leaving the Error state that
        // recreation must carry over.
        item.viewModel.field = Pair("Full name", true)
        item.viewModel.validateField()
        val restoredItem = recreate(item) { FormItem(activity, null) }
        assertEquals(FormItemViewState.Error("Full name is required"), restoredItem.viewModel.state)
        // The restored state must also repaint the input border in the error colour, not only set
        // the model.
        assertEquals(ThemeManager.theme.colors.error.base,
            shadowOf(restoredItem.inputField.background as GradientDrawable).strokeColor)

        // Builds option data for both consent codes through MarketingConsentFactory, so the
        // restored list can be compared with equal values.
        val options = listOf("I_CONSENT_TO_RECEIVING_MARKETING_MATERIAL", "I_DO_NOT_CONSENT_TO_RECEIVING_MARKETING_MATERIAL")
            .map { MarketingConsentFactory.getResource(activity.resources, it) }
        val consent = MarketingConsent(activity, null).also { activity.setContentView(it) }
        consent.viewModel.state = MarketingConsentViewState.Active(options, listOf("Change them at any time"))
        val restoredState = recreate(consent) { MarketingConsent(activity, null) }.viewModel.state as MarketingConsentViewState.Active
        assertEquals(options, restoredState.optionsData)
        assertEquals(listOf("Change them at any time"), restoredState.bulletList)

        val loyalty = LoyaltyOptIn(activity, null).also { activity.setContentView(it) }
        loyalty.viewModel.state = LoyaltyOptInViewState(listOf(SpannableString("Join our loyalty programme")))
        val restoredLoyalty = recreate(loyalty) { LoyaltyOptIn(activity, null) }
        // The restored option comes back as a character sequence, so it is compared through
        // toString.
        assertEquals("Join our loyalty programme", restoredLoyalty.viewModel.state!!.optionsData.single().toString())
    }

    @Test
    fun statesHoldingATypefaceOrADrawableParcelWithoutThem() {
        // Writes one Parcelable with flags 0, reads it back from the start and recycles the
        // parcel.
        fun <T : Parcelable> T.roundTrip(): T {
            val parcel = Parcel.obtain()
            parcel.writeParcelable(this, 0)
            parcel.setDataPosition(0)
            return parcel.readParcelable<T>(javaClass.classLoader)!!.also { parcel.recycle() }
        }
        val list = BulletListViewState(textTypeface = Typeface.DEFAULT_BOLD, strings = listOf("Check your spam folder")).roundTrip()
        assertEquals(listOf("Check your spam folder"), list.strings)
        // The bold typeface is not carried through the parcel; the string list is.
        assertNull(list.textTypeface)
        assertEquals("Try again", BulletItemViewState(text = "Try again", textTypeface = Typeface.DEFAULT_BOLD).roundTrip().text)
        val red = ColorDrawable(Color.RED)
        // Both image sides survive, each with its drawable dropped to null.
        assertEquals(listOf(ButtonImage.Left(null), ButtonImage.Right(null)),
            listOf(ButtonImage.Left(red), ButtonImage.Right(red)).map { ButtonStyle(image = it).roundTrip().image })
    }
}
