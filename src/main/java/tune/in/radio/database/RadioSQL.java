/*
 * Owns the station database. On first open it creates the table and seeds it from a bundled asset.
 * It answers case-insensitive name searches as maps from column name to string, expands a
 * station's addresses into a caller's list, and writes the favorite and nearest flags. A favorite
 * change is also broadcast with the sender's number, so open screens can react.
 */
package tune.in.radio.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The stations table, filled on creation from assets/stations.txt: one station a line, its name,
 * "|", then its stream addresses separated by spaces.
 */
public class RadioSQL extends SQLiteOpenHelper {
	private Context context;

	public RadioSQL(Context context, String name) {
		super(context, name, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// favorite and nearest are text that starts as '0', so readers compare against the strings
		// "0" and "1".
		db.execSQL("CREATE TABLE stations (id INTEGER PRIMARY KEY, name TEXT, sids TEXT, favorite TEXT DEFAULT '0', nearest TEXT DEFAULT '0')");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("stations.txt")));
			String line;
			while ((line = reader.readLine()) != null) {
				// A line with no "|" (an empty line included) makes fields[1] throw and aborts
				// creation, and any pieces after a second "|" are ignored.
				String[] fields = line.split("\\|");
				ContentValues values = new ContentValues();
				values.put("name", fields[0]);
				values.put("sids", fields[1]);
				db.insert("stations", null, values);
			}
			reader.close();
		} catch (IOException e) {
			// The IOException is wrapped as unchecked because onCreate cannot throw it, so the
			// database open fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Null when no name contains the key. */
	public ArrayList<HashMap<String, String>> querySearchKey(String key) {
		// instr on both lowered sides matches the key anywhere in the name, regardless of case, so
		// "JAZZ" finds "Smooth Jazz Nights". Rows come back in id order.
		Cursor cursor = getReadableDatabase().query("stations", null, "instr(lower(name), lower(?)) > 0",
				new String[] { key }, null, null, "id");
		// The list stays null until the first row arrives, so callers must test for null rather
		// than for emptiness.
		ArrayList<HashMap<String, String>> items = null;
		while (cursor.moveToNext()) {
			HashMap<String, String> item = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every column becomes a string entry, so each map carries id, name, sids,
				// favorite and nearest.
				item.put(cursor.getColumnName(i), cursor.getString(i));
			}
			if (items == null) {
				items = new ArrayList<HashMap<String, String>>();
			}
			items.add(item);
		}
		cursor.close();
		return items;
	}

	public void getPlayingSids(HashMap<String, String> item, ArrayList<String> sids) {
		Cursor cursor = getReadableDatabase().query("stations", new String[] { "sids" }, "id = ?",
				new String[] { item.get("id") }, null, null, null);
		// The target list is cleared even when the id is not found, which leaves it empty.
		// Addresses are split on single spaces.
		sids.clear();
		if (cursor.moveToFirst()) {
			sids.addAll(Arrays.asList(cursor.getString(0).split(" ")));
		}
		cursor.close();
	}

	public void updateNearest(HashMap<String, String> item, String value) {
		update(item, "nearest", value);
	}

	public void updateFavorite(HashMap<String, String> item, String value, int sender) {
		update(item, "favorite", value);
		// sender_name carries the caller's number, so receivers can tell which screen made the
		// change.
		Intent intent = new Intent("database_action_name");
		intent.putExtra("database_extra_name", "update_favorite");
		intent.putExtra("sender_name", sender);
		context.sendBroadcast(intent);
	}

	private void update(HashMap<String, String> item, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// Rows are matched by the item's id string, and an id that is not stored updates nothing.
		getWritableDatabase().update("stations", values, "id = ?", new String[] { item.get("id") });
	}
}
