/*
 * Shows a bottom-anchored dialog listing fixed deletion reasons and deletes a post with the reason
 * the user taps. Callers build it through DeleteDialogFragmentBuilder, which packs the thread id
 * and optional forum id into the fragment arguments. onCreateView reads those arguments, styles
 * the window and fills the list from an embedded JSON response. Tapping a reason calls
 * EssayApi.deleteEssay when there is no forum id, or ThreadApi.deleteThread when there is one, and
 * observes the result on the main thread. On success it broadcasts the deletion and calls the
 * finish listener, so setFinishListener must be called before a delete can succeed.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.EssayApi;
import com.xiaomi.bbs.model.api.ThreadApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteDialogFragment extends DialogFragment {
    /**
     * These keys are shared between the builder, which writes the arguments, and onCreateView,
     * which reads them back.
     */
    private static final String THREAD_ID_KEY = "thread_id";
    private static final String FORUM_ID_KEY = "forum_id";

    /**
     * threadId and forumId are filled from the arguments in onCreateView; the click handlers read
     * them later.
     */
    String threadId;
    String forumId;
    IFinishListener finishListener;

    /**
     * The adapter is built during field initialization, before the fragment is attached. Item
     * views therefore take their context from getActivity() when they are created, not from the
     * constructor argument.
     */
    private BaseDataAdapter<DeleteEntity> adapter = new BaseDataAdapter<DeleteEntity>(getActivity()) {
        @Override
        public void bindView(View view, int position, DeleteEntity object) {
            bindItemView(view, position, object);
        }

        @Override
        public View newView(Context context, int position, DeleteEntity object, ViewGroup parent) {
            return createItemView(context, position, object, parent);
        }

        // Each row is a single centered TextView, 50dp tall with 21dp side padding and 16sp text,
        // using the pop_item_bg background.
        public View createItemView(Context context, int position, DeleteEntity object, ViewGroup parent) {
            TextView textView = new TextView(getActivity());
            textView.setBackgroundResource(R.drawable.pop_item_bg);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Coder.dip2px(50f)));
            int horizontal = DensityUtil.dip2px(21f);
            textView.setPadding(horizontal, 0, horizontal, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            return textView;
        }

        // Which delete API a row calls depends on forumId. Because onCreateView reads it with a ""
        // default, a missing forum id selects the essay path.
        public void bindItemView(View itemView, int position, final DeleteEntity object) {
            TextView textView = (TextView) itemView;
            textView.setText(object.reason);

            if (forumId == null || TextUtils.isEmpty(forumId)) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When offline, no request is made; the user only gets a network-error
                        // toast.
                        if (Utils.Network.isNetWorkConnected(getContext())) {
                            // The reason text, not its id, is sent as the deletion reason.
                            EssayApi.deleteEssay(threadId, object.reason)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<BaseResult>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            ToastUtil.show(R.string.operation_error);
                                        }

                                        @Override
                                        public void onNext(BaseResult baseResult) {
                                            handleResult(baseResult);
                                        }

                                        public void handleResult(BaseResult baseResult) {
                                            // On the essay path the server's msg is toasted on
                                            // both success and failure.
                                            if (baseResult.code == BaseResult.SUCCESS_CODE) {
                                                ToastUtil.show(baseResult.msg);
                                                // The broadcast carries the thread id.
                                                // finishListener is then called without a null
                                                // check.
                                                Utils.Essay.broadcastDeleteAction(v.getContext(), threadId);
                                                finishListener.finishActivity();
                                            } else {
                                                ToastUtil.show(baseResult.msg);
                                            }
                                        }
                                    });
                        } else {
                            ToastUtil.show(R.string.network_error);
                        }
                        // dismiss runs right after subscribing, without waiting for the result.
                        // The callbacks that follow still toast and may finish the activity after
                        // the dialog is gone.
                        dismiss();

                    }
                });
            } else {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.Network.isNetWorkConnected(getContext())) {
                            // The thread path also sends the forum id alongside the thread id and
                            // reason.
                            ThreadApi.deleteThread(threadId, forumId, object.reason)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            ToastUtil.show(R.string.operation_error);
                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            handleResult((BaseResult) o);
                                        }

                                        public void handleResult(BaseResult baseResult) {
                                            if (baseResult.code == BaseResult.SUCCESS_CODE) {
                                                // Unlike the essay path, this path shows a fixed
                                                // success message and a generic error string instead
                                                // of the server's msg.
                                                ToastUtil.show("删除成功");
                                                Utils.Thread.broadcastDeleteAction(v.getContext(), threadId);
                                                finishListener.finishActivity();
                                            } else {
                                                ToastUtil.show(R.string.operation_error);
                                            }
                                        }
                                    });
                        } else {
                            ToastUtil.show(R.string.network_error);
                        }
                        dismiss();

                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is attached, which is
        // why it comes first here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Bottom gravity and the window animation make the dialog slide in as a sheet; its full
        // width is applied in onResume.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mDialogAnim);
        Bundle args = getArguments();
        // Arguments are required, so the fragment must be created through the builder.
        if (args == null) {
            throw new IllegalStateException("no argument");
        }
        threadId = args.getString(THREAD_ID_KEY);
        // Bundle.getString with a default also returns "" when the stored value is null, so a
        // builder without setForumId leads to the essay path.
        forumId = args.getString(FORUM_ID_KEY, "");

        //Inflate layout for this DialogFragment
        View view = inflater.inflate(R.layout.fragment_forum_report_dialog, container);

        ListView listView = (ListView) view.findViewById(R.id.reply_report_listview);
        listView.setDivider(getResources().getDrawable(R.drawable.press_mask_bg));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);

        ArrayList<DeleteEntity> deleteEntities = loadReportReasons();
        // A null result means the reason array was empty, and the list is then left with no rows.
        if (deleteEntities != null) {
            adapter.updateData(deleteEntities);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window layout is set here, once the dialog is showing, so the sheet spans the full
        // screen width.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Parses an embedded JSON response holding six reasons, converting each report_type element to
     * a DeleteEntity with Gson. It returns null when that array is empty. On any parse exception
     * it returns the entries collected up to that point.
     */
    private ArrayList<DeleteEntity> loadReportReasons() {
        ArrayList<DeleteEntity> lists = new ArrayList<DeleteEntity>();

        try {
            String json = "{\"code\":200,\"msg\":\"成功\",\"data\":{\"report_type\":[{\"id\":1,\"reason\":\"欺诈骗钱\"},{\"id\":2,\"reason\":\"恶意营销\"},{\"id\":3,\"reason\":\"色情低俗\"},{\"id\":4,\"reason\":\"广告垃圾\"},{\"id\":5,\"reason\":\"政治敏感\"},{\"id\":6,\"reason\":\"违法\"}]}}";
            JSONObject jsonObj = new JSONObject(json);


            // Reasons are read only when the response code is 200; otherwise the empty list is
            // returned.
            if (jsonObj != null && jsonObj.optInt("code") == 200) {
                JSONObject dataObj = jsonObj.optJSONObject("data");
                JSONArray retArray = dataObj.optJSONArray("report_type");

                int size = retArray.length();
                if (size == 0) {
                    lists = null;
                } else {
                    for (int i = 0; i < size; i++) {
                        JSONObject obj = retArray.optJSONObject(i);

                        // Gson fills DeleteEntity by matching the JSON keys id and reason to its
                        // field names.
                        lists.add(new Gson().fromJson(obj.toString(), DeleteEntity.class));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * The listener must be set before a delete succeeds, because both success handlers call it
     * unguarded.
     */
    public void setFinishListener(IFinishListener listener) {
        finishListener = listener;
    }

    public interface IFinishListener {
        void finishActivity();
    }

    /**
     * The builder is one-shot: create may be called once per builder instance.
     */
    public static final class DeleteDialogFragmentBuilder {
        private boolean created;
        private String threadId;
        private String forumId;

        public DeleteDialogFragmentBuilder() {
        }

        public DeleteDialogFragment create() {
            // A second create on the same builder throws instead of returning another fragment.
            if (created) {
                throw new IllegalStateException("dialog has been created");
            } else {
                created = true;
                DeleteDialogFragment fragment = new DeleteDialogFragment();
                Bundle args = new Bundle();
                args.putString(THREAD_ID_KEY, threadId);
                // forumId may be null here when setForumId was never called; onCreateView turns
                // that into "".
                args.putString(FORUM_ID_KEY, forumId);

                fragment.setArguments(args);
                return fragment;
            }
        }

        public DeleteDialogFragmentBuilder setThreadId(String threadId) {
            this.threadId = threadId;
            return this;
        }

        public DeleteDialogFragmentBuilder setForumId(String forumId) {
            this.forumId = forumId;
            return this;
        }
    }

    /**
     * Gson populates this class from each report_type element.
     */
    public static class DeleteEntity {
        public int id;
        public String reason;
    }
}
