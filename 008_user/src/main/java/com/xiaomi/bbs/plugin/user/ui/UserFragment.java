/*
 * Shows a forum user's profile: name with VIP badge, avatar, medal grids, signature, region,
 * registration and last-visit dates, and post, gold and check-in counts. onCreate reads the author
 * id and name from the arguments and starts two network tasks. onCreateView binds the views and
 * click handlers, and at first shows only the plain name. UserInfoDetailTask fetches the profile
 * and turns the city id into a readable region path using a bundled JSON asset, then hands the
 * result to updateUI on the main thread. QiandaoInfoTask fills in the check-in count. The view
 * fields are shared between these callbacks.
 */
package com.xiaomi.bbs.plugin.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.ChatDetailActivity;
import com.xiaomi.bbs.activity.MyPostsListActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.QiandaoApiManager;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.plugin.user.R;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.RightsManager;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.CenteredImageSpan;
import com.xiaomi.bbs.widget.UserCentralInfoItem;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.xiaomi.bbs.widget.richtext.RichTextUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 该页面显示的是用户信息
 */
public class UserFragment extends Fragment {

    private static final String TAG = UserFragment.class.getSimpleName();

    /**
     * This is the minimum Device.BBS_VERSION at which getVipLevel adds the level badge.
     */
    private static final int SUPPORT_VERSION = 20151221;


    /**
     * The profile owner's id is read in onCreate. It is used by both tasks, the admin entry, the
     * posts list and chat.
     */
    private String mAuthorId;

    /**
     * The name is shown as plain text until updateUI replaces it, and it is also passed to chat.
     */
    private String mAuthorName;

    private ImageLoader imageLoader;

    private TextView userInfo;

    private ImageView userHead;

    private GridView uVipMedalList;

    private GridView medalList;

    private TextView medalInfo;

    private TextView uvipMedalInfo;

    private TextView signText;

    private TextView addressText;

    private TextView lastVisitText;

    private TextView regTimeText;

    private UserCentralInfoItem golds;

    private UserCentralInfoItem checkIn;

    private UserCentralInfoItem postsItem;

    private View rootView;

    /**
     * This container wraps both medal grids and is hidden only when the user has no medals of
     * either kind.
     */
    private View medalContainer;

    /**
     * The divider sits between the two medal grids and is hidden when either grid is empty.
     */
    private View medalDivider;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity or this cast throws. Its root view must also contain a
        // view tagged "hide_line", which is hidden here.
        BaseActivity baseActivity = (BaseActivity) activity;
        baseActivity.setTintColor(Color.parseColor("#ff6d00"));
        baseActivity.getBaseRootView().findViewWithTag("hide_line").setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pausing and resuming the shared loader keeps image work from running while the fragment
        // is not in the foreground.
        if (imageLoader != null) {
            imageLoader.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imageLoader != null) {
            imageLoader.pause();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must hold a nested bundle under "extra_string_array". If it is missing,
        // bundle is null and the next line throws.
        Bundle bundle = getArguments().getBundle("extra_string_array");
        mAuthorId = bundle.getString("AuthorId");
        mAuthorName = bundle.getString("AuthorName");

        imageLoader = ImageLoader.getInstance();
        // Both tasks start before onCreateView binds the views that their onPostExecute writes to.
        AsyncTaskUtils.exeNetWorkTask(new UserInfoDetailTask());
        AsyncTaskUtils.exeNetWorkTask(new QiandaoInfoTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_root, container, false);
        userInfo = (TextView) rootView.findViewById(R.id.user_info);
        userHead = (ImageView) rootView.findViewById(R.id.user_head);
        uVipMedalList = (GridView) rootView.findViewById(R.id.user_uvip_medal_list);
        medalList = (GridView) rootView.findViewById(R.id.user_medal_list);
        medalInfo = (TextView) rootView.findViewById(R.id.user_medal_info);
        signText = (TextView) rootView.findViewById(R.id.sign_text);
        addressText = (TextView) rootView.findViewById(R.id.address_text);
        lastVisitText = (TextView) rootView.findViewById(R.id.last_visit_text);
        regTimeText = (TextView) rootView.findViewById(R.id.reg_time_text);
        uvipMedalInfo = (TextView) rootView.findViewById(R.id.uvip_medal_info);
        medalContainer = rootView.findViewById(R.id.medal_container);
        medalDivider = rootView.findViewById(R.id.medal_divider);
        // Only super admins see the admin entry. It opens a plugin activity and passes the author
        // id in the same nested "extra_string_array" layout that onCreate reads.
        if (RightsManager.superAdmin()) {
            View adminView = rootView.findViewById(R.id.user_admin);
            adminView.setVisibility(View.VISIBLE);
            adminView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PluginActivityRoot.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_plugin_id", "400001");
                    bundle.putString("extra_plugin_uri", "http://api.forum.example/bbsapp/forum/submodule/v/4/plugin/4");
                    Bundle pluginBundle = new Bundle();
                    pluginBundle.putString("AuthorId", mAuthorId);
                    bundle.putBundle("extra_string_array", pluginBundle);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
        // The divider and icon drawables are looked up by name at runtime through Utils.Resources
        // rather than through this module's R class.
        int dividerId = Utils.Resources.getDrawableId(getActivity(), "user_center_divider_vertical");
        ((LinearLayout) rootView.findViewById(R.id.info_container)).setDividerDrawable(getResources().getDrawable(dividerId));

        postsItem = (UserCentralInfoItem) rootView.findViewById(R.id.user_central_posts);
        int postsIcon = Utils.Resources.getDrawableId(getActivity(), "user_central_posts");
        postsItem.setIcon(postsIcon).setTitle("帖子");
        postsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At or below this Device.BBS_VERSION the posts list activity is started directly,
                // while newer versions go through UIHelper. The chat handler below splits on the
                // same threshold.
                if (Device.BBS_VERSION <= 20151227) {
                    Intent intent = new Intent(getActivity(), MyPostsListActivity.class);
                    intent.putExtra("extra_author_id", mAuthorId);
                    getActivity().startActivity(intent);
                } else {
                    UIHelper.showMyPostsList(getActivity(), mAuthorId);
                }
            }
        });

        golds = (UserCentralInfoItem) rootView.findViewById(R.id.user_central_gold);
        int goldIcon = Utils.Resources.getDrawableId(getActivity(), "user_central_gold");
        golds.setIcon(goldIcon).setTitle("金币");


        checkIn = (UserCentralInfoItem) rootView.findViewById(R.id.user_central_check_in);
        checkIn.setTitle("签到");

        ImageView back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        int id = Utils.Resources.getDrawableId(getActivity(), "icon_back_white");
        back.setImageDrawable(getResources().getDrawable(id));

        ImageView chat = (ImageView) rootView.findViewById(R.id.chat);
        // Chat is offered only to a logged-in user who is viewing someone else's profile.
        if (LoginManager.getInstance().hasLogin() && !TextUtils.equals(LoginManager.getInstance().getUserId(), mAuthorId))
            chat.setVisibility(View.VISIBLE);
        else chat.setVisibility(View.GONE);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Device.BBS_VERSION <= 20151227) {
                    ChatDetailActivity.openChatDetail(getActivity(), mAuthorName, 0, mAuthorId);
                } else {
                    UIHelper.openChatDetail(getActivity(), mAuthorName, 0, mAuthorId);
                }
            }
        });
        // This is a placeholder until updateUI swaps in the name span with badges.
        userInfo.setText(mAuthorName);
        return rootView;
    }

    private class UserInfoDetailTask extends AsyncTask<Void, Void, BbsUserInfoDetail> {

        @Override
        protected BbsUserInfoDetail doInBackground(Void... params) {
            // city holds an id from the API and is translated only when present.
            BbsUserInfoDetail userInfoDetail = BbsApiManager.getUserInfoDetail(mAuthorId);
            if (userInfoDetail != null && !TextUtils.isEmpty(userInfoDetail.city)) {
                String areaContent = getAreaContent();
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(areaContent);
                    // If the area text fails to parse, the catch leaves city as the raw id. If it
                    // parses but no node matches, findCity returns null, and updateUI then skips
                    // the region line.
                    userInfoDetail.city = findCity(jsonArray, userInfoDetail.city);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return userInfoDetail;
        }

        /**
         * 如果是城市就一路追溯向父节点拼合对应名称
         */
        private String findCity(JSONArray jsonArray, String cityId) {
            String name = null;
            String parentCode;
            // A node without a "child" array passes null here, which ends that branch with a null
            // result.
            if (jsonArray != null) {
                int length = jsonArray.length();
                // The search is depth first: a node's own id is checked before its children, and
                // the first match stops the loop. On the way back up, each ancestor prefixes its
                // name with two tabs, so city C under province P yields "P\t\tC".
                for (int i = 0; i < length; i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    if (json != null) {
                        parentCode = json.optString("id");
                        if (TextUtils.equals(parentCode, cityId)) {
                            name = json.optString("name");
                            break;
                        } else {
                            String secondary = findCity(json.optJSONArray("child"), cityId);
                            if (secondary != null) {
                                name = json.optString("name") + "\t\t" + secondary;
                                break;
                            }
                        }
                    }
                }
            }
            return name;
        }

        private String getAreaContent() {
            String content = "";
            // An empty string is returned when the fragment is detached or its activity is
            // finishing, because getResources needs an attached fragment.
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return content;
            }
            try {
                InputStream inputStream = getResources().getAssets().open("addresscode.json");
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                // Only the first line of the asset is read, so the whole JSON array must sit on
                // one line.
                content = bufferedReader.readLine();
                bufferedReader.close();
            } catch (IOException e) {
                // On a read failure, the exception message becomes the content that is handed to
                // the JSON parser.
                content = e.getMessage();
            }
            return content;
        }

        @Override
        protected void onPostExecute(BbsUserInfoDetail result) {
            super.onPostExecute(result);
            // A null result from a failed fetch is dropped, and so is any result that arrives
            // after the activity is gone.
            if (getActivity() == null || result == null || getActivity().isFinishing()) {
                return;
            }
            updateUI(result);
        }
    }

    private void updateUI(BbsUserInfoDetail result) {
        long postCount;

        // The avatar is drawn through a circular displayer. The default drawables cover the
        // loading and failure states.
        if (!TextUtils.isEmpty(result.avatar)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.user_profile_avatar_default)
                    .showImageForEmptyUri(R.drawable.user_profile_avatar_default_boy)
                    .showImageOnFail(R.drawable.user_profile_avatar_default_boy)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .displayer(new CircleBitmapDisplayer(0))
                    .build();
            ImageUtil.bbsAvatarOptions();
            imageLoader.displayImage(result.avatar, userHead, options);

        }

        // The whole medal section hides only when both lists are empty. Otherwise each empty list
        // hides its own grid and caption plus the shared divider, so the divider shows only when
        // both lists have items.
        if ((result.uvipMedalList != null && result.uvipMedalList.size() != 0) ||
                (result.medalList != null && result.medalList.size() != 0)) {
            if (result.uvipMedalList != null && result.uvipMedalList.size() != 0) {
                uVipMedalList.setAdapter(new UVipMedalListAdapter(getActivity(), result.uvipMedalList, imageLoader));
                int size = result.uvipMedalList.size();
                // For example, 4 UVip medals and a productCount of 12 give "点亮了4个图标，累积购买了12件商品".
                uvipMedalInfo.setText(String.format("点亮了%d个图标，累积购买了%d件商品", size, result.productCount));
            } else {
                uVipMedalList.setVisibility(View.GONE);
                uvipMedalInfo.setVisibility(View.GONE);
                medalDivider.setVisibility(View.GONE);
            }
            if (result.medalList != null && result.medalList.size() != 0) {
                medalList.setAdapter(new MedalListAdapter(getActivity(), result.medalList, imageLoader));
                int size = result.medalList.size();
                medalInfo.setText(String.format("拥有%d项论坛荣誉", size));
            } else {
                medalList.setVisibility(View.GONE);
                medalInfo.setVisibility(View.GONE);
                medalDivider.setVisibility(View.GONE);
            }
        } else {
            medalContainer.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(result.signHtml)) {
            SpannableStringBuilder ssb = getText("个性签名:  ", result.signHtml);
            signText.setText(ssb);
        }
        if (!TextUtils.isEmpty(result.city)) {
            SpannableStringBuilder ssb = getText("所在地区:  ", result.city);
            addressText.setText(ssb);
        }
        // Timestamps arrive as digit strings in seconds. isDigitsOnly guards parseLong, and the
        // value is scaled to milliseconds, so "86400" becomes 86400000 ms.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (!TextUtils.isEmpty(result.regdate) && TextUtils.isDigitsOnly(result.regdate)) {
            String value = sdf.format(new Date(Long.parseLong(result.regdate) * 1000));
            SpannableStringBuilder ssb = getText("注册时间:  ", value);
            regTimeText.setText(ssb);
        }
        if (!TextUtils.isEmpty(result.lastVisitTime) && TextUtils.isDigitsOnly(result.lastVisitTime)) {
            String value = sdf.format(new Date(Long.parseLong(result.lastVisitTime) * 1000));
            SpannableStringBuilder ssb = getText("最后访问:  ", value);
            lastVisitText.setText(ssb);
        }

        // Threads and replies are summed, so 3 + 5 shows "8". A total of 0 leaves the item without
        // a value.
        postCount = result.threadCount + result.postCount;
        if (postCount != 0)
            postsItem.setValue(postCount + "");
        // Padding the name with a space on each side changes its length, and that length sets the
        // offset where the badge is inserted below.
        result.username = " " + result.username + " ";
        SpannableStringBuilder ssb = RichTextUtil.getUserHeadSpan(getActivity(), result, true);
        SpannableString vipLevel = getVipLevel(result);
        if (vipLevel != null) {
            // The badge goes at the padded name's length within the head span. spans[0] exists
            // because getVipLevel returns non-null only after placing one CenteredImageSpan over
            // its single character.
            ssb.insert(result.username.length(), vipLevel);
            CenteredImageSpan[] spans = vipLevel.getSpans(0, 1, CenteredImageSpan.class);
            CenteredImageSpan first = spans[0];
            Drawable drawable = first.getDrawable();

            // 在开头插入同尺寸的透明占位图，使用户名保持居中
            Drawable transparent = getResources().getDrawable(android.R.color.transparent);
            transparent.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            SpannableString ss = new SpannableString("v");
            ss.setSpan(new ImageSpan(transparent, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.insert(0, ss);
        }

        userInfo.setText(ssb);
    }

    public SpannableString getVipLevel(BbsUserInfoDetail result) {
        SpannableString ss = null;
        // A missing or non-numeric uvipLevel leaves level at 0, which suppresses the badge.
        int level = 0;
        try {
            level = Integer.parseInt(result.uvipLevel);
        } catch (Exception e) {
        }
        if (result.isVipUser && level > 0 && Device.BBS_VERSION >= SUPPORT_VERSION) {
            String uVipLevel = result.uvipLevel;
            ss = new SpannableString("v");
            // The drawable name appends the raw level string, so level "3" looks up
            // "user_bbs_level3".
            ss.setSpan(new CenteredImageSpan(getActivity(), Utils.Resources.getDrawableId(getActivity(), "user_bbs_level" + uVipLevel)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }


    private SpannableStringBuilder getText(String key, String value) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(value);
        // Only the value is colored black, while the key keeps the TextView's own color.
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(key);
        ssb.append(ss);
        return ssb;
    }

    /**
     * 任务获取用户的签到信息
     */
    class QiandaoInfoTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return QiandaoApiManager.getPublicQiandaoInfo(mAuthorId);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // -1 and 0 both leave the check-in item without a value.
            if (result != -1 && result != 0) {
                checkIn.setValue("" + result);
            }
        }
    }
}
