/*
 * The pick flag lives in a static field that PhotoFrameActivity's dialog reads, and performClick
 * shows that static dialog. The touch handler saves the image matrix at each down and at each
 * second-finger down. Every move rebuilds the matrix from that copy plus the total movement or
 * scale, but only while the scale type is MATRIX. setImageDrawable and setScaleType both refit the
 * image when the type is MATRIX, so calling either one discards any drag or zoom.
 */
package com.velradex.frame.your.photo.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.velradex.frame.your.photo.activity.PhotoFrameActivity;

/**
 * The photo under the frame. A tap sets pickRequested and shows PhotoFrameActivity.alertDialog,
 * whose Yes picks a new photo. With ScaleType.MATRIX the image is fitted inside the view and
 * centred when it is set, one finger drags it and two fingers zoom it; with any other scale type
 * a touch only counts as a tap.
 */
public class MyImageView extends ImageView {
    /**
     * Set by a tap on the photo. The dialog's Yes button picks a new photo only while it is set.
     */
    public static boolean pickRequested;
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    /**
     * The image matrix at the down, or at the second finger's down, used as the base for each
     * move.
     */
    private final Matrix savedMatrix = new Matrix();
    private final PointF startPoint = new PointF();
    private final PointF midPoint = new PointF();
    private float oldDistance;
    private int mode = MODE_NONE;
    /**
     * True from a down until the finger leaves the touch slop, a second finger lands, or the
     * gesture is cancelled.
     */
    private boolean tap;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (getScaleType() == ScaleType.MATRIX) {
            fitImage();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        if (scaleType == ScaleType.MATRIX) {
            fitImage();
        }
    }

    /**
     * Scales the image to fit inside the view, keeping its aspect ratio, and centres it. Does
     * nothing before the view has a size or while it has no image.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout the size is 0, so nothing is fitted.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The content area inside the padding.
        RectF viewRect = new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        Matrix matrix = new Matrix();
        // A 2000x1000 image in a 1000x1000 area scales by 0.5 to 1000x500 and moves down 250 px,
        // centring it.
        matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        // The image matrix takes effect only while the scale type is MATRIX.
        setImageMatrix(matrix);
    }

    /**
     * A down and up that stay within the touch slop with one finger is a tap. Each move rebuilds
     * the image matrix from the one saved when the gesture (or its second finger) started.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(getImageMatrix());
                startPoint.set(event.getX(), event.getY());
                mode = MODE_DRAG;
                tap = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tap = false;
                oldDistance = spacing(event);
                // At 10 px or less the mode stays DRAG, so moves keep translating by the first
                // finger's offset.
                if (oldDistance > 10f) {
                    savedMatrix.set(getImageMatrix());
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = MODE_ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // getX and getY read pointer 0. The offset is measured from the down, not from the
                // previous move.
                float dx = event.getX() - startPoint.x;
                float dy = event.getY() - startPoint.y;
                if (tap && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    tap = false;
                }
                // Moves inside the slop change nothing, so a tap never shifts the image.
                if (getScaleType() == ScaleType.MATRIX && !tap) {
                    // A copy, so savedMatrix stays the base for the next move.
                    Matrix matrix = new Matrix(savedMatrix);
                    if (mode == MODE_DRAG) {
                        matrix.postTranslate(dx, dy);
                        setImageMatrix(matrix);
                    } else if (mode == MODE_ZOOM && event.getPointerCount() > 1) {
                        // Fingers that started 200 px apart and are now 300 px apart scale the
                        // saved matrix by 1.5 about their starting midpoint.
                        float scale = spacing(event) / oldDistance;
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        setImageMatrix(matrix);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that kept tap set until the up counts as a click.
                if (tap) {
                    performClick();
                }
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting one of two fingers ends the gesture until the next down.
                mode = MODE_NONE;
                // On a cancel this stops a later up from counting as a tap.
                tap = false;
                break;
        }
        return true;
    }

    /**
     * Marks the pick as requested and asks whether to change the photo.
     */
    @Override
    public boolean performClick() {
        // The superclass call still runs any OnClickListener and sends the accessibility click
        // event.
        super.performClick();
        // Set before the dialog shows, so its Yes button sees the flag.
        pickRequested = true;
        // A static dialog on PhotoFrameActivity. It must be created before the first tap.
        PhotoFrameActivity.alertDialog.show();
        return true;
    }

    /**
     * Distance in pixels between the first two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
