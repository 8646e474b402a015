/*
 * Renders a daily-task card whose rows are chosen by each section's type string. Title rows show
 * the section name with a close icon, text rows show the main body, and button rows show a button.
 * getItemViewType maps type strings to three view type ints. onCreateViewHolder inflates the
 * matching layout and fills only the holder fields that layout has. onBindViewHolder switches on
 * the same ints, so the three mappings must stay in step.
 */
package com.xiaomi.bbs.activity.usercenter.dAdapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.usercenter.model.UserCenterSection;

import java.util.ArrayList;

public class UserCenterDaylyTaskAdapter extends DelegateAdapter.Adapter<UserCenterViewHolder> {

    /**
     * Type strings recognised by getItemViewType; matching is exact and case-sensitive, so "Title"
     * is not a title row, and any other string uses the superclass view type.
     */
    private static final String titleType = "title";
    private static final String textType = "text";
    private static final String buttonType = "button";

    /**
     * View type ids returned by getItemViewType and switched on when creating and binding holders.
     */
    private static final int viewTypeTitle = 0;
    private static final int viewTypeText = 1;
    private static final int viewTypeButton = 2;

    private Context context;
    private ArrayList<UserCenterSection> sections;

    public UserCenterDaylyTaskAdapter(Context context, ArrayList<UserCenterSection> sectionList) {
        this.context = context;
        // Kept by reference rather than copied, so edits to the caller's list show up once the
        // adapter is refreshed.
        this.sections = sectionList;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return null;
    }

    @Override
    public UserCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates a different layout, so a holder has only the view fields of its own
        // type set and the rest stay null.
        if (viewType == viewTypeTitle) {
            return createTitleHolder();
        } else if (viewType == viewTypeText) {
            return createTextHolder();
        } else if (viewType == viewTypeButton) {
            return createButtonHolder();
        } else {
            return null;
        }
    }

    @NonNull
    private UserCenterViewHolder createTitleHolder() {
        View titleView = View.inflate(context, R.layout.user_center_dayly_task_title_layout, null);
        UserCenterViewHolder titleHolder = new UserCenterViewHolder(titleView);
        titleHolder.daylyTaskTitle = (TextView) titleView.findViewById(R.id.daylyTaskTitle);
        titleHolder.daylyTaskClose = (ImageView) titleView.findViewById(R.id.ivClose);
        return titleHolder;
    }

    @NonNull
    private UserCenterViewHolder createTextHolder() {
        View taskTextView = View.inflate(context, R.layout.user_center_dayly_task_text_layout, null);
        UserCenterViewHolder taskTextHolder = new UserCenterViewHolder(taskTextView);
        taskTextHolder.daylyTaskText = (TextView) taskTextView.findViewById(R.id.daylyTaskText);
        return taskTextHolder;
    }

    @NonNull
    private UserCenterViewHolder createButtonHolder() {
        View taskButtonView = View.inflate(context, R.layout.user_center_dayly_task_button_layout, null);
        UserCenterViewHolder taskButtonHolder = new UserCenterViewHolder(taskButtonView);
        taskButtonHolder.daylyTaskButton = (TextView) taskButtonView.findViewById(R.id.daylyTaskButton);
        return taskButtonHolder;
    }

    @Override
    public void onBindViewHolder(UserCenterViewHolder holder, int position) {
        // The type is recomputed from the section, so the holder passed in must come from
        // onCreateViewHolder for that same type, or the fields used below would be null.
        final int itemViewType = getItemViewType(position);
        UserCenterSection currentSection = sections.get(position);
        if (itemViewType == viewTypeTitle) {
            holder.daylyTaskTitle.setText(currentSection.getName());
            holder.daylyTaskClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if (itemViewType == viewTypeText) {
            holder.daylyTaskText.setText(currentSection.getMainBody());

        } else if (itemViewType == viewTypeButton) {
            holder.daylyTaskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        UserCenterSection section = sections.get(position);
        // A null section, a null type or an unrecognised string all fall back to the superclass
        // type.
        if (section != null && section.getType() != null) {
            if (section.getType().equals(titleType)) {
                return viewTypeTitle;
            } else if (section.getType().equals(textType)) {
                return viewTypeText;
            } else if (section.getType().equals(buttonType)) {
                return viewTypeButton;
            } else {
                return super.getItemViewType(position);
            }
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so binding never indexes into it.
        if (sections == null || sections.isEmpty()) {
            return 0;
        } else {
            return sections.size();
        }
    }
}
