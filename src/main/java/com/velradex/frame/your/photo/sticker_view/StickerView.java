/*
 * Keeps one Matrix that maps bitmap pixels to view coordinates. onDraw draws through it, and in
 * edit mode maps the four bitmap corners through it to place the border and the controls at
 * corners 0 and 2. onTouchEvent picks a mode on each down from where the finger lands and saves
 * the matrix. Every move then rebuilds the matrix from that saved copy plus the total change since
 * the gesture began, so small per-event errors do not build up. The owner hears of taps through
 * OperationListener and switches edit mode with setInEdit. Until a bitmap is set, the view draws
 * nothing and ignores touches.
 */
package com.velradex.frame.your.photo.sticker_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap drawn over the frame under a matrix. The view fills its parent; the bitmap starts
 * centred in it. One finger on the bitmap moves it and two fingers scale and rotate it. In edit
 * mode a border, a delete control at the bitmap's top-left corner and a scale and rotate control
 * at its bottom-right corner are drawn as well.
 */
public class StickerView extends View {

    public interface OperationListener {
        /**
         * The delete control of a sticker in edit mode was touched.
         */
        void onDeleteClick();

        /**
         * The bitmap of a sticker not in edit mode was touched.
         */
        void onEdit(StickerView stickerView);

        /**
         * A touch went down outside the bitmap and controls of a sticker in edit mode; the touch
         * is passed on to the views below.
         */
        void onTop(StickerView stickerView);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    /**
     * One-finger scale and rotate from the bottom-right control, as opposed to MODE_ZOOM's
     * two-finger gesture.
     */
    private static final int MODE_CORNER = 3;
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * The matrix at the start of the current gesture, or at the second finger's down. Each move is
     * applied on top of it.
     */
    private final Matrix savedMatrix = new Matrix();
    /**
     * Four x,y pairs for top-left, top-right, bottom-right and bottom-left. mapCorners refreshes
     * them before each use.
     */
    private final float[] corners = new float[8];
    /**
     * Where the first finger went down, in view coordinates.
     */
    private final PointF startPoint = new PointF();
    /**
     * The pivot for scale and rotation: the two fingers' midpoint in MODE_ZOOM, the bitmap centre
     * in MODE_CORNER.
     */
    private final PointF midPoint = new PointF();
    /**
     * The finger spacing when the second finger went down. oldRotation holds the angle between the
     * fingers at that same moment.
     */
    private float oldDistance;
    private float oldRotation;
    private int mode = MODE_NONE;
    /**
     * True once the bitmap has been centred. setBitmap clears it so the next bitmap is centred
     * again.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;
    /**
     * 12 dp. Touches within 1.5 times this distance, 18 dp, count as hitting a control.
     */
    private final float controlRadius;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        controlRadius = 12 * density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        deletePaint.setColor(Color.RED);
        cornerPaint.setColor(Color.BLUE);
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(2 * density);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    /**
     * The bitmap is centred once the view has a size.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Drops any move, scale and rotation applied to the previous bitmap.
        matrix.reset();
        placed = false;
        // Does nothing before the first layout. onSizeChanged then does the placing.
        placeBitmap();
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeBitmap();
    }

    /**
     * Centres the bitmap on whole pixels the first time both the bitmap and the view size are
     * known. Later size changes keep its place.
     */
    private void placeBitmap() {
        if (!placed && bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // For a 1080x1080 view and a 300x200 bitmap the offset is (390, 440). Rounding keeps
            // the bitmap on whole pixels.
            matrix.setTranslate(Math.round((getWidth() - bitmap.getWidth()) / 2f),
                    Math.round((getHeight() - bitmap.getHeight()) / 2f));
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            // Corners are mapped on every draw, so the border and controls follow the current
            // matrix.
            mapCorners();
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the last edge back to the start: at i = 6 it joins corners[6],
                // corners[7] to corners[0], corners[1], closing the border.
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], borderPaint);
            }
            canvas.drawCircle(corners[0], corners[1], controlRadius, deletePaint);
            float d = controlRadius / 2;
            // The two diagonals, each spanning half the radius out from the centre, form the cross
            // on the delete control.
            canvas.drawLine(corners[0] - d, corners[1] - d, corners[0] + d, corners[1] + d, crossPaint);
            canvas.drawLine(corners[0] - d, corners[1] + d, corners[0] + d, corners[1] - d, crossPaint);
            // The scale and rotate control sits on the bottom-right corner, which is corners[4],
            // corners[5].
            canvas.drawCircle(corners[4], corners[5], controlRadius, cornerPaint);
        }
    }

    /**
     * Fills corners with the bitmap's top-left, top-right, bottom-right and bottom-left corners in
     * view coordinates.
     */
    private void mapCorners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Source points are listed in the same corner order the rest of the class indexes.
        matrix.mapPoints(corners, new float[]{0, 0, w, 0, w, h, 0, h});
    }

    /**
     * Only a down on the bitmap or, in edit mode, on a control starts a gesture. Any other down
     * returns false, so the views below get the touch, and in edit mode calls onTop first. A
     * sticker above the selected one thus leaves it in edit mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Mapped before the hit tests, because they read corners.
                mapCorners();
                savedMatrix.set(matrix);
                startPoint.set(x, y);
                // Delete is tested first, so where a control overlaps the bitmap the control wins.
                // MODE_NONE makes the moves that follow do nothing.
                if (inEdit && isOnControl(x, y, corners[0], corners[1])) {
                    mode = MODE_NONE;
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                } else if (inEdit && isOnControl(x, y, corners[4], corners[5])) {
                    // The corner control scales and rotates about the bitmap's centre.
                    midPoint.set((corners[0] + corners[4]) / 2, (corners[1] + corners[5]) / 2);
                    // The pivot is the midpoint of opposite corners, which stays the bitmap centre
                    // under any move, scale or rotation.
                    mode = MODE_CORNER;
                } else if (isOnBitmap(x, y)) {
                    // A touch on a sticker that is not in edit mode also starts a drag. onEdit
                    // lets the owner select that sticker.
                    mode = MODE_DRAG;
                    if (!inEdit && operationListener != null) {
                        operationListener.onEdit(this);
                    }
                } else {
                    mode = MODE_NONE;
                    if (inEdit && operationListener != null) {
                        operationListener.onTop(this);
                    }
                    // Not consuming the down means no further events of this gesture reach this
                    // view.
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger zooms only when the first one started a drag. In MODE_CORNER or
                // MODE_NONE it is ignored.
                if (mode == MODE_DRAG) {
                    oldDistance = spacing(event);
                    oldRotation = rotation(event);
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    // Saved again, so the zoom starts from wherever the drag had already moved the
                    // bitmap.
                    savedMatrix.set(matrix);
                    mode = MODE_ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.set(savedMatrix);
                    // The offset is the total distance from the down, applied to the matrix saved
                    // at the down.
                    matrix.postTranslate(x - startPoint.x, y - startPoint.y);
                } else if (mode == MODE_ZOOM && event.getPointerCount() > 1) {
                    matrix.set(savedMatrix);
                    // At 10 px or less no scale is applied, only rotation, since a tiny starting
                    // spacing would make the ratio jump.
                    if (oldDistance > 10f) {
                        float scale = spacing(event) / oldDistance;
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    // If the fingers started at 30 degrees and now sit at 45, the bitmap turns 15
                    // degrees about their starting midpoint.
                    matrix.postRotate(rotation(event) - oldRotation, midPoint.x, midPoint.y);
                } else if (mode == MODE_CORNER) {
                    // Ratio of the finger's current distance from the centre to its starting
                    // distance. For example, 100 px growing to 150 px gives scale 1.5, and a 90
                    // degree turn around the centre rotates the bitmap 90 degrees.
                    float startLength = (float) Math.hypot(startPoint.x - midPoint.x, startPoint.y - midPoint.y);
                    // A down exactly on the centre gives length 0, and the matrix is then left as
                    // it is.
                    if (startLength > 0) {
                        float scale = (float) Math.hypot(x - midPoint.x, y - midPoint.y) / startLength;
                        double degrees = Math.toDegrees(Math.atan2(y - midPoint.y, x - midPoint.x)
                                - Math.atan2(startPoint.y - midPoint.y, startPoint.x - midPoint.x));
                        matrix.set(savedMatrix);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        matrix.postRotate((float) degrees, midPoint.x, midPoint.y);
                    }
                }
                // Redraws on every move, even in MODE_NONE.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting one of two fingers ends the gesture until the next down.
                mode = MODE_NONE;
                break;
        }
        return true;
    }

    private boolean isOnControl(float x, float y, float controlX, float controlY) {
        return Math.hypot(x - controlX, y - controlY) <= controlRadius * 1.5f;
    }

    /**
     * Maps the point back through the matrix and checks it against the bitmap's bounds, so it
     * follows any rotation.
     */
    private boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with zero scale cannot be inverted, and the touch then counts as off the
        // bitmap.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // The right and bottom edges are exclusive, matching the bitmap's pixel range from 0 to
        // width - 1.
        return point[0] >= 0 && point[0] < bitmap.getWidth() && point[1] >= 0 && point[1] < bitmap.getHeight();
    }

    /**
     * Distance in pixels between the first two pointers.
     */
    private float spacing(MotionEvent event) {
        // Uses pointer indices 0 and 1, whichever fingers those are.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Angle in degrees from pointer 1 to pointer 0.
     */
    private float rotation(MotionEvent event) {
        // atan2 returns values from -180 to 180 degrees. A jump of 360 across that boundary is the
        // same rotation.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
