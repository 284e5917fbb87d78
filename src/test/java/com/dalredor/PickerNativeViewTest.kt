/*
 * Robolectric tests for the "PickerNativeView" view manager, taken from the React instance of a
 * launched MainActivity. Each test sets props through the manager on one view with id 41, clicks
 * the view, and then inspects the latest PopupMenu and the events the React context recorded.
 */
package com.dalredor

import android.widget.PopupMenu
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.minolio.ecommerce.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class PickerNativeViewTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val ctx = activity.reactInstanceManager.currentReactContext as ReactApplicationContext
    private val manager = activity.reactInstanceManager.getViewManager("PickerNativeView") as PickerNativeViewManager
    /**
     * Id 41 is the view tag that the emitted event must carry as its viewId.
     */
    private val view = manager.createView(ThemedReactContext(ctx, activity)).apply { id = 41 }

    @Test
    fun tapListsOptionsAndChoiceSendsOnSelect() {
        manager.setTitle(view, "Sort by")
        manager.setOptions(view, JavaOnlyArray.of("Price", "Name"))
        view.performClick()

        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        assertTrue(shadowOf(popup).isShowing)
        assertEquals(listOf("Price", "Name"), (0 until popup.menu.size()).map { "${popup.menu.getItem(it).title}" })
        // Choosing the second item (index 1) must emit onSelect with index 1 and that item's
        // title, "Name".
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(1))

        // single() also fails if the menu click emitted more than one event.
        val event = ctx.getEmittedEvents().single()
        assertEquals(41, event.viewId)
        assertEquals("onSelect", event.name)
        val data = event.data as JavaOnlyMap
        assertEquals(1, data.getInt("index"))
        assertEquals("Name", data.getString("title"))
    }

    @Test
    fun tapWithNoOptionsDoesNothing() {
        manager.setOptions(view, JavaOnlyArray.of())
        view.performClick()

        assertNull(ShadowPopupMenu.getLatestPopupMenu())
        assertTrue(ctx.getEmittedEvents().isEmpty())
    }
}
