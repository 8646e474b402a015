/*
 * Shows a dialog that walks the user through province, city and district choices read from the
 * static DeliveryAddressFragment.areaJsonArray. The level counter drives loadAreaData. Each tap
 * stores the tapped id, advances the level and rebuilds the shared names and ids lists from the
 * chosen entry's child array. cityArray and districtArray carry each level's children to the next
 * step. After the district tap the dialog dismisses itself and hands the chosen names, ids and
 * zipcode to the listener set with setIOverSelectListener.
 */
package com.xiaomi.bbs.activity.sign;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.UIAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 三级地址选择对话框
 */
public class AddressDialogFragment extends DialogFragment {

	public static final String TAG = AddressDialogFragment.class.getSimpleName();
	private View rootView;
	private TextView titleView;
	private ListView listView;
	/**
	 * names and ids are parallel: index i of each describes the same row, and names is the very
	 * list the adapter shows.
	 */
	private ArrayList<String> names;
	private ArrayList<String> ids;
	private String selectedId;
	/**
	 * 1 lists provinces, 2 cities, 3 districts, and 4 finishes the selection.
	 */
	private int level;
	/**
	 * Collects province_name, city_name and dist_name; idMap collects province_id, city_id and
	 * dist_id.
	 */
	private HashMap<String, Object> nameMap;
	private HashMap<String, Object> idMap;
	/**
	 * Children of the chosen province and city, kept for the next step; each is null until its
	 * step runs.
	 */
	private JSONArray cityArray, districtArray;
	private String zipcode;

	public AddressDialogFragment() {
		names = new ArrayList<String>();
		ids = new ArrayList<String>();
		nameMap = new HashMap<String, Object>();
		idMap = new HashMap<String, Object>();
		selectedId = "0";
		level = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(1);
		// Transparent window background and tap-outside cancel; a cancel reaches onDismiss without
		// any selection.
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(true);
		rootView = inflater
				.inflate(R.layout.my_address_dialog, container, false);
		// Must run after inflation, because initViews finds its views inside rootView.
		initViews();
		return rootView;
	}

	private void initViews() {
		titleView = (TextView) rootView.findViewById(R.id.select_title);
		listView = (ListView) rootView.findViewById(R.id.listview_area_select);

		// Fills names with provinces and sets the title before the adapter is attached.
		loadAreaData();
		listView.setAdapter(new AreaAdapter(getActivity(), names));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				level++;
				// Read before loadAreaData clears ids. For example, tapping row 0 of the provinces
				// sets level to 2 and loads that province's cities.
				selectedId = ids.get(position);
				loadAreaData();
				// At level 4 loadAreaData has already dismissed the dialog, so no new list is
				// shown.
				if (level < 4) {
					updateAdapter();
				}
			}
		});
	}

	private void loadAreaData() {
		try {

			switch (level) {
			case 1:
				for (int i = 0; i < DeliveryAddressFragment.areaJsonArray.length(); i++) {
					String jsonStringItem = DeliveryAddressFragment.areaJsonArray
							.getString(i);
					JSONObject json = new JSONObject(jsonStringItem);
					// add(i, ...) on lists that start empty simply appends in array order.
					names.add(i, json.getString("name"));
					ids.add(i, json.getString("id"));
				}
				titleView.setText("选择省");
				break;
			case 2:
				for (int i = 0; i < DeliveryAddressFragment.areaJsonArray.length(); i++) {
					String jsonStringItem = DeliveryAddressFragment.areaJsonArray
							.getString(i);
					JSONObject json = new JSONObject(jsonStringItem);
					// Ids compare as strings; the entry equal to selectedId supplies the next
					// list.
					if (json.getString("id").equals(selectedId)) {
						nameMap.put("province_name", json.getString("name"));
						idMap.put("province_id", json.getString("id"));
						cityArray = new JSONArray(json.getString("child"));
						// The lists are cleared only inside a match, so with no match the previous
						// names and ids stay.
						names.clear();
						ids.clear();
						for (int j = 0; j < cityArray.length(); j++) {
							String cityStringItem = cityArray.getString(j);
							JSONObject json2 = new JSONObject(cityStringItem);
							names.add(j, json2.getString("name"));
							ids.add(j, json2.getString("id"));
						}
					}
				}
				titleView.setText("选择市");
				break;
			case 3:
				for (int i = 0; i < cityArray.length(); i++) {
					String jsonStringItem = cityArray.getString(i);
					JSONObject json = new JSONObject(jsonStringItem);
					if (json.getString("id").equals(selectedId)) {
						districtArray = new JSONArray(json.getString("child"));
						nameMap.put("city_name", json.getString("name"));
						idMap.put("city_id", json.getString("id"));
						names.clear();
						ids.clear();
						for (int j = 0; j < districtArray.length(); j++) {
							String districtStringItem = districtArray.getString(j);
							JSONObject json2 = new JSONObject(districtStringItem);
							names.add(j, json2.getString("name"));
							ids.add(j, json2.getString("id"));
						}
					}
				}
				titleView.setText("选择区");
				break;
			case 4:
				for (int i = 0; i < districtArray.length(); i++) {
					String jsonStringItem = districtArray.getString(i);
					JSONObject json = new JSONObject(jsonStringItem);
					if (json.getString("id").equals(selectedId)) {
						nameMap.put("dist_name", json.getString("name"));
						idMap.put("dist_id", json.getString("id"));
						zipcode = json.getString("zipcode");
					}
				}
				// The listener must be set before the final tap; the dialog dismisses first, then
				// reports the maps and zipcode.
				dismiss();
				overSelectListener.onOverSelect(nameMap, idMap, zipcode);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateAdapter() {
		// A new adapter over the same names list makes the ListView redraw for the new level.
		listView.setAdapter(new AreaAdapter(getActivity(), names));
	}

	/**
	 * Shows each name as a plain padded TextView, building a fresh view on every getView call.
	 */
	private class AreaAdapter extends BaseAdapter {

		private List<String> items;
		private Context context;

		public AreaAdapter(Context context, List<String> items) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public String getItemText(int position) {
			return items.get(position);
		}

		@Override
		public Object getItem(int position) {

			return getItemText(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = new TextView(context);
			// Padding of 17 dip on the sides and 16 dip on top and bottom, converted through
			// UIAdapter.
			textView.setPadding(UIAdapter.getInstance().getHeightPixelFromDip(17), 
                    UIAdapter.getInstance().getHeightPixelFromDip(16), 
                    UIAdapter.getInstance().getHeightPixelFromDip(17), 
                    UIAdapter.getInstance().getHeightPixelFromDip(16));
			textView.setText(getItemText(position));
			// getResources comes from the enclosing fragment, so the fragment must be attached.
			textView.setTextColor(getResources().getColor(R.color.black_50_transparent));
			return textView;
		}
	}

	private DialogInterface.OnDismissListener dismissListener;

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Every dismissal, including the one after the district tap and outside-touch cancels, is
		// forwarded after super to the optional dismissListener.
		super.onDismiss(dialog);
		if (dismissListener != null)
			dismissListener.onDismiss(dialog);
	}

	/**
	 * Receives both maps and the zipcode once a district has been chosen.
	 */
	public static interface IOverSelectListener {
		public void onOverSelect(HashMap<String, Object> nameMap,
				HashMap<String, Object> idMap, String zipcode);
	}

	private IOverSelectListener overSelectListener;

	public void setIOverSelectListener(IOverSelectListener listener) {
		this.overSelectListener = listener;
	}
}
