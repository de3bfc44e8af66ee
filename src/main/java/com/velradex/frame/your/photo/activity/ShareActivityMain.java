/*
 * Shows one finished image, or a swipeable set of saved creations, and lets the user share it,
 * hand it to a live wallpaper, or delete it. onCreate reads the "share_path" and "isCreation"
 * extras, builds the views and wires every listener. imagePath is the shared state that the share,
 * wallpaper and delete actions all read and that flings rewrite. Share buttons only record a
 * target code and start the shared click animation. The share intent itself is built in that
 * animation's end callback, using getShareUri and isAppInstalled.
 */
package com.velradex.frame.your.photo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.velradex.frame.your.photo.AViewFlipper;
import com.velradex.frame.your.photo.AppConstants;
import com.velradex.frame.your.photo.ConnectivityUtils;
import com.velradex.frame.your.photo.R;
import com.velradex.frame.your.photo.SunsetClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ShareActivityMain extends Activity {

	ImageView gifView;
	private Dialog deleteDialog;
	Animation clickAnimation;
	/**
	 * Set to true when a deletion is confirmed. It is static, so it outlives this instance, and
	 * nothing in this class sets it back to false.
	 */
	public static boolean deleted = false;
	private int position;
	/**
	 * 0 means no share is pending; the animation-end handler resets it to 0 before acting on any
	 * other value.
	 */
	private int pendingShareTarget;
	private boolean isCreation;
	private AViewFlipper viewFlipper;
	private GestureDetector gestureDetector;
	/**
	 * Path of the image the actions apply to: first the "share_path" extra, then replaced on each
	 * fling with the path of the creation now shown.
	 */
	private String imagePath;
	private boolean appInstalled;
	private ImageButton homeButton;
	private ImageButton deleteButton;
	ImageView facebookButton;
	ImageView whatsappButton;
	ImageView twitterButton;
	ImageView instagramButton;
	ImageView googlePlusButton;
	ImageView moreButton;

	@Override
	public boolean dispatchTouchEvent(MotionEvent evt) {
		// Views get the event first, then the fling detector's result is returned. The detector
		// exists only in creation mode, so otherwise this returns false.
		super.dispatchTouchEvent(evt);
		return (gestureDetector != null) && gestureDetector.onTouchEvent(evt);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		imagePath = getIntent().getExtras().getString("share_path");

		facebookButton = (ImageView) findViewById(R.id.facebook);
		whatsappButton = (ImageView) findViewById(R.id.whatsapp);
		twitterButton = (ImageView) findViewById(R.id.twitter);
		instagramButton = (ImageView) findViewById(R.id.instagram);
		googlePlusButton = (ImageView) findViewById(R.id.mail);
		homeButton = (ImageButton) findViewById(R.id.home);
		deleteButton = (ImageButton) findViewById(R.id.delete);
		moreButton = (ImageView) findViewById(R.id.more);

		isCreation = getIntent().getExtras().getBoolean("isCreation", false);

		Button wall = (Button) findViewById(R.id.sh_setwall);

		viewFlipper = (AViewFlipper) findViewById(R.id.viewFlipper);

		if (isCreation) {
			// Index into CreationDisplayActivity.creations of the creation to show first.
			position = getIntent().getExtras().getInt("position");
			// Flipper children are added in the same order as the creations list, so child index i
			// and creations.get(i) stay aligned; FlingListener relies on this to recover
			// imagePath.
			for (int i = 0; i < CreationDisplayActivity.creations.size(); i++) {
				ImageView imageView = new ImageView(this);
				// Thumbnails are downsampled so that every creation can be held in memory at once.
				Bitmap myBitmap = decodeSampledBitmap(new File(CreationDisplayActivity.creations
					.get(i)
					.getAbsolutePath()));
				imageView.setImageBitmap(myBitmap);
				viewFlipper.addView(imageView);
			}
			if (viewFlipper != null)
				viewFlipper.setDisplayedChild(position);
			FlingListener flingListener = new FlingListener();
			// Only created in creation mode, so fling navigation exists only there.
			gestureDetector = new GestureDetector(ShareActivityMain.this, flingListener);
			viewFlipper.setInAnimation(this, android.R.anim.fade_in);
			viewFlipper.setOutAnimation(this, android.R.anim.fade_out);
		}

		gifView = (ImageView) findViewById(R.id.gif);

		File file = new File(imagePath);
		// finish() only schedules the close, and the rest of onCreate still runs and wires
		// listeners.
		if (!file.exists() || gifView == null) {
			Toast.makeText(getApplicationContext(),
				"File not created successfully.Please try to create agian.",
				Toast.LENGTH_LONG).show();
			finish();
		} else {
			gifView.requestFocus();
			// Decoded at full size, unlike the sampled creation thumbnails.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			gifView.setImageBitmap(bitmap);
		}

		if (isCreation) {
			deleteButton.setVisibility(View.VISIBLE);
			viewFlipper.setVisibility(View.VISIBLE);
			gifView.setVisibility(View.GONE);
			setTitle("My Creations");
		}
		else {
			viewFlipper.setVisibility(View.GONE);
			gifView.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
			setTitle("Share");
		}

		// All share buttons share this single Animation instance, so its one listener, set at the
		// end of onCreate, handles every share target.
		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);

		facebookButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				facebookButton.startAnimation(clickAnimation);
				// Target codes: 1 Facebook, 2 WhatsApp, 3 Twitter, 4 Instagram, 5 Google+, 6 generic
				// chooser. All buttons share clickAnimation, so the last tap before the animation
				// ends decides the target.
				pendingShareTarget = 1;
			}
		});

		whatsappButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whatsappButton.startAnimation(clickAnimation);
				pendingShareTarget = 2;
			}
		});

		twitterButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				twitterButton.startAnimation(clickAnimation);
				pendingShareTarget = 3;
			}
		});

		moreButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreButton.startAnimation(clickAnimation);
				pendingShareTarget = 6;
			}
		});

		instagramButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instagramButton.startAnimation(clickAnimation);
				pendingShareTarget = 4;
			}
		});

		googlePlusButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				googlePlusButton.startAnimation(clickAnimation);
				pendingShareTarget = 5;
			}
		});

		wall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				File source = new File(imagePath);
				if (source.exists()) {
					// Fixed name, so each use overwrites the previous wallpaper copy instead of
					// adding files.
					String name = "wallpaper.png";
					File destination = new File(Environment.getExternalStorageDirectory() + "/"
							+ AppConstants.fallbackTitle + "/.wallpaper/" + name);

					// Creates the hidden ".wallpaper" folder and its parents under
					// AppConstants.fallbackTitle before the file is created.
					destination.getParentFile().mkdirs();
					try {
						if (!destination.exists())
							//noinspection ResultOfMethodCallIgnored
							destination.createNewFile();

						// copyFile returns false instead of throwing when the copy itself fails,
						// and the preference and wallpaper intent are then skipped.
						boolean copied = copyFile(source, destination);
						if (copied) {
							if (imagePath != null) {
								SharedPreferences pref = PreferenceManager
								.getDefaultSharedPreferences(ShareActivityMain.this);
								SharedPreferences.Editor ed = pref.edit();
								// Stores the copied file's absolute path under "bgImagePref" in
								// the default preferences, where other code can read it as the
								// background image.
								ed.putString("bgImagePref", destination.getAbsolutePath());
								ed.apply();
								Intent wallIntent = new Intent();
								// Above API 15, asks the system to preview the SunsetClock live
								// wallpaper directly, naming it by its package and canonical class
								// name.
								if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
									wallIntent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);

									String packageName = SunsetClock.class.getPackage().getName();
									String className = SunsetClock.class.getCanonicalName();

									wallIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
										new ComponentName(packageName, className));
								}

								else {
									// On API 15 and below, opens the generic live wallpaper
									// chooser and shows a custom toast layout instead.
									wallIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
									LayoutInflater inflater = getLayoutInflater();
									View layout = inflater.inflate(R.layout.my_toast,
										(ViewGroup) findViewById(R.id.custom_toast_layout));
									Toast toast = new Toast(getApplicationContext());
									toast.setDuration(Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
									toast.setView(layout);
									toast.show();
								}

								startActivityForResult(wallIntent, 0);
							}
						}

					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Built once here and shown by the delete button; being cancelable, back or an outside tap
		// dismisses it.
		deleteDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View dialogView = inflater.inflate(R.layout.alert_dialog, null);

		deleteDialog.setContentView(dialogView);

		deleteDialog.setCancelable(true);

		deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		deleteDialog.getWindow().setGravity(Gravity.CENTER);
		Button no = (Button) dialogView.findViewById(R.id.no);
		Button yes = (Button) dialogView.findViewById(R.id.yes);

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteDialog.cancel();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteDialog.cancel();
				// imagePath is read at tap time, so after flings this deletes the creation
				// currently displayed.
				File source = new File(imagePath);
				if (source.exists()) {
					ConnectivityUtils.deleteFile(imagePath);
					Intent intent = getIntent();
					// Returns the launching intent with "deleted_path" added, so the caller learns
					// which file went.
					intent.putExtra("deleted_path", imagePath);
					setResult(RESULT_OK, intent);
					deleted = true;
					finish();
				}
			}
		});

		homeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the button acts only through these cases
				// and never through a click listener.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Semi-transparent black over the icon darkens it while pressed.
						homeButton.getDrawable()
							.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP: {
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						// CLEAR_TOP brings an existing MainActivity forward and closes the
						// activities above it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					// ACTION_UP has no break and falls into this case, so the darkening is removed
					// on release as well as on cancel.
					case MotionEvent.ACTION_CANCEL:
						homeButton.invalidate();
						homeButton.getDrawable().clearColorFilter();
						break;
				}
				return true;
			}
		});

		deleteButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						deleteButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP:
						// Falls through to ACTION_CANCEL, so the darkening is cleared after the
						// dialog opens.
						deleteDialog.show();
					case MotionEvent.ACTION_CANCEL:
						deleteButton.invalidate();
						deleteButton.getDrawable().clearColorFilter();
						break;
				}
				return true;
			}
		});

		clickAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The share runs only after the tap animation finishes. A value of 0, or any value
				// outside 1 to 6, matches no case and does nothing.
				switch (pendingShareTarget) {
					case 1:
						// Cleared before acting, so a later animation end without a new tap shares
						// nothing.
						pendingShareTarget = 0;
						// Each target's package is checked first; if missing, a toast is shown
						// instead of starting an intent.
						appInstalled = isAppInstalled("com.facebook.katana");
						if (appInstalled) {
							try {
								Intent share = new Intent(Intent.ACTION_SEND);
								Uri uri = getShareUri();
								share.putExtra(Intent.EXTRA_STREAM, uri);
								// Cases 1 and 5 add the app name as text and set no read-grant
								// flag; cases 2 to 4 send only the stream and grant read access to
								// the URI.
								share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
								share.setType("image/png");
								share.setPackage("com.facebook.katana");
								startActivity(share);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
						else {
							Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone",
								Toast.LENGTH_LONG).show();
						}
						break;
					case 2:
						pendingShareTarget = 0;
						appInstalled = isAppInstalled("com.whatsapp");
						if (appInstalled) {
							try {
								Uri uri = getShareUri();
								Intent waIntent = new Intent();
								waIntent.setAction(Intent.ACTION_SEND);
								waIntent.setPackage("com.whatsapp");
								waIntent.putExtra(Intent.EXTRA_STREAM, uri);
								waIntent.setType("image/png");
								// Lets the receiving app open the FileProvider URI without holding
								// its own permission.
								waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								startActivity(waIntent);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
						else {
							Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone",
									Toast.LENGTH_LONG).show();
						}
						break;
					case 3:
						pendingShareTarget = 0;
						appInstalled = isAppInstalled("com.twitter.android");
						if (appInstalled) {
							try {
								Uri uri = getShareUri();
								Intent twitterIntent = new Intent();
								twitterIntent.setAction(Intent.ACTION_SEND);
								twitterIntent.setPackage("com.twitter.android");
								twitterIntent.putExtra(Intent.EXTRA_STREAM, uri);
								twitterIntent.setType("image/png");
								twitterIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								startActivity(twitterIntent);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
						else {
							Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone",
								Toast.LENGTH_LONG).show();
						}
						break;
					case 4:
						pendingShareTarget = 0;
						appInstalled = isAppInstalled("com.instagram.android");
						if (appInstalled) {
							try {
								Uri uri = getShareUri();
								Intent instagramIntent = new Intent();
								instagramIntent.setAction(Intent.ACTION_SEND);
								instagramIntent.setPackage("com.instagram.android");
								instagramIntent.putExtra(Intent.EXTRA_STREAM, uri);
								instagramIntent.setType("image/png");
								instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								startActivity(instagramIntent);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
						else {
							Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone",
								Toast.LENGTH_LONG).show();
						}
						break;
					case 5:
						pendingShareTarget = 0;
						appInstalled = isAppInstalled("com.google.android.apps.plus");
						if (appInstalled) {
							try {
								Uri uri = getShareUri();
								Intent googlePlusIntent = new Intent(Intent.ACTION_SEND);
								googlePlusIntent.setType("image/png");
								googlePlusIntent.putExtra(Intent.EXTRA_STREAM, uri);
								googlePlusIntent.setPackage("com.google.android.apps.plus");
								googlePlusIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
								startActivity(googlePlusIntent);

							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
						else {
							Toast.makeText(getApplicationContext(), "Google Plus is not currently installed on your phone",
								Toast.LENGTH_LONG).show();
						}
						break;
					case 6:
						pendingShareTarget = 0;
						// Shares through the system chooser, without any package check.
						shareScreenshot();
						break;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

		});
	}

	/**
	 * Copies the whole file over channels. Returns false, without throwing, if opening a stream or
	 * transferring fails; an IOException can still escape from createNewFile or from close.
	 */
	public static boolean copyFile(File sourceFile, File destFile)
		throws IOException {
		if ((destFile != null) && !destFile.exists()) {
			destFile.createNewFile();
		}

		FileChannel source = null;
		FileChannel destination = null;

		try {
			source = new FileInputStream(sourceFile).getChannel();
			assert destFile != null;
			// Opening an output stream without append truncates an existing file, so a shorter new
			// image leaves no stale bytes behind.
			destination = new FileOutputStream(destFile).getChannel();
			// Transfers source.size() bytes starting at destination position 0.
			destination.transferFrom(source, 0, source.size());
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
		return true;
	}

	/**
	 * Returns null if the file cannot be opened or read.
	 */
	private Bitmap decodeSampledBitmap(File file) {
		Bitmap result = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the dimensions, filling outWidth and outHeight without
			// decoding pixels.
			options.inJustDecodeBounds = true;
			FileInputStream boundsStream = new FileInputStream(file);
			BitmapFactory.decodeStream(boundsStream, null, options);
			boundsStream.close();

			// Doubles the sample size while halving it again would leave both sides at least 300.
			// For a 1200x900 image: at scale 1, 600 and 450 both pass, so scale becomes 2; then
			// 300 passes but 225 fails, so the image is decoded at 600x450. If the bounds cannot
			// be read, outWidth is -1 and the scale stays 1.
			int scale = 1;
			while ((options.outWidth / scale / 2 >= 300) &&
				(options.outHeight / scale / 2 >= 300)) {
				scale *= 2;
			}

			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = scale;
			// A fresh stream is needed because the first one was read and closed.
			FileInputStream pixelStream = new FileInputStream(file);
			result = BitmapFactory.decodeStream(pixelStream, null, options2);
			pixelStream.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Turns horizontal flings into flipper navigation and keeps imagePath pointing at the
	 * displayed creation.
	 */
	class FlingListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (viewFlipper != null) {
				// A fling ending left of where it began shows the next image; one ending right
				// shows the previous; equal X does nothing.
				if (e1.getX() > e2.getX()) {
					viewFlipper.invalidate();
					viewFlipper.showNext();
					// Looks up the path by the displayed child index, which matches creations only
					// while the flipper children stay in list order.
					imagePath = CreationDisplayActivity.creations.get(viewFlipper.getDisplayedChild())
						.getAbsolutePath();
				}
				if (e1.getX() < e2.getX()) {
					viewFlipper.invalidate();
					viewFlipper.showPrevious();
					imagePath = CreationDisplayActivity.creations.get(viewFlipper.getDisplayedChild())
						.getAbsolutePath();
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	/**
	 * Sends the current image through the system chooser titled "Send via"; any failure is only
	 * printed.
	 */
	private void shareScreenshot() {
		try {
			Uri uri = getShareUri();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(share, "Send via"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Above API 22, the URI comes from the FileProvider whose authority is the R.string.provider
	 * resource; at API 22 and below, a plain file URI is used.
	 */
	private Uri getShareUri() {
		//get the uri of the image to be shared
		Uri uri;
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
			uri = FileProvider.getUriForFile(this, getString(R.string.provider),
				new File(imagePath));
		else
			uri = Uri.fromFile(new File(imagePath));
		return uri;
	}

	/**
	 * Returns true when the package manager knows the package; NameNotFoundException means it is
	 * not installed.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
}
