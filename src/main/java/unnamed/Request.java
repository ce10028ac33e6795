package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/**
 * What to load and how urgently.
 */
public class Request {
    final Engine engine;
    final Uri uri;
    Engine.Priority priority = Engine.Priority.NORMAL;

    Request(Engine engine, Uri uri) {
        this.engine = engine;
        this.uri = uri;
    }

    /**
     * Shows the picture in the view once it is loaded. A later load into the same view replaces
     * this one.
     */
    public void into(ImageView target) {
        engine.submit(new BaseRequest<ImageView>(engine, target, this, 0, 0, 0, null, uri.toString(), null, false) {
            @Override
            void complete(Bitmap result, Engine.LoadedFrom from) {
                ImageView view = getTarget();
                if (view != null) view.setImageBitmap(result);
            }

            @Override
            void cancelLoad() {
                cancel();
            }
        });
    }
}
