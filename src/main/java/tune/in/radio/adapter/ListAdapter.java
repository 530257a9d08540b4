/*
 * Binds a list of station maps to rows that show the name and a star, which is lit when favorite
 * is "1". A star tap changes no data here. Instead it sends message 4, with the row position as
 * arg1, to the owner's handler, and the owner decides what to do.
 */
package tune.in.radio.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tune.in.radio.ABC.R;

public class ListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The adapter holds the owner's list by reference, so the owner's changes show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> itemArray;
	private Handler handler;

	public ListAdapter(Context context, ArrayList<HashMap<String, String>> itemArray, Handler handler) {
		this.context = context;
		this.itemArray = itemArray;
		this.handler = handler;
	}

	public int getCount() {
		return itemArray.size();
	}

	public Object getItem(int position) {
		return itemArray.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given, and the star's listener is replaced each
		// time, so it always reports the current position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
		}
		HashMap<String, String> item = itemArray.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.get("name"));
		ImageView star = (ImageView) convertView.findViewById(R.id.star);
		// Any favorite value other than "1", including null, shows the star as off.
		star.setImageResource("1".equals(item.get("favorite")) ? android.R.drawable.btn_star_big_on
				: android.R.drawable.btn_star_big_off);
		star.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				handler.obtainMessage(4, position, 0).sendToTarget();
			}
		});
		return convertView;
	}
}
