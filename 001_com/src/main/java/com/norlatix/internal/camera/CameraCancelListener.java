/*
 * Reacts to a cancelled permission request by showing a short toast with the camera text. It then
 * asks the owning CameraHelper to open the camera again for the same activity and uri, passing
 * false.
 */
package com.norlatix.internal.camera;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.norlatix.sdk.app.Constants;
import com.norlatix.sdk.permission.PermissionManager;

class CameraCancelListener implements PermissionManager.OnPermissionCancelListener {
    final CameraHelper owner;
    final Activity activity;
    final Uri uri;

    CameraCancelListener(CameraHelper owner, Activity activity, Uri uri) {
        this.owner = owner;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void OnCancel() {
        Toast.makeText(this.activity, Constants.getString(Constants.ID_CAMERA_TEXT), Toast.LENGTH_SHORT).show();
        this.owner.openCamera(this.activity, this.uri, false);
    }
}
