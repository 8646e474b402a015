/*
 * Lets the user write and post a new forum thread. A thread has a title, a body, up to 20 images,
 * an optional activity or poll payload, and a board plus a thread type. The board comes from the
 * launching intent or from a board picker started for a result. LoadTypesTask then fetches that
 * board's allowed thread types into sendTypes, which fill the in-page type list, and tapping an
 * item fixes typeId. Images, activity data and poll data also come back through onActivityResult.
 * Tapping send validates the input and runs SendThreadTask, which uploads each image off the main
 * thread, appends one attachment tag per image to the body and posts the thread, with progress
 * text routed back through uiHandler.
 */
package com.xiaomi.bbs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.CategoryAdapter;
import com.xiaomi.bbs.attachment.Attachment;
import com.xiaomi.bbs.attachment.AttachmentUtil;
import com.xiaomi.bbs.imagecache.ImageCacheManager;
import com.xiaomi.bbs.imagecache.ImageWorker;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.ThreadTypeInfo;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.KeyBoardUtils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.PhotoUtil;
import com.xiaomi.bbs.util.SDCardUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.BadgeView;
import com.xiaomi.bbs.widget.MLEditText;
import com.xiaomi.bbs.widget.MLMultiImageView;
import com.xiaomi.bbs.widget.dialog.MLAlertDialog;
import com.xiaomi.bbs.widget.smiley.SmileyParser;
import com.xiaomi.bbs.widget.smiley.SmileyPicker;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.xiaomi.bbs.attachment.MessageType;

/**
 * On a successful post the activity finishes with RESULT_OK and EXTRA_REFRESH_DATA set to true.
 * Leaving through the give-up dialog sets RESULT_CANCELED.
 */
public class BbsNewsPublishActivity extends BaseActivity {
    private static final String TAG = BbsNewsPublishActivity.class.getSimpleName();

    private MLEditText titleEdit;
    private MLEditText contentEdit;
    private Button sendButton;
    private TextView categoryText;
    /**
     * Target file name for a camera capture, set by takePhoto and checked again when the
     * request-code-0 result arrives.
     */
    private String photoPath;
    /**
     * Payload returned for REQUEST_ATTACHMENT; when non-empty the thread is sent with threadType 2
     * and this value under the key activity_info.
     */
    private String attachmentInfo;
    /**
     * Payload returned for REQUEST_POLL; when non-empty the thread is sent with threadType 4 and
     * this value under the key poll_info.
     */
    private String pollInfo;
    /**
     * boardId and typeId must both be non-null before the send button starts a post.
     */
    private String boardId;
    private String typeId;
    private String boardName;
    private String typeName;
    /**
     * True while a board is fixed: the category label then toggles the in-page type list instead
     * of opening the board picker. openCategoryPicker clears it and LoadTypesTask sets it again
     * once types for the new board arrive.
     */
    private boolean fromBoard;
    private View selectImageSwitch;
    private View smileyKeyboardSwitch;
    private SmileyPicker smileyPicker;
    private View multiImageContainer;
    private MLMultiImageView multiImageView;
    private ArrayList<String> imagePaths;
    private ImageWorker imageWorker;
    private View filterUi;
    private ListView filterList;
    private View filterEmptyArea;
    private CategoryAdapter categoryAdapter;
    /**
     * Passed to sendNewThread; it starts at 0 and becomes 2 once any image tag is appended, and as
     * a field it stays 2 for later sends from this screen.
     */
    private int sendFlag = 0;
    private BadgeView imageBadge;
    private BadgeView pollBadge;
    private BadgeView attachmentBadge;
    private View pollEntry;
    private View attachmentEntry;
    /**
     * Time of the last accepted hide request in showFilterUi, used to ignore hide requests that
     * come within 300 ms of it.
     */
    private long lastFilterToggleTime;
    /**
     * Maps a local image path to the attachment tag already built for it. If a post fails after
     * some uploads succeed, tapping send again reuses those tags instead of uploading the files
     * again.
     */
    private HashMap<String, String> uploadedImageCache = new HashMap<String, String>();
    /**
     * Allowed thread types for the current board; the category adapter is given this same list, so
     * a list position indexes straight into it.
     */
    private List<ThreadTypeInfo> sendTypes = new ArrayList<ThreadTypeInfo>();
    /**
     * Created in SendThreadTask.onPreExecute and updated from the upload thread only through
     * uiHandler.
     */
    ProgressDialog progressDialog;
    private int threadType = 1; /* 1：普通主题帖 2：活动 4：投票*/
    private static final int SEND_TYPE_NORMAL = 0;
    private static final int SEND_TYPE_ACTIVITY = 1;
    private static final int SEND_TYPE_POLL = 2;
    private static final int SEND_TYPE_BOARD = 3;
    private static final int OPTION_FIRST = 0;
    private static final int OPTION_SECOND = 1;
    private static final int OPTION_THIRD = 2;
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_RESERVED = 2;
    private static final int REQUEST_ATTACHMENT = 3;
    private static final int REQUEST_POLL = 4;
    private static final int REQUEST_BOARD = 5;
    private static final int MSG_PROGRESS = 100;
    private int pendingIndex = -1;
    /**
     * Used as the picker's selection limit and to decide showpost in refreshImageList.
     */
    private int maxImageCount = 20;
    /**
     * Lets the layout listener tell a keyboard the user opened from one still closing after a
     * panel switch. A switch clears it, so the next layout with a large height gap only sets it
     * back instead of closing the panel just opened.
     */
    private boolean keyboardVisible = false;
    public static final String EXTRA_REFRESH_DATA = "extra_refresh_data";
    public static final String EXTRA_FROM_BOARD_ID = "extra_from_board_id";
    public static final String EXTRA_FROM_BOARD_NAME = "extra_from_board_name";

    /**
     * Built during field initialisation on the main thread, so messages sent from the upload
     * worker are handled on the main thread, where progressDialog may be touched. MSG_PROGRESS
     * carries the new dialog text as a String in obj.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_PROGRESS:
                    progressDialog.setMessage((String) msg.obj);
                    break;

            }
        }
    };

    @Override
    public void finish() {

        super.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A non-empty board id in the intent fixes the board; the board name is used later in the
        // category label.
        if (getIntent() != null) {
            this.boardId = getIntent().getStringExtra(BbsNewsPublishActivity.EXTRA_FROM_BOARD_ID);
            this.boardName = getIntent().getStringExtra(BbsNewsPublishActivity.EXTRA_FROM_BOARD_NAME);
            if (!TextUtils.isEmpty(this.boardId)) {
                fromBoard = true;
            }
        }

        canSlideFinish(false);

        setTitle("发表主题");
        final View rootView = setCustomContentView(R.layout.bbs_news_publish_activity);

        // Thumbnails load through a cache shared under the name common_image_cache; the worker is
        // paused, resumed and stopped with the activity lifecycle below.
        imageWorker = new ImageWorker(this);
        imageWorker.setImageCache(ImageCacheManager.get(this, "common_image_cache"));
        imageWorker.setLoadingImage(R.drawable.default_loading);
        imageWorker.setLoadingBitmapCrossFade(true);
        multiImageContainer = findViewById(R.id.multi_image_container);
        SmileyParser.getInstance();
        smileyPicker = (SmileyPicker) findViewById(R.id.smiley_picker);
        smileyPicker.initSmiley(false);

        categoryText = (TextView) findViewById(R.id.publish_category_text);

        // With a fixed board the label asks for a thread type; otherwise it asks for a board.
        categoryText.setText(fromBoard ? getResources().getString(R.string.bbs_publish_category_text) : getResources().getString(R.string.bbs_publish_board_text));

        categoryText.setOnClickListener(categoryClickListener);

        categoryAdapter = new CategoryAdapter(this);
        filterUi = findViewById(R.id.filter_ui);
        filterList = (ListView) filterUi.findViewById(R.id.filter_area);
        filterList.setDivider(getResources().getDrawable(
            R.drawable.newsreader_publish_category_divider));
        filterList.setDividerHeight(1);
        filterEmptyArea = filterUi.findViewById(R.id.empty_area);
        filterList.setAdapter(categoryAdapter);
        filterList.setOnItemClickListener(categoryItemClickListener);
        // With a fixed board its types are fetched at once. Otherwise only the long-press handler
        // is added, and it also opens the board picker.
        if (fromBoard) {
            AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, new LoadTypesTask(), new Void[0]);
        } else {

            categoryText.setOnLongClickListener(categoryLongClickListener);
        }

        // Tapping the empty area around the type list closes the list through the shared click
        // listener.
        filterEmptyArea.setOnClickListener(categoryClickListener);

        selectImageSwitch = findViewById(R.id.select_image_switch_btn);

        imageBadge = new BadgeView(this, selectImageSwitch);
        imageBadge.setTextColor(getResources().getColor(android.R.color.white));
        imageBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        imageBadge.setmBadgePosition(2);
        imageBadge.setBadgeMargin(0);
        imageBadge.hide();
        // The image button is hidden when the logged-in user's rights do not allow posting images.
        if (!LoginManager.getInstance().mBbsUserInfo.rights.allowpostimage) {
            selectImageSwitch.setVisibility(View.GONE);
        }
        smileyKeyboardSwitch = findViewById(R.id.smily_keyborad_switch_btn);
        // Opening the image panel first drops focus and the keyboard and closes the smiley picker,
        // so only one input panel is open at a time.
        selectImageSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (titleEdit != null && titleEdit.isFocused()) {
                    titleEdit.clearFocus();
                }
                if (contentEdit != null && contentEdit.isFocused()) {
                    contentEdit.clearFocus();
                }
                keyboardVisible = false;
                hideKeyboard();
                smileyPicker.setVisibility(View.GONE);
                smileyKeyboardSwitch.setSelected(false);
                if (!selectImageSwitch.isSelected()) {
                    multiImageContainer.setVisibility(View.VISIBLE);
                    selectImageSwitch.setSelected(true);
                } else {
                    multiImageContainer.setVisibility(View.GONE);
                    selectImageSwitch.setSelected(false);
                }

            }
        });
        // The smiley button toggles between the smiley picker and the soft keyboard on the content
        // field, and always closes the image panel.
        smileyKeyboardSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (titleEdit != null && titleEdit.isFocused()) {
                    titleEdit.clearFocus();
                }
                if (contentEdit != null && contentEdit.isFocused()) {
                    contentEdit.clearFocus();
                }
                keyboardVisible = false;
                multiImageContainer.setVisibility(View.GONE);
                selectImageSwitch.setSelected(false);
                if (!smileyKeyboardSwitch.isSelected()) {
                    hideKeyboard();
                    smileyPicker.setVisibility(View.VISIBLE);
                    smileyKeyboardSwitch.setSelected(true);
                } else {
                    KeyBoardUtils.showKeyBoard(BbsNewsPublishActivity.this, contentEdit);
                    smileyKeyboardSwitch.setSelected(false);
                }

            }
        });

        // Detects the soft keyboard by comparing the window's root height with this view's height;
        // a gap above 250 pixels counts as the keyboard being shown.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                // For example, a root of 1920 and a content height of 1100 gives 820, which is
                // above 250, so the keyboard is treated as open.
                if (heightDiff > 250) {
                    // If the flag was already set, the keyboard opened through normal typing, so
                    // both panels close and their switches are deselected.
                    if (keyboardVisible) {
                        multiImageContainer.setVisibility(View.GONE);
                        smileyPicker.setVisibility(View.GONE);
                        selectImageSwitch.setSelected(false);
                        smileyKeyboardSwitch.setSelected(false);
                    } else {
                        keyboardVisible = true;
                    }

                }
            }
        });

        sendButton = (Button) findViewById(R.id.title_bar_menu_send);
        sendButton.setVisibility(View.VISIBLE);
        // The send button validates the input, picks the thread type and starts SendThreadTask.
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                String title = titleEdit.getText().toString().trim();
                String content = contentEdit.getText().toString().trim();
                // The checks run in order and stop at the first failure. The title needs at least
                // one word, the content more than six words (seven or more), and then both a board
                // and a type must be chosen.
                if (Utils.Text.getWordCount(title) < 1) {
                    ToastUtil.show(R.string.bbs_publish_send_title_limit);
                    titleEdit.requestFocus();
                } else if (Utils.Text.getWordCount(content) <= 6) {
                    ToastUtil.show(R.string.bbs_publish_send_content_limit);
                    contentEdit.requestFocus();
                } else if (boardId == null || typeId == null) {
                    ToastUtil.show(R.string.bbs_publish_send_category_limit);
                } else {
                    if (!TextUtils.isEmpty(attachmentInfo)) {
                        threadType = 2;
                    }
                    // The poll check runs after the activity check, so when both payloads are
                    // present the thread is sent as a poll with threadType 4.
                    if (!TextUtils.isEmpty(pollInfo)) {
                        threadType = 4;
                    }
                    // Line breaks in the body are sent as HTML breaks.
                    content = content.replaceAll("\n", "<br/>");
                    new SendThreadTask(typeId, title, content, threadType).execute();
                }
            }
        });
        titleEdit = (MLEditText) findViewById(R.id.text_title);
        // Focusing either text field sets keyboardVisible, so the next large layout gap closes any
        // open panel.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardVisible = true;
                }
            }
        });
        contentEdit = (MLEditText) findViewById(R.id.text_content);
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardVisible = true;
                }
            }
        });

        // Smileys chosen in the picker are inserted into the content field only.
        smileyPicker.setEditText(contentEdit, false);
        imagePaths = new ArrayList<String>();
        multiImageView = (MLMultiImageView) findViewById(R.id.multi_image);
        // Given the usable display width (screen width minus the grid padding) and the long and
        // short single-image sizes from resources.
        multiImageView.setParams(
            Device.DISPLAY_WIDTH
                - getResources().getDimensionPixelSize(R.dimen.wall_multi_graph_padding),
            getResources().getDimensionPixelSize(R.dimen.wall_one_image_size_long),
            getResources().getDimensionPixelSize(R.dimen.wall_one_image_size_short), false);

        // The list is empty at this point, so this hides the badge and shows an empty image grid.
        refreshImageList();

        KeyBoardUtils.showKeyBoard(BbsNewsPublishActivity.this, titleEdit);
    }

    /**
     * Rebuilds the image badge count and the editable image grid from imagePaths, then scrolls the
     * panel to its end. It is called after every change to the list.
     */
    private void refreshImageList() {
        if (!imagePaths.isEmpty()) {
            imageBadge.setCount(imagePaths.size());
            imageBadge.show();
        } else {
            imageBadge.hide();
        }
        List<String> showImagePath = new ArrayList<String>();
        if (imagePaths != null) {
            for (String path : imagePaths) {
                showImagePath.add(path);
            }
        }
        // False once the list holds maxImageCount paths: with 19 paths 19 < 20 gives true, and
        // with 20 it gives false.
        boolean showpost = imagePaths == null || imagePaths.size() < maxImageCount;
        multiImageView.startEditImages(showImagePath, imageWorker, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                MLAlertDialog.Builder builder = new MLAlertDialog.Builder(BbsNewsPublishActivity.this);
                // Each thumbnail's tag holds its index in imagePaths, and that index is what gets
                // removed.
                final Integer index = (Integer) v.getTag();
                // The dialog shows a single entry, element 1 of the edit_image array; choosing it
                // (which == 0) removes the tapped image.
                builder.setItems(
                    new String[] { getResources().getStringArray(R.array.edit_image)[1] },
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    removeImage(index);
                                    break;
                            }
                        }
                    }
                );
                builder.show();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                MLAlertDialog.Builder builder = new MLAlertDialog.Builder(BbsNewsPublishActivity.this);
                // Entry 0 of pick_image opens the camera and entry 1 opens the photo picker.
                builder.setItems(R.array.pick_image, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                takePhoto();
                                break;
                            case 1:
                                pickPhoto();
                                break;
                            default:
                                break;
                        }

                    }
                });
                builder.show();

            }
        }, showpost);

        // Posted so the scroll runs after the new thumbnails are laid out. The container must be a
        // ScrollView in the layout or the cast fails.
        new Handler().post(new Runnable() {
            public void run() {
                ScrollView v = (ScrollView) multiImageContainer;
                v.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Refuses to start the camera when external storage is missing, busy or full. Otherwise it
     * reserves a unique file name in the image directory and remembers it in photoPath.
     */
    private void takePhoto() {
        if (SDCardUtils.isSDCardUnavailable() || SDCardUtils.isSDCardBusy()) {
            ToastUtil.show(getString(R.string.SDcard_tip_when_send_photo));
        } else if (SDCardUtils.isSDCardFull()) {
            ToastUtil.show(getString(R.string.SDcard_tip_is_full_when_take_photo));
        } else {
            File dir = AttachmentUtil.makeDirsIfNeeded(MessageType.IMAGE);
            // The file name is the current date in yyyyMMdd form plus .jpg, with getUniqueFileName
            // choosing a unique name in the directory for that base.
            String timestamp = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
            String fileName = AttachmentUtil.getUniqueFileName(dir, timestamp + ".jpg");
            photoPath = fileName;
            PhotoUtil.startTakePhotoActivity(this, fileName, 0);
        }

    }

    /**
     * Passes the current selection to the picker, so the list that comes back replaces imagePaths
     * as a whole.
     */
    private void pickPhoto() {
        Intent intent = new Intent(BbsNewsPublishActivity.this, PhotoPickerActivity.class);
        intent.putExtra("max_selected_count", maxImageCount);
        intent.putStringArrayListExtra("selected_photo", imagePaths);
        intent.putExtra("gif_size_limit", true);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * index comes from a thumbnail tag; the grid is rebuilt so badge, tags and showpost match the
     * shortened list.
     */
    private void removeImage(int index) {
        imagePaths.remove(index);
        refreshImageList();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, String.format("requestCode:%d, resultCode:%d, data:%s", requestCode, resultCode, data == null ? "null" : data.toString()));
        KeyBoardUtils.hideSoftInput(BbsNewsPublishActivity.this, contentEdit);
        if (requestCode == REQUEST_ATTACHMENT && data != null) {
            attachmentInfo = data.getStringExtra("com.xiaomi.bbs.extra_send_activity");
            LogUtil.d(TAG, "activity_info:" + attachmentInfo);
            // An empty payload re-enables its entry and hides the badge. A non-empty one shows the
            // badge and disables the entry, so only one payload of each kind is kept.
            if (TextUtils.isEmpty(attachmentInfo)) {
                attachmentBadge.hide();
                attachmentEntry.setEnabled(true);
            } else {
                attachmentBadge.show();
                attachmentEntry.setEnabled(false);
            }
        }
        if (requestCode == REQUEST_POLL && data != null) {
            pollInfo = data.getStringExtra("com.xiaomi.bbs.extra_send_poll");
            if (TextUtils.isEmpty(pollInfo)) {
                pollBadge.hide();
                pollEntry.setEnabled(true);
            } else {
                pollBadge.show();
                pollEntry.setEnabled(false);
            }
        }
        // A new board resets the label flow: types for it are fetched, and LoadTypesTask then
        // opens the type list.
        if (requestCode == REQUEST_BOARD && data != null) {
            boardId = data.getStringExtra("com.xiaomi.bbs.extra_send_boardid");
            boardName = data.getStringExtra("com.xiaomi.bbs.extra_send_boardname");
            AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, new LoadTypesTask(), new Void[0]);
        }

        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                // The picker returns the full selection, including paths passed in, so this
                // replaces rather than appends.
                imagePaths = data.getStringArrayListExtra("selected_photo");
                refreshImageList();
            } else if (requestCode == 0) {
                if (!TextUtils.isEmpty(photoPath)) {
                    // The file written at photoPath is used when it exists; otherwise the path of
                    // the returned data URI is used instead.
                    if (new File(photoPath).isFile()) {
                        imagePaths.add(photoPath);
                    } else {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            imagePaths.add(selectedImage.getPath());
                        }
                    }
                    refreshImageList();
                }
            }

        }
    }

    /**
     * While the type list is open, Back clears the chosen type, resets the label and closes the
     * list instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (filterUi != null && filterUi.getVisibility() == View.VISIBLE) {
            typeName = null;
            typeId = null;
            categoryText.setText(getResources().getString(R.string.bbs_publish_category_text));
            showFilterUi(false, true);
        } else {
            confirmLeave();
        }
    }

    /**
     * Asks for confirmation before discarding a non-blank title, non-blank content or any selected
     * image. With nothing entered it hides the keyboard and finishes at once.
     */
    private void confirmLeave() {
        boolean shouldConfirmLeave = !TextUtils.isEmpty(titleEdit.getText().toString().trim())
            || !TextUtils.isEmpty(contentEdit.getText().toString().trim())
            || (imagePaths != null && imagePaths.size() > 0);
        if (shouldConfirmLeave) {
            MLAlertDialog.Builder builder = new MLAlertDialog.Builder(this);
            builder.setMessage(R.string.wall_give_up_content);
            builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The soft input is hidden from the focused text field before finishing so the
                    // keyboard does not linger over the previous screen.
                    setResult(RESULT_CANCELED);
                    Activity activity = BbsNewsPublishActivity.this;
                    View focusView = activity.getCurrentFocus();
                    if (focusView instanceof EditText) {
                        EditText editText = null;
                        editText = (EditText) focusView;
                        if (editText != null) {
                            KeyBoardUtils.hideSoftInput(activity, editText);
                        }
                    }
                    activity.finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            hideKeyboard();
            BbsNewsPublishActivity.this.finish();
        }
    }

    /**
     * Runs on the SendThreadTask worker thread. It returns null when the attachment info for the
     * path cannot be read; otherwise it returns the server result, whose code tells success.
     */
    private BbsApiManager.SendImageResult uploadImage(String path, int index) {
        String[] info = AttachmentUtil.getAttachmentInfo(MessageType.IMAGE, path);
        if (info == null) {
            LogUtil.d(TAG, "failed to get the attachment info: " + path);
            return null;
        }

        // When getAttachmentInfo returns null, the failure is logged and null is returned.
        File file = new File(info[0]);
        String name = file.getName();
        // info[0] is the file path whose name and length describe the attachment, and info[1] is
        // passed as the attachment's first field.
        Attachment att = new Attachment(info[1], name, null,
            info[0], file.length(),
            0, "", "");
        // A preprocessing failure is only printed; the upload still goes ahead with whatever
        // att.localPath holds.
        try {
            Utils.Attachments.preprocessFile(att, MessageType.IMAGE, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.d("mbbs_debug", "path:" + path);
        LogUtil.d("mbbs_debug", "att.localPath:" + att.localPath);
        File imageUpload = new File(att.localPath);
        BbsApiManager.SendImageResult result = BbsApiManager.sendImage(BbsApp.getContext(), imageUpload, boardId);
        // On success the progress text is changed through uiHandler, because this method runs off
        // the main thread.
        if (result.code == BbsApiManager.CODE_SUCCESS) {

            Message message = uiHandler.obtainMessage();
            message.what = MSG_PROGRESS;
            message.obj = getResources().getString(R.string.bbs_publish_send_image_progress_title);
            uiHandler.sendMessage(message);

        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageWorker.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageWorker.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageWorker.stop();

    }

    /**
     * Hides the keyboard from whichever view currently has focus; with no focused view it does
     * nothing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (imm != null && focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * Opens the board picker for REQUEST_BOARD and clears the chosen type. Setting fromBoard to
     * false is what lets LoadTypesTask open the type list automatically once the chosen board's
     * types arrive.
     */
    private void openCategoryPicker() {
        Intent intent = new Intent(this, BbsPublishCategoryActivity.class);
        startActivityForResult(intent, REQUEST_BOARD);
        hideKeyboard();
        fromBoard = false;
        categoryText.setText("选择版块 >");
        typeName = null;
        typeId = null;
    }

    /**
     * Closes the type list, stores the chosen type's id and name, and shows both in the label. For
     * example, boardName Photos and typeName Help give "Photos - Help >". The adapter is told the
     * name so it can mark the selected row.
     */
    public void setSelectedCategoryInfo(ThreadTypeInfo mThreadTypeInfo) {
        showFilterUi(false, true);
        typeId = mThreadTypeInfo.getTypeid();
        typeName = mThreadTypeInfo.getName();
        categoryText.setText(String.format("%s - %s >", boardName, typeName));
        categoryAdapter.setSelectedTypeName(typeName);
        categoryAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener categoryItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position indexes sendTypes directly because the adapter was given that same list.
            ThreadTypeInfo mThreadTypeInfo = sendTypes.get(position);
            setSelectedCategoryInfo(mThreadTypeInfo);

        }
    };

    private View.OnLongClickListener categoryLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the label's normal click handler does not
            // also run.
            openCategoryPicker();
            showFilterUi(false, true);
            return true;
        }
    };
    /**
     * Shared by the category label and the empty area around the type list, told apart by view id.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.publish_category_text: {

                    if (fromBoard) {
                        toggleCategoryList();
                    } else {
                        openCategoryPicker();
                    }
                }
                    break;
                case R.id.empty_area: {
                    showFilterUi(false, true);
                    break;
                }
            }
        }
    };

    /**
     * With no allowed types for the board it shows a not-allowed message. Otherwise it hides the
     * keyboard and opens or closes the type list depending on whether it is currently gone.
     */
    private void toggleCategoryList() {
        if (null == sendTypes || sendTypes.size() == 0) {
            ToastUtil.show(getString(R.string.bbs_publish_not_allowed));
        } else {

            hideKeyboard();
            if (View.GONE == filterUi.getVisibility()) {

                showFilterUi(true, true);
            } else {
                showFilterUi(false, true);
            }
        }
    }

    /**
     * Keeps only types whose isAllowed is true. A null input gives null and an empty input gives
     * an empty list; the result is always an ArrayList when non-null, which LoadTypesTask relies
     * on for its cast.
     */
    private List<ThreadTypeInfo> filterAllowedTypes(List<ThreadTypeInfo> typeInfos) {
        List<ThreadTypeInfo> newType = null;
        if (typeInfos != null) {
            newType = new ArrayList<ThreadTypeInfo>();
            for (ThreadTypeInfo info : typeInfos) {
                if (info.isAllowed()) {
                    newType.add(info);
                }
            }
        }
        return newType;
    }

    /**
     * Showing makes the overlay visible at once and animates the list in. Hiding animates the list
     * out and sets the overlay to GONE only when the animation ends. animate is not read.
     */
    public void showFilterUi(boolean flag, boolean animate) {
        if (flag) {
            filterUi.setVisibility(View.VISIBLE);
            filterList.startAnimation(AnimationUtils.loadAnimation(BbsApp.getContext(),
                R.anim.filter_appear));
        } else {

            long currentTime = System.currentTimeMillis();
            // A hide within 300 ms of the last accepted one is ignored, so repeated taps do not
            // restart the disappear animation. Math.abs also lets a hide through if the clock
            // moved backwards.
            if (Math.abs(currentTime - lastFilterToggleTime) >= 300) {
                lastFilterToggleTime = currentTime;
                Animation disappearAnimation = AnimationUtils.loadAnimation(BbsApp.getContext(),
                    R.anim.filter_disappear);
                disappearAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        filterUi.setVisibility(View.GONE);
                    }
                });
                filterList.startAnimation(disappearAnimation);
            }
        }
    }

    /**
     * Uploads the images and posts the thread. The constructor takes copies of the validated
     * title, content and type, while imagePaths, boardId and the payloads are read from the
     * activity.
     */
    private class SendThreadTask extends AsyncTask<Void, Void, BbsApiManager.SendThreadResult> {

        String typeId = "";
        String title = "";
        String content = "";
        int threadType = 1;
        StringBuilder contentBuilder = new StringBuilder();

        SendThreadTask(String typeId, String title, String content, int threadType) {
            this.typeId = typeId;
            this.title = title;
            this.content = content;
            this.threadType = threadType;
        }

        /**
         * The progress dialog cannot be dismissed by the user; it stays until onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            String progressMessage = getString(R.string.bbs_publish_send_image_progress_title);
            if (imagePaths.size() > 0) {
                progressMessage = getResources().getString(R.string.uploading);
            }

            progressDialog = ProgressDialog.show(BbsNewsPublishActivity.this, null,
                progressMessage);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

        }

        /**
         * Images are processed in list order, and each successful upload appends a tag such as
         * [attachimg]123[/attachimg]</br> for aid 123. A failed upload is tried once more, and a
         * second failure, or a null result from the first attempt, stops the whole post with an
         * error result.
         */
        @Override
        protected BbsApiManager.SendThreadResult doInBackground(Void... params) {

            BbsApiManager.SendThreadResult result = null;
            if (imagePaths.size() > 0) {
                int index = 0;
                for (String path : imagePaths) {
                    // A path already uploaded in an earlier attempt reuses its stored tag without
                    // contacting the server.
                    String aidStr = uploadedImageCache.get(path);
                    if (!TextUtils.isEmpty(aidStr)) {
                        contentBuilder.append(aidStr);
                    } else {
                        BbsApiManager.SendImageResult sendImageResult = uploadImage(path, index);
                        if (sendImageResult == null) {
                            result = new BbsApiManager.SendThreadResult();
                            result.errorDescription = getString(R.string.bbs_publish_send_error);
                            return result;
                        }
                        if (sendImageResult.code == BbsApiManager.CODE_SUCCESS) {
                            // A successful upload with an empty aid adds no tag, and the post
                            // continues without that image.
                            if (!TextUtils.isEmpty(sendImageResult.aid)) {
                                String imgStr = "[attachimg]" + sendImageResult.aid + "[/attachimg]</br>";
                                uploadedImageCache.put(path, imgStr);
                                contentBuilder.append(imgStr);
                            }

                        } else {
                            // retry
                            sendImageResult = uploadImage(path, index);
                            if (sendImageResult.code == BbsApiManager.CODE_SUCCESS) {
                                if (!TextUtils.isEmpty(sendImageResult.aid)) {
                                    String imgStr = "[attachimg]" + sendImageResult.aid + "[/attachimg]</br>";
                                    uploadedImageCache.put(path, imgStr);
                                    contentBuilder.append(imgStr);
                                }
                            } else {
                                result = new BbsApiManager.SendThreadResult();
                                result.code = sendImageResult.code;
                                result.errorDescription = getString(R.string.bbs_publish_send_error);
                                return result;
                            }
                        }
                    }

                    index++;
                }
            }

            // The image tags go after the user's text, and sendFlag becomes 2 whenever at least
            // one tag exists.
            if (contentBuilder.length() > 0) {
                content = content + contentBuilder.toString();
                sendFlag = 2;
            }

            // threadType picks the extra key and value pair: activity_info with attachmentInfo for
            // 2, poll_info with pollInfo for 4, and an empty pair for anything else.
            switch (threadType) {
                case 2:
                    result = BbsApiManager.sendNewThread(boardId, typeId, title, content, sendFlag,
                        threadType,
                        new String[] { "activity_info", attachmentInfo });
                    break;
                case 4:
                    result = BbsApiManager.sendNewThread(boardId, typeId, title, content, sendFlag,
                        threadType,
                        new String[] { "poll_info", pollInfo });
                    break;
                default:
                    result = BbsApiManager.sendNewThread(boardId, typeId, title, content, sendFlag,
                        threadType,
                        new String[] { "", "" });
                    break;

            }
            return result;
        }

        protected void onPostExecute(BbsApiManager.SendThreadResult result) {
            super.onPostExecute(result);
            // Nothing is shown if the activity is already finishing. A success result finishes
            // with the refresh flag, an error code shows the server-side description, and a null
            // result shows a generic failure.
            if (!isFinishing()) {
                if (result != null) {

                    if (result.code == BbsApiManager.CODE_SUCCESS) {

                        ToastUtil.show(R.string.bbs_publish_send_succeed);
                        Intent mIntent = new Intent();
                        mIntent.putExtra(EXTRA_REFRESH_DATA, true);
                        BbsNewsPublishActivity.this.setResult(RESULT_OK, mIntent);
                        finish();
                    } else {
                        ToastUtil.show(result.errorDescription);
                    }
                } else {

                    ToastUtil.show(R.string.bbs_publish_send_failed);

                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

    }

    /**
     * Fetches the thread types for the current boardId on the network executor and keeps only the
     * allowed ones.
     */
    private class LoadTypesTask extends AsyncTask<Void, Void, List<ThreadTypeInfo>> {

        @Override
        protected List<ThreadTypeInfo> doInBackground(Void... params) {

            List<ThreadTypeInfo> formResultTypeInfos = BbsApiManager.getSendTypeList(boardId);
            formResultTypeInfos = filterAllowedTypes(formResultTypeInfos);
            return formResultTypeInfos;
        }

        protected void onPostExecute(List<ThreadTypeInfo> result) {
            super.onPostExecute(result);
            if (result != null) {
                // A null result leaves the previous sendTypes and adapter data untouched.
                sendTypes = result;
                categoryAdapter.updateData((ArrayList<ThreadTypeInfo>) sendTypes);
                // Only after a board was chosen in the picker (fromBoard cleared): the type list
                // opens automatically and the board then counts as fixed.
                if (!fromBoard && !TextUtils.isEmpty(boardId)) {
                    toggleCategoryList();
                    fromBoard = true;
                }
            }
        }

    }
}
