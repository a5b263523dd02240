/*
 * Lets the user pick an image through the system picker and copies it into the app cache. show
 * first asks for the read permission when it is missing. The host activity must forward
 * onRequestPermissionsResult and onActivityResult here; those launch the picker and do the copy.
 * The Callback gets onStart, then either onSuccess with the file or onError.
 */
package com.pelveto.lib.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片: the system's image picker; the picture is copied into a file of the app.
 */
public class ImagePicker {
    /**
     * Request codes that let this class ignore results of the host's other requests.
     */
    private static final int REQUEST_PICK = 9001;
    private static final int REQUEST_PERMISSION = 9002;
    /**
     * From API 33, image reads need READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
     */
    private static final String PERMISSION = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

    private final Activity mActivity;
    private final Callback mCallback;

    public ImagePicker(Activity activity, Callback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void show() {
        if (mActivity.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            pick();
        } else {
            mActivity.requestPermissions(new String[]{PERMISSION}, REQUEST_PERMISSION);
        }
    }

    private void pick() {
        mActivity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested, so only the first result counts; a denial ends
        // silently with no callback.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pick();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, an unrelated request code or a missing intent returns with no callback.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null) return;
        mCallback.onStart();
        // Named from the current time in milliseconds and given .jpg whatever the picked type is;
        // the copy runs on the calling thread.
        File file = new File(mActivity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            // Any exception while opening or copying lands here, and a partly written file stays
            // in the cache.
            mCallback.onError(e);
            return;
        }
        mCallback.onSuccess(file);
    }

    public static abstract class Callback {
        protected final Context context;

        public Callback(Context context) {
            this.context = context;
        }

        public abstract void onStart();

        public abstract void onSuccess(File outputFile);

        public abstract void onError(Throwable e);
    }
}
