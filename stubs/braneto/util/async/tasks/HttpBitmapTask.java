/* Stand-in for the phone system framework's async tasks (outside code): fetches an image by URL. */
package braneto.util.async.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import braneto.util.async.Task;

public class HttpBitmapTask extends Task<Bitmap> {
    private final String mUrl;

    public HttpBitmapTask(String url) {
        mUrl = url;
    }

    @Override
    protected Bitmap doLoad() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }
}
