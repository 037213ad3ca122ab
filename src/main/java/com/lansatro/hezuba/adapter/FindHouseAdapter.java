/*
 * Shows a list of FindHousePicModel posts using three row layouts. getItemViewType chooses one
 * from isDouban and the size of the pic collection, and getViewTypeCount reports three so ListView
 * recycles a row only into a row of the same type. getView either inflates the layout and tags a
 * fresh holder, or reads the holder back from the recycled view's tag. A second switch on the same
 * type then fills that holder from the model. setList only replaces the list reference, so the
 * rows change after notifyDataSetChanged.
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
import com.lansatro.hezuba.model.FindHousePicModel;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class FindHouseAdapter extends BaseAdapter {
    /**
     * Type ids must run from 0 to getViewTypeCount() minus one, since ListView uses them as
     * indexes into its recycle bins.
     */
    final int TYPE_HZB =0;
    final int TYPE_DOUBAN =1;
    final int TYPE_DB_NOPIC =2;
    private LayoutInflater inflater;
    private Context context;

    public FindHouseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Starts empty; setList or the two-argument constructor can replace it, and a null list makes
     * getCount return 0.
     */
    List<FindHousePicModel> infos = new ArrayList<>();

    public FindHouseAdapter(Context context, List<FindHousePicModel> infos) {
        super();
        inflater = LayoutInflater.from(context);

        this.infos = infos;
    }

    public void setList(List<FindHousePicModel> infos) {
        this.infos = infos;
    }

    @Override
    public int getItemViewType(int position) {
        // Worked cases: a douban post with two pictures gives TYPE_DOUBAN (1) and one with none
        // gives TYPE_DB_NOPIC (2). A non-douban post gives TYPE_HZB (0) whatever its picture
        // count, because dbFlag is false and the size checks are skipped.
        boolean dbFlag = infos.get(position).isDouban();

        if (dbFlag && infos.get(position).getPic().size() > 0) {
            return TYPE_DOUBAN;
        }else if (dbFlag && infos.get(position).getPic().size()==0){
            return TYPE_DB_NOPIC;
        }
        return TYPE_HZB;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, three here.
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
        // The position doubles as the row id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHzb holder = null;
        ViewHolderDouban dHolder = null;
        ViewHolderDbNoPic noHolder = null;
        // The type is read once and drives both switches below; ListView passes back only a
        // convertView created for the same type, so each tag cast matches its layout.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_HZB:
                    holder = new ViewHolderHzb();
                    convertView = inflater.inflate(R.layout.layout_hezu_house_item, null);

                    holder.ivUserPic = (ImageView) convertView.findViewById(R.id.iv_user_pic);
                    holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
                    holder.tvTimeRep = (TextView) convertView.findViewById(R.id.tv_time_reply);
                    holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
                    holder.tvUserAge = (TextView) convertView.findViewById(R.id.tv_user_age);
                    holder.tvUserSex = (TextView) convertView.findViewById(R.id.tv_user_sex);
                    holder.tvUesDes = (TextView) convertView.findViewById(R.id.tv_user_des);
                    holder.tvFav = (TextView) convertView.findViewById(R.id.tv_user_fav);
                    holder.tvPosition = (TextView) convertView.findViewById(R.id.tv_user_pos);
                    holder.tvUserRep = (TextView) convertView.findViewById(R.id.tv_user_reply);
                    holder.tvUserRent = (TextView) convertView.findViewById(R.id.tv_user_rent);
                    // Storing the holder as the tag lets the reuse branch get it without repeating
                    // findViewById.
                    convertView.setTag(holder);
                    break;
                case TYPE_DOUBAN:
                    dHolder = new ViewHolderDouban();
                    convertView = inflater.inflate(R.layout.layout_hezu_house_item_db, null);

                    dHolder.ivPicDb = (ImageView) convertView.findViewById(R.id
                            .iv_pic_db);
                    dHolder.ivUserPicDb = (ImageView) convertView.findViewById(R.id
                            .iv_user_pic_db);
                    dHolder.tvTimeRepDb = (TextView) convertView.findViewById(R.id
                            .tv_time_reply_db);
                    dHolder.tvUserNameDb = (TextView) convertView.findViewById(R.id
                            .tv_user_name_db);
                    dHolder.tvDesDb = (TextView) convertView.findViewById(R.id.tv_user_des_db);
                    dHolder.tvFavDb = (TextView) convertView.findViewById(R.id.tv_user_fav_db);
                    dHolder.tvUserRepDb = (TextView) convertView.findViewById(R.id
                            .tv_user_reply_db);
                    dHolder.tvUserRentDb = (TextView) convertView.findViewById(R.id
                            .tv_user_rent_db);
                    convertView.setTag(dHolder);
                    break;
                case TYPE_DB_NOPIC:
                    noHolder = new ViewHolderDbNoPic();
                    convertView = inflater.inflate(R.layout.layout_hezu_house_item_nopic, null);
                    noHolder.ivNoUserPic = (ImageView) convertView.findViewById(R.id.iv_no_user_pic_db);
                    noHolder.tvNoTitle = (TextView) convertView.findViewById(R.id.tv_no_title);
                    noHolder.tvUserNoRent = (TextView) convertView.findViewById(R.id.tv_user_no_rent);
                    noHolder.tvNoContent = (TextView) convertView.findViewById(R.id.tv_no_content);
                    noHolder.tvNoFav = (TextView) convertView.findViewById(R.id.tv_no_user_fav);
                    noHolder.tvNoRep = (TextView) convertView.findViewById(R.id.tv_no_user_reply);
                    noHolder.tvNoUserNaem = (TextView) convertView.findViewById(R.id.tv_no_user_name_db);
                    // This layout reuses the tv_time_reply_db id; findViewById searches only the
                    // freshly inflated tree, so the lookup stays within this row.
                    noHolder.tvNoTimeRep = (TextView) convertView.findViewById(R.id.tv_time_reply_db);
                    convertView.setTag(noHolder);
                    break;
            }
        } else {
            // Only the holder matching the row type is fetched; the other two holder variables
            // stay null and the binding switch does not touch them.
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
                FindHousePicModel info = infos.get(position);
                if (info != null) {

                    holder.tvUserRep.setText(info.getReplyNum());
                    holder.tvPosition.setText(info.getAddress());
                    holder.tvFav.setText(info.getFavoriteNum());
                    holder.tvUesDes.setText(info.getContent());
                    holder.tvUserRent.setText(info.getMoney());
                    holder.tvUserName.setText(info.getNickname());
                    holder.tvUserAge.setText(info.getAge());
                    // publishTime is a numeric string parsed to a long before DateUtil formats it;
                    // a null or non-numeric value makes parseLong throw NumberFormatException.
                    String time = DateUtil.getTime(Long.parseLong
                            (info.getPublishTime
                                    ()));
                    holder.tvTimeRep.setText(time);
                    holder.tvUserRent.setText(info.getMoney());
                    // Sex id "1" shows 男 and "2" shows 女. Any other id clears the text.
                    if ("1".equals(info.getSexId())) {
                        holder.tvUserSex.setText("男");
                    } else if ("2".equals(info.getSexId())) {
                        holder.tvUserSex.setText("女");
                    } else {
                        holder.tvUserSex.setText("");
                    }
                    // The avatar goes through the circular display helper, and the post picture
                    // below goes through the plain one.
                    ImageUtil.displayImage2Circle(holder.ivUserPic,info.getAvatar());
                    // Shows the first image in entry 1 of the pic collection, else the first in
                    // entry 2, else clears the view so a recycled row drops its old picture.
                    // Example: if entry 1 is null and entry 2 holds images, entry 2's first image
                    // is shown.
                    if (info.getPic().get(1) != null) {
                        ImageUtil.displayImage(holder.ivPic,
                                info.getPic().get(1).get(0));
                    } else if (info.getPic().get(1) == null && info.getPic
                            ().get(2) != null) {

                        ImageUtil.displayImage(holder.ivPic,
                                info.getPic().get(2).get(0));
                    } else {
                        holder.ivPic.setImageDrawable(null);
                    }
                }
                break;

            // The douban holder has no address, age or sex views, so only the remaining fields are
            // bound here.
            case TYPE_DOUBAN:
                FindHousePicModel infoDb = infos.get(position);
                if (infoDb != null) {
                    dHolder.tvUserRepDb.setText(infoDb.getReplyNum());
                    dHolder.tvFavDb.setText(infoDb.getFavoriteNum());
                    dHolder.tvDesDb.setText(infoDb.getContent());
                    dHolder.tvUserNameDb.setText(infoDb.getNickname());

                    String time = DateUtil.getTime(Long.parseLong
                            (infoDb.getPublishTime
                                    ()));
                    dHolder.tvTimeRepDb.setText(time);
                    dHolder.tvUserRentDb.setText(infoDb.getMoney());

                    ImageUtil.displayImage2Circle(dHolder.ivUserPicDb,infoDb.getAvatar());
                    // Same picture fallback as the TYPE_HZB branch: entry 1 first, then entry 2,
                    // otherwise the image is cleared.
                    if (infoDb.getPic().get(1) != null) {
                        ImageUtil.displayImage(dHolder.ivPicDb,
                                infoDb.getPic().get(1).get(0));
                    } else if (infoDb.getPic().get(1) == null && infoDb
                            .getPic().get(2) != null) {

                        ImageUtil.displayImage(dHolder.ivPicDb,
                                infoDb.getPic().get(2).get(0));

                    } else {
                        dHolder.ivPicDb.setImageDrawable(null);
                    }
                }
                break;
            // Rows without pictures show the douban title in place of a post image, so no picture
            // lookup is made.
            case TYPE_DB_NOPIC:
                FindHousePicModel infoNopic = infos.get(position);
                if (infoNopic != null) {
                    noHolder.tvNoContent.setText(infoNopic.getContent());
                    noHolder.tvNoTitle.setText(infoNopic.getDoubanTitle());
                    noHolder.tvNoFav.setText(infoNopic.getFavoriteNum());
                    noHolder.tvNoRep.setText(infoNopic.getReplyNum());
                    noHolder.tvNoUserNaem.setText(infoNopic.getNickname());

                    // Same parse rule as above: publishTime must be a numeric string.
                    String time = DateUtil.getTime(Long.parseLong(infoNopic.getPublishTime()));
                    noHolder.tvNoTimeRep.setText(time);

                    noHolder.tvUserNoRent.setText(infoNopic.getMoney());
                    ImageUtil.displayImage2Circle(noHolder.ivNoUserPic,infoNopic.getAvatar());

                }
                break;
        }
        return convertView;
    }

    /**
     * Each holder mirrors the views of one layout, and the tag set in getView ties a row view to
     * exactly one holder type.
     */
    class ViewHolderHzb {
        ImageView ivUserPic, ivPic;
        TextView tvTimeRep, tvUserName, tvUserAge, tvUserSex,
                tvUesDes, tvFav, tvPosition, tvUserRep, tvUserRent;
    }

    /**
     * Holder for TYPE_DOUBAN rows inflated from layout_hezu_house_item_db.
     */
    class ViewHolderDouban {
        ImageView ivPicDb, ivUserPicDb;
        TextView tvTimeRepDb, tvUserNameDb, tvDesDb,
                tvFavDb, tvUserRepDb, tvUserRentDb;
    }

    /**
     * Holder for TYPE_DB_NOPIC rows; it has no post image view, only the avatar.
     */
    class ViewHolderDbNoPic {
        ImageView ivNoUserPic;
        TextView tvNoUserNaem, tvNoTimeRep, tvNoContent,tvNoTitle,tvNoFav,tvNoRep,tvUserNoRent;
    }
}
