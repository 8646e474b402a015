/* Stand-in for the hybrid bridge's service API (outside code): a feature's one activity result. */
package service.api;

import android.content.Intent;

public abstract class ActivityResultCallback {
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
