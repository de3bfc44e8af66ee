/*
 * Page transform that turns each page about its vertical axis by 90 degrees times its position,
 * hinged on the edge it shares with the neighbouring page.
 */
package com.velradex.frame.your.photo;

import android.view.View;

public class PageTransformer extends PageTransformer2 {

    @Override
    protected void transformPage(View view, float position) {
        // Position -0.5 pivots on the right edge and turns -45°; position 0.5 pivots on the left
        // edge and turns 45°.
        view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }

    @Override
    public boolean isRotationEnabled() {
        return true;
    }
}
