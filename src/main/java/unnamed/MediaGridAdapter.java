/*
 * Feeds a GridView with one cell per media path. Each cell shows a thumbnail, a date taken from
 * the file name and, for videos, a duration read from the file's metadata. setPaths rebuilds the
 * MediaItem list, and each constructor reads that metadata synchronously on the calling thread.
 * getView sizes a newly inflated cell from the grid width, then bindView fills it. In selection
 * mode check marks appear; setCheckState, deleteCheckedItems and removePaths change the item list
 * while holding its lock, then call notifyDataSetChanged. Deletions also remove the media files,
 * plus the ".pic" thumbnail for videos, through MediaFileUtils.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressLint("Instantiatable")
public class MediaGridAdapter extends BaseAdapter {
    private Context context = null;
    private GridView gridView = null;
    private final List<MediaItem> items = new ArrayList<>();
    /**
     * This width stands in for the parent width when the parent reports less than 1 px, for
     * example before the grid has been laid out.
     */
    private float defaultWidth = 1000;
    private boolean selectionMode = false;

    /**
     * Caches a cell's child views together with the item last bound to the cell. refreshItem
     * matches on that item to find the cell to rebind.
     */
    public static class ViewHolder {
        public MediaItem item = null;
        public ImageView snapshotImage = null;
        public ImageView checkImage = null;
        public ImageView flagImage = null;
        public TextView timeText = null;
        public TextView titleText = null;
    }

    public class MediaItem {
        public String path = null;
        public boolean checked = false;
        public String durationText = null;
        public String dateText = null;

        /**
         * dateText is always set. durationText is set only for mov, avi and mp4 files. The
         * timestamp written into timeHolder is used only in the log line.
         */
        public MediaItem(String path) {
            this.path = path;
            dateText = formatDateFromName(path);

            if (CommonUtils.isSimpleNameIn(path, "mov", "avi", "mp4")) {
                String[] timeHolder = new String[1];
                durationText = readFileInfo(path, timeHolder);
                Log.d("ScanAdapter", "getVideoTimes: [" + dateText + "][" + timeHolder[0] + "] " + durationText + "  " + path);
            }
        }

        /**
         * Returns an "mm:ss" duration for videos only. It returns null for other files, for a
         * missing file or on any exception. On success it also writes the creation time, or else
         * the last-modified time, into timeTxtHolder[0], so the array needs at least one slot.
         */
        public String readFileInfo(String fileName, String[] timeTxtHolder) {
            File vf = TextUtils.isEmpty(fileName) ? null : new File(fileName);
            if (vf == null || !vf.isFile() || !vf.exists()) return null;

            try {
                StringBuilder sb = new StringBuilder();

                String durationText = null;
                int bitrate = 0;
                if (CommonUtils.isSimpleNameIn(fileName, "jpg", "png", "jpeg")) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(fileName, opts);
                } else if (CommonUtils.isSimpleNameIn(fileName, "mov", "avi", "mp4")) {
                    // values read before a failure are kept
                    String strDuration = null, strBitrate = null, strFormat = null;
                    MediaMetadataRetriever mediaInfo = null;
                    try {
                        mediaInfo = new MediaMetadataRetriever();
                        mediaInfo.setDataSource(vf.getAbsolutePath());
                        mediaInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        mediaInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        strDuration = mediaInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        strBitrate = mediaInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                        strFormat = mediaInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try { if (mediaInfo != null) mediaInfo.release(); } catch (Exception e) { e.printStackTrace(); }
                    }
                    // The duration is read in milliseconds and cut to whole seconds. For example,
                    // "125400" gives 125 s, which is m=2, s=5, which is "02:05". Minutes do not
                    // wrap into hours, so 3725 s gives "62:05". A missing duration gives "00:00".
                    // A non-numeric value throws into the outer catch, which returns null.
                    int time = strDuration != null ? Integer.parseInt(strDuration) / 1000 : 0;
                    int m = time / 60, s = time % 60;
                    bitrate = strBitrate != null ? Integer.parseInt(strBitrate) : 0;
                    durationText = String.format(Locale.ENGLISH, "%02d:%02d", m, s);
                    sb.append("Duration:").append(durationText).append("\n");

                    sb.append("Bitrate:").append(CommonUtils.formatFileSize(bitrate)).append("/s\n");
                    sb.append("Format:").append(strFormat == null ? "*" : strFormat).append("\n");
                    Log.d("ScanAdapter", "showFileInFoWindow: " + sb.toString());
                }

                String creationTime = null;
                String lastModified = null;
                // API 26 and later read both times through NIO without following links. Older
                // releases can only read File.lastModified.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    BasicFileAttributes attrs = Files.getFileAttributeView(vf.toPath(), BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).readAttributes();
                    creationTime = CommonUtils.formatTime(null, attrs.creationTime().toMillis());
                    lastModified = CommonUtils.formatTime(null, attrs.lastModifiedTime().toMillis());
                } else {
                    lastModified = CommonUtils.formatTime(null, vf.lastModified());
                }
                // Creation time is preferred, and last-modified time is used when creation time is
                // empty.
                timeTxtHolder[0] = !TextUtils.isEmpty(creationTime) ? creationTime : lastModified;
                return durationText;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

    }


    public MediaGridAdapter(Context context, GridView gridView) {
        this.context = context;
        this.gridView = gridView;
    }

    /**
     * Collects the first run of digits in the file name and needs at least 14 of them, otherwise
     * it returns the bare name. For example, "REC_12345678901234.mp4" gives "1234-56-78 90:12:34",
     * while "a12b3456.mp4" stops after "12" and returns "a12b3456.mp4".
     */
    public static String formatDateFromName(String path) {
        if (path == null) return null;
        String name = new File(path).getName();
        StringBuilder sb = new StringBuilder();
        boolean keeping = false;
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (ch >= '0' && ch <= '9') {
                sb.append(ch);
                keeping = true;
            } else {
                if (keeping) break;
            }
        }

        // Only the length of this string, 14, is used; its letters are never parsed as a pattern.
        final String format = "yyyymmddhhMMss";
        if (sb.length() < format.length()) return name;

        return sb.substring(0, 4) + "-" + sb.substring(4, 6) + "-" + sb.substring(6, 8) + " "
                + sb.substring(8, 10) + ":" + sb.substring(10, 12) + ":" + sb.substring(12, 14);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * All check marks are cleared whenever the mode changes, in either direction.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;

        setCheckState(0);

        notifyDataSetChanged();
    }

    /**
     * @param mode 0 取消全部, 1 全选, 其他值反选
     */
    public void setCheckState(int mode) {
        synchronized (items) {
            for (MediaItem item : items) {
                if (mode == 0) {
                    item.checked = false;
                } else if (mode == 1) {
                    item.checked = true;
                } else {
                    item.checked = !item.checked;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null list just empties the grid. Each MediaItem reads video metadata while the lock is
     * held, so large lists block the caller for that time.
     */
    public void setPaths(List<String> paths) {
        synchronized (items) {
            items.clear();
            if (paths != null) {
                for (String path : paths) {
                    items.add(new MediaItem(path));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a copied array, so later list changes don't affect it.
     */
    public String[] getPaths() {
        List<String> paths = new ArrayList<>();
        synchronized (items) {
            for (MediaItem item : items) {
                if (item != null) paths.add(item.path);
            }
        }
        return paths.toArray(new String[0]);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range positions give null, which bindView ignores.
        return i < 0 || i >= items.size() ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    public boolean hasCheckedItems() {
        synchronized (items) {
            for (MediaItem item : items) {
                if (item != null && item.checked) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removal goes through the iterator so the list can shrink during the loop. An item is removed
     * even if deleting its files fails.
     */
    public void deleteCheckedItems() {
        synchronized (items) {
            Iterator<MediaItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                MediaItem item = iterator.next();
                if (item.checked) {
                    deleteItemFiles(item.path);
                    iterator.remove();
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * For videos, the ".pic" thumbnail is deleted too. Its extension matches neither record branch
     * in deleteFile, so only the file itself is removed.
     */
    public void deleteItemFiles(String path) {
        if (TextUtils.isEmpty(path)) return;

        MediaFileUtils.deleteFile(context, path);
        if (CommonUtils.isSimpleNameIn(path, "mp4", "mov", "avi")) {
            MediaFileUtils.deleteFile(context, path + ".pic");
        }
    }

    /**
     * Each path removes only the first matching item, so a duplicate path leaves its later copies
     * in the list.
     */
    public void removePaths(String[] paths) {
        if (paths == null) return;
        synchronized (items) {
            for (String path : paths) {
                Iterator<MediaItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    MediaItem item = iterator.next();
                    if (path.equals(item.path)) {
                        deleteItemFiles(item.path);
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setDefaultWidth(float defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Sizes are computed only when a cell is first inflated; recycled cells keep the sizes
        // they were given then.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.imagelayout, null);
            vh.snapshotImage = (ImageView) convertView.findViewById(R.id.snapshot_image);
            vh.checkImage = (ImageView) convertView.findViewById(R.id.check_image);
            vh.flagImage = (ImageView) convertView.findViewById(R.id.flag_image);
            vh.timeText = (TextView) convertView.findViewById(R.id.timeText);
            vh.titleText = (TextView) convertView.findViewById(R.id.titleText);

            float gw = parent.getWidth();
            if (gw < 1) gw = defaultWidth;
            float hSpcing = gridView.getHorizontalSpacing();
            int colMax = gridView.getNumColumns();
            // The spacing between columns is shared out across the cells. For example, a 1000 px
            // grid with spacing 10 and 4 columns gives (1000-30)/4 = 242.5 px. The snapshot height
            // is then 145.5, the check mark 24.7, the flag 43.65, the text bands 36.4 and the text
            // 18.2 px.
            float vw = (gw - hSpcing * (colMax - 1)) / colMax;
            float vh_snapshot = vw * 0.6f;
            float vh_checkImage = vh_snapshot * 0.17f;
            float vh_flag = vh_snapshot * 0.3f;
            float vh_times = vh_snapshot * 0.25f;

            CommonUtils.setAbsViewSize(0, 0, vw, vh_snapshot, convertView);
            CommonUtils.setViewLayout(0, 0, vw, vh_snapshot, vh.snapshotImage);
            // The check mark is square and sits 5 px in from the top-right corner. The flag is
            // centred, the time band lies along the bottom of the snapshot and the title along the
            // top.
            CommonUtils.setViewLayout(vw - vh_checkImage - 5, 5, vh_checkImage, vh_checkImage, vh.checkImage);
            CommonUtils.setViewLayout((vw - vh_flag) / 2, (vh_snapshot - vh_flag) / 2, vh_flag, vh_flag, vh.flagImage);
            CommonUtils.setViewLayout(0, vh_snapshot - vh_times, vw, vh_times, vh.timeText);
            CommonUtils.setViewLayout(0, 0, vw, vh_times, vh.titleText);
            vh.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, vh_times * 0.5f);
            vh.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, vh_times * 0.5f);
            convertView.setTag(vh);
            Log.e("ScanAdapter", "getView: "+position+"  "+convertView);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        bindView(vh, (MediaItem) getItem(position));
        return convertView;
    }

    public void bindView(ViewHolder vh, MediaItem item) {
        if (vh == null || item == null) return;
        // Storing the item lets refreshItem find this cell later.
        vh.item = item;
        boolean isVideo = CommonUtils.isSimpleNameIn(item.path, "mp4", "mov", "avi");
        // videos show the thumbnail saved next to them as "<path>.pic"
        ImageLoader.with(context).load(isVideo ? item.path + ".pic" : item.path).into(vh.snapshotImage);
        vh.flagImage.setVisibility(isVideo ? View.VISIBLE : View.GONE);

        // Check marks show only in selection mode.
        vh.checkImage.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        vh.checkImage.setImageResource(item.checked ? R.drawable.check_sel : R.drawable.check_nor);

        vh.timeText.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        vh.timeText.setText(item.durationText);
        vh.titleText.setText(item.dateText);
    }

    /**
     * Only cells currently attached to the grid are scanned. The first cell holding the same
     * object, or an item with an equal path, is rebound; cells off screen pick up the change the
     * next time getView runs.
     */
    public void refreshItem(MediaItem item) {
        if (gridView == null || item == null) return;
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View convertView = gridView.getChildAt(i);
            if (convertView == null) continue;
            Object tag = convertView.getTag();
            if (!(tag instanceof ViewHolder)) continue;

            ViewHolder vh = (ViewHolder) tag;
            if (vh.item == item || vh.item.path.equals(item.path)) {
                bindView(vh, item);
                break;
            }
        }
    }

}
