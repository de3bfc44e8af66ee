/*
 * Runs the photo frame editor. The user's gallery photo sits under a frame image picked from the
 * category in the launching intent, and picked stickers and rendered text are added on top as
 * StickerView children of frameLayout. onCreate chooses the frame id array, builds the FrameItem
 * list and wires the toolbar, while gallery and sticker picks come back through onActivityResult.
 * The text tools run in a dialog that edits static style fields and, on confirm, draw the styled
 * text into a bitmap sticker. Sharing captures midLayout in an AsyncTask, crops and saves it, then
 * opens the share screen; toolMode and removedStickers drive back navigation and undo.
 */
package com.velradex.frame.your.photo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velradex.frame.your.photo.AppConstants;
import com.velradex.frame.your.photo.R;
import com.velradex.frame.your.photo.helper.ProgressHelper;
import com.velradex.frame.your.photo.discreteseekbar.DiscreteSeekBar;
import com.velradex.frame.your.photo.marshmallow.MyMarshmallow;
import com.velradex.frame.your.photo.sticker_view.StickerView;
import com.velradex.frame.your.photo.views.ClassicView;
import com.velradex.frame.your.photo.views.FrameItem;
import com.velradex.frame.your.photo.views.MyImageView;
import com.velradex.frame.your.photo.views.OutlineTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PhotoFrameActivity extends AppCompatActivity {

    /**
     * The text tool panels, animations and style values are static, so they are shared state
     * between the dialog listeners, refreshTextView and the confirm handler. showTextDialog
     * reassigns the panel references and resets most style values each time it opens.
     */
    public static LinearLayout textBorderLayout;
    public static LinearLayout textShadowLayout;
    public static LinearLayout textOpacityLayout;
    public static boolean textMode;
    /**
     * Thumbnail size for frame buttons, one seventh of the screen's width and height in pixels. It
     * is set in onCreate before loadFrameItems scales thumbnails to it; a 1080 by 1920 screen
     * gives 154 by 274.
     */
    static int thumbWidth;
    static int thumbHeight;
    /**
     * Confirmation dialog built in onCreate. Its yes button opens the gallery only while
     * MyImageView.pickRequested is set, and either button closes it.
     */
    public static Dialog alertDialog;
    public static Animation slideUp;
    public static Animation slideDown;
    public static ImageButton optionButton;
    public static LinearLayout backgroundScroll;
    /**
     * The sticker currently in edit mode. Selection changes clear edit mode on this one before
     * replacing it, so at most one sticker shows its handles. It is static so clearStickerEdit can
     * reach it without an instance.
     */
    private static StickerView selectedSticker;
    public static Dialog textDialog;
    public static Typeface fontTypeface;
    public static LinearLayout fontLayout;

    /**
     * Text style shared by the preview, the confirm renderer and the colour pickers.
     * showTextDialog resets the border, shadow and opacity values for each new text, but textColor
     * and fontTypeface carry over from the previous text.
     */
    public static int textColor = Color.WHITE;
    public static int borderColor = 0;
    public static int shadowColor = 0;
    public static int shadowOffset = 0;
    public static int borderWidth = 1;
    public static float textOpacity = 1f;
    /**
     * Records which panel is open for onBackPressed. The frames button sets 26, onBackPressed also
     * handles 25, and the values 3 to 7 below are written by the text tools. 0 means no panel.
     */
    public static int toolMode = 0;
    public static int modeText = 3;
    public static int modeFontType = 4;
    public static int modeBorder = 5;
    public static int modeShadow = 6;
    public static int modeOpacity = 7;
    /**
     * Progress dialog shown while a share capture is saved and dismissed when the task finishes.
     */
    private ProgressHelper progressHelper;
    private int fontIndex;
    private ArrayList<FrameItem> frameItems;
    /**
     * Destination that a picked gallery image is copied to before it is decoded; onCreate picks
     * external storage when it is mounted.
     */
    private File tempPhotoFile;
    /**
     * Drawable ids of the frames in the chosen category. onCreate assigns them from
     * FramesSelection, and loadFrameItems turns each into a FrameItem.
     */
    private int[] frameIds;
    private ImageView frameImage;
    private ImageButton framesButton;
    private ImageButton undoButton;
    private LinearLayout framesView;
    private MyImageView galleryImage;
    private RelativeLayout frameLayout;
    private Bitmap selectedBitmap;
    private String sharePath;
    private RelativeLayout midLayout;
    private ImageView toastImage;
    /**
     * 1 means open the gallery and 2 means share. It is set before each storage permission check
     * so that onRequestPermissionsResult can resume the same action once the user grants access.
     */
    private int pendingAction;
    private LinearLayout backgroundsLayout;
    /**
     * Preview inside the text dialog; refreshTextView restyles it and textOk reads its text
     * length.
     */
    ClassicView textView;
    /**
     * When this is 0, opening the border panel resets borderWidth to 1 instead of restoring it.
     */
    int lastBorderWidth;
    /**
     * Null until the user confirms the input dialog. Every style handler and refreshTextView skip
     * their work while it is null, and textOk refuses to add a sticker.
     */
    public String textString = null;
    int editingIndex = -1;
    /**
     * Deleted stickers in deletion order. Undo pops the last one back into frameLayout, and delete
     * handlers push onto it.
     */
    ArrayList<StickerView> removedStickers = new ArrayList<>();
    /**
     * Drawable ids indexed by StickersActivity.selectedPosition when a sticker pick returns, so
     * position order is this array's order. That is why the beach icons are listed out of numeric
     * order. It holds 72 ids, 9 for each of 8 themes, and an index outside 0 to 71 throws.
     */
    private int[] stickerIcons = new int[]{R.drawable.christmasicon1, R.drawable.christmasicon2,
            R.drawable.christmasicon3, R.drawable.christmasicon4, R.drawable.christmasicon5, R.drawable.christmasicon6,
            R.drawable.christmasicon7, R.drawable.christmasicon8, R.drawable.christmasicon9, R.drawable.flowericon1,
            R.drawable.flowericon2, R.drawable.flowericon3, R.drawable.flowericon4, R.drawable.flowericon5,
            R.drawable.flowericon6, R.drawable.flowericon7, R.drawable.flowericon8, R.drawable.flowericon9,
            R.drawable.funnyicon1, R.drawable.funnyicon2, R.drawable.funnyicon3, R.drawable.funnyicon4,
            R.drawable.funnyicon5, R.drawable.funnyicon6, R.drawable.funnyicon7, R.drawable.funnyicon8,
            R.drawable.funnyicon9, R.drawable.loveicon1, R.drawable.loveicon2, R.drawable.loveicon3,
            R.drawable.loveicon4, R.drawable.loveicon5, R.drawable.loveicon6, R.drawable.loveicon7,
            R.drawable.loveicon8, R.drawable.loveicon9, R.drawable.romanticicon1, R.drawable.romanticicon2,
            R.drawable.romanticicon3, R.drawable.romanticicon4, R.drawable.romanticicon5, R.drawable.romanticicon6,
            R.drawable.romanticicon7, R.drawable.romanticicon8, R.drawable.romanticicon9, R.drawable.weddingicon1,
            R.drawable.weddingicon2, R.drawable.weddingicon3, R.drawable.weddingicon4, R.drawable.weddingicon5,
            R.drawable.weddingicon6, R.drawable.weddingicon7, R.drawable.weddingicon8, R.drawable.weddingicon9,
            R.drawable.beachicon6, R.drawable.beachicon1, R.drawable.beachicon5, R.drawable.beachicon4,
            R.drawable.beachicon3, R.drawable.beachicon2, R.drawable.beachicon7, R.drawable.beachicon8,
            R.drawable.beachicon9, R.drawable.natureicon1, R.drawable.natureicon2, R.drawable.natureicon3,
            R.drawable.natureicon4, R.drawable.natureicon5, R.drawable.natureicon6, R.drawable.natureicon7,
            R.drawable.natureicon8, R.drawable.natureicon9};

    /**
     * Wires the whole screen, and the order of setup matters. thumbWidth, thumbHeight and frameIds
     * must be set before loadFrameItems, and loadFrameItems must run before selectFrame, which
     * indexes frameItems by the frame number from the intent.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoframe);
        backgroundsLayout = (LinearLayout) findViewById(R.id.bgs);
        frameImage = (ImageView) findViewById(R.id.frame);
        ImageButton add_photo = (ImageButton) findViewById(R.id.addphoto);
        framesButton = (ImageButton) findViewById(R.id.frames);
        ImageButton stickers = (ImageButton) findViewById(R.id.stickers);
        ImageButton text = (ImageButton) findViewById(R.id.text);
        undoButton = (ImageButton) findViewById(R.id.undo);
        optionButton = (ImageButton) findViewById(R.id.option);
        galleryImage = (MyImageView) findViewById(R.id.galleryimage);
        frameLayout = (RelativeLayout) findViewById(R.id.framelayout);
        backgroundScroll = (LinearLayout) findViewById(R.id.background_scroll);
        framesView = (LinearLayout) findViewById(R.id.frames_view);
        midLayout = (RelativeLayout) findViewById(R.id.midRelative);
        progressHelper = new ProgressHelper(this);
        toastImage = (ImageView) findViewById(R.id.toastimage);
        frameItems = new ArrayList<>();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        thumbWidth = dm.widthPixels / 7;
        thumbHeight = dm.heightPixels / 7;
        slideUp = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_down);
        String state = Environment.getExternalStorageState();
        String tempFileName = "temp_photo.jpg";
        // Without external storage the temp file goes to internal files.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), tempFileName);
        } else {
            tempPhotoFile = new File(getFilesDir(), tempFileName);
        }
        // getExtras is used without a null check, so the launching intent must carry extras. A
        // missing frame number defaults to 0, the first FrameItem.
        Bundle extras = this.getIntent().getExtras();
        int frameNumber = extras.getInt(AppConstants.frameNumberKey, 0);
        AppConstants.FrameType type = null;
        // A failing cast falls back to ABSTRACTS. A missing extra returns null instead, which
        // skips the switch, so no frame set is chosen here.
        try {
            type = (AppConstants.FrameType) extras.getSerializable("frame_type");
        } catch (Exception e) {
            e.printStackTrace();
            type = AppConstants.FrameType.ABSTRACTS;
        }
        if (type != null) {
            switch (type) {
                case ABSTRACTS:
                    frameIds = FramesSelection.abstractFrames;
                    break;
                case BEACH:
                    frameIds = FramesSelection.beachFrames;
                    break;
                case CHRISTMAS:
                    frameIds = FramesSelection.christmasFrames;
                    break;
                case FLOWER:
                    frameIds = FramesSelection.flowerFrames;
                    break;
                case FUNNY:
                    frameIds = FramesSelection.funnyFrames;
                    break;
                case LOVE:
                    frameIds = FramesSelection.loveFrames;
                    break;
                case NATURE:
                    frameIds = FramesSelection.natureFrames;
                    break;
                case ROMANTIC:
                    frameIds = FramesSelection.romanticFrames;
                    break;
                case WALL:
                    frameIds = FramesSelection.wallFrames;
                    break;
                case WEDDING:
                    frameIds = FramesSelection.weddingFrames;
                    break;
            }
        }
        // Fades out the hint image after three seconds. The visibility is set to invisible first
        // and the one-second alpha animation from 1 to 0 plays over it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toastImage.setVisibility(View.INVISIBLE);
                AlphaAnimation animation1 = new AlphaAnimation(1, 0);
                animation1.setDuration(1000L);
                toastImage.startAnimation(animation1);
            }
        }, 3000);

        // Built once per activity with a transparent, centred window so only the layout's own
        // background shows. It is cancelable by back or by the no button.
        alertDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_dialog, null);
        alertDialog.setContentView(dialogView);
        alertDialog.setCancelable(true);
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialog.getWindow().setGravity(Gravity.CENTER);
        }

        Button no = (Button) dialogView.findViewById(R.id.no);
        Button yes = (Button) dialogView.findViewById(R.id.yes);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        // Acts only when MyImageView.pickRequested is set. It clears the flag first so a later
        // confirmation does not reopen the gallery, and it switches the image to MATRIX scaling
        // before the new photo arrives.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyImageView.pickRequested) {
                    MyImageView.pickRequested = false;
                    galleryImage.setScaleType(ImageView.ScaleType.MATRIX);
                    // Recorded before the permission check so that a grant arriving later through
                    // onRequestPermissionsResult still opens the gallery.
                    pendingAction = 1;
                    MyMarshmallow.checkStoragePermission(PhotoFrameActivity.this,
                            new MyMarshmallow.OnPermissionRequestListener() {
                                @Override
                                public void onPermissionAvailable() {
                                    openGallery();
                                }
                            });
                }
                alertDialog.cancel();
            }
        });
        loadFrameItems();
        selectFrame(frameNumber);
        // Placeholder photo shown under the frame until the user picks a real one.
        Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.dummy300);
        galleryImage.setImageBitmap(placeholder);
        // The toolbar buttons are null-checked because a layout variant may omit them. undoButton
        // is used without a check, so the layout must provide it.
        if (add_photo != null) {
            add_photo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    pendingAction = 1;
                    MyMarshmallow.checkStoragePermission(PhotoFrameActivity.this,
                            new MyMarshmallow.OnPermissionRequestListener() {
                                @Override
                                public void onPermissionAvailable() {
                                    openGallery();
                                }
                            });
                }
            });
        }

        if (stickers != null) {
            stickers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Waits 700 ms before opening the picker. Request code 10 routes the result to
                    // the sticker branch of onActivityResult.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(getApplicationContext(), StickersActivity.class);
                            startActivityForResult(i, 10);
                        }
                    }, 700);
                }
            });
        }

        if (text != null) {
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // After the 700 ms delay it enters text mode, slides away the background strip
                    // and hides the share button before the text dialog covers the screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toolMode = modeText;
                            backgroundScroll.startAnimation(slideDown);
                            backgroundScroll.setVisibility(View.INVISIBLE);
                            showTextDialog();
                            optionButton.setVisibility(View.INVISIBLE);
                        }
                    }, 700);
                }
            });
        }
        if (optionButton != null) {
            // Tints the share button while it is pressed and starts sharing on release. The
            // selected sticker leaves edit mode first, so its edit handles are not drawn into the
            // capture. Returning true consumes every touch event on the button.
            optionButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            optionButton.getDrawable().setColorFilter(
                                    getResources().getColor(R.color.background_color1), PorterDuff.Mode.SRC_ATOP);
                            break;
                        case MotionEvent.ACTION_UP: {
                            optionButton.getDrawable().clearColorFilter();
                            if (selectedSticker != null) {
                                selectedSticker.setInEdit(false);
                            }
                            // Share mode is recorded before the permission check, so a grant
                            // arriving later resumes sharing rather than the gallery.
                            pendingAction = 2;
                            MyMarshmallow.checkStoragePermission(PhotoFrameActivity.this,
                                    new MyMarshmallow.OnPermissionRequestListener() {
                                        @Override
                                        public void onPermissionAvailable() {
                                            shareFramedPhoto();
                                        }
                                    });
                        }
                    }
                    return true;
                }
            });
        }
        // Restores the most recently deleted sticker, moves edit mode to it, and disables the
        // button at half opacity once the stack is empty. Delete handlers enable it again.
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int size = removedStickers.size();
                if (size > 0) {
                    StickerView restored = removedStickers.remove(removedStickers.size() - 1);
                    frameLayout.addView(restored);
                    selectedSticker.setInEdit(false);
                    selectedSticker = restored;
                    selectedSticker.setInEdit(true);
                }
                if (removedStickers.size() == 0) {
                    undoButton.setClickable(false);
                    undoButton.setAlpha(0.5f);
                }
            }
        });
        // Starts disabled because nothing has been deleted yet.
        undoButton.setClickable(false);
        undoButton.setAlpha(0.5f);
    }

    /**
     * Opens the system image picker after a 700 ms delay. Request code 1 sends the result to the
     * copy-and-load branch of onActivityResult.
     */
    private void openGallery() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, 1);
            }
        }, 700);
    }

    /**
     * Passes the result to MyMarshmallow, which calls back only for granted permissions. For
     * storage, pendingAction decides whether the gallery or the share flow resumes, and camera
     * grants do nothing here.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        MyMarshmallow.handlePermissionResult(this, requestCode, permissions, grantResults,
                new MyMarshmallow.OnRequestPermissionResultListener() {
                    @Override
                    public void onStoragePermissionGranted() {
                        if (pendingAction == 1) {
                            openGallery();
                        } else if (pendingAction == 2) {
                            shareFramedPhoto();
                        }
                    }

                    @Override
                    public void onCameraPermissionGranted() {
                    }
                });
    }

    /**
     * Captures midLayout, crops the capture and saves it as a PNG off the main thread. It then
     * opens ShareActivityMain with the saved path, when there is one. The progress dialog shown
     * here is dismissed in onPostExecute.
     */
    private void shareFramedPhoto() {
        progressHelper.show();
        // doInBackground does the capture, crop and save off the UI thread and stores the outcome
        // in the sharePath field. onPostExecute then runs on the UI thread to close the progress
        // dialog and open the share screen.
        AsyncTask<String, Void, String> updateTask = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... theParameters) {
                processInBackground(theParameters);
                return null;
            }

            @Override
            protected void onPostExecute(String theResult) {
                shareResult(theResult);
            }

            protected String processInBackground(String... theResult) {
                // captureView draws midLayout at its measured size. If it returns null, getWidth
                // throws and the catch below clears sharePath, so no share screen opens.
                Bitmap screenBitmap = captureView(midLayout);
                try {
                    // Copies the capture into a new ARGB_8888 bitmap of the same size. Because
                    // both sizes match, the centring offsets work out to 0; for a 1080-wide
                    // capture, 540 - 540 = 0.
                    Bitmap framedBitmap = Bitmap.createBitmap(
                            screenBitmap.getWidth(),
                            screenBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(framedBitmap);
                    canvas.drawBitmap(screenBitmap,
                            canvas.getWidth() / 2 - screenBitmap.getWidth() / 2,
                            canvas.getHeight() / 2 - screenBitmap.getHeight() / 2, null);

                    // AppConstants.previewBitmap keeps the uncropped capture, not the cropped one
                    // that is saved.
                    AppConstants.previewBitmap = framedBitmap;
                    Bitmap croppedBitmap = cropBitmap(AppConstants.previewBitmap);
                    sharePath = saveBitmap(getApplicationContext(), croppedBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    sharePath = null;
                }

                return null;
            }

            protected void shareResult(String theResult) {
                progressHelper.dismiss();
                Intent i = new Intent(getApplicationContext(), ShareActivityMain.class);
                // Reads the sharePath field rather than theResult, which is always null. If
                // capturing or saving failed, the field holds null and the share screen stays shut.
                i.putExtra("share_path", sharePath);
                if (sharePath != null) startActivity(i);
                System.gc();
                Runtime.getRuntime().gc();
            }
        };

        // Runs with no parameters because the task reads midLayout and writes sharePath directly.
        updateTask.execute();

    }

    /**
     * Writes the bitmap as a PNG under AppConstants.defaultTitle on external storage and asks the media scanner
     * to index it. Returns the absolute path, or null if the write fails.
     */
    protected String saveBitmap(Context context, Bitmap bitmap) {
        String path = null;
        try {
            // mkdirs returns false when the directory already exists, which is fine here because
            // its result is ignored. A real failure surfaces when the output stream cannot be
            // opened.
            File rootFile = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.defaultTitle);
            rootFile.mkdirs();
            // The name uses the current time in milliseconds, so successive saves get distinct
            // names. A clash with an existing file deletes it first.
            String name = "effects_" + System.currentTimeMillis() + ".png";
            File resultFile = new File(rootFile, name);
            if (resultFile.exists()) {
                resultFile.delete();
            }
            try {
                FileOutputStream outputStream = new FileOutputStream(resultFile);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // The path is assigned before the URI is built and the broadcast sent, so a
                // failure in those later steps is logged but the saved path is still returned.
                path = resultFile.getAbsolutePath();
                Uri uri;
                // Above API 22 the scan intent carries a FileProvider content URI whose authority
                // comes from R.string.provider. Older versions use a plain file URI.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    uri = FileProvider.getUriForFile(this, getString(R.string.provider), resultFile);
                } else {
                    uri = Uri.fromFile(resultFile);
                }
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    // Trims the border of fully black or transparent pixels
    Bitmap cropBitmap(Bitmap bmp) {
        // Scans every pixel and keeps the bounds of those that are neither black nor transparent.
        // left and top become the first such column and row. right and bottom count the columns
        // and rows after the last such column and row, so the crop width is imgWidth - left -
        // right.
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        // smallX and smallY stay 0, so the offsets below are plain pixel coordinates. For a 100 by
        // 80 bitmap whose kept pixels span columns 10 to 89 and rows 5 to 74, left = 10, right =
        // 100 - 1 - 89 = 10, top = 5 and bottom = 80 - 1 - 74 = 5, which crops to 80 by 70 at (10,
        // 5).
        int smallX = 0, smallY = 0;
        int left = imgWidth, right = imgWidth, top = imgHeight, bottom = imgHeight;
        for (int i = 0; i < imgWidth; i++) {
            for (int j = 0; j < imgHeight; j++) {
                // Only exact opaque black and fully transparent pixels are trimmed, so near-black
                // pixels count as content. If no pixel qualifies, the width becomes -imgWidth and
                // createBitmap throws; shareFramedPhoto catches this and clears sharePath.
                if (bmp.getPixel(i, j) != Color.BLACK && bmp.getPixel(i, j) != Color.TRANSPARENT) {
                    if (((i - smallX) < left)) {
                        left = (i - smallX);
                    }
                    if (((imgWidth - 1 - i) < right)) {
                        right = (imgWidth - 1 - i);
                    }
                    if (((j - smallY) < top)) {
                        top = (j - smallY);
                    }
                    if (((imgHeight - 1 - j) < bottom)) {
                        bottom = (imgHeight - 1 - j);
                    }
                }
            }
        }
        return Bitmap.createBitmap(bmp, left, top, imgWidth - left - right, imgHeight - top - bottom);
    }

    /**
     * Returns null when the view is null or the bitmap cannot be made; for example, a zero
     * measured size makes createBitmap throw, which is only logged. It uses the measured size, so
     * the view must already have been laid out.
     */
    public static Bitmap captureView(View view) {
        Bitmap screenshot = null;
        if (view != null) {
            try {
                screenshot = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                view.draw(canvas);
            } catch (Exception e) {
                Log.d("ScreenShotActivity",
                        "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        System.gc();
        return screenshot;
    }

    /**
     * Loads the typeface for index 0 to 13 into the static fontTypeface and refreshes the preview.
     * The order matches the font previews built in showTextDialog. Nothing happens until text has
     * been entered, and an index outside 0 to 13 leaves the font unchanged but still refreshes.
     */
    private void applyFont(int fontNumber) {

        if (textString != null) {
            switch (fontNumber) {
                case 0:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Adler.ttf");
                    break;
                case 1:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/BLKCHCRY.TTF");
                    break;
                case 2:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/earwig factory rg.ttf");
                    break;
                case 3:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/good times rg.ttf");
                    break;
                case 4:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/HOMOARAK.TTF");
                    break;
                case 5:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/MetalMacabre.ttf");
                    break;
                case 6:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/njnaruto.ttf");
                    break;
                case 7:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Precious.ttf");
                    break;
                case 8:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Quikhand.ttf");
                    break;
                case 9:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/SCRIPALT.ttf");
                    break;
                case 10:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/SCRIPTIN.ttf");
                    break;
                case 11:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/sofachrome rg it.ttf");
                    break;
                case 12:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/sofachrome rg.ttf");
                    break;
                case 13:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/still time.ttf");
                    break;
            }
            refreshTextView();
        }
    }

    /**
     * Builds a fresh full-screen, non-cancelable text dialog on every call and resets the per-text
     * state. It wires every tool button, shows the dialog, and then opens the input dialog on top
     * so the user types the text first. The static panel fields are replaced with this dialog's
     * views each time.
     */
    public void showTextDialog() {
        textMode = true;
        textString = null;
        // Resets the per-text border, shadow and opacity state. textColor and fontTypeface are not
        // reset, so a new text starts in the previous text's colour and font.
        editingIndex = -1;
        shadowColor = 0;
        shadowOffset = 0;
        borderColor = 0;
        borderWidth = 1;
        textOpacity = 1f;
        textDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View main = this.getLayoutInflater().inflate(R.layout.text_dialog1, null);
        textDialog.setContentView(main);
        textDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        textDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        textDialog.setCancelable(false);

        ImageButton textEdit = (ImageButton) textDialog.findViewById(R.id.textedit);
        ImageButton textType = (ImageButton) textDialog.findViewById(R.id.texttype);
        ImageButton textBorder = (ImageButton) textDialog.findViewById(R.id.textboarder);
        ImageButton textColorButton = (ImageButton) textDialog.findViewById(R.id.textcolor);
        ImageButton textOk = (ImageButton) textDialog.findViewById(R.id.textok);
        ImageButton shadowButton = (ImageButton) textDialog.findViewById(R.id.textshadow);
        textView = (ClassicView) textDialog.findViewById(R.id.textview);
        fontLayout = (LinearLayout) textDialog.findViewById(R.id.font_lay);
        ImageButton textBorderColor = (ImageButton) textDialog.findViewById(R.id.textboardercolor);
        DiscreteSeekBar borderSize = (DiscreteSeekBar) textDialog.findViewById(R.id.seekbar);
        textBorderLayout = (LinearLayout) textDialog.findViewById(R.id.textboarderlay);
        ImageButton textShadowColor = (ImageButton) textDialog.findViewById(R.id.textshadowcolor);
        DiscreteSeekBar shadowSize = (DiscreteSeekBar) textDialog.findViewById(R.id.seekbarshadow);
        textShadowLayout = (LinearLayout) textDialog.findViewById(R.id.textshadowlay);
        ImageButton opacityButton = (ImageButton) textDialog.findViewById(R.id.textopacity);
        DiscreteSeekBar opacity = (DiscreteSeekBar) textDialog.findViewById(R.id.opacityseekbar);
        textOpacityLayout = (LinearLayout) textDialog.findViewById(R.id.textopacitylay);
        borderWidth = 1;
        // borderColor and shadowColor were zeroed above, so both checks always pass. Each new text
        // therefore starts with a white border and a grey shadow.
        if (borderColor == 0)
            borderColor = Color.WHITE;
        if (PhotoFrameActivity.shadowColor == 0)
            PhotoFrameActivity.shadowColor = Color.GRAY;
        // textString was just set to null, so this refresh does nothing until the input dialog
        // supplies text.
        refreshTextView();

        final TextView font_1 = (TextView) textDialog.findViewById(R.id.font_0);
        final TextView font_2 = (TextView) textDialog.findViewById(R.id.font_1);
        final TextView font_3 = (TextView) textDialog.findViewById(R.id.font_2);
        final TextView font_4 = (TextView) textDialog.findViewById(R.id.font_3);
        final TextView font_5 = (TextView) textDialog.findViewById(R.id.font_4);
        final TextView font_6 = (TextView) textDialog.findViewById(R.id.font_5);
        final TextView font_7 = (TextView) textDialog.findViewById(R.id.font_6);
        final TextView font_8 = (TextView) textDialog.findViewById(R.id.font_7);
        final TextView font_9 = (TextView) textDialog.findViewById(R.id.font_8);
        final TextView font_10 = (TextView) textDialog.findViewById(R.id.font_9);
        final TextView font_11 = (TextView) textDialog.findViewById(R.id.font_10);
        final TextView font_12 = (TextView) textDialog.findViewById(R.id.font_11);
        final TextView font_13 = (TextView) textDialog.findViewById(R.id.font_12);
        final TextView font_14 = (TextView) textDialog.findViewById(R.id.font_13);

        // Gives each of the 14 font labels its own typeface so the list previews itself. Each loop
        // pass hits exactly one case, in the same index order that applyFont uses.
        for (int i = 0; i <= 13; i++) {

            switch (i) {

                case 0:
                    font_1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Adler.ttf"));
                    break;
                case 1:
                    font_2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BLKCHCRY.TTF"));
                    break;
                case 2:
                    font_3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/earwig factory rg.ttf"));
                    break;
                case 3:
                    font_4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/good times rg.ttf"));
                    break;
                case 4:
                    font_5.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/HOMOARAK.TTF"));
                    break;
                case 5:
                    font_6.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MetalMacabre.ttf"));
                    break;
                case 6:
                    font_7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/njnaruto.ttf"));
                    break;
                case 7:
                    font_8.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Precious.ttf"));
                    break;
                case 8:
                    font_9.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quikhand.ttf"));
                    break;
                case 9:
                    font_10.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/SCRIPALT.ttf"));
                    break;
                case 10:
                    font_11.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/SCRIPTIN.ttf"));
                    break;
                case 11:
                    font_12.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sofachrome rg it.ttf"));
                    break;
                case 12:
                    font_13.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sofachrome rg.ttf"));
                    break;
                case 13:
                    font_14.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/still time.ttf"));
                    break;

            }

        }

        // Each label stores its index and applies that font. Variable font_k is bound to
        // R.id.font_(k-1) and index k-1, so the listeners below map consistently even though they
        // are not registered in index order.
        font_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                font_1.invalidate();
                fontIndex = 0;
                applyFont(fontIndex);
                font_1.invalidate();
            }
        });

        font_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                font_2.invalidate();
                fontIndex = 1;
                applyFont(fontIndex);
                font_2.invalidate();
            }
        });

        font_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                font_3.invalidate();
                fontIndex = 2;
                applyFont(fontIndex);
                font_3.invalidate();
            }
        });
        font_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                font_4.invalidate();
                fontIndex = 3;
                applyFont(fontIndex);
                font_4.invalidate();
            }
        });
        font_5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                font_5.invalidate();
                fontIndex = 4;
                applyFont(fontIndex);
                font_5.invalidate();
            }
        });
        font_6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                font_6.invalidate();
                fontIndex = 5;
                applyFont(fontIndex);
                font_6.invalidate();
            }
        });
        font_7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                font_7.invalidate();
                fontIndex = 6;
                applyFont(fontIndex);
                font_7.invalidate();
            }
        });
        font_8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                font_8.invalidate();
                fontIndex = 7;
                applyFont(fontIndex);
                font_8.invalidate();
            }
        });

        font_9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                font_9.invalidate();
                fontIndex = 8;
                applyFont(fontIndex);
                font_9.invalidate();
            }
        });
        font_10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                font_10.invalidate();
                fontIndex = 9;
                applyFont(fontIndex);
                font_10.invalidate();
            }
        });

        font_11.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                font_11.invalidate();
                fontIndex = 10;
                applyFont(fontIndex);
                font_11.invalidate();
            }
        });

        font_14.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                font_14.invalidate();
                fontIndex = 13;
                applyFont(fontIndex);
                font_14.invalidate();
            }
        });

        font_12.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                font_12.invalidate();
                fontIndex = 11;
                applyFont(fontIndex);
                font_12.invalidate();
            }
        });
        font_13.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                font_13.invalidate();
                fontIndex = 12;
                applyFont(fontIndex);
                font_13.invalidate();
            }
        });

        // Closes whichever tool panel is open, then reopens the input dialog so the user can
        // change the text itself.
        textEdit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (PhotoFrameActivity.fontLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.fontLayout.startAnimation(slideDown);
                    PhotoFrameActivity.fontLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.textBorderLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textBorderLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textBorderLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.textShadowLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textShadowLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textShadowLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.textOpacityLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textOpacityLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textOpacityLayout.setVisibility(View.INVISIBLE);
                }
                showTextInputDialog();
            }
        });

        // Toggles the font panel and closes the border, shadow and opacity panels, so at most one
        // panel is shown.
        textType.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toolMode = modeFontType;
                if (PhotoFrameActivity.textBorderLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textBorderLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textBorderLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.fontLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.fontLayout.startAnimation(slideDown);
                    PhotoFrameActivity.fontLayout.setVisibility(View.INVISIBLE);
                } else {
                    PhotoFrameActivity.fontLayout.startAnimation(slideUp);
                    PhotoFrameActivity.fontLayout.setVisibility(View.VISIBLE);
                }
                if (PhotoFrameActivity.textShadowLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textShadowLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textShadowLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.textOpacityLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textOpacityLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textOpacityLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Toggles the border panel. When it opens with text present, borderWidth comes from
        // lastBorderWidth, or 1 when that is 0, and the preview is refreshed.
        textBorder.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toolMode = PhotoFrameActivity.modeBorder;
                if (PhotoFrameActivity.fontLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.fontLayout.startAnimation(slideDown);
                    PhotoFrameActivity.fontLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.textBorderLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textBorderLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textBorderLayout.setVisibility(View.INVISIBLE);
                } else {
                    if (textString != null) {
                        if (lastBorderWidth == 0) {
                            borderWidth = 1;
                        } else {
                            borderWidth = lastBorderWidth;
                        }
                        refreshTextView();
                    }
                    PhotoFrameActivity.textBorderLayout.startAnimation(slideUp);
                    PhotoFrameActivity.textBorderLayout.setVisibility(View.VISIBLE);
                }
                if (PhotoFrameActivity.textShadowLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textShadowLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textShadowLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.textOpacityLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textOpacityLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textOpacityLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Opens the colour picker seeded with the current border colour. A pick is applied only
        // when text exists, and cancel leaves the colour unchanged.
        textBorderColor.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AmbilWarnaDialog amb = new AmbilWarnaDialog(PhotoFrameActivity.this, borderColor, false,
                        new AmbilWarnaDialog.OnAmbilWarnaListener() {
                            @Override
                            public void onOk(AmbilWarnaDialog dialog, int color) {
                                if (textString != null) {
                                    borderColor = color;
                                    refreshTextView();
                                }
                            }

                            @Override
                            public void onCancel(AmbilWarnaDialog dialog) {

                            }
                        });
                amb.show();
            }
        });

        // The transformer also serves as a change hook. Each value sets borderWidth to value / 10
        // truncated, with 0 mapped to 1, and the shown value is left unchanged. For example, 25
        // gives 2 and 5 gives 0.
        borderSize.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

            @Override
            public int transform(int value) {
                if (textString != null) {
                    if (value == 0) {
                        borderWidth = 1;
                    } else {
                        borderWidth = (int) (value / 10f);
                    }
                    refreshTextView();
                }
                return value;
            }
        });

        // Closes every tool panel, then opens the text colour picker seeded with the current
        // colour. A pick is applied only once text exists.
        textColorButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (PhotoFrameActivity.fontLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.fontLayout.startAnimation(slideDown);
                    PhotoFrameActivity.fontLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.textBorderLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textBorderLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textBorderLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.textShadowLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textShadowLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textShadowLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.textOpacityLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textOpacityLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textOpacityLayout.setVisibility(View.INVISIBLE);
                }
                AmbilWarnaDialog amb = new AmbilWarnaDialog(PhotoFrameActivity.this, PhotoFrameActivity.textColor, false,
                        new AmbilWarnaDialog.OnAmbilWarnaListener() {
                            @Override
                            public void onOk(AmbilWarnaDialog dialog, int color) {
                                if (textString != null) {
                                    PhotoFrameActivity.textColor = color;
                                    refreshTextView();
                                }
                            }

                            @Override
                            public void onCancel(AmbilWarnaDialog dialog) {

                            }
                        });
                amb.show();
            }
        });

        textOk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Needs both a non-empty preview and a confirmed textString. Otherwise a toast
                // asks for text and the dialog stays open.
                if ((textView.text.length() != 0) && textString != null) {
                    if (fontLayout.getVisibility() == View.VISIBLE) {
                        fontLayout.setVisibility(View.INVISIBLE);
                    }
                    if (textBorderLayout.getVisibility() == View.VISIBLE) {
                        textBorderLayout.setVisibility(View.INVISIBLE);
                    }
                    if (PhotoFrameActivity.textShadowLayout.getVisibility() == View.VISIBLE) {
                        PhotoFrameActivity.textShadowLayout.setVisibility(View.INVISIBLE);
                    }
                    if (textOpacityLayout.getVisibility() == View.VISIBLE) {
                        textOpacityLayout.setVisibility(View.INVISIBLE);
                    }
                    // This local OutlineTextView hides the textView field. It is styled only so
                    // that its textWidth and textHeight can size the sticker bitmap, and it is
                    // never added to a layout.
                    final OutlineTextView textView = new OutlineTextView(getApplicationContext());
                    textView.applyStyle(PhotoFrameActivity.this.textString,
                            PhotoFrameActivity.fontTypeface, PhotoFrameActivity.textColor,
                            PhotoFrameActivity.shadowColor,
                            PhotoFrameActivity.borderColor, PhotoFrameActivity.borderWidth,
                            PhotoFrameActivity.shadowOffset, textOpacity);
                    textView.setLayoutParams(
                            new RelativeLayout.LayoutParams(textView.textWidth, textView.textHeight));
                    frameLayout.invalidate();
                    optionButton.setVisibility(View.VISIBLE);
                    textDialog.dismiss();
                    System.gc();
                    // Renders the same style the preview shows into a bitmap of the measured size.
                    // The text size is fixed at 100 and the text is centred horizontally at the
                    // canvas midpoint.
                    Bitmap textBitmap = Bitmap.createBitmap(textView.textWidth, textView.textHeight,
                            Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(textBitmap);
                    Paint fillPaint = new Paint();
                    Paint strokePaint = new Paint();
                    fillPaint.setTypeface(fontTypeface);
                    strokePaint.setTypeface(fontTypeface);
                    fillPaint.setTextSize(100);
                    strokePaint.setTextSize(100);
                    fillPaint.setAntiAlias(true);
                    strokePaint.setAntiAlias(true);
                    fillPaint.setTextAlign(Paint.Align.CENTER);
                    strokePaint.setTextAlign(Paint.Align.CENTER);
                    fillPaint.setColor(PhotoFrameActivity.textColor);
                    fillPaint.setTextSize(100);
                    // The shadow uses a fixed blur radius of 1.5 and is offset by shadowOffset on
                    // both axes, so an offset of 10 moves it 10 px right and 10 px down.
                    fillPaint.setShadowLayer(1.5f, shadowOffset, shadowOffset, PhotoFrameActivity.shadowColor);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeWidth(borderWidth);
                    strokePaint.setColor(borderColor);
                    // The fill is drawn first and the stroke on top of it, so the border stays
                    // visible over the letters. The y coordinate is the baseline, so the text sits
                    // above the vertical center.
                    // Drawn through a layer at textOpacity, as the preview view's alpha is.
                    c.saveLayerAlpha(0, 0, c.getWidth(), c.getHeight(), (int) (textOpacity * 255), Canvas.ALL_SAVE_FLAG);
                    c.drawText(textString, c.getWidth() / 2, c.getHeight() / 2, fillPaint);
                    c.drawText(textString, c.getWidth() / 2, c.getHeight() / 2, strokePaint);
                    c.restore();

                    final StickerView stickerView = new StickerView(getApplicationContext());
                    stickerView.setBitmap(textBitmap);
                    // Deleting pushes the sticker onto removedStickers and enables undo. onEdit
                    // moves edit mode to the touched sticker, and onTop only clears edit mode on
                    // the current selection without choosing a new one.
                    stickerView.setOperationListener(new StickerView.OperationListener() {
                        @Override
                        public void onDeleteClick() {
                            frameLayout.removeView(stickerView);
                            removedStickers.add(stickerView);
                            if (removedStickers.size() > 0) {
                                undoButton.setClickable(true);
                                undoButton.setAlpha(1.0f);
                            }
                        }

                        @Override
                        public void onEdit(StickerView stickerView) {
                            selectedSticker.setInEdit(false);
                            selectedSticker = stickerView;
                            selectedSticker.setInEdit(true);
                        }

                        @Override
                        public void onTop(StickerView stickerView) {
                            if (selectedSticker != null) {
                                selectedSticker.setInEdit(false);
                            }
                        }
                    });
                    // Each sticker fills frameLayout. It is selected on creation, which clears edit
                    // mode on the previous one.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    frameLayout.addView(stickerView, lp);
                    frameLayout.invalidate();
                    stickerView.invalidate();
                    selectSticker(stickerView);
                    // Brings back the background strip and the share button that the text button
                    // hid before the dialog opened.
                    backgroundScroll.startAnimation(slideUp);
                    backgroundScroll.setVisibility(View.VISIBLE);
                    optionButton.setVisibility(View.VISIBLE);
                    textDialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Enter some Text..!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The shadow offset is the seek value divided by 5 in integer division, so 12 gives 2 and
        // any value below 5 gives 0, which means no offset.
        shadowSize.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

            @Override
            public int transform(int value) {
                if (textString != null) {
                    shadowOffset = value / 5;
                    refreshTextView();
                }
                return value;
            }
        });

        // Opens the shadow colour picker seeded with the current shadow colour. A pick is applied
        // only once text exists.
        textShadowColor.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AmbilWarnaDialog amb = new AmbilWarnaDialog(PhotoFrameActivity.this, PhotoFrameActivity.shadowColor,
                        false,
                        new AmbilWarnaDialog.OnAmbilWarnaListener() {
                            @Override
                            public void onOk(AmbilWarnaDialog dialog, int color) {
                                if (textString != null) {
                                    PhotoFrameActivity.shadowColor = color;
                                    refreshTextView();
                                }
                            }

                            @Override
                            public void onCancel(AmbilWarnaDialog dialog) {

                            }
                        });
                amb.show();
            }
        });

        // Closes the other panels and toggles the shadow panel. Opening it with text present
        // resets the offset to 10 and the colour to R.color.Gray, which replaces any earlier
        // shadow choices.
        shadowButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toolMode = modeShadow;
                if (PhotoFrameActivity.fontLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.fontLayout.startAnimation(slideDown);
                    PhotoFrameActivity.fontLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.textBorderLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textBorderLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textBorderLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.textOpacityLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textOpacityLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textOpacityLayout.setVisibility(View.INVISIBLE);
                }
                if (textShadowLayout.getVisibility() == View.VISIBLE) {
                    textShadowLayout.startAnimation(slideDown);
                    textShadowLayout.setVisibility(View.INVISIBLE);
                } else {
                    if (textString != null) {
                        shadowOffset = 10;
                        PhotoFrameActivity.shadowColor = ContextCompat.getColor(getApplicationContext(), R.color.Gray);
                        refreshTextView();
                    }
                    PhotoFrameActivity.textShadowLayout.startAnimation(slideUp);
                    PhotoFrameActivity.textShadowLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Toggles the opacity panel after closing the font, border and shadow panels.
        opacityButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toolMode = modeOpacity;
                if (PhotoFrameActivity.fontLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.fontLayout.startAnimation(slideDown);
                    PhotoFrameActivity.fontLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.textBorderLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textBorderLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textBorderLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.textShadowLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textShadowLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textShadowLayout.setVisibility(View.INVISIBLE);
                }
                if (PhotoFrameActivity.textOpacityLayout.getVisibility() == View.VISIBLE) {
                    PhotoFrameActivity.textOpacityLayout.startAnimation(slideDown);
                    PhotoFrameActivity.textOpacityLayout.setVisibility(View.INVISIBLE);
                } else {
                    PhotoFrameActivity.textOpacityLayout.startAnimation(slideUp);
                    PhotoFrameActivity.textOpacityLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The opacity bar runs from 0 to 100 and starts at 100, which matches the textOpacity of 1
        // set when the dialog opened.
        opacity.setMax(100);
        opacity.setProgress(100);
        opacity.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int progress) {
                if (textString != null) {
                    // progress * 2.55 / 255 equals progress / 100, so the range 0 to 100 maps to 0
                    // to 1, capped at 0.99. For example, 50 gives 0.5 and 100 gives 0.99.
                    textOpacity = progress * 2.55f / 255;
                    if (textOpacity >= 0.99f)
                        textOpacity = 0.99f;
                    refreshTextView();
                }
                return progress;
            }
        });

        // The text dialog is shown first so the input dialog, shown next, appears on top of it.
        textDialog.show();
        showTextInputDialog();
    }

    /**
     * Pushes the current static style into the dialog preview and redraws it. Before textString is
     * set it does nothing, which is why style changes made before any text is entered leave no
     * visible trace.
     */
    private void refreshTextView() {
        if (textString != null) {
            textView.applyStyle(PhotoFrameActivity.this.textString,
                    PhotoFrameActivity.fontTypeface, PhotoFrameActivity.textColor,
                    PhotoFrameActivity.shadowColor,
                    PhotoFrameActivity.borderColor, PhotoFrameActivity.borderWidth,
                    PhotoFrameActivity.shadowOffset, textOpacity);
            textView.invalidate();
        }
    }

    /**
     * Creates a new small dialog each time it is called. OK stores the field's text as textString,
     * even when it is empty, and refreshes the preview; cancel or a touch outside keeps the old
     * value. An empty string still passes the null checks elsewhere, so textOk relies on the
     * preview's text length to reject it.
     */
    private void showTextInputDialog() {
        final Dialog customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View main = inflater.inflate(R.layout.edittext, null);
        customDialog.setContentView(main);
        if (customDialog.getWindow() != null) {
            customDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            customDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            customDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        customDialog.setCancelable(true);
        customDialog.setCanceledOnTouchOutside(true);
        final EditText editText = (EditText) customDialog.findViewById(R.id.edittext);
        ImageButton textOk = (ImageButton) customDialog.findViewById(R.id.ok);
        ImageButton textCancel = (ImageButton) customDialog.findViewById(R.id.close);
        textOk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                PhotoFrameActivity.this.textString = editText.getText().toString();
                refreshTextView();
            }
        });

        textCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Static so that other classes can drop the edit handles of the current sticker; it does
     * nothing when no sticker is selected.
     */
    public static void clearStickerEdit() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    /**
     * Shows the frame at this position in frameItems. Predefined items decode from their resource
     * and others from the path in getLabel, and a null decode keeps the current frame. Each call
     * also rebinds the frames button, whose picker calls back here when an item is chosen.
     */
    private void selectFrame(int position) {
        FrameItem frameItem = frameItems.get(position);
        Bitmap frameBitmap = null;
        if (frameItem.isPredefined()) {

            frameBitmap = BitmapFactory.decodeResource(getResources(), frameItem
                    .getBackground());
        } else {
            try {
                frameBitmap = BitmapFactory.decodeFile(frameItem.getLabel());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (frameBitmap != null) {
            frameImage.setImageBitmap(frameBitmap);
        }

        framesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Mode 26 lets onBackPressed close the frame picker and restore the
                        // background strip.
                        toolMode = 26;
                        backgroundScroll.startAnimation(slideDown);
                        backgroundScroll.setVisibility(View.INVISIBLE);
                        optionButton.setVisibility(View.INVISIBLE);
                        framesView.startAnimation(slideUp);
                        framesView.setVisibility(View.VISIBLE);
                        // The picker is rebuilt on each open, so old buttons are removed first to
                        // avoid duplicates. Each button captures its own index in j, because the
                        // loop variable is not final.
                        backgroundsLayout.removeAllViews();
                        for (int i = 0; i < frameItems.size(); i++) {
                            ImageButton imageButton = new ImageButton(getApplicationContext());
                            FrameItem frameItem = frameItems.get(i);
                            imageButton.setImageBitmap(frameItem.getThumbnail());
                            imageButton.setPadding(8, 5, 8, 5);
                            imageButton.setAdjustViewBounds(true);
                            final int j = i;
                            backgroundsLayout.addView(imageButton);
                            imageButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    selectFrame(j);
                                }
                            });
                        }
                    }
                }, 700);
            }
        });

    }

    /**
     * Adds one FrameItem per id in frameIds, each with a scaled thumbnail. A failing item is
     * logged and skipped, which shifts later frameItems positions relative to frameIds. A final
     * predefined item with no background is then appended after the list.
     */
    private void loadFrameItems() {
        for (Integer backgroundId : frameIds) {
            try {
                FrameItem frameItem = new FrameItem();
                frameItem.setPredefinedWithBackground(true, backgroundId);
                frameItem.setThumbnail(decodeScaledFrame(backgroundId, 0));
                frameItems.add(frameItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            FrameItem frameItem = new FrameItem();
            frameItem.setPredefined(true);
            frameItems.add(frameItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the bounds first, then decodes with the sample size from calculateSampleSize. The
     * result is scaled to exactly thumbWidth by thumbHeight, ignoring aspect ratio. A num of 0
     * selects the 100 by 150 target.
     */
    private Bitmap decodeScaledFrame(int id, int num) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), id, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int size = calculateSampleSize(width, height, num);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = size;
        Bitmap background = BitmapFactory.decodeResource(getResources(), id, options);
        background = Bitmap.createScaledBitmap(background, thumbWidth, thumbHeight, false);
        return background;
    }

    /**
     * Halves the dimensions until both fit the target, adding 1 to the sample size per halving
     * instead of doubling it. For example, 1080 by 1920 with num 0 passes through 540 by 960, 270
     * by 480, 135 by 240 and 67 by 120, then stops and returns 5, which BitmapFactory rounds down
     * to 4.
     */
    private int calculateSampleSize(int theWidth, int theHeight, int theNum) {
        int inSampleSize = 1;
        int reqHeight;
        int reqWidth;
        int height = theHeight;
        int width = theWidth;
        if (theNum == 0) {
            reqWidth = 100;
            reqHeight = 150;
            while ((width > reqWidth) || (height > reqHeight)) {
                width /= 2;
                height /= 2;
                inSampleSize++;
            }
        } else {
            reqWidth = 480;
            reqHeight = 800;
            while ((width > reqWidth) || (height > reqHeight)) {
                width /= 2;
                height /= 2;
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    private void loadGalleryImage(String filepath) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The rotation comes from the EXIF orientation of the copied file at filepath.
        final int rotation = getImageRotation(PhotoFrameActivity.this, galleryIntent.getData(), filepath);
        // Picks the smallest integer sample size that brings both sides to at most 2000. For
        // example, 4000 by 3000 needs 2, giving 2000 by 1500, while 4500 by 3000 needs 3, giving
        // 1500 by 1000.
        int reqWidth = 2000;
        int reqHeight = 2000;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        options.inJustDecodeBounds = false;
        int size = 1;
        while ((width / size > reqWidth) || (height / size > reqHeight)) {
            size++;
        }
        options.inSampleSize = size;
        try {
            selectedBitmap = BitmapFactory.decodeFile(filepath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (selectedBitmap != null) {
            // Applies the EXIF rotation with filtering so that the photo shows upright. If
            // creating the rotated copy fails, the unrotated bitmap is shown instead.
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            try {
                selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(),
                        selectedBitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            galleryImage.setImageBitmap(selectedBitmap);
        }
    }

    /**
     * Maps the EXIF orientations for 90, 180 and 270 degrees to those angles. Any other
     * orientation value, and any exception, including one from the notifyChange call that runs
     * first, gives 0.
     */
    public int getImageRotation(Context context, Uri imageUri, String imagePath) {
        int orientation;
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
     * caller owns both and must close them.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Adds a picked sticker the same way textOk adds a text sticker. The sticker fills
     * frameLayout, takes over edit mode, and feeds removedStickers when it is deleted.
     */
    public void addStickerFromResource(int resourceId) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setImageResource(resourceId);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                frameLayout.removeView(stickerView);
                removedStickers.add(stickerView);
                if (removedStickers.size() > 0) {
                    undoButton.setClickable(true);
                    undoButton.setAlpha(1.0f);
                }
            }

            @Override
            public void onEdit(StickerView stickerView) {
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(stickerView, lp);
        frameLayout.invalidate();
        stickerView.invalidate();
        selectSticker(stickerView);
    }

    /**
     * Clears edit mode on the previous selection before taking over, so at most one sticker shows
     * its handles.
     */
    private void selectSticker(StickerView stickerView) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Modes 25 and 26 close their panel and restore the background strip and share button, then
     * reset toolMode to 0. Any other mode falls through to the default back handling.
     */
    public void onBackPressed() {
        if (toolMode == 25) {
            backgroundScroll.startAnimation(slideUp);
            backgroundScroll.setVisibility(View.VISIBLE);
            optionButton.setVisibility(View.VISIBLE);
            toolMode = 0;
        } else if (toolMode == 26) {
            framesView.startAnimation(slideDown);
            framesView.setVisibility(View.INVISIBLE);
            backgroundScroll.startAnimation(slideUp);
            backgroundScroll.setVisibility(View.VISIBLE);
            optionButton.setVisibility(View.VISIBLE);
            toolMode = 0;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Request 1 is the gallery pick from openGallery; request 10 is the sticker picker. The picked
     * content is copied to tempPhotoFile first because loadGalleryImage decodes the image and
     * reads its EXIF data from a file path. A non-OK result or a failed copy on request 1 returns
     * early.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A cancelled pick returns before anything is copied or shown.
                if (resultCode == RESULT_OK) {
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        // The picked content URI is copied to tempPhotoFile so that decoding and
                        // EXIF reading can work from a file path.
                        inputStream = getContentResolver().openInputStream(data.getData());
                        fileOutputStream = new FileOutputStream(tempPhotoFile);
                        copyStream(inputStream, fileOutputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The temp file may still hold an earlier photo, so nothing is loaded.
                        return;
                    } finally {
                        // Both streams are closed in the finally block whether or not the copy
                        // succeeded, and each is null-checked because opening may have failed
                        // first.
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String picturePath = tempPhotoFile.getPath();
                    loadGalleryImage(picturePath);

                    // Three seconds after a successful pick, the hint image is hidden again.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toastImage.setVisibility(View.INVISIBLE);
                            AlphaAnimation animation1 = new AlphaAnimation(0, 0);
                            animation1.setDuration(1000L);
                            toastImage.startAnimation(animation1);
                        }
                    }, 3000);
                    // Shows MainActivity's interstitial only if it exists and is loaded. That
                    // happens when cooldownFinished is false with adShowCount at 0, or when
                    // cooldownFinished is true with adShowCount above 0.
                    if ((!MainActivity.cooldownFinished && MainActivity.adShowCount == 0) || (MainActivity.cooldownFinished && MainActivity.adShowCount > 0)) {
                        if (MainActivity.interstitialAd != null && MainActivity.interstitialAd.isLoaded()) {
                            MainActivity.interstitialAd.show();
                        }
                    }
                } else {
                    return;
                }
                break;
        }

        // Request 1 breaks out of the switch before reaching this check, so the two branches never
        // both run for one result.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                // The drawable is chosen by the position StickersActivity stored in its static
                // selectedPosition, which must be set before it returns OK.
                addStickerFromResource(stickerIcons[StickersActivity.selectedPosition]);
            }
        }

    }

}
