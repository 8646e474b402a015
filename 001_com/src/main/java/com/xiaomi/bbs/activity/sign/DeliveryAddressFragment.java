/*
 * Collects or shows the delivery address for an award record, using ids and flags passed in
 * through fragment arguments. onViewCreated reads the arguments and closes the host activity if
 * the logged-in profile or any required argument is missing. When status bit 2 is set, the form is
 * filled from the passed Address and locked. Otherwise it is prefilled from the user's profile,
 * and a background task reads a region JSON file and turns the profile's region ids into names for
 * display. Tapping the region text opens AddressDialogFragment, whose selection replaces the id
 * and name maps. commit checks the form before sending everything to UserApi.addawardaddress.
 */
package com.xiaomi.bbs.activity.sign;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.member.model.WelfareResult;
import com.xiaomi.bbs.fragment.SimpleFragment;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class DeliveryAddressFragment extends SimpleFragment {
    /**
     * Argument keys: the caller fills a Bundle with these so onViewCreated can read the record,
     * award and log ids, the reason, the status bits and an optional Address.
     */
    public static String ID_KEY = "id_key";
    public static String AWID_KEY = "awid_key";
    public static String LOGID_KEY = "logid_key";
    public static String REASON_KEY = "reason_key";
    public static String STATUS_KEY = "status_key";
    public static String ADDRESS_DATA_KEY = "address_data_key";

    private BbsUserInfoDetail userInfo;

    /**
     * These three ids are checked by isArgsInvalid and sent unchanged with the address on commit.
     */
    private String recordId;
    private String awardId;
    private String logId;
    /**
     * Sent as the last argument of addawardaddress. The empty default is overwritten by the
     * argument value, which is null when the key is absent.
     */
    private String reason = "";

    private EditText phoneEdit;
    private EditText consigneeEdit;
    private EditText addressDetailEdit;
    private TextView addressInfoView;
    private TextView commitView;

    /**
     * Set only when the ADDRESS_DATA_KEY argument is a WelfareResult.Address, and read only in the
     * view-only branch.
     */
    private WelfareResult.Address address;

    private String addressJson;
    private AddressDialogFragment addressDialog;
    /**
     * Holds the names found for the profile's region under the keys province, city, dist and
     * zipcode. It is filled on the background thread and read in onPostExecute.
     */
    private HashMap<String, Object> regionMap;
    /**
     * Region ids sent on commit under province_id, city_id and dist_id. They start as the profile
     * values and are replaced as a whole by the dialog's map on selection.
     */
    private HashMap<String, Object> regionIds = new HashMap<>();
    /**
     * Region names sent on commit under province_name, city_name and dist_name. The map stays
     * empty until the background task ends, so a commit before then asks the user to pick a
     * region.
     */
    private HashMap<String, Object> regionNames = new HashMap<>();

    /**
     * Bit flags from STATUS_KEY. A value of -1 marks a missing argument and makes isArgsInvalid
     * true.
     */
    private int status = 0;

    /**
     * Set by parseAddressJson to the whole parsed region tree. Because it is static, it is shared
     * by all instances and outlives this fragment.
     */
    public static JSONArray areaJsonArray;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.delivery_address_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle("完善收货地址");

        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
        Bundle bundle = getArguments();
        // Both the profile and the arguments are needed below, so setup stops and the host
        // activity closes if either is null.
        if (userInfo == null || bundle == null) {
            getActivity().finish();
            return;
        }
        recordId = bundle.getString(ID_KEY, null);
        awardId = bundle.getString(AWID_KEY, null);
        logId = bundle.getString(LOGID_KEY, null);
        reason = bundle.getString(REASON_KEY, null);
        // The default of -1 lets isArgsInvalid tell a missing status apart from a real one such as
        // 0.
        status = bundle.getInt(STATUS_KEY, -1);
        Serializable serializable = bundle.getSerializable(ADDRESS_DATA_KEY);
        if (serializable instanceof WelfareResult.Address) {
            address = (WelfareResult.Address) serializable;
        }

        // Empty or absent ids, or a missing status, close the screen before any view is bound.
        if (isArgsInvalid()) {
            getActivity().finish();
            return;
        }
        /**
         *  textView ,show address information
         */
        addressInfoView = (TextView) view.findViewById(R.id.addressInfo);

        phoneEdit = (EditText) view.findViewById(R.id.phoneEdt);
        consigneeEdit = (EditText) view.findViewById(R.id.consigneeEdt);
        addressDetailEdit = (EditText) view.findViewById(R.id.addressDetailEdt);

        commitView = (TextView) view.findViewById(R.id.commit);
        commitView.setOnClickListener(DeliveryAddressClickListener.create(this));

        // bit 2 of the status marks an address that can only be viewed
        boolean viewOnly = (status & 2) != 0;
        if (viewOnly) {
            commitView.setVisibility(View.GONE);
            phoneEdit.setEnabled(false);
            addressInfoView.setEnabled(false);
            consigneeEdit.setEnabled(false);
            addressDetailEdit.setEnabled(false);
            addressInfoView.setTextColor(getResources().getColor(R.color.allC));
            getActivity().setTitle("查看收货地址");

            phoneEdit.setText(address.getPhone());
            consigneeEdit.setText(address.getName());
            String province = address.getProvinceName();
            String city = address.getCityName();
            String dist = address.getDistrictName();
            // Here the region text comes from the passed Address, not from the JSON file.
            addressInfoView.setText(String.format("%s %s %s", province, city, dist));
            addressDetailEdit.setText(address.getDetail());
        } else {
            // The profile ids seed regionIds under the keys commit reads, so an unchanged region
            // can be submitted without opening the dialog.
            regionIds.put("province_id", userInfo.province);
            regionIds.put("city_id", userInfo.city);
            regionIds.put("dist_id", userInfo.dist);
            addressDetailEdit.setText(userInfo.address);
            phoneEdit.setText(userInfo.mobile);
            consigneeEdit.setText(userInfo.realname);
            // File reading and JSON parsing run off the main thread, and onPostExecute then
            // updates the views on the main thread.
            AsyncTaskUtils.exeIOTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Void doInBackground(Void... params) {
                    addressJson = readAddressJson();
                    // parseAddressJson never returns null, so onPostExecute can use regionMap
                    // directly.
                    regionMap = parseAddressJson(addressJson);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // initial data
                    if (!regionMap.containsKey("province")) {
                        regionMap.put("province", "");
                    }
                    if (!regionMap.containsKey("city")) {
                        regionMap.put("city", "");
                    }
                    if (!regionMap.containsKey("dist")) {
                        regionMap.put("dist", "");
                    }
                    // The zipcode is dropped so it does not appear in the joined display text.
                    regionMap.remove("zipcode");
                    regionNames.put("province_name", regionMap.get("province"));
                    regionNames.put("city_name", regionMap.get("city"));
                    regionNames.put("dist_name", regionMap.get("dist"));
                    addressInfoView.setText(TextUtils.join(" ", regionMap.values()));
                    if (!viewOnly) {
                        addressInfoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A new dialog is built on each tap. Its listener replaces both
                                // maps, so commit then sends the dialog's ids and names.
                                addressDialog = new AddressDialogFragment();
                                addressDialog.setIOverSelectListener(new AddressDialogFragment.IOverSelectListener() {
                                    @Override
                                    public void onOverSelect(HashMap<String, Object> selectedNames, HashMap<String, Object> selectedIds, String addressInfo) {
                                        addressInfoView.setText(String.format("%s %s %s", selectedNames.get("province_name"), selectedNames.get("city_name"), selectedNames.get("dist_name")));
                                        regionIds = selectedIds;
                                        regionNames = selectedNames;
                                    }
                                });
                                addressDialog.show(getFragmentManager(), AddressDialogFragment.TAG);
                            }
                        });
                    }
                }
            }, new Void[0]);
        }
    }

    /**
     * True when any id is null or empty, or when the status argument was absent.
     */
    private boolean isArgsInvalid() {
        return TextUtils.isEmpty(awardId) || TextUtils.isEmpty(logId) || TextUtils.isEmpty(recordId) || status == -1;
    }

    /**
     * Checks the form in a fixed order and shows one toast for the first check that fails. The
     * request is sent only when every check passes.
     */
    final void commit() {
        String consignee = consigneeEdit.getText().toString();
        String detailAddress = addressDetailEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        Object provinceId = regionIds.get("province_id");
        Object cityId = regionIds.get("city_id");
        Object distId = regionIds.get("dist_id");
        Object provinceName = regionNames.get("province_name");
        Object cityName = regionNames.get("city_name");
        Object distName = regionNames.get("dist_name");
        // trim makes a name made only of spaces count as empty.
        if (TextUtils.isEmpty(consignee.trim())) {
            ToastUtil.show("收货人不能为空");
            return;
        }
        // matches needs the whole text to be a 1 followed by ten digits. For example, 12345678901
        // passes, while 1234567890 (ten digits) and 22345678901 fail.
        if (!phone.matches("1\\d{10}")) {
            ToastUtil.show("请输入正确手机号");
        } else if (provinceId == null || cityId == null || distId == null || provinceName == null || cityName == null || distName == null) {
            ToastUtil.show("请选择地区");
        } else if (TextUtils.isEmpty(detailAddress.trim())) {
            ToastUtil.show("请填写详细地址");
        } else {
            // All region values are sent as strings through toString, and reason may be null.
            UserApi.addawardaddress(recordId, awardId, logId, consignee, phone, provinceId.toString(), cityId.toString(), distId.toString(), provinceName.toString(), cityName.toString(), distName.toString(), detailAddress, reason)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object o) {
                    handleCommitResult((BaseResult) o);
                }

                public void handleCommitResult(BaseResult baseResult) {
                    // A null result, or any code other than SUCCESS_CODE, leaves the screen open
                    // with no message. Only success shows a toast and closes the activity.
                    if (baseResult == null || baseResult.code != BaseResult.SUCCESS_CODE) {
                        return;
                    }
                    ToastUtil.show("地址保存成功");
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Reads addresscode.json from the app's external files directory.
     */
    private String readAddressJson() {
        // This overwrites the shared BbsApp.EXT_PATH each time it is called. It reads
        // getActivity() from the background thread and yields an empty string once detached.
        Context context = getActivity();
        if (context == null) {
            return "";
        }
        BbsApp.EXT_PATH = new File(context.getExternalFilesDir(null), "assets").getPath();
        File file = new File(BbsApp.EXT_PATH, "addresscode.json");
        LogUtil.d("address", file.getPath());
        StringBuilder addressBuilder = new StringBuilder();
        // A missing file or a directory leaves the builder empty, so the method returns an empty
        // string.
        if (file.exists() && file.isFile()) {
            try {
                // Reads in chunks of 1024 chars until read returns -1. An IOException keeps
                // whatever was read so far.
                char[] tmp = new char[1024];
                FileReader fileReader = new FileReader(file);
                while (true) {
                    int len = fileReader.read(tmp);
                    if (len == -1) {
                        break;
                    }
                    addressBuilder.append(tmp, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return addressBuilder.toString();
    }

    /**
     * Walks a three-level tree: an array of provinces, each with id, name and a child list of
     * cities, each of which has a child list of districts that also carry a zipcode. Ids are
     * compared by string equality with the profile's ids, and the name of each matched level is
     * stored.
     */
    private HashMap<String, Object> parseAddressJson(String addressJson) {
        HashMap<String, Object> selectMap = new HashMap<>();
        try {
            areaJsonArray = new JSONArray(addressJson);
            for (int i = 0; i < areaJsonArray.length(); i++) {
                String areaJsonObject = areaJsonArray.getString(i);
                JSONObject provinceObject = new JSONObject(areaJsonObject);
                if (provinceObject.getString("id").equals(userInfo.province)) {
                    selectMap.put("province", provinceObject.getString("name"));
                    JSONArray city = new JSONArray(provinceObject.getString("child"));
                    for (int j = 0; j < city.length(); j++) {
                        String area = city.getString(j);
                        JSONObject cityObject = new JSONObject(area);
                        if (cityObject.getString("id").equals(userInfo.city)) {
                            selectMap.put("city", cityObject.getString("name"));
                            JSONArray dist = new JSONArray(cityObject.getString("child"));
                            for (int k = 0; k < dist.length(); k++) {
                                String zipcodeLast = dist.getString(k);
                                JSONObject zipObject = new JSONObject(zipcodeLast);
                                if (zipObject.getString("id").equals(userInfo.dist)) {
                                    selectMap.put("dist", zipObject.getString("name"));
                                    String zipcode = zipObject.getString("zipcode");
                                    selectMap.put("zipcode", zipcode);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse error or missing key stops the walk and keeps the entries found so far. An
            // empty string fails at once and gives an empty map.
            e.printStackTrace();
        }
        return selectMap;
    }
}
