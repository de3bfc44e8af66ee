/*
 * Shows one line of styled text that the user moves, pinch-scales and rotates by touch, and
 * handles the back key for PhotoFrameActivity's text-editing tools. Each touch gesture rebuilds a
 * Matrix from a copy saved when the gesture starts. onDraw applies that matrix and then draws the
 * text twice, fill first and outline second. applyStyle replaces the text, typeface, colors,
 * shadow and outline width on the two paints, and measures a padded text block. onKeyDown reads
 * and changes static fields of PhotoFrameActivity to close the tool panel that matches toolMode,
 * or else the whole text dialog.
 */
package com.velradex.frame.your.photo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velradex.frame.your.photo.activity.PhotoFrameActivity;

public class ClassicView extends View {
    /**
     * Transform that onDraw applies to the canvas. Each move rebuilds it from savedMatrix, so
     * changes never pile up from one frame to the next.
     */
    Matrix matrix = new Matrix();
    /**
     * Copy of matrix taken at ACTION_DOWN and at ACTION_POINTER_DOWN; every ACTION_MOVE starts
     * from it.
     */
    Matrix savedMatrix = new Matrix();
    Matrix lastMatrix = new Matrix();
    final int MODE_NONE = 0;
    final int MODE_DRAG = 1;
    final int MODE_ZOOM = 2;
    /**
     * Decides how ACTION_MOVE is read: MODE_DRAG translates, MODE_ZOOM scales and rotates, and
     * MODE_NONE ignores moves.
     */
    int mode = MODE_NONE;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    /**
     * Finger spacing at the moment the second pointer went down; the current spacing is divided by
     * it to get the zoom factor.
     */
    float oldDistance = 1f;
    /**
     * Non-null only while a two-finger gesture is active; ACTION_MOVE rotates only when it is set.
     */
    float[] lastPoints = null;
    private Paint strokePaint;
    private Paint fillPaint;
    public String text = "";
    /**
     * Colors are ARGB. The outline's default has a zero alpha byte, so it draws nothing until
     * applyStyle supplies a color.
     */
    private int shadowColor = 0, fillColor = 0xFFFFFFFF, strokeColor = 0x00000001;
    private float alpha = 1;
    private int strokeWidth;
    Typeface typeface;
    /**
     * Angle in degrees between the first two pointers when the second one went down.
     */
    private float startRotation;
    public int screenHeight;
    public int screenWidth;
    int textBlockHeight;
    int textBlockWidth;
    public ClassicView(Context context) {
        super(context);
        initPaints(context);
        // Focus lets the view receive key events, which onKeyDown needs in order to handle the
        // back key.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }
    public ClassicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }
    public ClassicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }
    /**
     * Builds both paints from the current field values. At construction typeface is still null, so
     * the default typeface is used, and a zero shadow radius means no shadow.
     */
    void initPaints(Context context){

        setAlpha(alpha);

        fillPaint = new Paint();
        fillPaint.setTypeface(typeface);
        fillPaint.setColor(fillColor);
        // Both paints use a fixed 100 px text size; on-screen size changes only through the touch
        // matrix.
        fillPaint.setTextSize(100f);
        fillPaint.setAntiAlias(true);
        fillPaint.setShadowLayer(0, 0, 0, shadowColor);

        strokePaint = new Paint();
        strokePaint.setTypeface(typeface);
        strokePaint.setTextSize(100);
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setShadowLayer(0, 0, 0, shadowColor);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // Masking drops the pointer-index bits, so the pointer cases match whichever finger caused
        // them.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startPoint.set(ev.getX(), ev.getY());
                mode = MODE_DRAG;
                lastPoints = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Spacing, midpoint and angle always come from pointers 0 and 1, and the current
                // matrix is saved again, so each extra finger restarts the zoom from here.
                oldDistance = calculateSpacing(ev);
                savedMatrix.set(matrix);
                calculateMidPoint(midPoint, ev);
                mode = MODE_ZOOM;
                lastPoints = new float[4];
                lastPoints[0] = ev.getX(0);
                lastPoints[1] = ev.getX(1);
                lastPoints[2] = ev.getY(0);
                lastPoints[3] = ev.getY(1);
                startRotation = calculateRotation(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; the finger still down does not drag until a
                // new ACTION_DOWN.
                mode = MODE_NONE;
                lastPoints = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // Drag adds the offset from the down point to the saved matrix. For example,
                    // down at (100,200) and now at (160,170) translates by (60,-30).
                    matrix.set(savedMatrix);
                    matrix.postTranslate(ev.getX() - startPoint.x, ev.getY() - startPoint.y);
                    lastMatrix.set(matrix);
                } else if (mode == MODE_ZOOM && ev.getPointerCount() == 2) {

                    float newDist = calculateSpacing(ev);

                    matrix.set(savedMatrix);
                    // Scaling is skipped while the fingers are 10 px apart or less, which keeps
                    // the saved scale.
                    if (newDist > 10f) {
                        // Ratio to the starting spacing: fingers moving from 200 px apart to 300
                        // px apart scale by 1.5 about the initial midpoint.
                        float scale = (newDist / oldDistance);

                        matrix.postScale(scale, scale, midPoint.x,
                                midPoint.y);
                    }
                    if (lastPoints != null) {
                        float newRot = calculateRotation(ev);
                        // Rotation is the change in pointer angle since the second finger went
                        // down; 30° at the start and 75° now rotates by 45°. It turns about the
                        // view's center, not the finger midpoint.
                        float r = newRot - startRotation;
                        matrix.postRotate(r,
                                getMeasuredWidth() / 2,
                                getMeasuredHeight() / 2);
                    }

                }
                break;
        }
        invalidate();
        // Returning true keeps every later event of the gesture coming to this view.
        return true;
    }

    /**
     * Angle of the vector from pointer 1 to pointer 0, in degrees between -180 and 180 via atan2.
     */
    private float calculateRotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private float calculateSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void calculateMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // setMatrix replaces the canvas transform with the gesture matrix; save and restore keep
        // it out of later drawing.
        canvas.setMatrix(matrix);
        // The baseline starts one fifth across and halfway down; a 1000x800 canvas puts it at
        // (200, 400) before the matrix applies.
        canvas.drawText(text, (canvas.getWidth()/5), (canvas.getHeight() / 2), fillPaint);
        canvas.drawText(text, (canvas.getWidth()/5), (canvas.getHeight() / 2), strokePaint);
        canvas.restore();
    }

    public void applyStyle(String textMain, Typeface mFont, int colorValue, int shColor, int boarderValue,
                           int borderWidth, int shadow, float alpha) {
        this.text = textMain;
        typeface = mFont;
        fillColor = colorValue;
        shadowColor = shColor;
        strokeColor = boarderValue;
        strokeWidth = borderWidth;
        this.alpha = 255;

        // Here alpha is the parameter, which shadows the field, so the view's opacity comes from
        // the argument.
        setAlpha(alpha);

        fillPaint.setTypeface(typeface);
        strokePaint.setTypeface(typeface);

        fillPaint.setColor(fillColor);
        // The shadow has a 1.5 px blur and the same x and y offset, so a shadow of 4 sits 4 px
        // right and 4 px down.
        fillPaint.setShadowLayer(1.5f, shadow, shadow, shadowColor);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        Paint measurePaint = new Paint();
        measurePaint.setTypeface(typeface);
        measurePaint.setColor(fillColor);
        measurePaint.setShadowLayer(1.5f, shadow, shadow, shadowColor);
        measurePaint.setStrokeWidth(strokeWidth);
        measurePaint.setTextSize(100);
        Rect bounds = new Rect();
        // Two spaces on each side widen the measured bounds. Width then gains a tenth and height a
        // fifth, so bounds of 400x80 give a 440x96 block.
        String paddedText ="  " + text + "  ";
        measurePaint.getTextBounds(paddedText, 0, paddedText.length(), bounds);
        textBlockWidth = bounds.width() + (bounds.width() / 10);
        textBlockHeight = bounds.height() + (bounds.height() / 5);
        invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Outside text mode the back key is still consumed and nothing else happens.
            if (PhotoFrameActivity.textMode) {

                // Only the branch matching toolMode runs. If that branch's view is already hidden,
                // toolMode stays unchanged.
                if (PhotoFrameActivity.toolMode == PhotoFrameActivity.modeFontType) {

                    if (PhotoFrameActivity.fontLayout.getVisibility() == View.VISIBLE) {
                        PhotoFrameActivity.fontLayout.startAnimation(PhotoFrameActivity.slideDown);
                        PhotoFrameActivity.fontLayout.setVisibility(View.INVISIBLE);

                        PhotoFrameActivity.toolMode = PhotoFrameActivity.modeText;
                    }

                } else if (PhotoFrameActivity.toolMode == PhotoFrameActivity.modeBorder) {

                    if (PhotoFrameActivity.textBorderLayout.getVisibility() == View.VISIBLE) {
                        PhotoFrameActivity.textBorderLayout.startAnimation(PhotoFrameActivity.slideDown);
                        PhotoFrameActivity.textBorderLayout.setVisibility(View.INVISIBLE);

                        PhotoFrameActivity.toolMode = PhotoFrameActivity.modeText;
                    }
                } else if (PhotoFrameActivity.toolMode == PhotoFrameActivity.modeShadow) {

                    if (PhotoFrameActivity.textShadowLayout.getVisibility() == View.VISIBLE) {
                        PhotoFrameActivity.textShadowLayout.startAnimation(PhotoFrameActivity.slideDown);
                        PhotoFrameActivity.textShadowLayout.setVisibility(View.INVISIBLE);

                        PhotoFrameActivity.toolMode = PhotoFrameActivity.modeText;
                    }
                } else if (PhotoFrameActivity.toolMode == PhotoFrameActivity.modeOpacity) {

                    if (PhotoFrameActivity.textOpacityLayout.getVisibility() == View.VISIBLE) {
                        PhotoFrameActivity.textOpacityLayout.startAnimation(PhotoFrameActivity.slideDown);
                        PhotoFrameActivity.textOpacityLayout.setVisibility(View.INVISIBLE);

                        PhotoFrameActivity.toolMode = PhotoFrameActivity.modeText;
                    }
                } else {
                    // Reached for any toolMode other than the four panel modes.
                    PhotoFrameActivity.textDialog.dismiss();

                    // Dismissing the dialog brings back the option button and slides the
                    // background strip up.
                    PhotoFrameActivity.optionButton.setVisibility(View.VISIBLE);
                    PhotoFrameActivity.backgroundScroll.setVisibility(View.VISIBLE);
                    PhotoFrameActivity.backgroundScroll.startAnimation(PhotoFrameActivity.slideUp);

                }
            }

            handled = true;

        } else
            handled = super.onKeyDown(keyCode, event);

        return handled;
    }
}
