/*
 * Drives a staggered grid of house listings. Each card shows a cover image scaled to about half
 * the screen width, the poster's avatar, nickname and profile line, a budget with the amount
 * highlighted, a location and a move-in date. The backing list starts empty and is changed through
 * setHouses, appendHouses and removeHouse, each of which sends a matching change notification.
 * Binding first sizes the cover from the picture's own width and height via computeImageSize, then
 * uses that height to offset the info block through setInfoLayoutMargins. The context field is
 * captured when a holder is created, and every later bind step needs it.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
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
import com.lansatro.hezuba.utils.DensityUtil;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.ScreenUtil;
import com.lansatro.hezuba.utils.SpanUtils;
import com.lansatro.hezuba.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StaggeredHouseAdapter extends RecyclerView.Adapter {

    private static final String TAG = StaggeredHouseAdapter.class.getSimpleName();

    /**
     * Assigned in createHouseHolder from the parent view. bindHouse, computeImageSize and
     * setInfoLayoutMargins all read it, so they rely on RecyclerView creating a holder before
     * binding one.
     */
    private Context context;
    /**
     * Starts as an empty list. The list-taking constructor swaps in the caller's list instead, and
     * setHouses, appendHouses and removeHouse then change that list in place.
     */
    private List<HezuValueModel> houses = new ArrayList<>();
    /**
     * Used only to print the scale ratio with at most two decimals in the debug log.
     */
    private DecimalFormat ratioFormat = new DecimalFormat("#.##");
    private OnItemClickListener listener;

    public StaggeredHouseAdapter(){

    }

    public StaggeredHouseAdapter(List<HezuValueModel> houses) {
        this.houses = houses;
    }

    /**
     * 点击整租售房信息列表中的内容监听
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 创建整个瀑布流RecycleView的条目
     * @param parent
     * @return
     */
    public StaggeredViewHolder createHouseHolder(ViewGroup parent, int viewType){
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        return new StaggeredViewHolder(inflater.inflate(R.layout.recyclerview_item_roomate_staggered,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder staggeredHolder, int position) {
        bindHouse((StaggeredViewHolder) staggeredHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHouseHolder(parent, viewType);
    }

    /**
     * 给整租售瀑布流视图组件填充数据
     *
     * @param holder
     * @param position
     */
    public void bindHouse(final StaggeredViewHolder holder, int position){
        // The cover's current layout params are changed and reapplied below, so the size left on
        // this holder by a previously bound row is overwritten.
        ViewGroup.LayoutParams layoutParams = holder.coverView.getLayoutParams();
        HezuValueModel hezuModel = houses.get(position);
        // For a null entry every view keeps what the recycled holder last showed; only the click
        // listener is still set.
        if(hezuModel != null){
            PicModel picModel = hezuModel.getPic();
            //0、获取图片宽高和url地址
            int width = picModel.getWidth();
            int height = picModel.getHeight();
            String url = picModel.getUrl();
            //1、计算图片在屏幕中显示的尺寸
            PicModel adjuestedPicModel = computeImageSize(width,height);
            //2、设置图片在屏幕中显示的尺寸
            layoutParams.width = adjuestedPicModel.getWidth();
            layoutParams.height = adjuestedPicModel.getHeight();
            holder.coverView.setLayoutParams(layoutParams);
            //3、加载图片
            ImageUtil.display(holder.coverView,url);
            //4、计算图片在屏幕中显示的高度，计算出用户资料视图的顶部外边距
            setInfoLayoutMargins(holder,adjuestedPicModel);
            //5、设置用户资料视图的显示
            UserInfoModel user = hezuModel.getUser();
            if(user != null){
                //加载用户头像
                String userPic = user.getAvatar();
                ImageUtil.display(holder.housePicView,userPic);
                //设置用户昵称
                holder.nicknameView.setText(user.getNickname());
                //有芝麻分时显示芝麻图标
                if(!TextUtils.isEmpty(user.getZmScore())){
                    // The icon is set or cleared on every bind so a recycled nickname view never
                    // keeps a stale icon.
                    holder.nicknameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_zhima, 0, 0, 0);
                }else{
                    holder.nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                //设置用户资料：性别 | 星座 | 工作
                String sex = user.getSexName();
                String constellation = user.getConstellationName();
                String profession = user.getProfession();
                // Each empty part falls back to the same unknown string. E.g. sex "female", an
                // empty constellation and profession "engineer" give "female | <unknown> |
                // engineer".
                String notRequired = context.getString(R.string.common_unknow);
                StringBuilder sb = new StringBuilder();
                sb.append(TextUtils.isEmpty(sex)? notRequired : sex);
                sb.append(" | ");
                sb.append(TextUtils.isEmpty(constellation)? notRequired : constellation);
                sb.append(" | ");
                sb.append(TextUtils.isEmpty(profession)? notRequired : profession);
                String gender = sb.toString();
                holder.genderView.setText(gender);
            }else{
                // With no user, every user view is reset, including the nickname icon, so nothing
                // from a recycled row remains.
                holder.housePicView.setImageResource(R.drawable.default_avatar);
                holder.nicknameView.setText(null);
                holder.nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.genderView.setText(null);
            }
            //6、设置预算
            String money = context.getString(R.string.common_budget_prefix,hezuModel.getMoney()) ;
            StringModel priceSite = StringUtil.findMoneyRange(new StringModel(money));
            SpannableString style = SpanUtils.createBoldColorSpan(money,priceSite.getStartIndex(),priceSite.getEndIndex(),context.getResources().getColor(R.color.color_red));
            holder.budgetView.setText(style);
            //7、设置地址
            String noLocation = context.getString(R.string.common_unknow);
            // Both branches use the same template and differ only in the argument, which falls
            // back to the unknown string when the location is empty.
            String addr = StringUtil.isEmpty(hezuModel.getLocation())? context.getString(R.string.common_check_in,noLocation) : context.getString(R.string.common_check_in,hezuModel.getLocation());
            holder.addressView.setText(addr);
            //8、设置入住时间
            String moveIn = StringUtil.isEmpty(hezuModel.getCheckinDate())? context.getString(R.string.common_move_home_date_prefix,noLocation) : context.getString(R.string.common_move_home_date_prefix,hezuModel.getCheckinDate());
            holder.moveInView.setText(moveIn);
        }
        //9、添加条目内容监听器
        if(listener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time.
                    // removeHouse shifts later rows without rebinding them, so a captured value
                    // could point at the wrong item.
                    int realPos = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView,realPos);
                }
            });
        }
    }

    /**
     * 根据图片显示高度计算用户资料信息组件的顶部外边距
     *
     * @param adapter
     */
    private void setInfoLayoutMargins(StaggeredViewHolder holder, PicModel adapter) {
        // The cast requires infoLayout to sit directly inside a RelativeLayout in the item layout;
        // a different parent would give params of another type and throw ClassCastException.
        RelativeLayout.LayoutParams infoLayoutParams = (RelativeLayout.LayoutParams) holder.infoLayout.getLayoutParams();
        int margin = DensityUtil.dip2px(context, 15.0F);
        // Left margin is 15 dp and top margin is the displayed cover height minus 15 dp. E.g. a
        // 382 px cover with a 45 px margin gives a top margin of 337 px.
        infoLayoutParams.setMargins(margin, adapter.getHeight() - margin, 0, 0);
        holder.infoLayout.setLayoutParams(infoLayoutParams);
    }

    /**
     * 计算图片最终显示时的宽和高
     *
     * @param width
     * @param height
     */
    private PicModel computeImageSize(int width, int height) {
        PicModel adjustedPicModel = new PicModel();
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        Log.d(TAG,"屏幕宽：" + screenWidth);
        Log.d(TAG,"屏幕高：" + screenHeight);
        Log.d(TAG,"图片宽：" + width);
        Log.d(TAG,"图片高：" + height);
        // Target card width is half the screen width (integer division) minus twice 5 dp. With a
        // 1080 px screen and dip2px(5) = 15, that is 540 − 30 = 510.
        float widthFactor = ((screenWidth / 2) - DensityUtil.dip2px(context, 5.0F) * 2);
        // Maps the picture's real width onto the target width, e.g. 510 / 800 = 0.6375.
        float ratio = widthFactor / width;
        Log.d(TAG,"缩放的比例为：" + ratio);
        Log.d(TAG,"缩放的比例格式化后为：" + ratioFormat.format(ratio));

        if(width == height){
            //正方形
            adjustedPicModel.setWidth((int)widthFactor);
            adjustedPicModel.setHeight((int)widthFactor);
        }else{
            //长方形
            float adjuestedWidth = width * ratio;
            float adjuestedHeight = height * ratio;
            // Both sides are scaled by the same ratio and truncated toward zero, which keeps the
            // aspect ratio: 800×600 × 0.6375 = 510×382.5, stored as 510×382.
            adjustedPicModel.setWidth((int)adjuestedWidth);
            adjustedPicModel.setHeight((int)adjuestedHeight);
            Log.d(TAG,"调整后的图片宽为：" + adjuestedWidth);
            Log.d(TAG,"调整后的图片高为：" + adjuestedHeight);
        }
        return adjustedPicModel;
    }

    @Override
    public int getItemCount() {
        return houses.size();
    }

    class StaggeredViewHolder extends RecyclerView.ViewHolder {

        LinearLayout infoLayout;
        RelativeLayout baseLayout;
        ImageView coverView;
        ImageView housePicView;
        TextView nicknameView;
        TextView genderView;
        TextView budgetView;
        TextView addressView;
        TextView moveInView;

        public StaggeredViewHolder(View itemView) {
            super(itemView);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.info_layout);
            baseLayout = (RelativeLayout)itemView.findViewById(R.id.base_layout);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            housePicView = (ImageView) itemView.findViewById(R.id.iv_house_pic);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            genderView = (TextView) itemView.findViewById(R.id.tv_gender);
            budgetView = (TextView) itemView.findViewById(R.id.tv_budget);
            addressView = (TextView) itemView.findViewById(R.id.tv_addr);
            moveInView = (TextView) itemView.findViewById(R.id.tv_move_house);
        }
    }

    /**
     * 清空后重新设置数据
     * @param houses
     */
    public void setHouses(List<HezuValueModel> houses) {
        // After clearing, houses is empty, so appendHouses sees start 0 and always issues a full
        // notifyDataSetChanged instead of a range insert.
        this.houses.clear();
        appendHouses(houses);
    }

    /**
     * 追加数据
     *
     * @param value
     */
    public void appendHouses(List<HezuValueModel> value) {
        // start is the old size and becomes the index of the first new row. A range insert is sent
        // only when rows already existed and some are added, e.g. 20 existing plus 10 new gives
        // notifyItemRangeInserted(20, 10). An initially empty list or an empty batch falls back to
        // a full refresh.
        int start = houses.size();
        int length = value.size();
        houses.addAll(value);
        if (start > 0 && length > 0) {
            notifyItemRangeInserted(start, length);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * 删除指定数据
     * @param pos
     */
    public void removeHouse(int pos){
        // pos must be a valid index or ArrayList.remove throws. The list shrinks before the
        // removal is announced, so the count RecyclerView asks for next already matches.
        houses.remove(pos);
        notifyItemRemoved(pos);
    }

}
