/*
 * Subclasses implement the protected transformPage and call attachTo once per pager. The pager
 * then calls the anonymous adapter for each visible page and offset, and the adapter forwards that
 * call to the subclass.
 */
package com.velradex.frame.your.photo;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the page transformers. ViewPager calls a public transformPage, so this hands the pager
 * a ViewPager.PageTransformer that forwards to the protected one.
 */
public abstract class PageTransformer2 {

    protected abstract void transformPage(View view, float position);

    public boolean isRotationEnabled() {
        return false;
    }

    public void attachTo(ViewPager pager) {
        // isRotationEnabled becomes the pager's reverse drawing order flag. It is false unless a
        // subclass overrides it.
        pager.setPageTransformer(isRotationEnabled(), new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                PageTransformer2.this.transformPage(page, position);
            }
        });
    }
}
