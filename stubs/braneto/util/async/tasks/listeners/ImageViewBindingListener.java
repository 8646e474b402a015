/*
 * Stand-in for the phone system framework's async tasks (outside code): shows a place holder in
 * an image view while its image loads, then the image.
 */
package braneto.util.async.tasks.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import braneto.util.async.Task;

public class ImageViewBindingListener implements Task.Listener<Bitmap> {
    private final ImageView mImageView;
    private Drawable mPlaceHolder;

    public ImageViewBindingListener(ImageView imageView) {
        mImageView = imageView;
    }

    public ImageViewBindingListener setPlaceHolderDrawable(Drawable placeHolder) {
        mPlaceHolder = placeHolder;
        return this;
    }

    @Override
    public void onPrepare(Task<Bitmap> task) {
        if (mPlaceHolder != null) {
            mImageView.setImageDrawable(mPlaceHolder);
        }
    }

    @Override
    public void onResult(Task<Bitmap> task, Bitmap result) {
        if (result != null) {
            mImageView.setImageBitmap(result);
        }
    }
}
