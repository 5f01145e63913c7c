/*
 * Renders a string as white, antialiased text in the default typeface onto an ARGB_8888 bitmap,
 * and returns the bitmap's size and pixels as an ImageInfo. With nWidthType 1, the text is fitted
 * to nTextWidth: breakText counts how many leading characters fit, and nFontEffect chooses between
 * splitting into two lines, cutting, or adding an ellipsis. Any other width type renders one line
 * at its measured width. Lines are stacked with 4 pixels of spacing and drawn with a 2-pixel left
 * margin.
 */
package com.cytara.mahjongsolitaire;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

public class TextImage {

    static public ImageInfo createImage(String text, int nTextSize, String strFontName, int nWidthType, int nFontEffect, int nTextWidth, int nBorderTextSize)
    {
        Paint paint = new Paint();
        paint.setTextSize(nTextSize);

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT);
        Rect bounds = new Rect();
        ArrayList<String> arrString = new ArrayList<String>();

        int wText, hText, lenText;
        int nPos, nWidth;
        Bitmap bitmap;

        if (nWidthType == 1) {
            lenText = text.length();
            // Measuring forward, this returns the number of leading characters whose width fits in
            // nTextWidth. If that equals the length, the text goes in whole.
            nPos = paint.breakText(text, true, nTextWidth, null);

            if (lenText > nPos) {
                // Effects 0 and 1 split into two lines, and the second line holds the rest even if
                // it is still too wide. Effect 2 cuts at the fit point. Effect 3 drops the first
                // character and prepends "...". Effects 4 and 5 keep nPos-1 characters and append
                // "...", so nPos 10 gives 9 characters plus "...".
                switch (nFontEffect) {
                    case 0: {
                        arrString.add(text.substring(0, nPos));
                        arrString.add(text.substring(nPos));
                    }
                    break;
                    case 1: {
                        arrString.add(text.substring(0, nPos));
                        arrString.add(text.substring(nPos));
                    }
                    break;
                    case 2: {
                        arrString.add(text.substring(0, nPos));
                    }
                    break;
                    case 3: {
                        arrString.add("...".concat(text.substring(1, nPos)));
                    }
                    break;
                    case 4: {
                        arrString.add(text.substring(0, nPos - 1).concat("..."));
                    }
                    break;
                    case 5: {
                        arrString.add(text.substring(0, nPos - 1).concat("..."));
                    }
                    break;
                    default: {
                        arrString.add(text);
                    }
                }
            } else {
                arrString.add(text);
            }

            hText = 0;
            nWidth = 0;
            //loop over the array of split strings and get their total bounds
            for (String s : arrString) {
                paint.getTextBounds(s, 0, s.length(), bounds);
                hText += bounds.height() + 4;
                if (bounds.width() > nWidth) {
                    nWidth = bounds.width();
                    // Width is capped at nTextWidth, so a wider line, such as an overlong second
                    // line, is clipped at the right edge.
                    if (nWidth > nTextWidth) {
                        nWidth = nTextWidth;
                    }
                }
            }

            // The extra 4 pixels cover the 2-pixel left drawing margin plus 2 on the right.
            bitmap = Bitmap.createBitmap(nWidth + 4, hText, Bitmap.Config.ARGB_8888);
        } else {
            arrString.add(text);
            paint.getTextBounds(text, 0, text.length(), bounds);

            // On the single-line path, height comes from the requested text size plus 4, not from
            // the measured bounds.
            bitmap = Bitmap.createBitmap(bounds.width() + 4, nTextSize + 4, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        nPos = 0;
        for (String s : arrString) {
            paint.getTextBounds(s, 0, s.length(), bounds);
            // bounds.top is negative (it lies above the baseline), so a baseline of nPos -
            // bounds.top puts the glyph tops exactly at nPos. The advance below matches the sizing
            // loop.
            canvas.drawText(s, 2, nPos - bounds.top, paint);

            nPos += bounds.height() + 4;
        }

        wText = bitmap.getWidth();
        hText = bitmap.getHeight();

        // Reads every pixel row by row, with stride wText, into one packed ARGB int array.
        int pixels[] = new int[wText * hText];
        bitmap.getPixels(pixels, 0, wText, 0, 0, wText, hText);

        return new ImageInfo(wText, hText, pixels);
    }
}
