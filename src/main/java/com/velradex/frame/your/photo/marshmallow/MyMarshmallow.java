/*
 * Handles runtime permissions for storage and camera on Android 6.0 (API 23) and later. initialize
 * stores the app name. On newer devices it batches under request code 34 the camera and storage
 * permissions still worth asking for, and it starts the ExitPageLoader refresh at once when
 * storage is already granted or the device is older. checkStoragePermission and
 * showPermissionDialog ask for a single permission under code 33, first showing an in-app
 * explanation when Android says a rationale should be shown, and they record which permission in
 * the static permissionType. The host activity must pass its permission results to
 * handlePermissionResult, which toasts a hint, offers the app settings, or calls the listener and
 * starts the refresh.
 */
package com.velradex.frame.your.photo.marshmallow;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velradex.frame.your.photo.exitpage.ExitPageLoader;

import java.util.ArrayList;

public class MyMarshmallow {
    public interface OnRequestPermissionResultListener {
        void onStoragePermissionGranted();
        void onCameraPermissionGranted();
    }
    /**
     * Code of the last single request: 0 write, 1 read, 2 camera, as in showPermissionDialog's
     * switch. handlePermissionResult reads it for code 33 results.
     */
    private static int permissionType;
    private static String appName="Funny Photo Editor";
    /**
     * Used only on the batch path. Its order READ, WRITE, CAMERA does not follow the 0/1/2 codes
     * kept in permissionType.
     */
    private enum PermissionType {
        READ,
        WRITE,
        CAMERA
    }

    /**
     * Permissions sent in the last batch, in the order of the requested array.
     * handlePermissionResult maps result index i back to entry i. The list is created in
     * initialize, so handling a code 34 result needs initialize to have run.
     */
    private static ArrayList<PermissionType> pendingPermissions;
    private static boolean isMarshmallowOrLater = false;

    /**
     * These defaults use the default appName. buildMessages replaces them once initialize sets the
     * real name.
     */
    private static String storageMessage = "To Use Your Photos in this App, " + "allow " + appName + " to Access Storage";
    private static String cameraMessage = "To Capture Photos using your device Camera, " + "allow " + appName + " to Capture photos";

    /**
     * Opens this app's system details page, where the user can turn permissions on by hand, and a
     * toast points to the Permissions entry. NO_HISTORY keeps the settings screen out of the back
     * stack. A null activity does nothing.
     */
    private static void openAppSettings(final Activity hostActivity){



        if (hostActivity != null){
            Intent i = new Intent();
            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            i.addCategory("android.intent.category.DEFAULT");
            i.setData(Uri.parse("package:" + hostActivity.getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            hostActivity.startActivity(i);
            Toast.makeText(hostActivity, "Click on Permissions",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shown after a denial for which Android no longer gives a rationale, when the system prompt
     * will not appear again. OK leads to the settings page; Cancel only closes the dialog.
     */
    private static void showSettingsDialog(final Activity hostActivity, String message) {


        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setMessage(message);
        builder.setTitle(appName);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(hostActivity);

            }

        });
        builder.setNegativeButton("Cancel", null);
        builder.show();

    }
    /**
     * The context must be an Activity, because it is cast for the permission calls. An unknown
     * type falls back to READ with an empty hint. When a rationale should be shown, a custom
     * dialog shows the message with Not Now and Continue; otherwise the system request goes out at
     * once. Both paths use request code 33.
     */
    private static void showPermissionDialog(Context context, int permissionType, String message) {
        final Activity hostActivity = (Activity) context;

        final String permissionToRequest;
        final String hintMessage;
        switch (permissionType) {
            case 1:
                permissionToRequest = Manifest.permission.READ_EXTERNAL_STORAGE;
                hintMessage = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
                break;
            case 0:
                permissionToRequest = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                hintMessage = "Sorry.. images can not be stored, please allow storage permission in app settings";
                break;
            case 2:
                permissionToRequest = Manifest.permission.CAMERA;
                hintMessage = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                break;
            default:
                permissionToRequest = Manifest.permission.READ_EXTERNAL_STORAGE;
                hintMessage = "";
                break;

        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, permissionToRequest)) {
            final Dialog dialog = new Dialog(hostActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

                LinearLayout lin = new LinearLayout(hostActivity);
                lin.setOrientation(LinearLayout.VERTICAL);
                lin.setBackgroundColor(Color.WHITE);

                lin.setPadding(20, 20, 20, 20);
                LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ps.setMargins(0, 20, 0, 10);
                final TextView dialogtext = new TextView(hostActivity);
                dialogtext.setLayoutParams(ps);
                dialogtext.setTextColor(Color.BLACK);
                dialogtext.setGravity(Gravity.CENTER);
                lin.addView(dialogtext);

                LinearLayout lin1 = new LinearLayout(hostActivity);
                lin1.setOrientation(LinearLayout.HORIZONTAL);
                lin1.setBackgroundColor(Color.WHITE);
                // A weight sum of 2 with weight 1 on each button gives the two buttons equal
                // halves of the row.
                lin1.setWeightSum(2);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 30,0,30);
                lin1.setLayoutParams(params);
                String continue_text = "Continue";
                String not_now_text = "Not Now";

                final TextView not_now = new TextView(hostActivity);
                not_now.setText(not_now_text);
                not_now.setTextSize(20.0f);
                LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
                not_now.setLayoutParams(p1);
                not_now.setTextColor(Color.parseColor("#009688"));
                not_now.setGravity(Gravity.CENTER);
                not_now.setTypeface(Typeface.DEFAULT_BOLD);
                lin1.addView(not_now);

                final TextView continue1 = new TextView(hostActivity);
                continue1.setText(continue_text);
                continue1.setTextSize(20.0f);
                continue1.setTypeface(Typeface.DEFAULT_BOLD);
                continue1.setGravity(Gravity.CENTER);
                continue1.setTextColor(Color.parseColor("#009688"));
                LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
                continue1.setLayoutParams(p2);
                lin1.addView(continue1);

                lin.addView(lin1);


            dialog.setContentView(lin);
            dialogtext.setText(message);


                not_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Not Now makes no request; it only toasts the hint about what will not
                        // work.
                        Toast.makeText(hostActivity, hintMessage,Toast.LENGTH_SHORT).show();
                    }
                });
                continue1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            dialog.dismiss();
                        }
                        finally {
                            // Waits 100 ms after dismissing the explanation dialog, so the system
                            // prompt is not opened while that dialog is still closing.
                            Handler hand = new Handler();
                            hand.postDelayed(new Runnable(){
                                @Override
                                public void run() {
                                    // Uses the same code 33 as the direct request, so the result
                                    // reaches the single-request branch.
                                    ActivityCompat.requestPermissions(hostActivity, new String[]{permissionToRequest}, 33 );
                                }

                            }, 100);



                        }
                    }
                });


            dialog.show();

        } else ActivityCompat.requestPermissions(hostActivity, new String[] {permissionToRequest}, 33);
    }

    /**
     * Turns the pending types into permission strings in the same order and asks for all of them
     * under code 34; an empty list requests nothing. The order matters because
     * handlePermissionResult pairs results with pendingPermissions by index.
     */
    private static void requestPermissions(Activity hostActivity, ArrayList<PermissionType> permissions) {
        if (permissions.size() > 0) {
            String[] permissionsToRequest = new String[permissions.size()];

            for (int i = 0; i < permissionsToRequest.length; i++) {
                PermissionType permission = permissions.get(i);
                if (permission == PermissionType.READ) permissionsToRequest[i] = Manifest.permission.READ_EXTERNAL_STORAGE;
                else if (permission == PermissionType.WRITE) permissionsToRequest[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                else if (permission == PermissionType.CAMERA) permissionsToRequest[i] = Manifest.permission.CAMERA;
            }

            ActivityCompat.requestPermissions(hostActivity, permissionsToRequest, 34);
        }
    }

    /**
     * Must run before a code 34 result is handled. On the first run every missing permission is
     * asked for; on later runs one is asked only while Android says a rationale may be shown,
     * which is false after a permanent denial, so the user is not prompted again. Storage counts
     * as missing when either READ or WRITE is not granted, and it goes into the batch as the
     * single READ entry.
     */
    public static void initialize(Activity hostActivity, String applicationName) {
        appName = applicationName;
        buildMessages();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(hostActivity);
        // A missing key reads as true, so a fresh install counts as the first run.
        boolean firstTime = sharedPrefs.getBoolean("first_time", true);
        isMarshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        pendingPermissions = new ArrayList<>();
        if (!isMarshmallowOrLater) {
            ExitPageLoader.refreshInBackground(hostActivity);
        } else {
            //ask on the first run, or later only while a rationale may still be shown
            boolean mayAsk = false, mayAskWrite = false;
            if (ActivityCompat.checkSelfPermission(hostActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // For example, on a later launch after the user denied the camera and chose not to
                // be asked again, firstTime and the rationale are both false, so the camera is
                // left out.
                mayAsk = (firstTime || ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, Manifest.permission.CAMERA));

                if (mayAsk) {
                    pendingPermissions.add(PermissionType.CAMERA);
                }
            }

            if (ActivityCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mayAsk = (firstTime || ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE));
                mayAskWrite = (firstTime || ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE));

                if (mayAsk || mayAskWrite) {
                    pendingPermissions.add(PermissionType.READ);
                }
            } else {
                // Storage is already granted, so the refresh starts now; no grant result will
                // arrive to start it.
                ExitPageLoader.refreshInBackground(hostActivity);
            }

            if (pendingPermissions.size() > 0) requestPermissions(hostActivity, pendingPermissions);

            // Cleared only on Android 6.0 or later, after the first batch has been sent.
            if (firstTime) sharedPrefs.edit().putBoolean("first_time", false).apply();
        }
    }

    private static void buildMessages() {
        storageMessage = "To Store/Get Photos from your device, " + "allow " + appName + " to Access photos";
        cameraMessage = "To Capture Photos using your device Camera, " + "allow " + appName + " to Capture photos";
    }

    public interface OnPermissionRequestListener {
        void onPermissionAvailable();
    }

    /**
     * Calls the listener at once when the device is older than Android 6.0 or both READ and WRITE
     * are granted. Otherwise it requests READ with code 1. A later grant reaches the caller
     * through onStoragePermissionGranted in handlePermissionResult, not through this listener.
     */
    public static void checkStoragePermission(Activity launcherActivity, OnPermissionRequestListener listener) {
        isMarshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (!isMarshmallowOrLater || (ActivityCompat.checkSelfPermission(launcherActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(launcherActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            listener.onPermissionAvailable();
        } else {
            permissionType = 1;
            showPermissionDialog(launcherActivity,permissionType, storageMessage);
        }
    }

    /**
     * Returns true only for request codes 33 and 34, so the caller can tell whether the result
     * belonged to this helper. For 34, each result is matched to pendingPermissions by position. A
     * denial with a rationale toasts a hint, a denial without one is silent, and a storage grant
     * starts the refresh.
     */
    public static boolean handlePermissionResult(@NonNull Activity hostActivity, int requestCode, @NonNull String[] permissions, int[] grantResults, @NonNull OnRequestPermissionResultListener listener) {
        boolean handled = false;
        boolean showRationale = false;
        String hintMessage = "";
        if (requestCode == 34) { //multiple permission request
            for (int i = 0; i < permissions.length; i++) {

                String permission = permissions[i];
                PermissionType permissionType = pendingPermissions.get(i);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    showRationale = ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, permission);
                    if (showRationale) {


                        switch (permissionType) {
                            case READ:
                                hintMessage = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
                                Toast.makeText(hostActivity, hintMessage,Toast.LENGTH_LONG).show();
                                break;
                            case WRITE:
                                hintMessage = "Sorry.. images can not be stored, please allow storage permission in app settings";
                                Toast.makeText(hostActivity, hintMessage,Toast.LENGTH_LONG).show();
                                break;
                            case CAMERA:
                                hintMessage = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                                Toast.makeText(hostActivity, hintMessage,Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;


                        }

                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // A storage grant starts the background refresh unless adsSaved is set. The
                    // listener is never called on this batch path.
                    if (permissionType == PermissionType.READ || permissionType == PermissionType.WRITE) {
                        if (!ExitPageLoader.adsSaved) {
                            ExitPageLoader.refreshInBackground(hostActivity);
                        }
                    }
                }
            }

            handled = true;
        } else if (requestCode == 33) { //single permission request
            // The outcome is dispatched on the static permissionType, i.e. whatever the last
            // showPermissionDialog request was for. A request that was cut off has empty arrays
            // and leads to nothing.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                switch (permissionType) {

                    case 0:
                        // Both storage codes call the storage listener and then, as on the batch
                        // path, start the refresh unless adsSaved is set.
                        listener.onStoragePermissionGranted();
                        if (!ExitPageLoader.adsSaved) {
                            ExitPageLoader.refreshInBackground(hostActivity);

                        }

                        break;
                    case 1:
                        listener.onStoragePermissionGranted();
                        if (!ExitPageLoader.adsSaved) {
                            ExitPageLoader.refreshInBackground(hostActivity);

                        }
                        break;
                    case 2:
                        listener.onCameraPermissionGranted();
                        break;
                    default:
                        break;
                }
            }
            else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                // While a rationale is still allowed, a toast explains the denial; otherwise the
                // user chose not to be asked again and is offered the app settings.
                showRationale = ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, permissions[0]);
                if (showRationale) {
                    // Reset to null so that an unknown permissionType shows no toast.
                    hintMessage=null;

                    switch (permissionType) {
                        case 0:
                            hintMessage = "Sorry.. images can not be stored, please allow storage permission in app settings";
                            break;
                        case 1:
                            hintMessage = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
                            break;
                        case 2:
                            hintMessage = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                            break;
                        default:
                            break;
                    }

                    if(hintMessage!=null)
                        Toast.makeText(hostActivity, hintMessage,Toast.LENGTH_LONG).show();

                }
                else{

                    // For example, a camera denial with don't-ask-again gives showRationale false
                    // and permissionType 2, so the camera settings dialog opens.
                    switch (permissionType) {

                        case 0:
                            String for_write = "You need to allow Access to Storage for Store images";
                            showSettingsDialog(hostActivity, for_write);
                            break;
                        case 1:
                            String for_read = "You need to allow Access to Storage to use your images in this App";
                            showSettingsDialog(hostActivity, for_read);
                            break;
                        case 2:
                            String for_camera = "You need to allow Access to Camera to capture images in this App ";
                            showSettingsDialog(hostActivity, for_camera);
                            break;
                        default:
                            break;
                    }

                }
            }

            handled = true;
        }
        // False for any other request code, which leaves the result to the caller.
        return handled;
    }
}
