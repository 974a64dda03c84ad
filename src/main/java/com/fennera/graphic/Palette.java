/*
 * Builds a four-class colour summary of a bitmap. Builder.generate samples pixels on a grid and
 * counts them in a 32768-bucket histogram of 15-bit colours. It then turns each filled bucket back
 * into a colour, classifies it by HSL lightness and saturation, and keeps the most populous bucket
 * per class. The four getters read the result, and each returns null when its class got no colour.
 */
package com.fennera.graphic;

import android.graphics.Bitmap;

/**
 * The most common colour of a bitmap in each of four classes: light or dark (HSL lightness above
 * 0.5 or not) and vibrant or muted (saturation 0.35 or more, or less). Colours are counted at 5
 * bits per channel on at most about 100 x 100 sampled pixels; near-white and near-black are left
 * out, so a plain white or black image has no swatch at all.
 */
public class Palette {
    private static final int LIGHT_VIBRANT = 0, LIGHT_MUTED = 1, DARK_VIBRANT = 2, DARK_MUTED = 3;

    private final Swatch[] swatches = new Swatch[4];

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    public Swatch getLightVibrantSwatch() {
        return swatches[LIGHT_VIBRANT];
    }

    public Swatch getLightMutedSwatch() {
        return swatches[LIGHT_MUTED];
    }

    public Swatch getDarkVibrantSwatch() {
        return swatches[DARK_VIBRANT];
    }

    public Swatch getDarkMutedSwatch() {
        return swatches[DARK_MUTED];
    }

    public static class Builder {
        private final Bitmap bitmap;

        Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Palette generate() {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // The step keeps the longer side near 100 samples: a 1000 x 500 bitmap gives step 10
            // and 100 x 50 samples. Below 200 pixels on the longer side, the step is 1 and every
            // pixel is read.
            int step = Math.max(1, Math.max(w, h) / 100);
            int[] counts = new int[1 << 15];
            for (int y = 0; y < h; y += step) {
                for (int x = 0; x < w; x += step) {
                    int c = bitmap.getPixel(x, y);
                    // Keeps the top 5 bits of red, green and blue and packs them as
                    // rrrrrgggggbbbbb, dropping alpha. For example, 0xFF8040C0 lands in bucket
                    // 16<<10 | 8<<5 | 24 = 16664.
                    counts[((c >> 19) & 0x1F) << 10 | ((c >> 11) & 0x1F) << 5 | ((c >> 3) & 0x1F)]++;
                }
            }

            Palette palette = new Palette();
            for (int q = 0; q < counts.length; q++) {
                if (counts[q] == 0)
                    continue;
                // expand masks each shifted value to its own 5 bits, so q >> 10 gives red, q >> 5
                // gives green and q gives blue.
                float r = expand(q >> 10), g = expand(q >> 5), b = expand(q);
                float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
                float l = (max + min) / 2;
                if (l < 0.05f || l > 0.95f)
                    continue;
                // Grey (max == min) has saturation 0. The lightness filter above keeps 1 - |2l -
                // 1| at 0.1 or more, so the division never hits zero.
                float s = max == min ? 0 : (max - min) / (1 - Math.abs(2 * l - 1));
                // Lightness picks 0 or 2 and saturation adds 0 or 1, matching the index constants.
                // For example, l 0.3 with s 0.2 gives 2 + 1 = DARK_MUTED.
                int cls = (l > 0.5f ? 0 : 2) + (s >= 0.35f ? 0 : 1);
                // Strict less-than keeps the earlier bucket on a tie, which is the lower index.
                if (palette.swatches[cls] == null || palette.swatches[cls].population < counts[q]) {
                    int rgb = 0xFF000000 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
                    palette.swatches[cls] = new Swatch(rgb, counts[q]);
                }
            }
            return palette;
        }

        /** A 5-bit channel (the low 5 bits of v) back to 0..1. */
        private static float expand(int v) {
            v &= 0x1F;
            // Copies the top 3 bits into the bottom to spread 0..31 over 0..255: 31 gives 255 and
            // 16 gives 132.
            return ((v << 3) | (v >> 2)) / 255f;
        }
    }

    public static class Swatch {
        private final int rgb;
        private final int population;

        Swatch(int rgb, int population) {
            this.rgb = rgb;
            this.population = population;
        }

        /** The colour as an opaque ARGB int. */
        public int getRgb() {
            return rgb;
        }
    }
}
