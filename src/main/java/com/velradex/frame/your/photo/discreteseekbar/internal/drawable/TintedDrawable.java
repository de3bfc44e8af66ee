/*
 * Base for single-color shapes whose color follows a ColorStateList. setState looks up the color
 * for the new state and redraws on a change. draw loads that color into one shared anti-aliased
 * paint, combines its alpha with the drawable's own alpha, and hands the paint to the subclass's
 * drawShape.
 */
package com.velradex.frame.your.photo.discreteseekbar.internal.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public abstract class TintedDrawable extends Drawable {

	private ColorStateList tintList;
	private int currentColor;
	private int alpha = 255;
	private final Paint paint;

	public TintedDrawable(@NonNull ColorStateList tintStateList){
		setTintList(tintStateList);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public boolean isStateful(){
		// Reports stateful when the tint list has state-dependent colors, so the view passes state
		// changes on to setState.
		return tintList.isStateful() || super.isStateful();
	}

	@Override
	public boolean setState(int[] stateSet){
		boolean handled = super.setState(stateSet);
		// updateColor runs even when super already handled the state, so the color is kept in step
		// with every state change.
		handled = updateColor(stateSet) || handled;
		return handled;
	}

	@Override
	public int getOpacity(){
		return PixelFormat.TRANSLUCENT;
	}

	private boolean updateColor(int[] state){
		boolean changed = false;
		// Falls back to the current color when the state has no match, so an unmatched state never
		// counts as a change.
		int color = tintList.getColorForState(state, currentColor);
		if(color != currentColor){
			changed = true;
			currentColor = color;
			invalidateSelf();
		}
		return changed;
	}

	@Override
	public void draw(Canvas canvas){
		paint.setColor(currentColor);
		int alpha = scaleAlpha(Color.alpha(currentColor));
		paint.setAlpha(alpha);
		drawShape(canvas, paint);
	}

	abstract void drawShape(Canvas canvas, Paint paint);

	public void setTintList(@NonNull ColorStateList tintStateList){
		tintList = tintStateList;
		// Resets to the list's default color; the next setState picks the state-specific color.
		currentColor = tintStateList.getDefaultColor();
	}

	@Override
	public void setAlpha(int alpha){
		this.alpha = alpha;
		invalidateSelf();
	}

	int scaleAlpha(int alpha){
		// Maps 0..255 to 0..256 so a full alpha of 255 leaves the color's alpha unchanged. For
		// example, this.alpha 128 gives scale 129, and a color alpha of 255 becomes 255*129>>8 =
		// 128.
		int scale = this.alpha + (this.alpha >> 7);
		return alpha * scale >> 8;
	}

	@Override
	public int getAlpha(){
		return alpha;
	}

	@Override
	public void setColorFilter(ColorFilter cf){
		paint.setColorFilter(cf);
	}
}
