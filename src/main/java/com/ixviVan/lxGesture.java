/*
 * Java front end for a native detector loaded from the lxGesture library. The constructor starts a
 * background thread that copies four model files from assets into the app's external files
 * directory, then passes their paths and a key read from manifest meta-data to ntvCreate, storing
 * the returned native handle in lxCntx. Each Detect overload passes a frame (YUV420P bytes or
 * packed RGBA/BGRA ints) together with that handle to native code and receives a list of lxBox
 * results. Until the thread assigns lxCntx it stays 0, so Detect calls made earlier pass a 0
 * handle. Destroy releases the handle and resets it to 0.
 */
package com.ixviVan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class lxGesture {
    public static final String TAG = "lxGesture";
    public Context mCntx = null;
    public float   Scalar = 4.f;
    public boolean IsMarks = false;
    /**
     * Native context handle; 0 means none has been created yet or it has been destroyed.
     */
    private long lxCntx = 0L;

    /**
     * One detection result: box geometry, a confidence score and a class index into the label
     * table.
     */
    public static class lxBox {
        private final static String[] classNamestrs = {"无", "OK", "掌", "YES"};
        public int classname;
        public float x, y, w, h, score;
        public lxBox(float x, float y, float w, float h, float score, int classname) {
            this.x  = x;
            this.y  = y;
            this.w  = w;
            this.h  = h;
            this.score  = score;
            this.classname = classname;
        }
        public String getClasName() {
            // Out-of-range indexes fall back to entry 0, e.g. classname -1 or 7 returns the first
            // label.
            return classNamestrs[(classname < 0 || classname >= classNamestrs.length) ? 0 : classname];
        }

        @Override
        public String toString() {
            // Shows only the geometry, not the score or the class.
            return String.format(Locale.ENGLISH, "[%4.1f, %4.1f, %4.1f, %4.1f]", x, y, w, h);
        }
    }

    public lxGesture(@NonNull Context context) {
        mCntx  = context;
        // Copy the model files out of assets, then create the native detector
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] FileModel = new String[] {
                        "pnet.model",
                        "pnet.parm",
                        "rnet.model",
                        "rnet.parm"
                };
                // Parallel to FileModel: slot i holds the destination path of asset i.
                String[] FilePaths = new String[4];
                File FilesDir = mCntx.getExternalFilesDir(null);
                // With no external storage the thread ends here, no native context is created and
                // lxCntx stays 0.
                if (FilesDir == null) {
                    return;
                }
                for (int i=0; i<FileModel.length; ++i) {
                    String strileName = FileModel[i];
                    FilePaths[i] = FilesDir.getAbsolutePath() + "/" + strileName;
                    copyAssetsFile(mCntx, strileName, FilePaths[i]);
                }
                // Paths are passed in FileModel order, matching ntvCreate's parameters.
                onCreate(mCntx, FilePaths[0], FilePaths[1], FilePaths[2], FilePaths[3]);
            }
        }).start();
    }

    public static String getInfo(Context context, String key) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives null, and a missing meta-data bundle throws, which is caught, so
            // that case also ends in null.
            return applicationInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the constructor's background thread, so lxCntx is assigned from that thread.
     */
    private void onCreate(@NonNull Context context, String pnetmodel, String pnetparam, String rnetmodel, String rnetparam) {
        String mSiger = getInfo(context, "LXLIB_SIGKEY");
        lxCntx = ntvCreate(pnetmodel, pnetparam, rnetmodel, rnetparam, mSiger);
        Log.d(TAG, "lxGesture: "+lxCntx+"  msig:"+mSiger);
    }

    public void Destroy() {
        // Any later Detect call passes the 0 handle.
        ntvDestroy(lxCntx);
        lxCntx = 0L;
    }

    public List<lxBox> Detect(byte[] yuv, int w, int h) {
        return ntvDetectYuv420P (lxCntx, yuv,  w, h);
    }

    public List<lxBox> Detect(int[] rgba, int w, int h, boolean is_rgb) {
        // is_rgb selects the channel order in which each packed int is read: RGBA when true, BGRA
        // when false.
        if (is_rgb) {
            return ntvDetectRgba(lxCntx, rgba, w, h);
        }
        return ntvDetectBgra(lxCntx, rgba, w, h);
    }

    /**
     * Copies an asset file, or an asset folder recursively, to filepath. AssetManager.list returns
     * an empty array for a plain file, which is copied directly; for a folder the destination
     * directory is created and each child is copied under the same relative name. Returns -1 for a
     * null or empty argument, -2 if listing fails, an exception occurs or any child fails, and 0
     * otherwise.
     */
    public int copyAssetsAllFiles(Context context, String filename, String filepath) {
        if (context == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(filepath)) {
            return -1;
        }
        try {
            AssetManager assetManager = context.getAssets();
            String[] filenames = assetManager.list(filename);
            if (filenames == null) {
                return -2;
            }
            int ret = 0;
            if (filenames.length <= 0) {
                try (InputStream inputStream = assetManager.open(filename);
                     FileOutputStream fileOutputStream = new FileOutputStream(new File(filepath))) {
                    byte[] bytes = new byte[1024];
                    int lenght;
                    while ((lenght = inputStream.read(bytes)) != -1) {
                        fileOutputStream.write(bytes, 0, lenght);
                    }
                    fileOutputStream.flush();
                }
            } else {
                new File(filepath).mkdirs();
                for (String ntemp : filenames) {
                    // A failing child does not stop the loop; the remaining children are still
                    // copied and the result stays -2.
                    if (copyAssetsAllFiles(context, filename + "/" + ntemp, filepath + "/" + ntemp) != 0) ret = -2;
                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }

    public int copyAssetsFile(Context context, String filename, String filepath) {
        if (context == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(filepath)) {
            return -1;
        }
        File file = new File(filepath);
        // Return codes: -1 for a null or empty argument, -2 for a directory path or a failed copy,
        // which leaves no file, 0 when the file was copied or already present.
        if (file.isDirectory()) {
            Log.e(TAG, "模型拷贝失败(非文件地址): " + filepath);
            return -2;
        }
        // An existing file is reused without comparing it to the asset, so a changed asset is only
        // copied again after the file is removed.
        if (file.exists()) {
            Log.w(TAG, "模型已经存在,可以直接加载: assets/" + filename + " -> [" + file.isFile() + "]" + filepath);
            return 0;
        }
        long ts = System.currentTimeMillis();
        try (InputStream inputStream = context.getAssets().open(filename);
             FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            byte[] bytes = new byte[1024];
            int lenght;
            // Only the count returned by each read is written, since the final read usually fills
            // just part of the 1 KB buffer.
            while ((lenght = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, lenght);
            }
            fileOutputStream.flush();
            Log.i(TAG, "模型拷贝成功: " + (System.currentTimeMillis() - ts) + "ms   assets/" + filename + " -> " + filepath);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing the partial output keeps the exists() check of a later call from accepting a
        // truncated model.
        file.delete();
        Log.e(TAG, "模型拷贝失败(估计文件名错误): " + filepath);
        return -2;
    }

    private native long   ntvCreate(String pDectPath, String pDectParm, String pDectPathN, String pDectParmN, String mSiger);
    private native void   ntvDestroy(long pCnt);
    private native List<lxBox> ntvDetectYuv420P (long pCnt, byte[] yuv,  int w, int h);
    private native List<lxBox> ntvDetectBgra(long pCnt, int[] crgba, int w, int h);
    private native List<lxBox> ntvDetectRgba(long pCnt, int[] crgba, int w, int h);
    private native boolean IsMarks(long pCnt);
    private native void   setIsMarks(long pCnt, boolean IsMarks);

    static {
        // Both libraries load when the class is first initialized, before any native method can
        // run; a missing library fails that initialization with UnsatisfiedLinkError.
        System.loadLibrary("opencv_java4");
        System.loadLibrary("lxGesture");
    }
}
