/*
 * Shows a mixed RecyclerView feed of shared-housing posts and apartments from one list whose
 * element types are checked at runtime. getItemViewType classifies each element by whether it is a
 * HezuListInfoModel, onCreateViewHolder inflates the matching card, and onBindViewHolder casts the
 * element and hands it to bindHezuInfo or bindApartment. Any element that is not a
 * HezuListInfoModel is cast to ApartmentModel, so the list may hold only those two model types.
 * Click listeners are read at bind time, so they must be set before the rows they should cover are
 * bound.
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
import com.lansatro.hezuba.model.ApartmentModel;
import com.lansatro.hezuba.model.BaseInfo;
import com.lansatro.hezuba.model.HezuListInfoModel;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.List;

/**
 * Description:合租信息Adapter
 */
public class HezuInfoAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = HezuInfoAdapter.class.getSimpleName();
    public static int TYPE_HEZU_INFO = 1;
    public static int TYPE_APARTMENT = 2;
    private OnItemClickListener itemClickListener;
    private OnFavoriteClickListener favoriteClickListener;
    /**
     * Stored as given by setItems; the generic T is not checked against the two model types until
     * onBindViewHolder casts.
     */
    private List<T> items;
    private boolean heartNormal = false;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnFavoriteClickListener(OnFavoriteClickListener favoriteClickListener) {
        this.favoriteClickListener = favoriteClickListener;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Inflated with the parent but with attachToRoot false, so the card gets the
        // RecyclerView's layout params without being added to it.
        if (viewType == TYPE_HEZU_INFO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_hezu_info, parent, false);
            // The values are pixels, not dp: top, left and right padding become 0 and a 10 px
            // bottom gap separates the cards.
            view.setPadding(0, 0, 0, 10);
            holder = new HezuInfoHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_apartment_item, parent, false);
            holder = new ApartmentHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HezuInfoHolder) {
            HezuInfoHolder viewHolder = (HezuInfoHolder) holder;
            HezuListInfoModel info = (HezuListInfoModel) items.get(position);
            bindHezuInfo(info, viewHolder, position);
        } else {
            ApartmentHolder viewHolder = (ApartmentHolder) holder;
            // Throws ClassCastException if the element is neither a HezuListInfoModel nor an
            // ApartmentModel.
            ApartmentModel info = (ApartmentModel) items.get(position);
            bindApartment(info, viewHolder, position);
        }
    }

    private void bindApartment(final ApartmentModel info, final ApartmentHolder holder, final int position) {
        // With an empty pic the image view is cleared.
        if (!TextUtils.isEmpty(info.getPic())) {
            ImageUtil.display(holder.picture, info.getPic());
        } else {
            holder.picture.setImageDrawable(null);
        }
        holder.title.setText(info.getTitle() == null ? null : info.getTitle());
        // Cost is the money text plus "/元", e.g. "3200/元"; a null money gives "null/元".
        holder.cost.setText(info.getMoney() + "/元");
        holder.address.setText(info.getAddress() + "---" + info.getLocation());
        if (itemClickListener != null) {
            // Here the whole itemView is clickable, and the reported position is the one captured
            // at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    private void bindHezuInfo(final HezuListInfoModel info, final HezuInfoHolder holder, final int position) {
        // getUser must be non-null; the avatar is loaded only when its URL is non-empty, otherwise
        // the view is left as it was.
        BaseInfo user = info.getUser();
        if (!TextUtils.isEmpty(user.getAvatar())) {
            ImageUtil.display(holder.avatar, user.getAvatar());
        }
        holder.nickname.setText(user.getNickname());
        //显示发布时间
        String formatTimestamp = DateUtil.formatTimestamp(Long.parseLong(info.getPublishTime()));
        holder.publishTime.setText(formatTimestamp);
        // A douban post shows its tag and never the house button; a non-douban post shows the
        // button only for typeId "1".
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

        if (!info.isFavorite()) {
            holder.favoriteIcon.setBackgroundResource(R.drawable.icon_main_heart_nor);
            heartNormal = true;
        } else {
            holder.favoriteIcon.setBackgroundResource(R.drawable.icon_main_heart_pre);
            heartNormal = false;
        }
        // getPic().get(1) is tried first and get(2) second, and the first element of whichever is
        // non-null supplies the URL. For example, with get(1) null and get(2) holding pictures,
        // get(2).get(0) is displayed; with both null no image call is made. getPic itself must be
        // non-null, and a non-null group must not be empty.
        if (info.getPic().get(1) != null) {
            ImageUtil.display(holder.picture, info.getPic().get(1).get(0).getUrl());
        } else {
            if (info.getPic().get(1) == null && info.getPic().get(2) != null) {
                ImageUtil.display(holder.picture, info.getPic().get(2).get(0).getUrl());
            }
        }

        holder.checkinTime.setText(info.getCheckinDate());
        holder.location.setText(info.getLocation());
        // Rent is shown as the raw money text, without the "/元" suffix used for apartments.
        holder.rent.setText(info.getMoney());
        if (itemClickListener != null) {
            // Item clicks come from layoutView but report holder.itemView with the bind-time
            // position.
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
        if (favoriteClickListener != null) {
            holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    favoriteClickListener.onFavoriteClick(holder.favoriteIcon, position);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Classifies by runtime type alone; the element's own typeId plays no part here.
        if (items.get(position) instanceof HezuListInfoModel) {
            return TYPE_HEZU_INFO;
        }
        return TYPE_APARTMENT;
    }

    @Override
    public int getItemCount() {
        // A list never set, or set to null, counts as empty.
        return items == null ? 0 : items.size();
    }

    public static class HezuInfoHolder extends RecyclerView.ViewHolder {
        private ImageView avatar, picture, favoriteIcon;
        public TextView nickname, publishTime, doubanTag, checkinTime, location, rent;
        public Button houseButton;
        public View layoutView;

        public HezuInfoHolder(View view) {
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


    /**
     * layoutView is looked up here, but bindApartment attaches clicks to itemView.
     */
    public static class ApartmentHolder extends RecyclerView.ViewHolder {
        private ImageView picture;
        public TextView title, cost, address;
        public View layoutView;

        public ApartmentHolder(View view) {
            super(view);
            layoutView = view.findViewById(R.id.hezu_layout_view);
            picture = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.text);
            cost = (TextView) view.findViewById(R.id.tv_cost);
            address = (TextView) view.findViewById(R.id.texts);
        }
    }
}
