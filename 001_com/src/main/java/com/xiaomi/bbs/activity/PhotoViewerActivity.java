/*
 * Shows remote pictures one per page. The URL list from the intent drives PhotoAdapter, which
 * creates a SimpleDraweeView for each page and removes it when the pager drops that page. The
 * page-change listener keeps the n/total label in step. A missing list becomes empty, which gives
 * a pager with no pages and an empty label.
 */
package com.xiaomi.bbs.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;

import java.util.ArrayList;

/**
 * Pages through the pictures given in "ext_data_list" (urls), starting at "ext_cur_index", with
 * "ext_subject" as the title and the picture's place shown as "n/total".
 */
public class PhotoViewerActivity extends BaseActivity {

    private ArrayList<String> urls;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.photo_viewer_activity);
        urls = getIntent().getStringArrayListExtra("ext_data_list");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        setTitle(getIntent().getStringExtra("ext_subject"));
        indexView = (TextView) findViewById(R.id.photo_viewer_index);
        ViewPager pager = (ViewPager) findViewById(R.id.photo_viewer_pager);
        pager.setAdapter(new PhotoAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int index = getIntent().getIntExtra("ext_cur_index", 0);
        // Clamps the start index into range. With 5 URLs, 7 becomes 4 and -2 becomes 0. With no
        // URLs, min gives -1 and max brings it back to 0.
        index = Math.max(0, Math.min(index, urls.size() - 1));
        pager.setCurrentItem(index);
        // Sets the label for the starting page directly, rather than relying on the page-change
        // listener for it.
        showIndex(index);
    }

    private void showIndex(int position) {
        // Shown 1-based, so position 0 of 3 reads 1/3.
        indexView.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so a view matches only its
            // own page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView image = new SimpleDraweeView(container.getContext());
            image.setImageURI(Uri.parse(urls.get(position)));
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so only the pages the pager keeps stay
            // attached to the container.
            container.removeView((View) object);
        }
    }
}
