/*
 * Shows a full-screen pager over media file paths passed in the launch intent, with a top bar for
 * page count, a date title, return, share, file info and delete buttons. onCreate reads the
 * extras, then initViews finds and wires the views, then updateLayout sizes them; both later steps
 * need the views found first. photoAdapter holds the live path list, and onCreate, the page
 * listener and the delete listener each write the matching "n/total" count and title from it.
 * Deleting only removes a path from the adapter and records it in deletedPaths. That list goes
 * back to the caller under "DelPaths" when the screen is left through back or return.
 */
package com.torsavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;
import com.renberio.camtechfpv.myview.HackyViewPager;
import com.renberio.camtechfpv.myview.lxImg;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.CommonUtils;
import unnamed.MediaGridAdapter;

public class ActPhoto extends Activity{

    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Raw paths from the "ePathListKey" extra, or null when there is no intent or extra. They are
     * handed to the adapter once in onCreate and are not changed when items are deleted.
     */
    private String[] pathList = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true and turns false at the first denied entry, so an empty result array also
        // leaves it true.
        boolean granted = true;
        for (int g : grantResults) {
            if (g != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        // Only request code 1 is handled; when granted it retries sharing the path that shareFile
        // stored in pendingSharePath.
        switch (requestCode) {
            case 1: {
                hasPermission = granted;
                if (hasPermission) {
                    shareFile(pendingSharePath);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes come from the longer and shorter screen sides, so a rotation recomputes the same
        // values for the new metrics.
        updateLayout();
        Log.i("ActPhoto", "onConfigurationChanged: "+
                (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // This only replaces what getIntent returns; the extras read in onCreate are not read
            // again here, so the pager keeps its current paths.
            setIntent(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while viewing, and the next flags let the window show over the lock
        // screen and turn the screen on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.act_photo);
        Intent intent = getIntent();
        hasBottomButtons = intent != null && intent.getBooleanExtra("eHasBtmBtnKey", false);
        curSelItem = intent == null ? null : intent.getStringExtra("eCurSelItem");
        pathList = intent == null ? null : intent.getStringArrayExtra("ePathListKey");
        // Missing extra defaults to true here, unlike the bottom-buttons flag, which defaults to
        // false.
        isLocalFile = intent != null && intent.getBooleanExtra("eIsLocadFile", true);
        //初始化
        initViews();
        // Must run after initViews, because it sets layout and text size on the views found there.
        updateLayout();
        //清除
        deletedPaths.clear();

        Log.i("ActPhoto", "CurSelItem:"+curSelItem+"  "+(pathList==null?0:pathList.length));

        //更新资源
        if (pathList != null && pathList.length > 0) {
            photoAdapter.setPaths(Arrays.asList(pathList), null);

            //设置序号/标题
            int index = photoAdapter.indexOf(curSelItem);
            // Clamps the start page into range, e.g. with 5 paths an index of -1 becomes 0 and the
            // count reads "1/5", and 7 becomes 4.
            index = index < 0 ? 0 : index >= pathList.length ? pathList.length-1 : index;
            countText.setText((index + 1) + "/" + (pathList.length));
            // The title is derived from the curSelItem name passed in, not from the clamped page's
            // path.
            titleText.setText(MediaGridAdapter.formatDateFromName(curSelItem));
            //选中当前媒体
            viewPager.setCurrentItem(index);
        }

        // With no paths, delete, info and share stay disabled, so their handlers only see the
        // empty state through the delete listener.
        setButtonsEnabled(photoAdapter.getCount() > 0);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the return button so the caller always receives the deleted-path list.
        finishWithResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
     super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        Log.i("ActPhoto", "onDestroy: ");
        //取消Toast显示
        CommonUtils.cancelToast();
        super.onDestroy();
    }


    //初始化视图
    private boolean hasBottomButtons = false;
    /**
     * Path of the item to show first, taken from "eCurSelItem"; may be null.
     */
    private String curSelItem = null;
    private boolean isLocalFile = true;
    private FrameLayout mainView = null;
    private FrameLayout topView = null;
    private TextView countText;
    private TextView titleText = null;
    private lxImg deleteButton;
    private lxImg fileInfoButton;
    private lxImg shareButton;
    private lxImg returnButton;
    private HackyViewPager viewPager = null;
    /**
     * Owns the list of paths currently shown; every page index used in this class is an index into
     * it.
     */
    private lgPhotoAdapter photoAdapter = null;
    //已删除文件列表
    private final List<String> deletedPaths = new ArrayList<>();

    private void initViews() {
        //主页面
        mainView = (FrameLayout) findViewById(R.id.ActPhotoMainView);
        //顶端按钮面板
        topView = (FrameLayout) findViewById(R.id.ActPhotoTopView);
        //计数控件
        countText = (TextView) findViewById(R.id.ActPhotoCountText);
        //文件名显示
        titleText = (TextView) findViewById(R.id.ActPhotoTitleText);
        //删除
        deleteButton = (lxImg) findViewById(R.id.ActPhotoDelBtn);
        // Each button gets two drawable ids; the enabled state is set later by setButtonsEnabled.
        deleteButton.update(false, R.drawable.deletebtn_nor, R.drawable.deletebtn_sel);
        //文件信息
        fileInfoButton = (lxImg) findViewById(R.id.ActPhotoFileInFoBtn);
        fileInfoButton.update(false, R.drawable.fileinfor_nor, R.drawable.fileinfor_sel);
        //分享
        shareButton = (lxImg) findViewById(R.id.ActPhotoShareBtn);
        shareButton.update(false, R.drawable.forwardbtn_nor, R.drawable.forwardbtn_sel);
        //返回
        returnButton = (lxImg) findViewById(R.id.ActPhotoReturnBtn);
        returnButton.update(false, R.drawable.return_btn, R.drawable.return_btn_sel);
        //照片视图
        viewPager = (HackyViewPager) findViewById(R.id.ActPhotoViewPager);
        photoAdapter = new lgPhotoAdapter(this);
        viewPager.setAdapter(photoAdapter);
        // Keeps count and title in step when the user swipes.
        viewPager.addOnPageChangeListener(pageChangeListener);
        photoAdapter.itemClickListener = new lgPhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String path) {
                // A tap on a page toggles the top panel between VISIBLE and GONE; GONE also frees
                // its space.
                topView.setVisibility(topView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        };
        //删除按钮
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //显示提示界面
                AlertDialog.Builder dialog = new AlertDialog.Builder(ActPhoto.this);
                dialog.setTitle(getString(R.string.tip_deletefile));
                // The "Yes" label sits on the negative button and carries deleteListener; the "No"
                // label on the positive button just closes the dialog.
                dialog.setNegativeButton(getString(R.string.tip_YesBtn), deleteListener);
                dialog.setPositiveButton(getString(R.string.tip_NoBtn), null);
                dialog.create().show();
            }
        });

        //详细文件信息
        fileInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = viewPager.getCurrentItem();
                // The current page index maps directly to the adapter's path at that index.
                String path = photoAdapter.getPath(index);
                showFileInfo(path);
            }
        });

        //分享
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = viewPager.getCurrentItem();
                String path = photoAdapter.getPath(index);
                shareFile(path);
            }
        });

        //按钮返回
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
    }
    //权限
    private boolean hasPermission = false;
    //删除对话框监听
    private DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Log.w("ActPhoto", "onClick: 点击删除");
            //未初始化
            if (viewPager == null) {
                return;
            }
            //删除
            int index = viewPager.getCurrentItem();
            String path = photoAdapter.getPath(index);
            // A path is recorded at most once, so the result array has no duplicates.
            if (!deletedPaths.contains(path)) {
                deletedPaths.add(path);
            }
            // Removes the entry from the adapter; the pager is then given the adapter again so it
            // rebuilds its pages.
            photoAdapter.removeItem(index);
            //更新变化
            viewPager.setAdapter(photoAdapter);
            int count = photoAdapter.getCount();
            if (count > 0) {
                //防止越界
                if (index >= count) {
                    // Keeps the selection in range after removal, e.g. deleting page index 3 of 4
                    // leaves count 3, so index becomes 2 and the count reads "3/3".
                    index = count - 1;
                }
                //重新设置选中
                viewPager.setCurrentItem(index);
                // Re-reads the path at the new index so the title matches the page now shown.
                path = photoAdapter.getPaths().get(index);
                //存在有效的数据时
                if (countText != null) {
                    countText.setText((index + 1) + "/" + count);
                }
                if (titleText != null) {
                    titleText.setText(MediaGridAdapter.formatDateFromName(path));
                }
            } else {
                //更新文件计数
                if (countText != null) {
                    // Empty state: no pages left, so the count reads "0/0" and the title is
                    // cleared before the buttons are disabled.
                    countText.setText("0/0");
                }
                //更新文件名
                if (titleText != null) {
                    titleText.setText("");
                }
            }
            //更新按钮状态
            setButtonsEnabled(count > 0);
        }
    };

    private PopupWindow fileInfoPopup = null;
    /**
     * Height of the top button bar, written by updateLayout.
     */
    private float topBarHeight = 0;
    //显示文件信息
    private void showFileInfo(String path) {
        File file = !TextUtils.isEmpty(path) ? new File(path) : null;
        // Returns without a popup for an empty path, a path that is not an existing regular file,
        // or before views exist.
        if (mainView == null || file == null || file.isFile() == false || file.exists() == false) {
            return;
        }
        //获取屏幕尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float pw = dm.widthPixels;
        float ph = dm.heightPixels;
        //计算窗口尺寸
        float wh = ph*0.5f;
        float ww = 1000*wh/500;
        // Popup is half the screen height and twice as wide as tall; e.g. height 1080 gives wh
        // 540, ww 1080 and pd 54.
        float pd = 0.1f*wh;
        //窗口口
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        //文本显示框
        TextView textView = new TextView(this);
        layout.addView(textView);
        //滚动显示
        textView.setVerticalScrollBarEnabled(true);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.WHITE);
        // The single-argument setTextSize uses sp units, so 54*0.33 gives 17.82sp; padding is 54
        // pixels at the sides and 27 at top and bottom.
        textView.setTextSize(pd*0.33f);
        int pdh = (int)pd/2;
        textView.setPadding((int)pd, pdh, (int)pd, pdh);
        // Adds pd pixels of extra spacing and uses a line-height multiplier of 0.25.
        textView.setLineSpacing(pd, 0.25f);
        CommonUtils.setViewLayout(0, 0, ww, wh, textView);
        // Fill 0x80000000 is half-transparent black, with a white border and corner radius of 5%
        // of the popup height.
        CommonUtils.setRoundedBackground(0x80000000, 2, Color.WHITE, 0.05f*wh, textView);

        //视频宽和高
        String videoWidth = "0";
        String videoHeight = "0";
        try {
            String videoInFo = null;
            String dur = null;
            String width = "0";
            String height = "0";
            String bitRate = null;
            String mime = null;
            //图片
            if (CommonUtils.isSimpleNameIn(path, "jpg", "png", "jpeg")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image header for its size; no pixel data is decoded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                videoWidth = "" +options.outWidth;
                videoHeight = "" +options.outHeight;
            } else if (CommonUtils.isSimpleNameIn(path, "mov", "avi", "mp4")) {
                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                try {
                    metadataRetriever.setDataSource(file.getAbsolutePath());
                    width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    dur = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    bitRate = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    mime = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Released in finally so the retriever is freed even when reading the metadata
                    // fails.
                    try { metadataRetriever.release(); } catch (Exception e) { e.printStackTrace(); }
                }
                //更新视频尺寸
                videoWidth = width == null ? "0" : width;
                // Keys the retriever does not return stay null, so width and height fall back to
                // "0".
                videoHeight = height == null ? "0" : height;
                //视频播放时长
                int getDur = dur == null ? 0 : Integer.parseInt(dur);
                //获取视频时间长
                getDur /= 1000;
                //将时间转为分/秒
                int m = getDur / 60;
                // Milliseconds are cut to whole seconds and split, e.g. "125400" gives 125 s, m 2,
                // s 5, shown as "02:05".
                int s = getDur % 60;
                //视频配置
                int br = bitRate == null ? 0 : Integer.parseInt(bitRate);
                //设置时长标签 分:秒
                videoInFo = getString(R.string.album_file_info_videoDur)
                        + String.format(Locale.ENGLISH, "%02d:%02d", m, s) + "\n"
                        + getString(R.string.album_file_info_bitrate)
                        + CommonUtils.formatBitSize(br) + "/s\n"
                        + getString(R.string.album_file_info_mimetype)
                        + (mime == null ? "*" : mime) + "\n";
                Log.d("ActPhoto", "showFileInFoWindow: "+videoInFo);
            }

            String fctime = null;
            String fmtime = null;
            // From API 26 both creation and modification times are read; on older versions fctime
            // stays null and its line is left out of the text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // NOFOLLOW_LINKS reads the attributes of the path itself rather than the target of
                // a symbolic link.
                BasicFileAttributeView basic = Files.getFileAttributeView(file.toPath(), BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
                BasicFileAttributes basicFileAttributes = basic.readAttributes();
                fctime = CommonUtils.formatTime(null, basicFileAttributes.creationTime().toMillis());
                fmtime = CommonUtils.formatTime(null, basicFileAttributes.lastModifiedTime().toMillis());
            }else {
                fmtime = CommonUtils.formatTime(null, file.lastModified());
            }
            //更新文字
            textView.setText(getString(R.string.album_file_info_fname)
                    + file.getName() + "\n"
                    + getString(R.string.album_file_info_fwh)
                    + videoWidth + "x" + videoHeight + "\n"
                    + getString(R.string.album_file_info_fsize) + CommonUtils.formatFileSize(file.length()) + "\n"
                    + (fctime != null ? getString(R.string.album_file_info_fctime) + fctime + "\n" : "")
                    + getString(R.string.album_file_info_fmtime) + fmtime + "\n"
                    + (videoInFo == null ? "" : videoInFo)
                    + getString(R.string.album_file_info_fpath) + file.getParent() + "\n");

        } catch (Exception e) {
            // Any exception above lands here before setText, leaving the text blank, but the popup
            // is still shown below.
            e.printStackTrace();
        }
        //创建
        fileInfoPopup = new PopupWindow(layout, (int)ww, (int)wh);
        // A background drawable is set so that outside touches and back can dismiss the popup.
        fileInfoPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        fileInfoPopup.setFocusable(true);
        // Focusable plus outside-touchable lets a tap outside the popup close it.
        fileInfoPopup.setOutsideTouchable(true);
        fileInfoPopup.update();
        fileInfoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Offsets from the anchor's bottom-left centre the popup: x is (pw-ww)/2, and y with ph
        // 1080 and wh 540 is -1080+270 = -810, which puts its top at 270 if mainView fills the
        // screen.
        fileInfoPopup.showAsDropDown(mainView, (int)(pw-ww)/2, (int)(-ph+(ph-wh)/2));
    }

    //记录待分享的文件
    private String pendingSharePath = null;

    //更新布局
    private void updateLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //宽和高
        float w = Math.max(dm.widthPixels, dm.heightPixels);
        // w is always the longer side and h the shorter one, so the bar is laid out landscape-wide
        // whatever the orientation.
        float h = Math.min(dm.widthPixels, dm.heightPixels);
        //基准边长
        float base = Math.min(w, h);
        //计算元素
        float padding = base*0.025f;
        // With 1920x1080, base is 1080, padding 27 and bw 118.8, so the top bar is 118.8 pixels
        // high.
        float bw = base*0.11f;
        //按钮区域高度
        topBarHeight = bw;
        //顶端按钮面版
        CommonUtils.setViewLayout(0, 0, w, bw, topView);
        //返回
        CommonUtils.setViewLayout(padding, 0, bw, bw, returnButton);
        //计数
        CommonUtils.setViewLayout(padding+bw+padding, 0, bw*3, bw, countText);
        //标题
        CommonUtils.setViewLayout(0, 0, w, bw, titleText);
        //删除
        CommonUtils.setViewLayout(w-bw-padding, 0, bw, bw, deleteButton);
        //文件信息
        CommonUtils.setViewLayout(w-bw-padding-bw, 0, bw, bw, fileInfoButton);
        //分享
        CommonUtils.setViewLayout(w-bw-padding-bw-bw, 0, bw, bw, shareButton);

        Log.d("ActPhoto", "onUpdataLayout: "+bw+" "+base);
        //页面
        CommonUtils.setViewLayout(0, 0, w, h, viewPager);
        //设置文本尺寸
        float textSize = bw*0.4f;
        // Pixel units are used so text scales with the bar, e.g. 0.4*118.8 = 47.52 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

    }

    //设置按钮状态
    private void setButtonsEnabled(boolean enabled) {
        // All three action buttons share one state; return stays usable at all times.
        deleteButton.setEnable(enabled);
        fileInfoButton.setEnable(enabled);
        shareButton.setEnable(enabled);
    }

    //退出当前界面并返回结果
    private void finishWithResult() {
        Intent intent = new Intent();
        // Empty array when nothing was deleted; the caller reads it under "DelPaths".
        intent.putExtra("DelPaths", deletedPaths.toArray(new String[0]));
        setResult(RESULT_OK, intent);
        finish();
    }

    //分享文件
    private void shareFile(String path) {
        // An early return here leaves pendingSharePath unchanged.
        if (photoAdapter == null || viewPager == null || TextUtils.isEmpty(path)) {
            return;
        }
        // Stored so a grant for request code 1 can retry the same share.
        pendingSharePath = path;
        int ret = -1;
        Log.i("ActPhoto", "分享: "+viewPager.getCurrentItem()+"  "+path);
        // Image extensions go through shareImages with a one-item list; video extensions go to
        // shareVideo.
        if (CommonUtils.isSimpleNameIn(path, "jpeg", "jpg", "png", "gif")) {
            //当前文件完整路径
            //分享，自动中转
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            //shareImages
            ret = CommonUtils.shareImages(this, paths, getString(R.string.AlbumChooserTitle_ShareImg), 50);
        } else if (CommonUtils.isSimpleNameIn(path, "mov", "mp4","avi", "3gp")) {
            //当前文件完整路径
            //分享，自动中转
            ret = CommonUtils.shareVideo(this, path, getString(R.string.AlbumChooserTitle_ShareRec));
        }
            // Only a return of 0 counts as success; any other value, including the -1 left when
            // the extension matched neither list, shows the failure toast.
            if (ret != 0) {
                CommonUtils.showToast(ActPhoto.this, getString(R.string.ShowMsg_Fail));
            }
    }
    //格式转换
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    //当页面滚动到指定位置时，更新
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            if(photoAdapter == null) return;
            //当前选中的序号/总序号
            String infoStr = String.format(Locale.ENGLISH, "%d/%d", position+1, photoAdapter.getCount());
            // Reads the live adapter list, so the title follows the page after deletions too.
            String path = photoAdapter.getPaths().get(position);
            //更新序号
            countText.setText(infoStr);
            //更新时间/格式
            titleText.setText(MediaGridAdapter.formatDateFromName(path));
            Log.w("ActPhoto", "onPageSelected: "+path);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
