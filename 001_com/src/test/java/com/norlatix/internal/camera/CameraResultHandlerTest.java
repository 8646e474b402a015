/*
 * Checks how a camera request is answered. answer() wraps a fresh "camera" session in a
 * CameraResultHandler and registers it with a shared dispatcher. It then feeds the dispatcher a
 * camera result and returns what the session's future holds. The test covers the
 * refused-permission path of openCamera, a cancelled result, an OK result before any photo exists,
 * and an OK result after a real JPEG is written to the target file.
 */
package com.norlatix.internal.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import service.api.ActivityResultDispatcher;
import service.api.CallResult;
import service.api.Request;
import service.api.RequestSession;

@RunWith(RobolectricTestRunner.class)
public class CameraResultHandlerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CameraHelper helper = new CameraHelper(activity);
    private final ActivityResultDispatcher dispatcher = new ActivityResultDispatcher();

    private CallResult answer(Uri uri, int resultCode) {
        // The request's JSON arguments, with a maxWidth of 8, reach the handler inside the
        // session.
        RequestSession session = new RequestSession(new Request("camera", "{\"maxWidth\":8}"));
        dispatcher.register(new CameraResultHandler(helper, dispatcher, activity, uri, session));
        // Intent data is null, so the handler gets only the request and result codes and must find
        // the photo through the uri it was built with.
        dispatcher.dispatch(CameraHelper.REQUEST_CODE_CAMERA, resultCode, null);
        // The handler answers during dispatch, so the session's result is ready when it is read
        // here.
        return session.getFuture().getResult();
    }

    @Test
    public void photoTakenGoesToThePageAndCancelOrNoPhotoAreErrors() throws Exception {
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        Uri uri = Uri.fromFile(photo);

        // a refused camera permission tells the user, then opens the camera all the same
        helper.openCamera(activity, Uri.parse("content://com.xiaomi.bbs.files/photo.jpg"), true);
        assertEquals("No permission to use the camera", ShadowToast.getTextOfLatestToast());
        // Robolectric records the capture intent instead of launching a camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());

        // A cancelled camera answers 100; OK while the file at uri does not exist yet answers 200.
        assertEquals(100, answer(uri, Activity.RESULT_CANCELED).getCode());
        assertEquals(200, answer(uri, Activity.RESULT_OK).getCode());

        // A 32 by 32 JPEG is written to the uri's file, so the next OK result finds a real photo.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CallResult taken = answer(uri, Activity.RESULT_OK);
        // Code 0 is success, and its data holds the photo's path and a non-empty data string.
        assertEquals(0, taken.getCode());
        JSONObject data = (JSONObject) taken.getData();
        assertTrue(new File(data.getString("path")).length() > 0);
        assertFalse(data.getString("data").isEmpty());

        // each handler answers once and leaves the dispatcher
        dispatcher.dispatch(CameraHelper.REQUEST_CODE_CAMERA, Activity.RESULT_OK, null);
        // delete returning true shows the photo file is still there after the handlers ran; it
        // also removes the file.
        assertTrue(photo.delete());
    }
}
