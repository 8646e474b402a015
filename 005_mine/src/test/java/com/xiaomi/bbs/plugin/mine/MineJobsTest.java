/*
 * Drives the mine plug-in end to end against ForumServer: each test opens PluginActivityRoot
 * through the app's own plug-in builder, taps rows on the page, then checks both the server's
 * record for the user and the text shown on the page. The server data persists between tests of a
 * run, so openProfile resets realauth, and tests that need other starting values write them into
 * me() and reload LoginManager before opening a page. page() always returns whatever stands in
 * fragment_root_content, so after every tap a test waits for the expected page type before reading
 * its views. Pick, crop, camera and certification results are played back with receiveResult on
 * the activity's shadow.
 */
package com.xiaomi.bbs.plugin.mine;

import static com.xiaomi.bbs.TestSupport.signIn;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.mine.SuccessFragment;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The mine plug-in, opened as the user centre's edit-profile entry opens it ("600001"), signed in as 10001. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MineJobsTest {

    /**
     * Holds the picture picked in the avatar test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PluginActivityRoot activity;

    /**
     * Runs after every test, so the next openProfile signs in from a signed-out state.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * Returns the server's live JsonObject for the first user, which the tests treat as 10001's
     * record: the server's saves show up here, and the tests also write into it to set up a
     * profile.
     */
    private static JsonObject me() {
        return ForumServer.start().data.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /** Signs in, keeps the profile in LoginManager as the app does after a sign-in, and opens the plug-in. */
    @Before
    public void openProfile() throws Exception {
        me().addProperty("realauth", false); // not certified yet (a test of the run may have certified the account)
        signIn("10001");
        // The profile page shows this LoginManager copy rather than the server record, which is
        // why tests that change me() first repeat this reload.
        LoginManager.getInstance().updateBbsUserInfoDetail(BbsApiManager.getUserInfoDetail("10001"));
        Intent intent = new UIHelper.PluginBuilder("600001", 6).build(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(PluginActivityRoot.class, intent).setup().get();
        // The root fragment adds MineFragment in a transaction that runs after setup() returns, so
        // the test polls until the page and its view exist.
        waitFor(() -> page() instanceof MineFragment && page().getView() != null);
    }

    /**
     * Asks the same activity manager that EditMineRootFragment replaces pages in, so this always
     * returns the current page.
     */
    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_root_content);
    }

    /**
     * Looks only in the current page's view, so an id that belongs to another page fails with an
     * exception instead of returning text.
     */
    private String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        TestSupport.tap(page().getView().findViewById(id));
    }

    @Test
    public void profileShowsTheSignedInUsersProfile() throws Exception {
        assertEquals(me().get("name").getAsString(), text(R.id.myprofile_nickname));
        assertEquals("10001", text(R.id.myprofile_user_id));
        assertEquals("没有通过真人认证", text(R.id.myprofile_auth));
        assertEquals("Profile", "个人资料", activity.getTitleText().toString());
    }

    @Test
    public void genderAndBirthdayChangeOnTheServer() throws Exception {
        // Chooses the gender the user does not have: a stored 2 gives 1, and 1, any other value or
        // a missing field gives 2, so the tap always changes the value.
        int other = me().has("gender") && me().get("gender").getAsInt() == 2 ? 1 : 2;
        tap(R.id.myprofile_layout_gender);
        Fragment gender = waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("GenderDialogFragment"));
        android.view.ViewGroup row = gender.getView().findViewById(other == 2 ? R.id.gender_woman : R.id.gender_man);
        TestSupport.tap(row);
        assertTrue("the row shows its word", row.getChildAt(0).getWidth() > 0);
        // The dialog is dismissed once the choice is saved, so the server is read only after it
        // has gone.
        waitFor(() -> gender.isRemoving() || !gender.isAdded());
        assertEquals(other, me().get("gender").getAsInt());
        assertEquals(other == 2 ? "女" : "男", text(R.id.myprofile_gender));

        tap(R.id.myprofile_layout_birthday);
        waitFor(() -> page() instanceof BirthdayFragment && page().getView() != null);
        ((DatePicker) page().getView().findViewById(R.id.birthday_datepicker)).updateDate(1990, 2, 7);
        // The send button has no id; it is found in the title bar by its tag.
        TestSupport.tap(activity.getTitleBar().findViewWithTag("title_bar_menu_send"));
        waitFor(() -> page() instanceof MineFragment && page().getView() != null);
        assertEquals("1990", me().get("birthyear").getAsString());
        assertEquals("3", me().get("birthmonth").getAsString());
        assertEquals("7", me().get("birthday").getAsString());
        assertEquals("1990-3-7", text(R.id.myprofile_birthday));
    }

    @Test
    public void anUnsetBirthdaySavedUntouchedIsThePickersFirstDate() throws Exception {
        // Blanks all three birthday fields so that the page starts with no date.
        for (String key : new String[]{"birthyear", "birthmonth", "birthday"}) me().addProperty(key, "");
        LoginManager.getInstance().updateBbsUserInfoDetail(BbsApiManager.getUserInfoDetail("10001"));
        tap(R.id.myprofile_layout_birthday);
        waitFor(() -> page() instanceof BirthdayFragment && page().getView() != null);
        assertEquals("请选择", text(R.id.my_birthday_show));

        // Saving without touching the picker stores the picker's starting date, 1985-1-1, as the
        // assertions below show.
        TestSupport.tap(activity.getTitleBar().findViewWithTag("title_bar_menu_send"));

        waitFor(() -> page() instanceof MineFragment && page().getView() != null);
        assertEquals("1985", me().get("birthyear").getAsString());
        assertEquals("1", me().get("birthmonth").getAsString());
        assertEquals("1", me().get("birthday").getAsString());
    }

    @Test
    public void addressIsPickedFromTheRegionDataAndSaved() throws Exception {
        // The address page reads its region lists from this file, so picking a region before the
        // copy finishes would find no names.
        waitFor(() -> new File(activity.getExternalFilesDir(null), "assets/addresscode.json").exists()); // the app copies it at start
        tap(R.id.myprofile_layout_address);
        // The area field gets its click listener only once the page has finished setting up, so
        // tapping it earlier would do nothing.
        waitFor(() -> page() instanceof AddressFragment && ((TextView) page().getView().findViewById(R.id.zipcode_show)).getText() != null
                && page().getView().findViewById(R.id.area_show).hasOnClickListeners());
        tap(R.id.area_show);
        android.support.v4.app.DialogFragment regions = waitFor(() -> (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(com.xiaomi.bbs.plugin.mine.dialog.AddressDialogFragment.TAG));
        // Runs pending layout on the main looper, so the dialog's widths are real before they are
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the picker's names stand on a white ground", Color.WHITE, ((ColorDrawable) regions.getView().getBackground()).getColor());
        assertTrue("and have a width beyond its title's", regions.getView().getWidth() > regions.getView().findViewById(R.id.select_title).getWidth());
        // The dialog's list is refilled after each click with the next level down (province, then
        // city, then district), so the list is looked up again each round; a name that is missing
        // is skipped silently and caught by the assertion that follows.
        for (String name : new String[]{"广东", "深圳市", "南山区"}) {
            android.widget.ListView list = (android.widget.ListView) regions.getView().findViewById(R.id.listview_area_select);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(list.getAdapter().getItem(i))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    break;
                }
            }
        }
        assertEquals("广东 深圳市 南山区", text(R.id.area_show));
        shadowOf(Looper.getMainLooper()).idle();
        // In each row the label is child 0, and label plus field together must fill the row's
        // width exactly.
        String[] names = {"详细地址", "邮编"}; // each field after its name, across its row
        int[] fields = {R.id.address_show, R.id.zipcode_show};
        for (int i = 0; i < fields.length; i++) {
            View field = page().getView().findViewById(fields[i]);
            ViewGroup row = (ViewGroup) field.getParent();
            assertEquals(names[i], ((TextView) row.getChildAt(0)).getText().toString());
            assertEquals(row.getWidth(), row.getChildAt(0).getWidth() + field.getWidth());
        }
        // The postcode is filled from the region data once the district is picked, without the
        // user typing it.
        assertEquals("518052", text(R.id.zipcode_show));
        View locate = page().getView().findViewById(R.id.get_location);
        TextView word = (TextView) ((ViewGroup) locate.getParent()).getChildAt(1);
        assertEquals("the locate button carries its word", "定位", word.getText().toString());
        assertTrue(locate.getWidth() >= word.getWidth() && word.getWidth() > 0);
        TextView street = page().getView().findViewById(R.id.address_show);
        // Height at one line, taken before the two-line text so that the growth can be measured.
        int oneLine = street.getHeight();
        street.setText("1 Science Road\nBuilding 5, Room 302");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the street grows with its text", street.getLineCount() > 1 && street.getHeight() > oneLine);
        TestSupport.tap(activity.getTitleBar().findViewWithTag("title_bar_menu_send"));

        waitFor(() -> page() instanceof MineFragment && page().getView() != null);
        // The saved values are the region codes for the picked names; the city code begins with
        // the province code and the district code begins with the city code.
        assertEquals("3", me().get("resideprovince").getAsString());
        assertEquals("302", me().get("residecity").getAsString());
        assertEquals("30201", me().get("residedist").getAsString());
        assertEquals("518052", me().get("zipcode").getAsString());
        assertEquals("1 Science Road\nBuilding 5, Room 302", text(R.id.myprofile_address));
    }

    /** The device's geocoder: it names the test's place at its point (Robolectric's answers per Geocoder, and LbsUtil makes its own). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because the shadow's methods cannot reach the test instance; locateAt sets both
         * fields before the page asks for them.
         */
        static Location point;
        static Address place;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Names the place only for the exact coordinates of point; a lookup at any other point
            // gets an empty list.
            return latitude == point.getLatitude() && longitude == point.getLongitude() ? Collections.singletonList(place) : Collections.emptyList();
        }
    }

    /** Puts the device at this point, which its geocoder names with this province, city and district. */
    private void locateAt(double latitude, double longitude, String province, String city, String district) {
        DeviceGeocoder.point = new Location(LocationManager.NETWORK_PROVIDER);
        DeviceGeocoder.point.setLatitude(latitude);
        DeviceGeocoder.point.setLongitude(longitude);
        DeviceGeocoder.place = new Address(Locale.CHINA);
        DeviceGeocoder.place.setAdminArea(province);
        DeviceGeocoder.place.setLocality(city);
        DeviceGeocoder.place.setSubLocality(district);
        // Hands the point to the shadowed LocationManager, so the page's location request receives
        // these coordinates.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(DeviceGeocoder.point);
    }

    /** 定位, with the location permission that the manifest asks for granted: the device's place, named by its geocoder, fills the region. */
    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void locateFillsTheRegionFromTheDevicesPlace() throws Exception {
        waitFor(() -> new File(activity.getExternalFilesDir(null), "assets/addresscode.json").exists());
        String permission = android.Manifest.permission.ACCESS_COARSE_LOCATION;
        // Robolectric would grant any permission, so the test first proves the manifest requests
        // it, as a real device requires.
        assertTrue("a user can grant only what the manifest asks for", Arrays.asList(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions).contains(permission));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        locateAt(22.54, 113.93, "广东省", "深圳市", "南山区");
        tap(R.id.myprofile_layout_address);
        waitFor(() -> page() instanceof AddressFragment && page().getView().findViewById(R.id.area_show).hasOnClickListeners());
        tap(R.id.get_location);
        waitFor(() -> "定位成功".equals(ShadowToast.getTextOfLatestToast()));
        // The geocoder says "广东省" but the field shows "广东", so the located province is matched to
        // the region data's name without the 省 suffix.
        assertEquals("广东 深圳市 南山区", text(R.id.area_show));
        // The postcode comes from the region data for the matched district, not from the geocoder.
        assertEquals("518052", text(R.id.zipcode_show));
    }

    /** A place located after a pick whose city the region data lacks: the picked city and district are not saved under its province. */
    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void aLocatedProvinceAloneKeepsNoCityOfAnEarlierPick() throws Exception {
        waitFor(() -> new File(activity.getExternalFilesDir(null), "assets/addresscode.json").exists());
        // Starts from a stored residence, so the test can tell whether the save kept it or took
        // the picked 北京 values.
        String[][] residence = {{"resideprovince", "3"}, {"residecity", "301"}, {"residedist", "30101"}, {"zipcode", "510630"}};
        for (String[] field : residence) me().addProperty(field[0], field[1]);
        LoginManager.getInstance().updateBbsUserInfoDetail(BbsApiManager.getUserInfoDetail("10001"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // A point different from the other test's, so only this place is named.
        locateAt(23.02, 113.75, "广东省", "东莞市", "南城街道");
        tap(R.id.myprofile_layout_address);
        waitFor(() -> page() instanceof AddressFragment && page().getView().findViewById(R.id.area_show).hasOnClickListeners());
        tap(R.id.area_show);
        android.support.v4.app.DialogFragment regions = waitFor(() -> (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(com.xiaomi.bbs.plugin.mine.dialog.AddressDialogFragment.TAG));
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : new String[]{"北京", "北京市", "东城区"}) {
            android.widget.ListView list = (android.widget.ListView) regions.getView().findViewById(R.id.listview_area_select);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(list.getAdapter().getItem(i))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    break;
                }
            }
        }
        assertEquals("北京 北京市 东城区", text(R.id.area_show));

        tap(R.id.get_location);
        waitFor(() -> "定位成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.tap(activity.getTitleBar().findViewWithTag("title_bar_menu_send"));
        waitFor(() -> page() instanceof MineFragment && page().getView() != null);
        // Every residence field still holds its starting value: neither the 北京 pick nor the
        // located place's city and district reached the server.
        for (String[] field : residence) assertEquals(field[1], me().get(field[0]).getAsString());
    }

    /** The e-mail row (like the real-name, phone, QQ and signature rows) opens its edit page, whose change is on the server. */
    @Test
    public void emailRowOpensItsPageAndTheChangeIsOnTheServer() throws Exception {
        tap(R.id.myprofile_layout_email);
        waitFor(() -> page() instanceof com.xiaomi.bbs.mine.EmailFragment && page().getView() != null);
        // The remainder keeps the address between 0 and 999, so an address left by an earlier run
        // is unlikely to match and let the assertions pass without a save.
        String email = "user" + (System.nanoTime() % 1000) + "@forum.example";
        ((android.widget.EditText) page().getView().findViewById(com.xiaomi.bbs.R.id.edit_email)).setText(email);
        TestSupport.tap(activity.getTitleBar().findViewWithTag("title_bar_menu_send"));
        waitFor(() -> page() instanceof MineFragment && page().getView() != null);
        assertEquals(email, me().get("email").getAsString());
        assertEquals(email, text(R.id.myprofile_email));
    }

    @Test
    public void avatarIsChosenCroppedAndUploaded() throws Exception {
        String before = me().get("avatar").getAsString();
        tap(R.id.myprofile_layout_userhead);
        Fragment select = waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ProfileSelectDialogFragment"));
        TestSupport.tap(select.getView().findViewById(R.id.profile_select_item2));
        // profile_select_item2 starts an ACTION_GET_CONTENT pick, answered below with the file's
        // Uri.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = folder.newFile("me.png");
        Files.copy(new File(ForumServer.PLACEHOLDER_IMAGE).toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names its output file in the "output" extra; the test writes the image
        // there itself before returning RESULT_OK.
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        Files.copy(picture.toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The server's avatar changes first and LoginManager is updated after it, so the test
        // waits for each in turn.
        waitFor(() -> !before.equals(me().get("avatar").getAsString()));
        waitFor(() -> me().get("avatar").getAsString().equals(LoginManager.getInstance().getBbsUserInfoDetail().avatar));
    }

    /** 拍照: the camera is given the app's own file to write, and its photo goes on to the crop as a picked one does. */
    @Test
    public void aPhotoFromTheCameraGoesOnToTheCrop() throws Exception {
        tap(R.id.myprofile_layout_userhead);
        Fragment select = waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ProfileSelectDialogFragment"));
        TestSupport.tap(select.getView().findViewById(R.id.profile_select_item1));
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(ForumServer.PLACEHOLDER_IMAGE);
        // Writes the photo through the content resolver to the EXTRA_OUTPUT Uri, the only place
        // the app looks for it, which is why the result Intent can be null.
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(photo.toPath(), out); // as the camera app writes it
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's input file holds exactly the bytes written, so the crop is fed the camera's
        // output.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(crop.getData().getPath()).toPath()));
    }

    @Test
    public void realNameCertificationOpensItsPluginAndTheProfileShowsTheResult() throws Exception {
        tap(R.id.myprofile_layout_auth);
        Intent certify = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Certification is a separate plug-in, started for a result.
        assertEquals("700001", certify.getStringExtra("extra_plugin_id"));
        // The result carries the best frame's image bytes and a face-info string; "{}" is enough
        // for the upload to succeed.
        shadowOf(activity).receiveResult(certify, Activity.RESULT_OK, new Intent()
                .putExtra(MineFragment.KEY_DETECT_BEST_FRAME, Files.readAllBytes(new File(ForumServer.PLACEHOLDER_IMAGE).toPath()))
                .putExtra(MineFragment.KEY_DETECT_FACE_INFO, "{}"));
        // After a successful certification the page becomes SuccessFragment, and both the server
        // and LoginManager mark the user as certified.
        waitFor(() -> page() instanceof SuccessFragment);
        assertTrue(me().get("realauth").getAsBoolean());
        assertTrue(LoginManager.getInstance().getBbsUserInfoDetail().isAuthUser);
        assertNotEquals(null, page().getView());
    }

    /** The liveness row opens plug-in 700001, whose licence check refuses: the profile shows the check's own reason. */
    @Test
    public void livenessPluginRefusesItsLicenceAndTheProfileShowsWhy() throws Exception {
        // Registers a back and a front camera with ShadowCamera, so the liveness page finds the
        // cameras it opens.
        for (int id : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();  // a phone's two cameras
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        TestSupport.tap(page().getView().findViewById(R.id.myprofile_layout_auth));
        Intent certify = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Runs the certification plug-in from the very Intent the profile started.
        PluginActivityRoot liveness = Robolectric.buildActivity(PluginActivityRoot.class, certify).setup().get();
        // The liveness fragment appears and the activity then finishes once its licence check has
        // refused.
        waitFor(() -> liveness.getSupportFragmentManager().findFragmentByTag("LiveCertificationFragment") != null && liveness.isFinishing());
        // Only these two bits are compared, since the window carries other flags as well.
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals("full screen, kept on", flags, liveness.getWindow().getAttributes().flags & flags);
        // Passes the finished activity's result code and Intent back to the profile, as the system
        // would.
        shadowOf(activity).receiveResult(certify, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
        assertEquals("认证失败\n联网授权失败！请检查网络或找服务商", ShadowToast.getTextOfLatestToast());
        assertFalse(me().get("realauth").getAsBoolean());
    }
}
