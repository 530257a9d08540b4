/*
 * Drives the search screen against the real database, application and tab host, using Robolectric
 * shadows for dialogs, toasts, the media player and connectivity. Each test starts from
 * openSearchTab, which opens the screen through Launch and opens a second helper on the database
 * to read stored rows back. RadioApplication's static state carries over, so tests set playerState
 * and isSleepOn themselves. Data checks rely on the seeded stations: five in all, with Jazz Lounge
 * first.
 */
package tune.in.radio.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import tune.in.radio.ABC.R;
import tune.in.radio.application.RadioApplication;
import tune.in.radio.database.RadioSQL;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private SearchActivity search;
	private EditText searchBox;
	private ListView listView;
	private RadioSQL radioSQL;

	@Before
	public void openSearchTab() {
		search = Launch.openSearch();
		searchBox = (EditText) search.findViewById(R.id.search_key);
		listView = (ListView) search.findViewById(R.id.listview);
		// This helper opens the same "radio" database the screen writes to, so it sees seeded rows
		// and later updates.
		radioSQL = new RadioSQL(search, "radio");
	}

	private static void idle() {
		// Runs posted work that is due now, such as broadcasts, handler messages and media
		// callbacks. Delayed work needs idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog pressKey(int keyCode) {
		// Calls the screen's key handler directly, then picks up whatever dialog it showed.
		search.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private ImageView star() {
		// A fresh row 0 is built on each call, so the star reflects the current data.
		return (ImageView) search.adapter.getView(0, null, listView).findViewById(R.id.star);
	}

	private HashMap<String, String> stored(String name) {
		// This throws when the name is missing, because querySearchKey then returns null.
		return radioSQL.querySearchKey(name).get(0);
	}

	@Test
	public void launcherOpensWithSearchTab() {
		assertEquals("search", TabHostActivity.instance.getTabHost().getCurrentTabTag());
	}

	@Test
	public void menuKeySleepOpensSleepScreen() {
		shadowOf(pressKey(KeyEvent.KEYCODE_MENU)).clickOnItem(0);
		Intent started = shadowOf(TabHostActivity.instance).getNextStartedActivity();
		assertEquals(SleepActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void backKeyNoKeepsPlayingMenuExitYesStopsAndFinishes() {
		RadioApplication.playerState = 2;
		RadioApplication.isSleepOn = true;
		// BACK raises the exit question, and answering No must leave playback untouched.
		answer(pressKey(KeyEvent.KEYCODE_BACK), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, RadioApplication.playerState);
		shadowOf(pressKey(KeyEvent.KEYCODE_MENU)).clickOnItem(1);
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, RadioApplication.playerState);
		assertFalse(RadioApplication.isSleepOn);
		assertTrue(TabHostActivity.instance.isFinishing());
	}

	@Test
	public void editsRequeryByNameInAnyCaseAndClearListsAll() {
		searchBox.setText("JAZZ");
		// Index 1 shows matches come in id order, with Smooth Jazz Nights second.
		assertEquals("Smooth Jazz Nights", search.itemArray.get(1).get("name"));
		assertEquals(2, listView.getCount());
		searchBox.setText("polka");
		assertEquals(0, listView.getCount());
		search.findViewById(R.id.clear_button).performClick();
		assertEquals(5, listView.getCount());
	}

	@Test
	public void tapWithNetworkPlaysFromFirstWorkingAddressShowsPlayerMarksNearestAndClearsBox() {
		// The first address throws at setDataSource, and the backup prepares but errors 1000 ms
		// into playback. The trace is sidIndex 0 then 1, state 1, then 2 once prepared, then 4
		// when the addresses run out.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://jazz.example.com/live"), new IOException());
		ShadowMediaPlayer.MediaInfo backup = new ShadowMediaPlayer.MediaInfo(600000, 0);
		backup.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://jazz.example.com/backup"), backup);
		searchBox.setText("lounge");
		listView.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("http://jazz.example.com/live", "http://jazz.example.com/backup"),
				((RadioApplication) search.getApplication()).playingSids);
		// The state is still 1 because prepareAsync completes only when the looper runs.
		assertEquals(1, RadioApplication.playerState);
		idle();
		assertEquals(2, RadioApplication.playerState);
		assertEquals("1", stored("Jazz Lounge").get("nearest"));
		assertEquals("", searchBox.getText().toString());
		Intent started = shadowOf(search).getNextStartedActivity();
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
		ViewGroup content = (ViewGroup) player.findViewById(android.R.id.content);
		assertEquals("Jazz Lounge", ((TextView) content.getChildAt(0)).getText().toString());
		// Two seconds pass the error scheduled at 1000 ms, and with no third address the state
		// falls to 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(4, RadioApplication.playerState);
	}

	@Test
	public void tapAfterNetworkIsLostOnlyToasts() {
		// A null active network plus the connectivity broadcast makes the application's receiver
		// set networkIsAvailable to false.
		shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		search.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		listView.performItemClick(null, 0, 0);
		assertEquals("Network is unavailable,\nplease check your network!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		// nearest is still "0", so the tap stored nothing.
		assertEquals("0", stored("Jazz Lounge").get("nearest"));
	}

	@Test
	public void starDialogNoStoresNothingYesStoresFavoriteAndMarksRow() {
		star().performClick();
		idle();
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("0", stored("Jazz Lounge").get("favorite"));
		// The list is kept so the test can check that this screen's own favorite updates the shown
		// list in place.
		ArrayList<HashMap<String, String>> shown = search.itemArray;
		star().performClick();
		idle();
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", stored("Jazz Lounge").get("favorite"));
		assertSame(shown, search.itemArray);
		assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star().getDrawable()).getCreatedFromResId());
	}

	@Test
	public void favoriteFromAnotherSenderAndChosenItemReload() {
		// Sender 3 is not this screen, and the broadcast makes this screen reload with the new
		// flag.
		radioSQL.updateFavorite(stored("Jazz Lounge"), "1", 3);
		idle();
		assertEquals("1", search.itemArray.get(0).get("favorite"));
		ArrayList<HashMap<String, String>> shown = search.itemArray;
		// update_chose_item replaces the list object, unlike this screen's own favorite change
		// above.
		search.sendBroadcast(new Intent("database_action_name").putExtra("database_extra_name", "update_chose_item"));
		idle();
		assertNotSame(shown, search.itemArray);
	}
}
