/*
 * Shows the photos picked on a publish screen as a grid. Entries containing "#" are drawn as an
 * add tile, and other entries load from a URL when they start with "http" or from a local file
 * otherwise. The mode given to the constructor decides which host method hears about a deleted
 * remote photo. MODE_ROOMMATE calls PublishRoommateActivity.removePhoto, and the two house modes
 * call PublishHouseActivity's removeMyPhoto or removeHousePhoto. Deletes change the caller's list
 * in place, re-add "#2130838914" when the list is below five entries and StringUtil.hasAddItem is
 * false, and then redraw.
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
import com.lansatro.hezuba.ui.activity.PublishHouseActivity;
import com.lansatro.hezuba.ui.activity.PublishRoommateActivity;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.StringUtil;

import java.util.List;

/**
 * 发布合租选择个人照片的Adapter
 *
 */
public class PublishPhotoAdapter extends BaseAdapter {

    private static final String TAG = PublishPhotoAdapter.class.getSimpleName();

    private Context context;
    private List<String> photos;
    /**
     * One of the three MODE_ constants; any other value skips host notification on delete.
     */
    private int mode = 0; // 模式

    public static final int MODE_ROOMMATE = 0;
    public static final int MODE_HOUSE_PHOTO = 1;
    public static final int MODE_HOUSE_COVER = 2;

    public PublishPhotoAdapter(Context context, List<String> photos, int mode) {
        this.context = context;
        this.photos = photos;
        this.mode = mode;
    }

    /**
     * Shares the caller's list rather than copying it, so later deletes in the grid change that
     * list.
     */
    public void setPhotos(List<String> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        PublishPhotoViewHolder holder;
        // Recycled cells reuse their cached holder, and both branches below reset the image and
        // the delete visibility so nothing carries over from another photo.
        if (convertView == null) {
            holder = new PublishPhotoViewHolder();
            convertView = LayoutInflater.from(HezubaApplication.getInstance())
                    .inflate(R.layout.gridview_item_roommate_personal_photo, null);
            holder.photoImage = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (PublishPhotoViewHolder) convertView.getTag();
        }
        // 设置图片
        String path = photos.get(position);
        // Any "#" marks the add tile, which has no delete button, so only real photos can be
        // removed.
        if (path.contains("#")) {
            holder.photoImage.setImageResource(R.drawable.selector_choose_photo_bg_new);
            holder.deleteImage.setVisibility(View.GONE);
        } else {
            if (path.startsWith("http")) {
                ImageUtil.display(holder.photoImage, path);
            } else {
                ImageUtil.displayFile(holder.photoImage,path);
            }
            holder.deleteImage.setVisibility(View.VISIBLE);
        }
        // 删除图片
        holder.deleteImage.setTag(position);
        // Reads the position from the tag when the click happens, so a recycled cell deletes the
        // photo it was last bound to.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    int pos = (Integer) v.getTag();
                    String url = photos.get(pos);
                    if (url.startsWith("http")) {
                        // The context is cast to the host activity for the current mode, so it
                        // must be that activity type.
                        switch (mode) {
                            case MODE_ROOMMATE:
                                ((PublishRoommateActivity) context).removePhoto(url);
                                break;
                            case MODE_HOUSE_PHOTO:
                                ((PublishHouseActivity) context).removeMyPhoto(url);
                                break;
                            case MODE_HOUSE_COVER:
                                ((PublishHouseActivity) context).removeHousePhoto(url);
                                break;
                        }
                    }
                    // Removes by value, so when a path appears twice the first match is removed.
                    photos.remove(url);
                    // A placeholder is appended while fewer than 5 entries remain and none is
                    // there. For example, deleting one of 5 leaves 4 plus the placeholder.
                    if (photos.size() < 5 && !StringUtil.hasAddItem(photos)) {
                        photos.add("#2130838914");
                    }
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the two image views of a grid cell.
     */
    private static class PublishPhotoViewHolder {
        private ImageView photoImage;
        private ImageView deleteImage;
    }
}
