/*
 * TextView that, when constructed, takes a typeface shared by every instance and white text color.
 */
package com.velradex.frame.your.photo.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velradex.frame.your.photo.R;

public class CustomText extends TextView {

	/**
	 * Read only in constructors, so it must be set before views are inflated; a null value leaves
	 * the default typeface.
	 */
	public static Typeface typeface;
	
	public CustomText(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super( context, attrs, defStyle );
		this.applyStyle();
	}
	
	public CustomText(final Context context, final AttributeSet attrs)
	{
		super( context, attrs );
		this.applyStyle();
	}
	
	public CustomText(final Context context)
	{
		super( context );
		this.applyStyle();
	}
	
	private void applyStyle(){
		
		if(typeface != null)
			this.setTypeface(typeface);
		
		setTextColor(getResources().getColor(R.color.White));
			
	}

}
