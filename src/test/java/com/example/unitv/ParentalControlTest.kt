package com.example.unitv

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.example.unitv.utils.ParentalControl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ParentalControlTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Asks for the PIN as a locked title does, types [pin] into the dialog and returns the answer (null: no dialog). */
    private fun enter(pin: String): Boolean? {
        var answer: Boolean? = null
        // Without this reset getLatestDialog could return a dialog from an earlier call, and the
        // PIN would be typed into a stale dialog.
        ShadowDialog.reset()
        ParentalControl.promptPin(activity) { answer = it }
        // No dialog means promptPin answered at once, for instance during a lock, so the callback
        // has already run.
        val dialog = ShadowDialog.getLatestDialog() ?: return answer
        dialog.findViewById<EditText>(R.id.inputPin).setText(pin)
        dialog.findViewById<Button>(R.id.btnOk).performClick()
        return answer
    }

    @Test
    fun aWrongPinIsRefusedAndTheDefaultPinOpens() {
        // A wrong PIN leaves the callback uncalled, so the answer stays null.
        assertNull(enter("1234")) // the dialog stays, with its error
        assertEquals(true, enter("9999"))
    }

    @Test
    fun theFifthWrongTryLocksEvenTheRightPinUntilTheLockEnds() {
        repeat(4) { assertNull(enter("0000")) }
        // The fifth wrong PIN in a row ends the prompt with false instead of keeping the dialog
        // open.
        assertEquals(false, enter("0000"))
        // While the lock lasts, even 9999 is refused.
        assertEquals(false, enter("9999"))
        // two minutes later
        val prefs = activity.getSharedPreferences("parental_pin_prefs", 0)
        // This moves the lock end 120_000 ms (two minutes) into the past instead of waiting, so
        // the lock must last no more than two minutes.
        prefs.edit().putLong("parental_pin_lock_until", prefs.getLong("parental_pin_lock_until", 0) - 120_000).apply()
        assertEquals(true, enter("9999"))
    }

    @Test
    fun aRightPinUnlocksForThirtyMinutesAndThenAsksAgain() {
        val screen = Robolectric.buildActivity(base.ActivityBase::class.java).setup().get()
        var answer: Boolean? = null
        fun asks(): Boolean {
            ShadowDialog.reset()
            answer = null
            ParentalControl.requestUnlock(screen) { answer = it }
            return ShadowDialog.getLatestDialog() != null
        }
        assertEquals(true, asks())
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.inputPin).setText("9999")
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnOk).performClick()
        assertEquals(true, answer)
        // Inside the unlock window, requestUnlock answers true with no dialog.
        assertEquals(false, asks())
        assertEquals(true, answer)
        // thirty minutes later
        val prefs = screen.getSharedPreferences("parental_pin_prefs", 0)
        // This moves the window end back 30 * 60_000 = 1_800_000 ms, so the next request must ask
        // again.
        prefs.edit().putLong("parental_pin_unlock_until", prefs.getLong("parental_pin_unlock_until", 0) - 30 * 60_000).apply()
        assertEquals(true, asks())
    }
}
