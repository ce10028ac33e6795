package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Loads pictures into views off the main thread: ImageLoader.with(context).load(path).into(view).
 * A path may also be a URI such as file:///android_asset/name.
 */
public class ImageLoader {
    private static ImageLoader instance = null;
    private final Engine engine;

    private ImageLoader(Context context) {
        engine = new Engine(context.getApplicationContext());
    }

    public static synchronized ImageLoader with(Context context) {
        if (instance == null) instance = new ImageLoader(context);
        return instance;
    }

    public Request load(String path) {
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        return new Request(engine, uri);
    }
}
