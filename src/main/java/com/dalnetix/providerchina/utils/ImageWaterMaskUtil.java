/*
 * Draws the current time in yellow with a dark shadow near the bottom-left corner of a copy of the
 * photo. The place text goes on the line below, unless it is blank.
 */
package com.dalnetix.providerchina.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stamps a photo with the time it was taken and the given place, at its bottom left.
 */
public class ImageWaterMaskUtil {
    public static Bitmap setWaterMask(Context context, Bitmap source, String text) {
        // The drawing is done on a mutable ARGB_8888 copy, so the source bitmap stays as it was.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        // Text grows with the width, with a floor of 12 px. A 1080 px wide photo gets 36 px text
        // and a line step of 46.8 px. The time is then drawn 70.2 px above the bottom edge and the
        // place 23.4 px above it.
        paint.setTextSize(Math.max(12, bitmap.getWidth() / 30f));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        float line = paint.getTextSize() * 1.3f;
        canvas.drawText(time, line / 2, bitmap.getHeight() - line * 1.5f, paint);
        if (!StringUtil.isEmpty(text)) canvas.drawText(text, line / 2, bitmap.getHeight() - line / 2, paint);
        return bitmap;
    }
}
