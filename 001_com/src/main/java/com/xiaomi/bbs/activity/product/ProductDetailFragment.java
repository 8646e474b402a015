/*
 * Shows one goods item and lets the user exchange it or enter its lottery. On the first onResume,
 * initViews builds the views, reads the goods id from the arguments and calls loadGoods. loadGoods
 * fetches the goods; bindGoodsState then sets the confirm button's label and enabled state, and
 * bindGoodsAdapters fills a vlayout DelegateAdapter with gallery, title, tabs and one detail
 * section. The confirm button goes through onClick to confirmExchange (confirm dialog first) or
 * exchangeGoods (immediate request), and server codes pick a toast, a reload or
 * showExchangeResultDialog. Result dialog buttons that open another page set needReload, so the
 * next onResume reloads; scrolling fades the nav bar in through updateNavAlpha.
 */
package com.xiaomi.bbs.activity.product;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.product.adapter.ProductDescAdapter;
import com.xiaomi.bbs.activity.product.adapter.ProductGalleryAdapter;
import com.xiaomi.bbs.activity.product.adapter.ProductInfoAdapter;
import com.xiaomi.bbs.activity.product.adapter.ProductTitleAdapter;
import com.xiaomi.bbs.activity.product.adapter.ProductViewHolder;
import com.xiaomi.bbs.activity.product.model.ExchangeResult;
import com.xiaomi.bbs.activity.product.widget.ProductExchangeDialog;
import com.xiaomi.bbs.adapter.TabsAdapter;
import com.xiaomi.bbs.fragment.SimpleFragment;
import com.xiaomi.bbs.model.Goods;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.activity.usercenter.ExpFragment;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.dialog.SimpleDialog;
import com.xiaomi.bbs.widget.tablayout.TabIconView2;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ProductDetailFragment extends SimpleFragment implements TabsAdapter.OnTabClickListener {
    /**
     * Log tag: the short class name, used when warning about an unknown trade way.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Argument key for the goods id. initViews reads it with -1 as the default, and -1 is treated
     * as a missing id.
     */
    public static String GOODS_ID_KEY = "goods_id_key";

    private View navBar;
    private TextView productName;

    private DelegateAdapter delegateAdapter;
    private RecyclerView.RecycledViewPool recycledViewPool;
    private RecyclerView recyclerView;

    private View confirmContainer;
    private TextView confirmButton;
    private TabIconView2 backButton;
    private TabIconView2 shareButton;

    /**
     * Goods id from the arguments. -1 means missing, and onResume checks it again before
     * reloading.
     */
    private int goodsId;

    /**
     * Last goods item stored by bindGoodsAdapters. It is null until the first successful load and
     * is read by the confirm and exchange paths and by createDetailAdapter.
     */
    private Goods goods;

    /**
     * Scroll distance in pixels before the gallery top starts fading in the nav bar; set once in
     * initViews.
     */
    private float scrollRange;

    /**
     * Host activity, cast in onViewCreated; updateNavAlpha uses its tint manager for the status
     * bar color.
     */
    private BaseActivity activity;

    private final int viewTypeGallery = 3;
    private final int viewTypeTitle = 2;
    private final int viewTypeTabs = 1;
    private final int viewTypeDesc = 1;
    private final int viewTypeInfo = 2;
    private final int viewTypeEmpty = 3;

    /**
     * Package-private so the result dialog listeners can set it after opening another page.
     * onResume reloads the goods once and then clears it.
     */
    boolean needReload;
    
    private View noContentArea;
	/**
	 * Null until the first initViews, so onResume builds the views and listeners only once.
	 */
	private View rootView;

    @Override
    protected int getLayoutRes() {
        return R.layout.product_detail_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a BaseActivity or this cast throws. The shared title bar is hidden
        // because the fragment's own navBar takes its place.
        activity = (BaseActivity) getActivity();

        activity.setTintColor(Color.TRANSPARENT);
        activity.canSlideFinish(false);// 取消右滑返回
        activity.findViewById(R.id.title_bar_container).setVisibility(View.GONE);
    }


    /**
     * On the first resume, needReload is false and rootView is null, so initViews builds
     * everything and starts the first load. Later resumes reload only when a dialog listener has
     * set needReload, and they finish the page if the id is -1.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needReload) {
            if (goodsId == -1) {
            	ToastUtil.show("参数错误");
                getActivity().finish();
            } else {
                loadGoods();
                needReload = false;
            }
        } else {
        	if (rootView == null) {
        		initViews();
        	}
            hideCover();
        }
    }


    /**
     * Finds the views and wires the back and confirm buttons. It sets up the vlayout adapter,
     * reads the goods id and starts loading, then attaches the scroll listener that drives the nav
     * bar fade.
     */
    private void initViews() {
    	rootView = getRootView();
        navBar = rootView.findViewById(R.id.navBar);

        productName = (TextView) rootView.findViewById(R.id.productName);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecycleView);

        // 确认按钮
        confirmContainer = rootView.findViewById(R.id.confirmContainer);
        confirmButton = (TextView) rootView.findViewById(R.id.confirmBtn);

        // 返回 分享
        backButton = (TabIconView2) rootView.findViewById(R.id.back_btn);
        shareButton = (TabIconView2) rootView.findViewById(R.id.share_btn);
        //加载失败后呈现区块
        noContentArea = rootView.findViewById(R.id.no_content_display_area);

        backButton.init(R.drawable.product_detail_back_icon, R.drawable.product_detail_back_orange_icon);
        shareButton.init(R.drawable.product_detail_share_icon, R.drawable.product_detail_share_orange_icon);
        // Share stays invisible, although its icon still receives fade updates in updateNavAlpha.
        shareButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(BackClickListener.create(this));
        confirmButton.setOnClickListener(TradeClickListener.create(this));
        final VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager);
        recycledViewPool = new RecyclerView.RecycledViewPool();
        // View type 0 may keep up to 20 recycled views; the same pool is also given to the gallery
        // adapter.
        recycledViewPool.setMaxRecycledViews(0, 20);
        recyclerView.setRecycledViewPool(recycledViewPool);
        recyclerView.setAdapter(delegateAdapter);
        // 获取商品详情

        Bundle arguments = getArguments();
        // Missing arguments and a missing id both end the page with a parameter-error toast
        // instead of loading.
        if (arguments != null) {
            goodsId = arguments.getInt(GOODS_ID_KEY, -1);
            if (goodsId == -1) {
            	ToastUtil.show("参数错误");
                getActivity().finish();
            } else {
                loadGoods();
            }
        } else {
        	ToastUtil.show("参数错误");
            getActivity().finish();
        }
        final int tintHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        // Example: display width 1080, status bar 60 and title bar 150 give a scrollRange of 870.
        scrollRange = (Device.DISPLAY_WIDTH - Device.STATUS_BAR_HEIGHT) - tintHeight;

        // scroll 时改变 actionBar 显示
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The fade varies only while adapter position 0, the gallery, is the first child.
                // With scrollRange 870 and title bar 150, a top of -800 gives translation 70 and
                // alpha 0, and a top of -900 gives -30 and alpha 0.2. A top of -1020 or lower
                // reaches alpha 1 after clamping, and once the gallery scrolls away alpha is 1.
                final View child = recyclerView.getChildAt(0);
                if (layoutManager.getPosition(child) == 0) {
                    float translation = layoutManager.getDecoratedTop(child) + scrollRange;
                    if (translation > 0) {
                        updateNavAlpha(0f);
                    } else {
                        updateNavAlpha(-translation / tintHeight);
                    }
                } else {
                    updateNavAlpha(1f);
                }
            }

        });
    }

    /**
     * Called by TradeClickListener. Trade type 0 asks for confirmation before the request, and any
     * other type sends the request at once.
     */
    final void onClick(){
        if (goods.getTradeType() == 0) {
            confirmExchange();
        } else {
            exchangeGoods();
        }
    }

    /**
     * 获取商品详情
     */
    private void loadGoods() {
        // Responses are handled on the main thread. A Goods payload rebinds the button state and
        // the sections, a String payload is shown as a toast, and anything else is ignored.
        UserApi.getGoods(goodsId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only reveals the no-content area; the button and
                        // sections keep whatever they showed before.
                        e.printStackTrace();
                        noContentArea.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onNext(BaseResult result) {
                        handleResult(result);
                    }

                    private void handleResult(BaseResult result) {
                        if (result != null) {
                            if (result.data instanceof Goods) {
                                Goods goods = (Goods) result.data;
                                bindGoodsState(goods);
                                // bindGoodsAdapters appends, so existing sections are cleared
                                // first; otherwise a reload would stack a second gallery, title
                                // and tabs.
                                if(delegateAdapter.getAdaptersCount() != 0){
                                    delegateAdapter.clear();
                                }
                                bindGoodsAdapters(goods);
                            } else if(result.data instanceof String){
                                String msg = (String) result.data;
                                ToastUtil.show(msg);
                            }
                        }
                    }
                });

    }

    /**
     * Sets the product name, then the confirm button from the trade time window, then from the
     * qualified status. Times are compared in seconds: currentTimeMillis divided by 1000 against
     * the goods start and end values.
     */
    private void bindGoodsState(Goods goods) {

        productName.setText(goods.getGoodsShowName());
        Integer tradeType = goods.getTradeType();
        // A missing trade type hides the whole confirm area and skips every later check.
        if (tradeType == null) {
            confirmContainer.setVisibility(View.GONE);
            return;
        } else {
            confirmContainer.setVisibility(View.VISIBLE);
        }

        long curTime = System.currentTimeMillis() / 1000;
        Integer startTime = goods.getTradeStartTime();
        Integer endTime = goods.getTradeEndTime();

		// Starts disabled so that only the open-window branches below enable it.
		confirmButton.setEnabled(false);
        // Exchange (type 0) treats the start and end seconds themselves as open. For example, with
        // start 100 and end 200, a current time of 100 or 200 enables the button.
        if (tradeType == 0) {
            if (curTime < startTime) {
                confirmButton.setText("即将开始");
            } else if (curTime > endTime) {
                confirmButton.setText("已结束");
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
                confirmButton.setText("立即兑换");
            }
        } else {
            // Other types use strict bounds: at exactly the start or end second no branch matches,
            // so the button stays disabled with whatever text it already had.
            if (curTime < startTime) {
                confirmButton.setText("即将开始");
            } else if (startTime < curTime && curTime < endTime) {
                confirmButton.setEnabled(true);
                confirmButton.setText("立即参与");
            } else if (curTime > endTime) {
                confirmButton.setText("已结束");
                confirmButton.setEnabled(false);
            }
        }

        confirmButton.setVisibility(View.VISIBLE);

        // The status only changes a button that the time window left enabled. The exception is a
        // null or unlisted status, which hides the button while the confirm area stays visible.
        Integer status = goods.getQualifiedStatus();
        if(status != null){
            // Status 3: already exchanged or already joined.
            if (status == 3){
                if (confirmButton.isEnabled()) {
                    if (tradeType == 0) {
                        confirmButton.setText("已兑换");
                    } else {
                        confirmButton.setText("已参与");
                    }
                    confirmButton.setEnabled(false);
                }
            }else if(status == 2){
                // Status 2 disables an exchange as level too low, but a lottery stays enabled and
                // is relabeled to join.
                if(confirmButton.isEnabled()){
                    if (tradeType == 0) {
                        confirmButton.setText("等级不足");
                        confirmButton.setEnabled(false);
                    } else {
                        confirmButton.setEnabled(true);
                        confirmButton.setText("立即参与");
                    }
                }
            } else if(status == 1){
                // Status 1 checks the stock: null, zero or below marks the button as sold out.
                Integer stock = goods.getStock();
                if(confirmButton.isEnabled() && (stock == null || stock <= 0)) {
                    confirmButton.setText("已兑完");
                    confirmButton.setEnabled(false);
                }
            } else {
                confirmButton.setVisibility(View.INVISIBLE);
            }
        }else{
            confirmButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 立即兑换
     */

    private void exchangeGoods() {

        // Direct request, used for non-zero trade types. Without a network it only shows a toast,
        // and without loaded goods or an id it does nothing.
        if(Utils.Network.isNetWorkConnected(getContext())){
            if (goods != null && goods.getGoodsId() != null) {
                UserApi.exchangeProduct(goods.getGoodsId().toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(BaseResult result) {
                                handleResult(result);
                            }

                            private void handleResult(BaseResult result) {
                                // On success, inner code 0 shows the join-success dialog and marks
                                // the button joined locally without reloading, while a non-zero or
                                // missing inner code shows its description as a toast. 10003 shows
                                // a toast and reloads the goods, the four listed codes open the
                                // matching result dialog, and anything else shows the message as a
                                // toast.
                                if (result.code == BaseResult.SUCCESS_CODE) {
                                    if (result.data instanceof ExchangeResult) {
                                        // 0  成功
                                        ExchangeResult exchangeResult = (ExchangeResult) result.data;
                                        Integer code = exchangeResult.getCode();
                                        if (code != null) {
                                            if (code == 0) {
                                                // 兑换成功
                                                showExchangeResultDialog(code);
                                                confirmButton.setText("已参与");
                                                confirmButton.setEnabled(false);
                                            } else {
                                            	ToastUtil.show(exchangeResult.getDesc());
                                            }
                                        } else {
                                        	ToastUtil.show(exchangeResult.getDesc());
                                        }
                                    } else {
                                    	ToastUtil.show(R.string.operation_error);
                                    }
                                } else if (result.code == 10003) {
                                    ToastUtil.show(result.msg);
                                    loadGoods();
                                } else if (result.code == 10010
                                        || result.code == 10011
                                        || result.code == 10017
                                        || result.code == 10018) {
                                    showExchangeResultDialog(result.code);
                                } else {
                                    ToastUtil.show(result.msg);
                                }
                            }
                        });
            }
        } else {
            com.xiaomi.bbs.util.ToastUtil.show(R.string.network_error);
        }
    }


    /**
     * Builds the result dialog on the same layout as the confirm dialog and picks the title,
     * message and button action by code; the close control always dismisses. Callers pass only 0,
     * 10010, 10011, 10017 and 10018; any other code keeps the layout's texts and leaves the button
     * without a listener.
     */
    private void showExchangeResultDialog(int code) {
        SimpleDialog dialog = new SimpleDialog(getContext(), Gravity.CENTER);
        View root = View.inflate(getContext(), R.layout.product_exchange_confirm_dialog, null);
        root.findViewById(R.id.close).setOnClickListener(DismissClickListener.create(dialog));
        TextView dialogMessage = (TextView) root.findViewById(R.id.dialog_message);
        TextView dialogTitle = (TextView) root.findViewById(R.id.dialog_title);

        TextView dialogConfirmButton = (TextView) root.findViewById(R.id.confirmBtn);
        switch (code){
            case 0:
                dialogTitle.setVisibility(View.VISIBLE);
                dialogTitle.setText("参与成功");
                dialogMessage.setVisibility(View.VISIBLE);
                dialogMessage.setText("抽奖结束时会以系统通知形式告知您中奖结果");
                dialogConfirmButton.setText("去看看其他福利");
                // After a successful entry, the button leaves the page by finishing the host
                // activity.
                dialogConfirmButton.setOnClickListener(FinishClickListener.create(this));
                break;
            case 10018:
                dialogTitle.setVisibility(View.VISIBLE);
                dialogTitle.setText("您的经验不足！");
                dialogMessage.setVisibility(View.GONE);
                dialogConfirmButton.setText("赚经验");
                dialogConfirmButton.setOnClickListener(FragmentDialogClickListener.create(this, dialog));
                break;
            case 10010:
            case 10011:
                dialogTitle.setVisibility(View.VISIBLE);
                dialogTitle.setText("您的等级不足！");
                dialogMessage.setVisibility(View.GONE);
                dialogConfirmButton.setText("去升级");
                // The upgrade and earn-coins listeners both open TaskFragment and set needReload,
                // so returning to this page refreshes the goods.
                dialogConfirmButton.setOnClickListener(UpgradeClickListener.create(this,dialog));
                break;
            case 10017:
                dialogTitle.setVisibility(View.VISIBLE);
                dialogTitle.setText("您的金币不足！");
                dialogMessage.setVisibility(View.GONE);
                dialogConfirmButton.setText("赚金币");
                dialogConfirmButton.setOnClickListener(EarnCoinClickListener.create(this, dialog));
                break;
        }
        dialog.setContentView(root);
        dialog.show();

    }


    /**
     * 确认兑换商品
     */
    private void confirmExchange() {
    	
        // Type 0 path. It does nothing without loaded goods and an id, and the request is sent
        // only when the confirm dialog's listener calls onConfirm.
        if(goods != null && goods.getGoodsId() != null){
            showExchangeConfirmDialog(new ExchangeConfirmListener() {
                @Override
                public void onConfirm() {
                    // 兑换商品
                    UserApi.exchangeProduct(goods.getGoodsId().toString())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<BaseResult>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        	ToastUtil.show("兑换失败");
                                        }
                                    });

                                }

                                @Override
                                public void onNext(BaseResult result) {
                                    handleResult(result);
                                }

                                public void handleResult(BaseResult result) {
                                    if (result != null){
                                        if (result.code == BaseResult.SUCCESS_CODE) {
                                            if (result.data instanceof ExchangeResult) {
                                                // 0  成功
                                                ExchangeResult exchangeResult = (ExchangeResult) result.data;
                                                Integer code = exchangeResult.getCode();
                                                // Success shows ProductExchangeDialog with the
                                                // result and then reloads the goods, so the button
                                                // state comes from the server again rather than
                                                // being set here.
                                                if (code != null && code == 0) {
                                                    // 兑换成功
                                                    ProductExchangeDialog resultDialog = new ProductExchangeDialog(getContext());
                                                    resultDialog.setData(exchangeResult);
                                                    resultDialog.show();
                                                    // 重新加载商品
                                                    loadGoods();
                                                } else {
                                                	ToastUtil.show(exchangeResult.getDesc());
                                                }
                                            }else if(result.data instanceof String){
                                                String msg = (String) result.data;
                                            	ToastUtil.show(msg);
                                            }
                                        } else if (result.code == 10003) {
                                        	ToastUtil.show(result.msg);
                                            loadGoods();
                                        } else if (result.code == 10010
                                                || result.code == 10011
                                                || result.code == 10017
                                                || result.code == 10018) {
                                            showExchangeResultDialog(result.code);
                                        } else {
                                        	ToastUtil.show(result.msg);
                                        }
                                    }
                                }
                            });
                }
            });
        }
    }


    /**
     * 确认兑换商品对话框
     */
    private void showExchangeConfirmDialog(ExchangeConfirmListener listener) {
        // The message combines the trade kind, price and unit. Type 1 is a lottery and anything
        // else an exchange; way 0 is coins and 1 experience, while other values leave the unit
        // empty and log a warning. For example, type 0, price 100 and way 0 give "本次兑换将消耗 100 金币".
        Context ctx = getContext();
        SimpleDialog dialog = new SimpleDialog(ctx, Gravity.CENTER);
        View root = View.inflate(ctx, R.layout.product_exchange_confirm_dialog, null);
        TextView tv = (TextView) root.findViewById(R.id.dialog_message);
        root.findViewById(R.id.close).setOnClickListener(DialogClickListener.create(dialog));
        root.findViewById(R.id.confirmBtn).setOnClickListener(PagerDialogClickListener.create(listener, dialog));
        Integer tradeWay = goods.getTradeWay();
        String strType = "";
        if (tradeWay == 0) {
            strType = "金币";
        } else if (tradeWay == 1) {
            strType = "经验";
        } else {
            Log.w(tag, "unknow way " + tradeWay);
        }
        String strTradeType = goods.getTradeType() == 1 ? "抽奖" : "兑换";
        tv.setText(String.format("本次%s将消耗 %s %s", strTradeType , goods.getTradePrice(), strType));
        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * 绑定adapter数据
     * @param goods
     */
    private void bindGoodsAdapters(Goods goods) {
        // Stored first because createDetailAdapter reads this.goods for the info section.
        this.goods = goods;

        // 商品图片
        delegateAdapter.addAdapter(new ProductGalleryAdapter(getContext(), goods.getGoodsBanner(), recycledViewPool));

        // 商品标题
        delegateAdapter.addAdapter(new ProductTitleAdapter(getContext(), goods));

        // tabs adapter
        ArrayList<String> tabs = new ArrayList<>();
        // Adapter order is fixed: gallery, title, tabs, then one detail section as the fourth;
        // onTabClick depends on that count.
        List<Goods.DetailTab> detailTabs = goods.getDetailTabs();
        for (Goods.DetailTab tab : detailTabs) {
            tabs.add(tab.tabName);
        }
        // Overrides only view creation, so tab rows use product_tabs_layout while binding stays
        // with TabsAdapter.
        TabsAdapter adapter = new TabsAdapter(getContext(), tabs) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return new ProductViewHolder(inflater.inflate(R.layout.product_tabs_layout, parent, false));
            }
        };

        adapter.setOnTabClickListener(this);
        delegateAdapter.addAdapter(adapter);

        // 商品描述
        if (detailTabs.size() > 0) {
            // Only the first tab's section is shown at start. If it yields no adapter, only three
            // adapters exist until a tab is clicked.
            Goods.DetailTab tab = detailTabs.get(0);
            DelegateAdapter.Adapter descAdapter = createDetailAdapter(tab);
            if (descAdapter != null) {
                delegateAdapter.addAdapter(descAdapter);
            }
        }

        delegateAdapter.notifyDataSetChanged();
        
    }

    /**
     * Swaps the detail section for the clicked tab. More than three adapters means a section is
     * showing, so the last one is removed before the new one is added; for example, 4 adapters
     * become 3 and then 4 again. An out-of-range position or a tab with no adapter keeps the
     * current section.
     */
    @Override
    public void onTabClick(int position) {
        if (goods != null && goods.getDetailTabs() != null) {
            List<Goods.DetailTab> tabs = goods.getDetailTabs();
            if (tabs.size() > position) {
                DelegateAdapter.Adapter adapter = createDetailAdapter(tabs.get(position));
                if (adapter != null) {
                    if (delegateAdapter.getAdaptersCount() > 3) {
                        delegateAdapter.removeLastAdapter();
                    }
                    delegateAdapter.addAdapter(adapter);
                    delegateAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Requires a viewType and a non-empty tabName. Type 1 gives the description list, or null if
     * the list is missing, and type 2 shows info from the whole stored goods. Type 3 and any other
     * value give null, so no section is added.
     */
    private DelegateAdapter.Adapter createDetailAdapter(Goods.DetailTab tab) {
        if (tab != null
                && tab.viewType != null
                && !TextUtils.isEmpty(tab.tabName)) {
            if (tab.viewType == 1) {
                List<String> desc = tab.goodsDesc;
                if (desc != null) {
                    return new ProductDescAdapter(getContext(), desc);
                }
            } else if (tab.viewType == 2) {
                if(goods != null){
                    return new ProductInfoAdapter(getContext(), goods);
                }
            } else if (tab.viewType == 3) {

            }
        }
        return null;
    }

    /**
     * Takes alpha from 0 (transparent nav bar) to 1 (opaque). Values above 1 are clamped, and the
     * scroll listener never passes a negative one. For example, 0.2 sets a background alpha of 51
     * and passes 0.8 to both icons.
     */
    private void updateNavAlpha(float alpha) {
        if (alpha > 1f) alpha = 1f;
        if (navBar != null && navBar.getBackground() != null) {
            //alpha = 0~1
            int backgroundAlpha = (int) (255 * alpha);
            // mutate keeps the alpha change from reaching other users of the same drawable.
            navBar.getBackground().mutate().setAlpha(backgroundAlpha);
            backButton.transformPage(1 - alpha);
            shareButton.transformPage(1 - alpha);
            if (activity.tintManager != null) {
                // The status bar tint is all or nothing: opaque white at 1 and transparent
                // otherwise. This also rewrites alpha, so when a tint manager exists the product
                // name snaps between hidden and shown instead of fading.
                alpha = (alpha == 1f ? 1f : 0f);
                activity.tintManager.setTintColor(Color.argb((int) (alpha * 255), 255, 255, 255));
            }
            productName.setAlpha(alpha);
        }


    }

    /** The close button of the exchange confirm dialog. */
    static void handleDialogDismiss(SimpleDialog dialog, View v) {
        dialog.dismiss();
    }

    /** "Earn experience" in the exchange result dialog: the experience page, then reload on return. */
    void handleExchangeDialogClick(SimpleDialog dialog, View v) {
        // Same steps as UpgradeClickListener, but it opens ExpFragment.
        Utils.DispatchAction.toFragment(getContext(), ExpFragment.class.getName(), null);
        dialog.dismiss();
        needReload = true;
    }

    /** The confirm button of the exchange confirm dialog. */
    static void handlePagerDialogClick(ExchangeConfirmListener listener, SimpleDialog dialog, View v) {
        // The dialog closes before onConfirm runs, so it is gone while the request is in flight.
        dialog.dismiss();
        listener.onConfirm();
    }

    /**
     * Callback for the confirm dialog's accept action; the implementation in confirmExchange sends
     * the exchange request.
     */
    interface ExchangeConfirmListener {

        void onConfirm();
    }
}
