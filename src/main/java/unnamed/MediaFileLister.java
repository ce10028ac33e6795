package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists the saved media of a folder and names new files by their time.
 */
public class MediaFileLister {
    /**
     * The first 14 digits are the date and time that MediaGridAdapter.formatDateFromName shows;
     * the milliseconds keep names apart.
     */
    public static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);

    public static List<String> listPhotos(String dir) {
        return list(dir, "jpg", "jpeg", "png");
    }

    public static List<String> listVideos(String dir) {
        return list(dir, "mov", "mp4", "avi");
    }

    /**
     * Non-empty files with one of the extensions, newest first: the names are their dates.
     */
    private static List<String> list(String dir, String... extensions) {
        List<String> paths = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files == null) return paths;
        for (File file : files) {
            if (file.isFile() && file.length() > 0 && CommonUtils.isSimpleNameIn(file.getName(), extensions)) {
                paths.add(file.getAbsolutePath());
            }
        }
        Collections.sort(paths, Collections.reverseOrder());
        return paths;
    }
}
