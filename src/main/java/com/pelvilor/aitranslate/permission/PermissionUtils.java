package com.pelvilor.aitranslate.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks and asks for the camera and image permissions. The answer arrives in the calling
 * activity's onRequestPermissionsResult, which opens the next screen once access is granted.
 */
public class PermissionUtils {
    public static final int CAMERA_REQUEST_CODE = 100;
    public static final int MEDIA_REQUEST_CODE = 101;

    // Android 13 split reading images out of the storage permission.
    private static final String MEDIA_PERMISSION = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

    public static boolean isCameraPermissionGranted(Context context) {
        return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
    }

    public static boolean isMediaPermissionGranted(Context context) {
        return context.checkSelfPermission(MEDIA_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestMediaPermission(Activity activity) {
        activity.requestPermissions(new String[]{MEDIA_PERMISSION}, MEDIA_REQUEST_CODE);
    }
}
