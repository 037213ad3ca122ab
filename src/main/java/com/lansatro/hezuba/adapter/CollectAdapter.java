/*
 * Feeds a RecyclerView of a user's saved entries, each a MyCollectionModel, with a shared-housing
 * card or an apartment card per row. getItemViewType picks the type, onCreateViewHolder inflates
 * the matching layout into a holder, and onBindViewHolder dispatches by holder class to one of two
 * bind methods. The list set through setItems and the two optional click listeners are shared by
 * all rows. Listeners must be set before rows are bound, because each bind wires a click handler
 * only when the listener is already non-null.
 */
package com.lansatro.hezuba.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.BaseInfo;
import com.lansatro.hezuba.model.MyCollectionModel;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.List;

/**
 * Every item is a MyCollectionModel. typeId "1" or "2" uses the hezu layout and any other number uses
 * the apartment layout.
 */
public class CollectAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = CollectAdapter.class.getSimpleName();
    /**
     * Only TYPE_HEZU_INFO is tested in onCreateViewHolder; every other view type value gets the
     * apartment layout.
     */
    public static int TYPE_HEZU_INFO = 1;
    public static int TYPE_APARTMENT = 2;
    private OnItemClickListener itemClickListener;
    private OnFavoriteClickListener favoriteClickListener;
    private List<MyCollectionModel> items;
    /**
     * Overwritten on each hezu bind, so it reflects only the most recently bound item.
     */
    private boolean heartNormal = false;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnFavoriteClickListener(OnFavoriteClickListener favoriteClickListener) {
        this.favoriteClickListener = favoriteClickListener;
    }

    /**
     * The list is stored by reference and the whole RecyclerView is redrawn; null is allowed and
     * yields zero rows.
     */
    public void setItems(List<MyCollectionModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEZU_INFO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_hezu_info, parent, false);
            // setPadding takes pixels and replaces the layout's padding on all four sides, leaving
            // only a 10 px bottom gap.
            view.setPadding(0, 0, 0, 10);
            holder = new CollectHezuHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_apartment_item, parent, false);
            holder = new CollectApartmentHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Dispatch is by holder class, which onCreateViewHolder chose from the same view type, so
        // the cast in each branch matches.
        if (holder instanceof CollectHezuHolder) {
            CollectHezuHolder viewHolder = (CollectHezuHolder) holder;
            MyCollectionModel info = items.get(position);
            bindCollectHezu(info, viewHolder, position);
        } else {
            CollectApartmentHolder viewHolder = (CollectApartmentHolder) holder;
            MyCollectionModel info =  items.get(position);
            bindCollectApartment(info, viewHolder, position);
        }
    }

    private void bindCollectApartment(final MyCollectionModel info, final CollectApartmentHolder holder, final int position) {
        ImageUtil.display(holder.picture, info.getPic());
        holder.title.setText(info.getTitle() == null ? null : info.getTitle());
        // Shows the money text followed by "/元", e.g. "2500" becomes "2500/元".
        holder.cost.setText(info.getMoney() + "/元");
        holder.address.setText(info.getAddress() + "---" + info.getLocation());
        if (itemClickListener != null) {
            // Clicks go to the layoutView found by id in the apartment layout and report the
            // position captured at this bind.
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    private void bindCollectHezu(final MyCollectionModel info, final CollectHezuHolder holder, final int position) {
        ImageUtil.display(holder.picture, info.getPic());
        holder.checkinTime.setText(info.getCheckinDate());
        holder.location.setText(info.getLocation());
        if ("1".equals(info.getTypeId())) {
            holder.doubanTag.setVisibility(View.GONE);
            holder.houseButton.setVisibility(View.VISIBLE);
        } else {
            holder.doubanTag.setVisibility(View.GONE);
            holder.houseButton.setVisibility(View.GONE);
        }

        // getUser must return non-null here, since its fields are read without a check; an empty
        // avatar URL leaves the avatar view unchanged.
        BaseInfo user = info.getUser();
        if (!TextUtils.isEmpty(user.getAvatar())) {
            ImageUtil.display(holder.avatar, user.getAvatar());
        }
        holder.nickname.setText(user.getNickname());
        //显示发布时间
        String formatTimestamp = DateUtil.formatTimestamp(Long.parseLong(info.getPublishTime()));
        holder.publishTime.setText(formatTimestamp);
        // These checks set the final visibility of the douban tag and the house button. A douban
        // entry shows the tag and hides the button; otherwise only typeId "1" shows the button.
        if (info.isDouban()) {
            holder.doubanTag.setVisibility(View.VISIBLE);
            holder.houseButton.setVisibility(View.GONE);
        } else {
            if ("1".equals(info.getTypeId())) {
                holder.doubanTag.setVisibility(View.GONE);
                holder.houseButton.setVisibility(View.VISIBLE);
            } else {
                holder.doubanTag.setVisibility(View.GONE);
                holder.houseButton.setVisibility(View.GONE);
            }
        }
        // An entry that is not yet a favorite gets the unfilled heart background; a favorite gets
        // the filled heart.
        if (!info.isFavorite()) {
            holder.favoriteIcon.setBackgroundResource(R.drawable.icon_main_heart_nor);
            heartNormal = true;
        } else {
            holder.favoriteIcon.setBackgroundResource(R.drawable.icon_main_heart_pre);
            heartNormal = false;
        }

        holder.checkinTime.setText(info.getCheckinDate());
        holder.location.setText(info.getLocation());
        holder.rent.setText(info.getMoney());
        if (favoriteClickListener != null) {
            // The favorite callback receives the icon view and the bind-time position, so the
            // caller can map it back to its item.
            holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    favoriteClickListener.onFavoriteClick(holder.favoriteIcon, position);
                }
            });
        }
        if (itemClickListener != null) {
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Integer.valueOf throws NumberFormatException for a null or non-numeric typeId, so every
        // entry must carry a number; e.g. typeId "3" maps to TYPE_APARTMENT.
        int typeId = Integer.valueOf(items.get(position).getTypeId());
        if (typeId == 2 || typeId == 1) {
            return TYPE_HEZU_INFO;
        }
        return TYPE_APARTMENT;
    }

    @Override
    public int getItemCount() {
        // A null list, or no setItems call yet, counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Caches the views of the hezu card layout so binding avoids repeated findViewById calls.
     */
    public static class CollectHezuHolder extends RecyclerView.ViewHolder {
        private ImageView avatar, picture, favoriteIcon;
        public TextView nickname, publishTime, doubanTag, checkinTime, location, rent;
        public Button houseButton;
        public View layoutView;

        public CollectHezuHolder(View view) {
            super(view);
            layoutView = view.findViewById(R.id.hezu_layout_view);
            avatar = (ImageView) view.findViewById(R.id.iv_user_avatar);
            picture = (ImageView) view.findViewById(R.id.imageview);
            favoriteIcon = (ImageView) view.findViewById(R.id.iv_store);

            nickname = (TextView) view.findViewById(R.id.tv_user_name);
            publishTime = (TextView) view.findViewById(R.id.tv_user_time);
            doubanTag = (TextView) view.findViewById(R.id.tv_douban);
            checkinTime = (TextView) view.findViewById(R.id.tv_time_check);
            location = (TextView) view.findViewById(R.id.tv_location);
            rent = (TextView) view.findViewById(R.id.tv_rent);

            houseButton = (Button) view.findViewById(R.id.btn_house);
        }
    }


    public static class CollectApartmentHolder extends RecyclerView.ViewHolder {
        private ImageView picture;
        public TextView title, cost, address;
        public View layoutView;

        public CollectApartmentHolder(View view) {
            super(view);
            // Both holders look up the same hezu_layout_view id; in the apartment layout this is
            // the view that receives item clicks.
            layoutView = view.findViewById(R.id.hezu_layout_view);
            picture = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.text);
            cost = (TextView) view.findViewById(R.id.tv_cost);
            address = (TextView) view.findViewById(R.id.texts);
        }
    }
}
