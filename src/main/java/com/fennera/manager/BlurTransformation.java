/*
 * Blurs a bitmap with a separable box blur. transform reads all pixels and runs blurLine over
 * every row into a scratch array, then over every column back into the pixel array. It builds a
 * new ARGB_8888 bitmap from the result. A running sum averages each channel, alpha included, on
 * its own.
 */
package com.fennera.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.imgmodule.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs an image with a box blur of the given radius (one horizontal and one vertical pass),
 * into a new bitmap.
 */
public class BlurTransformation extends BitmapTransformation {
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap toTransform) {
        int w = toTransform.getWidth(), h = toTransform.getHeight();
        int[] pixels = new int[w * h];
        toTransform.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Rows start at y * w with stride 1, while columns start at x with stride w. The second
        // pass therefore reads the first pass's output.
        for (int y = 0; y < h; y++)
            blurLine(pixels, tmp, y * w, 1, w);
        for (int x = 0; x < w; x++)
            blurLine(tmp, pixels, x, w, h);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Averages each of the n pixels from start (stride apart) over its window, edges clamped. */
    private void blurLine(int[] in, int[] out, int start, int stride, int n) {
        int window = 2 * radius + 1;
        int[] sum = new int[4];
        for (int i = -radius; i <= radius; i++)
            add(sum, in[start + clamp(i, n) * stride], 1);
        for (int i = 0; i < n; i++) {
            out[start + i * stride] = (sum[0] / window) << 24 | (sum[1] / window) << 16
                    | (sum[2] / window) << 8 | (sum[3] / window);
            // Slides the window one step: it adds the pixel entering at i + radius + 1 and drops
            // the one leaving at i - radius, both clamped to the line.
            add(sum, in[start + clamp(i + radius + 1, n) * stride], 1);
            add(sum, in[start + clamp(i - radius, n) * stride], -1);
        }
    }

    private static int clamp(int i, int n) {
        return Math.max(0, Math.min(n - 1, i));
    }

    private static void add(int[] sum, int c, int sign) {
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * ((c >> 16) & 0xFF);
        sum[2] += sign * ((c >> 8) & 0xFF);
        sum[3] += sign * (c & 0xFF);
    }
}
