/*
 * Follows a prize claim from the welfare list to the address form. The test finds the row named
 * Sign-in mug, builds its address page from the intent that row starts, fills the fields, picks a
 * region three levels deep in AddressDialogFragment and commits. It then reads welfare entry 903
 * from the server's data and compares the saved address, field by field, with what was typed and
 * shown.
 */
package com.xiaomi.bbs.activity.sign;

import static com.xiaomi.bbs.TestSupport.showFragment;
import static com.xiaomi.bbs.TestSupport.shownRow;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.member.MemberCenterFragmentTest;
import com.xiaomi.bbs.activity.member.MemberWelfareCenter;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Claiming a prize: a sign-in prize in my welfare asks for a delivery address
 * (DeliveryAddressFragment, its region picked in AddressDialogFragment) and sends it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressFragmentTest {

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void thePrizesAddressIsAskedForAndSent() throws Exception {
        ForumServer server = ForumServer.start();
        MemberCenterFragmentTest.signIn("10001");
        BbsFragmentActivity welfare = showFragment(MemberWelfareCenter.class, null);
        ListView list = MemberCenterFragmentTest.fragment(welfare, MemberWelfareCenter.class).getListView();
        // Waits for at least three rows, since the list is filled from the server after the screen
        // shows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row built from the adapter serves only to read its name. The tap goes to the
            // row actually shown in the list, which shownRow gives for the same position.
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.productName)).getText().toString().equals("Sign-in mug")) {
                tap(shownRow(list, i).findViewById(R.id.detail));
            }
        }
        Intent ask = shadowOf(welfare).getNextStartedActivity();
        BbsFragmentActivity page = Robolectric.buildActivity(BbsFragmentActivity.class, ask).setup().get();
        ((EditText) page.findViewById(R.id.consigneeEdt)).setText("Tester");
        ((EditText) page.findViewById(R.id.phoneEdt)).setText("13800000000");
        ((EditText) page.findViewById(R.id.addressDetailEdt)).setText("1 Lake Road");

        // the region: a province, its city and its district, one tap each in the region dialog
        TextView region = page.findViewById(R.id.addressInfo);
        // A tap before the field has a click listener would open nothing.
        waitFor(region::hasOnClickListeners);
        tap(region);
        // Idling the main looper lets the dialog's show transaction run, so that findFragmentByTag
        // can find it.
        shadowOf(Looper.getMainLooper()).idle();
        AddressDialogFragment dialog = (AddressDialogFragment) page.getSupportFragmentManager()
                .findFragmentByTag(AddressDialogFragment.TAG);
        for (int level = 0; level < 3; level++) {
            ListView areas = dialog.getView().findViewById(R.id.listview_area_select);
            waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
            // Each click on the first area moves the dialog down one level: province, then city,
            // then district. The list reloads for the next level, hence the wait at the top of
            // each pass.
            areas.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The field now shows the three chosen names. They must equal the server's province, city
        // and district names joined by single spaces.
        String chosen = region.getText().toString();

        tap(page.findViewById(R.id.commit));
        waitFor(page::isFinishing);
        assertEquals("地址保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject gift = null;
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("welfare")) {
            if (e.getAsJsonObject().get("id").getAsInt() == 903) gift = e.getAsJsonObject();
        }
        JsonObject sent = gift.getAsJsonObject("address");
        assertEquals("Tester", sent.get("name").getAsString());
        assertEquals("13800000000", sent.get("phone").getAsString());
        assertEquals("1 Lake Road", sent.get("detail").getAsString());
        assertEquals(chosen, sent.get("province_name").getAsString() + " " + sent.get("city_name").getAsString()
                + " " + sent.get("district_name").getAsString());
        // The status must have the bit of value 2 set: 2 or 3 pass, 1 fails.
        assertTrue((gift.get("status").getAsInt() & 2) != 0);
    }
}
