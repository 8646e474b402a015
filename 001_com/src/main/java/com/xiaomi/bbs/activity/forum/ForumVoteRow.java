/*
 * Displays a thread's poll and lets a logged-in user submit a vote. The layout is inflated
 * asynchronously, so bind and inflation can finish in either order. bind always stores the wrap,
 * and bindVote runs once both the views and the wrap exist, called either from bind or from
 * bindViews. bindVote builds one row per poll option. For an open poll and a logged-in user, it
 * then asks the server whether the user already voted and locks the rows if so. Checked options
 * collect their ids in selectedIds, capped at maxSelected. submitVote sends them comma-joined, and
 * markVoted locks the rows on success.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.PhotoViewerActivity;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.model.ThreadVote;
import com.xiaomi.bbs.activity.forum.model.ThreadVotingOptions;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ForumVoteRow extends LinearLayout implements ForumViewItem {

  private final String className = getClass().getSimpleName();
  /**
   * Cleared when bind arrives before inflation, so bindViews knows the stored wrap still needs
   * binding.
   */
  private boolean bindDone = false;
  /**
   * Becomes true in bindViews once the inflated layout is attached; until then every view field is
   * null.
   */
  private boolean inflated;
  /**
   * A TreeSet keeps option ids unique and in sorted string order, which is the order submitVote
   * joins them in.
   */
  private Set<String> selectedIds = new TreeSet<String>();
  private ForumRowFactory.ForumRowWrap wrap;

  private TextView titleView;
  private TextView maxSelectedView;
  private TextView totalUserView;
  private LinearLayout optionContainer;
  private Button submitButton;

  private int maxSelected;
  private final int minSelect = 1;
  private final int initialSelect = 0;
  private boolean hasVoted;
  /**
   * Set from a vote status of 1. It decides whether options are sorted by amount, whether
   * checkboxes are active and what the submit button says.
   */
  private boolean isVotingOpen;

  public ForumVoteRow(Context context) {
    this(context, null);
  }

  public ForumVoteRow(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ForumVoteRow(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    final AsyncLayoutInflater layoutInflater = new AsyncLayoutInflater(context);
    // AsyncLayoutInflater calls back on the main thread after inflation, passing this view as the
    // parent.
    layoutInflater.inflate(R.layout.bbs_newsreader_voting_topic, this, this::onVoteLayoutInflated);
  }

  final void onVoteLayoutInflated(View v, int resid, ViewGroup parent) {
    // AsyncLayoutInflater does not attach the inflated view, so it is added here before the child
    // views are looked up.
    parent.addView(v);
    bindViews();
  }

  private void bindViews() {
    inflated = true;
    titleView = (TextView) findViewById(R.id.bbs_newsreader_voting_title);
    maxSelectedView = (TextView) findViewById(R.id.bbs_newsreader_voting_topic_max_selected);
    totalUserView = (TextView) findViewById(R.id.bbs_newsreader_voting_topic_total_user);
    optionContainer = (LinearLayout) findViewById(R.id.bbs_newsreader_voting_topic_container);
    submitButton = (Button) findViewById(R.id.bbs_newsreader_voting_topic_submit);
    // Covers bind having been called before inflation finished.
    if (!this.bindDone && wrap != null) {
      bindVote(wrap);
    }
  }

  @Override public void initLayout(int position, ForumRowFactory.ForumRowWrap wrap) {
    final int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
    setPadding(padding, 0, padding, 0);
    setMinimumHeight(Coder.dip2px(30f));
  }

  @Override public void bind(ForumRowFactory.ForumRowWrap wrap) {
    this.wrap = wrap;
    // Before inflation the view fields are null, so binding is deferred to bindViews.
    if (inflated) {
      bindVote(wrap);
    } else {
      this.bindDone = false;
    }
  }

  private void bindVote(ForumRowFactory.ForumRowWrap wrap) {
    this.bindDone = true;
    // Removes old rows, selections and cover URLs so a recycled row starts empty.
    resetOptions();
    final BbsThreadDetailInfo threadInfo = wrap.detailInfo;
    ThreadVote threadVote = wrap.content.getVoteData();
    this.maxSelected = threadVote.getMaxSelected();
    // Reset before setupOptions so every row starts selectable; the checkVote reply may lock them
    // later.
    this.hasVoted = false;
    String selectStr = "单选";
    // A maximum above 1 labels the poll 多选 (multiple choice), otherwise 单选 (single choice).
    if (this.maxSelected > 1) {
      selectStr = "多选";
    }
    String title = threadInfo.getSubject().trim();
    titleView.setText(title);
    maxSelectedView.setText(String.format("(%s)", selectStr));
    //total user
    totalUserView.setText(String.format("%d 人参与", threadVote.getTotalUser()));
    //voting options
    this.isVotingOpen = threadVote.getStatus() == 1;
    this.submitButton.setOnClickListener(this::onVoteClick);
    setupOptions(threadVote);
    if (this.isVotingOpen) {
      // This always enables the button. For a logged-in user, updateSubmitButton right after
      // disables it again until an option is checked. A logged-out user keeps it enabled, so a tap
      // reaches checkLogin.
      this.submitButton.setEnabled(this.isVotingOpen);
      if (LoginManager.getInstance().hasLogin()) {
        updateSubmitButton();
        UserApi
          .checkVote(threadInfo.getThreadId())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<BaseResult<CheckVoteResult>>() {
            @Override public void onNext(BaseResult<CheckVoteResult> checkVoteResultBaseResult) {
              handleCheckVote(checkVoteResultBaseResult);
            }

            @Override public void onCompleted() {
            }

            @Override public void onError(Throwable e) {
              e.printStackTrace();
            }

            public void handleCheckVote(BaseResult<CheckVoteResult> ret) {
              if (ret != null && ret.data != null) {
                // A "my" value of "0" means not yet voted; any other value, null included, counts
                // as voted and locks every row.
                hasVoted = !TextUtils.equals("0", ret.data.myVote);
                if (hasVoted) {
                  markVoted();
                }
              }
            }
          });
      } else {
        this.submitButton.setText("登录后可以参与投票");
      }
    } else {
      this.submitButton.setText("投票已结束");
      this.submitButton.setEnabled(this.isVotingOpen);
    }
  }

  public static class CheckVoteResult {
    @SerializedName(value = "my")
    @Expose
    private String myVote;
  }

  private void onVoteClick(View view) {
    // The cast requires this view's context to be an AccountActivity; a false checkLogin stops the
    // submit.
    AccountActivity activity = (AccountActivity) view.getContext();
    if (activity.checkLogin()) {
      submitVote();
    }
  }

  private void setupOptions(ThreadVote threadVote) {
    final List<ThreadVotingOptions> options = threadVote.getList();
    // Only the first option decides the container padding: when it has a cover, the padding is set
    // to zero.
    final ThreadVotingOptions winnerOption = options.get(0);
    if (winnerOption != null && !TextUtils.isEmpty(winnerOption.getCover())) {
      this.optionContainer.setPadding(0, 0, 0, 0);
    }
    if (!isVotingOpen) {
      // For a closed poll, the list from getList is sorted in place by descending vote count, so
      // rows and cover URLs follow that order.
      Collections.sort(options, ForumVoteRow::compareByAmount);
    }
    for (int i = 0; i < options.size(); i++) {
      final ThreadVotingOptions option = options.get(i);
      View row;
      final String imageUrl = option.getCover();
      if (TextUtils.isEmpty(imageUrl)) {
        row = inflate(getContext(), R.layout.forum_voting_item, null);
      } else {
        // Collected in row order so the photo viewer can page through every cover.
        coverUrls.add(imageUrl);
        row = inflate(getContext(), R.layout.forum_voting_cover_item, null);
      }
      VotingOptionHolder holder = new VotingOptionHolder();
      // The row tag holds the holder for markVoted. The checkbox tag carries the option id that
      // onOptionChecked reads.
      row.setTag(holder);
      holder.bindViews(row);
      holder.checkBox.setTag(option.getPoid());
      if (isVotingOpen && !this.hasVoted) {
        holder.resultContainer.setVisibility(View.GONE);
        holder.checkBox.setButtonDrawable(R.drawable.voting_checkbox_bg);
        holder.checkBox.setOnCheckedChangeListener(this::onOptionChecked);
      } else {
        disableOption(holder);
      }
      if (!TextUtils.isEmpty(imageUrl)) {
        holder.coverView.setVisibility(View.VISIBLE);
        holder.coverView.setAspectRatio(4.0f / 3f);
        holder.coverView.setImageURI(ImageUtil.xmTFSCompressWithQa(imageUrl, Device.DISPLAY_WIDTH / 2, 60));
        holder.coverView.setOnClickListener(view -> onCoverClick(imageUrl, view));
      }
      holder.checkBox.setText(option.getTitle());
      // The bar takes the truncated integer percent while the text keeps two decimals, e.g. 66.666
      // gives a bar of 66 and "66.67%".
      holder.progressBar.setProgress(option.getPersent().intValue());
      holder.progressTextView.setText(String.format("%.2f%%", option.getPersent()));
      holder.userContentView.setText(
        option.getAmount().toString());
      this.optionContainer.addView(row);
    }
  }

  static int compareByAmount(ThreadVotingOptions lhs, ThreadVotingOptions rhs) {
    // Descending by amount: with lhs 5 and rhs 12, the result is 12 - 5 = 7, so the 12-vote option
    // sorts first.
    return rhs.getAmount() - lhs.getAmount();
  }

  /**
   * Filled by setupOptions and emptied by resetOptions on every bind.
   */
  private ArrayList<String> coverUrls = new ArrayList<String>();

  private void onOptionChecked(CompoundButton buttonView, boolean isChecked) {
    final String pollId = (String) buttonView.getTag();
    if (isChecked) {
      selectedIds.add(pollId);
    } else {
      selectedIds.remove(pollId);
    }
    // Example: with maxSelected 1, checking a second option makes the size 2, so a toast shows and
    // that option is unchecked. setChecked(false) re-enters this method with isChecked false,
    // which removes the id and updates the button. The outer call then repeats the removal
    // harmlessly.
    if (this.selectedIds.size() > this.maxSelected) {
      ToastUtil.show(String.format("最多可以选择%d项!", this.maxSelected));
      buttonView.setChecked(false);
      this.selectedIds.remove(pollId);
    }
    this.updateSubmitButton();
  }

  private void onCoverClick(String imageUrl, View view) {
    showPhotoViewer(imageUrl);
  }

  private void showPhotoViewer(String imageUrl) {
    if (this.coverUrls != null && this.coverUrls.size() > 0) {
      Context context = this.getContext();
      Intent intent = new Intent(context, PhotoViewerActivity.class);
      intent.putStringArrayListExtra("ext_data_list", this.coverUrls);
      // indexOf returns the first match, so the viewer opens at the first row with that URL.
      intent.putExtra("ext_cur_index", this.coverUrls.indexOf(imageUrl));
      intent.putExtra("ext_subject", this.wrap.detailInfo.getSubject());
      context.startActivity(intent);
    }
  }

  private void updateSubmitButton() {
    // The button is enabled only while at least one option is checked.
    final boolean selected = this.selectedIds.size() > 0;
    this.submitButton.setEnabled(selected);
    this.submitButton.setText("确认投票");
  }

  private void resetOptions() {
    this.optionContainer.removeAllViews();
    this.selectedIds.clear();
    this.coverUrls.clear();
  }

  private void markVoted() {
    int count = this.optionContainer.getChildCount();
    for (int i = 0; i < count; i++) {
      View view = this.optionContainer.getChildAt(i);
      // Assumes every child of the container is an option row tagged with a holder in
      // setupOptions.
      VotingOptionHolder holder = (VotingOptionHolder) view.getTag();
      disableOption(holder);
    }
    this.submitButton.setEnabled(false);
    // Shows 已投票 (voted) while the poll is open and 投票已结束 (ended) otherwise.
    this.submitButton.setText(this.isVotingOpen ? "已投票" : "投票已结束");
  }

  private void disableOption(VotingOptionHolder holder) {
    holder.resultContainer.setVisibility(View.VISIBLE);
    // An empty ColorDrawable hides the check indicator, so the row shows a result rather than a
    // choice.
    holder.checkBox.setButtonDrawable(new ColorDrawable());
    holder.checkBox.setPadding(0, 0, 0, 0);
    holder.checkBox.setEnabled(false);
  }

  private class VotingOptionHolder {
    LinearLayout resultContainer;
    CheckBox checkBox;
    ProgressBar progressBar;
    TextView userContentView;
    TextView progressTextView;
    SimpleDraweeView coverView;

    void bindViews(View row) {
      this.checkBox = (CheckBox) row.findViewById(R.id.forum_voting_option_title);
      this.progressBar = (ProgressBar) row.findViewById(R.id.voting_progress);
      this.userContentView = (TextView) row.findViewById(R.id.voting_user_content);
      this.progressTextView = (TextView) row.findViewById(R.id.voting_progress_text);
      this.resultContainer = (LinearLayout) row.findViewById(R.id.votingResult);
      this.coverView = (SimpleDraweeView) row.findViewById(R.id.vote_cover);
    }
  }

  private void submitVote() {
    final String threadId = this.wrap.detailInfo.getThreadId();
    // An empty selection only shows 选项不能为空 (options cannot be empty) and sends nothing.
    if (this.selectedIds.size() > 0) {
      String selectString = TextUtils.join(",", selectedIds);
      UserApi
        .vote(threadId, selectString)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<BaseResult>() {
          @Override public void onNext(BaseResult ret) {
            handleVoteResult(ret);
          }

          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            e.printStackTrace();
            ToastUtil.show("投票失败!");
          }

          public void handleVoteResult(BaseResult ret) {
            // Only a non-null result with code 200 counts as success. Any other reply, or an error
            // in onError, shows 投票失败 (vote failed).
            if (ret != null && ret.code == 200) {
              ToastUtil.show("投票成功!");
              // Locks every option and the button so the same selection cannot be sent twice.
              markVoted();
            } else {
              ToastUtil.show("投票失败!");
            }
          }
        });
    } else {
      ToastUtil.show("选项不能为空");
    }
  }
}
