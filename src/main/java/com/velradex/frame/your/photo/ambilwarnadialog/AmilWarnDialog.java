package com.velradex.frame.your.photo.ambilwarnadialog;

import android.content.Context;

public class AmilWarnDialog {

    public interface OnAmbilWarnaListener {
        void onOk(AmilWarnDialog dialog, int color);

        void onCancel(AmilWarnDialog dialog);
    }

    public AmilWarnDialog(Context context, int color, boolean supportsAlpha, OnAmbilWarnaListener listener) {
    }

    public void show() {
    }
}
