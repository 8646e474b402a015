/*
 * Shows a sign-up form for an event thread and submits the entered details to the server. The
 * event's required-field flags and the thread id arrive in the fragment arguments, normally
 * written by the nested builder. When the view is created, a background task loads the region
 * tree. Tapping the region field walks through three chooser dialogs in turn (province, then city,
 * then district), each reporting back through onChoice. Confirming checks the required fields in a
 * fixed order. It then posts a transfer entity on a network task, tells the optional listener on
 * success and closes the form.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.RegionInfo;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.widget.dialog.BaseAddressChoiceDialog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements the choice listener so that all three region chooser dialogs report their picks to
 * this fragment's onChoice.
 */
public class BbsActivityDialogFragment extends DialogFragment implements BaseAddressChoiceDialog.IDataChoiceListener {
    private static final String KEY_EXTRA_BBS_ACTIVITY = "extra_bbs_activity";
    private static final String KEY_EXTRA_BBS_TID = "extra_bbs_tid";
    /**
     * Holds the per-event flags that decide which hints show as required and which empty fields
     * block submission.
     */
    private BbsActivityEntity mActivityEntity;
    private static final String KEY_CANCELABLE = "cancelable";
    private boolean mCancelable;
    private static final String KEY_CONTENT = "content";
    private String mContent;
    /**
     * Thread id copied into the submission; it is 0 when the arguments carry no id.
     */
    private int mTid;

    /* interface */
    public interface IFragDialogDataListener {
        /**
         * Called from the submit task only when the server answers with the success code, just
         * before the dialog closes.
         */
        public void onSuccess();
        public void onFailed();
    }

    /* VIEW */
    private EditText mNameEdit, mPhoneEdit, mEmailEdit, mQqEdit, mMiTalkEdit, mAddressEdit, mReasonEdit, mIdcardEdit;
    private RadioGroup mGenderGroup;
    private static final int GENDER_MAN = 1, GENDER_WOMAN = 2;
    /**
     * Kept in step with the radio group by its listener and sent as the string "1" or "2".
     */
    private int mGender = GENDER_MAN;
    private TextView mRegionText;
    /**
     * Filled by AddressListTask once the load returns a non-empty list; until then it is null and
     * the province chooser gets no data.
     */
    private ArrayList<RegionInfo.Province> mProvinceList;
    private ArrayList<RegionInfo.City> mCityList;
    private ArrayList<RegionInfo.District> mDistrictList;
    private ProvinceChoiceDialog mProvinceDialog;
    private CityChoiceDialog mCityDialog;
    private DistrictChoiceDialog mDistrictDialog;
    /**
     * The pending province and city are picked partway through the chooser chain. They are copied
     * to the selected fields only when a district is finally picked, so abandoning the chain
     * midway keeps the last full selection.
     */
    private RegionInfo.Province mSelectedProvince, mPendingProvince;
    private RegionInfo.City mSelectedCity, mPendingCity;
    private RegionInfo.District mSelectedDistrict;

    /* DATA */
    private BaseActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required because every setting, including the required-field flags, is
        // read from them; the builder always supplies a bundle.
        final Bundle arg = getArguments();
        if (arg == null) {
            throw new IllegalStateException("no argument");
        }

        // This must be non-null, since onCreateView reads its flags right away, so the builder has
        // to be given extra info.
        mActivityEntity = (BbsActivityEntity) arg.getSerializable(KEY_EXTRA_BBS_ACTIVITY);

        mContent = arg.getString(KEY_CONTENT);
        // A missing cancelable flag defaults to true, matching the builder's default.
        mCancelable = arg.getBoolean(KEY_CANCELABLE, true);
        mTid = arg.getInt(KEY_EXTRA_BBS_TID, 0);

        // The host activity must be a BaseActivity. It is kept so the submit task can check
        // whether the activity is finishing before touching the UI.
        mActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removing the title and clearing the window background lets the inflated layout supply
        // the whole dialog look; the title feature has to be requested before the content is
        // added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View view = inflater.inflate(R.layout.fragment_bbs_activity_dialog, container);
        final ImageView mClose = (ImageView) view.findViewById(R.id.bbs_activity_submit_close);
        final Button confirm = (Button) view.findViewById(R.id.bbs_activity_dialog_confirm);

        mNameEdit = (EditText) view.findViewById(R.id.bbs_activity_dialog_name);
        mPhoneEdit = (EditText) view.findViewById(R.id.bbs_activity_dialog_phone);
        mEmailEdit = (EditText) view.findViewById(R.id.bbs_activity_dialog_email);
        mQqEdit = (EditText) view.findViewById(R.id.bbs_activity_dialog_qq);
        mMiTalkEdit = (EditText) view.findViewById(R.id.bbs_activity_dialog_mitalk);
        mGenderGroup = (RadioGroup) view.findViewById(R.id.bbs_activity_dialog_gender);
        mRegionText = (TextView) view.findViewById(R.id.bbs_activity_dialog_region);
        mAddressEdit = (EditText) view.findViewById(R.id.bbs_activity_dialog_address);
        mReasonEdit = (EditText) view.findViewById(R.id.bbs_activity_dialog_reason);
        mIdcardEdit = (EditText) view.findViewById(R.id.bbs_activity_dialog_idcard);

        // Each hint switches to its required variant when the matching flag is set. The region
        // picker and the detailed address share the single needAddress flag.
        mNameEdit.setHint(mActivityEntity.needName ? "姓名（必填）" : "姓名");
        mPhoneEdit.setHint(mActivityEntity.needPhone ? "手机（必填）" : "手机");
        mEmailEdit.setHint(mActivityEntity.needMail ? "邮箱（必填）" : "邮箱");
        mQqEdit.setHint(mActivityEntity.needQQ ? "QQ（必填）" : "QQ");
        mMiTalkEdit.setHint(mActivityEntity.needMiTalk ? "米聊号（必填）" : "米聊号");
        mAddressEdit.setHint(mActivityEntity.needAddress ? "填写详细地址（必填）" : "填写详细地址");
        mRegionText.setHint(mActivityEntity.needAddress ? "选择所在区域（必填）" : "选择所在区域");
        mIdcardEdit.setHint(mActivityEntity.needIdcard ? "填写身份证（必填）" : "填写身份证");

        // Any checked id other than the male button counts as female, so the stored value is
        // always one of the two constants.
        mGenderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.bbs_activity_dialog_gender_man) {
                    mGender = GENDER_MAN;
                } else {
                    mGender = GENDER_WOMAN;
                }
            }
        });

        mClose.setOnClickListener(mClickListener);
        confirm.setOnClickListener(mClickListener);
        mRegionText.setOnClickListener(mClickListener);
        // The region list is reloaded each time the view is created. A tap on the region field
        // before it finishes opens the province chooser without data.
        new AddressListTask().execute();
        return view;
    }

    /**
     * One listener serves the close icon, the confirm button and the region field, branching on
     * the id of the clicked view.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bbs_activity_dialog_region -> {
                    // A new province chooser is built on every tap, so it always shows the most
                    // recently loaded province list.
                    mProvinceDialog = ProvinceChoiceDialog.newInstance(mProvinceList, BbsApp.getContext().getString(R.string.address_province_select));
                    mProvinceDialog.show(getFragmentManager(), ProvinceChoiceDialog.TAG);
                    // The chooser reports back into onChoice below, which opens the next level of
                    // the chain.
                    mProvinceDialog.setDataChoiceListener(BbsActivityDialogFragment.this);
                }
                case R.id.bbs_activity_dialog_confirm -> validateAndSubmit();
                case R.id.bbs_activity_submit_close -> dismiss();
            }
        }
    };

    /**
     * Fetches the full province, city and district tree off the main thread; the cities and
     * districts are later taken from the chosen province and city.
     */
    private class AddressListTask extends AsyncTask<Void, Void, RegionInfo> {

        @Override
        protected RegionInfo doInBackground(Void... voids) {
            return BbsApiManager.getAddressList();
        }

        @Override
        protected void onPostExecute(RegionInfo result) {
            super.onPostExecute(result);
            // Skips the update once the host has gone or is finishing, because the fragment's
            // views may no longer be live.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // A null or empty result leaves any earlier list in place instead of clearing it.
            if (result != null && !result.provinceList.isEmpty()) {
                mProvinceList = result.provinceList;
            }
        }
    }

    /**
     * Checks the fields in a fixed order and shows a toast only for the first one that fails, then
     * stops. For example, with needPhone and needReason set and both fields blank, only the phone
     * message appears. The form is submitted only when every check passes.
     */
    private void validateAndSubmit() {
        final String name = mNameEdit.getText().toString();
        final String phone = mPhoneEdit.getText().toString();
        final String email = mEmailEdit.getText().toString();
        final String qq = mQqEdit.getText().toString();
        final String miTalk = mMiTalkEdit.getText().toString();
        final String address = mAddressEdit.getText().toString();
        final String reason = mReasonEdit.getText().toString();
        final String idcard = mIdcardEdit.getText().toString();

        if (mActivityEntity.needName && TextUtils.isEmpty(name)) {
            ToastUtil.show("姓名不能为空!");
        } else if (mActivityEntity.needPhone && TextUtils.isEmpty(phone)) {
            ToastUtil.show("手机号不能为空!");
        } else if (mActivityEntity.needMail && TextUtils.isEmpty(email)) {
            ToastUtil.show("邮件不能为空!");
        } else if (mActivityEntity.needQQ && TextUtils.isEmpty(qq)) {
            ToastUtil.show("QQ不能为空!");
        } else if (mActivityEntity.needMiTalk && TextUtils.isEmpty(miTalk)) {
            ToastUtil.show("米聊号不能为空!");
        } else if (mActivityEntity.needAddress && TextUtils.isEmpty(address)) {
            ToastUtil.show("地址不能为空!");
        } else if (mActivityEntity.needIdcard && TextUtils.isEmpty(idcard)) {
            ToastUtil.show("身份证不能为空!");
        } else if (mActivityEntity.needReason && TextUtils.isEmpty(reason)) {
            ToastUtil.show("参加理由不能为空!");
        } else if (mActivityEntity.needAddress && (mSelectedProvince == null || mSelectedCity == null || mSelectedDistrict == null)) {
            ToastUtil.show("请选择您所在的区域!");
        } else {
            // A region that was never chosen is sent as id 0. The detailed address text fills both
            // the postaddress and address slots, and the reason goes into the message field.
            final BbsActivityTransEntity entity = new BbsActivityTransEntity(
                    mTid,
                    name,
                    phone,
                    address,
                    miTalk,
                    qq,
                    String.valueOf(mGender),
                    email,
                    address,
                    reason,
                    mSelectedProvince == null ? 0 : mSelectedProvince.provinceId,
                    mSelectedCity == null ? 0 : mSelectedCity.cityId,
                    mSelectedDistrict == null ? 0 : mSelectedDistrict.districtId,
                    idcard
            );
            // The request runs through the shared network-task helper with an empty parameter
            // array, because doInBackground reads the captured entity instead of its arguments.
            AsyncTaskUtils.exeNetWorkTask(new AsyncTask<Void, Void, BbsApiManager.SubmitBbsActivityResult>() {
                @Override
                protected BbsApiManager.SubmitBbsActivityResult doInBackground(Void... voids) {
                    return BbsApiManager.submitActivity(entity);
                }

                @Override
                protected void onPostExecute(BbsApiManager.SubmitBbsActivityResult result) {
                    super.onPostExecute(result);
                    // Stops callbacks and dismiss once the host activity is finishing or the
                    // fragment has left it (the activity was re-created).
                    if (mActivity == null || mActivity.isFinishing() || !isAdded()) {
                        return;
                    }
                    // Only code 200 counts as success; the listener is optional, and the form also
                    // closes once the state was saved (the app went to the background).
                    if (result != null && result.code == BbsApiManager.CODE_SUCCESS) {
                        if (mDataListener != null) {
                            mDataListener.onSuccess();
                        }
                        dismissAllowingStateLoss();
                    } else {
                        ToastUtil.show("报名失败！");
                    }
                }
            }, new Void[0]);
        }
    }

    /* L I S T E N E R */
    private IFragDialogDataListener mDataListener;

    /**
     * Optional; when it is left null, a successful submission simply closes the dialog.
     */
    public void setFragDialogDataListener(IFragDialogDataListener listener) {
        mDataListener = listener;
    }


    @Override
    public void onChoice(Object choice) {
        if (choice instanceof RegionInfo.Province) {
            if (mProvinceDialog != null && mProvinceDialog.getDialog().isShowing()) {
                mProvinceDialog.dismiss();
            }
            final RegionInfo.Province province = (RegionInfo.Province) choice;
            if (province.provinceId != -1) {
                mCityList = province.cityList;
                mCityDialog = CityChoiceDialog.newInstance(mCityList, BbsApp.getContext().getString(R.string.address_city_select));
                mCityDialog.setDataChoiceListener(this);
                mCityDialog.show(getFragmentManager(), CityChoiceDialog.TAG);
                // Remembered only as pending; it becomes the selected province when a district is
                // picked later in the same chain.
                mPendingProvince = province;
            }
        } else if (choice instanceof RegionInfo.City) {
            if (mCityDialog != null && mCityDialog.getDialog().isShowing()) {
                mCityDialog.dismiss();
            }
            final RegionInfo.City city = (RegionInfo.City) choice;
            if (city.cityId != -1) {
                mDistrictList = city.districtList;
                mDistrictDialog = DistrictChoiceDialog.newInstance(mDistrictList, BbsApp.getContext().getString(R.string.address_district_select));
                mDistrictDialog.setDataChoiceListener(this);
                mDistrictDialog.show(getFragmentManager(), DistrictChoiceDialog.TAG);
                mPendingCity = city;
            }
        } else if (choice instanceof RegionInfo.District) {
            if (mDistrictDialog != null && mDistrictDialog.getDialog().isShowing()) {
                mDistrictDialog.dismiss();
            }
            final RegionInfo.District district = (RegionInfo.District) choice;
            if (district.districtId != -1) {
                // The three levels are committed together, so the selected province, city and
                // district always come from one completed chain.
                mSelectedDistrict = district;
                mSelectedProvince = mPendingProvince;
                mSelectedCity = mPendingCity;
                updateRegionText(mSelectedProvince, mSelectedCity, mSelectedDistrict);
            }
        }
    }

    /**
     * Joins the available names with single spaces and skips any level that is null or has id -1.
     * For example, province "P", no city and district "D" gives "P D". If every level is skipped,
     * the current text is left unchanged.
     */
    private void updateRegionText(RegionInfo.Province province, RegionInfo.City city, RegionInfo.District district) {
        final StringBuilder sb = new StringBuilder();
        if (province != null && province.provinceId != -1) {
            sb.append(province.provinceName);
        }
        if (city != null && city.cityId != -1) {
            sb.append(" ").append(city.cityName);
        }
        if (district != null && district.districtId != -1) {
            sb.append(" ").append(district.districtName);
        }
        if (sb.length() > 0) {
            mRegionText.setText(sb.toString());
        }
    }

    /* Builder */
    public static final class BbsActivityDialogFragmentBuilder {
        private String mMessage;
        private int mTid;
        /**
         * Tracks whether create() has already run; a builder may produce only one fragment.
         */
        private boolean mCancelable = true, mCreated;
        private BbsActivityEntity mExtraInfo;

        public BbsActivityDialogFragmentBuilder() {
        }

        public BbsActivityDialogFragmentBuilder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public BbsActivityDialogFragmentBuilder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public BbsActivityDialogFragmentBuilder setExtraInfo(BbsActivityEntity entity) {
            mExtraInfo = entity;
            return this;
        }

        public BbsActivityDialogFragmentBuilder setTid(int tid) {
            mTid = tid;
            return this;
        }

        public BbsActivityDialogFragment create() {
            // A second call to create() throws instead of building another fragment from the same
            // settings.
            if (mCreated) {
                throw new IllegalStateException("dialog has been created");
            }
            mCreated = true;

            final BbsActivityDialogFragment fragment = new BbsActivityDialogFragment();
            final Bundle bundle = new Bundle();
            // The message may be null when setMessage was never called.
            bundle.putString(KEY_CONTENT, mMessage);
            bundle.putBoolean(KEY_CANCELABLE, mCancelable);
            bundle.putSerializable(KEY_EXTRA_BBS_ACTIVITY, mExtraInfo);
            bundle.putInt(KEY_EXTRA_BBS_TID, mTid);
            fragment.setArguments(bundle);

            return fragment;
        }
    }

    /* Address Choice */
    public static class ProvinceChoiceDialog extends BaseAddressChoiceDialog<RegionInfo.Province> {
        public static final String TAG = "ProvinceChoiceDialog";

        public static ProvinceChoiceDialog newInstance(ArrayList<RegionInfo.Province> list, String title) {
            ProvinceChoiceDialog dialog = new ProvinceChoiceDialog();
            Bundle args = new Bundle();
            args.putParcelableArrayList("args_data", list);
            args.putString("args_title", title);
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * Gives the base chooser an adapter that renders each province as a single text row.
         */
        @Override
        protected BaseDataAdapter<RegionInfo.Province> getListAdapter() {
            return new ProvinceAdapter(getActivity());
        }
    }

    /**
     * Chooser for the cities of the chosen province; it is built the same way as the province
     * chooser, with the same argument keys.
     */
    public static class CityChoiceDialog extends BaseAddressChoiceDialog<RegionInfo.City> {
        public static final String TAG = "CityChoiceDialog";

        public static CityChoiceDialog newInstance(ArrayList<RegionInfo.City> list, String title) {
            final CityChoiceDialog dialog = new CityChoiceDialog();
            final Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("args_data", list);
            bundle.putString("args_title", title);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        protected BaseDataAdapter<RegionInfo.City> getListAdapter() {
            return new CityAdapter(getActivity());
        }
    }

    /**
     * Chooser for the districts of the chosen city; it is built the same way as the other two
     * choosers.
     */
    public static class DistrictChoiceDialog extends BaseAddressChoiceDialog<RegionInfo.District> {
        public static final String TAG = "DistrictChoiceDialog";

        public static DistrictChoiceDialog newInstance(ArrayList<RegionInfo.District> list, String title) {
            final DistrictChoiceDialog dialog = new DistrictChoiceDialog();
            final Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("args_data", list);
            bundle.putString("args_title", title);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        protected BaseDataAdapter<RegionInfo.District> getListAdapter() {
            return new DistrictAdapter(getActivity());
        }
    }

    /* Address Adapter */
    public static class ProvinceAdapter extends BaseDataAdapter<RegionInfo.Province> {
        public ProvinceAdapter(Context context) {
            super(context);
        }

        /**
         * Every row inflates the same plain spinner item layout; the position and the item are not
         * used here.
         */
        @Override
        public View newView(Context context, int pos, RegionInfo.Province province, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.base_spinner_item, parent, false);
        }

        /**
         * The province id is stored as the row's tag next to the visible name.
         */
        @Override
        public void bindView(View view, int pos, RegionInfo.Province province) {
            view.setTag(province.provinceId);
            final TextView itemTV = (TextView) view.findViewById(R.id.spinner_text_item);
            itemTV.setText(province.provinceName);
        }

        /**
         * Clears the row background so that the base adapter's own background is not applied.
         */
        @Override
        protected void bindBackground(View view, int pos) {
            view.setBackgroundDrawable(null);
        }
    }

    public static class CityAdapter extends BaseDataAdapter<RegionInfo.City> {
        public CityAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, int pos, RegionInfo.City city, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.base_spinner_item, parent, false);
        }

        /**
         * The city id becomes the row tag and the city name the row text.
         */
        @Override
        public void bindView(View view, int pos, RegionInfo.City city) {
            view.setTag(city.cityId);
            final TextView cityTV = (TextView) view.findViewById(R.id.spinner_text_item);
            cityTV.setText(city.cityName);
        }

        @Override
        protected void bindBackground(View view, int pos) {
            view.setBackgroundDrawable(null);
        }
    }

    public static class DistrictAdapter extends BaseDataAdapter<RegionInfo.District> {
        public DistrictAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, int pos, RegionInfo.District district, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.base_spinner_item, parent, false);
        }

        /**
         * The district id becomes the row tag and the district name the row text.
         */
        @Override
        public void bindView(View view, int pos, RegionInfo.District district) {
            view.setTag(district.districtId);
            final TextView cityTV = (TextView) view.findViewById(R.id.spinner_text_item);
            cityTV.setText(district.districtName);
        }

        @Override
        protected void bindBackground(View view, int pos) {
            view.setBackgroundDrawable(null);
        }
    }

    /* Entity */
    public static class BbsActivityEntity implements Serializable {
        private static final long SERIAL_VERSION_UID = 531771109789525518L;
        public boolean needName;
        public boolean needPhone;
        public boolean needMail;
        public boolean needQQ;
        public boolean needMiTalk;
        public boolean needGender;
        public boolean needAddress;
        public boolean needReason;
        public boolean needIdcard;

        /**
         * Each flag marks one form field as required; needAddress covers both the region choice
         * and the detailed address text.
         */
        public BbsActivityEntity(boolean needName, boolean needPhone, boolean needMail, boolean needQQ, boolean needMiTalk, boolean needGender, boolean needAddress, boolean needReason, boolean needIdcard) {
            this.needName = needName;
            this.needPhone = needPhone;
            this.needMail = needMail;
            this.needQQ = needQQ;
            this.needMiTalk = needMiTalk;
            this.needGender = needGender;
            this.needAddress = needAddress;
            this.needReason = needReason;
            this.needIdcard = needIdcard;
        }
    }

    /**
     * Plain holder for one submission; it is built in validateAndSubmit and passed to the submit
     * call.
     */
    public static class BbsActivityTransEntity {
        public int tid;
        public String realname, phone, postaddress, miliao, qq, gender, email, address, message, idcard;
        /**
         * The region ids are 0 when no region was chosen; otherwise they are the ids of the
         * committed province, city and district.
         */
        public int province, city, district;

        public BbsActivityTransEntity(int tid, String realname, String phone, String postaddress, String miliao, String qq, String gender, String email, String address, String message, int province, int city, int district, String idcard) {
            this.tid = tid;
            this.realname = realname;
            this.phone = phone;
            this.postaddress = postaddress;
            this.miliao = miliao;
            this.qq = qq;
            this.gender = gender;
            this.email = email;
            this.address = address;
            this.message = message;
            this.province = province;
            this.city = city;
            this.district = district;
            this.idcard = idcard;
        }
    }
}
