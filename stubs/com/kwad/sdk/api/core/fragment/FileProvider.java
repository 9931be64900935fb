/* Stand-in for the Kuaishou SDK's FileProvider: builds a content:// URI naming the file; serves nothing. */
package com.kwad.sdk.api.core.fragment;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        Uri uri = new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
        Log.i("FileProvider", "getUriForFile " + file + " -> " + uri);
        return uri;
    }
}
