/*
 * Groups static Android helpers that callers use without creating an instance: view sizing and
 * drawn backgrounds, window full-screen and immersive flags, sharing files through a chooser,
 * MediaStore and FileProvider URI lookup, toasts, status-bar height, byte, time and size
 * formatting, Wi-Fi name lookup, activity launching, WebView setup, notch detection and opening a
 * permission settings page. Several entry points chain to helpers that try sources in a fixed
 * order and stop at the first usable result: status-bar height, notch checks, media URIs and
 * settings screens. The only mutable shared state is the static toast reference, which showToast
 * and cancelToast both reset.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Compares looper identity; myLooper() is null on a thread without a looper, so such threads
     * return false.
     */
    public static boolean isMainThread(){
        return Looper.getMainLooper() == Looper.myLooper();
    }


    /**
     * Returns the text after the last dot, e.g. "a.b.Widget" gives "Widget" and "Widget" gives
     * itself; null or empty input gives null, and "." also gives null because split drops trailing
     * empty strings and leaves an empty array.
     */
    public static String getSimpleName(String name){
        String[] simpleArray = null;
        if(name != null && !name.equals("")){
            simpleArray = name.split("\\.");
        }

        if(simpleArray == null || simpleArray.length <= 0){
            return null;
        }

        int count = simpleArray.length;
        return simpleArray[count - 1];
    }

    /**
     * Compares only the last dot-separated segment, ignoring case, so "com.x.MainActivity" matches
     * "mainactivity"; a null candidate never matches, and an empty class name or no candidates
     * return false.
     */
    public static boolean isSimpleNameIn(String className, String... simpleNames){
        String simpleName = getSimpleName(className);
        if(simpleName == null || simpleName.equals(""))
            return false;

        if(simpleNames == null || simpleNames.length == 0)
            return false;

        for(String sin : simpleNames){
            if(simpleName.equalsIgnoreCase(sin)){
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces the view's layout params with a fixed pixel size plus left and top margins; the
     * casts truncate toward zero, so 10.9 becomes 10, and right and bottom margins are always 0.
     */
    public static void setViewLayout(float x, float y, float width, float height, View view){
        if(view == null)
            return;

        FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams((int) width, (int) height);
        ps.setMargins((int) x, (int) y, 0, 0);
        view.setLayoutParams(ps);
    }

    public static void setAbsViewSize(float x, float y, float width, float height, View view){
        if(view == null)
            return;

        // Builds list-item layout params of the truncated width and height and replaces whatever
        // params the view had.
        AbsListView.LayoutParams ps = new AbsListView.LayoutParams((int) width, (int) height);
        view.setLayoutParams(ps);
    }


    //android的颜色值：0xFFFFFFFF : 这离第0位表示 ARGB 的 "透明度Alpha"，余下的3组依此类推为 "Red 红"，"Green 绿"，"Blue 蓝"。
    public static void setRoundedBackground(int fillColor, int strokeWidth, int strokeColor, float cornerRadius, View view){
        // Builds a new GradientDrawable on each call, so views never share one instance; the
        // single radius is applied to all four corners, in pixels.
        if(view == null)
            return;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        view.setBackground(drawable);
    }

    // 0左上上下  1右上上下  2右下上下  3左下上下
    public static void setBackgroundWithRadii(int fillColor, int strokeWidth, int strokeColor, float[] cornerRadii, View view){
        // GradientDrawable reads the array as x/y radius pairs per corner, so it needs eight
        // values in the corner order given above.
        if(view == null)
            return;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadii(cornerRadii);
        drawable.setStroke(strokeWidth, strokeColor);
        view.setBackground(drawable);
    }


    public static void setStateBackground(Context ctx, View view, int resIdNormal, int resIdPressed){
        // Zero resource IDs are rejected up front; a negative ID passes this guard but leaves its
        // drawable null.
        if(ctx == null || view == null || resIdNormal == 0 || resIdPressed == 0 )
            return;

        //状态背景
        StateListDrawable mStateListDrawable = new StateListDrawable();

        //按钮未点击前的图片
        Drawable mBitmapNormal = null;
        if(resIdNormal >=0 )
            mBitmapNormal = ctx.getResources().getDrawable(resIdNormal);

        //按钮点击后的图片
        Drawable mBitmapPressed = null;
        if(resIdPressed >= 0)
            mBitmapPressed = ctx.getResources().getDrawable(resIdPressed);


        // StateListDrawable picks the first entry whose states all match, so pressed+enabled must
        // be added before enabled-only and the empty set last as the catch-all; reordering would
        // hide the pressed image.
        mStateListDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, mBitmapPressed);
        mStateListDrawable.addState(new int[] { android.R.attr.state_enabled }, mBitmapNormal);
        mStateListDrawable.addState(new int[] {}, mBitmapNormal);

        view.setBackground(mStateListDrawable);
    }

    public static void setTextColorState(Context ctx, TextView view, int colorNormal, int colorPressed){
        if(ctx == null || view == null)
            return;

        //选择器state_pressed当按钮被触摸时起作用
        int[][] stateArray = new int[3][];
        //被触摸时颜色
        stateArray[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
        //可用时颜色
        stateArray[1] = new int[] { android.R.attr.state_enabled };
        //初始时颜色
        stateArray[2] = new int[] {};
        // Colours line up by index with stateArray; as with drawables the first matching row wins,
        // so the pressed colour must stay first and the empty row last.
        int[] colorArray = new int[]{colorPressed, colorNormal, colorNormal};
        ColorStateList colorList = new ColorStateList(stateArray, colorArray);
        view.setTextColor(colorList);
    }

    //全屏：true为沉浸式全屏,false为取消全屏
    public static void setFullScreen(Activity act, boolean full){
        // act must be non-null. With full, the window lays out under the status bar with a
        // transparent status bar (translucent before LOLLIPOP) and setImmersiveMode then hides the
        // bars; without it, system UI flags reset to visible. In both cases FLAG_FULLSCREEN and
        // FLAG_LAYOUT_NO_LIMITS are cleared and, from LOLLIPOP on, the navigation bar is painted
        // opaque black.
        Window window =act.getWindow();
        if(full){
            final WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Lets the window draw into a display cutout on the short screen edges once the
                // bars are hidden.
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            //ｓｙｓｔｅｍｕｉ
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

        }
        else{
            final WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(0xFF000000);
        }

        // Runs after the window attributes above are applied, so the immersive flags are the last
        // system UI change made.
        if (full) CommonUtils.setImmersiveMode(act);
    }

    //设置沉浸式,不要状态栏和导航栏
    public static void setImmersiveMode(Activity act){
        // On HONEYCOMB or earlier nothing changes. From KITKAT on, IMMERSIVE_STICKY keeps both
        // bars hidden; an edge swipe shows them briefly and they hide again on their own.
        Window window = act.getWindow();
        //全屏显示
        if((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)){
            View v = window.getDecorView();
            v.setSystemUiVisibility(View.GONE);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //沉浸式效果
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public static int shareVideo(Context ctx, String videoPath, String title){
        // Return codes: -1 for a null context or path, -2 when no content URI could be made, 0
        // once the chooser is started. Before N a MediaStore URI is looked up, internal table
        // first and then external; from N on a FileProvider URI is built, whose authority must be
        // the package name plus ".fileprovider" as declared in the manifest, and getUriForFile
        // throws IllegalArgumentException for a path the provider does not cover.
        if(ctx == null || videoPath == null)
            return -1;

        Uri imageUri;
        // mediaWay only records which route produced the URI for the log line: 0 internal, 1
        // external, 2 FileProvider.
        int mediaWay = -1;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mediaWay = 0;
            imageUri = CommonUtils.getMediaUri(ctx, videoPath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);

            if(imageUri == null) {
                mediaWay = 1;
                imageUri = CommonUtils.getMediaUri(ctx, videoPath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

            }
        } else {
            mediaWay = 2;
            String fileProviderStr = ctx.getPackageName() + ".fileprovider";
            imageUri = FileProvider.getUriForFile(ctx, fileProviderStr, new File(videoPath));
        }

        if(imageUri == null) {
            return -2;
        }

        Log.d("lgUtil", "ShareVideos: [" + mediaWay + "]:" + imageUri);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The grant flags let the receiving app read the content URI without holding a storage
        // permission of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType("video/*");
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
        ctx.startActivity(Intent.createChooser(shareIntent, title));

        return 0;
    }

    //多文件分享
    public static int shareImages(Activity ctx, ArrayList<String> pathArray, String title, int requestCode){
        // Each path is resolved on its own and paths that yield no URI are skipped silently, so
        // with three paths of which one is missing, two URIs are shared. Before N the external
        // image table is tried before the internal one, the reverse of shareVideo. Returns -1 for
        // null arguments, -2 when nothing resolved, else 0.
        if(ctx == null || pathArray == null)
            return -1;

        Intent shareIntent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<>();
        for(String path : pathArray){
            Uri imageUri;
            int mediaWay = -1;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mediaWay = 0;
                imageUri = getMediaUriFallback(ctx, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if(imageUri == null) {
                    mediaWay = 1;
                    imageUri = getMediaUriFallback(ctx, path, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                }
            } else {
                mediaWay = 2;
                String fileProviderStr = ctx.getPackageName() + ".fileprovider";
                imageUri = FileProvider.getUriForFile(ctx, fileProviderStr, new File(path));
            }

            if(imageUri == null) {
                continue;
            }

            imageUris.add(imageUri);
            Log.d("lgUtil", "ShareImages: [" + mediaWay + "]:" + imageUri);
        }

        if(imageUris.size() == 0){
            return -2;
        }else if(imageUris.size() == 1){
            shareIntent.setAction(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUris.get(0));
            ctx.startActivity(Intent.createChooser(shareIntent, title));
        }else {
            shareIntent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, imageUris);
            ctx.startActivity(Intent.createChooser(shareIntent, title));
        }

        return 0;
    }

    //兼容都用
    public static Uri getMediaUri(Context ctx, String mediaPath, Uri cpUri){
        // Returns null for missing arguments or a file that does not exist. Below Q it searches
        // cpUri for a row whose DATA column equals the absolute path and appends that row's _ID,
        // e.g. id 42 gives cpUri + "/42"; with no row it inserts one holding only the path and
        // returns the new row's URI, which is null if the insert fails. From Q on it hands off to
        // FileHelper.getContentUri with false, where the fallback variant passes true.
        if(ctx == null || mediaPath == null || mediaPath.equals("") || cpUri == null){
            return null;
        }

        File mediaFile = new File(mediaPath);
        if(mediaFile.exists() == false){
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String path = mediaFile.getAbsolutePath();
            Cursor cursor = ctx.getContentResolver().query(cpUri, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{ path }, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse(cpUri.toString());
                // The cursor is closed on both branches before returning.
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return ctx.getContentResolver().insert(cpUri, values);
            }
        } else {
            return FileHelper.getContentUri(ctx, mediaFile, false);
        }
    }

    //获取内部Uri路径, 也兼容外部路径
    private static Uri getMediaUriFallback(Context ctx, String mediaPath, Uri cpUri){
        // Same lookup as getMediaUri, except cpUri is not null-checked here and the Q+ route
        // passes true to FileHelper.getContentUri.
        if(ctx == null || mediaPath == null || mediaPath.equals("")){
            return null;
        }

        File mediaFile = new File(mediaPath);
        if(mediaFile.exists() == false){
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String path = mediaFile.getAbsolutePath();
            Cursor cursor = ctx.getContentResolver().query(cpUri, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{ path }, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse(cpUri.toString());
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return ctx.getContentResolver().insert(cpUri, values);
            }
        } else {
            return FileHelper.getContentUri(ctx, mediaFile, true);
        }
    }


    /**
     * Holds the last toast made by showToast so a later call or cancelToast can cancel it; it is
     * set back to null after cancelling.
     */
    private static Toast toast = null;
    public static void cancelToast(){
        if(toast != null){
            toast.cancel();
            toast = null;
        }
    }
    public static void showToast(Context ctx, String text){
        // Null or empty text shows nothing and leaves any current toast alone; otherwise the
        // previous toast is cancelled first so rapid calls replace rather than queue messages.
        if(ctx == null || text == null || text.equals(""))
            return ;

        if(toast != null){
            toast.cancel();
            toast = null;
        }

        toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    // 获取状态栏高度封装类，
    public static float getStatusBarHeight(Context ctx) {
        // Tries three sources in order and keeps the first positive value: the platform dimen
        // resource, the same dimen read through reflection, then a 20dp estimate. The result is in
        // pixels.
        float height = CommonUtils.getStatusBarHeightResource(ctx);

        if (height <= 0) {
            height = CommonUtils.getStatusBarHeightReflect(ctx);
        }

        if (height <= 0) {
            height = CommonUtils.getFallbackStatusBarHeight(ctx);
        }

        return height;
    }

    public static int getStatusBarHeightResource(Context ctx){
        // getIdentifier returns 0 for an unknown name, which maps to a height of 0 so the caller
        // moves on to the next source.
        int resourcesId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourcesId > 0) {
            return ctx.getResources().getDimensionPixelSize(resourcesId);
        }

        return 0;
    }

    public static int getStatusBarHeightReflect(Context ctx){
        // Reads the resource ID from the internal R$dimen class by reflection; any failure,
        // including the class being absent, is printed and yields 0.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = ctx.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return statusBarHeight;
    }

    public static float getFallbackStatusBarHeight(Context ctx){
        float statusBarHeight;
        float density = ctx.getResources().getDisplayMetrics().density;
        // Assumes a 20dp bar and rounds up: density 2.75 gives ceil(55.0) = 55 px, density 1.5
        // gives 30 px.
        statusBarHeight = (float) Math.ceil(density * 20.0f);
        return statusBarHeight;
    }

    public static void saveBitmap(Bitmap bitmap, String path){
        if(bitmap == null || path == null)
            return;

        // Any existing file is removed first, then the bitmap is written as JPEG at quality 100
        // whatever the path's extension; try-with-resources closes the stream, and exceptions are
        // printed rather than thrown.
        File filePic= new File(path);
        if (filePic.exists()) {
            filePic.delete();
        }
        try (FileOutputStream fos = new FileOutputStream(filePic)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //打印字节数组
    public static String dumpBytes(String comment, boolean hex, byte[] bytes, int count){
        // At most count bytes, and never more than 100, are printed. For 150 bytes and count 200:
        // dumpCount is 150, showCount 100, the header reads "[100/150] HEX->{ " and the tail notes
        // the 50 bytes left out. Hex shows each byte as two digits of its unsigned value, so -1
        // prints "ff"; decimal keeps the sign and pads to three columns. The text is logged only
        // when comment is non-null but is returned either way.
        if(bytes == null || count <= 0){
            return "";
        }
        int dumpCount = Math.min(bytes.length, count);
        int showCount = Math.min(100, dumpCount);

        String str = "[" + showCount + "/" + bytes.length + "] " + (hex ? "HEX" : "DEC") + "->{ ";

        for(int i=0; i<showCount; i++) {
            if(hex){
                str += String.format(Locale.ENGLISH, "%02x ", bytes[i]);
            }else{
                str += String.format(Locale.ENGLISH, "%-3d ", bytes[i]);
            }
        }

        if(showCount < dumpCount){
            str += " ...(还有" + (dumpCount - showCount) + "个字节没显示) ";
        }

        str += "}";

        if(comment != null)
            Log.i("lgShowByteArray", comment + " " + str);

        return str;
    }

    public static String formatTime(String format, long timeMs){
        // A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss"; a pattern SimpleDateFormat
        // rejects is logged and null is returned. A new formatter is made per call, using the
        // default time zone and English month and day names.
        Date toDate = new Date(timeMs);

        String str = null;
        try{
            if(TextUtils.isEmpty(format))
                format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
            str = dateFormat.format(toDate);
        }catch (Exception e){
            Log.e("lgUtil", "TimeLong2Str: 转换失败,可能'format'参数("+ format + ")不对! 正确格式如:yyyy-MM-dd HH:mm:ss");
        }

        return str;
    }

    //文件大小
    public static String formatFileSize(long size){
        // The unit index is the whole part of log base 1024 of size: 1536 gives
        // log10(1536)/log10(1024) ≈ 1.06, index 1, and 1536/1024 = 1.5, so "1.5 KB"; 1000 gives
        // index 0 and "1,000 B", with separators from the default locale. Zero and negatives
        // return "0", and sizes of 1024^5 or more fall past the five units and return "?".
        if(size <= 0)
            return "0";


        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));

        boolean ok = digitGroups >= 0 && digitGroups <= 4;
        return ok ? (new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups]) : "?";
    }

    //bit大小格式化
    public static String formatBitSize(long size){
        // Same arithmetic as formatFileSize with bit units, still stepping by 1024: 2048 gives "2
        // Kb".
        if(size <= 0)
            return "0";


        String[] units = {"b", "Kb", "Mb", "Gb", "Tb"};
        double dper = Math.log10(size);
        double dbase = Math.log10(1024);
        int digitGroups = (int) (dper/dbase);

        boolean ok = digitGroups >= 0 && digitGroups <= 4;
        return ok ? (new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups]) : "?";
    }

    //获取wifi名称
    public static String getCurrentWifiName(Context ctx){
        // A null context returns null. The active network's extra info is used only when that
        // network is Wi-Fi; if that yields nothing, the SSID from WifiManager is used instead.
        // Double quotes, which the platform wraps around SSIDs, are removed on both paths. The
        // result can still be null.
        if(ctx == null){
            return null;
        }

        ConnectivityManager connManager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = null;
        String wifiName = null;
        if(connManager != null){
            try{
                mWifi = connManager.getActiveNetworkInfo();
                if(mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI){
                    wifiName = mWifi.getExtraInfo();
                    if(wifiName != null)
                        wifiName = wifiName.replaceAll("\"", "");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(TextUtils.isEmpty(wifiName)){
            WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ssid = wifiManager.getConnectionInfo().getSSID();
            if(ssid != null)
                wifiName = ssid.replaceAll("\"","");
        }

        return wifiName;
    }

    //启动Activity
    public static void startActivityOf(Context ctx, Class<?> cls, Bundle extras){
        if(cls == null || ctx == null)
            return;

        // CLEAR_TOP with SINGLE_TOP means that if the target activity is already in the task,
        // activities above it are finished and the existing instance receives the intent through
        // onNewIntent instead of a new instance being created.
        Intent intent = new Intent();
        intent.setClass(ctx, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(extras != null)
            intent.putExtras(extras);
        ctx.startActivity(intent);
    }

    public static void startActivityOfForResult(Activity ctx, Class<?> cls, Bundle extras, int requestCode){
        if(cls == null || ctx == null)
            return;

        // Same launch flags as startActivityOf; the result comes back to the caller's
        // onActivityResult tagged with requestCode.
        Intent intent = new Intent();
        intent.setClass(ctx, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(extras != null)
            intent.putExtras(extras);
        ctx.startActivityForResult(intent, requestCode);
    }

    //加载网页
    public static void loadWebPage(WebView view, String url, WebViewClient client){
        if(view == null)
            return;

        // Clears cache, history, form data and remembered SSL choices before loading, so earlier
        // pages leave nothing behind. The client and settings are applied after loadUrl is issued;
        // LOAD_CACHE_ELSE_NETWORK serves cached resources, even expired ones, before going to the
        // network.
        view.clearCache(true);
        view.clearHistory();
        view.clearFormData();
        view.clearSslPreferences();
        //加载url
        view.loadUrl(url);
        //加载刷新之后的网页
        view.setWebViewClient(client);
        //用于使用 JavaScript。设为 true 的话，内嵌的html页面JavaScript会被执行
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        view.getSettings().setAllowFileAccess(true);
        view.getSettings().setLoadsImagesAutomatically(true);
        view.getSettings().setDefaultTextEncodingName("utf-8");

        Log.i("lgUtil", "网页加载: " + url);
    }

    //判断刘海屏：小米、华为、oppo、vivo等,以及 android P有刘海屏的Display Cutout
    public static boolean hasNotch(Activity act){
        // Checks run in a fixed order and stop at the first true: a system property, three
        // vendor-specific APIs, then the platform DisplayCutout. Each vendor check returns false
        // on other devices, so elsewhere only the last check decides; it needs P or later and a
        // window attached to the screen, because root insets are null before attach.
        boolean has = false;
        //小米
        int notchXM = CommonUtils.getSystemProperty("ro.miui.notch", act);
        //存在凹槽
        if (notchXM == 1) {
            has = true;
        }

        if(!has){//华为
            has = CommonUtils.hasHuaweiNotch(act);
        }

        if(!has){//Oppo
            has = CommonUtils.hasOppoNotch(act);
        }

        if(!has){//Vivo
            has = CommonUtils.hasVivoNotch(act);
        }

        if(!has){
            DisplayCutout cutout = CommonUtils.getDisplayCutout(act);
            has = (cutout != null);
        }

        return has;
    }

    public static DisplayCutout getDisplayCutout(Activity act) {
        // On releases before P, or while insets are not yet available, the result is null.
        View decorView = act.getWindow().getDecorView();
        if (decorView != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets != null) {
                return insets.getDisplayCutout();
            }
        }
        return null;
    }

    //通过系统属性获取：小米
    public static int getSystemProperty(String propName, Context context){
        // Only runs when the manufacturer check passes. It calls the hidden
        // SystemProperties.getInt(propName, 0) by reflection, so an unset property, another
        // manufacturer or any reflection failure all give 0; getInt is static, so the Class object
        // passed as receiver is ignored.
        int resultInt = 0;

        if(isXiaomi()){
            try {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("rawtypes")
                Class[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = int.class;
                Method getInt = SystemProperties.getMethod("getInt", typeArgs);
                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = new String(propName);
                valueArgs[1] = new Integer(0);

                resultInt = (Integer) getInt.invoke(SystemProperties, valueArgs);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return resultInt;
    }

    public static boolean isXiaomi(){
        // Exact, case-sensitive match on Build.MANUFACTURER.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    //华为
    public static boolean hasHuaweiNotch(Context context){
        // Calls a static vendor method by reflection; the inner catch prints and returns false for
        // exceptions such as a missing class, and the outer catch turns any Error, such as a
        // linkage failure, into false as well.
        try {
            try {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                @SuppressWarnings("rawtypes")
                Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                return (boolean) hasNotchInScreen.invoke(HwNotchSizeUtil);
            }
            catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }catch (Throwable e){
            return false;
        }
    }

    //Vivo
    public static boolean hasVivoNotch(Context context){
        // Any Throwable, including the class not existing on other devices, yields false; the int
        // constant is handed to the feature query unchanged.
        try{
            ClassLoader classLoader = context.getClassLoader();
            Class mFtFeature = classLoader.loadClass("android.util.FtFeature");
            Method BANG = mFtFeature.getMethod("isFeatureSupport", int.class);
            int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有凹槽
            return (boolean) BANG.invoke(mFtFeature, NOTCH_IN_SCREEN_VOIO);
        }catch (Throwable e){
            return false;
        }
    }

    //Oppo
    public static boolean hasOppoNotch(Context context){
        // A plain PackageManager feature lookup that is false on devices not declaring the
        // feature; no reflection is needed.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }



    public static void openPermissionSettings(Context context) {
        if (null == context) {
            return;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        String mtype = Build.MODEL;// 手机型号
        String rom = Build.VERSION.RELEASE;// ROM版本号
        String brand = Build.BRAND;// 手机厂商

        // Dispatches on the lowercased Build.BRAND to a vendor settings screen, each of which
        // falls back to the standard app-details page; any other brand goes straight there.
        if(TextUtils.equals(brand.toLowerCase(), "redmi") ||
                TextUtils.equals(brand.toLowerCase(), "xiaomi")){
            openMiuiPermissionSettings(context);
        }else if(TextUtils.equals(brand.toLowerCase(), "meizu")){//魅族
            openMeizuPermissionSettings(context);
        }else if(TextUtils.equals(brand.toLowerCase(), "huawei") ||
                TextUtils.equals(brand.toLowerCase(), "honor")){//华为
            openHuaweiPermissionSettings(context);
        }else{
            context.startActivity(createAppDetailsIntent(context));
        }
    }

    /**
     * 打开 MIUI的 权限管理页面
     */
    private static void openMiuiPermissionSettings(Context context) {
        if (null == context) {
            return;
        }

        // startActivity throws when the named component is absent, so two activity class names are
        // tried in turn before falling back to the app-details page.
        try {
            Intent appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            appIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            appIntent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(appIntent);
        } catch (Exception e) {
            try {
                Intent appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                appIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                appIntent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(appIntent);
            } catch (Exception ex) {
                //打开应用权限设置页面
                context.startActivity(createAppDetailsIntent(context));
            }
        }
    }

    /**
     * 打开 魅族 的权限管理页面
     */
    private static void openMeizuPermissionSettings(Context context) {
        if (null == context) {
            return;
        }

        // Any failure to start the vendor screen falls back to the app-details page.
        try {
            Intent appIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            appIntent.addCategory(Intent.CATEGORY_DEFAULT);
            appIntent.putExtra("packageName", "com.lcfld.nehemehawk");
            context.startActivity(appIntent);
        } catch (Exception e) {
            e.printStackTrace();
            //打开应用权限设置页面
            context.startActivity(createAppDetailsIntent(context));
        }
    }

    /**
     * 打开 华为 的权限管理页面
     */
    private static void openHuaweiPermissionSettings(Context context) {
        if (null == context) {
            return;
        }

        try {
            // NEW_TASK lets the launch work from a non-Activity context; on failure the
            // app-details page is opened instead.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //华为权限管理页面
            ComponentName comp = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            //打开应用权限设置页面
            context.startActivity(createAppDetailsIntent(context));
        }
    }

    /**
     * @return 应用详细详细
     */
    private static Intent createAppDetailsIntent(Context context) {
        // A null context yields an empty intent with no action. GINGERBREAD and later open the
        // platform app-details screen for this package through a package: URI; FROYO and earlier
        // use the older settings activity with the package as an extra, so the two branches cover
        // every release. NEW_TASK lets callers holding only an application context start it.
        Intent intent = new Intent();
        if (null == context) {
            return intent;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }

        return intent;
    }

}
