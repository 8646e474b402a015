/*
 * Turns thread details, reply pages and essays into one flat list of row wrappers through
 * ForumRowFactory, and builds and binds a row view for each wrapper by its type string. The
 * viewTypes map ties each position to a view type id. The factory fills it as it builds rows.
 * setDate, setThreadDetail and setData start a fresh map, while the append and reply methods keep
 * adding to the current one. detailRows keeps the thread's own rows so reply pages can be put back
 * on top of them. setThreadDetail must run before reloadReply or a deferred setThreadReplys, since
 * both copy detailRows.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetail;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailList;
import com.xiaomi.bbs.activity.forum.model.BbsThreadReplyList;
import com.xiaomi.bbs.activity.forum.model.EssayDetail;
import com.xiaomi.bbs.activity.forum.row.EssayAuthorRow;
import com.xiaomi.bbs.activity.forum.row.EssayCardRow;
import com.xiaomi.bbs.activity.forum.row.EssayContentRow;
import com.xiaomi.bbs.activity.forum.row.EssayNoReplyRow;
import com.xiaomi.bbs.activity.forum.row.ForumActivityRow;
import com.xiaomi.bbs.activity.forum.row.ForumAttachmentRow;
import com.xiaomi.bbs.activity.forum.row.ForumBoldLineRow;
import com.xiaomi.bbs.activity.forum.row.ForumHideRow;
import com.xiaomi.bbs.activity.forum.row.ForumImageTableRow;
import com.xiaomi.bbs.activity.forum.row.ForumImgLinkRow;
import com.xiaomi.bbs.activity.forum.row.ForumImgRow;
import com.xiaomi.bbs.activity.forum.row.ForumInfoRow;
import com.xiaomi.bbs.activity.forum.row.ForumLeftTextRow;
import com.xiaomi.bbs.activity.forum.row.ForumLikeButtonRow;
import com.xiaomi.bbs.activity.forum.row.ForumLineRow;
import com.xiaomi.bbs.activity.forum.row.ForumLinkRow;
import com.xiaomi.bbs.activity.forum.row.ForumLinkTextRow;
import com.xiaomi.bbs.activity.forum.row.ForumNoMoreRow;
import com.xiaomi.bbs.activity.forum.row.ForumQuoteRow;
import com.xiaomi.bbs.activity.forum.row.ForumRecommendProductRow;
import com.xiaomi.bbs.activity.forum.row.ForumReplyRow;
import com.xiaomi.bbs.activity.forum.row.ForumRightTextRow;
import com.xiaomi.bbs.activity.forum.row.ForumRushRow;
import com.xiaomi.bbs.activity.forum.row.ForumTableRow;
import com.xiaomi.bbs.activity.forum.row.ForumTextRow;
import com.xiaomi.bbs.activity.forum.row.ForumThreadInfoRow;
import com.xiaomi.bbs.activity.forum.row.ForumThreadRelateRow;
import com.xiaomi.bbs.activity.forum.row.ForumTitleRow;
import com.xiaomi.bbs.activity.forum.row.ForumVideoRow;
import com.xiaomi.bbs.activity.forum.row.ForumVoteRow;
import com.xiaomi.bbs.activity.forum.widget.EssayContentImageRow;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.business.feedback.ForumFeedbackView;

import java.util.ArrayList;
import java.util.List;

public class ForumViewerAdapter extends BaseDataAdapter<ForumRowFactory.ForumRowWrap> {
	private final static String TAG = ForumViewerAdapter.class.getSimpleName();

	/**
	 * Copy of the rows built by setThreadDetail. Reply rows are only ever added to copies of it,
	 * so it always holds just the detail rows.
	 */
	private ArrayList<ForumRowFactory.ForumRowWrap> detailRows;

	public ForumViewerAdapter(Context context) {
		super(context);
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs every value from getItemViewType to be below this count, so the ids the
		// factory writes into viewTypes must stay under 100.
		return 100;
	}

	/**
	 * Position to view type id, written by ForumRowFactory as it builds rows. It is replaced on a
	 * full reset and shared by later appends so new positions continue the same map.
	 */
	private SparseArray<Integer> viewTypes = new SparseArray<>();
	@Override
	public int getItemViewType(int position) {
		// A position with no entry falls back to type 0.
		return viewTypes.get(position) == null ? 0 : viewTypes.get(position);
	}

	/**
	 * Replaces every row with those built from a thread list, starting from an empty type map.
	 */
	public void setDate(BbsThreadDetailList forum) {
		viewTypes = new SparseArray<>();
		List<ForumRowFactory.ForumRowWrap> list = ForumRowFactory.create(forum, viewTypes);
		updateData(list);
	}


	/**
	 * Builds the thread detail rows.
	 * @param defer if just set data in first time , we need defer replys and add when loadding success
	 */
	public void setThreadDetail(BbsThreadDetail tread, boolean defer) {
		// Always rebuilds detailRows. With defer set, the shown data stays as it was until a
		// deferred setThreadReplys publishes detail rows and replies together.
		viewTypes = new SparseArray<>();
		List<ForumRowFactory.ForumRowWrap> list = ForumRowFactory.createDetail(tread, viewTypes);
		detailRows = new ArrayList<>(list);
		if (!defer) {
			updateData(list);
		}
	}

	/**
	 * The type map is not reset here, so reply positions are added to the map filled by
	 * setThreadDetail. Without defer, the replies go after whatever getData currently holds.
	 */
	public void setThreadReplys(BbsThreadReplyList page, boolean defer) {
		List<ForumRowFactory.ForumRowWrap> list = ForumRowFactory.createReply(page, viewTypes);
		// With defer, the replies are appended to a copy of detailRows. That list keeps only the
		// detail rows, and reloadReply will start from it.
		List<ForumRowFactory.ForumRowWrap> data = defer ? new ArrayList<>(detailRows) : getData();
		data.addAll(list);
		updateData(data);
	}

	/**
	 * Drops any reply rows now shown and rebuilds the list as detail rows plus this page. For
	 * example, with 5 detail rows and 20 replies shown, reloading with a page of 10 replies leaves
	 * 15 rows.
	 */
	public void reloadReply(BbsThreadReplyList page) {
		List<ForumRowFactory.ForumRowWrap> data = new ArrayList<>(detailRows);
		List<ForumRowFactory.ForumRowWrap> list = ForumRowFactory.createReply(page, viewTypes);
		data.addAll(list);

		updateData(data);
	}

	/**
	 * Adds a further reply page after the current rows. The list from getData is grown in place
	 * and then handed back to updateData.
	 */
	public void append(BbsThreadReplyList threadList){
		List<ForumRowFactory.ForumRowWrap> append = ForumRowFactory.appendReply(threadList, viewTypes);
		ArrayList<ForumRowFactory.ForumRowWrap> list = getData();
		list.addAll(append);
		updateData(list);
	}

	/**
	 * Same flow as the reply append, but the rows come from a thread list and
	 * ForumRowFactory.append.
	 */
	public void append(BbsThreadDetailList threadList){
		List<ForumRowFactory.ForumRowWrap> append = ForumRowFactory.append(threadList, viewTypes);
		ArrayList<ForumRowFactory.ForumRowWrap> list = getData();
		list.addAll(append);
		updateData(list);
	}

	/**
	 * Full reset for an essay: new type map, then only the essay's rows.
	 */
	public void setData(EssayDetail forum){
		viewTypes = new SparseArray<>();
		List<ForumRowFactory.ForumRowWrap> list = ForumRowFactory.create(forum, viewTypes);
		updateData(list);
	}

	/**
	 * Adds more essay rows after the current ones, continuing the same type map.
	 */
	public void append(EssayDetail morething) {
		List<ForumRowFactory.ForumRowWrap> list = ForumRowFactory.append(morething, viewTypes);
		ArrayList<ForumRowFactory.ForumRowWrap> data = getData();
		data.addAll(list);
		updateData(data);
	}

	/**
	 * Finds the index of the first REPLY_HEADER row, skipping a header at index 0. Rows [TITLE,
	 * TEXT, REPLY_HEADER, REPLY] give 2. When no header is found past index 0, it returns 0.
	 */
	public int getReplyPosition(){
		ArrayList<ForumRowFactory.ForumRowWrap> data = getData();
		for (int i = 0; i < data.size(); i++) {
			//get first position
			if (TextUtils.equals(data.get(i).type, ForumRowFactory.Type.REPLY_HEADER) && i > 0){
				return i;
			}
		}
		return 0;
	}


	@Override
	public View newView(Context context, int position, ForumRowFactory.ForumRowWrap wrapper, ViewGroup parent) {
		View row;
		if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.TEXT)) {
			row = new ForumTextRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.TEXT_BOLD)) {
			row = new ForumTextRow(context, true);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.COLOR_TEXT)) {
			row = new ForumTextRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.IMAGE)) {
			row = new ForumImgRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.REPLY)) {
			row = new ForumReplyRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.LINK)) {
			row = new ForumLinkRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.TITLE)) {
			row = new ForumTitleRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.ATTACHE)) {
			row = new ForumAttachmentRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.TABLE)) {
			row = new ForumTableRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.IMAGE_TABLE)) {
			row = new ForumImageTableRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.HIDE_TEXT)) {
			row = new ForumHideRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.VIDEO)) {
			row = new ForumVideoRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.REPLY_HEADER)) {
			row = new ForumReplyHeaderRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.THREAD_INFO)) {
			row = new ForumThreadInfoRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.QUOTE)) {
			row = new ForumQuoteRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.SPLIT_LINE)) {
			row = new ForumLineRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.SPLIT_LINE_BOLD)) {
			row = new ForumBoldLineRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.VOTING)) {
			row = new ForumVoteRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.RUSH)) {
			row = new ForumRushRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.TEXT_LINK)) {
			row = new ForumLinkTextRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.ACTIVITY)) {
			row = new ForumActivityRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.IMAGE_LINK)) {
			row = new ForumImgLinkRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.THREAD_RELATE)) {
			row = new ForumThreadRelateRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.NO_MORE)) {
			row = new ForumNoMoreRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.FORUM_INFO)) {
			row = new ForumInfoRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.PRODUCT_RECOMMEND)) {
			row = new ForumRecommendProductRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.COPYRIGHT)) {
			row = new ForumRightTextRow(context);
			((TextView) row).setText(mContext.getString(R.string.forum_copyright));
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.FORUM_HINT)) {
			row = new ForumLeftTextRow(context);
			((TextView) row).setText(R.string.forum_hint);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.LIKE_BUTTON)) {
			row = new ForumLikeButtonRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.SHARE_BUTTONS)) {
			row = new View(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.ESSAY_AUTHOR)) {
			row = new EssayAuthorRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.ESSAY_MESSAGE)) {
			row = new EssayContentRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.ESSAY_REPLY)) {
			row = new ForumReplyRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.ESSAY_IMAGE)) {
			row = new EssayContentImageRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.ESSAY_CARD)) {
			row = new EssayCardRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.NO_REPLY)) {
			row = new EssayNoReplyRow(context);
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.ESSAY_NO_MORE)) {
			// Same class as NO_MORE, but the essay variant overrides its text with a fixed end
			// marker.
			row = new ForumNoMoreRow(context);
			((TextView) row).setText("-End-");
		} else if (TextUtils.equals(wrapper.type, ForumRowFactory.Type.FEEDBACK)) {
			row = new ForumFeedbackView(context);
		} else {
			row = new View(context);
		}
		// initLayout runs only here, at creation, with the position and wrapper the view was first
		// made for. Views that are not ForumViewItem are left empty.
		if (row instanceof ForumViewItem) {
			((ForumViewItem) row).initLayout(position, wrapper);
		}
		return row;
	}

	@Override
	public void bindView(View v, int position, ForumRowFactory.ForumRowWrap data) {
		if (v instanceof ForumViewItem) {
			((ForumViewItem) v).bind(data);
		}
	}

}
