/*
 * Shows one gallery author's profile header above a paged list of that author's photos, and loads
 * further pages as the user scrolls to the end. onCreate wires up the list, header and listeners,
 * reads the author id from the intent and requests page 1. loadData fetches a page, fills the
 * header on the first page, appends the photos to the adapter and advances currentPage. The scroll
 * callbacks record the last visible position and the item total, and request the next page when
 * scrolling stops at the bottom. Tapping a photo opens its detail screen.
 */
package com.xiaomi.bbs.activity;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.GalleryPhoto;
import com.xiaomi.bbs.model.GalleryUserInfo;
import com.xiaomi.bbs.model.api.GalleryApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Show Gallery Author Page
 * <p>
 */
public class GalleryAuthorPage extends MiThemeActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private static final String TAG = GalleryAuthorPage.class.getSimpleName();

    private ListView listView;

    private GalleryUserInfo.Author author;
    private SimpleDraweeView avatar;
    private TextView name;
    private TextView group;
    private ImageView upload;
    private int authorId;
    /**
     * The next page to request. It starts at 1 and is incremented only after a page succeeds, so a
     * failed load retries the same page on the next trigger.
     */
    private int currentPage = 1;
    private boolean isAuthor;

    private mAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_author_page);
        findViewById(R.id.close).setOnClickListener(v -> finish());
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new mAdapter(this);
        View header = LayoutInflater.from(this).inflate(R.layout.gallery_author_page_header, null);
        // The header takes list position 0, which is why onItemClick subtracts one. Adding it
        // before setAdapter also keeps to the older ListView rule that headers must be added
        // first.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.name);
        group = (TextView) findViewById(R.id.group);
        upload = (ImageView) findViewById(R.id.gallery_upload);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // the callers put the author id as a long
        authorId = (int) getIntent().getLongExtra("authorId", -1);
        String userId = LoginManager.getInstance().getUserId();
        // A missing extra leaves authorId at -1. In that case, as with no logged-in user, the ids
        // will not match and the upload button stays hidden.
        isAuthor = TextUtils.equals(userId, "" + authorId);
        if (isAuthor) {
            upload.setVisibility(View.VISIBLE);
            upload.setOnClickListener(v -> {
                // The upload screen opens only when checkLogin returns true.
                if (checkLogin()) {
                    startActivity(new Intent(v.getContext(), GalleryUploadActivity.class));
                }
            });
        }
        loadData(currentPage);
    }

    /**
     * Set when a request is subscribed and cleared in both the success and error callbacks. It
     * stops scroll events from starting a second request while one is in flight.
     */
    boolean isLoading;

    /**
     * 加载指定页图片
     *
     * @param page
     */
    private void loadData(int page) {
        if (!isLoading) {
            GalleryApi.authorDetail(authorId, page)
                    .doOnSubscribe(() -> isLoading = true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        GalleryUserInfo userInfo = (GalleryUserInfo) o.data;
                        // currentPage is still 1 only on the first successful response, so the
                        // header is filled once.
                        if (currentPage == 1) {
                            author = userInfo.getAuthor();
                            avatar.setImageURI(Uri.parse(author.avatar));
                            name.setText(author.username);
                            group.setText(author.grouptitle);
                        }
                        currentPage++;
                        // Each page's photos go onto the end of the adapter's data, so pages
                        // accumulate in the order they were requested.
                        ArrayList<GalleryPhoto> data = adapter.getData();
                        data.addAll(userInfo.getPhotos());
                        adapter.updateData(data);
                        // The empty view appears only if no photos have been received after a
                        // successful load.
                        if (adapter.getCount() == 0) {
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        }
                        isLoading = false;
                    }, o -> {
                        isLoading = false;
                        LogUtil.e(TAG, o);
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and is ignored. For example, a tap on position 3 opens photo
        // index 2.
        if (position >= 1) {
            GalleryPhoto item = adapter.getItem(position - 1);
            Bundle options = null;
            // Shared-element transitions need Lollipop. On older versions options stays null and
            // the detail screen opens without the animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View image = view.findViewById(R.id.image);
                image.setTransitionName("photo");
                options = ActivityOptions.makeSceneTransitionAnimation(GalleryAuthorPage.this, new Pair<View, String>(image, "photo")).toBundle();
            }
            GalleryPhotoDetailActivity.showDetail(GalleryAuthorPage.this,
                    item.getPic(), item.getWidth(), item.getHeight(), item.getPid(),
                    null, options);
        }
    }


    class mAdapter extends BaseDataAdapter<GalleryPhoto> {
        /**
         * A 33 dp margin converted to pixels. It is subtracted from the display width to get the
         * width of each image.
         */
        private int marginWidth = Coder.dip2px(33);
        LayoutInflater inflater;

        public mAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, int position, GalleryPhoto data) {
            Holder holder = (Holder) view.getTag();
            SimpleDraweeView image = holder.image;
            // The height keeps the photo's aspect ratio. For example, a 1080 px display with a 99
            // px margin gives a width of 981, and a 2000x1500 photo then gets a height of
            // (int)(1500 * 0.4905) = 735.
            float width = Device.DISPLAY_WIDTH - marginWidth;
            image.getLayoutParams().width = (int) width;
            image.getLayoutParams().height = (int) (data.getHeight() * (width / data.getWidth()));
            String uri = ImageUtil.xmTFSCompressWithQa(data.getPic(), Device.DISPLAY_WIDTH, 75);
            image.setImageURI(Uri.parse(uri));
            holder.desc.setText(data.getDesc());
        }

        @Override
        public View newView(Context context, int position, GalleryPhoto data, ViewGroup parent) {
            // bindView reads the Holder back from the tag, so every view built here must carry
            // one.
            View view = inflater.inflate(R.layout.gallery_author_item, null);
            Holder holder = new Holder();
            holder.image = (SimpleDraweeView) view.findViewById(R.id.image);
            holder.desc = (TextView) view.findViewById(R.id.desc);
            view.setTag(holder);
            return view;
        }

        class Holder {
            SimpleDraweeView image;
            TextView desc;
        }
    }

    int mLastVisiblePosition;
    int mTotalItem;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A page loads only when the last visible row is the final item and the list has come to
        // rest. The total includes the header: with one header and 10 photos, the total is 11 and
        // the last index is 10, so 10 + 1 == 11 triggers the load.
        if (mLastVisiblePosition + 1 == mTotalItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            loadData(currentPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // These values are kept only for onScrollStateChanged, which does not receive them itself.
        mLastVisiblePosition = view.getLastVisiblePosition();
        mTotalItem = totalItemCount;
    }
}
