/*
 * Shows a poster image from the user's "poster" storage without an action bar, then moves on to
 * MiliCenterFragment. doActivityCreated loads the single stored file with Picasso. On success, the
 * poster type decides what happens next: type 1 fades in for two seconds and redirects, type 2
 * waits for a tap on the image. A load error redirects at once. Each redirect passes the type and
 * action on and finishes this screen.
 */
package com.xiaomi.payment.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseFragment;
import com.xiaomi.payment.data.StorageDir;
import com.xiaomi.payment.data.StorageFile;
import com.xiaomi.payment.ui.MiliCenterActivity;

import java.io.File;

public class PosterFragment extends BaseFragment {

    /**
     * Poster types read from "payment_poster_type"; other values leave the poster shown with no
     * follow-up.
     */
    public static final int POSTER_TYPE_CLOSE_AFTER_TWO_SECONDS = 1;
    public static final int POSTER_TYPE_STAY_WITH_LINKS = 2;

    /**
     * Action strings forwarded as "payment_poster_action" to MiliCenterFragment.
     */
    public static final String POSTER_ACTION_MILICENTER = "gotoMiliCenter";
    public static final String POSTER_ACTION_RECHARGE = "gotoRecharge";
    public static final String POSTER_ACTION_DISCOUNT = "gotoDiscount";

    private static final float ALPHA_START = 0.7f;
    private static final float ALPHA_END = 1f;

    private static final int TWO_SECONDS = 2000;

    private int mPosterType;

    private String mPosterAction;

    private ImageView mImage;

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);

        setShowActionBar(false);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mibi_poster, null);

        mImage = (ImageView) view.findViewById(R.id.poster);

        return view;
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // A missing type falls back to close-after-two-seconds; the action may be null.
        mPosterType = arguments.getInt("payment_poster_type",
                POSTER_TYPE_CLOSE_AFTER_TWO_SECONDS);
        mPosterAction = arguments.getString("payment_poster_action");

        return super.handleArguments(arguments);
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        loadPosterImage();
    }

    private void loadPosterImage() {
        StorageDir posterDir = mSession.getUserStorage("poster");
        // Expects at least one poster file to exist before this fragment is shown; otherwise it
        // throws.
        if (!posterDir.hasFiles()) {
            throw new RuntimeException("this should never happen");
        }

        StorageFile[] files = posterDir.listFiles();
        // Exactly one file is loaded. Several files are all deleted, and then nothing is loaded
        // and no redirect happens.
        if (files.length == 1) {
            StorageFile file = files[0];
            loadPosterImage(file);
        } else if (files.length > 1) {
            posterDir.deleteAll();
        }
    }

    private void loadPosterImage(File file) {
        if (file != null) {
            Picasso.with(getActivity()).load(file)
                    .into(mImage, new Callback.EmptyCallback() {

                        @Override
                        public void onSuccess() {
                            // Runs only after the bitmap is set on mImage, so the fade or the
                            // click handling starts with the image visible.
                            switch (mPosterType) {
                            case POSTER_TYPE_CLOSE_AFTER_TWO_SECONDS:
                                closeAfterTwoSeconds();
                                break;

                            case POSTER_TYPE_STAY_WITH_LINKS:
                                stayWithLinks();
                                break;

                            default:
                                break;
                            }
                        }

                        @Override
                        public void onError() {
                            // A failed load skips the poster and goes straight on, keeping
                            // whatever action came in.
                            redirectToMilicenter();
                        }
                    });
        }
    }

    private void closeAfterTwoSeconds() {
        // Fades the whole fragment view from 0.7 to full opacity over 2000 ms; the end of the
        // animation triggers the redirect.
        AlphaAnimation animation = new AlphaAnimation(ALPHA_START, ALPHA_END);
        animation.setDuration(TWO_SECONDS);
        getView().startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Overrides the incoming action, so the centre opens its own page after the timed
                // poster.
                mPosterAction = POSTER_ACTION_MILICENTER;
                redirectToMilicenter();
            }
        });
    }

    private void redirectToMilicenter() {
        Bundle arguments = new Bundle();
        arguments.putInt("payment_poster_type", mPosterType);
        arguments.putString("payment_poster_action", mPosterAction);
        // Hosted in MiliCenterActivity; finish() then removes the poster so back does not return
        // to it.
        startFragment(MiliCenterFragment.class, arguments, null, MiliCenterActivity.class);
        finish();
    }

    private void stayWithLinks() {
        // Type 2 stays on screen until the image is tapped, and that tap performs the same
        // redirect.
        mImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToMilicenter();
            }
        });
    }
}
