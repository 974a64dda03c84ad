/*
 * Stand-in for the SDK's outside image module: a small loader on OkHttp and BitmapFactory.
 */
package com.imgmodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.imgmodule.load.DataSource;
import com.imgmodule.load.engine.ImageModuleException;
import com.imgmodule.load.resource.bitmap.BitmapTransformation;
import com.imgmodule.load.resource.drawable.DrawableTransitionOptions;
import com.imgmodule.request.RequestListener;
import com.imgmodule.request.target.Target;

import okhttp3.Request;
import okhttp3.Response;

/**
 * One image load. into() shows the placeholder, then fetches and decodes the image on a
 * background thread, applies the transformation, and on the main thread hands the result to the
 * listener; unless the listener consumed it, the image (or on failure the placeholder) is set
 * into the view.
 */
public class RequestBuilder<TranscodeType> {
    private final Context context;
    private final Object model;
    private ImageView.ScaleType scaleType;
    private Drawable placeholder;
    private RequestListener<TranscodeType> listener;
    private BitmapTransformation transformation;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    /**
     * Only the view's scale type changes, and only when the image is delivered; the real image
     * module instead scales or crops the decoded bitmap itself as a transformation.
     */
    public RequestBuilder<TranscodeType> fitCenter() {
        scaleType = ImageView.ScaleType.FIT_CENTER;
        return this;
    }

    public RequestBuilder<TranscodeType> centerCrop() {
        scaleType = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    public RequestBuilder<TranscodeType> centerInside() {
        scaleType = ImageView.ScaleType.CENTER_INSIDE;
        return this;
    }

    /** Images are always set without animation. */
    public RequestBuilder<TranscodeType> dontAnimate() {
        return this;
    }

    /** Images are always set without animation, so the transition is not played. */
    public RequestBuilder<TranscodeType> transition(DrawableTransitionOptions options) {
        return this;
    }

    public RequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        listener = requestListener;
        return this;
    }

    public RequestBuilder<TranscodeType> transform(BitmapTransformation bitmapTransformation) {
        transformation = bitmapTransformation;
        return this;
    }

    /**
     * Each call starts its own load with no memory or disk cache and does not cancel an earlier
     * load into the same view, so a slower earlier load can overwrite a later one; the real module
     * reuses cached results and clears the view's previous request.
     */
    public void into(final ImageView view) {
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        ImageModule.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                ImageModuleException error = null;
                try {
                    bitmap = decode();
                    if (transformation != null) {
                        bitmap = transformation.transform(bitmap);
                    }
                } catch (ImageModuleException e) {
                    error = e;
                } catch (Exception e) {
                    error = new ImageModuleException("Failed to load " + model, e);
                }
                final Bitmap result = bitmap;
                final ImageModuleException failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(view, result, failure);
                    }
                });
            }
        });
    }

    /**
     * The image is decoded at its full size, whereas the real module downsamples it to the size of
     * the target view.
     */
    private Bitmap decode() throws Exception {
        Bitmap bitmap;
        if (model instanceof Integer) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), (Integer) model);
        } else {
            Request request = new Request.Builder().url((String) model).build();
            try (Response response = ImageModule.CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new ImageModuleException("HTTP " + response.code() + " for " + model, null);
                }
                bitmap = BitmapFactory.decodeStream(response.body().byteStream());
            }
        }
        if (bitmap == null) {
            throw new ImageModuleException("Cannot decode an image from " + model, null);
        }
        return bitmap;
    }

    @SuppressWarnings("unchecked")
    private void deliver(ImageView view, Bitmap bitmap, ImageModuleException error) {
        Target<TranscodeType> target = (Target<TranscodeType>) new ImageViewTarget(view, scaleType);
        if (error == null) {
            TranscodeType resource = (TranscodeType) new BitmapDrawable(context.getResources(), bitmap);
            DataSource dataSource = model instanceof Integer ? DataSource.LOCAL : DataSource.REMOTE;
            if (listener == null || !listener.onResourceReady(resource, model, target, dataSource, true)) {
                target.onResourceReady(resource);
            }
        } else {
            if (listener == null || !listener.onLoadFailed(error, model, target, true)) {
                target.onLoadFailed(placeholder);
            }
        }
    }

    /** Sets the result into the ImageView with the chosen scale type. */
    private static class ImageViewTarget implements Target<Drawable> {
        private final ImageView view;
        private final ImageView.ScaleType scaleType;

        ImageViewTarget(ImageView view, ImageView.ScaleType scaleType) {
            this.view = view;
            this.scaleType = scaleType;
        }

        @Override
        public void onResourceReady(Drawable resource) {
            if (scaleType != null) {
                view.setScaleType(scaleType);
            }
            view.setImageDrawable(resource);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            if (errorDrawable != null) {
                view.setImageDrawable(errorDrawable);
            }
        }
    }
}
