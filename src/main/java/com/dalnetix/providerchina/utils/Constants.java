/*
 * Shared static values for photo capture: the file the camera was last told to write, and the
 * storage root its folder sits under.
 */
package com.dalnetix.providerchina.utils;

import android.net.Uri;
import android.os.Environment;

public class Constants {
    /** Where the camera was asked to write the last photo. */
    public static Uri mCamRequestedUri;
    /** Root of the shared storage, holding DCIM/Camera. */
    public static String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
}
