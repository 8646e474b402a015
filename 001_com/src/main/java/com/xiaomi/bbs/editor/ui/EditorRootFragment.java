/*
 * Runs the screen for writing a new thread: a title field, a MailEditor body added to the layout
 * at runtime, a board selector label and an optional reward (wealth) table. onCreateView builds
 * these in a fixed order: window, board selector, editor (which also sets up the wealth views and
 * starts the coin load), then the title bar, whose text watchers read both editors. The publish
 * item is enabled only while the title and body are non-empty and the board label differs from its
 * placeholder text; tapping it validates the input and passes everything to SentThreadTask. Picked
 * images and the chosen board arrive through onActivityResult, and back presses go through a
 * confirmation step.
 */
package com.xiaomi.bbs.editor.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velberia.email.widget.text.MailEditor;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.photoPicker.PickImageResult;
import com.xiaomi.bbs.editor.adapter.CategoryAdapter;
import com.xiaomi.bbs.editor.task.GetCoinsTask;
import com.xiaomi.bbs.editor.task.SentThreadTask;
import com.xiaomi.bbs.editor.util.EditorHelper;
import com.xiaomi.bbs.editor.util.ImagePicker;
import com.xiaomi.bbs.editor.util.SoftKeyboardStateHelper;
import com.xiaomi.bbs.editor.util.ThreadConfig;
import com.xiaomi.bbs.editor.widget.ForumAlertDialog;
import com.xiaomi.bbs.editor.widget.WealthTableLayout;
import com.xiaomi.bbs.editor.widget.WealthTableRow;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.EditorDraft;
import com.xiaomi.bbs.model.ThreadTypeInfo;
import com.xiaomi.bbs.plugin.PluginBackCallback;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.KeyBoardUtils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.smiley.SmileyPicker;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.xiaomi.bbs.BbsApp;

/**
 * Implements View.OnClickListener for the wealth button, and PluginBackCallback so that back
 * presses reach onBackPressed here.
 */
public class EditorRootFragment extends Fragment implements View.OnClickListener, PluginBackCallback {
    public static final String EXTRA_FROM_BOARD_ID = "extra_from_board_id";
    public static final String EXTRA_FROM_BOARD_NAME = "extra_from_board_name";
    public static final String EXTRA_FROM_DRAFT = "extra_from_draft";
    /**
     * initWealthData writes this id into boardId when specialValue is 10, so no board has to be
     * picked on that path.
     */
    public static final String QANDA_BOARD_ID = "500";
    /**
     * Key looked up inside the nested "extra_string_array" bundle of the fragment arguments, with
     * 1 as its default.
     */
    public static final String EXTRA_SPECIAL_VALUE = "special_value";
    private static final String TAG = EditorRootFragment.class.getSimpleName();
    private BaseActivity activity;
    private EditText titleEditText;
    private MailEditor contentEditor;

    private SmileyPicker smileyPicker;
    private TextView boardTextView;
    private CategoryAdapter categoryAdapter;

    private String boardId;
    private String boardName;
    private String typeId;
    private String typeName;

    /**
     * Thread types allowed on the current board. ThreadTypeLoadTask replaces this list, and when
     * it is empty showCategoryPanel shows a toast and returns.
     */
    private List<ThreadTypeInfo> threadTypes = new ArrayList<>();
    /**
     * Chooses what a tap on the board label does (showCategoryPanel or go2CategoryActivity) and
     * whether initBoardSelector loads thread types. go2CategoryActivity sets it to false.
     */
    private boolean boardPreset;
    /**
     * Null unless restoreDraft parses a JSON draft. When it is set, its dateline joined with the
     * user id is passed to SentThreadTask.
     */
    private EditorDraft draft;
    private long lastActionTime;


    /**
     * Sent with the thread. The value 10 also shows the wealth button and fixes the board to
     * QANDA_BOARD_ID.
     */
    private int specialValue;
    private ImageButton wealthButton;
    private TextView selectedWealthView;
    private int[] wealthValues;
    private WealthTableRow[] wealthRows;
    private WealthTableLayout wealthTable;


    /**
     * Reward amounts for the wealth table, taken from ThreadConfig, or
     * WealthTableLayout.DEFAULT_VALUES when that gives null or an empty array.
     */
    private int[] rewards;
    private int currentWealth = 0;
    /**
     * Amount picked in the wealth table, kept as a string and passed to SentThreadTask unchanged.
     * "0" means no reward is shown.
     */
    private String selectedWealth = "0";

    private MailEditorManager mailEditorManager;
    /**
     * Set when the table is requested while the keyboard is open. The next keyboard state change
     * clears it and shows the table.
     */
    private boolean pendingWealthShow = false;
    private boolean keyboardOpen = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // When arguments exist, specialValue becomes 1 unless the nested bundle carries the key.
        // Without any arguments it keeps the int default of 0.
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            Bundle extra = arguments.getBundle("extra_string_array");
            specialValue = 1;
            if(extra != null){
                specialValue = extra.getInt(EXTRA_SPECIAL_VALUE, 1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes have no container to resolve
        // against.
        View view = inflater.inflate(R.layout.editor_fragment_root, null);

        activity = (BaseActivity) getActivity();

        // The order matters: activity must be set before configureWindow. initEditor must run
        // before initTitleBar, because the watchers there read titleEditText and contentEditor.
        // boardTextView exists before initEditor starts the coin load, which initWealthData may
        // later use.
        configureWindow();
        initBoardSelector(view);
        initEditor(view);
        initTitleBar();
        checkDraft();
        return view;
    }

    @Override
    public void onPause() {
        // Hides the keyboard when the screen pauses, so it does not stay up over whatever comes
        // next.
        KeyBoardUtils.hideSoftInput(activity,titleEditText);
        super.onPause();
    }

    private void initWealthViews(View view) {
        initSoftKeyboardListener(view);
        wealthButton = (ImageButton) view.findViewById(R.id.iBtnSelectWealth);
        // The button starts hidden. Only initWealthData shows it, and only when specialValue is
        // 10.
        wealthButton.setVisibility(View.GONE);
        selectedWealthView = (TextView) view.findViewById(R.id.tvSelectedWealth);
        wealthTable = (WealthTableLayout) view.findViewById(R.id.wealthTableLayout);
        wealthButton.setOnClickListener(this);

    }

    /**
     * Receives the user's coin balance; loadCoins gives GetCoinsTask a reference to this fragment.
     * The balance and the reward amounts are handed to the table before the item listener is
     * attached.
     */
    public void initWealthData(int coins) {

        rewards = ThreadConfig.getInstance().getRewards();
        rewards = rewards != null && rewards.length != 0 ? rewards : WealthTableLayout.DEFAULT_VALUES;
        currentWealth = coins;
        wealthTable.setCurrentWealth(currentWealth);
        wealthTable.setData(rewards);
        wealthTable.setOnClickWealthTableItemListener(new WealthTableRow.OnClickWealthTableItemListener() {
            @Override
            public void OnClickWealthTableItem(View v, String wealth) {
                selectedWealth = wealth;
                // Picking "0" hides the label. Picking "20", for example, fills the
                // select_wealth_value format with "20" and shows it.
                if ("0".equals(wealth)) {
                    selectedWealthView.setVisibility(View.GONE);
                } else {
                    selectedWealthView.setText(String.format(getResources().getString(R.string.select_wealth_value), selectedWealth));
                    selectedWealthView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The board label is emptied here, so it no longer matches the placeholder text. The
        // publish check then depends only on the title and body, and the fixed boardId passes the
        // board check in doSendThread.
        if (specialValue == 10) {
            wealthButton.setVisibility(View.VISIBLE);
            boardTextView.setText("");
            boardTextView.setVisibility(View.GONE);
            boardId = EditorRootFragment.QANDA_BOARD_ID;
        }
    }

    private void loadCoins() {
        new GetCoinsTask(this).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iBtnSelectWealth:
                toggleWealthTable();
                break;
        }
    }

    private void toggleWealthTable() {
        // A table that is GONE counts as closed, so this call opens it. The button's selected
        // state is updated right away, even when showing the table has to wait for the keyboard.
        boolean show = wealthTable.getVisibility() == View.GONE;
        wealthButton.setSelected(show);
        if (keyboardOpen) {
            // the table is shown once the keyboard has closed
            pendingWealthShow = true;
            KeyBoardUtils.hideSoftInput(activity);
        } else {
            wealthTable.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void hideWealthTable() {
        wealthTable.setVisibility(View.GONE);
        wealthButton.setSelected(false);
    }

    private void initSoftKeyboardListener(View view) {
        // Keyboard open and close events from the root view drive keyboardOpen, which
        // toggleWealthTable reads to decide whether showing the table must wait.
        new SoftKeyboardStateHelper(view).addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened() {
                setKeyboardOpen(true);
            }

            @Override
            public void onSoftKeyboardClosed() {
                setKeyboardOpen(false);
            }
        });
    }

    /**
     * Any state change, open or close, uses up a pending show request and makes the table visible.
     */
    private void setKeyboardOpen(boolean keyboardOpen) {
        this.keyboardOpen = keyboardOpen;
        if (pendingWealthShow) {
            pendingWealthShow = false;
            wealthTable.setVisibility(View.VISIBLE);
        }
    }

    private void checkDraft() {
        if (draft != null) {
        }
    }


    private void initBoardSelector(View view) {
        boardTextView = (TextView) view.findViewById(R.id.editor_text);
        boardTextView.setBackgroundResource(R.drawable.editor_select_board);
        // The publish watchers compare the label against this exact text to tell whether a board
        // has been chosen.
        boardTextView.setText("选择版块 >");
        boardTextView.setOnClickListener(editorClickListener);

        categoryAdapter = new CategoryAdapter(activity);

        Drawable leftDrawable = getResources().getDrawable(R.drawable.board_left_icon);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to a 13.33dp
        // square converted by DensityUtil.
        leftDrawable.setBounds(0, 0, DensityUtil.dip2px(13.33F), DensityUtil.dip2px(13.33F));
        boardTextView.setCompoundDrawables(leftDrawable, null, null, null);
        boardTextView.setCompoundDrawablePadding(DensityUtil.dip2px(3.33f));

        // A preset board loads its thread types on the network executor. Otherwise a long press
        // also opens the board picker.
        if (boardPreset) {
            AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, new ThreadTypeLoadTask(), new Void[0]);
        } else {
            boardTextView.setOnLongClickListener(editorLongClickListener);
        }
    }

    private void restoreDraft(String json) {
        // Empty or null JSON leaves draft and boardId as they are. Otherwise Gson builds an
        // EditorDraft, and its boardId replaces the current one.
        if (!TextUtils.isEmpty(json)) {
            draft = new Gson().fromJson(json, EditorDraft.class);
            boardId = draft.boardId;
        }
    }

    private void configureWindow() {
        activity.canSlideFinish(false);
        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed when the screen opens.
        // SOFT_INPUT_ADJUST_RESIZE shrinks the window while the keyboard is up.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initTitleBar() {
        activity.setTitle("发表主题");
        // The home, back and menu views are found by tag in the host activity's title bar. The
        // menu view becomes the publish button, starting disabled and grey.
        View titleBar = ((BaseActivity) getActivity()).getTitleBar();
        titleBar.findViewWithTag("title_bar_home").setVisibility(View.GONE);
        TextView backView = (TextView) titleBar.findViewWithTag("title_bar_back_tv");
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorRootFragment.this.onBackPressed();
            }
        });
        final TextView menuView = (TextView) titleBar.findViewWithTag("title_bar_menu_tv");
        menuView.setText("发布");
        menuView.setBackgroundColor(0);
        menuView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.33F);
        menuView.setTextColor(Color.parseColor("#CCCCCC"));
        menuView.setVisibility(View.VISIBLE);
        menuView.setEnabled(false);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendThread();
            }
        });

        // One watcher serves both the title and the board label, so a change to either one re-runs
        // the publish check.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: title "Hi", a non-empty body HTML and the label "Phones >" enable
                // publishing. If the label still shows the placeholder, publishing stays disabled.
                if (titleEditText.length() > 0 && contentEditor.getHtml().length() > 0 && !TextUtils.equals("选择版块 >", boardTextView.getText())) {
                    menuView.setEnabled(true);
                    menuView.setTextColor(Color.parseColor("#FF6900"));
                } else {
                    menuView.setEnabled(false);
                    menuView.setTextColor(Color.parseColor("#CCCCCC"));
                }
            }
        };

        titleEditText.addTextChangedListener(textWatcher);
        boardTextView.addTextChangedListener(textWatcher);
        // The body has its own watcher because it also resets the caret before running the same
        // publish check.
        contentEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This keeps the caret where the edit left it, or at the end when there is none.
                int selEnd = Selection.getSelectionEnd(s);
                contentEditor.setSelection(selEnd >= 0 ? selEnd : s.length());
                if (titleEditText.length() > 0 && contentEditor.getHtml().length() > 0 && !TextUtils.equals("选择版块 >", boardTextView.getText())) {
                    menuView.setEnabled(true);
                    menuView.setTextColor(Color.parseColor("#FF6900"));
                } else {
                    menuView.setEnabled(false);
                    menuView.setTextColor(Color.parseColor("#CCCCCC"));
                }
            }
        });
    }

    protected void doSendThread() {
        // The checks run in order: title, body, board. The first failure shows a toast and stops.
        // The title is trimmed, so a title of only spaces fails.
        final String title = titleEditText.getText().toString().trim();
        final String html = contentEditor.getHtml();
        LogUtil.d(TAG, "html:" + html);
        if (StringUtils.isEmpty(title)) {
            ToastUtil.show("且慢，标题还没填写哦！");
            titleEditText.requestFocus();
        } else if (Utils.Text.getWordCount(html) <= 0) {
            ToastUtil.show("这么懒，还什么都没有写呐！");
            contentEditor.requestFocus();
        } else if(TextUtils.isEmpty(boardId)) {
            ToastUtil.show("且慢，板块还没有选择！");
        } else {
            // Image Uris are pulled out of the HTML by EditorHelper. The draft key is null without
            // a draft; otherwise it is the dateline followed directly by the user id.
            ArrayList<Uri> imageUrls = EditorHelper.innerImageRegex(html);
            new SentThreadTask(typeId, title, html, activity, imageUrls, boardId, draft == null ? null
                    : draft.dateline
                    + LoginManager.getInstance().getUserId(), specialValue, selectedWealth).execute();
        }
    }

    private void initEditor(View view) {
        LinearLayout root= (LinearLayout) view.findViewById(R.id.main_area);
        titleEditText = (EditText) view.findViewById(R.id.text_title);
        // The body editor is created in code rather than inflated, and styled through its inner
        // EditText: no padding, 16sp text, top gravity and a minimum height of 140dp.
        contentEditor = new MailEditor(activity, null);
        EditText ed=contentEditor.innerGetEditText();
        ed.setPadding(0,0,0,0);
        ed.setHintTextColor(0x44000000);
        ed.setTextColor(0xdb000000);
        ed.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        contentEditor.setHint("输入内容");
        contentEditor.setGravity(Gravity.TOP);
        contentEditor.setMinimumHeight(Coder.dip2px(140F));

        // A size of 0 with weight 1 gives the editor the space the LinearLayout has left along its
        // orientation, inside 16dp margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,1);
        params.gravity= Gravity.START|Gravity.TOP;
        params.setMargins(Coder.dip2px(16F),Coder.dip2px(16F),Coder.dip2px(16F),Coder.dip2px(16F));
        root.addView(contentEditor,params);

        // MailEditorManager receives the editor and this fragment. onRequestPermissionsResult
        // later calls its gotoGalleryPick and gotoTakePhoto.
        mailEditorManager = new MailEditorManager(contentEditor, this);
        mailEditorManager.init(view);
        initWealthViews(view);
        loadCoins();
        // Focusing the title, or tapping the body, closes the wealth table so it does not stay
        // open while typing.
        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideWealthTable();
                }
            }
        });
        contentEditor.innerGetEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWealthTable();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ImagePicker.REQUEST_PICK && resultCode == Activity.RESULT_OK) {

            // With this request, null result data means the picture came from the camera. Its path
            // is then resolved through the Uri held by ImagePicker.
            if (data == null) {
                insertPicture(getTakePhotoUri());
            } else {
                // Several picked photos arrive as a "selected_photo" list, and each path becomes a
                // file Uri. Without that list, a single data Uri is used. With neither, a toast is
                // shown.
                ArrayList<PickImageResult> pics = data.getParcelableArrayListExtra("selected_photo");

                if (pics != null) {
                    Uri[] uris = new Uri[pics.size()];

                    for (int i = 0; i < pics.size(); i++) {
                        uris[i] = Uri.fromFile(new File(pics.get(i).path));
                    }
                    LogUtil.d(TAG, uris.toString());
                    insertPictures(uris);

                } else if (data.getData() != null) {
                    insertPicture(data.getData());
                } else {
                    ToastUtil.show("非法的图片!");
                }
            }
        } else if (requestCode == 5 && data != null) {
            // Stores the picked board, shows "name >" in darker text and removes the icon.
            // Changing the label text fires the watcher, which re-runs the publish check.
            boardId = data.getStringExtra("com.xiaomi.bbs.extra_send_boardid");
            boardName = data.getStringExtra("com.xiaomi.bbs.extra_send_boardname");
            boardTextView.setText(String.format("%s >", boardName));
            boardTextView.setTextColor(Color.parseColor("#202020"));
            boardTextView.setCompoundDrawables(null,null,null,null);
            boardTextView.setCompoundDrawablePadding(0);
        }
    }

    /**
     * Resolves the photo just taken with the camera to a file Uri.
     */
    private Uri getTakePhotoUri() {
        if (ImagePicker.getTakePhotoUri() != null) {
            String[] progection = new String[]{
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.SIZE};
            // The camera Uri is queried through the activity's ContentResolver. The cursor is
            // closed on both paths that return with it.
            Cursor instantCameraCursorTmp = getActivity().getContentResolver().query(
                    ImagePicker.getTakePhotoUri(),
                    progection, null, null, null);
            if (instantCameraCursorTmp != null) {
                if (!instantCameraCursorTmp.moveToFirst()) {
                    instantCameraCursorTmp.close();
                    return null;
                }
                // Only the first row's DATA column, a file path, is used. The method returns null
                // when there is no camera Uri or the query returns no cursor or no row.
                String localUrlTmp = instantCameraCursorTmp.getString(instantCameraCursorTmp.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                instantCameraCursorTmp.close();
                return Uri.fromFile(new File(localUrlTmp));
            }
        }

        return null;
    }

    /**
     * Expects at least one Uri, because the last index is read in any case. All but the last are
     * inserted with false and the last with true; for three Uris that is false, false, true.
     */
    private void insertPictures(Uri[] uris) {
        for (int i = 0; i < uris.length - 1; i++) {
            LogUtil.d(TAG, "image uri data: " + uris[i]);
            contentEditor.insertPicture(uris[i], false);
        }
        contentEditor.insertPicture(uris[uris.length - 1], true);
    }

    /**
     * A single image is inserted with the same true flag that insertPictures uses for its last
     * image.
     */
    private void insertPicture(Uri uri) {
        LogUtil.d(TAG, "image uri data: " + uri);
        this.contentEditor.insertPicture(uri, true);
    }

    private void showCategoryPanel() {
        // A null or empty type list ends with the no-permission toast. Otherwise the keyboard and
        // the wealth table are closed.
        if (threadTypes == null || threadTypes.size() == 0) {
            ToastUtil.show("您无权限在该版块下发贴");
            return;
        }
        KeyBoardUtils.hideSoftInput(activity, titleEditText);
        hideWealthTable();
    }

    /**
     * Handles taps on the board label: a preset board opens the type panel, and any other case
     * opens the board picker.
     */
    private View.OnClickListener editorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.editor_text:
                    if (boardPreset) {
                        showCategoryPanel();
                    } else {
                        go2CategoryActivity();
                    }
                    break;
            }
        }
    };

    /**
     * Returning true consumes the long press, so the label's click listener is not also fired.
     */
    private View.OnLongClickListener editorLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            go2CategoryActivity();
            return true;
        }
    };

    /**
     * Maps the clicked position straight into threadTypes, so the adapter's order must match that
     * list.
     */
    private AdapterView.OnItemClickListener categoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setSelectedCategoryInfo(threadTypes.get(position));
        }
    };

    /**
     * Clears the preset flag and the type, so the typeId sent with the thread stays null until a
     * type is chosen again.
     */
    protected void go2CategoryActivity() {
        startFragment(EditorCategoryFragment.class, this.getArguments());
        KeyBoardUtils.hideSoftInput(activity, titleEditText);

        boardPreset = false;
        typeName = null;
        typeId = null;
    }

    public void setSelectedCategoryInfo(ThreadTypeInfo typeInfo) {
        typeId = typeInfo.getTypeid();
        typeName = typeInfo.getName();
        // The label shows only boardName, not the type: boardName "Phones" gives "Phones >".
        boardTextView.setText(String.format("%s >", boardName));
    }

    private class ThreadTypeLoadTask extends AsyncTask<Void, Void, List<ThreadTypeInfo>> {
        @Override
        protected List<ThreadTypeInfo> doInBackground(Void... params) {
            // boardId is read when the task runs. The raw list goes through filterAllowedTypes
            // before it reaches the UI thread.
            List<ThreadTypeInfo> threadTypes = BbsApiManager.getSendTypeList(boardId);

            return filterAllowedTypes(threadTypes);
        }

        @Override
        protected void onPostExecute(List<ThreadTypeInfo> threadTypeInfos) {
            super.onPostExecute(threadTypeInfos);

            // A null result keeps the earlier list. The cast holds because filterAllowedTypes
            // builds an ArrayList.
            if (threadTypeInfos != null) {
                threadTypes = threadTypeInfos;
                categoryAdapter.updateData((ArrayList<ThreadTypeInfo>) threadTypes);

                // Opens the type panel on its own only when the board was not preset but a boardId
                // is already known.
                if (!boardPreset && !TextUtils.isEmpty(boardId)) {
                    showCategoryPanel();
                }
            }
        }
    }

    private TranslateAnimation createEnterAnimation() {
        // Slides in from one parent height above its place to its place, over 400ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, -1, Animation.ABSOLUTE, 0);
        animation.setDuration(400);
        return animation;
    }

    private TranslateAnimation createExitAnimation() {
        // Slides up from its place to one parent height above, over 200ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, -1);
        animation.setDuration(200);
        return animation;
    }

    private List<ThreadTypeInfo> filterAllowedTypes(List<ThreadTypeInfo> threadTypes) {
        // Null passes through as null. Any other list gives a new list of only the entries whose
        // isAllowed is true, in the same order; an empty input gives an empty list.
        if (threadTypes == null)
            return null;

        List<ThreadTypeInfo> allowedTypes = new ArrayList<>();

        for (ThreadTypeInfo info : threadTypes) {
            if (info.isAllowed()) {
                allowedTypes.add(info);
            }
        }

        return allowedTypes;
    }

    protected void startFragment(Class<?> fragmentClass, Bundle args) {
        // Opens BbsFragmentActivity naming EditorCategoryFragment, with the arguments (or a new
        // empty Bundle) under "extra".
        Intent intent = new Intent(getActivity(), BbsFragmentActivity.class);
        intent.putExtra("fragment", EditorCategoryFragment.class.getName());

        if (args == null) {
            args = new Bundle();
        }
        args.getBundle("extra_string_array");

        intent.putExtra("extra", args);

        // Started from the fragment, so that the host hands the picked board back to onActivityResult.
        startActivityForResult(intent, 5);
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, so the host treats back as handled. The screen closes only through
        // confirmExit.
        confirmExit();
        return true;
    }

    private void confirmExit() {
        // Closes at once when the trimmed body and the title are both empty, for example title ""
        // and body "  ". Any other case, including a null editor, shows the dialog.
        if (contentEditor != null && contentEditor.getText() != null && TextUtils.isEmpty(contentEditor.getText().trim()) && TextUtils.isEmpty(titleEditText.getText())) {
            getActivity().finish();
        } else {

            ForumAlertDialog dialog = new ForumAlertDialog(EditorRootFragment.this.getContext());
            dialog.setMessage("退出此次编辑？");

            // Confirming dismisses the dialog and finishes the activity. The dialog is shown
            // without a title.
            dialog.setConfirmOnClickListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    EditorRootFragment.this.getActivity().finish();
                }
            });
            dialog.setTitleGone(true);
            dialog.show();
        }
    }

    private void fillFromDraft() {
        // Copies the board and type from the draft. The label becomes "board - type >" only when
        // both names are present. The title and HTML are set only when they are non-empty.
        if (draft != null) {
            boardName = draft.boardName;
            typeId = draft.typeId;
            typeName = draft.typeName;

            if (!TextUtils.isEmpty(boardName) && !TextUtils.isEmpty(typeName)) {
                boardTextView.setText(String.format("%s - %s >", boardName, typeName));
            }

            String title = draft.title;

            if (!TextUtils.isEmpty(title)) {
                titleEditText.setText(title);
            }

            String html = draft.html;

            if (!TextUtils.isEmpty(html)) {
                contentEditor.setHtml(html);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 2 leads to gallery picking and 1 to taking a photo, but only when the first
        // grant result is granted. An empty or denied result shows a toast. Any other code goes to
        // the superclass.
        if ((requestCode == 1 || requestCode == 2)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 2) {
                    mailEditorManager.gotoGalleryPick();
                } else {
                    mailEditorManager.gotoTakePhoto();
                }
            } else {
                ToastUtil.show(getString(R.string.access_permission_failed));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
