/*
 * openSearch is the shared way to reach the search screen, and SearchActivityTest's setup reuses
 * it. start only prints the names and asserts nothing.
 */
package tune.in.radio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tune.in.radio.ABC.R;

/**
 * Starts the app with Robolectric as its host: mvn -B -q test -Dtest=Launch -Dkey=jazz opens the
 * launcher, types the key into the Search tab's box and prints the stations listed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/** Does the host's part for the Search tab too: starts the activity of its Intent. */
	static SearchActivity openSearch() {
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		// The only tab added is search, so the current tab's content intent targets
		// SearchActivity.
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	@Test
	public void start() {
		SearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.search_key)).setText(System.getProperty("key", ""));
		ListView listView = (ListView) search.findViewById(R.id.listview);
		for (int i = 0; i < listView.getCount(); i++) {
			System.out.println(((HashMap<?, ?>) listView.getItemAtPosition(i)).get("name"));
		}
	}
}
