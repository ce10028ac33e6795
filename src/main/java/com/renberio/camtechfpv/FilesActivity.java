/*
 * Media library entry screen: two large buttons, for photos and recordings, each with a file
 * count, plus a back button. onCreate keeps the screen on and sizes every view from
 * MyApplication's long and short sides. onResume recounts both folders each time the screen
 * returns. onClick opens MyScanActivity with a boolean telling photos from recordings. Counting
 * recordings also creates missing video thumbnails and deletes files that are neither videos nor
 * images.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;

import java.io.File;

import unnamed.CommonUtils;
import unnamed.MediaFileUtils;

public class FilesActivity extends Activity {

    private TextView photoCountView;
    private TextView recordCountView;

    private ImageView photoButton;
    private ImageView recordButton;
    private ImageView backButton;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_files);
        photoCountView  = (TextView) findViewById(R.id.poto_file_count);
        recordCountView = (TextView) findViewById(R.id.record_file_count);
        photoButton  = (ImageView) findViewById(R.id.files_poto);
        recordButton = (ImageView) findViewById(R.id.files_record);
        backButton   = (ImageView) findViewById(R.id.files_back_btn);

        // The back button is 12% of the short side. Example with sides 2280 and 1080: width 129.6,
        // x = 2280 - 194.4 - 40 = 2045.6, y 64.8.
        float height = MyApplication.shortSide;
        float backBtnWidth = height * 0.12f;
        CommonUtils.setViewLayout(MyApplication.longSide - 3*backBtnWidth/2 - 40, backBtnWidth/2,
                backBtnWidth, backBtnWidth, backButton);

        // Buttons are 40% of the short side and centred vertically, each a fifth of its width away
        // from the centre line. With 1080 and 2280: width 432, photo x 621.6, record x 1226.4, y
        // 324.
        float buttonWidth = height * 0.4f;
        float fontHeight  = buttonWidth * 0.14f;

        CommonUtils.setViewLayout(MyApplication.longSide/2 - buttonWidth - buttonWidth/5,
                (height - buttonWidth)/2, buttonWidth, buttonWidth, photoButton);
        CommonUtils.setViewLayout(MyApplication.longSide/2 + buttonWidth/5,
                (height - buttonWidth)/2, buttonWidth, buttonWidth, recordButton);

        // Each count label sits 65% of the way down its button, is 14% of the button width tall,
        // and its text is 70% of that in pixels.
        CommonUtils.setViewLayout(MyApplication.longSide/2 - buttonWidth - buttonWidth/5,
                (height - buttonWidth)/2 + buttonWidth*0.65f, buttonWidth, fontHeight, photoCountView);
        CommonUtils.setViewLayout(MyApplication.longSide/2 + buttonWidth/5,
                (height - buttonWidth)/2 + buttonWidth*0.65f, buttonWidth, fontHeight, recordCountView);
        
        photoCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight * 0.7f);
        recordCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight * 0.7f);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counting on every resume picks up files added or removed while another screen was shown.
        photoCountView.setText("" + countPhotos());
        recordCountView.setText("" + countRecordings());
    }

    /**
     * Dispatches on the ids of the three image views; other ids do nothing.
     */
    public void onClick(View src) {
        switch (src.getId()) {
            case R.id.files_poto:
                openScanner(true);
                break;
            case R.id.files_record:
                openScanner(false);
                break;
            case R.id.files_back_btn:
                finish();
                break;
        }
    }

    private void openScanner(boolean isPhoto) {
        Intent intent = new Intent(this, MyScanActivity.class);
        // The "PHOTONAME" extra is true for photos and false for recordings.
        intent.putExtra("PHOTONAME", isPhoto);
        this.startActivity(intent);
    }

    /**
     * Counts non-empty files whose names isSimpleNameIn matches to jpg, jpeg or png. The folder is
     * created first, so a new install counts 0. Any exception is printed and the count so far is
     * returned.
     */
    public long countPhotos() {
        long nCount = 0;
        String path;
        try {
            path = MediaFileUtils.getRecordingFolder(this, "Neheme Hawk PIC");
            MediaFileUtils.createDirectory(path);
            File folder = new File(path);
            File[] albumsList = folder.listFiles();

            for (File file : albumsList) {
                if (file.isFile()) {
                    if (file.length() > 0) {
                        if (CommonUtils.isSimpleNameIn(file.getName(), "jpg", "jpeg", "png")) {
                            nCount++;
                            continue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nCount;
    }

    public long countRecordings() {
        long nCount = 0;
        String path;
        try {
            // Same folder handling as countPhotos, for the recordings folder.
            path = MediaFileUtils.getRecordingFolder(this, "Neheme Hawk REC");
            MediaFileUtils.createDirectory(path);
            File folder = new File(path);
            File[] albumsList = folder.listFiles();

            for (File file : albumsList) {
                if (file.isFile()) {
                    // 视频
                    if (file.length() > 0) {
                        if (CommonUtils.isSimpleNameIn(file.getName(), "mov", "mp4", "avi")) {
                            nCount++;

                            // A thumbnail sits next to its video with ".pic" added. It is created
                            // only when missing, so once per video.
                            String strFilePath = file.getAbsolutePath();
                            String thumbPath = strFilePath + ".pic";
                            if (!MediaFileUtils.fileExists(thumbPath)) {
                                MediaFileUtils.saveVideoThumbnail(strFilePath);
                            }
                            continue;
                        }
                    }
                }

                // 图片
                if (CommonUtils.isSimpleNameIn(file.getName(), "jpg", "png", "jpeg", "pic")) {
                    continue;
                }

                // 其他类型的
                file.delete();
            }
        } catch (Exception e) {
            // An exception ends the loop, so files after it are left unchecked and the partial
            // count is returned.
            e.printStackTrace();
        }
        return nCount;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
