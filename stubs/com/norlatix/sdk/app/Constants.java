/* Stand-in for the hybrid SDK's texts (outside code), found by id. */
package com.norlatix.sdk.app;

public class Constants {
    public static final int ID_CAMERA_TEXT = 1;

    public static String getString(int id) {
        if (id == ID_CAMERA_TEXT) {
            return "No permission to use the camera";
        }
        return "";
    }
}
