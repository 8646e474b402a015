/*
 * Shows system messages, one row each, with the message text, a date and an optional detail link.
 * newView inflates the row and stores a holder in its tag. bindView reads that holder back, fills
 * in the text and converts the seconds timestamp to a date. If the message carries an action
 * entity, bindView also shows the detail link, wired to dispatchAction.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.model.SystemMsgInfo;
import com.xiaomi.bbs.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SystemMessageListAdapter extends BaseDataAdapter<SystemMsgInfo.SystemMessage> {

    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd");

    /**
     * Read once when the adapter is built, then compared against each message's year in bindView
     * to choose the date format.
     */
    private int currentYear = Calendar.getInstance().get(Calendar.YEAR);

    public SystemMessageListAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, final SystemMsgInfo.SystemMessage message, ViewGroup parent) {
        View v = View.inflate(mContext, R.layout.system_message_cell_layout, null);
        SystemMessageViewHolder viewHolder = new SystemMessageViewHolder();
        viewHolder.contentView = (TextView) v.findViewById(R.id.content);
        // Lets the user select the message text.
        viewHolder.contentView.setTextIsSelectable(true);
        viewHolder.timeView = (TextView) v.findViewById(R.id.timeView);
        viewHolder.detailView = (TextView) v.findViewById(R.id.detail);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void bindView(View v, int position, final SystemMsgInfo.SystemMessage message) {
        SystemMessageViewHolder viewHolder = (SystemMessageViewHolder) v.getTag();
        viewHolder.contentView.setText(message.message);
        String cs = message.createTime;
        // Parsing runs only for non-empty, all-digit strings. A missing or negative value skips
        // both the date and the detail-link setup.
        if (!TextUtils.isEmpty(cs) && TextUtils.isDigitsOnly(cs)) {
            // createTime is given in seconds
            long createTimeStamp = Long.parseLong(cs);
            // Converts seconds to milliseconds; for example, 1500000000 becomes 1500000000000.
            Date createTime = new Date(createTimeStamp * 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(createTime);
            // A date in currentYear prints as MM-dd, such as 03-15; any other year prints as
            // yyyy-MM-dd.
            SimpleDateFormat sdf = currentYear == calendar.get(Calendar.YEAR) ? shortDateFormat : fullDateFormat;
            viewHolder.timeView.setText(sdf.format(createTime));
            if(message.actionEntity != null) {
                viewHolder.detailView.setVisibility(View.VISIBLE);
                viewHolder.detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchAction(message.actionEntity);
                    }
                });
            }
            else {
                viewHolder.detailView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ignores a null entity or one with no action_type. Otherwise the adapter's context must be an
     * AccountActivity, because it is cast before dispatch.
     */
    final void dispatchAction(DispatchActionEntity entity) {
        if(entity == null || entity.action_type == null) {
            return;
        }
        Utils.DispatchAction.dispatch(entity, (AccountActivity) mContext);
    }

    class SystemMessageViewHolder {
        public TextView contentView;
        public TextView timeView;
        public TextView detailView;
    }
}
