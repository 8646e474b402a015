package com.xiaomi.bbs.business.feedback.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.xiaomi.bbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDetailActivityTest {

    /** Sending with the description left empty is refused with its toast, and nothing is posted. */
    @Test
    public void emptyDescriptionIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailActivity.class)
                .putExtra("fid", "772").putExtra("typeid", "");
        FeedbackDetailActivity form = Robolectric.buildActivity(FeedbackDetailActivity.class, intent).setup().get();

        ((EditText) form.findViewById(R.id.subject)).setText("Camera crashes on open");
        form.findViewById(R.id.llRightContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(form.getString(R.string.text_field_too_short, form.getString(R.string.feedback_description_label), 3),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedService());
        assertFalse(form.isFinishing());
    }
}
