/*
 * Keeps a fill paint and an outline paint for text. Through applyStyle it restyles them and stores
 * the size of a padded text block in textWidth and textHeight for callers to read. initPaints
 * creates both paints in the constructor, and applyStyle then updates those same paint objects.
 * Drawing is left entirely to ImageView.
 */
package com.velradex.frame.your.photo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.ImageView;

/**
 * An ImageView that holds fill and outline paints for text
 * and measures the size of a text block.
 */
public class OutlineTextView extends ImageView {
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Colors are ARGB. The border default has a zero alpha byte, so the outline is invisible until
     * applyStyle sets one.
     */
    private int shadowColor=0, textColor=0xFFFFFFFF, borderColor=0x00000001;
    private int strokeWidth;
    private float alpha=1;
    Typeface typeface;
    public int textHeight, textWidth;

    public OutlineTextView(Context context) {
        super(context);
        initPaints();
    }

    void initPaints(){

        setAlpha(alpha);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setTypeface(typeface);
        fillPaint.setColor(textColor);
        fillPaint.setTextSize(100);
        fillPaint.setShadowLayer(0, 0, 0, shadowColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setTypeface(typeface);
        strokePaint.setTextSize(100);
        strokePaint.setColor(borderColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setShadowLayer(0, 0, 0, shadowColor);
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void applyStyle(String textMain, Typeface mFont, int colorValue, int shColor, int boarderValue,
                           float borderWidth, float shadow, float alpha) {
        typeface = mFont;
        textColor = colorValue;
        shadowColor = shColor;
        borderColor = boarderValue;
        // Border width is cut to whole pixels, so 2.7 becomes 2.
        strokeWidth = (int) borderWidth;
        this.alpha = 255;
        // Here alpha is the parameter, which shadows the field.
        setAlpha(alpha);
        fillPaint.setTypeface(typeface);
        strokePaint.setTypeface(typeface);

        fillPaint.setColor(textColor);
        fillPaint.setShadowLayer(1.5f, shadow, shadow, shadowColor);
        strokePaint.setColor(borderColor);
        strokePaint.setStrokeWidth(strokeWidth);
        // Center alignment makes a drawText x coordinate the middle of the text instead of its
        // left edge.
        fillPaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        Paint measurePaint = new Paint();
        measurePaint.setTypeface(typeface);
        measurePaint.setColor(textColor);
        measurePaint.setShadowLayer(1.5f, shadow, shadow, shadowColor);
        measurePaint.setStrokeWidth(strokeWidth);
        measurePaint.setTextSize(100);
        Rect bounds = new Rect();
        // textMain is used only for measuring and is not stored. It is padded with one space on
        // each side, so bounds of 300x70 give a 450x140 block, half again as wide and twice as
        // high.
        String paddedText =" " + textMain + " ";
        measurePaint.getTextBounds(paddedText, 0, paddedText.length(), bounds);
        textWidth = bounds.width() + (bounds.width() / 2);
        textHeight = bounds.height() * 2;
        invalidate();
    }
}
