/*
 * Runs the new-feedback form, where the user types a subject and description, picks a forum and
 * option values from spinners, and attaches screenshots. Two loaders fill the spinner adapters;
 * each result stores a preset position in selectedPositions and then inflates or refreshes the
 * spinners, which apply those presets. Instance state keeps only the two flags that say whether
 * presets were already applied, so a recreated screen does not apply them again. The action-bar
 * submit button leads to checkAndSubmit, which validates the form, packs a FeedbackDraft as JSON
 * for SyncService and closes the screen.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.MiThemeActivity;
import com.xiaomi.bbs.activity.photoPicker.PhotoPickerActivity2;
import com.xiaomi.bbs.activity.photoPicker.PickImageResult;
import com.xiaomi.bbs.business.feedback.detail.option.FeedbackOption;
import com.xiaomi.bbs.business.feedback.detail.option.FeedbackSelectOption;
import com.xiaomi.bbs.business.feedback.detail.option.PhoneModelOption;
import com.xiaomi.bbs.business.feedback.detail.option.StageOption;
import com.xiaomi.bbs.business.feedback.detail.option.VersionOption;
import com.xiaomi.bbs.business.feedback.utils.Build;
import com.xiaomi.bbs.business.feedback.utils.FileCacheLoader;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.qanda.util.UiUtil;
import com.xiaomi.bbs.business.feedback.utils.UriUtil;
import com.xiaomi.bbs.business.feedback.utils.Util;
import com.xiaomi.bbs.business.feedback.utils.VolleyRequestPathManager;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.PermissionUtil;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for both loaders and as the click listener for the expander label and the
 * attach button, dispatching on the loader id or the view id.
 */
public class FeedbackDetailActivity extends MiThemeActivity implements
        LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {
    public static final String TAG = FeedbackDetailActivity.class.getSimpleName();
    public static final String EXTRA_IMAGE_LIST = "selected_photo";
    public static final String FORUM_SELECTION_INIT = "forum_selection_init";
    public static final String OPTION_SELECTION_INIT = "option_selection_init";


    public static final String FEEDBACK_FID = "621";

    private final String requestTag = VolleyRequestPathManager.getInstance().generateRequestPath(TAG);

    private static final int OPTION_LOADER_ID = 0;
    private static final int FORUM_LOADER_ID = 1;


    /**
     * The ordinal of each constant is the index into optionAdapters, spinners and
     * selectedPositions, so the declaration order must match those arrays.
     */
    public enum Selections {
        Forum(R.string.feedback_forum_label, R.id.forum, 0),
        Stage(R.string.feedback_stage_label, R.id.stage, 103),
        Probability(R.string.feedback_probability_label, R.id.probability, 81),
        Module(R.string.feedback_phone_model_label, R.id.phone_model, 69),
        Version(R.string.feedback_version_label, R.id.version, 70),
        Region(R.string.feedback_region_label, R.id.region, 104, false);

        /**
         * Used as the JSON key in buildOptionsJson and matches the options map key in
         * onLoadFinished; Forum has 0 because it is never written as an option.
         */
        public final int key;
        /**
         * String resource for the label, passed to UiUtil.ensureSpinner when validating.
         */
        public final int name;
        /**
         * View id of the row inside the inflated stub that holds this selection's spinner.
         */
        public final int id;
        /**
         * When false, the row is hidden, validation skips it and buildOptionsJson leaves it out,
         * as for Region.
         */
        public final boolean enabled;

        Selections(int name, int id, int key) {
            this(name, id, key, true);
        }

        Selections(int name, int id, boolean enabled) {
            this(name, id, 0, enabled);
        }

        Selections(int name, int id, int key, boolean enabled) {
            this.name = name;
            this.id = id;
            this.enabled = enabled;
            this.key = key;
        }

        /**
         * Forum is the only selection filled from forum nodes; every other constant is filled from
         * server options and goes into the options JSON.
         */
        public boolean isOption() {
            return !this.equals(Forum);
        }
    }

    public String getTag() {
        return TAG;
    }

    /**
     * Both extras are read back in bbsCreate; when both are empty, there they are parsed from the
     * intent Uri instead.
     */
    public static void startActivity(Context context, String fid, String typeid) {
        Intent intent = new Intent(context, FeedbackDetailActivity.class);
        intent.putExtra("fid", fid);
        intent.putExtra("typeid", typeid);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucent_2(true);
        setContentView(R.layout.fragment_compose_feedback);
        // createView must run before bbsCreate, which attaches listeners to the button and
        // checkbox that createView looks up.
        createView(null, savedInstanceState);
        bbsCreate(savedInstanceState);
        setTintColor(0);
    }

    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        View view = findViewById(R.id.llRoot);
        this.subjectInput = (EditText) view.findViewById(R.id.subject);
        this.descriptionInput = (EditText) view.findViewById(R.id.description);
        this.otherSelectionLabel = view.findViewById(R.id.other_feedback_selection_label);
        this.otherSelectionLabel.setOnClickListener(this);
        this.otherSelectionStub = (ViewStub) view.findViewById(R.id.other_selection_option);
        this.attachmentContainer = (FeedbackAttachmentContainer) view.findViewById(R.id.screenshot_container);
        this.attachScreenshotButton = (ImageButton) this.attachmentContainer.findViewById(R.id.attach_screenshot);
        this.bugreportCheckBox = (CheckBox) view.findViewById(android.R.id.checkbox);

        // setupActionBar needs this field, so the lookup comes first.
        customActionBar = (CustomActionBar) findViewById(R.id.customActionBar);
        setupActionBar();
        return view;
    }

    protected void bbsCreate(Bundle savedInstanceState) {
        // Only present after recreation; the flags stop restoreSelections from applying server
        // presets again over the user's choices.
        if (savedInstanceState != null) {
            forumSelectionInit = savedInstanceState.getBoolean(FORUM_SELECTION_INIT, false);
            optionSelectionInit = savedInstanceState.getBoolean(OPTION_SELECTION_INIT, false);
        }
        Intent intent = getIntent();
        if (intent != null) {
            fid = intent.getStringExtra("fid");
            typeId = intent.getStringExtra("typeid");
            // The Uri fallback is used only when both extras are empty, so a single extra keeps
            // the other value null.
            if (StringUtils.isEmpty(fid) && StringUtils.isEmpty(typeId)) {
                Uri uri = intent.getData();
                fid = UriUtil.parseFidFromUriParams(uri);
                typeId = UriUtil.parseTypeIdFromUriParams(uri);
            }
        }
        this.attachScreenshotButton.setOnClickListener(this);
        this.bugreportSupported = Build.VERSION.MIUI_INT >= 5;
        this.bugreportCheckBox.setVisibility(bugreportSupported ? View.VISIBLE : View.GONE);
        // The checkbox starts checked from the result of checkPermission for the storage-write
        // permission.
        boolean needBugReport = PermissionUtil.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        this.bugreportCheckBox.setChecked(needBugReport);
        this.bugreportCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box requests the storage permission with code 3, which
                // onRequestPermissionsResult handles.
                if (isChecked) {
                    PermissionUtil.checkAndRequestPermission(FeedbackDetailActivity.this,
                            "android.permission.WRITE_EXTERNAL_STORAGE", 3);
                }
            }
        });

        // The adapters must exist before the loaders start, because onLoadFinished clears and
        // refills them.
        for (int i = 0; i < this.optionAdapters.length; i++) {
            this.optionAdapters[i] = new FeedbackOptionsAdapter(this, R.layout.bbs_spinner_list_item);
        }
        // initLoader reuses a loader that already has this id, so after recreation the cached
        // result is delivered again to onLoadFinished.
        getLoaderManager().initLoader(OPTION_LOADER_ID, null, this);
        getLoaderManager().initLoader(FORUM_LOADER_ID, null, this);
    }

    private void setupActionBar() {
        customActionBar.setBottomLineVisible(true);
        customActionBar.showLeftBlackIcon();
        customActionBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initCustomActionBar();
    }

    /**
     * 初始化自定义ActionBar
     */
    protected void initCustomActionBar() {
        customActionBar.setTitle(R.string.title_new_feedback);
        customActionBar.setTitleSize(16);
        customActionBar.setRightTitle(R.string.vote_submit);
        customActionBar.setRightTitleBackground(R.drawable.bg_action_bar_right_button);
        // The submit button goes through checkAndSubmit, which also checks the network and any log
        // build before submitting.
        customActionBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSubmit();
            }
        });
        customActionBar.setRightTitleColor(R.color.white);
        customActionBar.setRightTitleSize(R.dimen.fontSizePx36);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 3 is the storage request raised by the bug-report checkbox; a grant starts
            // submission, while a denial shows a toast naming the storage permission.
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAndSubmit();
                } else {
                    UiUtil.showToast(getString(R.string.permission_denied, getString(R.string.permission_display_storage)));
                }
            }
            default:
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // selectedPositions is not saved; the loaders deliver their data again and rebuild it.
        outState.putBoolean(FORUM_SELECTION_INIT, forumSelectionInit);
        outState.putBoolean(OPTION_SELECTION_INIT, optionSelectionInit);
    }


    private FeedbackAttachmentContainer attachmentContainer;
    private ImageButton attachScreenshotButton;

    private CheckBox bugreportCheckBox;
    private View otherSelectionLabel;
    private ViewStub otherSelectionStub;
    private View otherSelectionView;
    private CustomActionBar customActionBar;
    private EditText subjectInput;
    private EditText descriptionInput;
    /**
     * One adapter per Selections constant, indexed by ordinal.
     */
    private FeedbackOptionsAdapter[] optionAdapters = new FeedbackOptionsAdapter[Selections.values().length];
    /**
     * Stays all null until showOtherSelection inflates the stub.
     */
    private Spinner[] spinners = new Spinner[Selections.values().length];
    /**
     * Must have one entry per Selections constant; -1 means no preset position, so
     * restoreSelections leaves that spinner alone.
     */
    private int[] selectedPositions = {-1, -1, -1, -1, -1, -1};
    private String fid;
    /**
     * Set from the forum loader result and used as the draft's fid when submitting.
     */
    private String forumFid = "";
    private String typeId;
    private Map<Integer, FeedbackOption> options;
    private boolean forumSelectionInit;
    private boolean optionSelectionInit;
    private boolean bugreportSupported = Build.VERSION.MIUI_INT >= 5;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other_feedback_selection_label:
                showOtherSelection();
                break;

            case R.id.attach_screenshot:
                // Caps the picker at four attachments in total; with one attached, the picker gets
                // 4 - 1 = 3.
                pickImage(this, 4 - this.attachmentContainer.getAttachmentUris().size());
                break;

            default:
                break;
        }
    }

    /**
     * 图片选择开始activity
     */
    public void pickImage(Activity activity, int num) {
        // The picker starts only when checkAndRequestPermission returns false; its result arrives
        // in onActivityResult under request code 17.
        if (!PermissionUtil.checkAndRequestPermission(activity, "android.permission.READ_EXTERNAL_STORAGE", 2)) {
            Intent intent = new Intent(activity, PhotoPickerActivity2.class);
            intent.putExtra("max_selected_count", num);
            activity.startActivityForResult(intent, 17);
        }
    }

    private void checkAndSubmit() {
        // When this check returns false, only a log line is written; the network and log-build
        // checks below still run.
        if (!PermissionUtil.checkAndRequestPermission(this, "miui.permission.BUGREPORT", 10)) {
            Log.d("bugreport:", "Permission denied");
        }
        if (!Utils.Network.isNetWorkConnected(this)) {
            UiUtil.showToast(R.string.net_work_error);
        } else if (BbsReceiver.mIsBuildingLog) {
            UiUtil.showToast(R.string.is_sending_log);
        } else {
            submitFeedback();
        }
    }

    private void submitFeedback() {
        // validateInput shows its own messages, so an invalid form just leaves the screen open.
        boolean valid = validateInput();
        if (valid) {
            String subject = this.subjectInput.getText().toString().trim();
            JSONObject optionsJson = buildOptionsJson();
            List<Uri> uriList = this.attachmentContainer.getAttachmentUris();
            Uri[] uris = uriList.toArray(new Uri[uriList.size()]);
            String typeid;
            // The forum spinner supplies the typeid, since its adapter holds ForumNode entries
            // rather than option items.
            int idx = Selections.Forum.ordinal();
            // getSpinnerSelection receives both the spinner and the preset position for the index
            // to read.
            int selected = UiUtil.getSpinnerSelection(spinners[idx], selectedPositions[idx]);
            ListEntry item = this.optionAdapters[idx].getItem(selected);
            typeid = ((ForumNode) item.object).getTypeid();
            // The form's forumFid is passed as the fid, not the fid taken from the intent.
            FeedbackDraft draft = new FeedbackDraft(this.forumFid, typeid, subject, optionsJson.toString(), uris);
            // Bug reporting is requested only when the build check passed and the box is checked.
            startService(new Intent(this, SyncService.class).setAction("post_feedback").
                    putExtra("feedback_draft", draft.toJson()).
                    putExtra("need_bugreport", bugreportSupported && bugreportCheckBox.isChecked()));
            // Finishing right after startService leaves the posting to the service.
            finish();
        }
    }

    private void showOtherSelection() {
        // The stub can be inflated once only, so later calls skip straight to restoreSelections.
        if (this.otherSelectionView == null) {
            this.otherSelectionLabel.setVisibility(View.GONE);
            this.otherSelectionView = this.otherSelectionStub.inflate();
            for (Selections selections : Selections.values()) {
                int idx = selections.ordinal();
                View container = this.otherSelectionView.findViewById(selections.id);
                spinners[idx] = (Spinner) container.findViewById(R.id.spinner);
                spinners[idx].setTitleText(R.string.select_category);
                spinners[idx].setAdapter(this.optionAdapters[idx]);
                spinners[idx].setDefaultSelectedText(Util.getColorString(getResources().getString(R.string.select_category), getResources().getColor(android.R.color.holo_red_light)));
                // Spinners are still created for disabled rows such as Region, but their
                // containers are hidden.
                container.setVisibility(selections.enabled ? View.VISIBLE : View.GONE);
            }
        }
        restoreSelections();
    }

    private void restoreSelections() {
        // The flag is set first and cleared again if any enabled option has no preset, so a later
        // call retries; for example, if Stage is still -1, the next call sets Probability, Module
        // and Version again.
        if (!optionSelectionInit) {
            optionSelectionInit = true;
            for (Selections selections : Selections.values()) {
                int idx = selections.ordinal();
                if (selections.isOption() && selections.enabled) {
                    if (selectedPositions[idx] != -1)
                        spinners[idx].setSelection(selectedPositions[idx]);
                    else
                        optionSelectionInit = false;
                }
            }
        }
        // Forum is tracked apart from the options because it comes from its own loader and may
        // arrive at another time.
        if (!forumSelectionInit) {
            if (selectedPositions[Selections.Forum.ordinal()] != -1) {
                spinners[Selections.Forum.ordinal()].setSelection(selectedPositions[Selections.Forum.ordinal()]);
                forumSelectionInit = true;
            }
        }
    }

    private boolean validateInput() {
        // The && means a short subject stops validation before the description is checked; the
        // subject takes bounds 3 and 80, the description 3 and -1.
        boolean basicValid = UiUtil.ensureTextField(this.subjectInput, R.string.feedback_subject_label, 3, 80) &&
                UiUtil.ensureTextField(this.descriptionInput, R.string.feedback_description_label, 3, -1);
        if (!basicValid) return false;

        // Forum is checked here too, since it is enabled; validation stops at the first enabled
        // selection without a choice.
        for (Selections selections : Selections.values()) {
            if (!selections.enabled) continue;
            int idx = selections.ordinal();
            if (!UiUtil.ensureSpinner(this, spinners[idx], selectedPositions[idx], selections.name)) return false;
        }
        return true;
    }

    private JSONObject buildOptionsJson() {
        JSONObject json = new JSONObject();
        try {
            for (Selections selections : Selections.values()) {
                // Only enabled option selections go in, so Forum and Region are never written.
                if (!selections.enabled || !selections.isOption()) continue;
                int idx = selections.ordinal();
                int selected = UiUtil.getSpinnerSelection(spinners[idx], selectedPositions[idx]);
                ListEntry item = this.optionAdapters[idx].getItem(selected);
                // Each value is keyed by the selection's numeric key; for example Stage writes
                // "103" mapped to the chosen item's key.
                json.put(String.valueOf(selections.key), ((FeedbackSelectOption.Item) item.object).key);
            }
            String description = this.descriptionInput.getText().toString().trim();
            // The description is stored inside the options JSON under its own key rather than as a
            // separate draft field.
            json.put("79", description);
            json.put("80", getString(R.string.nothing));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 17: {
                handlePickedImages(resultCode, data);
                break;
            }
            case 22: {
                // Request code 22 replaces the current attachments, clearing them only when the
                // result holds data.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    this.attachmentContainer.removeAllAttachment();
                }
                handlePickedImages(resultCode, data);
                break;
            }
            default:
                break;
        }
        // The superclass receives every result, including the two handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handlePickedImages(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<PickImageResult> images = data.getParcelableArrayListExtra(EXTRA_IMAGE_LIST);
            // EXTRA_IMAGE_LIST is the extra key read here for the picked images.
            for (PickImageResult piResult : images) {
                ImageItem item;
                try {
                    item = new ImageItem(piResult.displayName, piResult.path, piResult.dateAdded, piResult.size);
                } catch (IllegalArgumentException e) {
                    LogUtil.e(TAG, "result.path" + piResult.path + "\n" + "message:" + e.getMessage());
                    continue;
                }
                this.attachmentContainer.addAttachment(item);
            }
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        FileCacheLoader loader = null;
        switch (id) {
            case OPTION_LOADER_ID: {
                optionLoader = new FeedbackOptionLoader(this, requestTag);
                optionLoader.setNeedRequest();
                loader = optionLoader;
                break;
            }
            case FORUM_LOADER_ID: {
                forumNodeLoader = new ForumNodeLoader(this);
                forumNodeLoader.setNeedRequest();
                loader = forumNodeLoader;
                break;
            }
            default:
                break;
        }

        // An unknown id yields null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case OPTION_LOADER_ID: {
                // A null result leaves the adapters and positions as they were.
                if (data == null) {
                    break;
                }

                options = (Map<Integer, FeedbackOption>) data;

                // Each block runs only when the server sent that option id; the ids match the
                // Selections keys, so Module reads 69 and Version reads 70.
                if (options.containsKey(69)) {
                    PhoneModelOption pmo = (PhoneModelOption) options.get(69);
                    List<ListEntry> item = new ArrayList<ListEntry>();
                    item.addAll(ListEntry.asList(pmo.items));
                    this.optionAdapters[Selections.Module.ordinal()].clear();
                    this.optionAdapters[Selections.Module.ordinal()].addAll(item);
                    // The preset position comes from the option itself and is applied later by
                    // restoreSelections.
                    selectedPositions[Selections.Module.ordinal()] = pmo.indexOfModel();
                }

                if (options.containsKey(70)) {
                    VersionOption vo = (VersionOption) options.get(70);
                    List<ListEntry> item = new ArrayList<ListEntry>();
                    item.addAll(ListEntry.asList(vo.items));
                    this.optionAdapters[Selections.Version.ordinal()].clear();
                    this.optionAdapters[Selections.Version.ordinal()].addAll(item);
                    selectedPositions[Selections.Version.ordinal()] = vo.indexOfVersion();
                }

                if (options.containsKey(103)) {
                    StageOption so = (StageOption) options.get(103);
                    List<ListEntry> item = new ArrayList<ListEntry>();
                    item.addAll(ListEntry.asList(so.items));
                    this.optionAdapters[Selections.Stage.ordinal()].clear();
                    this.optionAdapters[Selections.Stage.ordinal()].addAll(item);
                    selectedPositions[Selections.Stage.ordinal()] = so.indexOfStage();
                }

                if (options.containsKey(81)) {
                    FeedbackSelectOption fso = (FeedbackSelectOption) options.get(81);
                    List<ListEntry> item = new ArrayList<ListEntry>();
                    item.addAll(ListEntry.asList(fso.items));
                    this.optionAdapters[Selections.Probability.ordinal()].clear();
                    this.optionAdapters[Selections.Probability.ordinal()].addAll(item);
                    // Probability is preset to the item whose key is "10".
                    selectedPositions[Selections.Probability.ordinal()] = fso.findIndexByKey("10");
                }

                if (options.containsKey(104)) {
                    FeedbackSelectOption fso = (FeedbackSelectOption) options.get(104);
                    List<ListEntry> item = new ArrayList<ListEntry>();
                    item.addAll(ListEntry.asList(fso.items));
                    this.optionAdapters[Selections.Region.ordinal()].clear();
                    this.optionAdapters[Selections.Region.ordinal()].addAll(item);
                    // Region gets no preset, so the user must choose it whenever it is enabled.
                    selectedPositions[Selections.Region.ordinal()] = -1;
                }

                // The first result inflates the spinners; later results only reapply presets to
                // the existing ones.
                if (this.otherSelectionView != null) {
                    restoreSelections();
                } else {
                    showOtherSelection();
                }
                break;
            }
            case FORUM_LOADER_ID: {
                if (data == null) break;
                ForumNodeLoader.NodeResult result = (ForumNodeLoader.NodeResult) data;
                // forumFid is taken even when no child nodes can be posted to, so it may change
                // while the forum spinner stays empty.
                if (result != null && result.data != null) {
                    forumFid = result.data.fid;
                    // Only children that allow posting become choices in the forum spinner.
                    ForumNode[] children = ForumNode.filterAllowPost(result.data.children);
                    if (children != null && children.length > 0) {
                        List<ForumNode> nodeList = new ArrayList<ForumNode>();
                        for (int i = 0; i < children.length; i++) {
                            nodeList.add(children[i]);
                        }
                        List<ListEntry> item = new ArrayList<ListEntry>();
                        item.addAll(ListEntry.asList(nodeList));
                        int idx = Selections.Forum.ordinal();
                        this.optionAdapters[idx].clear();
                        this.optionAdapters[idx].addAll(item);
                        // The forum spinner never gets a preset, so forumSelectionInit stays false
                        // and the user must pick a forum.
                        selectedPositions[idx] = -1;
                        if (this.otherSelectionView != null) {
                            restoreSelections();
                        } else {
                            if (selectedPositions[idx] == -1) {
                                showOtherSelection();
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    /**
     * Both loader fields are assigned in onCreateLoader and keep the latest instance created for
     * each id.
     */
    ForumNodeLoader forumNodeLoader;
    FeedbackOptionLoader optionLoader;


}
