/*
 * Draws a filled circle of fixed diameter, centred in its bounds, that can be hidden after a
 * delay. scheduleShow posts a runnable that hides the circle 100 ms later, and cancelShow or stop
 * removes that runnable and shows the circle again. isRunning reports whether a hide is pending.
 */
package com.velradex.frame.your.photo.discreteseekbar.internal.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;
import android.support.annotation.NonNull;

public class DelayedCircleDrawable extends TintedDrawable implements Animatable {

	private boolean running;
	// when set, drawShape skips the circle
	private boolean hidden;
	private final int size;
	/**
	 * Runs on the drawable's callback after the delay; it hides the circle, redraws, and clears
	 * running so isRunning drops back to false.
	 */
	private Runnable showRunnable= new Runnable(){
		@Override
		public void run(){
			hidden = true;
			invalidateSelf();
			running = false;
		}
	};

	public DelayedCircleDrawable(@NonNull ColorStateList tintStateList, int size){
		super(tintStateList);
		this.size = size;
	}

	@Override
	public int getIntrinsicWidth(){
		return size;
	}

	@Override
	public int getIntrinsicHeight(){
		return size;
	}

	@Override
	public void drawShape(Canvas canvas, Paint paint){
		if(!hidden){
			Rect bounds = getBounds();
			float radius = size / 2;
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
		}
	}

	public void scheduleShow(){
		// The time is measured on the uptime clock because scheduleSelf expects an
		// uptimeMillis-based deadline.
		scheduleSelf(showRunnable, SystemClock.uptimeMillis()+100L);
		running = true;
	}

	public void cancelShow(){
		// Resets visibility before unscheduling, so the circle shows again even if the runnable
		// already ran.
		hidden = false;
		running = false;
		unscheduleSelf(showRunnable);
		invalidateSelf();
	}

	@Override
	public void start(){
	}

	@Override
	public void stop(){
		cancelShow();
	}

	@Override
	public boolean isRunning(){
		return running;
	}
}
