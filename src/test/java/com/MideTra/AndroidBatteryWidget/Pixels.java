/*
 * Test helpers for bitmaps. They decode the app's drawables, take the bitmap an ImageView shows,
 * and compare two bitmaps pixel for pixel. expected rebuilds the built-in theme's battery image
 * from the same resources the app reads: level art, plug art drawn over it, and centred bold text.
 * Test assertions then match what the widget or a screen drew exactly.
 */
package com.MideTra.AndroidBatteryWidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

/** Reads the placeholder art and the bitmaps that the app draws. */
final class Pixels {

    static Bitmap image(int drawableId) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId);
    }

    static Bitmap shown(ImageView view) {
        // Throws ClassCastException if the view shows anything other than a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Fails unless the view shows a bitmap with the pixels of the expected one. */
    static void assertShows(Bitmap expected, ImageView view) {
        Bitmap shown = shown(view);
        // Sizes are compared first so the two pixel arrays below have the same length and layout.
        assertEquals(expected.getWidth(), shown.getWidth());
        assertEquals(expected.getHeight(), shown.getHeight());
        int[] want = new int[expected.getWidth() * expected.getHeight()];
        int[] got = new int[want.length];
        // The row stride is the width, so pixel (x, y) lands at index y * width + x in both
        // arrays.
        expected.getPixels(want, 0, expected.getWidth(), 0, 0, expected.getWidth(), expected.getHeight());
        shown.getPixels(got, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        // Exact ARGB equality: any difference in antialiasing, font or offset fails the test.
        assertArrayEquals(want, got);
    }

    /**
     * The battery image as the built-in theme is meant to look: the level image, the plug image
     * over it at the origin, and the text in text_color, centred, sized by the theme's percent.
     */
    static Bitmap expected(int levelId, int plugId, String text, boolean charged) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Decoded resource bitmaps are not mutable, and a Canvas needs a mutable bitmap, so a
        // mutable ARGB_8888 copy is drawn on.
        Bitmap bitmap = image(levelId).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(image(plugId), 0, 0, null);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor(res.getString(R.string.text_color)));
        // Text height is a percentage of the image height in integer maths; for example a 100 px
        // tall image and a percent of 25 give a text size of 25.
        int size = bitmap.getHeight() * Integer.parseInt(res.getString(charged ? R.string.text_size_charged : R.string.text_size_percent)) / 100;
        paint.setTextSize(size);
        // With CENTER alignment x is the middle; the baseline sits half a text size below the
        // middle so the glyphs sit roughly centred vertically.
        canvas.drawText(text, bitmap.getWidth() / 2, bitmap.getHeight() / 2 + size / 2, paint);
        return bitmap;
    }
}
