package com.xiaomi.bbs.widget.tablayout;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.xiaomi.bbs.BbsApp;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * Turns a URL into an Observable that fetches and decodes the image through the Fresco pipeline on
 * the app's background executor. It emits one map of URL to Bitmap and then completes, or signals
 * an error with the pipeline's failure cause. MainBottomTabLayout uses it as a flatMap function
 * and merges the maps by URL.
 */
class TabIconLoader implements Func1<String, Observable<Map>> {

    final MainBottomTabLayout layout;

    TabIconLoader(final MainBottomTabLayout layout) {
        this.layout = layout;
    }

    @Override
    public Observable<Map> call(final String url) {
        // Because of Observable.create, each subscription starts its own fetch, and nothing is
        // requested until a subscriber subscribes.
        return Observable.create(subscriber -> {
            BbsApp context = BbsApp.getContext();

            ImageRequest imageRequest =
                    ImageRequest.fromUri(url);

            final DataSource<CloseableReference<CloseableImage>>
                    dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);

            dataSource.subscribe(
                    new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            // The result is keyed by its URL so that a subscriber merging several
                            // of these maps can tell the normal and pressed icons apart.
                            Map<String, Bitmap> cache = new HashMap<>();
                            cache.put(url, bitmap);

                            dataSource.close();

                            // Exactly one onNext is followed by onCompleted, which lets a
                            // downstream flatMap know that this URL is finished.
                            subscriber.onNext(cache);
                            subscriber.onCompleted();
                        }

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                            // Emits the failure cause, which ends the merged stream in the tab
                            // layout and triggers its local-icon fallback.
                            dataSource.close();
                            subscriber.onError(dataSource.getFailureCause());
                        }
                    },
                    context.getPipelineConfig().getExecutorSupplier().forBackgroundTasks());
        });

    }
}
