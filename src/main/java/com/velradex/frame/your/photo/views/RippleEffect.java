/*
 * Layout that draws an expanding, fading circle over its children when tapped or long-pressed, and
 * passes those taps to a parent ListView's item listeners. startRippleAt resets the frame counters
 * and fixes the circle's center and maximum radius. draw then advances one frame per pass and
 * reposts invalidateRunnable every frameDelay ms until frame times frameDelay reaches
 * rippleDuration. Ripple type 1 also draws a growing circular crop of the view's cached drawing,
 * and type 2 uses the full larger side as the radius. animateOnTap adds a short scale pulse.
 */
package com.velradex.frame.your.photo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velradex.frame.your.photo.R;
import com.velradex.frame.your.photo.Styleables;

/**
 * RippleEffect class
 */
public class RippleEffect extends RelativeLayout {
	/**
	 * Times are in milliseconds; the 400 ms and 10 ms defaults give 40 frames. startAlpha is on
	 * the 0-255 paint scale.
	 */
	private int frameDelay = 10, rippleDuration = 400, startAlpha = 90, rippleColor, radiusPadding, duration;
	private RippleAnimationListener listener;
	private float maxRadius = 0, centerX = -1, centerY = -1, maxScale;
	private Boolean animateOnTap, centered;
	private boolean running = false;
	private Bitmap sourceBitmap;
	private Integer rippleType;
	private Handler handler;
	private ScaleAnimation scaleAnimation;
	private GestureDetector gestureDetector;
	private Paint paint;
	private int viewWidth, viewHeight;
	/**
	 * frame counts draw passes of the current ripple. blurTime stays -1 until the type-1 crop
	 * begins and then holds the milliseconds left.
	 */
	private int frame = 0, blurFrame = 0, blurTime = -1;

	private final Runnable invalidateRunnable = new Runnable() {
		public void run() {
			invalidate();
		}
	};

	/* Constructors */
	public RippleEffect(Context context) {
		super(context);
		init(context, null);
	}

	public RippleEffect(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RippleEffect(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// In the layout editor nothing is read or created, so paint, handler and gestureDetector
		// stay null.
		if (!isInEditMode()) {
			// Attributes are read by position in the RippleEffect styleable, so each index must
			// match that array's order.
			TypedArray styledAttributes = context.obtainStyledAttributes(attrs, Styleables.Styleable.RippleEffect);

            rippleColor = styledAttributes.getColor(4, ContextCompat.getColor(getContext(), R.color.rippelColor));
            rippleType = styledAttributes.getInt(6, 0);
            animateOnTap = styledAttributes.getBoolean(8, false);
            centered = styledAttributes.getBoolean(5, false);
            rippleDuration = styledAttributes.getInteger(2, rippleDuration);
            frameDelay = styledAttributes.getInteger(1, frameDelay);
            startAlpha = styledAttributes.getInteger(0, startAlpha);
            radiusPadding = styledAttributes.getDimensionPixelSize(7, 0);
            handler = new Handler();
            maxScale = styledAttributes.getFloat(9, 1.03f);
            duration = styledAttributes.getInt(3, 200);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(rippleColor);
            paint.setAlpha(startAlpha);

            // ViewGroups skip their own drawing by default; without this call the ripple circle
            // would never appear.
            setWillNotDraw(false);
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                // A long press ripples at the press point and fires the parent list's long-click
                // listener.
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);

                    startRipple(e);
                    performItemClick(true);
                }

                // Returning true makes the detector report the event as handled, which in
                // onTouchEvent starts a ripple and a normal item click.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent ev) {
                    return true;
                }
            });
            // The drawing cache must be on for getDrawingCache to supply the type-1 source bitmap.
            setDrawingCacheEnabled(true);
            setClickable(true);
        }
	}

	/** {@inheritDoc} */
	@Override
	public void draw(Canvas canvas) {
        try {
            // Children draw first, so the ripple paints over them.
            super.draw(canvas);
            if (running){

                // The ripple ends once elapsed time reaches rippleDuration. The restore matches
                // the save made on frame 0, and the extra invalidate redraws the view without the
                // circle.
                if (rippleDuration <= frame * frameDelay) {

                    if (listener != null)
                        listener.onRippleAnimationEnd();

                    running = false;
                    frame = 0;
                    blurTime = -1;
                    blurFrame = 0;

                    canvas.restore();
                    invalidate();
                } else {
                    // The next frame is scheduled on every pass for as long as running stays true.
                    handler.postDelayed(invalidateRunnable, frameDelay);

                    if (frame == 0)
                        canvas.save();

                    // Radius grows linearly with elapsed time: maxRadius 300 at frame 20, with 10
                    // ms frames and a 400 ms duration, gives 300*200/400 = 150.
                    canvas.drawCircle(centerX, centerY, maxRadius * (((float) frame * frameDelay) / rippleDuration), paint);

                    // The cropped bitmap below is drawn with this paint. rippleColor is set back
                    // afterwards, and because setColor also replaces alpha, alpha is set again
                    // after that.
                    paint.setColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_light));

                    // for ripple type 1, mask the view's cached drawing to a growing circle
                    if (rippleType==1 && (sourceBitmap!=null) && (((float) frame * frameDelay) / rippleDuration)>0.4f){

                        // blurTime is fixed once, on the first qualifying frame, to the time left.
                        // With 400 ms and 10 ms frames that is frame 17, leaving 230 ms, over
                        // which the crop grows from 0 to maxRadius.
                        if (blurTime == -1)
                            blurTime = rippleDuration - (frame * frameDelay);

                        blurFrame++;

                        Bitmap tmpBitmap = createMaskedBitmap((int)(maxRadius * (((float) blurFrame * frameDelay) / blurTime)));

                        canvas.drawBitmap(tmpBitmap, 0,0, paint);
                        tmpBitmap.recycle();
                    }

                    paint.setColor(rippleColor);
                    // Alpha set here affects the next frame's circle. For types other than 1, the
                    // default 90 falls to 45 halfway through. Type 1 holds it until 60% and then
                    // fades over blurTime.
                    if (rippleType == 1) {
                        if (((float) frame * frameDelay) / rippleDuration > 0.6f)
                            paint.setAlpha((int) (startAlpha - (startAlpha * (((float) blurFrame * frameDelay) / blurTime))));
                        else
                            paint.setAlpha(startAlpha);
                    } else

                        paint.setAlpha((int) (startAlpha - (startAlpha * (((float) frame * frameDelay) / rippleDuration))));
                    frame++;
                }
            }
        } catch (RuntimeException e) {
            // Any RuntimeException while drawing ends the ripple and is reported as its end.
            running = false;
            if (listener != null)
                listener.onRippleAnimationEnd();
        }
	}

	/** {@inheritDoc} */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;

		// The pivot is the view center in pixels. REVERSE with one repeat grows to maxScale and
		// back, taking twice the duration, e.g. 400 ms for the default 200.
		scaleAnimation = new ScaleAnimation(1.0f, maxScale, 1.0f, maxScale, w/2, h/2);
		scaleAnimation.setDuration(duration);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setRepeatCount(1);
	}

	/**
	 * Start ripple effect
	 *
	 * @param event touch event whose position starts the ripple
	 */
    public void startRipple(MotionEvent event) {
        startRippleAt(event.getX(), event.getY());
    }

    /**
     * Start ripple effect
     *
     * @param x x-coordinate
     * @param y y-coordinate
     */
    private void startRippleAt(float x, float y) {
        // Resetting the counters lets a new touch restart a ripple that is already running.
        running = false;
        frame = 0;
        blurTime = -1;
        blurFrame = 0;

        clearAnimation();

        if (animateOnTap)
            startAnimation(scaleAnimation);

        // Radius comes from the larger side, halved unless type 2, minus the padding: a 600x200
        // view with 20 px padding gives 280, or 580 for type 2.
        maxRadius = Math.max(viewWidth, viewHeight);

        if (rippleType != 2)
            maxRadius /= 2;

        maxRadius -= radiusPadding;

        if (centered || (rippleType == 1)) {
            centerX = getMeasuredWidth() / 2;
            centerY = getMeasuredHeight() / 2;
        } else {
            centerX = x;
            centerY = y;
        }

        running = true;

        // The cached drawing is captured only on the first type-1 ripple and reused after that.
        if ((rippleType == 1) && sourceBitmap == null)
            sourceBitmap = getDrawingCache(true);

        invalidate();
    }

	/** {@inheritDoc} */
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			startRipple(event);
			performItemClick(false);
		}

		return super.onTouchEvent(event);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Feeding intercepted events here lets touches over child views still drive the gesture
		// detector, while the superclass result decides interception.
		onTouchEvent(event);
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Perform item click for list view
	 *
	 * @param onLongClick - if event of long click
	 */
	private void performItemClick(Boolean onLongClick) {
		// Acts only when the direct parent is a ListView. Position and id come from that list, and
		// a missing listener is skipped.
		if(getParent() instanceof ListView) {
			int position = ((ListView)getParent()).getPositionForView(this);
			long id = ((ListView)getParent()).getItemIdAtPosition(position);

            if(onLongClick) {
                if(((ListView)getParent()).getOnItemLongClickListener() != null)
                    ((ListView)getParent()).getOnItemLongClickListener().onItemLongClick(((ListView)getParent()), this, position, id);
            } else {
                if(((ListView)getParent()).getOnItemClickListener() != null)
                    ((ListView)getParent()).getOnItemClickListener().onItemClick(((ListView)getParent()), this, position, id);
            }
        }
    }

	/**
	 * Make bitmap from original, masked to a circle
	 *
	 * @param radius radius of the mask circle
	 */
    private Bitmap createMaskedBitmap(int radius) {
        // Draws an opaque circle onto a transparent bitmap, then SRC_IN keeps source pixels only
        // inside it. Only the square bounding the circle is copied, and everything else stays
        // transparent.
        Bitmap output = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect((int) (centerX - radius),(int) (centerY - radius), (int) (centerX + radius), (int) (centerY + radius));

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(sourceBitmap, rect, rect, paint);

        return output;
    }
}
