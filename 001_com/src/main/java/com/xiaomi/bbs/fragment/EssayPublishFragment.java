/*
 * Builds a publish screen whose editable column is the container's children: text fields and
 * picture views, one of them selected, which the toolbar buttons insert after, move or remove.
 * Picture views carry their file path as their tag, which is how imagePaths counts and collects
 * them, while content joins the trimmed texts. Picked pictures come back through onActivityResult
 * and are inserted at the selection, up to nine in the column. Submitting uploads each picture
 * tagged with its place, orders the returned ids by place, then publishes them with the text and
 * the repost fields, and PublishCallback reports the outcome on the main thread.
 */
package com.xiaomi.bbs.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.PhotoPickerActivity;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.EssayApi;
import com.xiaomi.bbs.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Writes an essay, or reposts a thread ("isRT" with its "tid", "parentAuthor" and
 * "parentAuthorId"): a column of text and picture elements that can be added, moved and removed.
 * Submitting uploads the pictures, then publishes the texts with the pictures' ids in the
 * column's order.
 */
public class EssayPublishFragment extends SimpleFragment {
    /**
     * Request code matched in onActivityResult to recognise the picker's answer.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Cap on pictures in the whole column, checked both before opening the picker and again while
     * inserting.
     */
    private static final int MAX_IMAGES = 9;
    /**
     * Target longest side, in pixels, used to work out the sample size in runAutoLoadImage.
     */
    private static final int THUMB_SIZE = 400;

    private LinearLayout container;
    /**
     * Element the toolbar acts on and the insertion point; it is null before onCreateView and only
     * briefly inside onRemoveClick.
     */
    private View selected;
    private boolean isRT;
    private String rtTid;
    /**
     * True from a started submit until a failure comes back; it blocks a second submit, and on
     * success it stays set until the screen closes.
     */
    private boolean publishing;
    private final Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.essay_publish_fragment, parent, false);
        container = (LinearLayout) view.findViewById(R.id.essay_publish_container);
        view.findViewById(R.id.essay_publish_close).setOnClickListener(EssayPublishClickListener.create(this));
        view.findViewById(R.id.essay_publish_submit).setOnClickListener(EssayPublishClickListener2.create(this));
        view.findViewById(R.id.essay_publish_insert_image).setOnClickListener(EssayPublishClickListener3.create(this));
        view.findViewById(R.id.essay_publish_insert_text).setOnClickListener(EssayPublishClickListener4.create(this));
        view.findViewById(R.id.essay_publish_move_up).setOnClickListener(EssayPublishClickListener5.create(this));
        view.findViewById(R.id.essay_publish_move_down).setOnClickListener(EssayPublishClickListener6.create(this));
        view.findViewById(R.id.essay_publish_remove).setOnClickListener(EssayPublishClickListener7.create(this));
        Bundle args = getArguments();
        if (args != null) {
            isRT = args.getBoolean("isRT", false);
            rtTid = args.getString("tid");
            String parentAuthor = args.getString("parentAuthor");
            // The repost banner appears only for a repost with a known author; a repost without
            // one still publishes with isRT set.
            if (isRT && !TextUtils.isEmpty(parentAuthor)) {
                TextView rtView = (TextView) view.findViewById(R.id.essay_publish_rt);
                rtView.setText(getString(R.string.essay_publish_repost, parentAuthor));
                rtView.setVisibility(View.VISIBLE);
            }
        }
        // The column always starts with one empty text field, selected, so insertIndex has a place
        // from the start.
        select(addText(0));
        return view;
    }

    private EditText addText(int index) {
        EditText text = (EditText) LayoutInflater.from(getActivity()).inflate(R.layout.essay_publish_text, container, false);
        // Focusing a field, by a tap or by requestFocus, makes it the selection.
        text.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                select(v);
            }
        });
        container.addView(text, index);
        return text;
    }

    private void addImage(int index, String path) {
        ImageView image = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.essay_publish_image, container, false);
        // The path tag marks this child as a picture for imagePaths, runAutoLoadImage and the
        // submit.
        image.setTag(path);
        image.setOnClickListener(this::select);
        container.addView(image, index);
    }

    /**
     * element must not be null, since it is marked selected at once; the previous one is unmarked
     * first so only one element shows as selected, and the move buttons are then refreshed for the
     * new place.
     */
    private void select(View element) {
        if (selected != null) {
            selected.setSelected(false);
        }
        selected = element;
        selected.setSelected(true);
        onMoveElementDone();
    }

    private int insertIndex() {
        // Inserts go right after the selection: with three elements and the second selected, the
        // result is 2; with nothing selected, the end of the column.
        return selected == null ? container.getChildCount() : container.indexOfChild(selected) + 1;
    }

    private ArrayList<String> imagePaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only picture views get a String tag here, so text fields add nothing.
            Object tag = container.getChildAt(i).getTag();
            if (tag instanceof String) {
                paths.add((String) tag);
            }
        }
        return paths;
    }

    private String content() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof EditText) {
                // Empty trimmed texts are left out and the rest are joined by newlines: fields
                // holding "a ", "" and " b" give a and b on two lines.
                String text = ((EditText) child).getText().toString().trim();
                if (!text.isEmpty()) {
                    builder.append(builder.length() == 0 ? "" : "\n").append(text);
                }
            }
        }
        return builder.toString();
    }

    void onCloseClick(View view) {
        // Leaves at once when nothing was written or picked; otherwise asks before throwing the
        // draft away.
        if (content().isEmpty() && imagePaths().isEmpty()) {
            getActivity().finish();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.essay_publish_discard)
                    .setPositiveButton(android.R.string.ok, EssayPublishDialogClickListener.create(this))
                    .setNegativeButton(android.R.string.cancel, EssayPublishDialogClickListener.create(this))
                    .show();
        }
    }

    void onDialogClick(DialogInterface dialog, int which) {
        // Only the positive button closes the screen; cancel just dismisses the dialog.
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            getActivity().finish();
        }
    }

    void onInsertTextClick(View view) {
        // The new field takes focus and, through its focus listener, becomes the selection, so the
        // next insert follows it.
        addText(insertIndex()).requestFocus();
    }

    void onInsertImageClick(View view) {
        // The room left in the column caps the picker: with six pictures already, at most three
        // can be picked.
        int remaining = MAX_IMAGES - imagePaths().size();
        if (remaining <= 0) {
            ToastUtil.show(getString(R.string.essay_publish_too_many_images, MAX_IMAGES));
            return;
        }
        Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
        intent.putExtra("max_selected_count", remaining);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK answer with data to this screen's pick request is handled; a cancelled pick
        // changes nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("selected_photo");
            if (paths != null) {
                // The picked list goes through a map step and a completion step built from this
                // fragment, and any error is only printed.
                Observable.just(paths)
                        .map(EssayPublishListFunc.create(this))
                        .doOnCompleted(EssayPublishAction2.create(this))
                        .subscribe(o -> {
                        }, e -> ((Throwable) e).printStackTrace());
            }
        }
    }

    /**
     * Adds the picked pictures after the selected element, as many as there is still room for.
     */
    ArrayList<String> processImageList(ArrayList<String> paths) {
        ArrayList<String> added = new ArrayList<>();
        // One index taken from the selection and advanced per picture keeps the picked order,
        // because the selection itself does not move.
        int index = insertIndex();
        for (String path : paths) {
            // Recounted on each pass so pictures just added count: with seven already and four
            // picked, two are added and the other two left out.
            if (imagePaths().size() >= MAX_IMAGES) {
                break;
            }
            addImage(index++, path);
            added.add(path);
        }
        return added;
    }

    void onActionDone() {
        handler.post(EssayPublishRunnable.create(this));
    }

    /**
     * Shows each picture element that has no image yet, from its file.
     */
    void runAutoLoadImage() {
        // The options object is reused for every picture, so inJustDecodeBounds is set and reset
        // on each pass.
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Pictures that already show an image are not decoded again.
            if (child instanceof ImageView && ((ImageView) child).getDrawable() == null) {
                String path = (String) child.getTag();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // The first decode reads only the size; the sample size is the longest side
                // divided by THUMB_SIZE, at least 1: 4000x3000 gives 10, 300x200 gives 1.
                options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
                options.inJustDecodeBounds = false;
                // A file that cannot be decoded leaves its picture view empty.
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap != null) {
                    ((ImageView) child).setImageBitmap(bitmap);
                }
            }
        }
    }

    void onMoveUpClick(View view) {
        move(-1);
    }

    void onMoveDownClick(View view) {
        move(1);
    }

    private void move(int step) {
        int index = container.indexOfChild(selected);
        int target = index + step;
        // step is -1 for up and 1 for down; a move past either end does nothing.
        if (selected == null || target < 0 || target >= container.getChildCount()) {
            return;
        }
        container.removeView(selected);
        container.addView(selected, target);
        // An empty observable completes as soon as it is subscribed, so the action runs straight
        // after the move.
        Observable.empty().doOnCompleted(EssayPublishAction.create(this)).subscribe();
    }

    /**
     * Enables moving only where the selected element has a neighbour to pass.
     */
    void onMoveElementDone() {
        View root = getView();
        if (root == null || selected == null) {
            return;
        }
        int index = container.indexOfChild(selected);
        // With three elements, the first allows only down, the last only up, and a lone element
        // allows neither.
        root.findViewById(R.id.essay_publish_move_up).setEnabled(index > 0);
        root.findViewById(R.id.essay_publish_move_down).setEnabled(index < container.getChildCount() - 1);
    }

    void onRemoveClick(View view) {
        // The last remaining element cannot be removed, so the column never becomes empty.
        if (selected == null || container.getChildCount() <= 1) {
            return;
        }
        int index = container.indexOfChild(selected);
        container.removeView(selected);
        // Cleared so select does not touch the view that was just removed.
        selected = null;
        // The element that slid into the removed one's place is selected, or else the new last
        // one: removing index 2 of 3 selects index 1.
        select(container.getChildAt(Math.min(index, container.getChildCount() - 1)));
    }

    void onSubmitClick(View view) {
        // A running submit or a false checkLogin ends the click with no change; the host activity
        // must be an AccountActivity, as it is cast to one.
        if (publishing || !((AccountActivity) getActivity()).checkLogin()) {
            return;
        }
        final String content = content();
        ArrayList<String> paths = imagePaths();
        // A repost may go out with no text and no pictures; anything else needs one or the other.
        if (content.isEmpty() && paths.isEmpty() && !isRT) {
            ToastUtil.show(getString(R.string.essay_publish_empty));
            return;
        }
        publishing = true;
        // Without pictures the id list is empty at once; otherwise the paths pass through an
        // upload step, a pair step, a TreeMap collect and a list step.
        Observable<List<Integer>> cids = paths.isEmpty()
                ? Observable.just((List<Integer>) new ArrayList<Integer>())
                : Observable.just(paths)
                .flatMap(EssayPublishPathFunc.create(this, "0", 0))
                .map(EssayPublishPairFunc.getInstance())
                .collect(EssayPublishSupplier.getInstance(), EssayPublishTreeMapAction.getInstance())
                .map(EssayPublishTreeMapFunc.getInstance());
        // Publishing starts only once the picture ids are known; rtTid is passed for both thread
        // arguments, and the result is handled on the main thread.
        cids.flatMap(list -> EssayApi.publishEssay(content, list, 0, rtTid, rtTid, isRT))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PublishCallback());
    }

    /**
     * Uploads each picture under essayId, numbered from start in the column's order.
     */
    Observable<Pair<Integer, BaseResult>> processPathList(String essayId, int start, ArrayList<String> paths) {
        List<Observable<Pair<Integer, BaseResult>>> uploads = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            // Each upload is tagged with its place, start + i: with start 0 and three paths,
            // places 0, 1 and 2.
            uploads.add(EssayApi.sendImage(start + i, paths.get(i), essayId));
        }
        // merge runs all uploads together and emits them in finishing order, so the place tag, not
        // arrival order, keeps the pictures in column order.
        return Observable.merge(uploads);
    }

    /**
     * A picture's place and the id that the server gave it; a failed upload fails the publish.
     */
    static Pair<Integer, Integer> convertPair(Pair<Integer, BaseResult> pair) {
        BaseResult result = pair.second;
        if (result == null || !(result.data instanceof BbsApiManager.SendImageResult)
                || TextUtils.isEmpty(((BbsApiManager.SendImageResult) result.data).aid)) {
            throw new IllegalStateException("image upload failed");
        }
        // A non-numeric aid makes Integer.valueOf throw NumberFormatException, failing the same
        // way.
        return new Pair<>(pair.first, Integer.valueOf(((BbsApiManager.SendImageResult) result.data).aid));
    }

    static TreeMap<Integer, Integer> createTreeMap() {
        return new TreeMap<>();
    }

    static void putPair(TreeMap<Integer, Integer> map, Pair<Integer, Integer> pair) {
        // A repeated place replaces the earlier id.
        map.put(pair.first, pair.second);
    }

    /**
     * Values come out in ascending key order, so ids arriving for places 1 then 0 still give the
     * list id0, id1.
     */
    static List<Integer> convertTreeMap(TreeMap<Integer, Integer> map) {
        return new ArrayList<>(map.values());
    }

    class PublishCallback extends Subscriber<BaseResult> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // Any error in the upload or publish chain ends here and re-enables submitting.
            publishing = false;
            if (!isAdded()) {
                return;
            }
            ToastUtil.show(getString(R.string.essay_publish_failed));
        }

        @Override
        public void onNext(BaseResult result) {
            // The screen may be left while the essay is sent: the essay still goes out, and
            // nothing is shown on a fragment that has no activity any more.
            if (!isAdded()) {
                return;
            }
            // Success keeps publishing set, so no second submit slips in before the screen closes
            // half a second later.
            if (result != null && result.code == BaseResult.SUCCESS_CODE) {
                ToastUtil.show(getString(R.string.essay_publish_succeeded));
                getActivity().setResult(Activity.RESULT_OK);
                handler.postDelayed(EssayPublishDelayRunnable.create(this), 500);
            } else {
                publishing = false;
                // The server's message is shown when it has one, else the generic failure text.
                ToastUtil.show(result != null && !TextUtils.isEmpty(result.msg) ? result.msg : getString(R.string.essay_publish_failed));
            }
        }

        void doBusiness_Delayed() {
            // The fragment may have left its activity during the delay.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
