/*
 * Holds playback state for the whole app: the chosen station, its stream addresses, one
 * MediaPlayer, a network flag and a sleep countdown. A connectivity broadcast keeps the network
 * flag current. Callers fill playingSids and then call play, which tries the addresses in order
 * until one prepares. Screens read and write the static playerState and isSleepOn directly, and
 * stop resets both along with the player and the timer.
 */
package tune.in.radio.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Player state: 1 connecting, 2 playing, 4 nothing plays. sleepTime is in seconds.
 */
public class RadioApplication extends Application {
	public static boolean networkIsAvailable;
	public static boolean isSleepOn;
	public static int playerState = 4;
	public HashMap<String, String> playingItem;
	public ArrayList<String> playingSids = new ArrayList<String>();
	public int sleepTime;
	private MediaPlayer mediaPlayer;
	private int sidIndex;
	/**
	 * The handler is bound to the main looper, so sleep ticks run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		updateNetworkState();
		registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				updateNetworkState();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void updateNetworkState() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		networkIsAvailable = info != null && info.isConnected();
	}

	public void play() {
		// Every play restarts from the first address.
		sidIndex = 0;
		playSid();
	}

	/** A failing stream address hands on to the next; with none left nothing plays. */
	private void playSid() {
		// Releasing first keeps at most one player alive.
		releasePlayer();
		// For example, with two addresses where the first throws IOException and the second errors
		// later, sidIndex goes 0, 1, 2, and the state ends at 4.
		if (sidIndex >= playingSids.size()) {
			playerState = 4;
			return;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				playerState = 2;
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				sidIndex++;
				playSid();
				// Returning true marks the error as handled, so MediaPlayer does not also call a
				// completion listener.
				return true;
			}
		});
		try {
			mediaPlayer.setDataSource(playingSids.get(sidIndex));
			// The state is set before prepareAsync, so it reads 1 while preparing, and onPrepared
			// later moves it to 2.
			playerState = 1;
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			sidIndex++;
			playSid();
		}
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void stop() {
		releasePlayer();
		playerState = 4;
		cancelSleepTimer();
		isSleepOn = false;
	}

	public void startSleepTimer() {
		cancelSleepTimer();
		// Cancelling first keeps only one tick pending, so a second call does not double the
		// countdown rate.
		handler.postDelayed(sleepTick, 1000);
	}

	public void cancelSleepTimer() {
		handler.removeCallbacks(sleepTick);
	}

	private Runnable sleepTick = new Runnable() {
		public void run() {
			// Each tick takes one second off. For example, 900 stops playback on the 900th tick,
			// and a value of 1 or less stops it on the first tick.
			sleepTime--;
			if (sleepTime > 0) {
				handler.postDelayed(this, 1000);
			} else {
				stop();
			}
		}
	};
}
