/*
 * Shows the name of the application's playingItem in one large text view, so playingItem has to be
 * set before this screen is started.
 */
package tune.in.radio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import tune.in.radio.application.RadioApplication;

public class PlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView nameText = new TextView(this);
		nameText.setTextSize(24);
		nameText.setText(((RadioApplication) getApplicationContext()).playingItem.get("name"));
		setContentView(nameText);
	}
}
