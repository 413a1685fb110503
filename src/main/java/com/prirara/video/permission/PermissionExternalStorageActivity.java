/*
 * Asks for external storage permission for a pending action, then reports the outcome to the
 * listener taken from ConfigHolder and closes itself: deliverEntity when the permission is held,
 * clearBusy when it is refused. onCreate reports at once if the permission is already held,
 * otherwise it shows a dialog whose positive button starts the system request.
 * onRequestPermissionsResult handles the answer, and when the system will no longer ask, a second
 * dialog offers the app settings screen. onResume re-checks the permission on return from
 * settings.
 */
package com.prirara.video.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import app.share.DownloadTaskCallback;
import app.share.core.config.ConfigHolder;

import c.c.a.b.m1.AppUtils;

import com.twittok.video.R;

public class PermissionExternalStorageActivity extends FragmentActivity {
    /**
     * Set only by openAppSettings and cleared by onResume, so the resume that follows onCreate is
     * ignored and only the first resume after settings re-checks.
     */
    public boolean returnedFromSettings = false;
    /**
     * Cast to DownloadTaskCallback at each use. Each path that closes the activity first calls one
     * of deliverEntity or clearBusy on it.
     */
    public ConfigHolder.ConfigListener permissionCallback;
    public String actionName = "";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-activity Context. The action name
     * travels under the "actionStr" extra and fills the dialog and toast text.
     */
    public static void start(Context context, String actionName) {
        Intent starter = new Intent(context, PermissionExternalStorageActivity.class);
        starter.putExtra("actionStr", actionName);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionCallback = ConfigHolder.instance.listener;
        actionName = getIntent().getStringExtra("actionStr");
        // If the permission is already held, success is reported and the activity closes without
        // showing any UI.
        boolean hasStoragePermission = this.hasStoragePermission();
        if (!hasStoragePermission) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Together with the ignored back press, this forces a button choice, so the listener
            // is always told the outcome.
            builder.setCancelable(false);
            builder.setTitle(R.string.permission_need_dialog_title);
            builder.setMessage(String.format(getString(R.string.request_external_storage_failed_toast), actionName));
            builder.setPositiveButton(R.string.permission_need_dialog_pos, this::requestStoragePermission);
            builder.setNegativeButton(R.string.permission_need_dialog_neg, (dialog, which) -> {
                Toast.makeText(PermissionExternalStorageActivity.this, String.format(getString(R.string.request_external_storage_failed_toast), actionName), Toast.LENGTH_SHORT).show();
                ((DownloadTaskCallback) permissionCallback).clearBusy();
                finish();
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            ((DownloadTaskCallback) permissionCallback).deliverEntity();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0x1:
                String toastText;
                // The platform delivers empty results when the request is interrupted; this counts
                // as a failure.
                if (grantResults.length == 0) {
                    toastText = String.format(getString(R.string.request_external_storage_failed_toast), actionName);
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((DownloadTaskCallback) permissionCallback).deliverEntity();
                    finish();
                    break;
                } else {
                    // Only the first permission's result decides the outcome.
                    String perm = permissions[0];
                    // Below M there is no rationale check, so the request simply counts as failed.
                    boolean showRequestPermissionRationale = true;
                    // A false rationale after a denial means the system dialog will not be shown
                    // again, so only the settings screen can grant the permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRequestPermissionRationale = shouldShowRequestPermissionRationale(perm);
                    }
                    if (!showRequestPermissionRationale) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setCancelable(false);
                        builder.setTitle(R.string.permission_require_dialog_title);
                        builder.setMessage(String.format(getString(R.string.request_external_storage_failed_toast), actionName));
                        builder.setPositiveButton(R.string.permission_require_dialog_pos, this::openAppSettings);
                        builder.setNegativeButton(R.string.permission_require_dialog_neg, (dialog, which) -> {
                            ((DownloadTaskCallback) permissionCallback).clearBusy();
                            finish();
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // Returns without finishing; the outcome is reported from a dialog button
                        // or from onResume after settings.
                        return;
                    } else {
                        toastText = String.format(getString(R.string.request_external_storage_failed_toast), actionName);
                    }
                }

                Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
                ((DownloadTaskCallback) permissionCallback).clearBusy();

                finish();
                break;
        }

    }

    public void requestStoragePermission(DialogInterface dialog, int which) {
        boolean hasStoragePermission = this.hasStoragePermission();
        if (!hasStoragePermission) {
            // Request code 1 is the only code onRequestPermissionsResult handles; the answer
            // arrives there later.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x1);
        }
    }


    public void openAppSettings(DialogInterface dialog, int which) {
        // Set before launching settings so the next onResume knows to re-check.
        returnedFromSettings = true;
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens the details page of this app rather than of another one.
        i.setData(Uri.fromParts("package", this.getPackageName(), null));
        startActivity(i);
    }


    @Override
    public void onResume() {
        // Back from the app settings screen: report whether the permission is now granted.
        if (returnedFromSettings) {
            returnedFromSettings = false;
            boolean hasStoragePermission = this.hasStoragePermission();
            if (hasStoragePermission) {
                ((DownloadTaskCallback) permissionCallback).deliverEntity();
            } else {
                ((DownloadTaskCallback) permissionCallback).clearBusy();
            }
            finish();
        }

        super.onResume();
    }

    public boolean hasStoragePermission() {
        // Only the write permission is checked here, though both read and write are requested.
        return AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    @Override
    public void finish() {
        super.finish();

        // Replaces the default window animation with a fade when this activity closes.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        // The same fade applies when settings or any other activity is opened from here.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * With both dialogs non-cancelable, the only ways out are the dialog buttons, the permission
     * result or the return from settings.
     */
    @Override
    public void onBackPressed() {
        // Back presses are ignored.
    }
}
