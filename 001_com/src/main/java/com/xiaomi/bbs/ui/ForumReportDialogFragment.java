/*
 * Shows a bottom-anchored dialog that lists report reasons and sends a report for a thread or a
 * reply when one is tapped. The builder packs the thread id, post id and thread flag into the
 * fragment arguments. onCreateView copies those into fields and fills the list from
 * loadReportReasons, which parses a JSON string kept in preferences or a built-in default. A
 * tapped row starts a ReportTask and dismisses the dialog at once. The task picks the API call by
 * how many parameters it gets, shows a toast for the outcome and, on code 439, calls the deleted
 * listener.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumReportDialogFragment extends DialogFragment {

    private static final String THREAD_ID_KEY = "thread_id";
    private static final String POST_ID_KEY = "post_id";
    private String threadId;
    private String postId;
    private boolean isThread;
    private static final String IS_THREAD_KEY = "is_thread";

    private onThreadDeletedListener deletedListener;

    /**
     * Each row's click listener reads the postId and threadId fields when it is tapped, so those
     * fields must already be filled by onCreateView.
     */
    private BaseDataAdapter<ReportEntity> reasonAdapter = new BaseDataAdapter<ReportEntity>(getActivity()) {
        @Override
        public View newView(Context context, int position, ReportEntity data, ViewGroup parent) {
            return createItemView(context, position, data, parent);
        }

        @Override
        public void bindView(View view, int position, ReportEntity data) {
            bindItemView(view, position, data);
        }

        public View createItemView(Context context, int position, ReportEntity entity, ViewGroup parent) {
            TextView view = new TextView(ForumReportDialogFragment.this.getActivity());
            view.setBackgroundResource(R.drawable.pop_item_bg);

            view.setGravity(Gravity.CENTER);
            // Rows are full width and a fixed 50dp tall, with 21dp of side padding, all converted
            // to pixels through Coder.dip2px.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Coder.dip2px(50)));
            view.setPadding(Coder.dip2px(21f), 0, Coder.dip2px(21f), 0);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            return view;
        }

        public void bindItemView(View view, int position, final ReportEntity entity) {

            TextView textView = (TextView)view;
            textView.setText(entity.reason);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty postId sends two parameters (reason id, thread id), which
                    // ReportTask treats as a thread report. Otherwise it sends three, adding the
                    // post id, which routes to reportPost. ReportTask branches on that count, so
                    // the order and number of entries matter.
                    if(TextUtils.isEmpty(postId)){
                        //举报帖子
                        AsyncTaskUtils.exeNetWorkTask(new ReportTask(), new String[]{String.valueOf(entity.id), threadId});
                    }else{
                        //举报回复
                        AsyncTaskUtils.exeNetWorkTask(new ReportTask(), new String[]{String.valueOf(entity.id), threadId, postId});
                    }

                    // The dialog closes right after the task starts. The result is handled later
                    // in ReportTask.onPostExecute, which still reads this fragment's fields.
                    dismiss();
                }
            });

        }
    };

    /**
     * Builds a fragment whose arguments carry the ids and the thread flag. Each builder can create
     * only one fragment.
     */
    public static final class ForumReportDialogFragmentBuilder {

        private String threadId;

        private String postId;

        private boolean isThread;

        private boolean created;

        public ForumReportDialogFragment create() {
            // A second create on the same builder throws, so one builder yields at most one
            // fragment.
            if (created) {
                throw new IllegalStateException("dialog has been created");
            }

            created = true;
            ForumReportDialogFragment fragment = new ForumReportDialogFragment();
            Bundle args = new Bundle();
            // These keys are the ones onCreateView reads back, so both sides must use the same
            // constants.
            args.putString(POST_ID_KEY, postId);
            args.putString(THREAD_ID_KEY, threadId);
            args.putBoolean(IS_THREAD_KEY, isThread);
            fragment.setArguments(args);

            return fragment;
        }

        public ForumReportDialogFragmentBuilder setThreadId(String threadId) {
            this.threadId = threadId;
            return this;
        }

        public ForumReportDialogFragmentBuilder setPostId(String postId) {
            this.postId = postId;
            return this;
        }

        public ForumReportDialogFragmentBuilder setIsThread(boolean isThread) {
            this.isThread = isThread;
            return this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature is turned off before the content is inflated. Together with the
        // transparent background and bottom gravity, this makes the dialog sit at the bottom of
        // the screen without a frame.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        Bundle args = getArguments();

        // A fragment built without arguments, for example constructed directly instead of through
        // the builder, fails here.
        if (args == null) {
            throw new IllegalStateException("no argument");
        }

        threadId = args.getString(THREAD_ID_KEY);
        postId = args.getString(POST_ID_KEY);
        isThread = args.getBoolean(IS_THREAD_KEY);

        View view = inflater.inflate(R.layout.fragment_forum_report_dialog, container);
        ListView listView = (ListView)view.findViewById(R.id.reply_report_listview);
        listView.setDivider(getResources().getDrawable(R.drawable.press_mask_bg));
        listView.setDividerHeight(1);

        listView.setAdapter(reasonAdapter);

        // loadReportReasons returns null only when the reason array is empty. In that case the
        // adapter keeps whatever data it already had.
        ArrayList<ReportEntity> list = loadReportReasons();
        if(list!=null){
            reasonAdapter.updateData(list);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the dialog resumes, its window is stretched to the full screen width and to
        // the height of its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Falls back to the built-in JSON when the preference is missing. A response code other than
     * 200 gives an empty list, and an empty reason array gives null. A parse failure partway
     * through returns the entries that were parsed before the exception.
     */
    private ArrayList<ReportEntity> loadReportReasons(){
        ArrayList<ReportEntity> list = new ArrayList<>();
        String content = Utils.Preference.getStringPref(BbsApp.getContext(), "pref_report_content",
                "{\"code\":200,\"msg\":\"\u6210\u529f\",\"data\":{\"report_type\":[{\"id\":1,\"reason\":\"\u6076\u610f\u704c\u6c34\"},{\"id\":2,\"reason\":\"\u5e7f\u544a\u8bc8\u9a97\"},{\"id\":3,\"reason\":\"\u6deb\u79fd\u8272\u60c5\"},{\"id\":4,\"reason\":\"\u5176\u4ed6\u539f\u56e0\"}]}}");
        try {
            JSONObject object = new JSONObject(content);
            if(object!= null){
                int code = object.optInt("code");
                // Only code 200 is read. Any other code leaves the list empty, and no rows appear.
                if(code == 200){
                    JSONObject dataObject = object.optJSONObject("data");
                    JSONArray array = dataObject.optJSONArray("report_type");
                    int size = array.length();
                    if(size == 0){
                        list = null;
                    }else{
                        for(int i=0;i<size;i++){
                            JSONObject jsonObject = array.optJSONObject(i);
                            Gson gson = new Gson();
                            // Gson maps each array element onto ReportEntity by the field names id
                            // and reason.
                            ReportEntity entity = gson.fromJson(jsonObject.toString(),ReportEntity.class);
                            list.add(entity);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * The parameters are the reason id, the thread id and, for replies only, the post id. The
     * request runs on a background thread, and the outcome is shown on the UI thread.
     */
    private class ReportTask extends AsyncTask<String,Void,BbsApiManager.ReportResult>{

        protected BbsApiManager.ReportResult executeReport(String... params){

            BbsApiManager.ReportResult result = null;

            // Three parameters report a reply and two report a thread. Any other length leaves the
            // result null, which is shown as a failure.
            if(params.length == 3){
                //举报回复
                result = BbsApiManager.reportPost(params[0],params[1],params[2]);

            }else if(params.length == 2){
                //举报主题
                result = BbsApiManager.reportThread(params[0],params[1]);

            }

            return result;
        }

        protected void showResult(BbsApiManager.ReportResult result){
            super.onPostExecute(result);

            if(result == null){
                ToastUtil.show("举报失败!");
            }else if(result.code == 439){
                // Code 439 is treated as the content being gone. The message depends on isThread,
                // not on which endpoint was called. Then the listener set through
                // setDeletedListener is notified.
                if(isThread){
                    //主题
                    ToastUtil.show("该主题已被删除");
                }else{
                    //微贴
                    ToastUtil.show("该微贴已被删除");
                }

                deletedListener.threadDeleted();

            }else if(result.code == BbsApiManager.CODE_SUCCESS){
                // On success, a report value of 1 means the user had already reported this item.
                // Any other value is shown as a new successful report.
                switch (result.report){
                    case 1:
                        ToastUtil.show("您已经举报过!");
                        break;
                    default:
                        ToastUtil.show("举报成功!");
                }

            }else{
                ToastUtil.show("举报失败!");
            }
        }

        @Override
        protected BbsApiManager.ReportResult doInBackground(String... params) {
            return executeReport(params);
        }

        @Override
        protected void onPostExecute(BbsApiManager.ReportResult result) {
            showResult(result);
        }
    }

    /**
     * Receives the callback fired when a report returns code 439.
     */
    public void setDeletedListener(onThreadDeletedListener deletedListener){
        this.deletedListener = deletedListener;
    }

    public interface  onThreadDeletedListener{
        public void threadDeleted();
    }
    /**
     * Holds one report reason as parsed from the JSON. The id is sent to the server, and the
     * reason text is shown in the row.
     */
    public static class ReportEntity {
        public int id;
        public String reason;
    }

}
