/*
 * Draws its drawable as a circle. onDraw turns the drawable into a bitmap and builds a
 * BitmapShader whose matrix scales the bitmap to cover the circle and centres it. It fills a
 * circle shrunk by the border width, then strokes a white ring in the band left free. ImageView's
 * own drawing is never called, so its scale type is not used.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: draws its image centre-cropped into a circle, with a white ring of
 * mBorderThickness pixels around it (0 = no ring).
 */
public class RoundImageView extends ImageView {
    /**
     * Border width in pixels; setmBorderThickness changes it and redraws.
     */
    private int mBorderThickness = 0;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setmBorderThickness(int thickness) {
        mBorderThickness = thickness;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Nothing is drawn without a drawable or before the view has a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable);
        float diameter = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Centre crop: the shorter side of the image fills the circle.
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        // E.g. a 100 × 100 view with a 400 × 200 bitmap: scale max(0.25, 0.5) = 0.5 gives 200 ×
        // 100, moved by (50 − 100, 50 − 50) = (−50, 0), so the middle 100 px fill the circle.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP repeats edge pixels wherever the scaled image does not reach.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        bitmapPaint.setShader(shader);
        // The image's radius leaves the border band free: a diameter of 100 with border 4 gives
        // radius 46.
        canvas.drawCircle(cx, cy, diameter / 2f - mBorderThickness, bitmapPaint);
        if (mBorderThickness > 0) {
            borderPaint.setStrokeWidth(mBorderThickness);
            // A stroke is centred on its circle, so radius (100 − 4) / 2 = 48 at width 4 covers 46
            // to 50, meeting the image's edge.
            canvas.drawCircle(cx, cy, (diameter - mBorderThickness) / 2f, borderPaint);
        }
    }

    private Bitmap toBitmap(Drawable drawable) {
        // A bitmap drawable hands over its own bitmap, which is drawn without a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Shapes and colours have no bitmap (and maybe no size): paint them at the view's size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        // Any other drawable is painted into a new bitmap on each draw.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
