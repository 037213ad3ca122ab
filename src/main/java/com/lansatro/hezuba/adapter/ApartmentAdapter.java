/*
 * Shows a list of ApartmentModel rows in a RecyclerView. setApartments swaps in the list and
 * redraws every row. onCreateViewHolder inflates one item layout per holder, and onBindViewHolder
 * fills that holder's photo, title, price and address from the item at its position. The optional
 * OnItemClickListener has to be set before rows are bound, because it is attached to each row's
 * layout view during binding.
 */
package com.lansatro.hezuba.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.ApartmentModel;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.List;

public class ApartmentAdapter extends RecyclerView.Adapter {

    private static final String TAG = ApartmentAdapter.class.getSimpleName();

    /**
     * Null until setApartments runs; getItemCount treats null as zero rows. The caller's list is
     * stored by reference.
     */
    private List<ApartmentModel> apartments;

    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder roommateHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ApartmentViewHolder
        // instances.
        bindApartment((ApartmentViewHolder) roommateHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createApartmentHolder(parent, viewType);
    }

    public void setApartments(List<ApartmentModel> apartments) {
        this.apartments = apartments;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 创建房间室友信息合租、公寓列表的ViewHolder
     *
     * @param parent
     * @return
     */
    public ApartmentViewHolder createApartmentHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_apartment_item,parent,false);
        // Gives each row 10 px of bottom padding (setPadding takes pixels) to space rows apart,
        // and replaces any padding the layout declares on all four sides.
        itemView.setPadding(0,0,0,10);
        return new ApartmentViewHolder(itemView);
    }
    /**
     * 给合租、公寓列表视图组件填充数据
     *
     * @param holder
     * @param position
     */
    public void bindApartment(final ApartmentViewHolder holder, final int position) {
        ApartmentModel apartment = apartments.get(position);
        if(!TextUtils.isEmpty(apartment.getPic())){
            //加载公寓图片
            ImageUtil.display(holder.photoView,apartment.getPic());
        } else {
            // Holders are recycled, so clearing the image stops a row without a picture from
            // showing the previous row's photo.
            holder.photoView.setImageDrawable(null);
        }
        holder.titleView.setText(apartment.getTitle() == null? null :  apartment.getTitle());
        // The money value is concatenated with a fixed unit suffix, e.g. a money of 1500 shows as
        // "1500/元".
        holder.costView.setText(apartment.getMoney() + "/元");
        holder.addressView.setText(apartment.getAddress() + "---" + apartment.getLocation());

        // Without a listener no new click handler is installed. The position handed to the
        // listener is the one captured when this row was bound.
        if (listener != null) {
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return apartments == null ? 0 : apartments.size();
    }

    public class ApartmentViewHolder extends RecyclerView.ViewHolder {

        public View layoutView;
        private ImageView photoView;
        public TextView titleView;
        public TextView costView;
        public TextView addressView;

        public ApartmentViewHolder(View itemView) {
            super(itemView);
            layoutView = itemView.findViewById(R.id.hezu_layout_view);
            photoView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.text);
            costView = (TextView) itemView.findViewById(R.id.tv_cost);
            addressView = (TextView) itemView.findViewById(R.id.texts);
        }

    }
}
