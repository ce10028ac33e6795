/*
 * Opens images stored in the app's asset folder through the context's AssetManager. canHandle
 * accepts only file-scheme URIs whose first path segment is android_asset; load strips the fixed
 * prefix from the URI text and opens the remainder as an asset path, reporting the result as read
 * from disk.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 以"file://"方式加载uri
 */
class AssetUriLoader extends BaseLoader {

    // "file:///android_asset/".length()
    private static final int PREFIX_LENGTH = 22;

    private final AssetManager assets;

    public AssetUriLoader(Context context) {
        this.assets = context.getAssets();
    }

    @Override
    public boolean canHandle(Request request) {
        Uri uri = request.uri;
        // The isEmpty check must come before get(0), or a file URI with no path would throw
        // instead of being rejected.
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) &&
                !uri.getPathSegments().isEmpty() &&
                "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public LoadResult load(Request request, int networkPolicy) throws IOException {
        InputStream is = assets.open(getAssetPath(request));
        return new LoadResult(is, Engine.LoadedFrom.DISK);
    }

    /**
     * 获取assets的路径
     * ["file:///android_asset/"] ==> "file:///android_asset/".length() == 22
     * @param request
     */
    static String getAssetPath(Request request) {
        return request.uri.toString().substring(PREFIX_LENGTH);
    }

}  // AssetUriLoader
