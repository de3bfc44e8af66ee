package com.velradex.frame.your.photo.views;

/**
 * Ripple animation listener
 */
public interface RippleAnimationListener {
	/**
	 * Called when the ripple finishes, and also when drawing it throws a RuntimeException.
	 */
	void onRippleAnimationEnd();
}
