/*
 * Fragment listing the user's tasks. Each resume looks up the views and subscribes to the task
 * list request, delivered on the main thread; onPause cancels it, so no answer lands while the
 * fragment is paused. A successful answer rebuilds the container: a header for each non-empty
 * group, then one row per task with its name, icon, reward text and a state label, each row
 * opening the task's detail page. A failure shows the error text in the empty view.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.sign.model.Task;
import com.xiaomi.bbs.activity.sign.model.TaskList;
import com.xiaomi.bbs.activity.sign.widget.NewSignPreference;
import com.xiaomi.bbs.fragment.SimpleFragment;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The task centre: today's tasks and the VIP upgrade tasks from the server, each with its reward
 * and state; a task opens its detail page. Reloads on every resume, so a task done meanwhile shows
 * its new state.
 */
public class TaskFragment extends SimpleFragment {
    private LinearLayout taskContainer;
    private TextView emptyView;
    private Subscription taskSubscription;

    @Override
    protected int getLayoutRes() {
        return R.layout.task_fragment_layout;
    }

    @Override
    public void onPause() {
        // Cancelling here drops an answer that hasn't arrived yet; onResume starts a new request.
        if (taskSubscription != null) {
            taskSubscription.unsubscribe();
            taskSubscription = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        View rootView = getRootView();
        // Views are looked up again on every resume, before the request whose callbacks use them.
        taskContainer = (LinearLayout) rootView.findViewById(R.id.taskContainer);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        // Any earlier request is cancelled before a new one starts, so only one set of callbacks
        // writes to the views.
        if (taskSubscription != null) {
            taskSubscription.unsubscribe();
        }
        taskSubscription = UserApi.taskList()
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(TaskCoverHideAction.create(this))
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        emptyView.setText(R.string.loading_view_error);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Object response) {
                        BaseResult result = (BaseResult) response;
                        // An answer without a TaskList as its data leaves the screen as it was.
                        if (result != null && result.data instanceof TaskList) {
                            bindTaskList((TaskList) result.data);
                        }
                    }
                });
    }

    private void bindTaskList(TaskList taskList) {
        // Old rows are removed first, so a reload doesn't duplicate them.
        taskContainer.removeAllViews();
        addTaskGroup("今日任务", taskList.getDayTask());
        addTaskGroup("VIP升级任务", taskList.getVipTask());
        emptyView.setText(R.string.no_task_hint);
        // The empty hint shows only when both groups were empty or missing, since only they add
        // children.
        emptyView.setVisibility(taskContainer.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void addTaskGroup(String groupName, List<Task> tasks) {
        // An empty group adds no header either.
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        TextView groupView = new TextView(getContext());
        groupView.setText(groupName);
        taskContainer.addView(groupView);
        for (Task task : tasks) {
            NewSignPreference preference = new NewSignPreference(getContext());
            preference.getTitleView().setText(task.getName());
            preference.getIconView().setImageURI(task.getIcon());
            preference.getSubTitleView().setText(task.getRewardtext());
            Integer status = task.getStatus();
            Integer applyStatus = task.getApplystatus();
            String stateText;
            // A reward waiting to be taken wins over the task's own state.
            if (applyStatus != null && applyStatus > 0) {
                stateText = "未领取";
            } else if (status != null && status == TaskList.TASK_COMPLETE) {
                stateText = "已完成";
            } else if (status != null && status == TaskList.TASK_DOING) {
                stateText = "进行中";
            } else {
                stateText = "未开始";
            }
            preference.getMoreTextView().setText(stateText);
            // The row's more-icon is hidden; only the state text shows there.
            preference.getMoreIconView().setVisibility(View.GONE);
            // Each row gets its own listener, bound to its task.
            preference.setOnClickListener(TaskClickListener.create(this, task));
            taskContainer.addView(preference);
        }
    }

    /**
     * Opens the task's detail page in the web plug-in.
     */
    static void handleTaskClick(TaskFragment fragment, Task task, View view) {
        // The task's id is formatted into the detail page address in place of %s.
        UIHelper.openWebView(view.getContext(),
                String.format("http://bbs.forum.example/app/taskdetail/taskid/%s", task.getId()));
    }
}
