/*
 * Fills its whole bounds with the current tint color; the base class sets the paint color and
 * scaled alpha before drawShape runs.
 */
package com.velradex.frame.your.photo.discreteseekbar.internal.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

public class RectDrawable extends TintedDrawable {

	public RectDrawable(@NonNull ColorStateList tintStateList){
		super(tintStateList);
	}

	@Override
	void drawShape(Canvas canvas, Paint paint){
		canvas.drawRect(getBounds(), paint);
	}
}
