/*
 * Lets the user switch a sleep timer on or off and set its length in minutes, from 1 to 99. The
 * on/off state lives in the static RadioApplication.isSleepOn, while minutes are kept in the
 * sleepTime field and stored as seconds in radioApplication.sleepTime by settingSleepTime.
 * Switching on needs a player state other than 4; it broadcasts sleep_on, stores the time and
 * starts the timer. Switching off broadcasts sleep_off and cancels the timer. While off, the time
 * controls are dimmed and the plus, minus and edit buttons do nothing. Each new instance shows 15
 * rather than reading the stored application value.
 */
package tune.in.radio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import tune.in.radio.ABC.R;
import tune.in.radio.application.RadioApplication;

public class SleepActivity extends Activity implements OnClickListener{
	private Button backButton,switchButton,editButton,addTimeButton,subTimeButton;
	private Resources res;
	private TextView bgTimeText,timeText,minText;
	private RadioApplication radioApplication;
	/**
	 * Minutes on the display; the buttons and the edit dialog keep it between 1 and 99.
	 */
	private int sleepTime = 15;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.sleep);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		radioApplication = (RadioApplication) getApplicationContext();
		res = this.getResources();
		backButton = (Button) findViewById(R.id.backbutton);
		backButton.setOnClickListener(this);
		switchButton = (Button) findViewById(R.id.switchbutton);
		switchButton.setOnClickListener(this);
		editButton = (Button) findViewById(R.id.editbutton);
		editButton.setOnClickListener(this);
		subTimeButton = (Button) findViewById(R.id.subbutton);
		subTimeButton.setOnClickListener(this);
		addTimeButton = (Button) findViewById(R.id.addbutton);
		addTimeButton.setOnClickListener(this);
		// Switch background follows the static flag as it is at creation time.
		if(RadioApplication.isSleepOn){
			switchButton.setBackgroundResource(R.drawable.sleep_switch_on);
		}else{
			switchButton.setBackgroundResource(R.drawable.sleep_switch_off);
		}
		// Both time texts use the LED font from assets; bgTimeText is a layer of 8s drawn under
		// the digits in a separate color.
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/led.ttf");
		bgTimeText = (TextView) findViewById(R.id.bgtext);
		timeText = (TextView) findViewById(R.id.timetext);
		bgTimeText.setTypeface(type);
		timeText.setTypeface(type);
		timeText.setText(Integer.toString(sleepTime));
		minText = (TextView) findViewById(R.id.mintext);
		bgTimeText.setTextColor(res.getColor(R.color.time_bg));
		setSleepSettingEnable(RadioApplication.isSleepOn);
	}
	/**
	 * Enabled sets full alpha 255 on the button backgrounds; disabled sets 50 and switches the
	 * texts to the disabled color.
	 */
	private void setSleepSettingEnable(boolean enable){
		if(enable){
			timeText.setTextColor(res.getColor(R.color.time));
			minText.setTextColor(res.getColor(R.color.time));
			addTimeButton.getBackground().setAlpha(255);
			subTimeButton.getBackground().setAlpha(255);
			editButton.getBackground().setAlpha(255);
		}else{
			timeText.setTextColor(res.getColor(R.color.time_disabled));
			minText.setTextColor(res.getColor(R.color.time_disabled));
			addTimeButton.getBackground().setAlpha(50);
			subTimeButton.getBackground().setAlpha(50);
			editButton.getBackground().setAlpha(50);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backbutton:
			finish();
			break;
		case R.id.subbutton:
			if(RadioApplication.isSleepOn){
				// At 1 the press is ignored, so the time never reaches 0.
				if(sleepTime>1){
					sleepTime--;
					settingSleepTime(sleepTime);
					timeText.setText(Integer.toString(sleepTime));
				}
			}
			break;
		case R.id.addbutton:
			if(RadioApplication.isSleepOn){
				// Capped at 99 so the time always fits the two-digit "88" background.
				if(sleepTime<99){
					sleepTime++;
					settingSleepTime(sleepTime);
					timeText.setText(Integer.toString(sleepTime));
				}
			}
			break;
		case R.id.switchbutton:
			Intent mIntent = new Intent("player_control_action");
			if(RadioApplication.isSleepOn){
				// Flag is cleared before the broadcast and the timer cancel.
				RadioApplication.isSleepOn = false;
				switchButton.setBackgroundResource(R.drawable.sleep_switch_off);
				mIntent.putExtra("player_extra_name", "sleep_off");
				sendBroadcast(mIntent);
				radioApplication.cancelSleepTimer();
			}else{
				// player state 4: nothing is playing
				if(RadioApplication.playerState!=4){
					RadioApplication.isSleepOn = true;
					switchButton.setBackgroundResource(R.drawable.sleep_switch_on);
					mIntent.putExtra("player_extra_name", "sleep_on");
					sendBroadcast(mIntent);
					// Stored before startSleepTimer, so the timer starts from the current minutes
					// in seconds, e.g. 15 gives 900.
					settingSleepTime(sleepTime);
					radioApplication.startSleepTimer();
				}else{
					Toast.makeText(SleepActivity.this, "No radio is playing!", Toast.LENGTH_SHORT).show();
				}
			}
			// When the toast path runs, the flag stays false and the controls remain dimmed.
			setSleepSettingEnable(RadioApplication.isSleepOn);
			break;
		case R.id.editbutton:
			if(RadioApplication.isSleepOn){
				showEditSleepTimeDialog();
			}
			break;
		}
	}
	/**
	 * Sizes the 8s background to the digit count and stores the time in seconds: 15 is "15", two
	 * digits, so "88", and 900 is stored. The multiplication changes only the parameter, which
	 * shadows the field, so the field keeps minutes.
	 */
	private void settingSleepTime(int sleepTime){

		String sleepTimeStr = Integer.toString(sleepTime);
		switch (sleepTimeStr.length()) {
		case 1:
			bgTimeText.setText("8");
			break;
		case 2:
			bgTimeText.setText("88");
			break;
		default:
			break;
		}

		sleepTime = sleepTime*60;
		radioApplication.sleepTime = sleepTime;
	}
	private void showEditSleepTimeDialog(){
		View view = getLayoutInflater().inflate(R.layout.edit_sleep_time_view, null);
		final EditText editText = (EditText) view.findViewById(R.id.word);
		// Attached to the inflated root view, not to editText, so it reacts to focus changes of
		// that root view.
		view.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
						imm.showSoftInput(v, 0);
				} else {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		new AlertDialog.Builder(SleepActivity.this).setView(view)
				.setTitle("Setting sleep time")
				.setMessage("Input the sleep time: (Max value is 99 minutes)")
				.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							String word = editText.getText().toString();
							// Input outside 1 to 99 changes nothing and only shows a toast.
							if (word != null && word.matches("\\d{1,2}") && Integer.parseInt(word) > 0) {
								// Input "07" passes the check; the display shows "07" as typed
								// while sleepTime becomes 7, 420 seconds are stored and the
								// background gets a single 8.
								timeText.setText(word);
								sleepTime = Integer.parseInt(word);
								settingSleepTime(sleepTime);
							} else {
								Toast.makeText(SleepActivity.this, "Please input number!", Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
							}
					}).show();
	}
}
