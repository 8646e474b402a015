/*
 * Shows a thread's poll as a list row. The layout is inflated asynchronously; the bound data then
 * fills a title, a selection hint, a participant count, one view per option and a submit button.
 * The wrap's poids set is used directly as the selection set, so option listeners and submitVote
 * work on the same ids it holds. While the poll is open and the user is logged in, the server is
 * asked whether the user has already voted; a yes turns every option into a read-only result view.
 * Submitting sends the selected ids and, on success, reloads the host screen.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.PhotoViewerActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.activity.forum.model.ThreadVote;
import com.xiaomi.bbs.activity.forum.model.ThreadVotingOptions;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ForumVoteRow extends LinearLayout implements ForumViewItem {

    private final String tag = getClass().getSimpleName();
    /**
     * Becomes true once bindViews has run. Until then the view fields are null, so bind only
     * records the wrap.
     */
    private boolean inflated;
    /**
     * Tells bindViews whether a wrap received before inflation finished still has to be bound.
     */
    private boolean dataBound = false;

    Context context;
    private TextView titleView;
    private TextView maxSelectedView;
    private TextView totalUserView;
    LinearLayout optionsContainer;
    private Button submitButton;
    private ForumRowFactory.ForumRowWrap rowWrap;

    private boolean voteOpen;    // 投票活动是否还处于开展状态

    private boolean hasVoted;    // 用户是否已经投票
    /**
     * Taken from the vote data: above 1 it caps how many options may be checked, and 1 means
     * single choice.
     */
    int maxSelected;
    /**
     * The same set object as the bound wrap's poids, so checked options survive a rebind of that
     * wrap.
     */
    Set<String> selectedIds;
    private final int minSelect = 1;
    private final int defaultSelect = 0;
    /**
     * Cover URLs in the order their options are shown. openPhotoViewer uses a URL's position in
     * this list as the start index.
     */
    private ArrayList<String> coverUrls = new ArrayList<>();

    public ForumVoteRow(Context context) {
        this(context, null);
    }

    public ForumVoteRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumVoteRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // Inflation finishes later in ForumVoteInflateListener, which then calls bindViews.
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        AsyncLayoutInflater inflater = new AsyncLayoutInflater(context);

        inflater.inflate(R.layout.bbs_newsreader_voting_topic, this, ForumVoteInflateListener.create(this));
    }

    final void bindViews() {
        inflated = true;

        titleView = (TextView) findViewById(R.id.bbs_newsreader_voting_title);
        maxSelectedView = (TextView) findViewById(R.id.bbs_newsreader_voting_topic_max_selected);
        totalUserView = (TextView) findViewById(R.id.bbs_newsreader_voting_topic_total_user);
        optionsContainer = (LinearLayout) findViewById(R.id.bbs_newsreader_voting_topic_container);
        submitButton = (Button) findViewById(R.id.bbs_newsreader_voting_topic_submit);

        // If bind ran while inflation was still pending, the stored wrap is bound now, so no data
        // is lost to the ordering.
        if (!dataBound && rowWrap != null) {
            bindData(rowWrap);
        }
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap rowData) {
        int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        int verticalPadding = DensityUtil.dip2px(6.67f);
        setPadding(padding, verticalPadding, padding, verticalPadding);
        setMinimumHeight(Coder.dip2px(30));
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap rowData) {
        // The wrap is stored in both cases because bindViews, openPhotoViewer and submitVote read
        // it later.
        rowWrap = rowData;

        if (inflated) {
            bindData(rowData);

        } else {
            dataBound = false;
        }
    }

    private void bindData(ForumRowFactory.ForumRowWrap rowData) {
        // Rebuilds the whole row from the wrap. resetViews first removes earlier option views and
        // cover URLs, so rebinding never duplicates options.
        dataBound = true;

        resetViews();
        selectedIds = rowData.poids;
        BbsThreadDetailInfo info = rowData.detailInfo;
        ThreadContent content = rowData.content;
        ThreadVote voteData = null;
        int totalUser = 0;

        // Without vote data, maxSelected and voteOpen keep their values from an earlier bind, and
        // setupOptions builds no options.
        if (content != null && content.getVoteData() != null) {
            voteData = content.getVoteData();
            this.maxSelected = voteData.getMaxSelected();
            this.voteOpen = voteData.getStatus() == 1;
            totalUser = voteData.getTotalUser();
        }

        hasVoted = false;
        // maxSelected 3 gives the hint "(可选3项)"; 1 or less gives "(单选)". info must be non-null
        // here, unlike content.
        String maxSelected = this.maxSelected > 1 ? String.format("可选%d项", this.maxSelected) : "单选";
        String subject = info.getSubject().trim();
        titleView.setText(subject);
        maxSelectedView.setText(String.format("(%s)", maxSelected));
        totalUserView.setText(String.format("%d 人参与", totalUser));
        submitButton.setOnClickListener(ForumVoteSubmitClickListener.create(this));
        // Options are built while hasVoted is still false, so they start interactive. A later
        // "voted" answer from checkVote disables them through showVoted.
        setupOptions(voteData);

        if (voteOpen) {
            submitButton.setEnabled(voteOpen);
            if (LoginManager.getInstance().hasLogin()) {
                updateSubmitState();
                UserApi.checkVote(info.getThreadId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(Object o) {
                                handleVoteCheck((BaseResult<CheckVoteResult>) o);
                            }

                            public void handleVoteCheck(BaseResult<CheckVoteResult> ret) {
                                if (ret != null && ret.data != null) {
                                    // Any myVote other than "0", including a missing value, counts
                                    // as voted.
                                    hasVoted = !TextUtils.equals("0", ret.data.myVote);
                                    if (hasVoted) {
                                        showVoted();
                                    }
                                }
                            }

                        });
            } else {
                // The button stays enabled, so a tap goes through the submit listener's login
                // check.
                submitButton.setText("登录后可以参与投票");
            }
        } else {
            submitButton.setText("投票已结束");
            submitButton.setEnabled(voteOpen);
        }
    }

    private void setupOptions(ThreadVote voteData) {
        if (voteData == null) {
            return;
        }

        if (voteData.getList() == null || voteData.getList().isEmpty()) {
            return;
        }

        List<ThreadVotingOptions> options = voteData.getList();

        // Only the first option decides whether the container drops its padding.
        ThreadVotingOptions first = options.get(0);
        if (first != null && !TextUtils.isEmpty(first.getCover())) {
            optionsContainer.setPadding(0, 0, 0, 0);
        }

        if (!voteOpen) {
            // A closed poll shows results, so options are sorted by amount, largest first. The
            // sort works in place on the vote data's own list.
            Collections.sort(options, ForumVoteOptionComparator.getInstance());
        }
        for (int i = 0; i < options.size(); i++) {
            ThreadVotingOptions option = options.get(i);
            String cover = option.getCover();
            View v;
            if (TextUtils.isEmpty(cover)) {
                v = inflate(getContext(), R.layout.forum_voting_item, null);
            } else {
                v = inflate(getContext(), R.layout.forum_voting_cover_item, null);
                coverUrls.add(cover);
            }
            VoteOptionHolder holder = new VoteOptionHolder();
            // ForumVoteCheckedListener and showVoted read this tag back as the holder.
            v.setTag(holder);

            holder.findViews(v);
            // This tag is the option id that ForumVoteCheckedListener adds to selectedIds.
            holder.checkBox.setTag(option.getPoid());
            // The checked state is restored before any change listener is attached, so restoring a
            // selection fires no callback.
            holder.checkBox.setChecked(selectedIds.contains(option.getPoid()));

            if (voteOpen && !hasVoted) {
                holder.resultLayout.setVisibility(GONE);
                holder.checkBox.setButtonDrawable(R.drawable.voting_checkbox_bg);

                holder.checkBox.setOnCheckedChangeListener(ForumVoteCheckedListener.create(ForumVoteRow.this));
            } else {
                disableOption(holder);
            }
            if (!TextUtils.isEmpty(cover)) {
                holder.coverView.setVisibility(VISIBLE);
                // Gives covers a 4:3 aspect ratio.
                holder.coverView.setAspectRatio(1.3333333334f);
                holder.coverView.setImageURI(ImageUtil.xmTFSCompressWithQa(cover,
                        Device.DISPLAY_WIDTH / 2, 60));
                holder.coverView.setOnClickListener(ForumVoteCoverClickListener.create(ForumVoteRow.this, cover));
            }

            holder.checkBox.setText(option.getTitle());
            // The bar takes the whole-number part, while the text keeps two decimals: 33.337 gives
            // a bar of 33 and the text "33.34%".
            holder.progressBar.setProgress(option.getPersent().intValue());
            holder.progressTextView.setText(String.format("%.2f%%", option.getPersent()));
            holder.userContentView.setText(option.getAmount().toString());
            if (option.getUserVoted()) {
                holder.votedView.setVisibility(VISIBLE);
            } else {
                holder.votedView.setVisibility(GONE);
            }

            optionsContainer.addView(v);
        }
    }

    /**
     * Lookups for one option's views, found once in findViews and stored as that option view's
     * tag.
     */
    class VoteOptionHolder {
        CheckBox checkBox;
        ProgressBar progressBar;
        TextView userContentView;
        TextView progressTextView;
        LinearLayout resultLayout;
        SimpleDraweeView coverView;
        TextView votedView;

        void findViews(View v) {
            checkBox = (CheckBox) v.findViewById(R.id.forum_voting_option_title);
            progressBar = (ProgressBar) v.findViewById(R.id.voting_progress);
            userContentView = (TextView) v.findViewById(R.id.voting_user_content);
            progressTextView = (TextView) v.findViewById(R.id.voting_progress_text);
            resultLayout = (LinearLayout) v.findViewById(R.id.votingResult);
            coverView = (SimpleDraweeView) v.findViewById(R.id.vote_cover);
            votedView = (TextView) v.findViewById(R.id.voted_view);
        }
    }

    /**
     * Opens all cover images with the tapped one first. indexOf gives the first position of a
     * repeated URL and -1 for an unknown one. With no covers it does nothing.
     */
    void openPhotoViewer(String uri) {
        if (coverUrls != null && coverUrls.size() > 0) {
            Context context = getContext();
            Intent intent = new Intent(context, PhotoViewerActivity.class);
            intent.putStringArrayListExtra("ext_data_list", coverUrls);
            intent.putExtra("ext_cur_index", coverUrls.indexOf(uri));
            intent.putExtra("ext_subject", rowWrap.detailInfo.getSubject());
            context.startActivity(intent);
        }
    }

    /**
     * Enables the button only while at least one option is selected. It also replaces any earlier
     * login or status text.
     */
    final void updateSubmitState() {
        boolean enabled = selectedIds.size() > 0;
        submitButton.setEnabled(enabled);

        submitButton.setText("确认投票");
    }

    private void resetViews() {
        // Needs the layout to be inflated, because optionsContainer is null before bindViews.
        optionsContainer.removeAllViews();
        coverUrls.clear();
    }

    private void showVoted() {
        // Each child is cast to VoteOptionHolder, so the container must hold only views built in
        // setupOptions.
        int childCount = optionsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            VoteOptionHolder holder = (VoteOptionHolder) optionsContainer.getChildAt(i).getTag();

            disableOption(holder);
        }

        submitButton.setEnabled(false);
        // The text reads 已投票 while the poll is open and 投票已结束 once it has closed.
        submitButton.setText(voteOpen ? "已投票" : "投票已结束");
    }

    private void disableOption(VoteOptionHolder holder) {
        // Shows the results, hides the check mark behind an empty ColorDrawable, and disables the
        // box.
        holder.resultLayout.setVisibility(VISIBLE);
        ColorDrawable childDrawable = new ColorDrawable();
        holder.checkBox.setButtonDrawable(childDrawable);
        holder.checkBox.setPadding(0, 0, 0, 0);
        holder.checkBox.setEnabled(false);
    }

    final void submitVote() {
        String tid = rowWrap.detailInfo.getThreadId();

        if (selectedIds.size() > 0) {
            // Ids are joined by commas in the set's iteration order: {"12", "15"} sends "12,15".
            UserApi.vote(tid, TextUtils.join(",", selectedIds)).observeOn
                    (AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            ToastUtil.show("投票失败!");
                        }

                        @Override
                        public void onNext(Object o) {
                            handleVoteResult((BaseResult) o);
                        }

                        public void handleVoteResult(BaseResult ret) {
                            // On success the host context must be a ForumViewerActivity, which
                            // reloads its data.
                            if (ret != null && ret.code == BaseResult.SUCCESS_CODE) {
                                ToastUtil.show("投票成功!");
                                ((ForumViewerActivity) context).loadData(true);
                            } else {
                                ToastUtil.show("投票失败!");
                            }
                        }

                    });
        } else {
            ToastUtil.show("选项不能为空");
        }
    }

    public static class CheckVoteResult {
        /**
         * Gson fills myVote from the JSON key "my".
         */
        @SerializedName("my")
        @Expose private String myVote;
    }
}
