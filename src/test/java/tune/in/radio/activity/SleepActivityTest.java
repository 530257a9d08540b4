/*
 * Checks the sleep screen against RadioApplication. The switch turns on only while something
 * plays, shown minutes are stored as seconds, plus and minus move one minute within 1 to 99, and
 * the edit dialog rejects empty, zero and non-numeric input. The countdown stops playback at zero.
 * Setup forces a playing state and a cleared sleep flag, because both are static and survive
 * between tests.
 */
package tune.in.radio.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tune.in.radio.ABC.R;
import tune.in.radio.application.RadioApplication;

@RunWith(RobolectricTestRunner.class)
public class SleepActivityTest {
	private SleepActivity sleep;
	private RadioApplication radioApplication;

	@Before
	public void openSleepScreenWhilePlaying() {
		RadioApplication.playerState = 2;
		RadioApplication.isSleepOn = false;
		sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
		radioApplication = (RadioApplication) sleep.getApplication();
	}

	private void click(int id) {
		sleep.findViewById(id).performClick();
	}

	private void editMinutes(String word) {
		click(R.id.editbutton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.word)).setText(word);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void idleFor(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void switchOnOnlyWhilePlayingThenMinutesReachTheApplicationInSecondsWithin1To99() {
		RadioApplication.playerState = 4;
		click(R.id.switchbutton);
		assertEquals("No radio is playing!", ShadowToast.getTextOfLatestToast());
		assertFalse(RadioApplication.isSleepOn);
		RadioApplication.playerState = 2;
		click(R.id.switchbutton);
		assertTrue(RadioApplication.isSleepOn);
		// Switching on starts at 15 minutes, which is 900 seconds.
		assertEquals(900, radioApplication.sleepTime);
		click(R.id.subbutton);
		assertEquals(840, radioApplication.sleepTime);
		editMinutes("1");
		click(R.id.subbutton);
		// Minus at 1 minute stays at 60 seconds, so the lower bound holds.
		assertEquals(60, radioApplication.sleepTime);
		editMinutes("99");
		click(R.id.addbutton);
		// Plus at 99 minutes stays at 5940 seconds, so the upper bound holds.
		assertEquals(5940, radioApplication.sleepTime);
		editMinutes("");
		assertEquals("Please input number!", ShadowToast.getTextOfLatestToast());
		assertEquals(5940, radioApplication.sleepTime);
		editMinutes("0");
		// 0 is below the range and x is not a number, so both leave the time at 5940.
		editMinutes("x");
		assertEquals(5940, radioApplication.sleepTime);
	}

	@Test
	public void timerGoesOnFromChangedTimeThenStopsPlayback() {
		click(R.id.switchbutton);
		idleFor(100);
		// Plus sets 16 minutes, 960 seconds, from the shown 15 rather than from the 800 seconds
		// left. Playback therefore stops exactly on the 960th tick after the press.
		click(R.id.addbutton);
		idleFor(959);
		assertEquals(2, RadioApplication.playerState);
		idleFor(1);
		assertEquals(4, RadioApplication.playerState);
		assertFalse(RadioApplication.isSleepOn);
	}

	@Test
	public void switchOffCancelsTimerAndBackCloses() {
		click(R.id.switchbutton);
		// A second press switches the timer off and cancels the pending tick, so playback still
		// runs 1200 seconds later.
		click(R.id.switchbutton);
		assertFalse(RadioApplication.isSleepOn);
		idleFor(1200);
		assertEquals(2, RadioApplication.playerState);
		click(R.id.backbutton);
		assertTrue(sleep.isFinishing());
	}
}
