/*
 * Deletes, finds and writes media files on Android storage, keeping the MediaStore index in step
 * with the files. deleteFile uses the extension to choose whether to remove an image row or a
 * video row through the content resolver, then deletes the file itself. findMediaUri turns a file
 * path into a MediaStore content URI by matching its DATA column. The other helpers check whether
 * a file exists, save a video thumbnail as a JPEG next to the video, copy an asset out to a file,
 * and pick a recording folder based on the SDK level.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MediaFileUtils {
    private static String                    drivePathPattern = "/[A-Za-z]:/[^:?\"><*]*";

    /**
     * A trailing separator is added before the check. A false result means either that the
     * directory already existed or that mkdirs failed.
     */
    public static boolean createDirectory(String dir) {
        if (!dir.endsWith(File.separator)) { dir = dir + File.separator; }
        File dirFile = new File(dir);
        if (dirFile.exists()) {
            return false;
        } else {
            boolean success = dirFile.mkdirs();
            Log.d("LgFile", "createDir: " + (success ? "成功" : "失败") + " " + dir);
            return success;
        }
    }

    /**
     * @param filePath 要删除的文件路径名
     * @return true if this file was deleted, false otherwise
     */
    public synchronized static boolean deleteFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;

        boolean recordDeleted = false;
        // The extension match is case-sensitive, so "a.JPG" skips both record branches and only
        // the plain file delete below runs.
        if (filePath.endsWith(".jpg") || filePath.endsWith(".png") || filePath.endsWith(".gif") || filePath.endsWith(".jpeg")) {
            recordDeleted = deleteImageRecord(context, filePath);
        } else if (filePath.endsWith(".mov") || filePath.endsWith(".avi") || filePath.endsWith(".mp4")) {
            recordDeleted = deleteVideoRecord(context, filePath);
        }

        File file;
        try {
            file = new File(filePath);
        } catch (Exception e)
        {
            return false;
        }
        // The record helpers delete the file directly when no MediaStore row matches it. In that
        // case the file is already gone and recordDeleted is returned. If the file still exists,
        // the result of File.delete is returned instead.
        return file.isFile() && file.exists() ? file.delete() : recordDeleted;
    }

    /**
     * Returns null when any argument is missing or empty, or when the file is not on disk.
     * Otherwise it returns the content URI of the first row whose DATA equals the file's absolute
     * path, or null if no row matches.
     */
    public static Uri findMediaUri(Context context, String videoPath, Uri mediaStoreUri) {
        if (context == null || videoPath == null || videoPath.equals("") || mediaStoreUri == null) {
            return null;
        }
        Uri media = null;
        // 读取数据库获取指定文件的资源
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) return null;

        // The DATA column holds absolute paths, so the absolute form of the path is what gets
        // matched.
        String absolutePath = videoFile.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(mediaStoreUri, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{absolutePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            media = Uri.withAppendedPath(mediaStoreUri, "" + videoId);
        }
        // The cursor is closed whether or not a row matched.
        if (cursor != null) cursor.close();

        return media;
    }

    /**
     * Looks on the internal volume first and then on the external one. When neither holds a row,
     * it falls back to deleting the file from disk.
     */
    private static boolean deleteVideoRecord(Context context, String videoPath) {
        if (context == null || TextUtils.isEmpty(videoPath)) return false;

        Uri queryUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
        boolean result = false;
        Uri mediaUri = findMediaUri(context, videoPath, queryUri);
        if (mediaUri == null) {
            queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            mediaUri = findMediaUri(context, videoPath, queryUri);
        }

        if (mediaUri != null) {
            // 如果找到这个资源删除
            ContentResolver resolver = context.getContentResolver();
            int resultInt = resolver.delete(mediaUri, null, null);
            // Success counts only when exactly one row was removed.
            result = resultInt == 1;
        } else {
            // 如果没有找到这个资源,删除本地文件
            result = new File(videoPath).delete();
        }
        Log.d("LgFile", "updateDatabase video: " + result + "  " + videoPath);
        return result;
    }

    /**
     * Only the external images volume is searched. If no row matches, the file is deleted
     * directly.
     */
    private static boolean deleteImageRecord(Context context, String imagePath) {

        if (TextUtils.isEmpty(imagePath)) return false;

        boolean result = false;
        long photoId;
        // 查询指定路径图片 ID
        ContentResolver cr = context.getContentResolver();
        Uri photoPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Images.ImageColumns._ID };
        String selection = MediaStore.Images.ImageColumns.DATA + "=?";
        String[] selectionArgs = { imagePath };
        String sortOrder = null;

        Cursor imageCursor = MediaStore.Images.Media.query(cr, photoPath, projection, selection, selectionArgs, sortOrder);
        if (imageCursor != null && imageCursor.moveToFirst()) {
            // Index 0 is safe here because the projection asks for the _ID column alone.
            int columnIndex = 0;
            photoId = imageCursor.getLong(columnIndex);
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);
            int resultInt = context.getContentResolver().delete(uri, null, null);
            result = resultInt == 1;
        } else {
            result = new File(imagePath).delete();
        }
        if (imageCursor != null) imageCursor.close();
        Log.d("LgFile", "updateDatabase image: " + result + " " + imagePath);
        return result;
    }

    /**
     * 判断文件是否存在
     *
     * @return 文件存在返回true，反之返回false
     */
    public static boolean fileExists(String path) {
        // A null or empty path gives false. A SecurityException thrown by exists() is logged and
        // also gives false.
        if (path == null || path.equals("")) return false;

        boolean bRet = false;
        try {
            if (new File(path).exists()) {
                bRet = true;
            }
        } catch (Exception e) {
            Log.e("LgFile", "IsExists() : " + e);
        }
        return bRet;
    }

    /**
     * 删除本地文件
     *
     * @param videoPath 要删除的文件路径
     * @return 文件删除成功返回true，反之返回false
     */
    public static boolean deleteLocalFile(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) return false;

        File videoFile;
        try {
            videoFile = new File(videoPath);
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
        // Returns true only when a regular file existed and was deleted, so directories and
        // missing paths give false.
        return videoFile.isFile() && videoFile.exists() && videoFile.delete();
    }

    /**
     * Writes a MINI_KIND thumbnail to "<videoPath>.pic", the name MediaGridAdapter loads for
     * videos and deletes with them. If no frame can be decoded, the bitmap is null and saveBitmap
     * returns false.
     */
    public static boolean saveVideoThumbnail(String videoPath) {
        if (videoPath == null || videoPath.equals("")) return false;

        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        return saveBitmap(bitmap, videoPath + ".pic");
    }

    /**
     * @param bmp      所操作的bit对象
     * @param fileName 保存的路径
     */
    public static boolean saveBitmap(Bitmap bmp, String fileName) {
        // Any existing file at the target is deleted first, then the bitmap is written as JPEG at
        // quality 100. Any exception yields false.
        if (bmp == null || fileName == null) return false;

        try {
            File file = new File(fileName);
            if (file.exists()) file.delete();

            try (FileOutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param context     上下文
     * @param assertName  assert文件加下文件名
     * @param newFilePath 要产生的文件的路径
     * @return 文件已存在或拷贝成功返回0, 参数无效返回-1, 拷贝失败返回-2
     */
    public static int copyAssetFile(Context context, String assertName, String newFilePath) {
        if (context == null || TextUtils.isEmpty(assertName) || TextUtils.isEmpty(newFilePath)) return -1;

        File newFile = new File(newFilePath);
        if (newFile.isDirectory()) {
            Log.e("LgFile", "模型拷贝失败(非文件地址): " + newFilePath);
            return -2;
        }
        // An existing target is reported as success without its contents being checked.
        if (newFile.exists()) {
            Log.w("LgFile", "模型已经存在,可以直接加载: assets/" + assertName + " -> " + "[" + newFile.isFile() + "]" + newFilePath);
            return 0;
        }
        long spanTm = System.currentTimeMillis();
        try (InputStream is = context.getAssets().open(assertName);
             FileOutputStream fos = new FileOutputStream(newFile)) {
            // Copies in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();

            Log.i("LgFile", "模型拷贝成功: " + (System.currentTimeMillis() - spanTm) + "ms   " + "assets/" + assertName + " -> " + newFilePath);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            // The partial output is removed so that a later call does not find it through the
            // exists check above and report success.
            newFile.delete();
            Log.e("LgFile", "模型拷贝失败(估计文件名错误): " + newFilePath);
            return -2;
        }
    }

    public static String getRecordingFolder(@NonNull Context context, String subFolder) {
        String recPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        // SDK 28 以上改用应用专属的外部存储目录
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            File dir = context.getExternalFilesDir(null);
            recPath = dir != null ? dir.getPath() : recPath;
        }

        // A subFolder is appended as a child path only; the directory is not created here.
        if (!TextUtils.isEmpty(subFolder))
        {
            File f = new File(recPath, subFolder);
            recPath = f.getAbsolutePath();
        }

        Log.d("LgFile", "getRecFolder: SDK:[" + Build.VERSION.SDK_INT + "/" + Build.VERSION_CODES.P + "]  Path:" + recPath);
        return recPath;
    }
}
