/*
 * Opens a title-less dialog on a transparent window with two items; a tap on either hands
 * ImagePicker the fragment found in fragment_root_content and a source, then closes the dialog.
 */
package com.xiaomi.bbs.mine.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.editor.util.ImagePicker;
import android.graphics.Color;

/**
 * Dialog offering the avatar's two sources, the camera and the gallery; the picked image is
 * delivered to the fragment in fragment_root_content, not to this dialog.
 */
public class ProfileSelectDialogFragment extends DialogFragment {

    public static final String TAG = ProfileSelectDialogFragment.class.getSimpleName();

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Looked up in this dialog's fragment manager on each click, so it is whichever
            // fragment holds that container at that moment.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_root_content);
            switch (view.getId()) {
                case R.id.profile_select_item1:
                    ImagePicker.pickImage(fragment, ImagePicker.FROM_CAMERA);
                    dismiss();
                    break;
                case R.id.profile_select_item2:
                    ImagePicker.pickImage(fragment, ImagePicker.FROM_GALLERY);
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public ProfileSelectDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must run before the dialog gets its content, which DialogFragment sets after
        // onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.fragment_profile_select_dialog, container);
        rootView.findViewById(R.id.profile_select_item1).setOnClickListener(mClickListener);
        rootView.findViewById(R.id.profile_select_item2).setOnClickListener(mClickListener);
        return rootView;
    }
}
