/*
 * Lets the user edit their place of residence: province, city, district, street address and
 * zipcode. On creation a background task reads an area-code JSON file from the app's external
 * files directory and resolves the cached profile's province, city and district ids into names and
 * a zipcode. When that task finishes, it fills the views. The area can then be replaced either
 * through the selection dialog's callback or through a location lookup matched against the same
 * JSON text; both write selectedArea, selectedAreaIds and zipcode. The title-bar save button
 * builds a JSON request from those values, falling back to the cached profile, and a network task
 * sends it and updates the cache on success.
 */
package com.xiaomi.bbs.mine;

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
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.mine.api.ApiManager;
import com.xiaomi.bbs.mine.dialog.AddressDialogFragment;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.KeyBoardUtils;
import com.xiaomi.bbs.util.LbsUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:居住地编辑页面
 */

public class AddressFragment extends BaseFragment {

    private View rootView;
    private TextView saveButton;
    private BbsUserInfoDetail userInfo;
    private TextView areaShow;
    private EditText addressEdit;
    private TextView zipcodeShow;
    private ImageView locationButton;

    /**
     * Set by parseAreaJson to the top-level province array; being static it is shared by every
     * instance and outlives this fragment.
     */
    public static JSONArray areaJsonArray;
    /**
     * Raw file text, kept so fillAreaFromLocation can parse it again; it is an empty string when
     * the file is absent.
     */
    private String areaJsonStr;
    /**
     * Names resolved from the cached ids under the keys province, city, dist and zipcode;
     * onPostExecute pads any missing key with an empty string.
     */
    private HashMap<String, Object> areaMap;
    private AddressDialogFragment areaDialog;
    private HashMap<String, Object> selectedArea = new HashMap<String, Object>();//已选择地区的省、市、区（名称）
    /**
     * Keys are province_id, city_id and dist_id; the save button uses these only when all three
     * are present.
     */
    private HashMap<String, Object> selectedAreaIds = new HashMap<String, Object>();//已选择地区的省、市、区（id）
    /**
     * An empty value means no district was picked in this session, and the save button then sends
     * the cached zipcode instead.
     */
    private String zipcode = "";//已选择地区邮编

    private ProgressDialog progressDialog;

    private LbsUtil lbsUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.my_address_fragment, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        // Called here so the title and save button are set up right away; onResume calls it again
        // whenever the fragment comes back.
        onFragmentResume();

        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();

        // The area file is read and parsed off the main thread behind a progress dialog that
        // cannot be dismissed. The area, address and zipcode views are only looked up in
        // onPostExecute, so those fields stay null until it runs.
        AsyncTaskUtils.exeIOTask(
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog = ProgressDialog.show(getActivity(), null, "解析位置信息...");
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        areaJsonStr = readAreaJson();
                        areaMap = parseAreaJson(areaJsonStr);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void res) {
                        progressDialog.dismiss();
                        // Padding the keys makes an id that matched nothing show as blank text.
                        // For example, if the district id is not found, the area line reads
                        // "province city " and the zipcode line is empty.
                        if(!areaMap.containsKey("province"))
                            areaMap.put("province", "");
                        if(!areaMap.containsKey("city"))
                            areaMap.put("city", "");
                        if(!areaMap.containsKey("dist"))
                            areaMap.put("dist", "");
                        if(!areaMap.containsKey("zipcode"))
                            areaMap.put("zipcode", "");

                        areaShow = (TextView) rootView.findViewById(R.id.area_show);
                        areaShow.setText(areaMap.get("province") + " "
                                + areaMap.get("city") + " "
                                + areaMap.get("dist"));
                        addressEdit = (EditText) rootView.findViewById(R.id.address_show);
                        addressEdit.setText(userInfo.address);
                        zipcodeShow = (TextView) rootView.findViewById(R.id.zipcode_show);
                        zipcodeShow.setText("" + areaMap.get("zipcode"));
                        // The area row only becomes clickable after parsing has finished; each
                        // click creates a new dialog that reports back through overSelectListener.
                        areaShow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                areaDialog = new AddressDialogFragment();
                                areaDialog.setIOverSelectListener(overSelectListener);
                                areaDialog.show(getFragmentManager(), AddressDialogFragment.TAG);
                            }
                        });
                    }
                });

        locationButton = (ImageView) rootView.findViewById(R.id.get_location);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created lazily on the first click and reused on later clicks.
                if (lbsUtil == null) {
                    lbsUtil = new LbsUtil(BbsApp.getContext());
                }
                lbsUtil.startLbs(new LbsUtil.LbsCallbackInterface() {
                    @Override
                    public void locate(String province, String city, String district, String street, double latitude, double longitude) {
                        // The district is stored under "district", the key fillAreaFromLocation
                        // reads; street and coordinates are dropped.
                        HashMap<String, Object> locateMap = new HashMap<String, Object>();
                        locateMap.put("province", province);
                        locateMap.put("city", city);
                        locateMap.put("district", district);
                        fillAreaFromLocation(locateMap);
                        ToastUtil.show("定位成功");
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onFragmentResume() {
        getActivity().setTitle(R.string.my_address_title);

        //保存按钮
        saveButton = (TextView) ((BaseActivity) getActivity()).getTitleBar().findViewWithTag("title_bar_menu_send");
        saveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.nickname_send_bg));
        saveButton.setText("保存");
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtils.hideSoftInput(getActivity());
                // Selected ids are used only as a complete set of three; otherwise all three come
                // from the cached profile, so new and old ids are never mixed.
                if(selectedAreaIds.containsKey("province_id") && selectedAreaIds.containsKey("city_id") && selectedAreaIds.containsKey("dist_id")) {
                    provinceId = selectedAreaIds.get("province_id").toString();
                    cityId = selectedAreaIds.get("city_id").toString();
                    distId = selectedAreaIds.get("dist_id").toString();
                }
                else {
                    provinceId = userInfo.province;
                    cityId = userInfo.city;
                    distId = userInfo.dist;
                }

                // The values go into fields rather than locals so that
                // ModifyProfileTask.handleResult can write exactly what was sent into the cached
                // profile.
                address = addressEdit.getText().toString();
                if(zipcode.equals("")) {
                    zipcodeValue = userInfo.zipcode;
                }
                else {
                    zipcodeValue = zipcode;
                }

                // Ids and zipcode are placed between quotes as they are, while the address goes
                // through JSONObject.quote, which escapes it and adds its own quotes.
                String requestArgs = "{"                +
                        "\"resideprovince\":\""   + provinceId + "\","          +
                        "\"residecity\":\""     + cityId + "\","      +
                        "\"residedist\":\""    + distId + "\","      +
                        "\"zipcode\":\""       + zipcodeValue + "\","          +
                        "\"address\":"       + JSONObject.quote(address)             +
                        "}";
                AsyncTaskUtils.exeNetWorkTask(new ModifyProfileTask(), requestArgs);
            }
        });

    }

    /**
     * 从定位信息中解析地址信息
     */
    private void fillAreaFromLocation(HashMap<String, Object> locateMap) {
        // Walks the province, city and district levels in turn, reading each level's "child" field
        // as a string and parsing it as an array. A province or city matches when the located name
        // contains the file's name, for example located "X Province" contains "X". A district also
        // matches the other way round. Each province match clears the selection and zipcode, and
        // each city match clears the district and zipcode, so later matches overwrite earlier
        // ones. Keys that never matched stay absent from the maps.
        try {
            JSONArray locationsJsonObjs = new JSONArray(areaJsonStr);
            for(int i=0; i<locationsJsonObjs.length(); i++) {
                String locationJsonStr = locationsJsonObjs.getString(i);
                JSONObject locationJsonObj = new JSONObject(locationJsonStr);

                if(locateMap.get("province").toString().contains(locationJsonObj.getString("name"))) {
                    selectedArea = new HashMap<String, Object>();
                    selectedAreaIds = new HashMap<String, Object>();
                    zipcode = "";
                    selectedArea.put("province_name", locationJsonObj.getString("name"));
                    selectedAreaIds.put("province_id", locationJsonObj.getString("id"));
                    JSONArray citiesJsonObjs = new JSONArray(locationJsonObj.getString("child"));
                    for (int j=0; j<citiesJsonObjs.length(); j++) {
                        String cityJsonStr = citiesJsonObjs.getString(j);
                        JSONObject cityJsonObj = new JSONObject(cityJsonStr);

                        if(locateMap.get("city").toString().contains(cityJsonObj.getString("name"))) {
                            selectedArea.remove("dist_name");
                            selectedAreaIds.remove("dist_id");
                            zipcode = "";
                            selectedArea.put("city_name", cityJsonObj.getString("name"));
                            selectedAreaIds.put("city_id", cityJsonObj.getString("id"));
                            JSONArray distsJsonObjs = new JSONArray(cityJsonObj.getString("child"));
                            for (int k=0; k<distsJsonObjs.length(); k++) {
                                String distJsonStr = distsJsonObjs.getString(k);
                                JSONObject distJsonObj = new JSONObject(distJsonStr);

                                if(locateMap.get("district").toString().contains(distJsonObj.getString("name")) ||
                                        distJsonObj.getString("name").contains(locateMap.get("district").toString())) {
                                    selectedArea.put("dist_name", distJsonObj.getString("name"));
                                    selectedAreaIds.put("dist_id", distJsonObj.getString("id"));
                                    zipcode = distJsonObj.getString("zipcode");
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // A parse error is only printed; the views below are still updated with whatever had
            // matched before the error.
            e.printStackTrace();
        }
        areaShow.setText(selectedArea.get("province_name") + " " + selectedArea.get("city_name") + " " + selectedArea.get("dist_name"));
        zipcodeShow.setText(zipcode);
    }

    /**
     * 读取地址json文件
     */
    private String readAreaJson() {
        // Also overwrites the app-wide BbsApp.EXT_PATH with the assets folder under external
        // files, then reads addresscode.json there in chunks of 1024 chars.
        BbsApp.EXT_PATH = new File(getActivity().getExternalFilesDir(null), "assets").getPath();
        File file = new File(BbsApp.EXT_PATH, "addresscode.json");
        LogUtil.d("address", file.getPath());
        StringBuilder sb = new StringBuilder();

        // If the file is missing, or on an IO error, the result is empty or partial; an empty
        // string makes parseAreaJson's JSONArray constructor throw, which is caught and yields an
        // empty map.
        if(file.exists() && file.isFile()) {
            try {
                char[] buffer = new char[1024];
                InputStreamReader streamReader = new FileReader(file);
                int n;
                while((n = streamReader.read(buffer)) != -1) {
                    sb.append(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 根据用户资料中的省、市、区id查找对应的名称和邮编
     */
    private HashMap<String, Object> parseAreaJson(String jsonStr) {

        // Matches ids by exact string equality with the cached profile at each level, and descends
        // into a level's children only under a matching parent. A district match adds both its
        // name and its zipcode.
        HashMap<String, Object> res = new HashMap<String, Object>();
        try {
            areaJsonArray = new JSONArray(jsonStr);
            for(int i=0; i<areaJsonArray.length(); i++) {
                String provinceJsonStr = areaJsonArray.getString(i);
                JSONObject provinceJsonObj = new JSONObject(provinceJsonStr);
                if(provinceJsonObj.getString("id").equals(userInfo.province)) {
                    res.put("province", provinceJsonObj.getString("name"));

                    JSONArray cityArray = new JSONArray(provinceJsonObj.getString("child"));
                    for(int j=0; j<cityArray.length(); j++) {
                        String cityJsonStr = cityArray.getString(j);
                        JSONObject cityJsonObj = new JSONObject(cityJsonStr);
                        if(cityJsonObj.getString("id").equals(userInfo.city)) {
                            res.put("city", cityJsonObj.getString("name"));

                            JSONArray distArray = new JSONArray(cityJsonObj.getString("child"));
                            for(int k=0; k<distArray.length(); k++) {
                                String distJsonStr = distArray.getString(k);
                                JSONObject distJsonObj = new JSONObject(distJsonStr);
                                if(distJsonObj.getString("id").equals(userInfo.dist)) {
                                    res.put("dist", distJsonObj.getString("name"));
                                    res.put("zipcode", distJsonObj.getString("zipcode"));
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    //地址选择完成回调
    private String provinceId = "";
    private String cityId = "";
    private String distId = "";
    private String address = "";
    private String zipcodeValue = "";
    /**
     * Replaces both maps and the zipcode with the dialog's result, so the next save uses the
     * dialog's ids whenever it supplied all three.
     */
    AddressDialogFragment.IOverSelectListener overSelectListener = new AddressDialogFragment.IOverSelectListener() {
        @Override
        public void onOverSelect(HashMap<String, Object> newArea, HashMap<String, Object> newAreaIds, String newZipcode) {
            selectedArea = newArea;
            selectedAreaIds = newAreaIds;
            zipcode = newZipcode;
            areaShow.setText(selectedArea.get("province_name") + " " + selectedArea.get("city_name") + " " + selectedArea.get("dist_name"));
            zipcodeShow.setText(zipcode);
        }
    };

    /**
     * 提交修改
     */
    private class ModifyProfileTask extends AsyncTask<String, Integer, ApiManager.MultiModifyProfileResult> {

        @Override
        protected ApiManager.MultiModifyProfileResult doInBackground(String... params) {
            return requestModify(params);
        }

        @Override
        protected void onPostExecute(ApiManager.MultiModifyProfileResult result) {
            handleResult(result);
        }

        protected ApiManager.MultiModifyProfileResult requestModify(String... params) {
            // Only the first argument is used: the JSON string built by the save button.
            String requestArgs = params[0];// json请求参数
            return ApiManager.multiModifyProfileResult(requestArgs);
        }

        protected void handleResult(ApiManager.MultiModifyProfileResult result) {
            super.onPostExecute(result);
            // Stops if the host activity is gone or finishing, so no UI or cache work happens
            // after leaving.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // A null result shows no toast at all; any code other than success shows the failure
            // toast.
            if (result != null) {
                if (result.code == ApiManager.CODE_SUCCESS) {//修改成功

                    //修改本地缓存居住地
                    userInfo.address   = address;
                    userInfo.province  = provinceId;
                    userInfo.city      = cityId;
                    userInfo.dist      = distId;
                    userInfo.zipcode   = zipcodeValue;
                    LoginManager.getInstance().updateBbsUserInfoDetail(userInfo);
                    getActivity().onBackPressed();
                    ToastUtil.show("修改成功");
                } else {//修改失败
                    ToastUtil.show("修改失败");
                }
            }
        }
    }


}
