package com.xiaomi.bbs.widget.smiley;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.imagecache.HttpImage;
import com.xiaomi.bbs.imagecache.ImageWorker;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.KeyBoardUtils;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SmileyPicker extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Preference key under which getKeyboardHeight stores the last measured keyboard height, in
     * pixels, as a long.
     */
    private static final String PREF_KEY_KEBOARD_HEIGHT = "pref_key_keboard_height";

    protected View mRootView;

    protected SmileyAdapter mAdapter;

    private ViewPager mContentView;

    private SmileyPoint mSmileyPoint;

    protected LinearLayout mSmileyTab;

    /**
     * Number of tabs added so far; each new page records it as its tab index, so it must be read
     * before it is incremented.
     */
    public int mTabCount = 0;

    /**
     * Total pages added so far across all tabs; a new tab stores this value as the pager index of
     * its first page.
     */
    public int mPageCount = 0;

    /**
     * Tab views in the order they were added, without the separator lines, so an index here is a
     * tab index and not a child index of mSmileyTab.
     */
    public List<View> mTabViews = new ArrayList<View>();

    private EditText mEditText;

    /**
     * Set at the end of initSmiley and cleared by hide, so the next show rebuilds every page.
     */
    private boolean mIsInited = false;

    private OnStateChangeListener mStateChangeListener;

    private OnVisibilityChangeListener mOnVisibilityChangeListener;

    private OnAnimemojiClickListener mAnimemojiClickListener;

    private boolean mIsPickerShowed;

    private boolean mIsShowAnimemoji = false;

    private IAnimemojiHandler mAnimemojiHandler;

    public ImageWorker mImageWorker;

    private int mPickerHeight;

    public int mCurrentAnimeId;

    public IAnimePopupWindow mPopupWindow;

    /**
     * Shared by all instances and filled lazily from the default-height dimension on the first
     * getKeyboardHeight call.
     */
    public static int DEFAULT_PICKER_HEIGHT;

    /**
     * Set to true whenever the views are cleared; this class never sets it back to false.
     */
    private boolean shouldHide;

    /**
     * Inflates the picker layout into this view and looks up the pager, the tab strip and the page
     * indicator that the other methods use.
     */
    public SmileyPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRootView = inflate(context, R.layout.smiley_picker_v6, this);

        mContentView = (ViewPager) mRootView.findViewById(R.id.smiley_content);

        mSmileyTab = (LinearLayout) mRootView.findViewById(R.id.smiley_tab);

        mSmileyPoint = (SmileyPoint) mRootView.findViewById(R.id.smiley_point);
    }

    /**
     * Returns null until initSmiley has created an adapter.
     */
    public List<SmileyItem> getSmileyItemCaches() {
        if (mAdapter != null) {
            return mAdapter.getSmileyCaches();
        } else {
            return null;
        }
    }

    public boolean isInited() {
        return mIsInited;
    }

    public void initSmiley(boolean isShowAnimemoji) {
        initSmiley(isShowAnimemoji, null);
    }

    /**
     * Resets the tab and page counters along with the views, because addSmiley and addAnimemoji
     * append to them and compute tab and page indices from them.
     */
    private void clearAllViewsAndArgs() {
        mTabViews.clear();
        mTabCount = 0;
        mPageCount = 0;
        mCurrentAnimeId = 0;

        if (mAdapter != null) {
            mAdapter.clearAllPages();
        }
        mSmileyTab.removeAllViews();
        setShouldHide(true);
    }

    /**
     * Builds the pages from scratch: it clears the old state, creates a new adapter, adds the
     * built-in smiley tab, selects page 0 and loads it at once, loads page 1 about 100 ms later,
     * then wires the tab clicks.
     */
    public void initSmiley(boolean isShowAnimemoji, ImageWorker imageWorker) {
        this.mIsShowAnimemoji = isShowAnimemoji;
        this.mImageWorker = imageWorker;

        clearAllViewsAndArgs();

        mAdapter = new SmileyAdapter();
        mContentView.setAdapter(mAdapter);
        mContentView.setOnPageChangeListener(this);

        // A 6x3 grid holds 17 smileys per page, as addSmiley explains.
        int pageCount = addSmiley(SmileyParser.mSmileyV6Ids, SmileyParser.mSmileyV6Texts,
                6, 3, R.drawable.smilies_bottom_icon_00);

        mContentView.setCurrentItem(0);
        mSmileyPoint.setPageNum(pageCount, 0);
        setCurrentTab(0);
        SmileyPage smiley = (SmileyPage) mAdapter.getPage(0);
        if (!smiley.mIsInited) {
            smiley.load();
        }

        // preload the next page shortly after the first one
        smiley.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mAdapter.getCount() > 1) {
                    SmileyPage smiley = (SmileyPage) mAdapter.getPage(1);
                    if (!smiley.mIsInited) {
                        smiley.load();
                    }
                }
            }
        }, 100);

        // Only tabs already in mTabViews at this point get a click listener.
        for(int i = 0; i < mTabViews.size(); i++) {
            View view = mTabViews.get(i);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // tag_anime_count holds the pager index of the tab's first page, so a click
                    // jumps to that page; only tabs that carry a positive tag_anime_id also notify
                    // the anime handler.
                    int position = (Integer)v.getTag(R.id.tag_anime_count);
                    Integer animeId = (Integer) v.getTag(R.id.tag_anime_id);
                    mContentView.setCurrentItem(position);
                    if ((mAnimemojiHandler != null) && (animeId != null) && (animeId > 0)) {
                        mAnimemojiHandler.onAnimeSelected(animeId);
                    }

                }

            });
        }

        mIsInited = true;
    }

    /**
     * Pages hold column*row-1 smileys each, so one cell per page stays empty. For 40 ids in a 6x3
     * grid that is 17 per page: 40/17 = 2 with remainder 6, giving 3 pages that cover [0,17),
     * [17,34) and [34,40), the last end being capped from 51.
     */
    private int addSmiley(int[] smileyIds, String[] smileyTexts,
                          int column, int row, int resIdSelectedIcon) {
        int currPageCount = smileyIds.length
                / (column * row - 1)
                + ((smileyIds.length % (column * row - 1) == 0) ? 0
                : 1);

        for (int i = 0; i < currPageCount; i++) {
            int itemCount = i * (column * row - 1);
            int maxCount = column * row + itemCount - 1;
            if (maxCount > smileyIds.length) {
                maxCount = smileyIds.length;
            }
            addSmileyPage(smileyIds, smileyTexts, column, row, itemCount,
                    maxCount, currPageCount, i);
        }

        View tabItem = inflate(getContext(), R.layout.smiley_tab_item, null);
        ((ImageView) tabItem.findViewById(R.id.smiley_icon))
                .setImageDrawable(getResources().getDrawable(
                        resIdSelectedIcon));
        // mPageCount still holds the count from before this tab, so the tag is the index of this
        // tab's first page.
        tabItem.setTag(R.id.tag_anime_count, Integer.valueOf(mPageCount));
        mSmileyTab.addView(tabItem);
        mTabViews.add(tabItem);
        // A one-pixel separator follows every tab in the strip.
        View line = new View(getContext());
        line.setBackgroundColor(getResources().getColor(
                R.color.color_black_tran_10));
        line.setLayoutParams(new LinearLayout.LayoutParams(1,
                LayoutParams.MATCH_PARENT));
        mSmileyTab.addView(line);
        // Both counters are advanced only after the pages are built, because each page reads
        // mTabCount as its tab index.
        mTabCount += 1;
        mPageCount += currPageCount;

        return currPageCount;
    }

    /**
     * Creates nothing when smileyTexts is null, although addSmiley still counts the page;
     * otherwise the page gets the ids and texts in [itemCount, maxCount), at most column*row-1 of
     * them.
     */
    private void addSmileyPage(int[] smileyIds, String[] smileyTexts,
                               int column, int row, int itemCount, int maxCount, int pageNum,
                               int pageIndex) {
        if (smileyTexts != null) {
            SmileyPage smiley = new SmileyPage(getContext(), column, row,
                    mTabCount, pageNum, pageIndex, false, this);
            // These LinearLayout params are replaced a few lines below by ViewPager params.
            smiley.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            for (int i = 0; i < column * row - 1; i++) {
                if (itemCount + i < maxCount) {
                    SmileyItemData data = new SmileyItemData();
                    data.mImageResId = smileyIds[itemCount + i];
                    data.mText = smileyTexts[itemCount + i];
                    smiley.addSmiley(data);
                }
            }
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            layoutParams.height = LayoutParams.MATCH_PARENT;
            layoutParams.width = LayoutParams.MATCH_PARENT;
            smiley.setLayoutParams(layoutParams);
            smiley.setPadding(Coder.dip2px(15), Coder.dip2px(15),
                    Coder.dip2px(15), Coder.dip2px(15));
            mAdapter.addView(smiley);
        }
    }

    /**
     * Tab with a drawable icon; an empty url and an id of -1 mean no image is loaded from the
     * network and no handler call is made on click.
     */
    protected void addAnimemoji(List<Animemoji> animemojis, int column, int row, int resIdSelectedIcon){
        addAnimemoji(animemojis, column, row, resIdSelectedIcon, "",-1);
    }

    /**
     * Tab with a network icon; -1 as the resource id makes setTabIconDrawable load the url
     * instead.
     */
    protected void addAnimemoji(List<Animemoji> animemojis, int column, int row, String iconUrl, int animeId){
        addAnimemoji(animemojis, column, row, -1, iconUrl,animeId);
    }

    /**
     * Unlike smileys, animated emoji fill every cell. For 20 items in a 4x2 grid: 20/8 = 2 with
     * remainder 4, giving 3 pages over the sublists [0,8), [8,16) and [16,20). A null or empty
     * list adds neither pages nor a tab.
     */
    protected void addAnimemoji(List<Animemoji> animemojis, int column, int row, int resIdSelectedIcon, String iconUrl,int animeId){

        if((animemojis == null) || (animemojis.size() <= 0)){
            return;
        }

        int animemojiPageCount = animemojis.size() / (column * row);

        if(animemojis.size() % (column * row) != 0){
            animemojiPageCount ++;
        }

        for(int i = 0; i < animemojiPageCount; i++){
            int itemStartIndex = i * column * row;
            int itemEndIndex = itemStartIndex + column * row;

            if(itemEndIndex > animemojis.size()){
                itemEndIndex = animemojis.size();
            }

            // subList is a view of the caller's list, so the page sees it as it is when it reads
            // it.
            addAnimemojiPage(animemojis.subList(itemStartIndex, itemEndIndex), column, row, animemojiPageCount, i);
        }

        View tabItem = inflate(getContext(), R.layout.smiley_tab_item, null);
        setTabIconDrawable(((ImageView) tabItem.findViewById(R.id.smiley_icon)), resIdSelectedIcon, iconUrl);
        tabItem.setTag(R.id.tag_anime_count, Integer.valueOf(mPageCount));
        // The anime id lets a tab click report the selected group to the IAnimemojiHandler.
        tabItem.setTag(R.id.tag_anime_id, animeId);
        mSmileyTab.addView(tabItem);
        mTabViews.add(tabItem);
        View line = new View(getContext());
        line.setBackgroundColor(getResources().getColor(R.color.color_black_tran_10));
        line.setLayoutParams(new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
        mSmileyTab.addView(line);
        mTabCount += 1;
        mPageCount += animemojiPageCount;
    }

    /**
     * The image worker and popup window are read from the fields at this moment, so they must be
     * set before the pages are added.
     */
    protected void addAnimemojiPage(List<Animemoji> animemojis, int column, int row, int pageNum, int pageIndex){
        SmileyPage smileyPage = new SmileyPage(getContext(), column, row, mTabCount, pageNum, pageIndex, true, this);
        smileyPage.setImageWorker(mImageWorker);
        smileyPage.setPopupWindow(mPopupWindow);
        smileyPage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for(int i = 0; i < column * row; i++){
            if(i < animemojis.size()){
                Animemoji animemoji = animemojis.get(i);
                SmileyItemData data = new SmileyItemData();
                data.mAnimemoji = animemoji;
                smileyPage.addSmiley(data);
            }
        }
        ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        smileyPage.setLayoutParams(layoutParams);
        smileyPage.setPadding(Coder.dip2px(15), Coder.dip2px(15), Coder.dip2px(15), Coder.dip2px(15));
        mAdapter.addView(smileyPage);
    }

    public void setEditText(EditText editText, boolean needAutoLink) {
        mEditText = editText;
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Space left above the keyboard: screen height minus the status bar, the keyboard or picker
     * height and the bottom bar.
     */
    public static int getAboveLayoutHeight(Activity context) {
        return getScreenHeight(context)
                - getStatusBarHeight(context) - getKeyboardHeight(context) - KeyBoardUtils.getBottomBarHeight(context);
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
    }

    /**
     * Measures the keyboard as the screen height minus the part of the window below the visible
     * frame's top, less the bottom bar. For example, with screen 1920, top 72, visible height 1000
     * and no bottom bar, the result is 848, which is then saved. A zero result reuses the saved
     * height if there is one; a zero or small result that falls to or below the minimum dimension
     * otherwise uses the default.
     */
    public static int getKeyboardHeight(Activity context) {
        int result = 0;
        if(DEFAULT_PICKER_HEIGHT == 0){
            DEFAULT_PICKER_HEIGHT = (int)context.getResources().getDimension(R.dimen.smileypicker_default_height);
        }
        if (context == null)
            return DEFAULT_PICKER_HEIGHT;
        result = (int) Utils.Preference.getLongPref(BbsApp.getContext(),
                PREF_KEY_KEBOARD_HEIGHT, 0);
        Rect localRect = new Rect();
        context.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(localRect);
        int top = localRect.top;
        int keyboardHeight = getScreenHeight(context) - top - localRect.height() - KeyBoardUtils.getBottomBarHeight(context);
        // fall back to the saved height, or the default one, when the measured height is unusable
        if ((keyboardHeight == 0)
                || (keyboardHeight <= context.getResources().getDimensionPixelSize(
						R.dimen.smileypicker_min_height)))
            if ((keyboardHeight == 0) && (result != 0))
                result = result;
            else
                result = DEFAULT_PICKER_HEIGHT;
        else {
            result = keyboardHeight;
            Utils.Preference.setLongPref(BbsApp.getContext(),
                    PREF_KEY_KEBOARD_HEIGHT, (long) result);
        }
        return result;
    }

    /**
     * The top of the window's visible frame is taken as the status bar height.
     */
    public static int getStatusBarHeight(Activity context) {
        Rect localRect = new Rect();
        context.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(localRect);
        int statusBarHeight = localRect.top;
        return statusBarHeight;
    }

    /**
     * Does nothing while the picker is already visible. The height comes from getKeyboardHeight,
     * and a positive maxHeight caps it: a keyboard of 848 with a maxHeight of 600 gives 600. The
     * soft keyboard is hidden before the picker becomes visible, and the pages are built only if
     * hide has cleared them.
     */
    public void show(Activity content, int width, int maxHeight) {
        if (getVisibility() != View.VISIBLE) {
            mIsPickerShowed = true;
            mPickerHeight = getKeyboardHeight(content);
            if (maxHeight <= 0) {
                getLayoutParams().height = mPickerHeight;
            } else {
                getLayoutParams().height = Math.min(mPickerHeight, maxHeight);
            }
            KeyBoardUtils.hideSoftInput(getContext(), mEditText);
            setVisibility(View.VISIBLE);
            if (!mIsInited) {
                initSmiley(mIsShowAnimemoji, mImageWorker);
            }
        }
    }

    /**
     * A zero maxHeight means no cap.
     */
    public void show(Activity content) {
        show(content, -1, 0);
    }

    /**
     * Runs only while the view is shown. It makes the view GONE, tells the state listener, and
     * drops every page and tab, so the next show has to rebuild them through initSmiley.
     */
    public void hide() {
        if (isShown()) {
            mIsPickerShowed = false;
            setVisibility(View.GONE);
            if (mStateChangeListener != null) {
                mStateChangeListener.onHide();
            }

            clearAllViewsAndArgs();
            // The adapter was emptied by clearAllViewsAndArgs, and the pager must be told before
            // the picker is drawn again.
            mAdapter.notifyDataSetChanged();
            mIsInited = false;
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Every visibility change, including those made by show and hide, is passed on to the
     * visibility listener.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(mOnVisibilityChangeListener != null){
            mOnVisibilityChangeListener.onVisibilityChanged(visibility);
        }
    }

    /**
     * Holds the height picked by the last show, before any maxHeight cap; it is 0 until show runs.
     */
    public int getPickerHeight(){
        return mPickerHeight;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener){
        mOnVisibilityChangeListener = listener;
    }

    /**
     * Moves the tab highlight and the page dots to the selected page's group, then loads that page
     * and its neighbours on either side if they are not loaded yet, so a swipe finds the next page
     * ready.
     */
    @Override
    public void onPageSelected(int position) {
        SmileyPage smiley = (SmileyPage) mAdapter.getPage(position);
        setCurrentTab(smiley.mTabIndex);
        mSmileyPoint.setPageNum(smiley.mPageNum, smiley.mPageIndex);
        if (!smiley.mIsInited) {
            smiley.load();
        }
        if (mAdapter.getCount() > position + 1) {
            smiley = (SmileyPage) mAdapter.getPage(position + 1);
            if (!smiley.mIsInited) {
                smiley.load();
            }
        }

        if (position > 0) {
            smiley = (SmileyPage) mAdapter.getPage(position - 1);
            if (!smiley.mIsInited) {
                smiley.load();
            }
        }

    }

    /**
     * Marks only the tab whose index matches as selected; an index outside the list leaves every
     * tab unselected.
     */
    private void setCurrentTab(int index) {
        for (int i = 0; i < mTabViews.size(); i++) {
            if (i == index) {
                mTabViews.get(i).setSelected(true);
            } else {
                mTabViews.get(i).setSelected(false);
            }
        }
    }

    public boolean isPickerShowed() {
        return mIsPickerShowed;
    }

    /**
     * A positive resource id wins over the url; with neither, the image view is left as it is.
     * Loading the url goes through mImageWorker, so that worker must be set first.
     */
    protected void setTabIconDrawable(ImageView imageView,int resId, String url){
        if(resId > 0){
            imageView.setImageDrawable(getResources().getDrawable(resId));
        }else if(!TextUtils.isEmpty(url)){
            HttpImage httpImage = new HttpImage(url);
            mImageWorker.loadImage(httpImage, imageView);
        }
    }

    /**
     * Reads the metrics of the default display through the window service of the given context.
     */
    public static DisplayMetrics getDeviceDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static interface OnVisibilityChangeListener{
        public void onVisibilityChanged(int visibility);
    }

    public interface OnStateChangeListener {

        public void onShow();

        public void onHide();
    }

    public interface OnAnimemojiClickListener{
        public void onClick(Animemoji animemoji);
    }

    public void setOnStateChangeListener(OnStateChangeListener l) {
        mStateChangeListener = l;
    }

    public void setOnAnimemojiOnClickListener(OnAnimemojiClickListener l){
        mAnimemojiClickListener = l;
    }

    public OnAnimemojiClickListener getOnAnimemojiOnClickListener(){
        return mAnimemojiClickListener;
    }

    public void setAnimemojiHandler(IAnimemojiHandler handler) {
        this.mAnimemojiHandler = handler;
    }

    /**
     * onAnimeSelected receives the anime id stored in a tab's tag, and it is called only when that
     * id is positive.
     */
    public interface IAnimemojiHandler {

        public void addDynamicAnime();

        public void onAnimeSelected(int index);
    }

    public boolean isShouldHide() {
        return shouldHide;
    }

    public void setShouldHide(boolean shouldHide) {
        this.shouldHide = shouldHide;
    }
}
