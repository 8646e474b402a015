/*
 * Click listener that binds one TaskFragment and one Task, so a separate instance is needed for
 * each task.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.view.View;

import com.xiaomi.bbs.activity.sign.model.Task;

final class TaskClickListener implements View.OnClickListener {
    private final TaskFragment fragment;
    private final Task task;

    private TaskClickListener(TaskFragment taskFragment, Task task) {
        this.fragment = taskFragment;
        this.task = task;
    }

    public static View.OnClickListener create(TaskFragment taskFragment, Task task) {
        return new TaskClickListener(taskFragment, task);
    }

    @Override
    public void onClick(View view) {
        // The task captured at create time is passed along with the fragment and the clicked view,
        // so the handler knows which task was tapped without inspecting the view.
        TaskFragment.handleTaskClick(this.fragment, this.task, view);
    }
}
