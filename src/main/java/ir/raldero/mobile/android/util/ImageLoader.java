/*
 * Loads drawable resources through Glide and passes the loaded drawable to a callback. One shared
 * instance holds a RequestManager, and each with() call replaces it. So with() must run before
 * loadImage, and each load uses the context from the latest with() call. createDocumentKey builds
 * a Glide signature keyed on a document id.
 */
package ir.raldero.mobile.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;

public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    private RequestManager requestManager;

    private ImageLoader() {
    }

    public static Key createDocumentKey(long docId) {
        // The id fills the date-modified slot of the signature, so ids 7 and 8 give different
        // cache keys. The mime type and orientation stay fixed.
        return new MediaStoreSignature("doc", docId, 0);
    }

    public static ImageLoader with(Context con) {
        instance.requestManager = Glide.with(con);
        return instance;
    }

    public void loadImage(int imageResId, Callback<Drawable> callback, View target) {
        requestManager.load(imageResId)
                .into(new CustomViewTarget<View, Drawable>(target) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // Only a successful load reaches the callback. The failure and clear
                        // handlers below do nothing.
                        callback.onResult(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable placeholder) {

                    }

                    @Override
                    protected void onResourceCleared(Drawable errorDrawable) {

                    }
                });
    }

    /**
     * Receives the loaded result once it is ready.
     */
    public interface Callback<T> {
        void onResult(T result);
    }


}
