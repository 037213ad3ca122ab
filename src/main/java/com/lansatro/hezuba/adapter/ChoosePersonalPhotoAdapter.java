/*
 * Shows a grid of photo paths. An entry containing "#" is drawn as an add tile with no delete
 * button. Other entries load from the network when they start with "http", or from a local file
 * otherwise. The caller's list is kept by reference, and a tap on delete removes the entry from
 * that same list. It then appends "#2130838914" when the list is below nine entries and
 * StringUtil.hasAddItem is false, and redraws the grid. Deleting a remote photo also calls
 * removePhoto on a BasicInfoActivity host.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.BasicInfoActivity;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.StringUtil;

import java.util.List;

/**
 * 选择个人照片的Adapter
 *
 */
public class ChoosePersonalPhotoAdapter extends BaseAdapter {

    private static final String TAG = ChoosePersonalPhotoAdapter.class.getSimpleName();
    /**
     * The application instance is only a default that the constructor replaces. The delete handler
     * checks this field to decide whether to call BasicInfoActivity.removePhoto.
     */
    private Context context = HezubaApplication.getInstance();
    private List<String> photos;

    public ChoosePersonalPhotoAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photos = photos;
    }

    /**
     * Keeps the caller's list by reference, so later deletes made in getView change the list
     * passed here. The loop only logs each entry.
     */
    public void setPhotos(List<String> photos) {
        this.photos = photos;
        if (photos != null && photos.size() > 0) {
            for (String photo: photos) {
                LogUtils.logVerbose(TAG, "传入的图片为:"+photo.toString());
            }
        }
        LogUtils.logVerbose(TAG, "可以重新加载图片了...");
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos == null ? null : photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        // Cells are recycled. A null convertView gets a freshly inflated cell with its holder
        // stored as the tag; otherwise the cached holder is reused. That is why both branches
        // below reset the image and the delete visibility.
        if (convertView == null) {
            holder = new PhotoViewHolder();
            convertView = LayoutInflater.from(HezubaApplication.getInstance())
                    .inflate(R.layout.gridview_item_choose_personal_photo, null);
            holder.photoImage = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        // 设置图片
        String path = photos.get(position);
        holder.photoImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A "#" anywhere in the path marks the add tile; for example "#2130838914" shows the
        // add-photo selector and hides the delete icon.
        if (path != null && path.contains("#")) {
            holder.photoImage.setImageResource(R.drawable.selector_choose_photo_bg_new);
            holder.deleteView.setVisibility(View.GONE);
            LogUtils.logVerbose(TAG, "position:" + position + ",显示+号，path:" + path + "，不在加载图片");
        } else {
            // Paths starting with "http" (which also covers "https") go through ImageUtil.display,
            // and anything else is treated as a local file path.
            if (path.startsWith("http")) {
                ImageUtil.display(holder.photoImage, path);
            } else {
                ImageUtil.displayFile(holder.photoImage,path);
            }
            holder.deleteView.setVisibility(View.VISIBLE);
            LogUtils.logVerbose(TAG, "position:" + position + ",显示图片,path:" + path + "，继续加载图片");
        }
        // 删除图片
        holder.deleteView.setTag(position);
        // The position stored as the tag is read when the click happens, so a recycled cell
        // deletes the entry it was last bound to.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    int pos = (Integer) v.getTag();
                    String url = photos.get(pos);
                    // Only remote photos are reported to the host, and only when the context is a
                    // BasicInfoActivity. Local paths are just dropped from the list.
                    if (url.startsWith("http")) {
                        if (context instanceof BasicInfoActivity) {
                            ((BasicInfoActivity) context).removePhoto(url);
                        }
                    }
                    // remove(Object) drops the first equal string, so with duplicate paths the
                    // earliest copy goes, not necessarily the tapped position.
                    photos.remove(url);
                    // A placeholder is appended while fewer than 9 entries remain and none is
                    // there. For example, deleting from 9 leaves 8 plus the placeholder, 9 in total.
                    if (photos.size() < 9 && !StringUtil.hasAddItem(photos)) {
                        photos.add("#2130838914");
                    }
                    // Redrawing rebinds every cell, which reassigns the position tags after the
                    // entries shift.
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the two image views of a cell, so findViewById runs once per inflated view.
     */
    private static class PhotoViewHolder {
        private ImageView photoImage;
        private View deleteView;
    }
}
