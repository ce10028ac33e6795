/*
 * Drives the app's media screens under Robolectric against real files written into the photo and
 * recording folders that MediaFileUtils.getRecordingFolder names. Helpers write a small red JPEG,
 * or a 1000-byte recording whose length, bitrate, format, size and middle frame are registered
 * with ShadowMediaMetadataRetriever. The tests then open the grid, the viewer it starts for
 * result, and the video player. MediaRows answers media-store lookups with ids a test registered
 * and records each delete, so deletion can be checked from file to media row; its static
 * collections are emptied after every test. Phone.run and Phone.until let the main looper and
 * background work catch up between steps.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;
import com.renberio.camtechfpv.myview.HackyViewPager;
import com.torsavik.ActPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import unnamed.MediaFileLister;
import unnamed.MediaFileUtils;
import unnamed.MediaGridAdapter;

/** Files, the grid, the viewer and the player, on files put in the app's folders. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Every helper resolves folders and starts activities against this application context.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /** The phone's media store: one row per file put in it. */
    public static class MediaRows extends android.content.ContentProvider {
        /**
         * Keyed by the collection URI's string with the file's absolute path appended, so query
         * finds a row only when the caller passes that path as its first selection argument;
         * static so rows put by a test are seen by the provider instance Robolectric creates.
         */
        static final java.util.Map<String, Integer> rows = new java.util.HashMap<>();
        /**
         * URIs passed to delete, in call order; each call is recorded whether or not a row was
         * registered for it.
         */
        static final List<Uri> deleted = new java.util.ArrayList<>();

        /**
         * Registers the provider under the media store's authority on every call before adding the
         * row; a second put for the same collection and file overwrites the id.
         */
        static void put(Uri collection, File file, int id) {
            Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
            rows.put(collection + file.getAbsolutePath(), id);
        }

        /**
         * Expects at least one selection argument, the file path, and returns a one-column _ID
         * cursor holding the registered id, or an empty cursor when none matches.
         */
        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            Integer id = rows.get(uri + args[0]);
            if (id != null) cursor.addRow(new Object[]{id});
            return cursor;
        }

        /**
         * Always reports one row removed, so callers see success for any URI they delete.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deleted.add(uri);
            return 1;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The provider's maps are static and outlive each test instance, so rows and deletes would
     * otherwise carry into the next test.
     */
    @org.junit.After
    public void forgetRows() {
        MediaRows.rows.clear();
        MediaRows.deleted.clear();
    }

    /**
     * The flag picks one of two folder names for getRecordingFolder; mkdirs makes the directory
     * exist before files are written or listed.
     */
    private File folder(boolean photos) {
        File dir = new File(MediaFileUtils.getRecordingFolder(app, photos ? "Neheme Hawk PIC" : "Neheme Hawk REC"));
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes real JPEG bytes at 320x180 so decoders find dimensions and a non-zero size; the
     * extension is kept as given, so a .png name still holds JPEG data.
     */
    private File photo(String name) throws Exception {
        File file = new File(folder(true), name);
        Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A recording as the phone's media framework sees it: 480x270, 125 s, 4 Mbit/s, H.264, a frame at its middle. */
    private File recording(String name) throws Exception {
        File file = new File(folder(false), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 1000 zero bytes give the file a non-zero size, which the info popup shows as "1,000
            // B".
            out.write(new byte[1000]);
        }
        String path = file.getAbsolutePath();
        // 125999 ms is shown as 02:05, so the display truncates to whole seconds: 125 s is 2 min 5
        // s, where rounding would give 02:06.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "125999");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "4000000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/avc");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "270");
        // 62999500 µs is exactly half of the 125999000 µs duration, so a request for the middle
        // frame finds this bitmap.
        ShadowMediaMetadataRetriever.addFrame(path, 62999500L, Bitmap.createBitmap(480, 270, Bitmap.Config.ARGB_8888));
        return file;
    }

    /**
     * PASSES PHOTONAME to choose photos or recordings, runs the activity to resumed, then lets 200
     * ms pass so the file list loads and the grid lays out its cells.
     */
    private MyScanActivity grid(boolean photos) {
        Intent intent = new Intent(app, MyScanActivity.class).putExtra("PHOTONAME", photos);
        MyScanActivity activity = Robolectric.buildActivity(MyScanActivity.class, intent).setup().get();
        Phone.run(200);
        return activity;
    }

    /**
     * Of three files in the photo folder only the two with content count; the empty one is
     * skipped. The video counts and gets a .pic thumbnail beside it, while the stray text file in
     * the recording folder is removed when the screen opens.
     */
    @Test
    public void filesScreenCountsAndTidiesTheFolders() throws Exception {
        photo("20261216-101010.100.jpg");
        photo("20261216-101011.100.png");
        new File(folder(true), "empty.jpg").createNewFile();
        File video = recording("20261216-101012.100.mp4");
        File stray = new File(folder(false), "notes.txt");
        stray.createNewFile();
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        assertEquals("2", ((TextView) files.findViewById(R.id.poto_file_count)).getText().toString());
        assertEquals("1", ((TextView) files.findViewById(R.id.record_file_count)).getText().toString());
        assertFalse(stray.exists());
        assertTrue(new File(video.getPath() + ".pic").exists());
    }

    /**
     * getBooleanExtra defaults to true here, so reading false proves the recording tile put
     * PHOTONAME=false explicitly.
     */
    @Test
    public void filesTilesOpenThePhotoAndVideoGrids() {
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        files.findViewById(R.id.files_record).performClick();
        Intent next = shadowOf(files).getNextStartedActivity();
        assertEquals(MyScanActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("PHOTONAME", true));
    }

    /**
     * Names are ordered by their timestamp, so the later 121010 name comes first; the empty .jpg
     * and the empty .gif are both left out, and a recording folder holding no media yields an
     * empty list.
     */
    @Test
    public void listersTakeNonEmptyMediaNewestFirst() throws Exception {
        photo("20261216-101010.100.jpg");
        photo("20261216-121010.100.jpeg");
        new File(folder(true), "20261216-131010.100.jpg").createNewFile();
        new File(folder(true), "20261216-141010.100.gif").createNewFile();
        List<String> paths = MediaFileLister.listPhotos(folder(true).getPath());
        assertEquals(Arrays.asList(new File(folder(true), "20261216-121010.100.jpeg").getPath(),
                new File(folder(true), "20261216-101010.100.jpg").getPath()), paths);
        assertTrue(MediaFileLister.listVideos(folder(false).getPath()).isEmpty());
    }

    /**
     * Round trip: a name built with fileDateFormat parses back into the yyyy-MM-dd HH:mm:ss form,
     * while a name that does not parse comes back as the bare file name without its directory.
     */
    @Test
    public void theDateOfANewFilesNameIsShownBack() throws Exception {
        java.util.Date when = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH).parse("2026-12-16 10:10:12");
        String name = MediaFileLister.fileDateFormat.format(when) + ".jpg";
        assertEquals("2026-12-16 10:10:12", MediaGridAdapter.formatDateFromName("/x/" + name));
        assertEquals("IMG_1.jpg", MediaGridAdapter.formatDateFromName("/x/IMG_1.jpg"));
    }

    /**
     * The 125999 ms duration truncates to 02:05 in the cell's time label and the title is the
     * timestamp read from the name; the thumbnail is set later than the cell, so the test polls
     * for it for up to five seconds.
     */
    @Test
    public void gridShowsThumbnailsWithDatesAndLengths() throws Exception {
        recording("20261216101012.mp4");
        MediaFileUtils.saveVideoThumbnail(new File(folder(false), "20261216101012.mp4").getPath());
        MyScanActivity activity = grid(false);
        GridView grid = activity.findViewById(R.id.filesGridView);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getChildAt(0);
        assertEquals("02:05", ((TextView) cell.findViewById(R.id.timeText)).getText().toString());
        assertEquals("2026-12-16 10:10:12", ((TextView) cell.findViewById(R.id.titleText)).getText().toString());
        ImageView thumb = cell.findViewById(R.id.snapshot_image);
        assertTrue(Phone.until(() -> thumb.getDrawable() != null));
    }

    /**
     * In select mode a tap marks the cell and the delete button opens a confirm dialog; in it the
     * positive button leaves the file alone and the negative one deletes, so the first round must
     * keep the file. Deleting removes the video, its .pic thumbnail and media row 7, recorded as
     * the URI ending in /7, and empties the grid.
     */
    @Test
    public void deleteFromTheGridAsksThenRemovesFileThumbnailAndMediaRow() throws Exception {
        File video = recording("20261216101012.mp4");
        MediaFileUtils.saveVideoThumbnail(video.getPath());
        MediaRows.put(MediaStore.Video.Media.INTERNAL_CONTENT_URI, video, 7);
        MyScanActivity activity = grid(false);
        activity.findViewById(R.id.selectbtn).performClick();
        GridView grid = activity.findViewById(R.id.filesGridView);
        // With select mode on, this tap marks the only cell for the delete button.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        activity.findViewById(R.id.deletebtn).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.tip_deletefile), shadowOf(dialog).getTitle());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion is given time to finish before the file is checked.
        Phone.run(50);
        assertTrue(video.exists());
        activity.findViewById(R.id.deletebtn).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.run(50);
        assertFalse(video.exists());
        assertFalse(new File(video.getPath() + ".pic").exists());
        assertEquals(Arrays.asList(Uri.withAppendedPath(MediaStore.Video.Media.INTERNAL_CONTENT_URI, "7")), MediaRows.deleted);
        assertEquals(0, grid.getAdapter().getCount());
    }

    /**
     * With no registered row the media query yields an empty cursor, and deleteFile still reports
     * true once the file itself is gone.
     */
    @Test
    public void deletingAPhotoWithoutAMediaRowReportsSuccess() throws Exception {
        File photo = photo("20261216101013.jpg");
        assertTrue(MediaFileUtils.deleteFile(app, photo.getPath()));
        assertFalse(photo.exists());
    }

    /**
     * Tapping a cell starts the viewer for result with request code 202; the viewer is then built
     * from that very intent and given 100 ms to load its pages.
     */
    private ActivityController<ActPhoto> viewer(MyScanActivity scan, int position) {
        GridView grid = scan.findViewById(R.id.filesGridView);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(202, next.requestCode);
        ActivityController<ActPhoto> controller = Robolectric.buildActivity(ActPhoto.class, next.intent).setup();
        Phone.run(100);
        return controller;
    }

    /**
     * The grid lists newest first, so position 1 is the middle photo and the one-based counter
     * reads "2/3"; paging to index 2 reaches the oldest name, ending 101010, whose timestamp
     * becomes the title.
     */
    @Test
    public void viewerOpensAtTheTappedPhotoAndPagesThroughAll() throws Exception {
        photo("20261216101010.jpg");
        photo("20261216101011.jpg");
        photo("20261216101012.jpg");
        ActPhoto photo = viewer(grid(true), 1).get();
        HackyViewPager pager = photo.findViewById(R.id.ActPhotoViewPager);
        TextView count = photo.findViewById(R.id.ActPhotoCountText);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", count.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", count.getText().toString());
        assertEquals("2026-12-16 10:10:10", ((TextView) photo.findViewById(R.id.ActPhotoTitleText)).getText().toString());
    }

    /**
     * Position 0 is the newer photo, second. Confirming in the viewer only drops its page, leaving
     * "1/1" and the file on disk; deletion happens once the grid receives the viewer's result on
     * back, removing the file and media row 3 while first stays and the grid keeps one cell.
     */
    @Test
    public void deleteInTheViewerIsHandedBackToTheGrid() throws Exception {
        File first = photo("20261216101010.jpg");
        File second = photo("20261216101011.jpg");
        MediaRows.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, second, 3);
        MyScanActivity scan = grid(true);
        ActivityController<ActPhoto> controller = viewer(scan, 0);
        ActPhoto photo = controller.get();
        photo.findViewById(R.id.ActPhotoDelBtn).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.run(50);
        assertEquals("1/1", ((TextView) photo.findViewById(R.id.ActPhotoCountText)).getText().toString());
        assertTrue(second.exists());
        photo.onBackPressed();
        Intent result = shadowOf(photo).getResultIntent();
        // Hands the viewer's result intent to the grid as a RESULT_OK return; the file check after
        // this is what shows the grid does the deleting.
        shadowOf(scan).receiveResult(new Intent(scan, ActPhoto.class), android.app.Activity.RESULT_OK, result);
        assertFalse(second.exists());
        assertEquals(Arrays.asList(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "3")), MediaRows.deleted);
        assertTrue(first.exists());
        assertEquals(1, ((GridView) scan.findViewById(R.id.filesGridView)).getAdapter().getCount());
    }

    /** Taps the viewer's info button and reads the popup's text. */
    private String fileInfo(ActPhoto photo) {
        // The popup's first child is the single text view that holds every info line.
        photo.findViewById(R.id.ActPhotoFileInFoBtn).performClick();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return ((TextView) ((android.view.ViewGroup) popup.getContentView()).getChildAt(0)).getText().toString();
    }

    /**
     * Each check pairs a label string with its value: 4000000 bit/s divided by 1048576 is 3.81,
     * shown as "3.8 Mb/s", and 1000 bytes shows as "1,000 B" with a grouping comma. Only the
     * modification-time label is checked, since its value is the moment the file was written. The
     * photo half checks the name and the 320x180 size read from the JPEG.
     */
    @Test
    public void fileInfoShowsNamesSizesTimesAndTheRecordingsFormat() throws Exception {
        recording("20261216101012.mp4");
        ActPhoto photo = viewer(grid(false), 0).get();
        String info = fileInfo(photo);
        assertTrue(info, info.contains(photo.getString(R.string.album_file_info_fwh) + "480x270"));
        assertTrue(info, info.contains(photo.getString(R.string.album_file_info_fsize) + "1,000 B"));
        assertTrue(info, info.contains(photo.getString(R.string.album_file_info_videoDur) + "02:05"));
        assertTrue(info, info.contains(photo.getString(R.string.album_file_info_bitrate) + "3.8 Mb/s"));
        assertTrue(info, info.contains(photo.getString(R.string.album_file_info_mimetype) + "video/avc"));
        assertTrue(info, info.contains(photo.getString(R.string.album_file_info_fmtime)));

        photo("20261216101010.jpg");
        photo = viewer(grid(true), 0).get();
        info = fileInfo(photo);
        assertTrue(info, info.contains(photo.getString(R.string.album_file_info_fname) + "20261216101010.jpg"));
        assertTrue(info, info.contains(photo.getString(R.string.album_file_info_fwh) + "320x180"));
    }

    /**
     * The send intent sits inside the chooser's EXTRA_INTENT, and its stream is a content URI
     * under the app's file provider authority, not a file path.
     */
    @Test
    public void shareHandsAContentUriToTheChooser() throws Exception {
        photo("20261216101010.jpg");
        ActPhoto photo = viewer(grid(true), 0).get();
        photo.findViewById(R.id.ActPhotoShareBtn).performClick();
        Intent chooser = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lcfld.nehemehawk.fileprovider", uri.getAuthority());
    }

    /**
     * Tapping the recording's page starts ImagePagerVideo with the file's plain path as
     * EXTRA_VIDEO_URL.
     */
    @Test
    public void aRecordingsPagePlaysItInThePlayer() throws Exception {
        File video = recording("20261216101012.mp4");
        MediaFileUtils.saveVideoThumbnail(video.getPath());
        ActPhoto photo = viewer(grid(false), 0).get();
        HackyViewPager pager = photo.findViewById(R.id.ActPhotoViewPager);
        // The pager's first child is the page for the only recording.
        pager.getChildAt(0).performClick();
        Intent play = shadowOf(photo).getNextStartedActivity();
        assertEquals(ImagePagerVideo.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra(ImagePagerVideo.EXTRA_VIDEO_URL));
    }

    /**
     * Pressing play swaps the icon to video_btn_down; a seek start and stop with no frames loaded
     * leaves the time text at 00:00/00:00.
     */
    @Test
    public void playerControlsPauseSeekAndHideThemselves() throws Exception {
        File video = recording("20261216101012.mp4");
        Intent intent = new Intent(app, ImagePagerVideo.class).putExtra(ImagePagerVideo.EXTRA_VIDEO_URL, video.getPath());
        ImagePagerVideo player = Robolectric.buildActivity(ImagePagerVideo.class, intent).setup().get();
        View top = player.findViewById(R.id.reviewvideo_top_layout);
        ImageView play = player.findViewById(R.id.reviewplay_btn);
        // Behind the licence no frame comes, so the loading text stays.
        assertEquals(View.VISIBLE, player.findViewById(R.id.loading).getVisibility());

        play.performClick();
        assertEquals(R.drawable.video_btn_down, shadowOf(play.getDrawable()).getCreatedFromResId());
        SeekBar seek = player.findViewById(R.id.reviewseekbar);
        // Calls the listener directly, start then stop, so the seek handlers run without a drag.
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals("00:00/00:00", ((TextView) player.findViewById(R.id.reviewplay_time)).getText().toString());

        // Advances the main looper's clock by 4.5 s without real waiting, past the delay after
        // which the top bar hides; an ACTION_UP on the video area then brings it back.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4500));
        assertEquals(View.GONE, top.getVisibility());
        player.findViewById(R.id.reviewvideolayout).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, top.getVisibility());
    }
}
