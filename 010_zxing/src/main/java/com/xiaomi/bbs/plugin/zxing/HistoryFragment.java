/*
 * Shows the texts of earlier scans as a list. In onActivityCreated it builds the adapter, starts a
 * background task that reads the saved JSON through StorageHelper.recovery and turns its "data"
 * array into strings, then binds the list. On the UI thread the task either shows the empty image,
 * hiding the list and the title bar's right text, or hands the strings to the adapter. The right
 * text clears the storage in the background and then reloads, so clearing ends in the empty state.
 * Tapping a row sends its text through DecodeUtil.handleDecodeSuccess again, the same handling a
 * fresh scan gets.
 */
package com.xiaomi.bbs.plugin.zxing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.plugin.zxing.util.DecodeUtil;
import com.xiaomi.bbs.plugin.zxing.util.StorageHelper;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.UIAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends ListFragment {

    private BaseActivity mBaseActivity;
    private Context mContext;
    private ImageView mEmptyView;
    private ListView mListView;
    private TextView mRightTv;

    /**
     * Left offset in pixels of the vertical line drawn behind the list: 18 dip converted by
     * UIAdapter's height-based conversion.
     */
    private int lineMarginLeft = UIAdapter.getInstance().getHeightPixelFromDip(18);
    /**
     * Radius handed to ImageUtil.drawCirclePoint for the dot on every row.
     */
    protected int colorImageRadius = UIAdapter.getInstance().getHeightPixelFromDip(8);

    public HistoryFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both the first load and the reload after clearing call this, and each call returns a new
     * task because an AsyncTask instance can be executed only once; being protected, a subclass
     * may supply another loader.
     */
    protected AsyncTask<Void, Void, ? extends Object> getLoadDataTask() {
        return new LoadDataTask();
    }

    protected BaseDataAdapter adapter;

    /**
     * The adapter must exist before onActivityCreated calls setListAdapter, which is why it is
     * built here and not inside the task.
     */
    protected void initData() {
        adapter = new HistoryAdapter(mContext);
        AsyncTaskUtils.exeNetWorkTask(getLoadDataTask());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBaseActivity = (BaseActivity) getActivity();
        mBaseActivity.setTitle("扫描历史");
        // The FrameLayout.LayoutParams used below match the frame that ListFragment builds as its
        // default root.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        View verticalLine = new View(mContext);
        verticalLine.setBackgroundColor(Color.parseColor("#d6d6d6"));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(lineMarginLeft,0,0,0);
        verticalLine.setLayoutParams(lp);
        // Inserting at index 0 makes the two-pixel line the first child, so it is drawn beneath
        // the list rows.
        view.addView(verticalLine,0);
        view.setBackgroundColor(Color.parseColor("#eeeeee"));

        mEmptyView = new ImageView(mBaseActivity);
        mEmptyView.setImageDrawable(getResources().getDrawable(R.drawable.empty_data));
        FrameLayout.LayoutParams empty_lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mEmptyView.setLayoutParams(empty_lp);
        mEmptyView.setScaleType(ImageView.ScaleType.CENTER);
        // Stays hidden until the load task comes back with no entries.
        mEmptyView.setVisibility(View.GONE);
        view.addView(mEmptyView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The task's onPostExecute is posted to the main thread, so it cannot run before this
        // method returns; by then mListView and mRightTv are set.
        initData();
        setListAdapter(adapter);
        // getListView only works once the content view exists, that is after onCreateView.
        mListView = this.getListView();
        mListView.setDivider(null);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        setClearButton();
    }

    private void setClearButton() {
        mRightTv = mBaseActivity.getRightTv();
        mRightTv.setText("清除");
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ClearDataTask starts a fresh load task when it finishes, so the list refreshes
                // without further calls.
                AsyncTaskUtils.exeIOTask(new ClearDataTask());
            }
        });
    }

    protected class LoadDataTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            // The stored text is expected to look like {"data":["a","b"]}; a JSONException is
            // logged and the list stays empty, which leads to the empty state below.
            String recovery = StorageHelper.recovery(BbsApp.getContext());
            ArrayList<String> data = new ArrayList<String>();
            JSONObject json= null;
            try {
                json = new JSONObject(recovery);
                if(json != null) {
                    JSONArray array = json.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        data.add(array.optString(i));

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<String> datas) {
            // Hiding the right text on an empty list leaves nothing to clear.
            if (datas == null || datas.isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mRightTv.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mRightTv.setVisibility(View.VISIBLE);
                adapter.updateData(datas);
            }
        }
    }

    private class ClearDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            StorageHelper.clear(BbsApp.getContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // The reload goes through getLoadDataTask for a new task instance, as one that already
            // ran cannot be executed again.
            AsyncTaskUtils.exeIOTask(getLoadDataTask());
        }
    }

    protected class HistoryAdapter extends BaseDataAdapter<String> {

        public HistoryAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, int position, String data, ViewGroup parent) {
            return View.inflate(mContext, R.layout.history_item, null);
        }

        @Override
        public void bindView(View view, int position, final String data) {
            View cover = view.findViewById(R.id.cover);
            TextView title = (TextView) view.findViewById(R.id.title);
            ImageView color  = (ImageView) view.findViewById(R.id.color);

            // Only the row at position 0 shows the cover view; INVISIBLE rather than GONE keeps
            // the same layout space on every other row.
            if (position == 0) {
                cover.setVisibility(View.VISIBLE);
            } else {
                cover.setVisibility(View.INVISIBLE);
            }
            title.setText(data);
            color.setImageBitmap(ImageUtil.drawCirclePoint(null, colorImageRadius));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike a live scan in ScanFragment.handleDecode, this path does not call
                    // StorageHelper.save, so reopening an entry does not store it again.
                    DecodeUtil.handleDecodeSuccess(mBaseActivity, data);
                }
            });
        }
    }
}
