/*
 * Hosts the app's tabs and adds only a search tab, whose content is SearchActivity. It also offers
 * a two-item menu: Sleep opens the sleep screen, and Exit asks for confirmation before it stops
 * playback and finishes. The static instance lets code outside this class reach the live host.
 */
package tune.in.radio.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import tune.in.radio.application.RadioApplication;

public class TabHostActivity extends TabActivity {
	public static TabHostActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set on every creation, so it points at the latest host, and nothing here ever
		// clears it.
		instance = this;
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("search").setIndicator("Search")
				.setContent(new Intent(this, SearchActivity.class)));
	}

	public void showMenuView() {
		new AlertDialog.Builder(this).setItems(new String[] { "Sleep", "Exit" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item order matters here: index 0 is Sleep, and any other index means
						// Exit.
						if (which == 0) {
							startActivity(new Intent(TabHostActivity.this, SleepActivity.class));
						} else {
							showExitDialog();
						}
					}
				}).show();
	}

	public void showExitDialog() {
		new AlertDialog.Builder(this).setTitle("Exit").setMessage("Stop the radio and exit?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((RadioApplication) getApplicationContext()).stop();
						finish();
					}
				}).setNegativeButton("No", null).show();
	}
}
