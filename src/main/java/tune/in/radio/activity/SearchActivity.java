/*
 * Shows a searchable list of stations from the local database and starts playback when one is
 * tapped. Every edit of the search field stores its text in searchKey and rebuilds the list
 * adapter from a database query. The same rebuild runs once at creation and again when certain
 * database broadcasts arrive. Tapping a row while the network is up hands the row to the
 * application object, opens the player screen, starts playback and clears the field, which
 * triggers another rebuild. The adapter sends messages to the handler to ask for a favorite
 * dialog, and confirming it writes the flag to the database and marks the row in memory.
 */
package tune.in.radio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.qz.ad.QZAdManager;

import java.util.ArrayList;
import java.util.HashMap;

import tune.in.radio.ABC.R;
import tune.in.radio.adapter.ListAdapter;
import tune.in.radio.application.RadioApplication;
import tune.in.radio.database.RadioSQL;

public class SearchActivity extends Activity {
	private EditText editText;
	private String searchKey = "";
	private Button clearButton;
	private ListView listView;
	private RadioSQL radioSQL;
	/**
	 * Rows of the list currently shown, replaced on every updateListView call; the click handler
	 * and addToFavorite index it by list position, so it must stay the same list the adapter was
	 * built from.
	 */
	ArrayList<HashMap<String, String>> itemArray;
	private Resources res;
	private RadioApplication radioApplication;

	ListAdapter adapter;
	QZAdManager qzAdManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.search);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		res = getResources();
		radioApplication = (RadioApplication) getApplicationContext();
		// Opened here and closed in onDestroy, so every query in this class must run between those
		// two calls.
		radioSQL = new RadioSQL(this, "radio");
		editText = (EditText) findViewById(R.id.search_key);
		// Shows the soft keyboard when the field gains focus and hides it when focus leaves.
		editText.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
						imm.showSoftInput(v, 0);
				} else {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		editText.addTextChangedListener(new TextWatcher(){

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Also fires for programmatic changes such as setText(""), so clearing the field
			// reloads the list for the empty key.
			public void afterTextChanged(Editable s) {
				searchKey = s.toString();
				updateListView();
			}
		});
		clearButton = (Button) findViewById(R.id.clear_button);
		clearButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				editText.setText("");
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		// First fill, with searchKey still empty, before the user types anything.
		updateListView();
		listView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(itemArray!=null){
					HashMap<String, String> item = itemArray.get(position);
					if(item!=null){
						// Offline taps only show a toast; the field and the list stay as they are.
						if(RadioApplication.networkIsAvailable){
							radioApplication.playingItem = item;
							// Fills the application's playingSids collection for this row before
							// play() is called below.
							radioSQL.getPlayingSids(item, radioApplication.playingSids);
							Intent intent = new Intent(SearchActivity.this, PlayerActivity.class);
							startActivity(intent);
							radioApplication.play();
							addToNearest(item);
							// Runs last; through afterTextChanged it resets searchKey to empty and
							// rebuilds the list.
							editText.setText("");
						}else{
							Toast.makeText(SearchActivity.this, "Network is unavailable,\nplease check your network!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		// Paired with unregisterReceiver in onDestroy.
		registerDatabaseReceiver();
		addPoster();
	}

	private void addPoster(){
		qzAdManager = new QZAdManager();
		qzAdManager.initAd_am(this);
		qzAdManager.showAd_am(R.id.poster_view);
		QZAdManager.initAd_push(this);
	}
	
	private void destoryPoster(){
		qzAdManager.destoryAd_am();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Menu and back are forwarded to the tab host's shared instance, and the event is
			// still passed to the superclass afterwards.
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				if(keyCode == KeyEvent.KEYCODE_MENU){
					TabHostActivity.instance.showMenuView();
				}
				if (keyCode == KeyEvent.KEYCODE_BACK){
					TabHostActivity.instance.showExitDialog();
				}
			}
				return super.onKeyDown(keyCode, event);
	}

	private void updateListView() {
		// A null query result is replaced by an empty list, so after this method itemArray and
		// adapter are never null; both branches build a fresh adapter bound to handler.
		itemArray = radioSQL.querySearchKey(searchKey);
		if (itemArray == null) {
			itemArray = new ArrayList<HashMap<String, String>>();
			adapter = new ListAdapter(this, itemArray, handler);
			listView.setAdapter(adapter);
		} else {
			adapter = new ListAdapter(this, itemArray, handler);
			listView.setAdapter(adapter);
		}
	}
	/**
	 * Receives messages from the list adapter; a message with what 4 carries the tapped list
	 * position in arg1 and opens the favorite dialog for it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				int position = msg.arg1;
				showAddFavoriteDialog(position);
				break;
			default:
				break;
			}
		}
	};
	private void addToNearest(HashMap<String, String> item) {
		radioSQL.updateNearest(item, "1");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Database closed, broadcast receiver removed, then the ad view created in addPoster
		// released.
		radioSQL.close();
		unregisterReceiver(databaseReceiver);
		destoryPoster();
	}


	/**
	 * Yes calls addToFavorite with the captured position; no does nothing.
	 */
	private void showAddFavoriteDialog(final int position) {
		new AlertDialog.Builder(SearchActivity.this)
				.setTitle(
						res.getString(R.string.add_favorite_dialog_title))
				.setMessage(
						res.getString(R.string.add_favorite_dialog_message))
				.setPositiveButton(
						res.getString(R.string.add_favorite_dialog_yes), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								addToFavorite( position);
							}
						}
				)
				.setNegativeButton(
						res.getString(R.string.add_favorite_dialog_no), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Writes the favorite flag with sender 6, the value the broadcast receiver skips. It then sets
	 * "favorite" to "1" in the in-memory row and notifies the adapter, so the row redraws without
	 * a new query.
	 */
	private void addToFavorite( int position) {
		if(itemArray!=null){
			HashMap<String, String> item = itemArray.get(position);
			if (item != null) {
				radioSQL.updateFavorite(item, "1", 6);
				if (adapter != null) {
					item.put("favorite", "1");
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Listens only for database_action_name. An update_chose_item broadcast, or an update_favorite
	 * one from any other sender, reruns the query with the current searchKey.
	 */
	private BroadcastReceiver databaseReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("database_action_name")) {
				String str = intent.getStringExtra("database_extra_name");
				if (str.equals("update_favorite")) {
					int sender = intent.getIntExtra("sender_name", -1);
					// 6 marks favorite updates sent from this screen, which already refreshed itself
					if (sender != 6) {
						updateListView();
					} 
				}	else if (str.equals("update_chose_item")) {
					updateListView();
				}
			}
		}
	};
	public void registerDatabaseReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("database_action_name");
		registerReceiver(databaseReceiver, mIntentFilter);
	}
}
