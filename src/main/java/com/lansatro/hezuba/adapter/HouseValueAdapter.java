/*
 * Renders a RecyclerView of house listing cards from HezuValueModel items, each with a picture,
 * type label, poster details, budget, address and publish date. The adapter owns a mutable list
 * that addItems, appendItems, replaceItems and removeItem change in place, each followed by the
 * matching RecyclerView notification. onCreateViewHolder records the parent's context, which
 * bindHouse later needs for string and color resources, so binding relies on RecyclerView creating
 * a holder before the first bind. Item clicks report the holder's layout position at click time.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.HezuValueModel;
import com.lansatro.hezuba.model.PicModel;
import com.lansatro.hezuba.model.StringModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.SpanUtils;
import com.lansatro.hezuba.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HouseValueAdapter extends RecyclerView.Adapter {
    private static final String TAG = HouseValueAdapter.class.getSimpleName();
    private Context context;
    /**
     * Starts empty; the list constructor stores the caller's list itself, so later add and remove
     * calls change that list too, and it must not be null.
     */
    private List<HezuValueModel> items = new ArrayList<>();
    private DecimalFormat priceFormat = new DecimalFormat("#.##");
    private OnItemClickListener itemClickListener;

    public HouseValueAdapter() {
    }
    public HouseValueAdapter(List<HezuValueModel> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHouseHolder(parent, viewType);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public HouseValueHolder createHouseHolder(ViewGroup parent, int viewType) {
        // Kept for bindHouse, which reads strings and colors through this context.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View view = inflater.inflate(R.layout.recyclerview_item_house, parent, false);
        HouseValueHolder holder = new HouseValueHolder(view);
        return holder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHouse((HouseValueHolder) holder, position);
    }

    public void bindHouse(final HouseValueHolder holder, int position) {
        HezuValueModel hezu = items.get(position);
        // Label precedence is douban first, then typeId 4 gives the apartment label, and anything
        // else hides the label. A non-empty, non-numeric typeId makes Integer.valueOf throw.
        if (hezu.isDouban()) {//如果是豆瓣房源
            holder.houseType.setVisibility(View.VISIBLE);
            holder.houseType.setText(R.string.common_douban);
        } else if(!StringUtil.isEmpty(hezu.getTypeId())) {
            if (Integer.valueOf(hezu.getTypeId()) == 4) {
                holder.houseType.setVisibility(View.VISIBLE);
                holder.houseType.setText(R.string.common_apartment);
            } else {
                holder.houseType.setVisibility(View.GONE);
            }
        } else {
            holder.houseType.setVisibility(View.GONE);
        }
        // getPic must be non-null; only its URL is used for display.
        PicModel pic = hezu.getPic();
        int width = pic.getWidth();
        int height = pic.getHeight();
        String picUrl = pic.getUrl();
        ImageUtil.display(holder.housePicture, picUrl);
        UserInfoModel user = hezu.getUser();
        // With no user, the nickname and gender views are not updated.
        if (user != null) {
            holder.nickname.setText(user.getNickname());
            if (!TextUtils.isEmpty(user.getZmScore())) {
                // A non-empty zmScore puts the icon_zhima drawable left of the nickname; otherwise
                // the compound drawables are cleared.
                holder.nickname.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_zhima, 0, 0, 0);
            } else {
                holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            String sex = user.getSexName();
            String constellation = user.getConstellationName();
            String profession = user.getProfession();
            String unknow = context.getString(R.string.common_unknow);
            // Missing parts fall back to the common_unknow string, e.g. sex "F", an empty
            // constellation and profession "Nurse" give "F | X | Nurse", where X is that string.
            String genderText = (TextUtils.isEmpty(sex) ? unknow : sex) + " | "
                    + (TextUtils.isEmpty(constellation) ? unknow : constellation) + " | "
                    + (TextUtils.isEmpty(profession) ? unknow : profession);
            holder.gender.setText(genderText);
        }

        String rawBudget = context.getString(R.string.common_rent_money_prefix, hezu.getMoney());
        // The red span covers the start and end indices that parseRange reports for the prefixed
        // string.
        StringModel stringModel = StringUtil.parseRange(new StringModel(rawBudget));
        SpannableString budgetSpannable = SpanUtils.createColorSpan(rawBudget, stringModel.getStartIndex(),
                stringModel.getEndIndex(), context.getResources().getColor(R.color.color_red));
        holder.budget.setText(budgetSpannable);
        String location = hezu.getLocation();
        // An empty location is replaced by the common_unknow text before the address prefix format
        // is applied.
        location = StringUtil.isEmpty(hezu.getLocation()) ? context.getString(R.string.common_unknow) : location;
        String prefixLocation = context.getString(R.string.common_addr_prefix, location);
        holder.address.setText(prefixLocation);
        
        String publishTimeStr = hezu.getPublishTime();
        if (!StringUtil.isEmpty(publishTimeStr)) {
            try {
                // publishTime is in seconds while Date takes milliseconds, e.g. "1500000000"
                // becomes 1500000000000.
                Long publishTime = Long.valueOf(publishTimeStr) * 1000;
                String dateText = DateUtil.formatDate(new Date(publishTime));
                holder.publishDate.setText(dateText);
            } catch (NumberFormatException e) {
                LogUtils.logWarn(TAG, "格式化发布日期出错...");
                holder.publishDate.setText(R.string.common_unknow);
            }
        } else {
            holder.publishDate.setText(R.string.common_unknow);
        }
        //是否授权
        if (hezu.isAuthed()) {
            // Authorised listings get the authentication badge below the date; for others it is
            // cleared so a recycled row does not keep it.
            holder.publishDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shiyou_authen_list);
        } else {
            holder.publishDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than captured at bind, so the position stays
                    // correct after items are inserted or removed above this row.
                    final int position = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(List<HezuValueModel> itemList) {
        if (itemList != null) {
            // New rows start at the old size, e.g. 10 existing plus 5 new notifies inserted
            // positions 10 to 14; the same range is then also reported as changed.
            int startPosition = items.size();
            items.addAll(itemList);
            notifyItemRangeInserted(startPosition, itemList.size());
            notifyItemRangeChanged(startPosition, itemList.size());
        }
    }

    private void insertItems(List<HezuValueModel> itemList) {
        if (itemList != null) {
            int oldSize = items.size();
            items.addAll(itemList);
            notifyItemRangeInserted(itemList.size(), items.size());
        }
    }

    public void replaceItems(List<HezuValueModel> itemList) {
        // After clear, appendItems sees a start position of 0 and falls back to
        // notifyDataSetChanged, which also covers the removed rows.
        items.clear();
        appendItems(itemList);
    }

    public void appendItems(List<HezuValueModel> itemList) {
        int startPosition = items.size();
        // itemList must be non-null here, unlike addItems, which ignores null.
        int itemCount = itemList.size();
        items.addAll(itemList);
        // A range insert is sent only when rows already existed and new ones arrived, e.g. 20
        // existing and 10 new notify insertion at 20 for 10 rows. An empty starting list or an
        // empty batch redraws everything.
        if (startPosition > 0 && itemCount > 0) {
            this.notifyItemRangeInserted(startPosition, itemCount);
        } else {
            notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        // position must lie between 0 and size minus 1, or List.remove throws
        // IndexOutOfBoundsException.
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Looks up the card's views once per inflated layout so bindHouse can set them directly.
     */
    class HouseValueHolder extends RecyclerView.ViewHolder {
        ImageView housePicture;
        TextView nickname, gender;
        TextView budget;
        TextView address;
        TextView moveHouse;
        TextView publishDate;
        TextView houseType;
        RelativeLayout headerLayout;
        LinearLayout infoLayout;
        
        public HouseValueHolder(View itemView) {
            super(itemView);
            housePicture = (ImageView)itemView.findViewById(R.id.iv_house_pic);
            nickname = (TextView)itemView.findViewById(R.id.tv_nickname);
            gender = (TextView)itemView.findViewById(R.id.tv_house_gender);
            budget = (TextView)itemView.findViewById(R.id.tv_budget);
            address = (TextView)itemView.findViewById(R.id.tv_house_addr);
            moveHouse = (TextView)itemView.findViewById(R.id.tv_move_house);
            publishDate = (TextView)itemView.findViewById(R.id.tv_publish_date);
            houseType = (TextView)itemView.findViewById(R.id.tv_house_type);
        }
    }
}
