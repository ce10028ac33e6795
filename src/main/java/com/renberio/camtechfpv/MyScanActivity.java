/*
 * Shows a grid of recorded photos or videos; the intent extra "PHOTONAME" picks which, and photos
 * are used when it is absent. In normal mode, tapping a tile opens ActPhoto with that path and the
 * full path list under request code 202. When ActPhoto returns, any paths it reports under
 * "DelPaths" are removed from the adapter. The select button switches the adapter's selection
 * mode, where taps toggle check marks instead, and the delete button asks for confirmation before
 * deleting the checked items. Button and grid sizes come from MyApplication's screen sides.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lcfld.nehemehawk.R;
import com.torsavik.ActPhoto;

import java.util.List;

import unnamed.CommonUtils;
import unnamed.LocaleUtils;
import unnamed.MediaFileLister;
import unnamed.MediaFileUtils;
import unnamed.MediaGridAdapter;

public class MyScanActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView backButton;
    private ImageView photoIcon;
	private ImageView deleteButton;
	private ImageView selectButton;
	private GridView filesGridView;
	private MediaGridAdapter adapter;

    /**
     * Set from the intent in onCreate; it also picks the message shown when delete is pressed with
     * nothing checked.
     */
    public boolean photoMode = false;

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    private Intent launchIntent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LocaleUtils.applyLanguage(this);
		setContentView(R.layout.activity_scan_video);
		backButton = (ImageView) findViewById(R.id.scanback);
        photoIcon = (ImageView) findViewById(R.id.photoicon);
		deleteButton = (ImageView) findViewById(R.id.deletebtn);
		selectButton = (ImageView) findViewById(R.id.selectbtn);
		filesGridView = (GridView) findViewById(R.id.filesGridView);

		adapter = new MediaGridAdapter(this, filesGridView);
		filesGridView.setAdapter(adapter);

		// Must come after the adapter is created, since layoutViews passes it the grid width.
		layoutViews();

		filesGridView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);

        photoMode = getIntent().getBooleanExtra("PHOTONAME", true);
        List<String> paths = null;
        if (photoMode) {
            paths = MediaFileLister.listPhotos(MediaFileUtils.getRecordingFolder(this,"Neheme Hawk PIC"));
            photoIcon.setImageResource(R.drawable.folerimg_view_photo);
        }
        else {
            paths = MediaFileLister.listVideos(MediaFileUtils.getRecordingFolder(this,"Neheme Hawk REC"));
            photoIcon.setImageResource(R.drawable.folerimg_view_video);
        }
        // An empty or null list only shows a toast; the adapter is still given that list.
        if (paths == null || paths.size()==0) {
            Toast.makeText(MyScanActivity.this, getString(R.string.tip_NoFile), Toast.LENGTH_SHORT).show();
        }

        adapter.setPaths(paths);


		// Delete starts dimmed and disabled unless something is already checked, and select is
		// enabled only when there is at least one file.
		updateDeleteButton(adapter.hasCheckedItems());
		selectButton.setEnabled(adapter.getCount() > 0);
		selectButton.setAlpha(adapter.getCount() > 0 ? 1f : 0.3f);
	}

	@Override
	protected void onStart() {
        LocaleUtils.applyLanguage(this);
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

    /**
     * Example with a 1920x1080 screen: margin 21.6, size 97.2, top 64.8, and the back icon at x
     * 124.8 with the photo icon at 243.6. Select sits at 1698 and delete at 1557.6. The grid is
     * 1728 wide at x 96, and it is 874.8 high, giving spacing of 17.
     */
    private void layoutViews() {
		float px = MyApplication.longSide;
		float py = MyApplication.shortSide;
		float margin = py * 0.02f;
		float size = py * 0.09f;
		// Below a short side of about 445 px, 9% would be under 40 px, so the icons never shrink
		// below 40.
		if (size < 40) size = 40;
		float right = px * 0.065f;
		float rightX = px - right;
		float top = py * 0.06f;

		CommonUtils.setViewLayout(right, top, size, size, backButton);
        CommonUtils.setViewLayout(right + size + margin, top, size, size, photoIcon);
		CommonUtils.setViewLayout(rightX - size, top, size, size, selectButton);
		CommonUtils.setViewLayout(rightX - size * 2 - margin * 2, top, size,
				size, deleteButton);
		// The grid takes the height left under the top row of icons, minus two margins.
		float gridHeight = py - (top + size) - margin * 2;
		CommonUtils.setViewLayout((px - px * 0.90f) / 2, top + size + margin,
				px * 0.9f, gridHeight, filesGridView);
		filesGridView.setHorizontalSpacing((int) (gridHeight * 0.6 / 30));
		filesGridView.setVerticalSpacing((int) (gridHeight * 0.6 / 30));
		adapter.setDefaultWidth(px * 0.9f);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		MediaGridAdapter.MediaItem item = (MediaGridAdapter.MediaItem) adapter.getItem(position);
		// In selection mode a tap only toggles that item's check mark and updates the delete
		// button; no viewer is opened.
		if (adapter.isSelectionMode()) {
			item.checked = !item.checked;
			adapter.refreshItem(item);
			updateDeleteButton(adapter.hasCheckedItems());
		} else {
			Bundle bundle=null;
			try {
			bundle = new Bundle();
			bundle.putString("eCurSelItem", item.path);
			bundle.putSerializable("ePathListKey", adapter.getPaths());
			}catch (Exception e){e.printStackTrace();}
			// Request code 202 is the one that onActivityResult handles.
			CommonUtils.startActivityOfForResult(this, ActPhoto.class, bundle, 202);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectbtn:
            // Selection mode can only be entered when the grid has items.
            if (adapter.getCount() > 0) {
				setSelectionMode(!adapter.isSelectionMode());
			} else {
                Toast.makeText(MyScanActivity.this, getString(R.string.tip_NoFile), Toast.LENGTH_SHORT).show();
            }
            break;
		case R.id.deletebtn:
            if (adapter.hasCheckedItems()){
                confirmDelete();
            } else {
                String tip = photoMode ? getString(R.string.tip_noSelPic) : getString(R.string.tip_noSelRec);
                Toast.makeText(MyScanActivity.this, tip, Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.scanback:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * The delete button is recomputed from the adapter each time the mode changes.
	 */
	private void setSelectionMode(boolean on) {
		adapter.setSelectionMode(on);
		selectButton.setImageResource(on ? R.drawable.selbtn_sel
				: R.drawable.selbtn_nor);
		updateDeleteButton(adapter.hasCheckedItems());
	}

	private void updateDeleteButton(boolean b) {
		deleteButton.setEnabled(b);
		deleteButton.setAlpha(b ? 1f : 0.3f);
	}

	private void confirmDelete() {
		// The deletion runs on the negative button, which carries the "yes" label. The positive
		// button carries the "no" label and only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
				getString(R.string.tip_deletefile));
		builder.setNegativeButton(getString(R.string.tip_YesBtn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						adapter.deleteCheckedItems();
						// Leaving selection mode afterwards restores the select icon and dims the
						// delete button again.
						setSelectionMode(false);
					}
				});
		builder.setPositiveButton(getString(R.string.tip_NoBtn), null);
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        Log.i("MyScanActivity", "onActivityResult: " + resultCode + "   requestCode:" + requestCode);
        String paths[]=null;
		switch (requestCode) {
			case 202:
                // A missing result intent leaves paths null, and removePaths is still called with
                // it. The result code is never checked.
                if (intent != null) {
					paths = intent.getStringArrayExtra("DelPaths");
				}
                adapter.removePaths(paths);
				break;
			default:
				break;
		}

	}

}
