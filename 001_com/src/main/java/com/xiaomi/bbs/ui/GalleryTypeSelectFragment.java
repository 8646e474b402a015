/*
 * Presents a dialog with a two-column table of gallery types and returns the one the user taps.
 * The list travels as a serializable argument placed by the nested builder and is read back in
 * onCreateView. populateTable then turns it into rows of equally sized text cells. A tap dismisses
 * the dialog and passes the chosen item to the callback set through setGalleryTypeSelectCallback,
 * if one was set.
 */
package com.xiaomi.bbs.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.GalleryTypeInfo;
import com.xiaomi.bbs.util.Coder;

import java.util.ArrayList;
import android.graphics.Color;

public class GalleryTypeSelectFragment extends DialogFragment {

    private ArrayList<GalleryTypeInfo> typeInfos;
    private static final String typeArgumentKey = "gallery_type_argument";
    private IGalleryTypeSelectCallback callback;

    public static interface IGalleryTypeSelectCallback {
        public void callback(GalleryTypeInfo typeInfo);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The title feature has to be removed before the dialog's content is set, so this runs
        // before inflating; the transparent background lets the layout's own background show
        // instead of the dialog frame.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle bundle = getArguments();
        // Arguments exist only when the fragment was made with GalleryTypeSelectFragmentBuilder;
        // without them there is no list to show, so it fails at once.
        if (bundle == null) {
            throw new IllegalStateException("no argument");
        }
        typeInfos = (ArrayList<GalleryTypeInfo>) bundle.getSerializable(typeArgumentKey);

        View view = inflater.inflate(R.layout.fragment_gallery_type_select, container);
        TableLayout table = (TableLayout) view.findViewById(R.id.gallery_type_select_table);
        populateTable(table);
        return view;
    }

    private void populateTable(TableLayout table) {
        FragmentActivity activity = getActivity();

        // The row count is the item count divided by two, rounded up: five items give 2, plus 1
        // for the remainder, so 3 rows.
        int count = typeInfos.size() / 2;
        if (typeInfos.size() % 2 != 0) {
            count++;
        }

        int i = 0;
        for (int y = 0; y < count; y++) {
            TableRow row = new TableRow(activity);
            for (int x = 0; x < 2; x++) {

                // i runs across all rows, so item i lands in row i / 2, column i % 2.
                if (i < typeInfos.size()) {
                    final GalleryTypeInfo info = typeInfos.get(i);
                    TextView tv = createItemView(info.getTitle());
                    row.addView(tv);

                    typeInfos.get(i).getId();
                    // The handler dismisses first and then reports the item captured for this
                    // cell; with no callback set, a tap only closes the dialog.
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            if (callback != null) {
                                callback.callback(info);
                            }
                        }
                    });
                    i++;

                } else {
                    // This is reached only on the last row of an odd-sized list: an empty cell
                    // fills the second column so that row is as wide as the others, then the inner
                    // loop ends.
                    row.addView(createItemView(""));
                    i++;
                    break;
                }
            }
            table.addView(row);
        }
    }

    private TextView createItemView(String str) {
        TextView tv = new TextView(getActivity());
        tv.setText(str);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        tv.setBackgroundResource(R.drawable.pop_item_bg);
        // Width is dip2px(135) minus 2, and the 1-pixel margins on each side add those 2 pixels
        // back, so every cell, blank or not, takes exactly dip2px(135) across.
        TableRow.LayoutParams params = new TableRow.LayoutParams(Coder.dip2px(135) - 2, Coder.dip2px(50));
        params.setMargins(1, 1, 1, 1);
        tv.setLayoutParams(params);
        return tv;
    }

    public static final class GalleryTypeSelectFragmentBuilder {

        private ArrayList<GalleryTypeInfo> data;
        private boolean created;

        /**
         * Each builder produces only one fragment; a second create call throws, so every dialog
         * needs a fresh builder.
         */
        public GalleryTypeSelectFragment create() {
            if (created) {
                throw new IllegalStateException("dialog has been created");
            }
            created = true;

            GalleryTypeSelectFragment dialog = new GalleryTypeSelectFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(typeArgumentKey, data);
            dialog.setArguments(bundle);
            return dialog;
        }

        public GalleryTypeSelectFragmentBuilder setData(ArrayList<GalleryTypeInfo> data) {
            this.data = data;
            return this;
        }
    }

    public void setGalleryTypeSelectCallback(IGalleryTypeSelectCallback callback) {
        this.callback = callback;
    }
}
