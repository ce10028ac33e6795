package com.torsavik;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renberio.camtechfpv.ImagePagerVideo;

import java.util.ArrayList;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.ImageLoader;

/**
 * One page per media path. A photo shows itself; a recording shows its ".pic" thumbnail, and a
 * tap on it plays the recording. A tap on a photo goes to itemClickListener.
 */
public class lgPhotoAdapter extends PagerAdapter {
    public interface OnItemClickListener {
        void onItemClick(String path);
    }

    public OnItemClickListener itemClickListener = null;

    private final Context context;
    private final List<String> paths = new ArrayList<>();
    private Drawable placeholder = null;

    public lgPhotoAdapter(Context context) {
        this.context = context;
    }

    /**
     * The placeholder, which may be null, shows on each page until its picture is loaded.
     */
    public void setPaths(List<String> paths, Drawable placeholder) {
        this.paths.clear();
        this.paths.addAll(paths);
        this.placeholder = placeholder;
        notifyDataSetChanged();
    }

    public List<String> getPaths() {
        return paths;
    }

    public String getPath(int position) {
        return paths.get(position);
    }

    public int indexOf(String path) {
        return paths.indexOf(path);
    }

    public void removeItem(int position) {
        paths.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after a removal, so none keeps its old position.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String path = paths.get(position);
        final boolean isVideo = CommonUtils.isSimpleNameIn(path, "mp4", "mov", "avi");
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.setImageDrawable(placeholder);
        ImageLoader.with(context).load(isVideo ? path + ".pic" : path).into(page);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVideo) {
                    context.startActivity(new Intent(context, ImagePagerVideo.class).putExtra(ImagePagerVideo.EXTRA_VIDEO_URL, path));
                } else if (itemClickListener != null) {
                    itemClickListener.onItemClick(path);
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
