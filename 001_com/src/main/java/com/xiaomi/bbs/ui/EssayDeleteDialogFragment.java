/*
 * A dialog that lists reasons for deleting a thread and, when one is tapped, sends the delete
 * request for the thread id it was given. The builder stores that id in the arguments bundle, and
 * onCreateView reads it back. onCreateView then fills the list from a parsed JSON literal as
 * DeleteEntity objects, each bound to a centred TextView row. A tap checks the network, subscribes
 * to EssayApi.deleteEssay on the main thread and dismisses the dialog at once. On a success code
 * the result observer shows the message, broadcasts the deletion and asks the finish listener to
 * close the activity.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.EssayApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class EssayDeleteDialogFragment extends DialogFragment {

    private static final String THREAD_ID_KEY = "thread_id";
    String threadId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title area and makes the window background transparent, so only the inflated
        // layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle args = getArguments();
        // Arguments are required; a fragment created without them fails here.
        if (args == null) {
            throw new IllegalStateException("no argument");
        }

        threadId = args.getString(THREAD_ID_KEY);

        View view = inflater.inflate(R.layout.fragment_forum_report_dialog, container);
        ListView listView = (ListView) view.findViewById(R.id.reply_report_listview);
        listView.setDivider(getResources().getDrawable(R.drawable.press_mask_bg));
        listView.setDividerHeight(1);
        reasonAdapter = new ReasonAdapter(this, getActivity());
        listView.setAdapter(reasonAdapter);

        ArrayList<DeleteEntity> reasons = loadReportReasons();
        // loadReportReasons returns null when the report array is empty, and in that case the
        // adapter is given no data.
        if (reasons != null) {
            reasonAdapter.updateData(reasons);
        }
        return view;
    }

    private ArrayList<DeleteEntity> loadReportReasons() {
        ArrayList<DeleteEntity> reasonList = new ArrayList<>();
        try {
            // The reasons come from a fixed JSON string shaped like an API response, so the code
            // check and the data/report_type lookup run on it as they would on a server reply.
            JSONObject original = new JSONObject("{\"code\":200,\"msg\":\"成功\",\"data\":{\"report_type\":[{\"id\":1,\"reason\":\"欺诈骗钱\"},{\"id\":2,\"reason\":\"恶意营销\"},{\"id\":3,\"reason\":\"色情低俗\"},{\"id\":4,\"reason\":\"广告垃圾\"},{\"id\":5,\"reason\":\"政治敏感\"},{\"id\":6,\"reason\":\"违法\"}]}}");
            if (original != null && original.optInt("code") == 200) {
                JSONObject dataJson = original.optJSONObject("data");
                JSONArray typeArray = dataJson.optJSONArray("report_type");
                int itemSize = typeArray.length();

                // An empty array yields null rather than an empty list; a parse exception returns
                // whatever entries were added before it.
                if (itemSize == 0) {
                    reasonList = null;
                }else {
                    for (int i = 0; i < itemSize; i++) {
                        JSONObject jsonObject = typeArray.optJSONObject(i);
                        // Gson maps each entry onto id and reason by field name.
                        reasonList.add(new Gson().fromJson(jsonObject.toString(), DeleteEntity.class));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reasonList;
    }

    public static final class EssayDeleteDialogFragmentBuilder {
        private String threadId;
        /**
         * Each builder produces only one fragment; a second create() throws.
         */
        private boolean created = false;

        public EssayDeleteDialogFragment create() {
            if (created) {
                throw new IllegalStateException("dialog has been created");
            }
            created = true;
            EssayDeleteDialogFragment fragment = new EssayDeleteDialogFragment();
            Bundle args = new Bundle();
            // Stored under the same key that onCreateView reads back.
            args.putString(THREAD_ID_KEY, threadId);
            fragment.setArguments(args);
            return fragment;
        }

        public EssayDeleteDialogFragmentBuilder setThreadId(String threadId) {
            this.threadId = threadId;
            return this;
        }
    }

    public static class DeleteEntity {
        public int id;
        public String reason;
    }

    /**
     * Built in onCreateView, once the fragment is attached, so the context passed here
     * comes from getActivity() at that moment.
     */
    private BaseDataAdapter<DeleteEntity> reasonAdapter;

    public interface IFinishListener{

        void finishActivity();

    }

    /**
     * The result observer invokes this after a success code, so it has to be set before a reason
     * is tapped.
     */
    IFinishListener finishListener;

    public void setFinishListener(IFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * A raw BaseDataAdapter subclass: newView and bindView cast each item to DeleteEntity and
     * delegate to the typed methods below.
     */
    static final class ReasonAdapter extends BaseDataAdapter {
        final EssayDeleteDialogFragment fragment;

        ReasonAdapter(EssayDeleteDialogFragment fragment, Context context) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        public View newView(Context context, int position, Object item, ViewGroup parent) {
            return this.createItemView(context, position, (DeleteEntity) item, parent);
        }

        @Override
        public void bindView(View view, int position, Object item) {
            this.bindEntity(view, position, (DeleteEntity) item);
        }

        public View createItemView(Context context, int position, DeleteEntity entity, ViewGroup parent) {
            // The row is built with the fragment's activity as its context, not the context
            // argument.
            TextView reasonView = new TextView(this.fragment.getActivity());
            reasonView.setBackgroundResource(R.drawable.pop_item_bg);
            reasonView.setGravity(Gravity.CENTER);
            reasonView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Coder.dip2px(50)));
            reasonView.setPadding(Coder.dip2px(21), 0, Coder.dip2px(21), 0);
            reasonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            return reasonView;
        }

        public void bindEntity(View view, int position, DeleteEntity entity) {
            TextView reasonView = ((TextView)view);
            reasonView.setText(entity.reason);
            // The click listener is reattached on every bind, so a recycled row reports the entity
            // currently bound to it.
            reasonView.setOnClickListener(v -> onItemClick(entity, v));
        }

        final void onItemClick(DeleteEntity deleteEntity, View v) {
            // Without a connection no request is made and only a toast is shown; the dialog closes
            // in both cases.
            if(Utils.Network.isNetWorkConnected(this.fragment.getContext())) {
                // Results arrive on the main thread, so the observer can show toasts and call the
                // finish listener.
                EssayApi.deleteEssay(this.fragment.threadId, deleteEntity.reason).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver(this));
            }
            else {
                ToastUtil.show(R.string.network_error);
            }

            // Dismissal does not wait for the request; the observer holds the adapter, and through
            // it the fragment, to finish the work later.
            this.fragment.dismiss();
        }

        /**
         * An untyped observer: onNext casts to BaseResult, and errors only log and show a failure
         * toast.
         */
        static final class ResultObserver implements Observer {
            final ReasonAdapter adapter;

            ResultObserver(ReasonAdapter adapter) {
                super();
                this.adapter = adapter;
            }

            @Override
            public void onNext(Object o) {
                this.handleResult(((BaseResult)o));
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastUtil.show("操作失败");
            }

            public void handleResult(BaseResult result) {
                // Both branches show the server message; only the success code also broadcasts the
                // thread id and finishes the activity.
                if(result.code == BaseResult.SUCCESS_CODE) {
                    ToastUtil.show(result.msg);
                    Utils.Essay.broadcastDeleteAction(adapter.mContext, adapter.fragment.threadId);
                    adapter.fragment.finishListener.finishActivity();
                    return;
                }

                ToastUtil.show(result.msg);
            }
        }
    }
}
