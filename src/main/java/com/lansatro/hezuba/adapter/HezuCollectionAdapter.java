/*
 * Shows a user's saved items in one RecyclerView using two row layouts. Entries whose typeId
 * parses to 4 use the apartment layout, and all others use the shared-rental layout.
 * getItemViewType picks the type from the model, onCreateViewHolder inflates the matching holder,
 * and onBindViewHolder dispatches on the holder's class to the matching bind method. Click,
 * favorite-click and long-click callbacks are optional: each is set through its setter, wired on
 * bind only when present, and reports the position captured at bind time.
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

public class HezuCollectionAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = HezuInfoAdapter.class.getSimpleName();

    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder; any value
     * other than VIEW_TYPE_HEZU gets the apartment layout.
     */
    public static int VIEW_TYPE_HEZU = 1;
    public static int VIEW_TYPE_APARTMENT = 2;

    private List<MyCollectionModel> items;
    private OnItemClickListener itemClickListener;
    private OnFavoriteClickListener favoriteClickListener;
    private ItemClickListener itemLongClickListener;
    /**
     * Set on each bind of a shared-rental row to true when that row is not a favorite, so it holds
     * the state of the row bound last.
     */
    private boolean favoriteChanged = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // 区分公寓和合租view
        if (viewType == VIEW_TYPE_HEZU) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_item_hezu_info, parent, false);
            v.setPadding(0, 0, 0, 10);
            vh = new HezuInfoViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_apartment_item, parent, false);
            vh = new ApartmentViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Wired before the type dispatch so both row kinds support long press. Returning true
        // consumes the event, so no normal click follows it.
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(v, position);
                    return true;
                }
            });
        }
        // Dispatching on the holder class matches the type chosen in getItemViewType.
        if (holder instanceof HezuInfoViewHolder) {
            HezuInfoViewHolder itemHolder = (HezuInfoViewHolder) holder;
            bindHezuInfoItem(items.get(position), itemHolder, position);
        } else {
            ApartmentViewHolder mItemHolder = (ApartmentViewHolder) holder;
            bindApartmentItem(items.get(position), mItemHolder, position);
        }
    }

    private void bindApartmentItem(final MyCollectionModel apartmentInfoModel,
            final ApartmentViewHolder holder, final int position) {
        // The photo is loaded only when the model has a non-empty picture URL.
        String photo = apartmentInfoModel.getPic();
        if (!TextUtils.isEmpty(photo)) {
            ImageUtil.display(holder.photoImage, photo);
        }
        holder.titleText.setText(apartmentInfoModel.getTitle() == null ? null :
                apartmentInfoModel.getTitle());
        // Rent is the money value followed by "/月"; for example "2000" shows "2000/月".
        holder.costText.setText(apartmentInfoModel.getMoney() + "/月");
        // Address and location are joined with "---"; for example "A" and "B" give "A---B".
        holder.addressText.setText(apartmentInfoModel.getAddress() + "---" + apartmentInfoModel.getLocation());
        if (itemClickListener != null) {
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    private void bindHezuInfoItem(final MyCollectionModel hezuInfoModel,
            final HezuInfoViewHolder holder, final int position) {
        // getUser must not return null here, because its avatar is read without a check.
        BaseInfo user = hezuInfoModel.getUser();
        if (!TextUtils.isEmpty(user.getAvatar())) {
            ImageUtil.display(holder.avatarImage, user.getAvatar());
        }
        holder.userName.setText(user.getNickname());
        // 发布时间
        String time = DateUtil.formatDate(Long.parseLong(hezuInfoModel.getPublishTime()));
        holder.publishTime.setText(time);
        // An isDouban entry shows doubanLabel and hides the house button. Otherwise, typeId "1"
        // shows only the house button and any other type hides both.
        if (hezuInfoModel.isDouban()) {
            holder.doubanLabel.setVisibility(View.VISIBLE);
            holder.houseButton.setVisibility(View.GONE);
        } else {
            // 群租房标记
            if ("1".equals(hezuInfoModel.getTypeId())) {
                holder.doubanLabel.setVisibility(View.GONE);
                holder.houseButton.setVisibility(View.VISIBLE);
            } else {
                holder.doubanLabel.setVisibility(View.GONE);
                holder.houseButton.setVisibility(View.GONE);
            }
        }
        // 收藏
        if (!hezuInfoModel.isFavorite()) {
            holder.favoriteImage.setBackgroundResource(R.drawable.icon_main_heart_nor);
            favoriteChanged = true;
        } else {
            holder.favoriteImage.setBackgroundResource(R.drawable.icon_main_heart_pre);
            favoriteChanged = false;
        }

        // picture
        ImageUtil.display(holder.pictureImage, hezuInfoModel.getPic());
        holder.checkinDate.setText(hezuInfoModel.getCheckinDate());
        holder.location.setText(hezuInfoModel.getLocation());
        // The raw money string is shown here, without the "/月" suffix used for apartments.
        holder.rent.setText(hezuInfoModel.getMoney());

        if (itemClickListener != null) {
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }

        // Passes the heart view itself, so the listener can change its icon without a rebind.
        if (favoriteClickListener != null) {
            holder.favoriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    favoriteClickListener.onFavoriteClick(holder.favoriteImage, position);
                }
            });
        }
    }

    /**
     * Only a non-empty typeId equal to 4 as an integer selects the apartment layout. For example,
     * "4" gives VIEW_TYPE_APARTMENT, "1" or an empty value gives VIEW_TYPE_HEZU, and a non-numeric
     * value throws NumberFormatException.
     */
    @Override
    public int getItemViewType(int position) {
        String typeId = items.get(position).getTypeId();
        if (!TextUtils.isEmpty(typeId) && Integer.valueOf(typeId) == 4) {
            return VIEW_TYPE_APARTMENT;
        }
        return VIEW_TYPE_HEZU;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnFavoriteClickListener(OnFavoriteClickListener listener) {
        this.favoriteClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Keeps the caller's list by reference and redraws all rows; a null list shows nothing.
     */
    public void setItems(List<MyCollectionModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Views of a shared-rental row, looked up once per inflated row.
     */
    public static class HezuInfoViewHolder extends RecyclerView.ViewHolder {
        // 头像
        private ImageView avatarImage;

        // 用户名文字
        public TextView userName;

        // 发布时间
        public TextView publishTime;
        // 豆瓣标记
        public TextView doubanLabel;
        //整体布局
        public View layoutView;
        //合租房标记
        public Button houseButton;
        private ImageView favoriteImage;
        private ImageView pictureImage;
        //入住日期
        public TextView checkinDate;
        //合租位置
        public TextView location;
        //合租租金
        public TextView rent;

        public HezuInfoViewHolder(View v) {
            super(v);
            layoutView = v.findViewById(R.id.hezu_layout_view);
            avatarImage = (ImageView) v.findViewById(R.id.iv_user_avatar);
            pictureImage = (ImageView) v.findViewById(R.id.imageview);
            favoriteImage = (ImageView) v.findViewById(R.id.iv_store);
            userName = (TextView) v.findViewById(R.id.tv_user_name);
            publishTime = (TextView) v.findViewById(R.id.tv_user_time);
            doubanLabel = (TextView) v.findViewById(R.id.tv_douban);
            checkinDate = (TextView) v.findViewById(R.id.tv_time_check);
            location = (TextView) v.findViewById(R.id.tv_location);
            rent = (TextView) v.findViewById(R.id.tv_rent);
            houseButton = (Button) v.findViewById(R.id.btn_house);
        }
    }

    /**
     * Apartment row. layoutView uses the same id as in the shared-rental row, so both row kinds
     * take clicks through that id.
     */
    public static class ApartmentViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoImage;
        public TextView titleText;
        public TextView costText;
        public TextView addressText;
        public View layoutView;

        public ApartmentViewHolder(View v) {
            super(v);
            layoutView = v.findViewById(R.id.hezu_layout_view);
            photoImage = (ImageView) v.findViewById(R.id.image);
            titleText = (TextView) v.findViewById(R.id.text);
            costText = (TextView) v.findViewById(R.id.tv_cost);
            addressText = (TextView) v.findViewById(R.id.texts);
        }
    }
}
