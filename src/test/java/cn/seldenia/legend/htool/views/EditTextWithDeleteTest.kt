/*
 * Checks the clear icon that EditTextWithDelete takes from the g_edit_icon_end attribute. The end
 * compound drawable, at index 2, is present only while there is text, and an ACTION_UP over it
 * empties the field. field() builds the view inside an activity and idles the looper, so it is
 * laid out before its visible rect is read.
 */
package cn.seldenia.legend.htool.views

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import cn.seldenia.legend.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditTextWithDeleteTest {
    private fun field(): EditTextWithDelete {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.g_edit_icon_end, "@drawable/g_base_ic_clear").build()
        val field = EditTextWithDelete(activity, attrs)
        activity.setContentView(field)
        shadowOf(Looper.getMainLooper()).idle()
        return field
    }

    private fun up(field: EditTextWithDelete, action: Int = MotionEvent.ACTION_UP, x: (Rect) -> Int) {
        val r = Rect()
        field.getGlobalVisibleRect(r)
        // Sends one event at the vertical centre of the visible rect; the caller picks x relative
        // to that rect.
        field.onTouchEvent(MotionEvent.obtain(0, 0, action, x(r).toFloat(), r.exactCenterY(), 0))
    }

    @Test
    fun clearIconShowsOnlyWithText() {
        val field = field()
        assertNull(field.compoundDrawables[2])
        field.setText("abc")
        assertNotNull(field.compoundDrawables[2])
        field.setText("")
        assertNull(field.compoundDrawables[2])
    }

    @Test
    fun touchingClearIconClearsText() {
        val field = field()
        field.setText("abc")
        // Two pixels in from the left edge is outside the icon, so the text stays.
        up(field) { it.left + 2 }
        assertEquals("abc", field.getTextString())
        up(field, MotionEvent.ACTION_CANCEL) { it.right - 2 } // e.g. a parent scrolls: no tap
        assertEquals("abc", field.getTextString())
        // Two pixels in from the right edge lands on the icon. A real up event there clears the
        // text, and the icon disappears with it.
        up(field) { it.right - 2 }
        assertEquals("", field.getTextString())
        assertNull(field.compoundDrawables[2])
    }
}
