/*
 * Shows a small popup with reply and report actions for a forum post.
 * ForumReplyDialogFragmentBuilder puts the reply content, position id and user name into the
 * fragment arguments. onCreateView reads them back, clears the window title and background, and
 * sends both buttons to one click listener. A tap dismisses the dialog and then forwards the
 * tapped view id plus string parameters to IReplyPopMenuClickListener. Reply passes the user name
 * and position id; report passes only the position id.
 */
package com.xiaomi.bbs.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.xiaomi.bbs.R;

public class ForumReplyDialogFragment extends DialogFragment {
    private static final String REPLY_CONTENT_KEY = "reply_content";
    private static final String POSITION_ID_KEY = "position_id";
    private static final String USER_NAME_KEY = "user_name";

    private String replyContent;
    private String positionId;
    private String userName;
    private IReplyPopMenuClickListener replyListener;

    /**
     * This must be set before either button is tapped, since the click handler calls replyListener
     * without a null check.
     */
    public void setReplyListener(IReplyPopMenuClickListener listener) {
        this.replyListener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view id is passed on as the type, so the receiver tells the two actions apart by
            // the same resource ids.
            switch (v.getId()) {
                case R.id.fragment_forum_reply_dialog_reply:
                    dismiss();
                    // Parameter order matters to the receiver: the user name comes first, then the
                    // position id.
                    replyListener.onReplyClick(v.getId(), userName, positionId);
                    break;
                case R.id.fragment_forum_reply_dialog_report:
                    dismiss();
                    // The report action passes only the position id, so params has length 1 here
                    // versus 2 for reply.
                    replyListener.onReplyClick(v.getId(), positionId);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own shape show without the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Bundle args = getArguments();
        // Arguments are required, so the fragment must be created through the builder.
        if (args == null) {
            throw new IllegalStateException("no argument");
        }
        replyContent = args.getString(REPLY_CONTENT_KEY);
        positionId = args.getString(POSITION_ID_KEY);
        userName = args.getString(USER_NAME_KEY);

        //Inflate layout for this DialogFragment
        View view = inflater.inflate(R.layout.fragment_forum_reply_dialog, container);
        View replyView = view.findViewById(R.id.fragment_forum_reply_dialog_reply);
        View reportView = view.findViewById(R.id.fragment_forum_reply_dialog_report);
        replyView.setOnClickListener(clickListener);
        reportView.setOnClickListener(clickListener);
        return view;
    }

    /**
     * As with the delete dialog builder, create may be called only once per builder instance.
     */
    public static final class ForumReplyDialogFragmentBuilder {
        private boolean created;
        private String replyContent;
        private String positionId;
        private String userName;

        public ForumReplyDialogFragmentBuilder() {
        }

        public ForumReplyDialogFragment create() {
            // A second create on the same builder throws IllegalStateException.
            if (created) {
                throw new IllegalStateException("dialog has been created");
            } else {
                created = true;
                ForumReplyDialogFragment fragment = new ForumReplyDialogFragment();
                Bundle args = new Bundle();
                args.putString(REPLY_CONTENT_KEY, replyContent);
                args.putString(POSITION_ID_KEY, positionId);
                args.putString(USER_NAME_KEY, userName);
                fragment.setArguments(args);
                return fragment;
            }
        }

        public ForumReplyDialogFragmentBuilder setReplyContent(String replyContent) {
            this.replyContent = replyContent;
            return this;
        }

        public ForumReplyDialogFragmentBuilder setPositionId(String positionId) {
            this.positionId = positionId;
            return this;
        }

        public ForumReplyDialogFragmentBuilder setUserName(String userName) {
            this.userName = userName;
            return this;
        }
    }

    /**
     * Parameters arrive as varargs strings whose count and meaning depend on type: two values,
     * user name then position id, for reply, and one value, the position id, for report.
     */
    public interface IReplyPopMenuClickListener {
        void onReplyClick(int type, String... params);
    }

}
