/*
 * Shows the logged-in member's coin and experience totals, avatar and VIP level badge above a
 * two-column grid of redeemable goods. Views are bound lazily on the first onResume, when
 * initViews also starts the goods request. Every onResume then calls refreshCoins, which fetches
 * fresh totals, writes them into the shared LoginManager user record and redraws the two counters.
 * Both requests deliver their results on the main thread. Taps on the coin, experience and avatar
 * areas open other fragments or dispatch a plugin action, and tapping a goods cell opens the
 * product detail fragment with that goods id.
 */
package com.xiaomi.bbs.activity.member;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.member.widget.GoodsItemDecoration;
import com.xiaomi.bbs.activity.product.ProductDetailFragment;
import com.xiaomi.bbs.activity.sign.NewSignHomeFragment;
import com.xiaomi.bbs.activity.usercenter.ExpFragment;
import com.xiaomi.bbs.activity.usercenter.GoldFragment;
import com.xiaomi.bbs.activity.usercenter.widget.GoodsCellView;
import com.xiaomi.bbs.fragment.SimpleFragment;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.model.Goods;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class MemberCenterFragment extends SimpleFragment {
    /**
     * Null until initViews runs; onResume uses it as the flag that decides whether views still
     * need binding.
     */
    private View rootView;
    private RecyclerView goodsList;
    private GoodsAdapter goodsAdapter;
    private TextView coinsView;
    private TextView expView;
    private SimpleDraweeView avatarView;
    private ImageView vipLevelView;
    private View coinsGroup;
    private View expGroup;
    private TextView emptyView;

    @Override
    protected int getLayoutRes() {
        return R.layout.member_center_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title and the menu view belong to the hosting activity, so the activity layout must
        // contain title_bar_menu_tv or the setText call throws NullPointerException.
        getActivity().setTitle("会员中心");

        TextView welfareCenter = (TextView) getActivity().findViewById(R.id.title_bar_menu_tv);
        welfareCenter.setText("我的福利");
        welfareCenter.setVisibility(View.VISIBLE);
        welfareCenter.setOnClickListener((v) -> onWelfareClick(v));
    }

    final void onWelfareClick(View v) {
        toFragment(v, MemberWelfareCenter.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // initViews runs only while rootView is null, normally just on the first resume, so the
        // goods request is sent then; coin totals refresh on every resume.
        if (rootView == null) {
            initViews();
        }
        refreshCoins();
    }

    private void initViews() {
        rootView = getRootView();

        goodsList = (RecyclerView) rootView.findViewById(R.id.mRecycleView);
        coinsView = (TextView) rootView.findViewById(R.id.coinsView);
        expView = (TextView) rootView.findViewById(R.id.expView);
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.avatarView);
        vipLevelView = (ImageView) rootView.findViewById(R.id.vipLevel);
        coinsGroup = rootView.findViewById(R.id.coinsGroup);
        expGroup = rootView.findViewById(R.id.expGroup);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);

        coinsGroup.setOnClickListener((v) -> onGoldClick(v));
        expGroup.setOnClickListener((v) -> onExpClick(v));
        avatarView.setOnClickListener((v) -> onLevelClick(v));

        LoginManager loginManager = LoginManager.getInstance();
        // Cached user record; when it is null, the counters, avatar and badge keep their layout
        // defaults.
        BbsUserInfoDetail user = loginManager.mBbsUserInfoDetail;
        if (user != null) {
            coinsView.setText(String.valueOf(user.coins));
            expView.setText(String.valueOf(user.experience));

            // The avatar is requested at 53dp converted to pixels; the URL, that size and 75 go to
            // ImageUtil unchanged.
            int avatarSize = DensityUtil.dip2px(53);
            avatarView.setImageURI(ImageUtil.xmTFSCompressWithQa(user.avatar, avatarSize, 75));

            // A missing level becomes 0, so the badge drawable name is user_info_level_0; a level
            // of 3 selects user_info_level_3.
            String levelSuffix = user.uvipLevel;
            if (levelSuffix == null) {
                levelSuffix = "0";
            }
            vipLevelView.setImageResource(Utils.Resources.getDrawableId(getContext(), "user_info_level_" + levelSuffix));
        }

        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        goodsList.setLayoutManager(mLayoutManager);

        goodsAdapter = new GoodsAdapter(getContext());
        goodsList.setAdapter(goodsAdapter);

        goodsList.addItemDecoration(new GoodsItemDecoration());

        // doAfterTerminate hides the loading cover after either completion or error, so a failed
        // request still removes it.
        UserApi.getGoodsList().observeOn(AndroidSchedulers.mainThread()).doAfterTerminate(() -> {
            dismissCover();
        }).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only printed; the empty view keeps its current state.
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                handleGoodsList((BaseResult) o);
            }

            @SuppressWarnings("unchecked")
            public void handleGoodsList(BaseResult result) {
                if (result != null) {
                    if (result.data instanceof List) {
                        goodsAdapter.addGoods((List<Goods>) result.data);
                        if (goodsAdapter.getItemCount() == 0) {
                            emptyView.setText("暂无福利，稍后再来");
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                    } else if (result.data instanceof String) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(result.data.toString());
                    }
                }
            }
        });
    }

    final void onGoldClick(View v) {
        toFragment(v, GoldFragment.class.getName());
    }

    final void onExpClick(View v) {
        toFragment(v, ExpFragment.class.getName());
    }

    final void onLevelClick(View v) {
        openLevelPlugin();
    }

    private void openLevelPlugin() {
        // Fixed JSON describing a plugin action. It is parsed into a DispatchActionEntity and
        // dispatched from the hosting activity, which must be an AccountActivity.
        String dataString = "{\n    \"action_type\": \"plugin\",\n    \"id\": \"500001\",\n    \"uri\": \"http://backend.example/bbsapp/forum/submodule/v/4/plugin/5\",\n    \"header\": true,\n    \"need_login\": true,\n    \"extra\": {\n        \"root_url\": \"http://forum.example/app/level\"\n    },\n    \"log_code\": \"3_grade\"\n}";
        try {
            DispatchActionEntity dispatchActionEntity = new DispatchActionEntity(new JSONObject(dataString));
            AccountActivity activity = (AccountActivity) getContext();
            Utils.DispatchAction.dispatch(dispatchActionEntity, activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void dismissCover() {
        hideCover();
    }

    /**
     * Skipped when not logged in, leaving whatever initViews displayed.
     */
    private void refreshCoins() {
        LoginManager loginManager = LoginManager.getInstance();
        if (loginManager.hasLogin()) {
            UserApi.totalcoin().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(Object o) {
                    handleTotalCoin((BaseResult) o);
                }

                public void handleTotalCoin(BaseResult result) {
                    if (result != null) {
                        // Expects a map with coins and exp keys. Only Double values are stored:
                        // coins as is, and exp truncated to a whole-number string, so 1250.0
                        // becomes 1250. Values of any other type leave the stored field unchanged.
                        if (result.data instanceof Map) {
                            Object coins = ((Map<String, Object>) result.data).get("coins");
                            Object exp = ((Map<String, Object>) result.data).get("exp");
                            BbsUserInfoDetail user = loginManager.mBbsUserInfoDetail;
                            if (user != null) {
                                if (coins instanceof Double) {
                                    user.coins = (double) coins;
                                }
                                if (exp instanceof Double) {
                                    user.experience = ((Double) exp).longValue() + "";
                                }
                                // The views are null until initViews has run; the user record is
                                // updated either way.
                                if (coinsView != null && expView != null) {
                                    coinsView.setText(String.valueOf(user.coins));
                                    expView.setText(String.valueOf(user.experience));
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds goods in an ArrayList that grows through addGoods. Each cell is a GoodsCellView built
     * in code, coloured by its position and bound from one Goods item.
     */
    class GoodsAdapter extends RecyclerView.Adapter {
        private String logTag = getClass().getSimpleName();
        private Context context;
        private ArrayList<Goods> goods;

        GoodsAdapter(Context context) {
            this.context = context;
            goods = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGoodsHolder(parent, viewType);
        }

        /**
         * The second parameter receives the view type, not a position; neither it nor the parent
         * is used, so every holder wraps a new GoodsCellView.
         */
        public GoodsHolder createGoodsHolder(ViewGroup parents, int position) {
            return new GoodsHolder(new GoodsCellView(context));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGoodsHolder((GoodsHolder) holder, position);
        }

        public void bindGoodsHolder(GoodsHolder holder, int position) {
            GoodsCellView cell = (GoodsCellView) holder.itemView;
            // Colours cycle through CARDCOLORS; for example, with four colours, position 5 takes
            // index 1.
            int cardColorResId = position % NewSignHomeFragment.CARDCOLORS.length;
            int cardColor = NewSignHomeFragment.CARDCOLORS[cardColorResId];
            cell.setCustomColor(cardColor);
            bindGoods(cell, goods.get(position));
        }

        private void bindGoods(GoodsCellView goodsView, Goods goods) {
            goodsView.productNameView.setText(goods.getGoodsShowName());
            String goodsIcon = goods.getGoodsIcon();
            // Only http or https icons are loaded, at 52dp, with 75 passed just as for the avatar.
            if (URLUtil.isNetworkUrl(goodsIcon)) {
                int size = DensityUtil.dip2px(52);
                goodsView.iconView.setImageURI(ImageUtil.xmTFSCompressWithQa(goodsIcon, size, 75));
            }
            String tradePriceString = "";
            // tradeWay, tradePrice, limitVip and tradeType are unboxed, so a null from any of
            // these getters throws NullPointerException. A way of 0 suffixes the price with the
            // coin word and 1 with the experience word; other values log a warning and leave the
            // suffix empty.
            Integer tradeWay = goods.getTradeWay();
            if (tradeWay == 0) {
                tradePriceString = "金币";
            } else if (tradeWay == 1) {
                tradePriceString = "经验";
            } else {
                Log.w(logTag, "unknow way " + tradeWay);
            }
            Float tradePrice = goods.getTradePrice();
            // A whole price prints without decimals, so 200.0 gives 200 plus the suffix; any other
            // price prints with one decimal place, so 12.5 gives 12.5.
            if (tradePrice == tradePrice.intValue()) {
                goodsView.priceView.setText(String.format("%d%s", tradePrice.intValue(), tradePriceString));
            } else {
                goodsView.priceView.setText(String.format("%.01f%s", tradePrice, tradePriceString));
            }
            Integer limitVip = goods.getLimitVip();
            // A positive limit shows the VIP minimum, so 3 gives VIP3 followed by the level text;
            // zero or less hides the label but keeps its space.
            if (limitVip > 0) {
                goodsView.productLimitView.setText(String.format("VIP%d 级以上", limitVip));
                goodsView.productLimitView.setVisibility(View.VISIBLE);
            } else {
                goodsView.productLimitView.setVisibility(View.INVISIBLE);
            }
            Integer tradeType = goods.getTradeType();
            // Type 0 is labelled as a limited exchange with the yellow tag and type 1 as a lucky
            // draw with the orange tag; other types log a warning and keep whatever texts the cell
            // already had.
            if (tradeType == 0) {
                goodsView.exchangeView.setText("立即兑换");
                goodsView.productTagView.setText("限量兑换");
                goodsView.productTagView.setBackgroundResource(R.drawable.award_yellow_tag);
            } else if (tradeType == 1) {
                goodsView.exchangeView.setText("立即参与");
                goodsView.productTagView.setText("幸运抽奖");
                goodsView.productTagView.setBackgroundResource(R.drawable.award_orange_tag);
            } else {
                Log.w(logTag, "unknow type" + tradeType);
            }
            goodsView.setOnClickListener((v) -> openGoodsDetail(goods, v));
        }

        /**
         * Passes only the goods id, under GOODS_ID_KEY, to ProductDetailFragment.
         */
        private void openGoodsDetail(Goods goods, View v) {
            Bundle bundle = new Bundle();
            bundle.putInt(ProductDetailFragment.GOODS_ID_KEY, goods.getGoodsId());
            toFragment(v, ProductDetailFragment.class.getName(), bundle);
        }

        class GoodsHolder extends RecyclerView.ViewHolder {

            public GoodsHolder(View itemView) {
                super(itemView);
            }
        }

        public ArrayList<Goods> getGoods() {
            return goods;
        }

        public void clearGoods() {
            goods.clear();
        }

        /**
         * A null list is ignored; otherwise the items are appended and the whole grid is redrawn
         * through notifyDataSetChanged.
         */
        public void addGoods(List<Goods> moreGoods) {
            if (moreGoods != null) {
                goods.addAll(moreGoods);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return goods.size();
        }
    }
}
