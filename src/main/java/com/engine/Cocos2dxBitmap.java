package com.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.nio.ByteBuffer;

/**
 * Renders text for the engine into a bitmap and hands its RGBA pixels to the kernel's
 * nativeInitBitmapDC. The text is white, since the engine tints it.
 */
public class Cocos2dxBitmap {
    /**
     * Must be set through setContext before any text is drawn. It must be the WDKernel activity,
     * since the pixels go to it.
     */
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void createTextBitmapShadowStroke(byte[] fontName, String text, int fontSize, boolean enableWrap,
                                                    int shadowOffsetX, int shadowOffsetY,
                                                    boolean bStroke, int strokeColor, int shadowColor,
                                                    int shadowSize, float shadowBlur, int width, int height) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The font name's bytes are decoded with the platform's default charset.
        paint.setTypeface(getTypeface(new String(fontName)));
        paint.setTextSize(fontSize);
        paint.setColor(Color.WHITE);

        // Lines break at '\n', and with wrapping on at the given width.
        int layoutWidth = enableWrap && width > 0 ? width : (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        StaticLayout layout = makeLayout(text, paint, layoutWidth);
        // A width or height of 0 or less means fit the text. Each is at least 1 pixel, as
        // createBitmap throws on 0.
        int bitmapWidth = width > 0 ? width : Math.max(layoutWidth, 1);
        int bitmapHeight = height > 0 ? height : Math.max(layout.getHeight(), 1);

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Paint order is shadow, then outline, then the text, each drawn over the one before.
        if (shadowSize > 0) {
            // The shadow: the text in shadowColor, thickened by shadowSize, blurred and offset.
            TextPaint shadowPaint = new TextPaint(paint);
            shadowPaint.setColor(shadowColor);
            shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            shadowPaint.setStrokeWidth(shadowSize);
            if (shadowBlur > 0)
                shadowPaint.setMaskFilter(new BlurMaskFilter(shadowBlur, BlurMaskFilter.Blur.NORMAL));
            // save and restore keep the offset on the shadow alone.
            canvas.save();
            canvas.translate(shadowOffsetX, shadowOffsetY);
            makeLayout(text, shadowPaint, layoutWidth).draw(canvas);
            canvas.restore();
        }
        if (bStroke) {
            // The outline, two pixels wide, under the text.
            TextPaint strokePaint = new TextPaint(paint);
            strokePaint.setColor(strokeColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2);
            makeLayout(text, strokePaint, layoutWidth).draw(canvas);
        }
        layout.draw(canvas);

        // ARGB_8888 is 4 bytes a pixel, so 100×20 takes 8000 bytes. The buffer must hold the whole
        // bitmap, or copyPixelsToBuffer throws.
        ByteBuffer pixels = ByteBuffer.allocate(bitmapWidth * bitmapHeight * 4);
        bitmap.copyPixelsToBuffer(pixels);
        ((WDKernel) sContext).nativeInitBitmapDC(bitmapWidth, bitmapHeight, pixels.array());
    }

    private static StaticLayout makeLayout(String text, TextPaint paint, int width) {
        // Normal line spacing and no extra font padding. The width is kept at 1 or more, as
        // StaticLayout needs.
        return new StaticLayout(text, paint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    /**
     * A font file in the app's assets when the name is one, else the system family of that name.
     */
    private static Typeface getTypeface(String fontName) {
        try {
            // createFromAsset throws when no asset of that name exists, and the name is then taken
            // as a family.
            return Typeface.createFromAsset(sContext.getAssets(), fontName);
        } catch (RuntimeException e) {
            return Typeface.create(fontName, Typeface.NORMAL);
        }
    }
}
