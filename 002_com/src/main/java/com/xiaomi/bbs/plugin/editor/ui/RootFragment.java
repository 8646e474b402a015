/*
 * Runs a new-thread editor screen with a title field, a rich MailEditor body and a category
 * header. The header either opens a board picker screen or drops down a list of thread types for
 * the current board. onCreateView reads the arguments (board id, board name and an optional Gson
 * draft), builds the header, category list and editor, then restores the draft. Thread types are
 * fetched off the UI thread, filtered to allowed ones and fed to CategoryAdapter; picking one sets
 * mTypeId, which sending needs along with mBoardId. Back presses close the type list first;
 * otherwise they save a draft to preferences.
 */
package com.xiaomi.bbs.plugin.editor.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velberia.email.widget.text.MailEditor;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.EditorDraft;
import com.xiaomi.bbs.model.ThreadTypeInfo;
import com.xiaomi.bbs.plugin.PluginBackCallback;
import com.xiaomi.bbs.plugin.editor.R;
import com.xiaomi.bbs.plugin.editor.adapter.CategoryAdapter;
import com.xiaomi.bbs.plugin.editor.task.SentThreadTask;
import com.xiaomi.bbs.editor.util.EditorHelper;
import com.xiaomi.bbs.plugin.editor.util.ImagePicker;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.KeyBoardUtils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements PluginBackCallback so the host can ask onBackPressed whether the press was consumed
 * before it handles back itself.
 */
public class RootFragment extends Fragment implements PluginBackCallback {

	private static final String TAG = RootFragment.class.getSimpleName();

	/**
	 * Holds only the allowed thread types, in list order, so a ListView position maps straight to
	 * an entry in onItemClick.
	 */
	private List<ThreadTypeInfo> mThreadTypeList = new ArrayList<ThreadTypeInfo>();

	private TextView mCategoryView;
	private EditText titleEditor;
	private View mFilterUi;
	private ListView mFilterListView;
	private View mFilterEmptyView;

	private CategoryAdapter mCategoryAdapter;

	private MailEditor mailEditor;

	private String mBoardId;
	/**
	 * True once a board is known and the header toggles the type list; false means the header
	 * opens the board picker instead.
	 */
	private boolean mBoardFlag;
	private String mTypeId;
	private String mTypeName;
	private String mBoardName;
	private BaseActivity mBA;
	/**
	 * Non-null only when the screen was opened from a saved draft; it decides keyboard focus, the
	 * draft key passed to the send task and the dateline reused on save.
	 */
	private EditorDraft mDraft;
	public static final String EXTRA_FROM_BOARD_ID = "extra_from_board_id";
	public static final String EXTRA_FROM_BOARD_NAME = "extra_from_board_name";
	public static final String EXTRA_FROM_DRAFT = "extra_from_draft";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_root, null);
		mBA = (BaseActivity) getActivity();
		// Must run before setupCategory, which reads mBoardFlag to pick the header text and
		// whether to fetch types now.
		handleArguments();
		systemSettings();
		setupHeader();
		setupCategory(rootView);
		// recoverDraft writes into titleEditor and mailEditor, so the editor has to exist first.
		setupEditor(rootView);
		recoverDraft();
		// Shows the keyboard only for a fresh post, not a restored draft.
		autoFocus();
		return rootView;
	}

	@Override
	public void onPause() {
		KeyBoardUtils.hideSoftInput(mBA, titleEditor);
		super.onPause();
	}

	private void autoFocus() {
		if (null == mDraft) {
			KeyBoardUtils.showKeyBoard(mBA, titleEditor);
		}
	}

	private void setupCategory(View rootView) {
		mCategoryView = (TextView) rootView.findViewById(R.id.editor_text);
		mCategoryView.setText(mBoardFlag ? "选择分类 >" : "选择版块 >");
		mCategoryView.setOnClickListener(mFilterClickListener);

		mFilterUi = rootView.findViewById(R.id.filter_ui);
		mFilterListView = (ListView) mFilterUi.findViewById(R.id.filter_area);
		mFilterListView.setDividerHeight(1);
		mFilterEmptyView = mFilterUi.findViewById(R.id.empty_area);
		mCategoryAdapter = new CategoryAdapter(mBA);
		mFilterListView.setAdapter(mCategoryAdapter);
		mFilterListView.setOnItemClickListener(mListItemTypeClickListner);
		
		if (mBoardFlag) {
			// A board came in the arguments, so its thread types are loaded at once on the network
			// executor.
			AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, new ThreadTypeTaskFromServer());
		} else {
			// Without a board, a short click and a long click both lead to the board picker.
			mCategoryView.setOnLongClickListener(mOnLongClickListener);
		}
		
		// Tapping the empty area below the list hides the dropdown.
		mFilterEmptyView.setOnClickListener(mFilterClickListener);
	}

	private void handleArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			Bundle stringBundle = bundle.getBundle("extra_string_array");
			if (stringBundle != null) {
				mBoardId = stringBundle.getString(EXTRA_FROM_BOARD_ID);
				mBoardName = stringBundle.getString(EXTRA_FROM_BOARD_NAME);
				String draftJson = stringBundle.getString(EXTRA_FROM_DRAFT, null);
				parseDraft(draftJson);
			}
		}
		// A board id from either the bundle or the draft switches the screen into type-selection
		// mode.
		if (!TextUtils.isEmpty(mBoardId)) {
			mBoardFlag = true;
		}
	}

	private void parseDraft(String draftJson) {
		if (!TextUtils.isEmpty(draftJson)) {
			mDraft = new Gson().fromJson(draftJson, EditorDraft.class);
			// The draft's board id replaces any id from the bundle, because this runs after the
			// bundle read.
			mBoardId = mDraft.boardId;
		}
	}

	private void systemSettings() {
		mBA.canSlideFinish(false);
		// The keyboard starts hidden, and the window resizes so the editor stays above it.
		mBA.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void setupHeader() {
		mBA.setTitle("发表主题");
		TextView titleRightIcon = (TextView) mBA.getTitleBar().findViewWithTag("title_bar_menu_send");
		titleRightIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_send_btn));
		titleRightIcon.setText("发帖");
		titleRightIcon.setVisibility(View.VISIBLE);
		titleRightIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doSendThread();
			}

		});
	}

	protected void doSendThread() {
		String title = titleEditor.getText().toString().trim();
		String html = mailEditor.getHtml();
		LogUtil.d(TAG, "html:" + html);
		// Checks run in order: title, then body length, then board and type; only the first
		// failing one shows a toast and moves focus.
		if (Utils.Text.getWordCount(title) < 1) {
			ToastUtil.show("您需要输入标题才能发布帖子哦！");
			titleEditor.requestFocus();
		} else if (Utils.Text.getWordCount(html) <= 6) {
			ToastUtil.show("帖子内容不能少于6个字符哦！");
			mailEditor.requestFocus();
		} else if (!TextUtils.isEmpty(mBoardId) && !TextUtils.isEmpty(mTypeId)) {
				ArrayList<Uri> imagePaths = EditorHelper.innerImageRegex(html);
				// When editing a draft, the last argument is dateline followed by user id, the
				// same preference key that saveDraft writes; for a new post it is null.
				SentThreadTask task = new SentThreadTask(mTypeId, title, html, mBA, imagePaths, mBoardId, null == mDraft ? null : String.valueOf(mDraft.dateline) + LoginManager.getInstance().getUserId());
				task.execute();
		} else {
			ToastUtil.show("您需要选择一个主题板块和分类哦！");
		}
	}

	private void setupEditor(View rootView) {
		LinearLayout mainArea = (LinearLayout) rootView.findViewById(R.id.main_area);
		titleEditor = (EditText) rootView.findViewById(R.id.text_title);
		mailEditor = new MailEditor(mBA, null);
		EditText editText = mailEditor.innerGetEditText();
		editText.setPadding(0, 0, 0, 0);
		// ARGB values: black with alpha 0x44 (about 27%) for the hint and 0xdb (about 86%) for the
		// text.
		editText.setHintTextColor(0x44000000);
		editText.setTextColor(0xdb000000);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mailEditor.setHint("输入帖子内容");
		mailEditor.setMinimumHeight(Coder.dip2px(140));

		// Zero height with weight 1 lets the editor take all remaining vertical space in mainArea.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.setMargins(Coder.dip2px(16), Coder.dip2px(16), Coder.dip2px(16), Coder.dip2px(16));
		mainArea.addView(mailEditor, params);

		// Hands the editor and this fragment to MailEditorManager, which is initialised against
		// the inflated root view.
		MailEditorManager mem = new MailEditorManager(mailEditor, this);
		mem.init(rootView);
		recoverDraft();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_PICK is the image pick. A null intent means the crop result was written to the
		// crop temp path. Otherwise a multi-pick list is preferred over the single data Uri.
		if (requestCode == ImagePicker.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
			if (null == data) {
				handlePicture(Uri.fromFile(new File(ImagePicker.getCropTmpPath())));
			} else {
				ArrayList<Uri> imagesUri = data.getParcelableArrayListExtra("pick-result-data");
				if (imagesUri != null) {
					Uri [] uris = new Uri[imagesUri.size()];
					imagesUri.toArray(uris);
					handlePictures(uris);
				} else if (null != data.getData()) {
					handlePicture(data.getData());
				} else {
					ToastUtil.show("非法的图片!");
				}
			}
		} else if (requestCode == 5 && data != null) {
			String id = data.getStringExtra("com.xiaomi.bbs.extra_send_boardid");
			mBoardId = id;
			mBoardName = data.getStringExtra("com.xiaomi.bbs.extra_send_boardname");
			LogUtil.d(TAG, "data:" + id + "," + mBoardName);
			AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, new ThreadTypeTaskFromServer());
		} 
	}

	/**
	 * Inserts the pictures one at a time in the order the picker returned them.
	 */
	private void handlePictures(Uri[] uris) {
		for (int i = 0; i < uris.length; i++) {
			LogUtil.d(TAG, "image uri data: " + uris[i]);
			mailEditor.insertPicture(uris[i], true);
		}
	}

	private void handlePicture(Uri data) {
		LogUtil.d(TAG, "image uri data: " + data);
		mailEditor.insertPicture(data, true);
	}

	/**
	 * Fetches in doInBackground and applies results in onPostExecute, so the list and adapter are
	 * only touched on the UI thread.
	 */
	private class ThreadTypeTaskFromServer extends AsyncTask<Void, Void, List<ThreadTypeInfo>> {

		@Override
		protected List<ThreadTypeInfo> doInBackground(Void... params) {
			List<ThreadTypeInfo> list = BbsApiManager.getSendTypeList(mBoardId);
			return filterTypeResult(list);
		}
		
		@Override
		protected void onPostExecute(List<ThreadTypeInfo> result) {
			super.onPostExecute(result);
			// A null result (the fetch returned null) leaves the previous list and adapter
			// untouched.
			if (result != null) {
				mThreadTypeList = result;
				mCategoryAdapter.updateData((ArrayList<ThreadTypeInfo>) mThreadTypeList);
				// When the board was just picked from the picker screen, the type list opens by
				// itself and the header switches to type-selection mode.
				if (!mBoardFlag && !TextUtils.isEmpty(mBoardId)) {
					dummyClickAction();
					mBoardFlag = true;
				}
			}
		}
	
	}

	/**
	 * Keeps only entries whose isAllowed is true; an empty list afterwards means no type can be
	 * posted to, which dummyClickAction reports.
	 */
	private List<ThreadTypeInfo> filterTypeResult(List<ThreadTypeInfo> typeList) {
		if (typeList == null) {
			return null;
		}
		List<ThreadTypeInfo> tempTypeList = new ArrayList<ThreadTypeInfo>();
		for (ThreadTypeInfo tti : typeList) {
			if (tti.isAllowed()) {
				tempTypeList.add(tti);
			}
		}
		return tempTypeList;
	}

	private OnClickListener mFilterClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.editor_text:
				if (mBoardFlag) {
					dummyClickAction();
				} else {
					go2CategoryActivity();
				}
				break;
			case R.id.empty_area:
				// Execution falls through to the default case, which only returns.
				showFilterUi(false, true);
			default:
				return;
			}
		}

	};

	private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			go2CategoryActivity();
			// Also hides the dropdown in case it was open when the picker was launched.
			showFilterUi(false, true);
			return true;
		}
	};

	/**
	 * An empty or null type list means the user may not post in this board. Otherwise it toggles
	 * the filter list. View.GONE is the state set when the hide animation ends.
	 */
	private void dummyClickAction() {
		if (mThreadTypeList == null || mThreadTypeList.size() == 0) {
			ToastUtil.show("您无权限在该板块下发贴");
		} else {
			KeyBoardUtils.hideSoftInput(mBA, titleEditor);
			// GONE is set only when the hide animation ends, so during that animation a tap is
			// read as visible and issues another hide; the 300 ms guard ignores that hide.
			if (View.GONE == mFilterUi.getVisibility()) {
				showFilterUi(true, true);
			} else {
				showFilterUi(false, true);
			}
		}
	}
	
	protected void go2CategoryActivity() {
		startFragment(EditorCategoryFragment.class, getArguments());
		KeyBoardUtils.hideSoftInput(mBA, titleEditor);
		// Resets to picker mode and clears any chosen type, since a new board makes the old type
		// invalid.
		mBoardFlag = false;
		mCategoryView.setText("选择版块 >");
		mTypeName = null;
		mTypeId = null;
	}

	private OnItemClickListener mListItemTypeClickListner = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			setSelectedCategoryInfo(mThreadTypeList.get(position));
		}

	};

	public void setSelectedCategoryInfo(ThreadTypeInfo entity) {
		showFilterUi(false, true);
		mTypeId = entity.getTypeid();
		mTypeName = entity.getName();
		// Header shows board and type, e.g. board "Phones" with type "Help" gives "Phones - Help
		// >".
		mCategoryView.setText(String.format("%s - %s >", mBoardName, mTypeName));
		mCategoryAdapter.setSelectedTypeName(mTypeName);
		mCategoryAdapter.notifyDataSetChanged();
	}

	private long mLastTimeOfHideFilter;

	/**
	 * isCancel is not read here. Hiding animates first and sets GONE only in onAnimationEnd.
	 */
	public void showFilterUi(boolean show, boolean isCancel) {
		if (show) {
			mFilterUi.setVisibility(View.VISIBLE);
			mFilterListView.startAnimation(appear());
		} else {
			long now = System.currentTimeMillis();
			// Hides closer together than 300 ms are dropped; e.g. a hide at 1000 ms blocks one at
			// 1200 ms but allows one at 1350 ms. abs also covers the clock stepping back.
			if (Math.abs(now - mLastTimeOfHideFilter) < 300) {
				return;
			}
			mLastTimeOfHideFilter = now;
			Animation ta = disappear();
			ta.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mFilterUi.setVisibility(View.GONE);
				}
			});
			mFilterListView.startAnimation(ta);
		}
	}

	private TranslateAnimation appear() {
		// Slides the list down from one full list height above its place to its place over 400 ms.
		TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.ABSOLUTE, 0.0f);
		ta.setDuration(400);
		return ta;
	}

	private TranslateAnimation disappear() {
		// Slides the list up by its own height over 200 ms; the caller then sets GONE.
		TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		ta.setDuration(200);
		return ta;
	}
	
	protected void startFragment(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		// The "fragment" extra is Class.toString(), i.e. "class " plus the full name, while the
		// data Uri uses getName() without that prefix.
		intent.putExtra("fragment", cls.toString());
		intent.putExtras(bundle);
		intent.setAction("com.xiaomi.bbs.plugin.startInterceptActivity");
		intent.setData(Uri.parse("XMPlugin://" + cls.getName()));
		// The result comes back to onActivityResult under request code 5.
		startActivityForResult(intent, 5);
	}

	@Override
	public boolean onBackPressed() {
		boolean hasConsumed = false;
		// An open dropdown is closed and consumes the press, dropping any type choice; otherwise a
		// draft is saved and the press is passed on.
		if (null != mFilterUi && mFilterUi.getVisibility() == View.VISIBLE) {
			mTypeName = null;
			mTypeId = null;
			mCategoryView.setText("选择分类 >");
			showFilterUi(false, true);
			hasConsumed = true;
		} else {
			saveDraft();
		}
		return hasConsumed;
	}

	private void saveDraft() {
		String html = mailEditor.getHtml();
		// An empty body saves nothing, even if a title was typed.
		if (!TextUtils.isEmpty(html)) {
			String title = titleEditor.getText().toString().trim();
			String time;
			// Reusing the draft's dateline keeps the same preference key, so re-saving replaces
			// the entry instead of adding one; e.g. dateline "123" and user "42" give key "12342".
			if (null != mDraft) {
				time = mDraft.dateline;
			} else {
				time = String.valueOf(System.currentTimeMillis());
			}
			// Missing board and type fields are stored as empty strings rather than null.
			EditorDraft draft = new EditorDraft(LoginManager.getInstance().getUserId(), title, TextUtils.isEmpty(mBoardId) ? "" : mBoardId, TextUtils.isEmpty(mBoardName) ? "" : mBoardName, TextUtils.isEmpty(mTypeId)? "" : mTypeId, TextUtils.isEmpty(mTypeName) ? "" : mTypeName, html, time);
			String json = new Gson().toJson(draft);
			Utils.Preference.setStringPref(BbsApp.getContext(), String.valueOf(time) + LoginManager.getInstance().getUserId(), json);
			ToastUtil.show("已保存至草稿箱");
		}
	}

	private void recoverDraft() {
		if (null != mDraft) {
			mBoardName = mDraft.boardName;
			mTypeId = mDraft.typeId;
			mTypeName = mDraft.typeName;
			// The header text changes only when both board name and type name are present;
			// otherwise it keeps the text setupCategory set.
			if (!TextUtils.isEmpty(mBoardName) && !TextUtils.isEmpty(mTypeName)) {
				mCategoryView.setText(String.format("%s - %s >", mBoardName, mTypeName));
			}

			String title = mDraft.title;
			if (!TextUtils.isEmpty(title)) {
				titleEditor.setText(title);
			}

			String html = mDraft.html;
			if (!TextUtils.isEmpty(html)) {
				mailEditor.setHtml(html);
			}
		}
	}

}
