/*
 * Shows the user's sign-in home screen: the running sign-in day count, a seven-day reward strip,
 * daily and VIP task groups and a list of recommended goods. Every onResume calls loadSignData,
 * which fetches the data on the main thread. The first result builds the views through initViews,
 * and each result then redraws every section through the bind methods. When the logged-in user's
 * info has sort 0, a sign-in request is sent after binding; its result is shown in a
 * NewSignDialog, and dismissing or cancelling that dialog reloads the screen. The tips button
 * fetches a description text and shows it as a bulleted dialog.
 */
package com.xiaomi.bbs.activity.sign;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.member.MemberCenterFragment;
import com.xiaomi.bbs.activity.product.ProductDetailFragment;
import com.xiaomi.bbs.activity.sign.model.NewSignData;
import com.xiaomi.bbs.activity.sign.model.NewSignHomeEntity;
import com.xiaomi.bbs.activity.sign.model.Task;
import com.xiaomi.bbs.activity.sign.model.TaskList;
import com.xiaomi.bbs.activity.sign.widget.NewSignDialog;
import com.xiaomi.bbs.activity.sign.widget.NewSignPreference;
import com.xiaomi.bbs.activity.usercenter.TaskFragment;
import com.xiaomi.bbs.activity.usercenter.widget.GoodsCellView;
import com.xiaomi.bbs.fragment.SimpleFragment;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.Goods;
import com.xiaomi.bbs.model.NewSignResult;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.widget.dialog.SimpleDialog;
import com.xiaomi.bbs.widget.flowlayout.FlowLayout;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class NewSignHomeFragment extends SimpleFragment {

    /**
     * Root of the fragment's layout. It stays null until the first loaded result runs initViews,
     * so it also marks whether the view fields below have been looked up.
     */
    View rootView;
    private LinearLayout signDaysContainer;
    private FlowLayout sevenDayContainer;
    private LinearLayout taskContainer;
    private View recommendContainer;
    private View recommendGroup;
    private View noContentView;
    private LinearLayout recommendList;

    /**
     * Tag for the warnings written when a goods has an unknown trade way or type; getSimpleName
     * gives the runtime subclass name.
     */
    private String logTag = getClass().getSimpleName();

    /**
     * Background colours cycled over the recommended goods cells in bindGoodsList.
     */
    public static int[] CARDCOLORS = {
            0xFFE2F6FA,
            0xFFF7F4E3,
            0xFFE5EBFA,
            0xFFECFEE6,
            0xFFFFEFEF};

    @Override
    protected int getLayoutRes() {
        return R.layout.new_sign_home_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title bar lives in the host activity, not in this fragment's layout, so it is looked
        // up there and hidden if present.
        View titleBar = getActivity().findViewById(R.id.title_bar_container);
        if (titleBar != null)
            titleBar.setVisibility(View.GONE);
        setCoverTitle("我的签到");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the counts and task states current after returning from
        // the calendar, task or product screens opened from here.
        loadSignData();
    }

    /**
     * Requests the sign-in home data and binds it; it is also the reload path used after the sign
     * dialog closes.
     */
    final void loadSignData() {
        UserApi.mysign()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.show("加载失败");
                        // The cover is hidden here because initViews, which would otherwise hide
                        // it, does not run when the first request fails.
                        hideCover();
                    }

                    @Override
                    public void onNext(Object t) {
                        handleResult((BaseResult) t);
                    }

                    private void handleResult(BaseResult baseResult) {
                        // Views are looked up only on the first result. Later reloads reuse them,
                        // and each bind method clears its own container before refilling it.
                        if (rootView == null)
                            initViews();

                        if (baseResult.data instanceof NewSignHomeEntity) {
                            Activity activity = getActivity();
                            // Binding is skipped once the activity is gone or finishing, since the
                            // result may arrive after the user has left.
                            if (activity == null || activity.isFinishing()) return;
                            NewSignHomeEntity data = (NewSignHomeEntity) baseResult.data;
                            bindData(data);

                            BbsUserInfoDetail bbsUserInfo = LoginManager.getInstance().getBbsUserInfoDetail();
                            // Only a user whose info has sort 0 triggers addSign; a missing user
                            // info skips it.
                            if (null != bbsUserInfo && bbsUserInfo.sort == 0) {
                                UserApi.addSign()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer() {
                                            @Override
                                            public void onCompleted() {}

                                            @Override
                                            public void onError(Throwable e) {
                                                e.printStackTrace();
                                                ToastUtil.show("签到失败");
                                            }

                                            @Override
                                            public void onNext(Object t) {
                                                showSignDialog((BaseResult) t);
                                            }

                                            private void showSignDialog(BaseResult baseResult) {
                                                // The dialog is shown only for a NewSignResult and
                                                // only while the activity is alive; other results
                                                // are ignored.
                                                if (baseResult != null && baseResult.data instanceof NewSignResult) {
                                                    Activity activity = getActivity();
                                                    if (activity == null || activity.isFinishing())
                                                        return;
                                                    NewSignDialog dialog = new NewSignDialog(getContext());
                                                    // data is the home entity captured from the
                                                    // enclosing handler, so the dialog gets the sign
                                                    // data loaded before this sign-in.
                                                    dialog.setData(data.getSignData(), (NewSignResult) baseResult.data);
                                                    // Both listeners reload the screen, so the counts
                                                    // reflect the new sign-in once the dialog closes.
                                                    dialog.setOnDismissListener(dialogInterface -> loadSignData());
                                                    dialog.setOnCancelListener(dialogInterface -> loadSignData());
                                                    dialog.show();
                                                }
                                            }
                                        });
                            }
                        } else if (baseResult.data instanceof String) {
                            // A String payload is treated as a message and shown as a toast.
                            ToastUtil.show(baseResult.data.toString());
                        }
                    }
                });
    }

    /**
     * Looks up the views and wires the title-bar buttons; loadSignData calls it once, while
     * rootView is still null. It hides the loading cover because the first result has arrived.
     */
    final void initViews() {
        rootView = getRootView();
        hideCover();
        TextView signTitle = (TextView) rootView.findViewById(R.id.title_bar_title);
        String signTitleString = "我的签到";
        signTitle.setText(signTitleString);

        recommendContainer = rootView.findViewById(R.id.recommendContainer);
        recommendGroup = rootView.findViewById(R.id.recommendGroup);
        recommendList = (LinearLayout) rootView.findViewById(R.id.recommendList);
        //签到天数
        signDaysContainer = (LinearLayout) rootView.findViewById(R.id.signDays);

        //七天签到
        sevenDayContainer = (FlowLayout) rootView.findViewById(R.id.sevenDayContainer);
        // The seven-day strip is forced to the full display width, which matches bindSevenDays
        // dividing that width by seven.
        sevenDayContainer.getLayoutParams().width = Device.DISPLAY_WIDTH;
        //任务列表
        taskContainer = (LinearLayout) rootView.findViewById(R.id.taskContainer);
        noContentView = rootView.findViewById(R.id.no_content_display_area);

        TextView menuView = (TextView) rootView.findViewById(R.id.title_bar_menu_tv);
        menuView.setText("签到记录");
        menuView.setVisibility(View.VISIBLE);
        // The menu opens the sign-in calendar, the tips button fetches the rules dialog, and the
        // recommendation header opens the member centre.
        menuView.setOnClickListener(v -> toFragment(v, NewSignCalendar.class.getName()));

        rootView.findViewById(R.id.title_bar_home)
                .setOnClickListener(v -> getActivity().onBackPressed());

        rootView.findViewById(R.id.newSignTips)
                .setOnClickListener(v -> loadSignDesc());

        recommendGroup.setOnClickListener(v -> toFragment(v, MemberCenterFragment.class.getName()));
    }

    /**
     * 从网络中获得NewSignHomeEntity并赋值
     *
     * @param info NewSignHomeEntity
     */
    private void bindData(NewSignHomeEntity info) {
        NewSignData signData = info.getSignData();
        // Tasks are bound first, then the seven-day strip, the day count and the goods. getData
        // must not be null here, and tdays must not be null because bindSignDayCount takes an int.
        bindTaskList(info.getTask());

        Integer tdays = signData.getData().getTdays();
        bindSevenDays(signData.getDays());
        bindSignDayCount(tdays);
        bindGoodsList(info.getGoodsList());
    }

    private void bindGoodsList(List<Goods> goodsList) {
        // With no goods the whole recommendation block is hidden, and the old cells are left as
        // they are.
        if (goodsList == null || goodsList.isEmpty()) {
            recommendContainer.setVisibility(View.GONE);
            return;
        }

        recommendContainer.setVisibility(View.VISIBLE);
        recommendList.removeAllViews();
        // Two cells share the screen width minus a fixed gutter. For example, with a 1080 px
        // display and dip2px(36.67f) returning 110, each cell is (1080 - 110) / 2 = 485 px.
        int itemWidth = (Device.DISPLAY_WIDTH - DensityUtil.dip2px(36.67f)) / 2;
        int itemMargin = DensityUtil.dip2px(10);
        for (int i = 0; i < goodsList.size(); i++) {
            Goods goods = goodsList.get(i);
            GoodsCellView goodsCellView = new GoodsCellView(getContext());
            // The cell is added before its params are read, so that getLayoutParams returns params
            // from the list; the cast expects LinearLayout params.
            recommendList.addView(goodsCellView);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) goodsCellView.getLayoutParams();
            layoutParams.width = itemWidth;
            // Only the first cell gets a right margin, which separates it from the second.
            if (i == 0) {
                layoutParams.setMargins(0, 0, itemMargin, 0);
            }
            // There are five card colours; from the sixth goods on they repeat in turn.
            goodsCellView.setCustomColor(CARDCOLORS[i % CARDCOLORS.length]);
            bindGoodsCell(goodsCellView, goods);
        }
    }

    private void bindGoodsCell(GoodsCellView goodsCellView, Goods goods) {
        goodsCellView.productNameView.setText(goods.getGoodsShowName());

        String goodsIcon = goods.getGoodsIcon();
        // The icon is requested only for http or https addresses; other values leave the cell's
        // default image.
        if (URLUtil.isNetworkUrl(goodsIcon)) {
            int iconSize = DensityUtil.dip2px(52f);
            goodsCellView.iconView.setImageURI(ImageUtil.xmTFSCompressWithQa(goodsIcon, iconSize, 75));
        }

        String tradeUnit = "";
        Integer tradeWay = goods.getTradeWay();
        // tradeWay selects the price unit: 0 is gold coins and 1 is experience. Any other value
        // leaves the unit empty and logs a warning.
        if (tradeWay == 0) {
            tradeUnit = "金币";
        } else if (tradeWay == 1) {
            tradeUnit = "经验";
        } else {
            Log.w(logTag, "unknow way " + tradeWay);
        }

        Float tradePrice = goods.getTradePrice();
        // Whole prices are printed without decimals and others with one decimal: 100.0 shows as
        // 100 followed by the unit, and 12.5 as 12.5 followed by the unit.
        if (tradePrice == tradePrice.intValue()) {
            goodsCellView.priceView.setText(String.format("%d%s",
                    tradePrice.intValue(), tradeUnit));
        } else {
            goodsCellView.priceView.setText(String.format("%.01f%s", tradePrice, tradeUnit));
        }

        Integer limitVip = goods.getLimitVip();
        // A positive limitVip shows the minimum VIP level, so 3 gives VIP3 followed by the level
        // text. Otherwise the label is made INVISIBLE, so it still takes up its space.
        if (limitVip > 0) {
            goodsCellView.productLimitView.setText(String.format("VIP%d 级以上", limitVip));
            goodsCellView.productLimitView.setVisibility(View.VISIBLE);
        } else {
            goodsCellView.productLimitView.setVisibility(View.INVISIBLE);
        }

        Integer tradeType = goods.getTradeType();
        // tradeType 0 is a limited exchange and 1 is a lucky draw, each with its own button text,
        // tag text and tag background. Any other value keeps the cell's defaults and logs a
        // warning.
        if (tradeType == 0) {
            goodsCellView.exchangeView.setText("立即兑换");
            goodsCellView.productTagView.setText("限量兑换");
            goodsCellView.productTagView.setBackgroundResource(R.drawable.award_yellow_tag);
        } else if (tradeType == 1) {
            goodsCellView.exchangeView.setText("立即参与");
            goodsCellView.productTagView.setText("幸运抽奖");
            goodsCellView.productTagView.setBackgroundResource(R.drawable.award_orange_tag);
        } else {
            Log.w(logTag, "unknow type" + tradeType);
        }

        // Tapping a cell opens the product detail screen, with the goods id in the bundle under
        // GOODS_ID_KEY.
        goodsCellView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt(ProductDetailFragment.GOODS_ID_KEY, goods.getGoodsId());
            toFragment(v, ProductDetailFragment.class.getName(), bundle);
        });
    }

    /**
     * 加载签到天数
     *
     * @param signDaysNumber 当前签到天数
     */
    private void bindSignDayCount(int signDaysNumber) {
        // Splits the count into decimal digits, most significant first, by inserting each
        // remainder at the front; for 125 the list goes [5], then [2, 5], then [1, 2, 5].
        List<Integer> signDaysNumberList = new ArrayList<>();
        int signDaysNumberTemp = signDaysNumber;
        while (signDaysNumberTemp > 0) {
            signDaysNumberList.add(0, signDaysNumberTemp % 10);
            signDaysNumberTemp /= 10;
        }
        // A count of zero or less yields no digits, so the container is not cleared and keeps
        // whatever digits it already held.
        if (signDaysNumberList.size() > 0) {
            signDaysContainer.removeAllViews();
            for (int i = 0; i < signDaysNumberList.size(); i++) {
                // inflate with a parent attaches the new view to signDaysContainer, so after
                // removeAllViews the child at index i is the view just inflated. The cast expects
                // the layout root to be a TextView.
                View.inflate(getContext(), R.layout.new_sign_number, signDaysContainer);
                TextView number = ((TextView) signDaysContainer.getChildAt(i));
                number.setText(String.valueOf(signDaysNumberList.get(i)));
            }
        }
    }

    private void bindTaskList(TaskList taskList) {
        // The task list is rebuilt from scratch on every load: the daily group comes before the
        // VIP group, and either is skipped when null or empty. taskList itself must not be null.
        taskContainer.removeAllViews();
        List<Task> dayTasks = taskList.getDayTask();
        if (dayTasks != null && !dayTasks.isEmpty()) {
            addTaskGroup("今日任务", dayTasks, false);
        }

        List<Task> vipTasks = taskList.getVipTask();
        if (vipTasks != null && !vipTasks.isEmpty()) {
            // The VIP group is passed as the last group, so its divider is hidden; if only the
            // daily group is shown, its divider stays visible.
            addTaskGroup("VIP升级任务", vipTasks, true);
        }
    }

    private void addTaskGroup(String groupName, List<Task> tasks, boolean isLastGroup) {
        final Context context = getContext();
        // Inflated without a parent, and added to taskContainer only after all its tasks are
        // filled in.
        View groupView = View.inflate(context, R.layout.new_sign_task_group, null);
        TextView groupNameView = (TextView) groupView.findViewById(R.id.groupName);
        groupView.findViewById(R.id.viewMore)
                .setOnClickListener(v -> toFragment(v, TaskFragment.class.getName()));
        groupNameView.setText(groupName);

        LinearLayout childContainer = (LinearLayout) groupView.findViewById(R.id.childContainer);
        int childHeight = DensityUtil.dip2px(60);

        for (Task task : tasks) {
            NewSignPreference preference = new NewSignPreference(context);

            preference.getTitleView().setText(task.getName());
            preference.getIconView().setImageURI(task.getIcon());
            preference.getSubTitleView().setText(task.getRewardtext());

            Integer status = task.getStatus();
            Integer applystatus = task.getApplystatus();
            String descText;

            // The state text is chosen in order. A positive applystatus wins and shows unclaimed;
            // otherwise status 1 shows done and disables the state text, status 0 shows in
            // progress, and any other status shows unclaimed.
            if (applystatus != null && applystatus > 0) {
                descText = "未领取";
                preference.getMoreTextView().setEnabled(true);
            } else if (status == 1) {
                descText = "已完成";
                preference.getMoreTextView().setEnabled(false);
            } else {
                preference.getMoreTextView().setEnabled(true);
                descText = (status == 0) ? "进行中" : "未领取";
            }

            preference.getMoreTextView().setText(descText);
            preference.getMoreIconView().setVisibility(View.GONE);
            preference.setMinimumHeight(childHeight);

            // Tapping a task builds the task detail address from its id and passes it as root_url
            // to a plugin screen started through UIHelper.PluginBuilder.
            preference.setOnClickListener(v -> {
                String taskDetailUrl = String.format("http://bbs.forum.example/app/taskdetail/taskid/%s", task.getId());
                Bundle mBundle = new Bundle();
                mBundle.putString("root_url", taskDetailUrl);
                new UIHelper.PluginBuilder("500001", 5)
                        .withExtBundle(mBundle)
                        .startActivity(getActivity());
            });
            childContainer.addView(preference);
        }
        groupView.findViewById(R.id.divider).setVisibility(
                isLastGroup ? View.GONE : View.VISIBLE);

        taskContainer.addView(groupView);
    }

    /**
     * 给flownlayout赋七日签到的数据
     *
     * @param days 七日签到的list
     */
    private void bindSevenDays(List<NewSignData.SignStatus> days) {
        // A null list returns early and leaves the previous cells in place.
        if (days == null) return;
        // Each cell is one seventh of the display width less a fixed margin. For example, with
        // 1080 px and dip2px(16) returning 48, gridWidth is (1080 - 48) / 7 = 147 px, with the
        // remainder dropped by integer division.
        int gridWidth = (Device.DISPLAY_WIDTH - DensityUtil.dip2px(16)) / 7;
        sevenDayContainer.removeAllViews();
        for (int i = 0; i < days.size(); i++) {
            View cell = View.inflate(getContext(), R.layout.new_sign_day_cell, null);
            NewSignData.SignStatus bean = days.get(i);
            TextView dayView = (TextView) cell.findViewById(R.id.dayView);
            dayView.setText(String.format("%d天", bean.getId()));
            TextView expView = (TextView) cell.findViewById(R.id.expView);
            expView.setText(String.format("%d经验", bean.getExp()));
            // The selected state marks a day that has already been signed.
            cell.setSelected(bean.getHasSign());
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(gridWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            cell.setLayoutParams(layoutParams);
            sevenDayContainer.addView(cell);
            // The seventh entry, index 6, loses its day label and gets the gift background
            // instead; a list shorter than seven has no gift cell.
            if (i == 6) {
                dayView.setBackgroundResource(R.drawable.new_sign_gift_bg);
                dayView.setText("");
            }
        }
    }

    /**
     * Fetches the sign-in rules text and shows it in a dialog. Failures are only printed, with no
     * toast.
     */
    final void loadSignDesc() {
        UserApi.getSignDesc()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object t) {
                        showDescriptionDialog((BaseResult) t);
                    }

                    private void showDescriptionDialog(BaseResult baseResult) {
                        // Only a result with SUCCESS_CODE opens the dialog.
                        if (baseResult != null && baseResult.code == BaseResult.SUCCESS_CODE) {
                            SimpleDialog dialog = new SimpleDialog(getContext(), Gravity.CENTER);
                            // This local rootView hides the fragment's field of the same name
                            // inside the handler.
                            View rootView = View.inflate(getContext(), R.layout.new_sign_description_dialog, null);
                            rootView.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.new_sign_dialog_width));
                            dialog.setContentView(rootView);

                            rootView.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
                            // The task link opens the task list without dismissing the dialog.
                            rootView.findViewById(R.id.toTaskView).setOnClickListener(v -> toFragment(v, TaskFragment.class.getName()));
                            // The text holds one rule per segment, separated by a vertical bar
                            // that is escaped because split takes a regular expression. For a||b
                            // the pieces are a, an empty string and b, and the empty piece is
                            // skipped below.
                            String[] strings = baseResult.data.toString().split("\\|");
                            LinearLayout container = (LinearLayout) rootView.findViewById(R.id.container);
                            int size = DensityUtil.dip2px(5.33f);
                            int padding = DensityUtil.dip2px(10f);
                            int minHeight = DensityUtil.dip2px(32f);

                            for (String string : strings) {
                                if (TextUtils.isEmpty(string)) continue;
                                TextView descView = new TextView(getContext());
                                descView.setMinHeight(minHeight);
                                descView.setGravity(Gravity.CENTER_VERTICAL);
                                descView.setTextColor(getResources().getColor(R.color.all3));
                                descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                Drawable drawable = getResources().getDrawable(R.drawable.yellow_point);
                                // setCompoundDrawables uses the drawable's bounds as given, so the
                                // bounds are set to the bullet size first.
                                drawable.setBounds(0, 0, size, size);
                                descView.setCompoundDrawables(drawable, null, null, null);
                                descView.setCompoundDrawablePadding(padding);
                                descView.setText(string);
                                container.addView(descView);
                            }
                            dialog.show();
                        }
                    }
                });
    }
}
