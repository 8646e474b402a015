/*
 * Lets the user view and edit a postal address, made of province, city, district, street text and
 * zip code, and save it to the server. On creation a background task reads an area tree from a
 * JSON file in the app's external files directory. It keeps the parsed array in a static field and
 * turns the user's stored area ids into names for display. The area can then be changed through a
 * picker dialog or by device location, and both overwrite the shared selectAreaNames,
 * selectAreaIds and zipcode fields. The title bar's save button builds a request body from those
 * fields, falling back to stored values, and a network task sends it; on success it writes the
 * values back into the cached user record.
 */
package com.xiaomi.bbs.plugin.mine;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.plugin.mine.api.ApiManager;
import com.xiaomi.bbs.plugin.mine.base.BaseFragment;
import com.xiaomi.bbs.plugin.mine.dialog.AddressDialogFragment;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.KeyBoardUtils;
import com.xiaomi.bbs.util.LbsUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址页面
 */
public class AddressFragment extends BaseFragment {
    //定位控件
    private ImageView imageViewLbs;
    /**
     * Created on the first tap of the location icon and reused by later taps.
     */
    private LbsUtil mLbsUtil;
    //修改用户信息
    private BbsUserInfoDetail mUserDetailData;
    /**
     * Save button taken from the hosting activity's title bar; its text, background and click
     * handler are set again on every onFragmentResume.
     */
    private TextView titleRightIcon;
    //省市县选择框
    private AddressDialogFragment addressDialogFragment;
    //省市县名称id
    private HashMap<String, Object> selectAreaNames = new HashMap<String, Object>();
    /**
     * Uses the keys province_id, city_id and dist_id; the save button uses these ids only when all
     * three are present.
     */
    private HashMap<String, Object> selectAreaIds = new HashMap<String, Object>();
    /**
     * An empty string means no zip code has been newly chosen, so saving falls back to the user's
     * stored zip code.
     */
    private String zipcode = "";
    //json文件内容
    private String jsonAddress;
    //用户省市县信息
    private HashMap<String, Object> areas;
    //解析中提示框
    private ProgressDialog mDialog;
    //多级联动的json的JSONArray
    public static JSONArray areaJsonArray;
    //页面控件
    private View viewRoot;
    //省市县名称
    private TextView area_show;
    //地址
    private EditText address_show;
    //邮编
    private TextView zipcode_show;
    //上传数据
    private String province_id_data = "";
    /**
     * These id, address and zip fields hold exactly what the last save request sent, so
     * MultiModifyProfile can copy the same values into the user record after a successful
     * response.
     */
    private String city_id_data = "";
    private String dist_id_data = "";
    private String address_data = "";
    private String zipcode_data = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.my_address_fragment, container, false);
        initView();
        return viewRoot;
    }

    /**
     * Sets up the title bar first, then loads the user record, then starts parsing; the order
     * matters because the parse step compares against the record's ids.
     */
    private void initView() {
        onFragmentResume();

        // Must be assigned before the task starts: getListFromJson runs in doInBackground and
        // matches this record's province, city and dist ids.
        mUserDetailData = getUserInfo(getActivity());

        //获取省市县信息
        AsyncTaskUtils.exeIOTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // Not cancelable, so the user cannot leave or interact while the area file is
                // being parsed.
                mDialog = ProgressDialog.show(getActivity(), null, "解析位置信息...");
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                jsonAddress = getAreaContent();
                // Parsing runs off the main thread; the returned map holds only the levels whose
                // ids were found.
                areas = getListFromJson(jsonAddress);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mDialog.dismiss();

                // Missing levels are filled with empty strings so the joined label shows blanks
                // instead of the text "null". For example, if only the province id matches, the
                // label is the province name followed by two spaces.
                if (!areas.containsKey("province")) {
                    areas.put("province", "");
                }
                if (!areas.containsKey("city")) {
                    areas.put("city", "");
                }
                if (!areas.containsKey("dist")) {
                    areas.put("dist", "");
                }
                if (!areas.containsKey("zipcode")) {
                    areas.put("zipcode", "");
                }

                //初始化用户个性数据
                area_show = (TextView) viewRoot.findViewById(R.id.area_show);
                area_show.setText(areas.get("province") + " " + areas.get("city") + " " + areas.get("dist"));
                address_show = (EditText) viewRoot.findViewById(R.id.address_show);
                address_show.setText(mUserDetailData.address);
                zipcode_show = (TextView) viewRoot.findViewById(R.id.zipcode_show);
                // The stored zip code is shown only when the district id matched, because
                // getListFromJson sets zipcode together with dist.
                zipcode_show.setText("" + areas.get("zipcode"));

                //加载省市县信息
                area_show.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new dialog is made on each tap and wired to iOverSelectListener, which
                        // receives the finished selection.
                        addressDialogFragment = new AddressDialogFragment();
                        addressDialogFragment.setIOverSelectListener(iOverSelectListener);
                        addressDialogFragment.show(getFragmentManager(), AddressDialogFragment.TAG);
                    }
                });
            }
        }, new Void[]{});

        imageViewLbs = (ImageView) viewRoot.findViewById(R.id.get_location);
        // Tapping the location icon asks for the device position; the callback packs the reported
        // names under the keys that setAreasFromLbs reads.
        imageViewLbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLbsUtil == null) {
                    mLbsUtil = new LbsUtil(BbsApp.getContext());
                }
                mLbsUtil.startLbs(new LbsUtil.LbsCallbackInterface() {
                    @Override
                    public void locate(String province, String city, String district, String address, double latitude,
                                       double longitude) {
                        HashMap<String, Object> lbsData = new HashMap<String, Object>();
                        lbsData.put("province", province);
                        lbsData.put("city", city);
                        // The key here is "district", not the "dist" used elsewhere, because
                        // setAreasFromLbs looks it up under this name.
                        lbsData.put("district", district);
                        setAreasFromLbs(lbsData);

                        ToastUtil.show("定位成功");
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title bar belongs to the activity, so the title and save button are applied again
        // whenever this fragment returns to the foreground.
        onFragmentResume();
    }

    @Override
    public void onFragmentResume() {
        getActivity().setTitle(R.string.my_address_title);
        titleRightIcon = (TextView) ((BaseActivity) getActivity()).getTitleBar().findViewWithTag
                ("title_bar_menu_send");
        titleRightIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.nickname_send_bg));
        titleRightIcon.setText("保存");
        titleRightIcon.setVisibility(View.VISIBLE);
        titleRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                KeyBoardUtils.hideSoftInput(getActivity());

                //判断是否有id上传，没有则赋值上次的
                if (selectAreaIds.containsKey("province_id") && selectAreaIds.containsKey("city_id")
                        && selectAreaIds.containsKey("dist_id")) {
                    // Reached only when all three ids are present. A partial selection, such as a
                    // location match on province and city with no district, falls back to all
                    // three stored ids rather than mixing new and old ones.
                    province_id_data = selectAreaIds.get("province_id").toString();
                    city_id_data = selectAreaIds.get("city_id").toString();
                    dist_id_data = selectAreaIds.get("dist_id").toString();
                } else {
                    province_id_data = mUserDetailData.province;
                    city_id_data = mUserDetailData.city;
                    dist_id_data = mUserDetailData.dist;
                }
                // The address is read from the edit box at save time, so typed changes are
                // included even when the area is unchanged.
                address_data = address_show.getText().toString();

                //判断邮编是否为空，没有则赋值上次的
                if (zipcode.equals("")) {
                    zipcode_data = mUserDetailData.zipcode;
                } else {
                    zipcode_data = zipcode;
                }

                //上传地址数据
                String data = "{" + "\"resideprovince\":" + "\"" + province_id_data + "\"" + "," +
                                "\"residecity\":" + "\"" + city_id_data + "\"" + "," + "\"residedist\":" + "\""
                                + dist_id_data + "\"" + "," + "\"zipcode\":" + "\"" + zipcode_data + "\"" + "," +
                                "\"address\":" + JSONObject.quote(address_data) + "}";

                // The body is assembled by hand. Ids and zip code are wrapped in quotes as they
                // are, and only the free-text address goes through JSONObject.quote, which adds
                // the quotes and escapes characters; for example, a"b becomes "a\"b".
                AsyncTaskUtils.exeNetWorkTask(new MultiModifyProfile(), data);
            }
        });
    }

    //根据定位结果设置省市县
    private void setAreasFromLbs(HashMap<String, Object> lbsData) {
        // Walks the three-level tree in jsonAddress. A province or city matches when the located
        // name contains the tree's name, and a district matches when either name contains the
        // other. A province match resets both maps and zipcode. A city match clears only the
        // district entries, so a later match at the same level overwrites an earlier one.
        try {
            JSONArray jar = new JSONArray(jsonAddress);
            for (int i = 0; i < jar.length(); i++) {
                // Each element is read as a string and parsed again as an object, and each "child"
                // value is handled the same way one level down.
                String s = jar.getString(i);
                JSONObject jo = new JSONObject(s);
                if (lbsData.get("province").toString().contains(jo.getString("name"))) {
                    selectAreaNames = new HashMap<String, Object>();
                    selectAreaIds = new HashMap<String, Object>();
                    zipcode = "";
                    selectAreaNames.put("province_name", jo.getString("name"));
                    selectAreaIds.put("province_id", jo.getString("id"));
                    JSONArray jar1 = new JSONArray(jo.getString("child"));
                    for (int j = 0; j < jar1.length(); j++) {
                        String s1 = jar1.getString(j);
                        JSONObject jo1 = new JSONObject(s1);
                        if (lbsData.get("city").toString().contains(jo1.getString("name"))) {
                            selectAreaNames.remove("dist_name");
                            selectAreaIds.remove("dist_id");
                            zipcode = "";
                            selectAreaNames.put("city_name", jo1.getString("name"));
                            selectAreaIds.put("city_id", jo1.getString("id"));
                            JSONArray jar2 = new JSONArray(jo1.getString("child"));
                            for (int k = 0; k < jar2.length(); k++) {
                                String s2 = jar2.getString(k);
                                JSONObject jo2 = new JSONObject(s2);
                                if (lbsData.get("district").toString().contains(jo2.getString("name")) ||
                                        jo2.getString("name").contains(lbsData.get("district").toString())) {
                                    selectAreaNames.put("dist_name", jo2.getString("name"));
                                    selectAreaIds.put("dist_id", jo2.getString("id"));
                                    zipcode = jo2.getString("zipcode");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also runs after a parse failure or when nothing matched; the maps then keep their
        // previous contents and the label shows them again.
        area_show.setText(selectAreaNames.get("province_name") + " " + selectAreaNames.get("city_name") + " " +
                selectAreaNames.get("dist_name"));
        zipcode_show.setText(zipcode);
    }

    //修改地址接口
    private class MultiModifyProfile extends AsyncTask<String, Void, ApiManager.MultiModifyProfileResult> {
        @Override
        protected ApiManager.MultiModifyProfileResult doInBackground(String... params) {
            // params[0] is the JSON body built by the save button.
            return ApiManager.multiModifyProfileResult(params[0]);
        }

        @Override
        protected void onPostExecute(ApiManager.MultiModifyProfileResult result) {
            super.onPostExecute(result);
            // Stops when the activity is gone or closing, because the steps below need it for
            // storage and navigation.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // A null result shows no message at all.
            if (result != null) {
                if (result.code == ApiManager.CODE_SUCCESS) {
                    // The record is updated only after the server accepts the change, so the local
                    // copy matches what was saved.
                    mUserDetailData.address = address_data;
                    mUserDetailData.province = province_id_data;
                    mUserDetailData.city = city_id_data;
                    mUserDetailData.dist = dist_id_data;
                    mUserDetailData.zipcode = zipcode_data;
                    updateBbsUserInfoDetail(getActivity(), mUserDetailData);
                    // Leaves the page after saving; the toast is shown afterwards.
                    getActivity().onBackPressed();
                    ToastUtil.show("修改成功");
                } else {
                    ToastUtil.show("修改失败");
                }
            }
        }
    }

    //多级选择器选择完成回调
    AddressDialogFragment.IOverSelectListener iOverSelectListener = new AddressDialogFragment.IOverSelectListener() {
        @Override
        public void onOverSelect(HashMap<String, Object> selectAreaNames, HashMap<String, Object> selectAreaIds, String
                zipcode) {
            // Takes the dialog's maps and zip code as the current selection. The dialog must use
            // the same key names (province_name, city_id and so on) that the label and the save
            // button read.
            AddressFragment.this.selectAreaNames = selectAreaNames;
            AddressFragment.this.selectAreaIds = selectAreaIds;
            AddressFragment.this.zipcode = zipcode;
            area_show.setText(AddressFragment.this.selectAreaNames.get("province_name") + " " +
                    AddressFragment.this.selectAreaNames.get("city_name") + " " +
                    AddressFragment.this.selectAreaNames.get("dist_name"));
            zipcode_show.setText(AddressFragment.this.zipcode);
        }
    };

    //获取外部存储assets目录下json文件内容的方法
    private String getAreaContent() {
        // 从sdcard的assets获取json
        File ext = new File(getActivity().getExternalFilesDir(null), "assets");
        // Also stores the directory in the app-wide BbsApp.EXT_PATH, and the file path is then
        // built from it.
        BbsApp.EXT_PATH = ext.getPath();
        File path = new File(BbsApp.EXT_PATH, "addresscode.json");
        LogUtil.d("address", path.getPath());

        // 获取json字符串
        StringBuilder sb = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        // If the file is missing this returns an empty string; new JSONArray then throws in
        // getListFromJson, the exception is caught, and areas stays empty.
        if (path.exists() && path.isFile()) {
            try {
                // The file is read in chunks of up to 1024 characters, appending only the len
                // characters actually read each time.
                char[] buf = new char[1024];
                int len = -1;
                inputStreamReader = new FileReader(path);
                while ((len = inputStreamReader.read(buf)) != -1) {
                    sb.append(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    //获取用户省市县信息
    private HashMap<String, Object> getListFromJson(String json) {
        // Unlike setAreasFromLbs, this matches by exact id at each level. The zip code is taken
        // only from the matched district.
        HashMap<String, Object> areas = new HashMap<String, Object>();
        try {
            // The parsed tree is also kept in the public static areaJsonArray.
            areaJsonArray = new JSONArray(json);
            for (int i = 0; i < areaJsonArray.length(); i++) {
                String s = areaJsonArray.getString(i);
                JSONObject jo = new JSONObject(s);
                if (jo.getString("id").equals(mUserDetailData.province)) {
                    areas.put("province", jo.getString("name"));
                    JSONArray jar1 = new JSONArray(jo.getString("child"));
                    for (int j = 0; j < jar1.length(); j++) {
                        String s1 = jar1.getString(j);
                        JSONObject jo1 = new JSONObject(s1);
                        if (jo1.getString("id").equals(mUserDetailData.city)) {
                            areas.put("city", jo1.getString("name"));
                            JSONArray jar2 = new JSONArray(jo1.getString("child"));
                            for (int k = 0; k < jar2.length(); k++) {
                                String s2 = jar2.getString(k);
                                JSONObject jo2 = new JSONObject(s2);
                                if (jo2.getString("id").equals(mUserDetailData.dist)) {
                                    areas.put("dist", jo2.getString("name"));
                                    areas.put("zipcode", jo2.getString("zipcode"));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return areas;
    }
}
