/*
 * A dialog that walks through province, city and district choices read from AddressFragment's
 * static area JSON array. level records the step. Each tap stores the tapped id, raises level and
 * calls loadAreas, which refills the shared names and ids lists from the matching entry's
 * children; a new adapter then shows them. Chosen names and ids collect in two maps under fixed
 * keys. At the fourth step the dialog dismisses and passes both maps and the district's zip code
 * to the select listener. Dismissal is also forwarded to an optional dismiss listener.
 */
package com.xiaomi.bbs.mine.dialog;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.mine.AddressFragment;
import com.xiaomi.bbs.util.UIAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressDialogFragment extends DialogFragment {

    public static final String TAG = GenderDialogFragment.class.getSimpleName();
    private View rootView;
    private TextView titleView;
    private ListView listView;
    /**
     * cityArray is filled at level 2 and read at level 3, and districtArray is filled at level 3
     * and read at level 4. The steps therefore have to run in this order.
     */
    private JSONArray cityArray;
    private JSONArray districtArray;
    /**
     * names and ids are parallel lists: index i of one matches index i of the other. The adapter
     * shows names, and a tap position indexes ids.
     */
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayList<String> ids = new ArrayList<String>();
    private DialogInterface.OnDismissListener dismissListener;
    private IOverSelectListener selectListener;
    /**
     * Keys are province_name, city_name and dist_name here, and province_id, city_id and dist_id
     * in idMap.
     */
    private HashMap<String, Object> nameMap = new HashMap<String, Object>();
    private HashMap<String, Object> idMap = new HashMap<String, Object>();
    /**
     * Id of the last tapped row, compared as a string with each entry's "id" at the next level.
     */
    private String selectedId = "0";
    /**
     * 1 lists provinces, 2 lists cities, 3 lists districts, and 4 finishes the selection.
     */
    private int level = 1;

    private String zipCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);

        rootView = inflater.inflate(R.layout.my_address_dialog, container, false);
        initViews();

        return rootView;
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.select_title);
        listView = (ListView) rootView.findViewById(R.id.listview_area_select);
        // Fills the level-1 lists before the adapter is attached, so the first list shows
        // provinces.
        loadAreas();
        listView.setAdapter(new AreaAdapter(getActivity(), names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // level is raised before loadAreas so that it loads the children of the tapped
                // row. At level 4 loadAreas ends the dialog, and the list is not rebuilt.
                level++;
                selectedId = ids.get(position);
                loadAreas();
                if (level < 4) {
                    refreshList();
                }
            }
        });
    }

    private void loadAreas() {
        try {
            switch (level) {
                case 1:
                    // The lists start empty at level 1, so inserting at index i appends. Each
                    // element is read as a string and parsed again as an object.
                    for (int i = 0; i < AddressFragment.areaJsonArray.length(); i++) {
                        JSONObject obj = new JSONObject(AddressFragment.areaJsonArray.getString(i));
                        String name = obj.getString("name");
                        String id = obj.getString("id");
                        names.add(i, name);
                        ids.add(i, id);
                    }

                    titleView.setText("选择省");
                    break;
                case 2:
                    for (int i = 0; i < AddressFragment.areaJsonArray.length(); i++) {
                        JSONObject provinceObj = new JSONObject(AddressFragment.areaJsonArray.getString(i));
                        String provinceId = provinceObj.getString("id");
                        // The lists are cleared only when a province id matches. If none matches,
                        // they keep the previous level's entries.
                        if (provinceId.equals(selectedId)) {
                            nameMap.put("province_name", provinceObj.getString("name"));
                            idMap.put("province_id", provinceObj.getString("id"));
                            // "child" holds the cities as JSON text, which is parsed into an array
                            // kept for level 3.
                            cityArray = new JSONArray(provinceObj.getString("child"));
                            names.clear();
                            ids.clear();
                            for (int index = 0; index < cityArray.length(); index++) {
                                JSONObject cityObj = new JSONObject(cityArray.getString(index));
                                String name = cityObj.getString("name");
                                String id = cityObj.getString("id");
                                names.add(index, name);
                                ids.add(index, id);
                            }
                        }
                    }
                    titleView.setText("选择市");
                    break;
                case 3:
                    // Searches the cities of the province chosen at level 2.
                    for (int i = 0; i < cityArray.length(); i++) {
                        JSONObject cityObj = new JSONObject(cityArray.getString(i));
                        String cityId = cityObj.getString("id");
                        if (cityId.equals(selectedId)) {
                            districtArray = new JSONArray(cityObj.getString("child"));
                            nameMap.put("city_name", cityObj.getString("name"));
                            idMap.put("city_id", cityObj.getString("id"));
                            names.clear();
                            ids.clear();
                            for (int index = 0; index < districtArray.length(); index++) {
                                JSONObject distObj = new JSONObject(districtArray.getString(index));
                                String name = distObj.getString("name");
                                String id = distObj.getString("id");
                                names.add(index, name);
                                ids.add(index, id);
                            }
                        }
                    }
                    titleView.setText("选择区");
                    break;
                case 4:
                    for (int i = 0; i < districtArray.length(); i++) {
                        JSONObject distObj = new JSONObject(districtArray.getString(i));
                        String distId = distObj.getString("id");
                        // Only the matching district fills the dist keys and the zip code.
                        if (distId.equals(selectedId)) {
                            nameMap.put("dist_name", distObj.getString("name"));
                            idMap.put("dist_id", distObj.getString("id"));
                            zipCode = distObj.getString("zipcode");
                        }
                    }
                    // Dismisses before notifying. selectListener must be set through
                    // setIOverSelectListener first, because it is called without a null check; any
                    // exception here ends in the catch below.
                    dismiss();
                    selectListener.onOverSelect(nameMap, idMap, zipCode);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshList() {
        // A new adapter over the same names list, which loadAreas has refilled in place.
        listView.setAdapter(new AreaAdapter(getActivity(), names));
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void setIOverSelectListener(IOverSelectListener listener) {
        this.selectListener = listener;
    }

    private class AreaAdapter extends BaseAdapter {
        private List<String> items;
        private Context context;

        @Override
        public Object getItem(int i) {
            // Returns the name string at that position.
            return getEntry(i);
        }

        public AreaAdapter(Context context, List<String> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public String getEntry(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // convertView is not reused: each row is a new TextView. It has 17dp side padding and
            // 16dp top and bottom padding, converted through UIAdapter.
            View rowView = null;
            int curPadding = UIAdapter.getInstance().getHeightPixelFromDip(17);
            int padding = UIAdapter.getInstance().getHeightPixelFromDip(16);

            TextView textView = new TextView(context);
            textView.setPadding(curPadding, padding, curPadding, padding);
            textView.setText(getEntry(i));
            textView.setTextColor(getResources().getColor(R.color.black_50_transparent));

            rowView = textView;

            return rowView;
        }
    }

    /**
     * Called once, after the district is chosen, with the collected maps and the district's zip
     * code.
     */
    public interface IOverSelectListener {
        public void onOverSelect(HashMap<String, Object> nameMap, HashMap<String, Object> idMap, String zipCode);
    }
}
