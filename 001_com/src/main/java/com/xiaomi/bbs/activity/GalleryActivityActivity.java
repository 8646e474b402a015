/*
 * Shows a gallery activity as a header image above two tabbed pages: a text page with the activity
 * description and a photo page for the entries. The activity id and image address come from the
 * intent. Once the pager is laid out, the image is shown, and for a valid id a detail request
 * fills the text page. The start and end times decide whether the submit button appears, and then
 * the photo page is told to load. The text page builds its own TextView in code and places it in
 * the scroll view from its layout.
 */
package com.xiaomi.bbs.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.MainPagerAdapter;
import com.xiaomi.bbs.fragment.GalleryPhotoFragment;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.GalleryApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.widget.FragmentDesc;
import com.xiaomi.bbs.widget.indicator.TabPageIndicator;
import com.xiaomi.bbs.widget.richtext.RichTextUtil;

import java.util.ArrayList;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

public class GalleryActivityActivity extends MiThemeActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTranslucent_2(true);
        setTintColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_layout);
        Intent intent = getIntent();
        // -1 marks a missing id. loadActivityDetail then shows the image but makes no request.
        activityId = intent.getIntExtra("aid", -1);
        uri = intent.getStringExtra("uri");
        initViews();
        // asked once the pager is laid out and has made both pages' views, which the answer fills
        viewPager.post(this::loadActivityDetail);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.tab_pager);
        // A limit of 2 covers both pages, so both fragments keep their views while paging and both
        // can be filled by the detail result.
        viewPager.setOffscreenPageLimit(2);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tabs);

        textFragment = new TextFragment();
        addPage("活动详情", textFragment);

        photoFragment = new GalleryPhotoFragment();
        backContainer = (RelativeLayout) findViewById(R.id.rlBackContainer);
        backButton = (ImageView) findViewById(R.id.back);
        Bundle bundle = new Bundle();
        bundle.putInt("aid", activityId);
        // The photo page receives the activity id as an argument under the same key as the intent
        // extra.
        photoFragment.setArguments(bundle);
        addPage("入围作品", photoFragment);


        // Tab titles come from the FragmentDesc entries in the order addPage added them: the
        // description first, the entries second.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragmentDescs);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        activityImage = (SimpleDraweeView) findViewById(R.id.activity_img);
        backButton.setOnClickListener(v -> finish());

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backContainer.getLayoutParams();
        // Moves the back button container down by the status bar height.
        params.setMargins(0, Device.STATUS_BAR_HEIGHT, 0, 0);
        backContainer.setLayoutParams(params);
    }

    private void loadActivityDetail() {
        activityImage.setImageURI(Uri.parse(uri));
        if (activityId != -1) {
            GalleryApi.activityDetail(activityId)
                    .doOnNext((BaseResult result) -> {
                        if (result == null) {
                            throw new NullPointerException("get data fail!");
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((BaseResult result) -> {
                        // Only a map payload is used, and start_time and end_time are read as
                        // numeric strings of seconds. Without a desc entry, neither page is
                        // updated and the photo page is not asked to load.
                        if (result.data instanceof Map) {
                            Map data = (Map) result.data;
                            Object desc = data.get("desc");
                            boolean running = isWithinActivityTime(Long.parseLong((String) data.get("start_time")),
                                    Long.parseLong((String) data.get("end_time")));
                            if (desc != null) {
                                textFragment.updateText(desc.toString(), running);
                                photoFragment.load();
                            }
                        }
                    }, Throwable::printStackTrace);
        }
    }

    // start and end are in seconds
    private boolean isWithinActivityTime(long start, long end) {
        // Both ends are inclusive: with start 100 and end 200, a current time of 200 seconds still
        // counts as running.
        long now = System.currentTimeMillis() / 1000;
        return now >= start && now <= end;
    }

    private void addPage(String title, Fragment fragment) {
        // The order of calls sets the page order in the pager.
        fragmentDescs.add(new FragmentDesc(fragment, title));
    }

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private MainPagerAdapter pagerAdapter;
    private SimpleDraweeView activityImage;
    TextFragment textFragment;
    GalleryPhotoFragment photoFragment;
    private RelativeLayout backContainer;
    private ImageView backButton;
    private int activityId;
    private String uri;
    private String TAG = GalleryActivityActivity.class.getSimpleName();
    private ArrayList<FragmentDesc> fragmentDescs = new ArrayList<>();


    public static class TextFragment extends Fragment {

        private TextView textView;
        private View submitButton;
        private ScrollView scrollView;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.gallery_activity_text, container, false);
            scrollView = (ScrollView) view.findViewById(R.id.gallery_activity_scrollview);
            // The layout's scroll view children are replaced by a TextView built in code, so
            // getTextView decides how the text looks.
            textView = getTextView();
            scrollView.removeAllViews();
            scrollView.addView(textView);
            submitButton = view.findViewById(R.id.gallery_activity_submit);
            submitButton.setOnClickListener(v -> {
                // The host activity must be an AccountActivity. The upload screen opens only when
                // checkLogin returns true.
                if (((AccountActivity) getActivity()).checkLogin()) {
                    startActivity(new Intent(getActivity(), GalleryUploadActivity.class));
                }
            });
            return view;
        }

        public void updateText(String text, boolean running) {
            textView.setText(text);
            RichTextUtil.addSpannable2Tv(getActivity(), textView, text);
            // The submit button is only ever made visible here; this method does not hide it.
            if (running) {
                submitButton.setVisibility(View.VISIBLE);
            }
            updateMargin(running);
        }

        private void updateMargin(boolean running) {
            ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
            // Missing params, or params that are not RelativeLayout params, are replaced with
            // match-parent ones. The bottom margin is 45dp while running and 0 otherwise.
            if (lp == null || !(lp instanceof RelativeLayout.LayoutParams)) {
                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
            params.setMargins(0, 0, 0, running ? Coder.dip2px(45f) : 0);
            scrollView.setLayoutParams(params);
        }

        public TextView getTextView() {
            // Padding is 13.33dp on every side, with 7dp top and bottom margins, each converted to
            // pixels for the device density.
            int padding = Coder.dip2px(13.33f);
            TextView textView = new TextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, Coder.dip2px(7f), 0, Coder.dip2px(7f));

            textView.setPadding(padding, padding, padding, padding);
            textView.setLayoutParams(params);
            textView.setBackgroundColor(getResources().getColor(R.color.bbs_reply_bg_color));
            textView.setTextColor(getResources().getColor(R.color.black_70_transparent));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            return textView;
        }
    }


}
