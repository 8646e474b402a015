/*
 * Drives a three-step province, city and district picker in a dialog, reading nested area JSON
 * from the static AddressFragment.areaJsonArray. Each tap raises depth, takes the tapped ID as the
 * new parent ID, and calls setAreasData. setAreasData records the tapped level in the two
 * selection maps and refills the shared name and ID lists with that area's child array. A fresh
 * adapter is then bound to show the new lists. On the fourth level, setAreasData stores the
 * district and its zipcode, dismisses the dialog and passes both maps and the zipcode to the
 * IOverSelectListener.
 */
package com.xiaomi.bbs.plugin.mine.dialog;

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

import com.xiaomi.bbs.plugin.mine.AddressFragment;
import com.xiaomi.bbs.plugin.mine.R;
import com.xiaomi.bbs.util.UIAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressDialogFragment extends DialogFragment {

    public static final String TAG = GenderDialogFragment.class.getSimpleName();

    private View rootView;
    private DialogInterface.OnDismissListener mListener;
    private TextView selectTitle;
    private ListView listView;
    /**
     * Kept in step with areaIds: index i of both lists is the same area. The adapter holds this
     * list object, so every level clears and refills it in place instead of replacing it.
     */
    private ArrayList<String> areaNames = new ArrayList();//选择地区名
    private ArrayList<String> areaIds = new ArrayList();//选择地区ID
    /**
     * Filled level by level under the keys province_name, city_name and dist_name; selectAreaIds
     * uses the matching _id keys.
     */
    private HashMap<String, Object> selectAreaNames = new HashMap<>();//选中的地区名
    private HashMap<String, Object> selectAreaIds = new HashMap<>();//选中的地区ID
    private String selectZipcode;//选中的邮编

    /**
     * Not read at depth 1; every tap overwrites it with the tapped row's ID before setAreasData
     * searches for it.
     */
    private String areaPid = "0";//地区父ID
    /**
     * Goes up by one on each tap, so three taps reach 4, the level that ends selection.
     */
    private int depth = 1;//地区深度 1:Province 2:City 3:District

    /**
     * Cached so the next level can search the children it just listed: the depth 3 branch reads
     * citysJsonArray set at depth 2, and depth 4 reads distsJsonArray set at depth 3.
     */
    private JSONArray citysJsonArray, distsJsonArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    //Inflate My address dialog xml
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog has no title bar and a transparent window background, and a touch outside it
        // cancels it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        rootView = inflater.inflate(R.layout.my_address_dialog, container, false );
        initView();
        return rootView;
    }

    /**
     *   执行 setAreasData()
     *        数组 areaNames adapter
     *        进入列表触发 listView的setOnItemClickListener 重置 areaPid=index_id
     *        深度++ -->
     *
     *   执行 setAreasData()
     *        循环area整个数组，找到与 areaPid相同的那一条，取其内层数组 child
     *        保存该条的ID和名字，重置数组 areaIds 和 areaNames，填入内层数组内容
     *        Depth++ -->
     *
     *   执行 setAreasData()
     *        循环内层数组，找到与 areaPid相同的那一条，取其 child 填入 areaNames
     *
     *	 上面做三次；然后depth等于第四次
     * 	 存一下select zip然后 退出，并回调 IOverSelectListener
     */

    private void initView() {
        selectTitle = ((TextView)(rootView.findViewById(R.id.select_title))); //地址选择框题目
        listView = ((ListView)(rootView.findViewById(R.id.listview_area_select))); //地址选择框主框
        setAreasData();//初始化地区数据 见下面
        listView.setAdapter(new AreaAdapter(getActivity(),areaNames));//设置Adapter
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //设置链
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {//这个 adapter 点击
                // Both steps must happen before setAreasData, which clears areaIds. Example: with
                // areaIds ["11","12","13"], tapping position 2 gives depth 2 and areaPid "13", and
                // only then are the lists replaced with province 13's cities.
                depth++;
                areaPid = areaIds.get(position);
                //通过设置父ID和地区深度来进行递归选择地区
                setAreasData();
                // At depth 4 setAreasData has already dismissed the dialog, so no rebinding is
                // done.
                if (depth < 4) {

                    updateAreasData();
                }
            }
        });

    }

    /**
     * Chooses its branch by depth. Each branch scans the cached JSON array for the entry whose id
     * equals areaPid and copies that entry's child array into areaNames and areaIds. If no entry
     * matches, the lists and cache keep their old contents, but the title still moves to the next
     * level.
     */
    private void setAreasData() {
        try {
            switch (depth) {
                case 1://初始化省，归属“”
                    for (int i = 0; i < AddressFragment.areaJsonArray.length(); i++) {
                        String areaJsonV = AddressFragment.areaJsonArray.getString(i);
                        JSONObject areaJson = new JSONObject(areaJsonV);
                        // add(i, …) acts as an append here because both lists are empty on this
                        // first call.
                        areaNames.add(i,areaJson.getString("name"));
                        areaIds.add(i,areaJson.getString("id"));
                    }
                    selectTitle.setText("选择省");
                    break;
                case 2://点击省，加载市
                    for (int i = 0; i < AddressFragment.areaJsonArray.length(); i++) {
                        String areaJsonV = AddressFragment.areaJsonArray.getString(i);
                        JSONObject areaJson = new JSONObject(areaJsonV);
                        // Matching on id rather than on the tapped position keeps the result
                        // correct even if the JSON order differs from the list order.
                        if (areaJson.getString("id").equals(areaPid)) {
                            //将地区名和id存入
                            selectAreaNames.put("province_name", areaJson.getString("name"));
                            selectAreaIds.put("province_id", areaJson.getString("id"));
                            //将市信息放入数据源，准备更新View
                            citysJsonArray = new JSONArray(areaJson.getString("child"));
                            // Clearing happens only inside the match branch, so an unmatched
                            // areaPid leaves the previous level's rows showing.
                            areaNames.clear();
                            areaIds.clear();
                            for (int j = 0; j < citysJsonArray.length(); j++) {
                                String cityJsonV = citysJsonArray.getString(j);
                                JSONObject cityJson = new JSONObject(cityJsonV);
                                areaNames.add(j,cityJson.getString("name"));
                                areaIds.add(j,cityJson.getString("id"));
                            }
                        }
                    }
                    selectTitle.setText("选择市");
                    break;
                case 3://点击市，加载区
                    for (int i = 0; i < citysJsonArray.length(); i++) {
                        String cityJsonV = citysJsonArray.getString(i);
                        JSONObject cityJson = new JSONObject(cityJsonV);
                        if (cityJson.getString("id").equals(areaPid)) {

                            distsJsonArray = new JSONArray(cityJson.getString("child"));
                            selectAreaNames.put("city_name", cityJson.getString("name"));
                            selectAreaIds.put("city_id", cityJson.getString("id"));
                            areaNames.clear();
                            areaIds.clear();
                            for (int j = 0; j < distsJsonArray.length(); j++) {
                                String distsJsonV = distsJsonArray.getString(j);
                                JSONObject distsJson = new JSONObject(distsJsonV);
                                areaNames.add(j,distsJson.getString("name"));
                                areaIds.add(j,distsJson.getString("id"));
                            }
                        }
                    }
                    selectTitle.setText("选择区");
                    break;
                case 4://点击区，选择结束
                    // If no district matches, no dist_ keys are put and selectZipcode keeps its
                    // earlier value, which is null on a first run. The callback below still fires.
                    for (int i = 0; i < distsJsonArray.length(); i++) {
                        String distsJsonV = distsJsonArray.getString(i);
                        JSONObject distsJson = new JSONObject(distsJsonV);
                        if (distsJson.getString("id").equals(areaPid)) {
                            selectAreaNames.put("dist_name", distsJson.getString("name"));
                            selectAreaIds.put("dist_id", distsJson.getString("id"));
                            selectZipcode = distsJson.getString("zipcode");
                        }
                    }
                    // Runs before the callback, so the listener is called while the dialog is
                    // already dismissed.
                    this.dismiss();

                    // The listener gets this fragment's own map instances.
                    iOverSelectListener.onOverSelect(selectAreaNames,selectAreaIds,selectZipcode);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void updateAreasData() {
        // Binding a new adapter makes the ListView read the cleared and refilled areaNames again.
        // Nothing notifies the previous adapter of the change.
        listView.setAdapter(new AreaAdapter(getActivity(),areaNames));
    }


    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwards the dismissal only when a listener was set through setOnDismissListener.
        if (mListener != null) {
            mListener.onDismiss(dialog);
        }
    }

    private IOverSelectListener iOverSelectListener;

    //地址选择完成后回调选中的地区名、地区ID和邮编
    public void setIOverSelectListener(IOverSelectListener listener ) {
        iOverSelectListener = listener;
    }
    public interface IOverSelectListener {
        void onOverSelect(HashMap<String,Object> selectAreaNames,HashMap<String,Object> selectAreaIds,String selectZipcode);
    }

    /**
     * A read-only view over the list it is given; getCount and getItem read that list live, so
     * in-place changes show once the view is laid out again.
     */
    private class AreaAdapter extends BaseAdapter {
        private List<String> data;
        private Context mContext;

        public AreaAdapter(Context context,List<String> data) {
            this.data = data;
            mContext = context;
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Builds a new TextView on every call, padded 17dp left and right and 16dp top and
            // bottom using UIAdapter's height-based dip conversion.
            TextView t = new TextView(mContext);
            t.setPadding(UIAdapter.getInstance().getHeightPixelFromDip(17),
                    UIAdapter.getInstance().getHeightPixelFromDip(16),
                    UIAdapter.getInstance().getHeightPixelFromDip(17),
                    UIAdapter.getInstance().getHeightPixelFromDip(16));
            t.setText(getItem(i));
            int color = getResources().getColor(R.color.black_50_transparent);
            t.setTextColor(color);

            return t;
        }
    }
}
