package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Media store entries for the files the app saves (Android 10 and later).
 */
public class FileHelper {
    /**
     * Registers a saved photo with the media store and returns its entry.
     */
    public static Uri addToMediaStore(Context context, File file) {
        return getContentUri(context, file, true);
    }

    /**
     * Returns the media store entry of an image (isImage) or video file, adding the entry if the
     * store has none.
     */
    public static Uri getContentUri(Context context, File file, boolean isImage) {
        Uri collection = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri uri = MediaFileUtils.findMediaUri(context, file.getAbsolutePath(), collection);
        if (uri != null) return uri;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, isImage ? "image/jpeg" : "video/mp4");
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return context.getContentResolver().insert(collection, values);
    }

    /**
     * The path as a user finds it on the phone's storage, relative to the storage root.
     */
    public static String getDisplayPath(Context context, File file) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        String path = file.getAbsolutePath();
        return path.startsWith(root) ? path.substring(root.length()) : path;
    }
}
