/*
 * Feeds a ListView of roommate posts and picks one of three row layouts for each item: one for
 * posts not flagged as Douban, one for Douban posts with pictures and one for Douban posts
 * without. getItemViewType chooses the type, and getViewTypeCount tells the ListView that there
 * are three. getView inflates a new row of that type or reuses a recycled one, finds its child
 * views once into a matching holder stored as the view tag, then fills it from the model at that
 * position. setList only swaps the list reference and does not refresh the ListView.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.FindRoommatePicModel;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class FindRoommateAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts as an empty list so getCount returns 0 before data arrives; the two-argument
     * constructor or setList replaces it with the caller's own list object, so later changes to
     * that list show up here.
     */
    List<FindRoommatePicModel> infos = new ArrayList<>();

    /**
     * Type ids must stay within 0 to getViewTypeCount() - 1, because ListView uses them to index
     * its pools of recycled rows.
     */
    final int TYPE_HZB = 0;//合租吧帖子
    final int TYPE_DOUBAN = 1;//豆瓣帖子有图片
    final int TYPE_DB_NOPIC = 2;//豆瓣帖子无图片

    public FindRoommateAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public FindRoommateAdapter(Context context, List<FindRoommatePicModel> infos) {
        inflater = LayoutInflater.from(context);
        this.infos = infos;
    }

    public void setList(List<FindRoommatePicModel> infos) {
        this.infos = infos;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a Douban post whose getPic() has size 2 gives TYPE_DOUBAN (1), size 0 gives
        // TYPE_DB_NOPIC (2), and a post with isDouban false gives TYPE_HZB (0) whatever its
        // pictures.
        boolean isDouban = infos.get(position).isDouban();
        if (isDouban && infos.get(position).getPic().size() > 0) {
            return TYPE_DOUBAN;
        } else if (isDouban && infos.get(position).getPic().size() == 0) {
            return TYPE_DB_NOPIC;
        }
        return TYPE_HZB;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover all three type constants; with a lower count the ListView could hand getView
        // a recycled row with another layout, and the tag casts below would fail.
        return 3;
    }


    @Override
    public int getCount() {
        return infos == null ? 0 : infos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHzb holder = null;
        ViewHolderDouban dHolder = null;
        ViewHolderDbNoPic noHolder = null;
        // Computed once and used by all three switches so that inflation, holder lookup and
        // binding agree on the same layout.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_HZB:
                    holder = new ViewHolderHzb();
                    convertView = inflater.inflate(R.layout.layout_hezu_roommate_item, null);

                    holder.ivUserPic = (ImageView) convertView.findViewById(R.id.iv_user_pic);
                    holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
                    holder.tvDes = (TextView) convertView.findViewById(R.id.tv_user_des);
                    holder.tvMsg = (TextView) convertView.findViewById(R.id.tv_user_msg);
                    holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_reply);
                    holder.tvUserAge = (TextView) convertView.findViewById(R.id.tv_user_age);
                    holder.tvUserSex = (TextView) convertView.findViewById(R.id.tv_user_sex);
                    holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);

                    convertView.setTag(holder);
                    break;
                case TYPE_DOUBAN:
                    dHolder = new ViewHolderDouban();
                    convertView = inflater.inflate(R.layout.layout_hezu_roommate_item_db, null);
                    dHolder.ivUserPicDb = (ImageView) convertView.findViewById(R.id.iv_user_pic_db);
                    dHolder.ivPicDb = (ImageView) convertView.findViewById(R.id.iv_pic_db);
                    dHolder.tvTimeDb = (TextView) convertView.findViewById(R.id.tv_time_reply_db);
                    dHolder.tvUserNameDb = (TextView) convertView.findViewById(R.id.tv_user_name_db);
                    dHolder.tvDesDb = (TextView) convertView.findViewById(R.id.tv_user_des_db);
                    dHolder.tvTitleDb = (TextView) convertView.findViewById(R.id.tv_title_db);
                    convertView.setTag(dHolder);
                    break;
                case TYPE_DB_NOPIC:
                    noHolder = new ViewHolderDbNoPic();
                    convertView = inflater.inflate(R.layout.layout_hezu_roommate_item_nopic, null);
                    noHolder.ivNoPic = (ImageView) convertView.findViewById(R.id.iv_user_no_pic);
                    noHolder.tvNoTitle = (TextView) convertView.findViewById(R.id.tv_no_title);
                    noHolder.tvNoName = (TextView) convertView.findViewById(R.id.tv_user_no_name);
                    noHolder.tvNoTime = (TextView) convertView.findViewById(R.id.tv_time_no_reply);
                    noHolder.tvNoDes = (TextView) convertView.findViewById(R.id.tv_no_des);
                    convertView.setTag(noHolder);
                    break;
            }


        } else {
            // Because the view type count is three, the ListView passes back only a convertView
            // built for the same type, so the tag holds the holder class that matches this case.
            switch (type) {
                case TYPE_HZB:
                    holder = (ViewHolderHzb) convertView.getTag();
                    break;
                case TYPE_DOUBAN:
                    dHolder = (ViewHolderDouban) convertView.getTag();
                    break;
                case TYPE_DB_NOPIC:
                    noHolder = (ViewHolderDbNoPic) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case TYPE_HZB:
                FindRoommatePicModel info = infos.get(position);
                if (info != null) {
                    holder.tvMsg.setText(info.getReplyNum());
                    holder.tvDes.setText(info.getContent());
                    holder.tvUserName.setText(info.getNickname());
                    holder.tvUserAge.setText(info.getAge());
                    // publishTime is parsed as a long before formatting; a null or non-numeric
                    // value makes Long.parseLong throw NumberFormatException.
                    holder.tvTime.setText(DateUtil.getTime((Long.parseLong(info.getPublishTime()))));
                    // Sex id "1" shows 男 and "2" shows 女; any other value clears the text view.
                    if ("1".equals(info.getSexId())) {
                        holder.tvUserSex.setText("男");
                    } else if ("2".equals(info.getSexId())) {
                        holder.tvUserSex.setText("女");
                    } else {
                        holder.tvUserSex.setText("");
                    }
                    ImageUtil.displayImage2Circle(holder.ivUserPic, info.getAvatar());
                    // Shows the first element of getPic().get(1) if that entry is non-null,
                    // otherwise the first element of getPic().get(2); with neither, the image is
                    // cleared so a recycled row does not keep the previous post's picture.
                    if (info.getPic().get(1) != null) {
                        ImageUtil.displayImage(holder.ivPic, info.getPic().get(1).get(0));
                    } else if (info.getPic().get(1) == null && info.getPic().get(2) != null) {
                        ImageUtil.displayImage(holder.ivPic, info.getPic().get(2).get(0));
                    } else {
                        holder.ivPic.setImageDrawable(null);
                    }
                }
                break;
            case TYPE_DOUBAN:
                FindRoommatePicModel infoDb = infos.get(position);
                if (infoDb != null) {
                    dHolder.tvTitleDb.setText(infoDb.getDoubanTitle());
                    dHolder.tvDesDb.setText(infoDb.getContent());
                    dHolder.tvUserNameDb.setText(infoDb.getNickname());
                    dHolder.tvTimeDb.setText(DateUtil.getTime((Long.parseLong(infoDb.getPublishTime()))));
                    ImageUtil.displayImage2Circle(dHolder.ivUserPicDb, infoDb.getAvatar());
                    // Same fallback as the TYPE_HZB branch: entry 1 first, then entry 2, otherwise
                    // clear the image left over from a reused row.
                    if (infoDb.getPic().get(1) != null) {
                        ImageUtil.displayImage(dHolder.ivPicDb, infoDb.getPic().get(1).get(0));
                    } else if (infoDb.getPic().get(1) == null && infoDb.getPic().get(2) != null) {
                        ImageUtil.displayImage(dHolder.ivPicDb, infoDb.getPic().get(2).get(0));
                    } else {
                        dHolder.ivPicDb.setImageDrawable(null);
                    }
                }
                break;
            case TYPE_DB_NOPIC:
                FindRoommatePicModel infoNopic = infos.get(position);
                if (infoNopic != null){
                    noHolder.tvNoDes.setText(infoNopic.getContent());
                    noHolder.tvNoTime.setText(DateUtil.getTime((Long.parseLong(infoNopic.getPublishTime()))));
                    noHolder.tvNoName.setText(infoNopic.getNickname());
                    noHolder.tvNoTitle.setText(infoNopic.getDoubanTitle());
                    // This layout loads the avatar with displayImage rather than the circular
                    // variant used by the other two types.
                    ImageUtil.displayImage(noHolder.ivNoPic,infoNopic.getAvatar());
                }
                break;

        }
        return convertView;
    }

    /**
     * Each holder caches the findViewById results for one layout, so a recycled row is rebound
     * without searching its view tree again.
     */
    class ViewHolderHzb {
        ImageView ivUserPic, ivPic;
        TextView tvUserName, tvUserAge, tvUserSex, tvTime;
        TextView tvDes, tvMsg;
    }

    class ViewHolderDouban {
        ImageView ivUserPicDb, ivPicDb;
        TextView tvUserNameDb, tvTitleDb, tvTimeDb, tvDesDb;
    }

    class ViewHolderDbNoPic {
        ImageView ivNoPic;
        TextView tvNoTitle, tvNoName, tvNoDes, tvNoTime;
    }
}
