/*
 * Dialog that collects a sign-up form for a forum activity and sends it with UserApi.joinActivity.
 * The builder packs the activity entity, tid, end time, message and cancelable flag into the
 * arguments, and onCreate unpacks them. onViewCreated then binds the fixed inputs and adds one
 * extra input line for each field the entity flags, each line given its own id. The close and
 * submit buttons call the static onCloseClicked and onSubmitClicked. Submit first checks the end
 * time; submitForm then validates the fields in a fixed order and reports the result through
 * toasts and the optional IFragDialogDataListener.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.ui.BbsActivityDialogFragment;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ForumActivityApplyFragment extends DialogFragment {

    /**
     * Bundle keys that the builder's create writes and onCreate reads back; both sides must use
     * the same constants.
     */
    private static final String ARG_CONTENT = "content";
    private static final String ARG_CANCELABLE = "cancelable";

    private static final String ARG_ACTIVITY = "extra_bbs_activity";
    private static final String ARG_TID = "extra_bbs_tid";
    private static final String ARG_ENDTIME = "bbs_activity_endtime";
    /**
     * Gender codes, sent to the server as strings. Male is the starting value until the radio
     * group reports a change.
     */
    private static final int GENDER_MALE = 1;
    private static final int GENDER_FEMALE = 2;
    private String content;
    private boolean cancelable;
    private int tid;
    private View rootView;
    /**
     * Parsed by onSubmitClicked with the pattern yyyy-MM-dd HH:mm. Package-visible so that the
     * static helpers can read it.
     */
    String endTime;

    /**
     * Package-visible so the static helpers can use it. onDismiss also uses it to hide the
     * keyboard.
     */
    EditText nameInput;
    private EditText phoneInput;
    TextView submitBtn;
    private EditText reasonInput;
    private RadioGroup genderGroup;
    private ImageView closeBtn;

    private LinearLayout optionContainer;
    private BbsActivityDialogFragment.BbsActivityEntity activityEntity;
    private String tag = getClass().getSimpleName();
    private int gender = GENDER_MALE;
    /**
     * May stay null. Each call in this class checks it first.
     */
    IFragDialogDataListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the dialog is dismissed and every field keeps its default value.
        if (bundle == null) {
            dismiss();
        } else {
            activityEntity = (BbsActivityDialogFragment.BbsActivityEntity) bundle.getSerializable(ARG_ACTIVITY);
            content = bundle.getString(ARG_CONTENT);
            // Absent keys fall back to their defaults: cancelable becomes true and tid becomes 0.
            cancelable = bundle.getBoolean(ARG_CANCELABLE, true);
            tid = bundle.getInt(ARG_TID, 0);
            endTime = bundle.getString(ARG_ENDTIME,"");
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog gets its content view, so the title
        // bar is removed here before the layout is returned. The transparent window background
        // lets the layout's own background show.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.forum_activity_apply_dialog, container, false);
        return rootView;
    }

    /**
     * Binds the fixed inputs, wires the close and submit buttons, then adds lines for the fields
     * flagged needQQ, needMail, needIdcard, needMiTalk and needAddress, in that order.
     * activityEntity must be set, because its flags are read directly.
     */
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameInput = (EditText) rootView.findViewById(R.id.userName);
        phoneInput = (EditText) rootView.findViewById(R.id.phone);
        submitBtn = (TextView) rootView.findViewById(R.id.submit);
        reasonInput = (EditText) rootView.findViewById(R.id.reason);
        genderGroup = (RadioGroup) rootView.findViewById(R.id.gander);
        closeBtn = (ImageView) rootView.findViewById(R.id.close);
        optionContainer = (LinearLayout) rootView.findViewById(R.id.optionContainer);
        closeBtn.setOnClickListener(ApplyFragmentCloseClickListener.create(this));
        submitBtn.setOnClickListener(ApplyFragmentClickListener.create(this));

        if (activityEntity.needQQ) {
            EditText et = createLineEditText();
            // submitForm finds this line again among optionContainer's children by this id.
            et.setId(R.id.qq_id);
            et.setHint("qq");
            optionContainer.addView(et);
        }
        if (activityEntity.needMail) {
            EditText et = createLineEditText();
            et.setId(R.id.mail_id);
            et.setHint("邮箱");
            optionContainer.addView(et);
        }
        if (activityEntity.needIdcard) {
            EditText et = createLineEditText();
            // Caps the line at 18 characters and rejects any insertion that holds a character
            // other than a digit, 'x' or 'X'. Returning null keeps the typed text. Returning a
            // zero-length replacement drops the whole inserted run, so pasting 12a3 adds nothing,
            // while 123X is kept.
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), new InputFilter() {
                @Override
                public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                    // Only the inserted range from start to end is checked, not text already in
                    // the field.
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        if (!Character.isDigit(c) && c != 'x' && c != 'X') {
                            return "";
                        }
                    }
                    return null;
                }
            }});
            et.setHint("身份证号");
            et.setId(R.id.card_id);
            optionContainer.addView(et);
            // Only when the ID card line is added does focus move to the name input.
            // ApplyFragmentRunnable is then posted on the current thread's Handler to run 250 ms
            // later.
            nameInput.requestFocus();
            new Handler().postDelayed(ApplyFragmentRunnable.create(this), 250);
        }
        if (activityEntity.needMiTalk) {
            EditText et = createLineEditText();
            et.setId(R.id.mitalk_id);
            et.setHint("米聊号");
            optionContainer.addView(et);
        }
        if (activityEntity.needAddress) {
            EditText et = createLineEditText();
            et.setId(R.id.address_id);
            et.setHint("邮寄地址");
            optionContainer.addView(et);
        }
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, @IdRes final int checkedId) {
                // Any other checked id maps to female, including -1, which RadioGroup reports when
                // the selection is cleared.
                if (checkedId == R.id.gander_male) {
                    gender = GENDER_MALE;
                } else {
                    gender = GENDER_FEMALE;
                }
            }
        });
    }

    /**
     * Hides the keyboard using the clicked view's window token, then dismisses; onDismiss then
     * hides it once more through nameInput.
     */
    static void onCloseClicked(ForumActivityApplyFragment fragment, View view) {
        Utils.SoftInput.hide(fragment.getContext(), view.getWindowToken());
        fragment.dismiss();
    }

    static void onSubmitClicked(ForumActivityApplyFragment fragment, View view) {
        // Registration is closed once the activity's end time has passed
        try {
            // SimpleDateFormat reads the time in the device's default time zone. An endTime that
            // does not match the pattern throws ParseException, which is only logged, so the form
            // is then submitted anyway.
            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(fragment.endTime).getTime();
            // The check is strictly later-than, so a press in the very millisecond of the end time
            // still submits.
            if (System.currentTimeMillis() > time) {
                ToastUtil.show("报名已结束");
                // Disabling the button keeps the closed state visible. Returning here sends no
                // request; the listener only hears onOvertime.
                fragment.submitBtn.setText("报名已结束");
                fragment.submitBtn.setEnabled(false);
                if (fragment.listener != null) {
                    fragment.listener.onOvertime();
                }
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        fragment.submitForm();
    }

    /**
     * nameInput is set in onViewCreated, so this needs the view to exist first.
     */
    static void showNameSoftInput(ForumActivityApplyFragment fragment) {
        Utils.SoftInput.show(fragment.getContext(), fragment.nameInput);
    }

    /**
     * Inflates one input line with no parent. It gives the line full width, a height of
     * Coder.dip2px(28), the forumActivityApplyLineMargin dimension above and below, and
     * Coder.dip2px(4) of padding beside its compound drawable. The caller sets the id and hint and
     * adds the line.
     */
    private EditText createLineEditText() {
        EditText et = (EditText) View.inflate(getContext(), R.layout.forum_activity_apply_line, null);
        LinearLayout.LayoutParams paramslll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Coder.dip2px(28));
        int margin = getResources().getDimensionPixelSize(R.dimen.forumActivityApplyLineMargin);
        paramslll.setMargins(0, margin, 0, margin);
        et.setCompoundDrawablePadding(Coder.dip2px(4));
        et.setLayoutParams(paramslll);
        return et;
    }

    /**
     * Checks name, then phone, then each flagged extra line in the order ID card, QQ, mail,
     * MiTalk, address. It stops at the first blank one with a toast and returns without sending.
     * Extras that are not flagged keep their blank starting values in the request.
     */
    final void submitForm() {
        String name = nameInput.getText().toString();
        String phone = phoneInput.getText().toString();
        String qq = "";
        String email = "";
        String idcard = "";
        String mitalk = "";
        String address = "";
        String msg = reasonInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("姓名不能为空!");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("手机号不能为空!");
        } else if (phone.length() < 11) {
            ToastUtil.show("请输入正确手机号");
        } else {
            // Each loop below scans the children up to this count and casts each to EditText, as
            // the lines added in onViewCreated are. The first child whose id matches decides the
            // value.
            int childCount = optionContainer.getChildCount();
            if (activityEntity.needIdcard) {
                for (int i = 0; i < childCount; i++) {
                    EditText et = (EditText) optionContainer.getChildAt(i);
                    if (et.getId() == R.id.card_id) {
                        if (TextUtils.isEmpty(et.getText())) {
                            ToastUtil.show("身份证不能为空!");
                            return;
                        } else {
                            idcard = et.getText().toString();
                            break;
                        }
                    }
                }
            }
            if (activityEntity.needQQ) {
                for (int i = 0; i < childCount; i++) {
                    EditText et = (EditText) optionContainer.getChildAt(i);
                    if (et.getId() == R.id.qq_id) {
                        if (TextUtils.isEmpty(et.getText())) {
                            ToastUtil.show("qq不能为空!");
                            return;
                        } else {
                            qq = et.getText().toString();
                            break;
                        }
                    }
                }
            }
            if (activityEntity.needMail) {
                for (int i = 0; i < childCount; i++) {
                    EditText et = (EditText) optionContainer.getChildAt(i);
                    if (et.getId() == R.id.mail_id) {
                        if (TextUtils.isEmpty(et.getText())) {
                            ToastUtil.show("邮箱不能为空!");
                            return;
                        } else {
                            email = et.getText().toString();
                            break;
                        }
                    }
                }
            }
            if (activityEntity.needMiTalk) {
                for (int i = 0; i < childCount; i++) {
                    EditText et = (EditText) optionContainer.getChildAt(i);
                    if (et.getId() == R.id.mitalk_id) {
                        if (TextUtils.isEmpty(et.getText())) {
                            ToastUtil.show("米聊号不能为空!");
                            return;
                        } else {
                            mitalk = et.getText().toString();
                            break;
                        }
                    }
                }
            }
            if (activityEntity.needAddress) {
                for (int i = 0; i < childCount; i++) {
                    EditText et = (EditText) optionContainer.getChildAt(i);
                    if (et.getId() == R.id.address_id) {
                        if (TextUtils.isEmpty(et.getText())) {
                            ToastUtil.show("地址不能为空!");
                            return;
                        } else {
                            address = et.getText().toString();
                            break;
                        }
                    }
                }
            }

            // Values go in by position. address fills both postaddress and address. gender goes as
            // its string code, so female (2) becomes "2". province, city and district go as 0.
            BbsActivityTransEntity entity = new BbsActivityTransEntity(tid, name, phone, address, mitalk, qq, String.valueOf(gender), email, address, msg, 0, 0, 0, idcard);
            // The result is observed on the main thread, so the toasts and the dismissal run on
            // the UI thread. The thread that makes the request is decided by joinActivity.
            UserApi.joinActivity(entity).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Observer<BaseResult>
                            () {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(final Throwable e) {
                                    // A failed request shows a toast and leaves the dialog open;
                                    // the listener is not called.
                                    e.printStackTrace();
                                    ToastUtil.show("报名失败");
                                }

                                @Override
                                public void onNext(final BaseResult baseResult) {
                                    handleResult(baseResult);
                                }

                                public void handleResult(BaseResult baseResult) {
                                    // Any code other than SUCCESS_CODE shows the server's msg and
                                    // leaves the dialog open, so the user can try again.
                                    if (baseResult.code == BaseResult.SUCCESS_CODE) {
                                        ToastUtil.show("报名成功");
                                        // A form whose activity was re-created meanwhile has
                                        // left it and has nothing to close.
                                        if (isAdded()) {
                                            // The state-loss variant lets the dialog close even
                                            // when the reply arrives after the activity has saved
                                            // its state.
                                            dismissAllowingStateLoss();
                                        }
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                    } else {
                                        ToastUtil.show(baseResult.msg);
                                    }
                                }
                            });
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // nameInput is set in onViewCreated, so a dismiss before the view exists would throw here.
        // Its own context stays when the fragment has left a re-created activity.
        Utils.SoftInput.hide(nameInput.getContext(), nameInput.getWindowToken());
    }

    /**
     * The listener is a plain field and is not put in the arguments, so a fragment the system
     * re-creates starts without one.
     */
    public void setFragDialogDataListener(IFragDialogDataListener l) {
        listener = l;
    }

    /**
     * Builds exactly one fragment per builder; a second call to create throws
     * IllegalStateException. Values never set go in as their defaults: cancelable true, tid 0, and
     * null for the rest.
     */
    public static final class BbsActivityDialogFragmentBuilder {
        private String content;
        private boolean cancelable = true;

        private boolean created;
        private BbsActivityDialogFragment.BbsActivityEntity extraInfo;
        private int tid;
        private String endtime;

        public BbsActivityDialogFragmentBuilder setCancelable(final boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BbsActivityDialogFragmentBuilder setMessage(final String content) {
            this.content = content;
            return this;
        }

        public BbsActivityDialogFragmentBuilder setExtraInfo(final BbsActivityDialogFragment.BbsActivityEntity extra) {
            this.extraInfo = extra;
            return this;
        }

        public BbsActivityDialogFragmentBuilder setTid(final int tid) {
            this.tid = tid;
            return this;
        }
        public BbsActivityDialogFragmentBuilder setEndtime(final String endtime) {
            this.endtime = endtime;
            return this;
        }

        public ForumActivityApplyFragment create() {
            if (created) {
                throw new IllegalStateException("dialog has been created");
            }
            created = true;
            ForumActivityApplyFragment fragment = new ForumActivityApplyFragment();

            Bundle bundle = new Bundle();
            bundle.putString(ARG_CONTENT, content);
            bundle.putBoolean(ARG_CANCELABLE, cancelable);
            // onCreate reads this back with getSerializable and casts it to BbsActivityEntity.
            bundle.putSerializable(ARG_ACTIVITY, extraInfo);
            bundle.putInt(ARG_TID, tid);
            bundle.putString(ARG_ENDTIME, endtime);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Form values passed to UserApi.joinActivity. The constructor takes them by position, with
     * nine Strings in a row from realname to message, so two swapped String arguments still
     * compile.
     */
    public static class BbsActivityTransEntity {
        public int tid;
        public String realname;
        public String phone;
        public String postaddress;
        public String miliao;
        public String qq;
        public String gender;
        public String email;
        public String address;
        public String message;
        public int province;
        public int city;
        public int district;
        public String idcard;

        public BbsActivityTransEntity(final int tid, final String realname, final String phone, final String postaddress, final String miliao, final String qq, final String gender, final String email, final String address, final String message, final int province, final int city, final int district, final String idcard) {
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

    /**
     * Outcome callbacks. submitForm calls onSuccess after a successful join, and onSubmitClicked
     * calls onOvertime when submit is pressed after the end time.
     */
    public interface IFragDialogDataListener {
        void onSuccess();

        void onFailed();

        void onOvertime();
    }
}
