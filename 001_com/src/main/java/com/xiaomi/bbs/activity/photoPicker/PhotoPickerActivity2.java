package com.xiaomi.bbs.activity.photoPicker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.bbs.R;

/**
 * The photo picker. Started for a result with "max_selected_count" (0: no limit) and
 * "selected_photo" (the earlier picks); shows PhotoPickerGridFragment, and over it, when the title
 * is tapped, the album list PhotoLibFragment, whose pick goes back to the grid. "Next" ends with
 * RESULT_OK and "selected_photo", the list of PickImageResult picked.
 */
public class PhotoPickerActivity2 extends FragmentActivity {
    private PhotoPickerGridFragment gridFragment;
    private PhotoLibFragment libFragment;
    private TextView titleView;
    private TextView nextButton;
    private int maxSelectedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_picker_activity2);
        titleView = (TextView) findViewById(R.id.photo_picker_title);
        nextButton = (TextView) findViewById(R.id.next);
        // A missing extra gives 0, which means no limit.
        maxSelectedCount = getIntent().getIntExtra("max_selected_count", 0);
        // One listener serves title, next and back; handleClick tells them apart by id.
        View.OnClickListener listener = PhotoPickerClickListener.create(this);
        titleView.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
        findViewById(R.id.back_btn).setOnClickListener(listener);
        // Next starts disabled, before any pick is known.
        setNextButton(0);

        gridFragment = new PhotoPickerGridFragment();
        Bundle args = new Bundle();
        args.putInt("max_selected_count", maxSelectedCount);
        // The earlier picks go to the grid as they are; this is null when the caller sent none.
        args.putParcelableArrayList("selected_photo", getIntent().getParcelableArrayListExtra("selected_photo"));
        gridFragment.setArguments(args);
        // commit() runs later, so the grid is added only after onCreate returns.
        getSupportFragmentManager().beginTransaction().add(R.id.photo_picker_grid, gridFragment).commit();
    }

    static void handleClick(PhotoPickerActivity2 activity, View v) {
        int id = v.getId();
        if (id == R.id.next) {
            activity.exitWithResult();
        } else if (id == R.id.back_btn) {
            activity.finish();
        } else if (id == R.id.photo_picker_title) {
            // While the album list shows, a title tap plays its slide-out. Once that ends,
            // PhotoLibFragment asks toggleLibFragment to hide the container.
            if (activity.findViewById(R.id.photo_picker_lib).getVisibility() == View.VISIBLE) {
                activity.libFragment.listViewAnimation(false);
            } else {
                activity.toggleLibFragment();
            }
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Null when the title changes before onCreate has found the view.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Shows the count picked, out of the limit when there is one; "next" needs one pick at least. */
    public void setNextButton(int count) {
        String label = getString(R.string.photo_picker_next);
        // With 3 picked and a limit of 9 this reads "label(3/9)"; with no limit it reads
        // "label(3)".
        nextButton.setText(count == 0 ? label
                : maxSelectedCount > 0 ? label + "(" + count + "/" + maxSelectedCount + ")" : label + "(" + count + ")");
        nextButton.setEnabled(count > 0);
    }

    /**
     * Shows the album list, with the current picks marked, sliding in; or takes it away, which
     * PhotoLibFragment asks for once its slide-out has ended.
     */
    public void toggleLibFragment() {
        View container = findViewById(R.id.photo_picker_lib);
        if (container.getVisibility() == View.VISIBLE) {
            // Hidden with no animation; the fragment stays added and is reused next time.
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        if (libFragment == null) {
            libFragment = new PhotoLibFragment();
            // The first show takes the picks as arguments; later shows push them through
            // loadSelectedPhotos.
            libFragment.setArguments(gridFragment.getResult().getExtras());
            // The album pick reaches the grid as a target-fragment result under request code 210.
            libFragment.setTargetFragment(gridFragment, 210);
            // commitNow attaches the fragment at once, before the next title tap can reach
            // libFragment.
            getSupportFragmentManager().beginTransaction().add(R.id.photo_picker_lib, libFragment).commitNow();
        } else {
            libFragment.loadSelectedPhotos(gridFragment.getResult().getExtras());
            libFragment.listViewAnimation(true);
        }
    }

    public void exitWithResult() {
        // The grid's result intent carries "selected_photo".
        setResult(Activity.RESULT_OK, gridFragment.getResult());
        finish();
    }
}
