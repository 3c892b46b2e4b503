/*
 * Helpers for screens: the keyboard, taking or picking a photo, decoding photos small enough to
 * show and upload, saving a signature, reading form fields, formatting dates and addresses,
 * dialling, and clearing a closed job. getPictureOnActivity starts the camera or album for a
 * result and records the camera's target in Constants.mCamRequestedUri. getRealPathFromURI turns a
 * picked address into a path, and decodeFile shrinks the file. Request encryption and the storage
 * check pass their input straight through.
 */
package com.dalnetix.providerchina.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.providerchina.beans.general.CommonFields;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Utility {
    /**
     * The dialog shows these labels and the chosen one is matched by its text. A caller's items
     * must therefore reuse these constants to get an action; any other item does nothing.
     */
    public static final String TAKE_PHOTO = "拍照";
    public static final String FROM_ALBUM = "从相册选择";

    public static void hideKeyboardForce(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * No reply is kept on the device.
     */
    public static boolean requireStorage(String serviceName) {
        return false;
    }

    /**
     * Requests go to the server as they are: nothing says which values need a cipher.
     */
    public static <T> T encryptIfNeeded(T request, Class<T> type) {
        return request;
    }

    public static String encryptSingleStringIfNeeded(String value) {
        return value;
    }

    /**
     * A scaled-down copy for showing and uploading; null when the file is not a readable image.
     */
    public static Bitmap decodeFile(File file) {
        if (file == null || !file.exists()) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first pass reads only the size. An unreadable file gives a width and height of -1,
        // so the loop is skipped and the second decode returns null.
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int scale = 1;
        while (bounds.outWidth / scale > 1280 || bounds.outHeight / scale > 1280) scale *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Bitmap decodeFile(String path) {
        return StringUtil.isEmpty(path) ? null : decodeFile(new File(path));
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Asks the media store for the file path column. try-with-resources closes the cursor, and
        // it also accepts a null cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        }
        // With no row, the path part of the address is returned as it is.
        return uri.getPath();
    }

    /**
     * The camera (request 100) or the album (request 101), the user choosing.
     */
    public static void getPictureOnActivity(Activity activity) {
        // The file name is the current time in milliseconds plus .jpg, so photos taken in
        // different milliseconds get different files.
        getPictureOnActivity(activity, new CharSequence[]{TAKE_PHOTO, FROM_ALBUM}, System.currentTimeMillis() + ".jpg");
    }

    /**
     * Offers the given choices; a photo taken is written to DCIM/Camera under fileName, and its
     * place is kept in Constants.mCamRequestedUri.
     */
    public static void getPictureOnActivity(final Activity activity, final CharSequence[] items, final String fileName) {
        new AlertDialog.Builder(activity).setItems(items, (dialog, which) -> {
            if (TAKE_PHOTO.equals(items[which].toString())) {
                File dir = new File(Constants.ROOT_DIR, "DCIM/Camera");
                // mkdirs makes the folder and its parents, and does nothing if they already exist.
                dir.mkdirs();
                File file = new File(dir, fileName);
                // The plain file address is kept for reading the photo back. The camera gets a
                // FileProvider content address for the same file, under the package name plus
                // ".fileprovider", with write permission granted.
                Constants.mCamRequestedUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, 100);
            } else if (FROM_ALBUM.equals(items[which].toString())) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, 101);
            }
        }).show();
    }

    /**
     * Writes the signature as a PNG in the app's files and gives its path.
     */
    public static String saveSignatureToImage(Context context, Bitmap bitmap) {
        File file = new File(context.getFilesDir(), "signature_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored. Any write error returns null
            // instead of a path.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * An image view counts as empty until a picture's path is set as its tag.
     */
    public static boolean isImageViewEmpty(ImageView imageView) {
        return imageView.getTag() == null || StringUtil.isEmpty(imageView.getTag().toString());
    }

    public static boolean isEmpty(TextView textView) {
        return StringUtil.isEmpty(textView.getText().toString());
    }

    /**
     * month counts from 0, as the date picker gives it.
     */
    public static String getFormattedDate(int year, int month, int day) {
        // Locale.US keeps the digits ASCII. The year, month+1 and day are zero-padded to four, two
        // and two digits.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    /**
     * One unchecked item per name; ids count from 1.
     */
    public static List<CommonFields> getCommonFields(String[] names) {
        List<CommonFields> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Ids follow the array order from "1", and an empty array gives an empty list.
            list.add(new CommonFields(String.valueOf(i + 1), names[i]));
        }
        return list;
    }

    public static void dialNumber(Context context, String number) {
        // ACTION_DIAL opens the dialer with the number filled in but places no call. NEW_TASK lets
        // a context that is not a screen start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Drops the province and city from an address, keeping the part the driver looks for.
     */
    public static String cutSomeCitysName(String address) {
        if (address == null) return "";
        String rest = address;
        for (String mark : new String[]{"省", "市"}) {
            int index = rest.indexOf(mark);
            // Each mark cuts once, at its first occurrence, and only if text follows it. "A省B市C"
            // becomes "B市C" and then "C", while an address that ends in a mark keeps that mark.
            if (index >= 0 && index < rest.length() - 1) rest = rest.substring(index + 1);
        }
        return rest;
    }

    /**
     * A job whose last status closed it (done, failed or finished) no longer holds the driver.
     */
    public static void checkJobIsFinished(Activity activity) {
        String status = PrefUtils.getSharedPrefString(activity, "status_id");
        // Any other status, including the empty one left after a reset, leaves the job keys as
        // they are.
        if ("4".equals(status) || "22".equals(status) || "23".equals(status)) {
            PrefUtils.markJobCompleteAndClareOldJobPreference(activity);
        }
    }
}
