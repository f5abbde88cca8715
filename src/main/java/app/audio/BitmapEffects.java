/*
 * Builds new ARGB_8888 bitmaps by drawing a source through a Canvas with Porter-Duff modes or a
 * color matrix. The effects are a solid-color tint that keeps the source's alpha, clipping to a
 * Path, a grayscale copy with a blurred halo and 20 pixels of padding, plain grayscale, and
 * masking by another bitmap's alpha. addBlurShadow ends by calling tint when it is given a color.
 * None of the methods draw onto the source bitmap.
 */
package app.audio;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import app.videoencoder.VisualUtils;

public class BitmapEffects {

    /**
     * SRC_ATOP paints the solid color only where the destination already has alpha. A fully
     * transparent pixel stays transparent, and a half-transparent one becomes the color at half
     * alpha.
     */
    public static Bitmap tint(Bitmap source, int color) {
        Bitmap mutableBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // The source has to be on the canvas before the rectangle is drawn, because SRC_ATOP
        // composites the rectangle against what is already there.
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawRect(0, 0, source.getWidth(), source.getHeight(), paint);
        return mutableBitmap;
    }

    /**
     * The path is filled with an opaque color, and the source is then drawn with SRC_IN, so only
     * pixels inside the anti-aliased path survive. The fill color never reaches the result.
     */
    public static Bitmap maskWithPath(Bitmap source, Path path)
    {
        Bitmap mutableSourceCopy = source.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap mutableMaskedImg = Bitmap.createBitmap(mutableSourceCopy.getWidth(), mutableSourceCopy.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mutableMaskedImg);

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeWidth(1);
        strokePaint.setColor(Color.MAGENTA);

        c.drawPath(path, strokePaint);
        // The mode is switched only after the path is drawn, so the path lays down coverage and
        // only the bitmap draw is clipped by it.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(mutableSourceCopy, 0, 0, strokePaint);
        return mutableMaskedImg;
    }


    /**
     * Result is 40 pixels wider and taller than the input, with the image at (20, 20), which
     * leaves room for the radius-20 blur on every side. For example, a 100x60 input gives a
     * 140x100 result.
     */
    public static Bitmap addBlurShadow(Bitmap bmp, int color)
    {

        int width = bmp.getWidth() + 40;
        int height = bmp.getHeight() + 40;

        Bitmap finalBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint();
        // Saturation 0 turns the drawn copy gray while keeping its alpha.
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(){{
            setSaturation(0);// 0 = B&W  1 = Normal Color
        }}));
        canvas.drawBitmap(bmp, 20, 20, paint);
        // extractAlpha gives an alpha-only bitmap; copying it to a mutable ARGB_8888 bitmap lets
        // it serve as a canvas target for the blur.
        Bitmap alpha = finalBitmap.extractAlpha();
        Bitmap shadowAlpha = alpha.copy(Bitmap.Config.ARGB_8888 ,true);

        Canvas blurCanvas = new Canvas(shadowAlpha);
        Paint paint2 = new Paint();
        paint2.setMaskFilter(new BlurMaskFilter( 20, BlurMaskFilter.Blur.NORMAL));
        // The blurred alpha is drawn over the unblurred alpha already in shadowAlpha, which
        // spreads the opaque area outward into the padding.
        blurCanvas.drawBitmap(alpha, 0, 0, paint2);
        Paint paint3 = new Paint();
        // DST_ATOP takes the result's alpha from the shadow, keeps the gray image where both
        // overlap and fills the blurred halo around it.
        paint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        canvas.drawBitmap(shadowAlpha, 0 , 0, paint3);

        // Color.TRANSPARENT means no tint; any other color turns the image and its halo into that
        // one color.
        if (color != Color.TRANSPARENT) {
            return tint(finalBitmap, color);
        } else {
            return finalBitmap;
        }
    }

    public static Bitmap toGrayscale(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap grayScaleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(grayScaleBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(f);
        c.drawBitmap(src, 0, 0, paint);
        return grayScaleBitmap;
    }

    /**
     * Unlike the other methods, this one is an instance method. The mask is scaled to the source's
     * size so its pixels line up with the source, and SRC_IN then keeps only the source pixels
     * that the mask covers.
     */
    public Bitmap applyMask(Bitmap source , Bitmap mask)
    {
        Bitmap mutableSourceCopy = source.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap out = VisualUtils.scaleToSize(mask, mutableSourceCopy.getWidth(), mutableSourceCopy.getHeight());
        // The alpha of the scaled mask decides which pixels of the source are kept
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mutableSourceCopy, 0, 0, paint);
        return out;
    }

}
