package com.velradex.frame.your.photo.ambilwarnadialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Colour picker dialog. It opens on the given colour; the hue bar (tag "hue") picks the hue, the
 * square (tag "satval") picks saturation left to right and brightness top to bottom, and the strip
 * below (tag "preview") shows the result. OK reports the colour, Cancel or back reports a cancel.
 * The colour is opaque unless supportsAlpha is true, when it keeps the given colour's alpha.
 */
public class AmilWarnDialog {

    public interface OnAmbilWarnaListener {
        void onOk(AmilWarnDialog dialog, int color);

        void onCancel(AmilWarnDialog dialog);
    }

    private final AlertDialog dialog;
    private final float[] hsv = new float[3];
    private final int alpha;
    private final HueBar hueBar;
    private final SatValSquare satValSquare;
    private final View preview;
    /**
     * Outline paint of the hue bar's and the square's position markers.
     */
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AmilWarnDialog(Context context, int color, boolean supportsAlpha, final OnAmbilWarnaListener listener) {
        alpha = supportsAlpha ? Color.alpha(color) : 0xFF;
        Color.colorToHSV(color, hsv);
        marker.setColor(Color.WHITE);
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(3);
        int unit = (int) (context.getResources().getDisplayMetrics().density * 30);

        hueBar = new HueBar(context);
        hueBar.setTag("hue");
        satValSquare = new SatValSquare(context);
        satValSquare.setTag("satval");
        preview = new View(context);
        preview.setTag("preview");

        LinearLayout pickers = new LinearLayout(context);
        LinearLayout.LayoutParams squareParams = new LinearLayout.LayoutParams(unit * 7, unit * 7);
        squareParams.rightMargin = unit / 2;
        pickers.addView(satValSquare, squareParams);
        pickers.addView(hueBar, new LinearLayout.LayoutParams(unit, unit * 7));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(unit / 2, unit / 2, unit / 2, unit / 2);
        root.addView(pickers);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, unit);
        previewParams.topMargin = unit / 2;
        root.addView(preview, previewParams);
        updatePreview();

        dialog = new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onOk(AmilWarnDialog.this, getColor());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(AmilWarnDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(AmilWarnDialog.this);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    private int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    private void updatePreview() {
        preview.setBackgroundColor(getColor());
        satValSquare.invalidate();
        hueBar.invalidate();
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * Vertical rainbow with hue 360 at the top down to 0 at the bottom; a touch sets the hue at
     * the finger's height.
     */
    private class HueBar extends View {
        private final Paint paint = new Paint();

        HueBar(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) {
                hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
            }
            paint.setShader(new LinearGradient(0, 0, 0, h, hues, null, Shader.TileMode.CLAMP));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            float y = (1f - hsv[0] / 360f) * getHeight();
            canvas.drawRect(0, y - 2, getWidth(), y + 2, marker);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (getHeight() > 0) {
                hsv[0] = 360f * (1f - clamp(event.getY() / getHeight()));
                updatePreview();
            }
            return true;
        }
    }

    /**
     * Square of the current hue: saturation grows from 0 at the left to 1 at the right and
     * brightness falls from 1 at the top to 0 at the bottom. A touch picks both at the finger.
     */
    private class SatValSquare extends View {
        private final Paint paint = new Paint();

        SatValSquare(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
            Shader saturation = new LinearGradient(0, 0, getWidth(), 0, Color.WHITE, hueColor,
                    Shader.TileMode.CLAMP);
            Shader value = new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.BLACK,
                    Shader.TileMode.CLAMP);
            paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            canvas.drawCircle(hsv[1] * getWidth(), (1f - hsv[2]) * getHeight(), 10, marker);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (getWidth() > 0 && getHeight() > 0) {
                hsv[1] = clamp(event.getX() / getWidth());
                hsv[2] = 1f - clamp(event.getY() / getHeight());
                updatePreview();
            }
            return true;
        }
    }
}
