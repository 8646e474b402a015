/*
 * Keeps a vote row's selected option ids in step with its check boxes and enforces the row's
 * selection limit. Each option's check box carries its option id as its tag. Checking a box adds
 * that id to the row's shared set, and unchecking removes it. After any change the row refreshes
 * its submit button.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.text.TextUtils;
import android.widget.CompoundButton;

import com.xiaomi.bbs.util.ToastUtil;

final class ForumVoteCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final ForumVoteRow row;

    private ForumVoteCheckedListener(ForumVoteRow row) {
        this.row = row;
    }

    public static CompoundButton.OnCheckedChangeListener create(ForumVoteRow row) {
        return new ForumVoteCheckedListener(row);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String tag = (String) buttonView.getTag();
        if (isChecked) {
            row.selectedIds.add(tag);
        } else {
            row.selectedIds.remove(tag);
        }

        // Multi-choice cap: with maxSelected 3, checking a fourth box makes the set size 4, so a
        // toast shows and the box is unchecked again. setChecked(false) re-enters this listener,
        // which also removes the id, so the extra remove below finds nothing.
        if (row.maxSelected > 1 && row.selectedIds.size() > row.maxSelected) {
            ToastUtil.show(String.format("最多可以选择%d项!", row.maxSelected));
            buttonView.setChecked(false);
            row.selectedIds.remove(tag);

        } else if (row.maxSelected == 1 && row.selectedIds.size() > row.maxSelected) {
            row.selectedIds.clear();
            row.selectedIds.add(tag);

            for (int i = 0; i < row.optionsContainer.getChildCount(); i++) {
                Object childTag = row.optionsContainer.getChildAt(i).getTag();

                if (childTag instanceof ForumVoteRow.VoteOptionHolder) {
                    Object optionTag = ((ForumVoteRow.VoteOptionHolder) childTag).checkBox.getTag();
                    if (optionTag instanceof String && !TextUtils.equals((String) optionTag, tag)) {
                        ((ForumVoteRow.VoteOptionHolder) childTag).checkBox.setChecked(false);
                    }
                }
            }
        }

        row.updateSubmitState();
    }
}
