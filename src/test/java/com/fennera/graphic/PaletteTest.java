/*
 * Checks the swatches Palette picks from small bitmaps and the colour CommonUtils.setPalette takes
 * from them. A plain white image has no swatch and gives 0xFFFFFF, while a coloured one gives its
 * most common non-white colour.
 */
package com.fennera.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.fennera.sdk.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Palette as CommonUtils.setPalette reads it: 0xFFFFFF means "no image".
 */
@RunWith(RobolectricTestRunner.class)
public class PaletteTest {
    // Colours that 5-bit channels hold exactly (0, 66, 132, 198, 255).
    private static final int ORANGE = 0xFFFF8442, BLUE = 0xFF4284FF, DARK_GREY = 0xFF424242;

    @Test
    public void plainWhiteHasNoSwatch() {
        Bitmap white = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        white.eraseColor(0xFFFFFFFF);
        Palette palette = Palette.from(white).generate();
        assertNull(palette.getLightVibrantSwatch());
        assertNull(palette.getLightMutedSwatch());
        assertNull(palette.getDarkVibrantSwatch());
        assertNull(palette.getDarkMutedSwatch());
        // 0xFFFFFF has no alpha, so it can't be mistaken for opaque white, 0xFFFFFFFF.
        assertEquals(0xFFFFFF, CommonUtils.setPalette(white));
    }

    @Test
    public void colouredImageGivesItsMostCommonColour() {
        // Mostly white, then orange, less blue (both light and vibrant), and a dark grey.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        // Of 100 pixels, rows 0 to 2 are orange (30), row 3 is blue (10), row 4 is grey (10) and
        // rows 5 to 9 stay white (50).
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 3; y++)
                bitmap.setPixel(x, y, ORANGE);
            bitmap.setPixel(x, 3, BLUE);
            bitmap.setPixel(x, 4, DARK_GREY);
        }
        Palette palette = Palette.from(bitmap).generate();
        assertEquals(ORANGE, palette.getLightVibrantSwatch().getRgb());
        assertEquals(DARK_GREY, palette.getDarkMutedSwatch().getRgb());
        // White has the most pixels but gives no swatch, so orange with 30 pixels wins over blue
        // with 10.
        assertEquals(ORANGE, CommonUtils.setPalette(bitmap));

        Bitmap grey = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        grey.eraseColor(DARK_GREY);
        // An all dark-grey image has no light swatch, yet still gives its colour back.
        assertEquals(DARK_GREY, CommonUtils.setPalette(grey));
    }
}
