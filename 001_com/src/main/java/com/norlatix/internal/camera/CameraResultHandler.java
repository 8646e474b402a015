/*
 * Receives a camera activity result for one request session and turns it into a CallResult that
 * completes the session's future. CameraHelper supplies the helpers: it resolves the image path
 * from the result intent, the saved uri and the request type, and it builds the success payload.
 */
package com.norlatix.internal.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import service.api.ActivityResultCallback;
import service.api.ActivityResultDispatcher;
import service.api.CallResult;
import service.api.RequestSession;

class CameraResultHandler extends ActivityResultCallback {
    final CameraHelper owner;
    final ActivityResultDispatcher dispatcher;
    final Activity activity;
    final Uri uri;
    final RequestSession session;

    CameraResultHandler(CameraHelper owner, ActivityResultDispatcher dispatcher, Activity activity, Uri uri, RequestSession session) {
        this.owner = owner;
        this.dispatcher = dispatcher;
        this.activity = activity;
        this.uri = uri;
        this.session = session;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unregisters before doing any work, so this handler reacts to only one result.
        this.dispatcher.unregister(this);
        String path = this.owner.resolveResultPath(this.activity, data, this.uri,
                this.owner.getRequestType(this.session.getRequest()));

        CallResult resultData;
        // Success needs both RESULT_OK and a non-empty path. RESULT_OK with an empty path is not
        // RESULT_CANCELED, so it falls to the else branch and yields code 200.
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(path)) {
            resultData = new CallResult(this.owner.createResultData(path, this.session.getRequest()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A user cancel is reported as code 100 with the message "cancel".
            resultData = new CallResult(100, "cancel");
        } else {
            resultData = new CallResult(200);
        }

        // Completing the future is the only way the result reaches the caller, and every branch
        // above reaches this line.
        this.session.getFuture().setResult(resultData);
    }
}
