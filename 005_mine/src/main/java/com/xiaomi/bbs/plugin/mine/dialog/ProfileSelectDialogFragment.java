/*
 * Offers two ways to pick a profile image, camera or gallery, in a title-less transparent dialog.
 * Both rows share one click listener. It looks up the fragment in fragment_root_content, hands
 * that fragment and the chosen source to Crop.pickImage, and then dismisses the dialog.
 */
package com.xiaomi.bbs.plugin.mine.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.xiaomi.bbs.plugin.mine.R;
import com.xiaomi.bbs.mine.util.crop.Crop;

public class ProfileSelectDialogFragment extends DialogFragment {

    public static final String TAG = ProfileSelectDialogFragment.class.getSimpleName();

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The fragment passed on is the one in fragment_root_content, not this dialog.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_root_content);
            switch (view.getId()) {
                case R.id.profile_select_item1:
                    Crop.pickImage(fragment, Crop.FROM_CAMERA);
                    dismiss();
                    break;
                case R.id.profile_select_item2:
                    Crop.pickImage(fragment, Crop.FROM_GALLERY);
                    dismiss();
                    break;
                // No other view has this listener, so this branch only guards against unexpected
                // IDs.
                default:
                    break;
            }

        }
    };


    /**
     * The framework recreates fragments through a public no-argument constructor, so it must stay.
     */
    public ProfileSelectDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.fragment_profile_select_dialog, container);
        View item1 = rootView.findViewById(R.id.profile_select_item1);
        View item2 = rootView.findViewById(R.id.profile_select_item2);

        item1.setOnClickListener(mClickListener);
        item2.setOnClickListener(mClickListener);

        return rootView;
    }
}
