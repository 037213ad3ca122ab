/*
 * Renders one rental listing's detail page as a RecyclerView of mixed rows, where each
 * RentDetailsValueModel names its own row type. getItemViewType returns that type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder passes the
 * model to one bind method per type. The user header row also wires collect/uncollect, report and
 * edit actions: they post to the server through HttpUtil, show progress dialogs when the host is a
 * RentDetailActivity, and flip the model's favorite flag on success. setActivity must be called
 * before those header actions are tapped, and rows are supplied through setItems, addItem or
 * addItems, which also notify the RecyclerView.
 */
package com.lansatro.hezuba.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.AppConfig;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.model.HouseConfigValueModel;
import com.lansatro.hezuba.model.LocalCommentModel;
import com.lansatro.hezuba.model.RentDetailsValueModel;
import com.lansatro.hezuba.model.SimpleModel;
import com.lansatro.hezuba.model.TagValueModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.PersonalCenterActivity;
import com.lansatro.hezuba.ui.activity.PublishHouseActivity;
import com.lansatro.hezuba.ui.activity.PublishRoommateActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.StringUtil;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.ViewIconHelper;
import com.lansatro.hezuba.utils.ViewUtils;
import com.lansatro.hezuba.view.EmojiconTextView;
import com.lansatro.hezuba.view.NestedGridView;
import com.lansatro.hezuba.view.TagCloudView;
import com.lansatro.hezuba.zmxy.view.ZmxyLauncher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Turns off every compiler and lint warning for the whole adapter, so casts and unused members
 * here raise no warnings.
 */
@SuppressWarnings("ALL")
public class RentDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Host screen used to build the report dialog, to start the publish screens on edit, and to
     * show or dismiss progress dialogs when it is a RentDetailActivity; it is null until
     * setActivity is called.
     */
    private Activity activity;
    /**
     * Log tag passed to LogUtils by the report request.
     */
    private static final String TAG = RentDetailsAdapter.class.getSimpleName();
    /**
     * Optional row-click callback; only reply rows read it, and only if it was set before those
     * rows were bound.
     */
    private OnItemClickListener onItemClickListener;
    // 条目的内容类别
    /** 用户信息 */
    public static final int TYPE_USER_INFO = 1;
    /** 普通房源信息 */
    public static final int TYPE_HOUSE_INFO = 2;
    /** 整套房源信息 */
    public static final int TYPE_APARTMENT_INFO = 3;
    /** 找室友 */
    public static final int TYPE_ROOMMATE_INFO = 4;
    /** 房屋设施信息 */
    public static final int TYPE_HOUSE_CONFIG = 5;
    /** 豆瓣数据信息 */
    public static final int TYPE_DOUBAN_INFO = 6;
    /** 备注 */
    public static final int TYPE_EXT_MESSAGE = 7;
    /** 内容 */
    public static final int TYPE_ADDED_INFO = 8;
    /** 回复 */
    public static final int TYPE_REPLY_INFO = 9;
    /** 额外的描述信息 */
    public static final int TYPE_EXTRA = 10;

    /**
     * Backing list for every row; each element's getItemType picks both the layout and the bind
     * method, and it changes only through setItems, addItem and addItems.
     */
    private List<RentDetailsValueModel> items = new ArrayList<>();
    /**
     * Application-wide context from HezubaApplication, used for strings, resources and IntentUtils
     * launches; the report dialog is built on activity instead, because an AlertDialog needs an
     * Activity context.
     */
    private Context context = HezubaApplication.getInstance();

    /**
     * Store the callback before rows are bound; bindReply only attaches a card listener when this
     * is non-null at bind time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Must be set before the edit and report actions are tapped, since both dereference the
     * activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Maps each row type to a layout and holder; TYPE_EXT_MESSAGE and TYPE_ADDED_INFO share one
     * layout and AddedInfoViewHolder, and differ only in the bind method they reach.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout of the view type and create the matching view holder
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Stays null unless one of the branches below matches viewType.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // 用户头像部分
        if (viewType == TYPE_USER_INFO) {
            view = inflater.inflate(R.layout.recyclerview_item_details_user_info_new, parent, false);
            viewHolder = new UserViewHolder(view);
        } else if (viewType == TYPE_HOUSE_INFO) {
            view = inflater.inflate(R.layout.recyclerview_item_details_house_info, parent, false);
            viewHolder = new HouseViewHolder(view);
        } else if (viewType == TYPE_APARTMENT_INFO) {
            view = inflater.inflate(R.layout.recyclerview_item_details_apartment_info, parent, false);
            viewHolder = new ApartmentViewHolder(view);
        } else if (viewType == TYPE_ROOMMATE_INFO) {
            view = inflater.inflate(R.layout.recyclerview_item_details_roommate_info, parent, false);
            viewHolder = new RoommateViewHolder(view);
        } else if (viewType == TYPE_HOUSE_CONFIG) {
            view = inflater.inflate(R.layout.recyclerview_item_details_house_config_info, parent, false);
            viewHolder = new HouseConfigViewHolder(view);
        } else if (viewType == TYPE_DOUBAN_INFO) {
            view = inflater.inflate(R.layout.recyclerview_item_details_douban_info, parent, false);
            viewHolder = new DoubanViewHolder(view);
        } else if (viewType == TYPE_EXT_MESSAGE) {
            // Notes reuse the added-info layout; bindExtMessage leaves its title as inflated,
            // while bindContent hides it.
            view = inflater.inflate(R.layout.recyclerview_item_details_added_info, parent, false);
            viewHolder = new AddedInfoViewHolder(view);
        } else if (viewType == TYPE_ADDED_INFO) {
            view = inflater.inflate(R.layout.recyclerview_item_details_added_info, parent, false);
            viewHolder = new AddedInfoViewHolder(view);
        } else if (viewType == TYPE_REPLY_INFO) {
            view = inflater.inflate(R.layout.recyclerview_item_details_reply_info, parent, false);
            viewHolder = new ReplyViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Reads the same getItemType value that getItemViewType returned, so each bind method's cast
     * matches the holder created for that position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Set item views based on the data model
        final RentDetailsValueModel model = items.get(position);
        // A null model binds nothing, so a recycled holder keeps whatever it showed before.
        if (model != null) {
            // A type with no case here leaves the holder unbound.
            switch (model.getItemType()) {
                case TYPE_USER_INFO://用户信息头部
                    bindUserInfo(model, holder, position);
                    break;
                case TYPE_HOUSE_INFO://普通房源
                    bindHouseInfo(model, holder, position);
                    break;
                case TYPE_APARTMENT_INFO://整套房源
                    bindApartmentInfo(model, holder, position);
                    break;
                case TYPE_ROOMMATE_INFO://找室友
                    bindRoommateInfo(model, holder, position);
                    break;
                case TYPE_HOUSE_CONFIG://房屋设施
                    bindHouseConfig(model, holder, position);
                    break;
                case TYPE_DOUBAN_INFO://douban
                    bindDoubanInfo(model, holder, position);
                    break;
                case TYPE_EXT_MESSAGE://备注信息
                    bindExtMessage(model, holder, position);
                    break;
                case TYPE_ADDED_INFO://描述信息
                    bindContent(model, holder, position);
                    break;
                case TYPE_REPLY_INFO://回复信息
                    bindReply(model, holder, position);
                    break;
            }
        }
    }

    /**
     * 绑定内容信息
     * @param model
     * @param holder
     */
    private void bindContent(RentDetailsValueModel model, RecyclerView.ViewHolder holder, final int position) {
        // Uses the shared added-info holder; content falls back to the common "none" string when
        // empty.
        AddedInfoViewHolder addedHolder = (AddedInfoViewHolder) holder;
        String content = context.getString(R.string.common_empty_no);
        if (!StringUtil.isNullStr (model.getContent())) {
            content = model.getContent();
        }
        addedHolder.info.setText (content);
        // Hides the title so description rows show only body text.
        addedHolder.title.setVisibility (View.GONE);
    }

    /**
     * 绑定豆瓣数据
     * @param model
     * @param holder
     * @param position
     */
    private void bindDoubanInfo(RentDetailsValueModel model, RecyclerView.ViewHolder holder, final int position) {
        // Copies title and content straight from the model, with no fallback for empty values.
        DoubanViewHolder doubanHolder = (DoubanViewHolder) holder;
        doubanHolder.title.setText (model.getTitle ());
        doubanHolder.content.setText (model.getContent ());

    }

    /**
     * 绑定设施信息
     * @param model
     * @param holder
     * @param position
     */
    private void bindHouseConfig(RentDetailsValueModel model, RecyclerView.ViewHolder holder, final int position) {

        // Builds the facility grid by marking which cached facility configs the listing offers.
        HouseConfigViewHolder configHolder = (HouseConfigViewHolder) holder;
        // 去掉NestedGridView的背景色
        configHolder.configGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 设施的显示
        HouseConfigAdapter adapter = new HouseConfigAdapter(context);
        configHolder.configGrid.setAdapter(adapter);
        // Facility ids of this listing; they are compared with HouseConfigValueModel ids below.
        List<String> list = model.getFacility();
        // 设施--数据的重组
        if (list != null && list.size() > 0) {
            // The cache path runs only when the facility list is non-empty and the database helper
            // exists.
            if (DatabaseHelper.getInstance() != null) {
                List<HouseConfigValueModel> houseList = FilterCache.getHouseConfigs();
                if (houseList == null || (houseList.size() == 0)) {
                    // The cache is empty, so a delayed reload is requested; this bind still passes
                    // the same null or empty list to the grid.
                    HezubaApplication.getInstance().startCacheServiceDelayed();
                } else {
                    // Marks each cached config selected when its id appears in the facility list.
                    // For example, facilities ["3","7"] against cached ids 1 to 9 select only
                    // configs 3 and 7.
                    for (HouseConfigValueModel houseConfigModel : houseList) {
                        houseConfigModel.setIsSelected(false); // 清掉上一个详情的选中
                        // Duplicate or empty facility ids are harmless, since a match only sets
                        // the flag true and empty strings are skipped.
                        for (String s : list) {
                            if (!TextUtils.isEmpty(s) && s.equals (houseConfigModel.getId ())) {
                                houseConfigModel.setIsSelected (true);
                            }
                        }
                    }
                }
                // The grid receives the shared cached objects themselves, which is why their
                // selected flags are cleared first for each listing.
                adapter.setConfigs(houseList);
            }
        } else if (list != null && list.size() == 0) {
            adapter.setConfigs(DatabaseHelper.getInstance().houseConfigValueDao.findAll());
        }
    }

    /**
     * 绑定备注信息
     * @param model
     * @param holder
     * @param position
     */
    private void bindExtMessage(RentDetailsValueModel model, RecyclerView.ViewHolder holder, final int position) {
        // Shows the model's extra message, or the common "none" string when it is null or empty.
        AddedInfoViewHolder addedHolder = (AddedInfoViewHolder) holder;
        String message;
        if (!StringUtil.isNullStr(model.getExtMessage())) {
            message = model.getExtMessage();
            addedHolder.info.setText(message);
        } else {
            addedHolder.info.setText(R.string.common_empty_no);
        }
    }

    /**
     * 绑定找室友信息
     * @param model
     * @param holder
     * @param position
     */
    private void bindRoommateInfo(RentDetailsValueModel model, RecyclerView.ViewHolder holder, final int position) {
        // getUser must return non-null here, because it is dereferenced at once.
        RoommateViewHolder roommateHolder = (RoommateViewHolder) holder;
        UserInfoModel user = model.getUser ();
        List<TagValueModel> tagRoomie = user.getTagRoomie();
        // A null roommate tag list hides the divider line; an empty list keeps the line visible
        // while setTags hides the cloud.
        if (tagRoomie != null) {
            List<String> names = new ArrayList<>();
            for (TagValueModel tag : tagRoomie) {
                names.add (tag.getName ());
            }
            // Passes type 2, which setTags does not read.
            setTags (names, roommateHolder.tagCloud, 2);
            roommateHolder.tagLine.setVisibility (View.VISIBLE);
        } else {
            roommateHolder.tagLine.setVisibility (View.GONE);
        }

        // The special tags drive three status icons (no smoking, no pets, no late sleep) through
        // ViewIconHelper.
        List<String> icons = user.getTagRoomieSpecial ();
        ViewIconHelper.updateStatusIcons (icons, roommateHolder.noSmoking, roommateHolder.noPet, roommateHolder.noLateSleep);
    }

    /**
     * 绑定整套房源的信息
     * @param model
     * @param holder
     * @param position
     */
    private void bindApartmentInfo(RentDetailsValueModel model, RecyclerView.ViewHolder holder, final int position) {
        // Fills the whole-apartment block. Numeric fields fall back to "0" and descriptive fields
        // fall back to the common unknown string.
        ApartmentViewHolder apartmentHolder = (ApartmentViewHolder) holder;
        String unknow = context.getString(R.string.common_unknow);

        apartmentHolder.title.setText(model.getTitle());
        // Room counts go into one format string. For example, bedroom "2", parlor null and
        // restroom "1" become the arguments "2", "0", "1".
        String bedroom = StringUtil.isNullStr(model.getBedroom()) ? "0" : model.getBedroom();
        String parlor = StringUtil.isNullStr(model.getParlor()) ? "0" : model.getParlor();
        String restroom = StringUtil.isNullStr(model.getRestroom()) ? "0" : model.getRestroom();
        String result = context.getString(R.string.apartment_house_room_type, bedroom, parlor, restroom);
        apartmentHolder.roomCount.setText(result);
        String area = StringUtil.isNullStr(model.getArea()) ? unknow : model.getArea();
        apartmentHolder.areaSize.setText(context.getString(R.string.apartment_house_area, area));
        // Floor and total floors both default to "0", so a listing with neither renders as floor 0
        // of 0.
        String floor = StringUtil.isNullStr(model.getFloor()) ? "0" : model.getFloor();
        String flootTotal = StringUtil.isNullStr(model.getFlootTotal()) ? "0" : model.getFlootTotal();
        apartmentHolder.floor.setText(context.getString(R.string.apartment_house_floor, floor, flootTotal));
        String orientations = StringUtil.isNullStr(model.getOrientation()) ? unknow : model.getOrientation();
        apartmentHolder.orientations.setText(context.getString(R.string.apartment_house_orientation, orientations));
        String neighbor = StringUtil.isNullStr(model.getNeighborhoodName()) ? unknow : model.getNeighborhoodName();
        apartmentHolder.community.setText(context.getString(R.string.apartment_at_community, neighbor));
        String addr = StringUtil.isNullStr(model.getAddress()) ? unknow : model.getAddress();
        apartmentHolder.address.setText(context.getString(R.string.common_addr_prefix, addr));
    }

    /**
     * 绑定房源的信息
     * @param model
     * @param holder
     * @param position
     */
    private void bindHouseInfo(final RentDetailsValueModel model, RecyclerView.ViewHolder holder, final int position) {
        // Fills the shared-house block; the address line depends on model.getType(): 2 joins
        // location names, 1 shows a tappable street address.
        HouseViewHolder houseHolder = (HouseViewHolder) holder;
        // The check-in date is shown as given, with no formatting or fallback.
        houseHolder.moveHouse.setText(model.getCheckinDate());
        if (model.getType() == 2) {
            List<String> locationName = model.getLocationName();
            if (locationName != null && locationName.size() > 0) {
                // Joins names with single spaces and no trailing space. For example, ["A","B","C"]
                // becomes "A B C".
                StringBuilder sb = new StringBuilder();
                for (int index = 0; index < locationName.size(); index++) {
                    String s = locationName.get (index);
                    sb.append (s);
                    if (index + 1 < locationName.size ()) {
                        sb.append (" ");
                    }
                }
                houseHolder.address.setText(sb);
            } else {
                houseHolder.address.setText(R.string.common_unknow);
            }
        } else if (model.getType() == 1) {
            String addr = model.getAddress();
            if (!StringUtil.isNullStr(addr)) {
                houseHolder.address.setText(addr);
            } else {
                houseHolder.address.setText(R.string.common_unknow);
            }
            // Only type 1 rows get a map tap; the coordinates are read when the user taps, not at
            // bind time.
            houseHolder.address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Coordinates arrive as strings; if either is empty, the address-error toast
                    // is shown instead of opening the map marker.
                    if (!TextUtils.isEmpty(model.getLatitude()) && !TextUtils.isEmpty(model.getLongitude())) {
                        double latitude = Double.valueOf(model.getLatitude());
                        double longitude = Double.valueOf(model.getLongitude());
                        IntentUtils.openLocationMarker(context, latitude, longitude, model.getAddress());
                    } else {
                        ToastUtils.showShortResource(R.string.tips_addr_error);
                    }
                }
            });
        }
        // Rent is shown as the raw model string, without the price prefix used in the header.
        houseHolder.rentMoney.setText(model.getMoney());
    }

    /**
     * Binds one comment row: author, time, body, an optional quoted parent comment and an optional
     * section title.
     */
    private void bindReply(RentDetailsValueModel model, RecyclerView.ViewHolder holder, final int position) {
        final LocalCommentModel commentModel = model.getComment ();
        final ReplyViewHolder replyHolder = (ReplyViewHolder) holder;
        if (commentModel != null) {
            ImageUtil.display (replyHolder.avatar, commentModel.getAvatar ());
            replyHolder.userName.setText (commentModel.getNickname ());
            // Reply time is in seconds, so it is scaled to milliseconds for Date. For example,
            // 1500000000 becomes 1500000000000; the long literal keeps the product long even if
            // the getter returns int.
            long replyTime = commentModel.getReplyTime () * 1000L;
            replyHolder.userTime.setText (DateUtil.formatDate (new Date (replyTime)));
            replyHolder.content.setText (commentModel.getContent ());
            //被回复的内容
            LocalCommentModel replyModel = commentModel.getReply ();
            // The quote appears only when the parent has both a nickname and content; otherwise it
            // is cleared and hidden, so a recycled row never shows another comment's quote.
            if (replyModel != null && !StringUtil.isNullStr (replyModel.getNickname ()) && !StringUtil.isNullStr (replyModel.getContent ())) {
                // Builds "nickname：content" with a full-width colon.
                String displayString = replyModel.getNickname () + "：" + replyModel.getContent ();
                replyHolder.originComment.setText (displayString);
                replyHolder.originComment.setVisibility (View.VISIBLE);
            } else {
                replyHolder.originComment.setText (null);
                replyHolder.originComment.setVisibility (View.GONE);
            }
            // Only models flagged to show the reply title display the section header, so it
            // appears once above the comments.
            if (model.isShowReplayTitle ()) {
                replyHolder.replyTitle.setVisibility (View.VISIBLE);
            } else {
                replyHolder.replyTitle.setVisibility (View.GONE);
            }
        }
        // Avatar tap opens the commenter's personal center; appending "" turns the user id into
        // the string extra, and nothing happens when the comment is null.
        replyHolder.avatar.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (commentModel != null) {
                    IntentUtils.startActivityWithStringExtra (context, PersonalCenterActivity.class, "userId", commentModel.getUserId () + "");
                }
            }
        });
        // The card passes the position captured at bind time to the listener.
        if (onItemClickListener != null) {
            replyHolder.cardView.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick (replyHolder.itemView, position);
                }
            });
        }
    }

    /**
     * Binds the header: profile summary, tags, price source, ownership-dependent buttons, favorite
     * state and the edit action.
     */
    private void bindUserInfo(final RentDetailsValueModel model, RecyclerView.ViewHolder holder, final int position) {
        final UserViewHolder userHolder = (UserViewHolder)holder;
        // getUser must return non-null; every field below reads from it.
        final UserInfoModel user = model.getUser();
        userHolder.nickname.setText(user.getNickname());

        // The score badge appears only when a score string exists, and tapping it hands the whole
        // user model to ZmxyLauncher.
        if(!TextUtils.isEmpty(user.getZmScore())) {
            userHolder.zmScore.setVisibility(View.VISIBLE);
            userHolder.zmScore.setText(user.getZmScore());
            userHolder.zmScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZmxyLauncher.start(v.getContext(),user);
                }
            });
        }else{
            userHolder.zmScore.setVisibility(View.GONE);
        }

        // Builds "sex | constellation | profession", replacing each empty part with the unknown
        // string. For example, "M", empty and "Dev" give "M | <unknown> | Dev".
        String sex = user.getSexName();
        String constellation = user.getConstellationName();
        String profession = user.getProfession();
        String unknow = context.getString(R.string.common_unknow);
        StringBuilder builder = new StringBuilder();
        builder.append(TextUtils.isEmpty(sex) ? unknow : sex);
        builder.append(" | ");
        builder.append(TextUtils.isEmpty(constellation) ? unknow : constellation);
        builder.append(" | ");
        builder.append(TextUtils.isEmpty(profession) ? unknow : profession);
        userHolder.gender.setText(builder.toString());
        ImageUtil.display(userHolder.avatar, user.getAvatar());
        // Avatar and nickname both open the poster's personal center with the user id as a string
        // extra.
        userHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivityWithStringExtra(context, PersonalCenterActivity.class, "userId", user.getId());
            }
        });
        userHolder.nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivityWithStringExtra(context, PersonalCenterActivity.class, "userId", user.getId());
            }
        });
        // 标签的显示
        List<TagValueModel> mineTag = user.getTagMine();
        // A null tag list leaves the cloud's visibility unchanged; an empty list is hidden by
        // setTags.
        if (mineTag != null) {
            List<String> names = new ArrayList<>();
            for (TagValueModel tag : mineTag) {
                names.add(tag.getName());
            }
            setTags(names, userHolder.tagCloud, 1);
        }
        // 是否是豆瓣数据
        if (model.isDouban()) {
            userHolder.rentMoney.setText(context.getString(R.string.common_price_prefix, model.getMoney()));
            // 说明数据来自豆瓣
            ViewUtils.setLeftDrawable(userHolder.houseFrom, R.drawable.icon_douban);
            userHolder.fromAndMoneyLayout.setVisibility(View.VISIBLE);
        } else if (model.getType() == 4) {
            userHolder.fromAndMoneyLayout.setVisibility(View.VISIBLE);
            userHolder.rentMoney.setText(context.getString(R.string.common_price_prefix, model.getMoney()));
            ViewUtils.setLeftDrawable(userHolder.houseFrom, R.drawable.icon_apartment);
        } else {
            userHolder.fromAndMoneyLayout.setVisibility(View.GONE);
        }
        // isMine becomes true only when logged in, the poster id is non-empty, cached user info
        // exists, and the two ids are equal.
        boolean isMine = false;
        if(HezubaApplication.getInstance().isLogin()) {
            if(!TextUtils.isEmpty(user.getId()) && FilterCache.getUserInfo() != null) {
                isMine = user.getId().equals(FilterCache.getUserInfo().getId());
            }
        }
        // The owner sees only edit, and everyone else sees only collect and report, so the two
        // button sets are always exclusive.
        if(isMine) {
            // 自己发布的信息不能举报和收藏,并且是可以编辑的
            userHolder.collection.setVisibility(View.GONE);
            userHolder.report.setVisibility(View.GONE);
            userHolder.edit.setVisibility(View.VISIBLE);
        } else {
            userHolder.collection.setVisibility(View.VISIBLE);
            userHolder.report.setVisibility(View.VISIBLE);
            userHolder.edit.setVisibility(View.GONE);
        }
        // This snapshot of the favorite state fixes which endpoint the collection click will call
        // until the row is rebound.
        boolean favorite = model.isFavorite();
        if (model.isFavorite()) {
            // 已收藏，显示为取消收藏
            ViewUtils.setLeftDrawable(userHolder.collection, R.drawable.icon_collection_pressed);
        } else {
            // 显示为收藏
            ViewUtils.setLeftDrawable(userHolder.collection, R.drawable.icon_collection_normal);
        }
        // The bound position is stored on the view so the collection click can refresh the right
        // row after the request.
        userHolder.collection.setTag(position);
        setCollectionClick(model, userHolder, favorite);
        setReportClick(model, userHolder);

        // Stores the model in AppConfig as the edit model, then opens the house or roommate
        // publish screen for types 1 and 2; other types store the model but open nothing.
        userHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.setEditModel(model);
                if (model.getType() == 1) {
                    activity.startActivity(new Intent(activity, PublishHouseActivity.class));
                } else if (model.getType() == 2) {
                    activity.startActivity(new Intent(activity, PublishRoommateActivity.class));
                }
            }
        });
    }

    /**
     * 举报响应
     * @param model
     * @param userHolder
     */
    private void setReportClick(final RentDetailsValueModel model, UserViewHolder userHolder) {

        // Logged-out users are sent to login; logged-in users pick a reason from the
        // arr_report_item array.
        userHolder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HezubaApplication.getInstance().isLogin()) {
                    IntentUtils.startActivity(context, LoginActivity.class);
                } else {
                    // Built on activity, so setActivity must have been called before the user taps
                    // report.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle(R.string.common_report_reason);
                    final String[] strsItem = context.getResources().getStringArray(R.array.arr_report_item);
                    builder.setItems(strsItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 最后一项只关闭对话框
                            if (which == strsItem.length - 1) {
                                dialog.dismiss();
                            } else {
                                // The chosen index and label go along to reportContent, which logs
                                // them.
                                reportContent(which, strsItem[which], model);
                            }
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * 举报
     *
     * @param position
     * @param strItemName
     */
    private void reportContent(int position, String strItemName, RentDetailsValueModel model) {
        // The reason text and its 1-based index are only logged; the request body carries just the
        // listing identifiers.
        LogUtils.logVerbose(TAG, "举报的内容：" + strItemName);
        LogUtils.logVerbose(TAG, "举报的id：" + (position + 1));
        // The progress dialog is shown only when the host is a RentDetailActivity, and both
        // callbacks dismiss it under the same check.
        if (activity instanceof RentDetailActivity) {
            ((RentDetailActivity) activity).showProgressDialog(R.string.tips_report_ing);
        }
        String typeId = model.getTypeId();
        String typeValueId = model.getTypeValueId();
        // Posts the listing's typeValueId and typeId to the report endpoint.
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.REPORT_URL);
        params.addBodyParameter("typeValueId", typeValueId);
        params.addBodyParameter("typeId", typeId);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (activity instanceof RentDetailActivity) {
                    ((RentDetailActivity) activity).dismissProgressDialog();
                }
                // A null parse shows the generic data error, error code 0 shows success, and any
                // other code shows the message ErrorMessages maps to it.
                SimpleModel simpleModel = GsonHelper.parseModel(response, SimpleModel.class);
                if (simpleModel == null) {
                    ToastUtils.showShort(R.string.error_get_data);
                } else if (simpleModel.getErrorCode() == 0) {
                    ToastUtils.showShortResource(R.string.tips_report_success);
                } else {
                    ToastUtils.showShortMessage(ErrorMessages.getErrorMessage(simpleModel.getErrorCode()));
                }
                LogUtils.println(response);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On network failure, shows the generic error and closes the progress dialog.
                ToastUtils.showShort(R.string.error_get_data);
                if (activity instanceof RentDetailActivity) {
                    ((RentDetailActivity) activity).dismissProgressDialog();
                }
            }
        });
    }

    /**
     * 收藏、取消收藏的点击
     * @param model
     * @param userHolder
     * @param favorite
     */
    private void setCollectionClick(final RentDetailsValueModel model, final UserViewHolder userHolder, final boolean favorite) {
        // The favorite value captured at bind time picks both the progress text and the endpoint;
        // after success the model flag flips and the row is rebound, so the next tap uses the new
        // state.
        userHolder.collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HezubaApplication.getInstance().isLogin()) {
                    IntentUtils.startActivity(context, LoginActivity.class);
                } else {
                    if (activity instanceof RentDetailActivity) {
                        RentDetailActivity rentActivity = (RentDetailActivity) activity;
                        if (favorite) {
                            rentActivity.showProgressDialog(R.string.tips_unfav_ing);
                        } else {
                            rentActivity.showProgressDialog(R.string.tips_fav_ing);
                        }
                    }
                    // Reads back the position that bindUserInfo stored as the view tag.
                    final int position  = (int)v.getTag();
                    String typeId = model.getTypeId();
                    String typeValueId = model.getTypeValueId();
                    // Already favorited goes to the unfavorite endpoint; otherwise the favorite
                    // endpoint is used.
                    String url = favorite ? ApiUrls.USER_DEFAVORITE_URL : ApiUrls.USER_FAVORITE_URL;
                    RequestParams params = HttpRequestHelper.createRequestParams(url);
                    params.addBodyParameter("typeId", typeId);
                    params.addBodyParameter("typeValueId", typeValueId);
                    HttpUtil.post(params, new LoggingProgressCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            if (activity instanceof RentDetailActivity) {
                                ((RentDetailActivity) activity).dismissProgressDialog();
                            }
                            LogUtils.println(response);
                            SimpleModel simpleModel = GsonHelper.parseModel(response, SimpleModel.class);
                            if (simpleModel != null) {
                                // Code 0 means success, code 4 logs the user out with a long
                                // toast, and any other code shows the mapped error message.
                                if (simpleModel.getErrorCode() == 0) {
                                    if (favorite) {
                                        // The icon is updated at once, and notifyItemChanged then
                                        // rebinds the row from the updated model.
                                        ViewUtils.setLeftDrawable(userHolder.collection, R.drawable.icon_collection_normal);
                                        ToastUtils.showShortResource(R.string.tips_unfaved_success);
                                        model.setFavorite(false);//收藏状态改为未收藏
                                        notifyItemChanged(position);
                                    } else {
                                        ViewUtils.setLeftDrawable(userHolder.collection, R.drawable.icon_collection_pressed);
                                        ToastUtils.showShortResource(R.string.tips_faved_success);
                                        model.setFavorite(true);//收藏状态改为已收藏
                                        notifyItemChanged(position);
                                    }
                                } else if (simpleModel.getErrorCode() == 4) {
                                    HezubaApplication.getInstance().logout();
                                    ToastUtils.showLong(context.getString(R.string.error_login_status_fail));
                                } else {
                                    ToastUtils.showShortMessage(ErrorMessages.getErrorMessage(simpleModel.getErrorCode()));
                                }
                            } else {
                                // A response that cannot be parsed into SimpleModel shows the
                                // generic data error.
                                ToastUtils.showShort(R.string.error_get_data);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            ToastUtils.showShort(R.string.error_get_data);
                            if (activity instanceof RentDetailActivity) {
                                ((RentDetailActivity) activity).dismissProgressDialog();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置TagView
     * @param mineTag
     * @param tagCloud
     */
    private void setTags(List<String> mineTag, TagCloudView tagCloud, int type) {
        // Wraps each name in a selected TagValueModel and replaces the cloud's tags; a null or
        // empty list hides the cloud, and the type argument is not read.
        List<TagValueModel> tagList = new ArrayList<>();
        if (mineTag != null && mineTag.size() > 0) {
            for (String tagName : mineTag) {
                TagValueModel tagValueModel = new TagValueModel();
                tagValueModel.setName(tagName);
                tagValueModel.setIsSelected(true);
                tagList.add(tagValueModel);
            }
            tagCloud.setVisibility(View.VISIBLE);
            tagCloud.replaceTags(tagList);
        } else {
            tagCloud.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is simply the size of the backing list.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the model's own type, which onCreateViewHolder and onBindViewHolder both branch
        // on.
        RentDetailsValueModel model = items.get(position);
        return model.getItemType();
    }

    /**
     * Holds the roommate-preference row: tag cloud, divider line and three status icons.
     */
    public static class RoommateViewHolder extends RecyclerView.ViewHolder {
        // 找室友内容模块
        private TagCloudView tagCloud;
        private TextView noSmoking;
        private TextView noPet;
        private TextView noLateSleep;
        private View tagLine;

        public RoommateViewHolder(View itemView) {
            super(itemView);
            // tag_view_line is the divider that bindRoommateInfo hides when there are no roommate
            // tags.
            tagLine = itemView.findViewById(R.id.tag_view_line);
            // 找室友
            tagCloud = (TagCloudView)itemView.findViewById(R.id.tcv_roommate_tag_details);
            noSmoking = (TextView) itemView.findViewById(R.id.tv_no_smoking);
            noPet = (TextView) itemView.findViewById(R.id.tv_no_pet);
            noLateSleep = (TextView) itemView.findViewById(R.id.tv_no_sleep_late);
        }
    }

    /**
     * Holds only the facility grid; bindHouseConfig gives it a fresh adapter on each bind.
     */
    public static class HouseConfigViewHolder extends RecyclerView.ViewHolder {
        private NestedGridView configGrid;

        public HouseConfigViewHolder(View itemView) {
            super(itemView);
            configGrid = (NestedGridView)itemView.findViewById(R.id.gv_house_config);
        }

    }

    /**
     * Shared by note rows and description rows.
     */
    public static class AddedInfoViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView info;

        public AddedInfoViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_add_info_title);
            info = (TextView) itemView.findViewById(R.id.tv_add_info);
        }
    }

    /**
     * Holds the two text fields of an isDouban row.
     */
    public static class DoubanViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView content;

        public DoubanViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.tv_title);
            content = (TextView)itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Holds the whole-apartment summary fields filled by bindApartmentInfo.
     */
    public static class ApartmentViewHolder extends RecyclerView.ViewHolder {
        // 房源头部内容模块
        private TextView title;
        private TextView roomCount;
        private TextView areaSize;
        private TextView floor;
        private TextView orientations;
        private TextView community;
        private TextView address;

        public ApartmentViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            roomCount = (TextView) itemView.findViewById(R.id.tv_house_room_count);
            areaSize = (TextView) itemView.findViewById(R.id.tv_house_area_size);
            floor = (TextView) itemView.findViewById(R.id.tv_house_floor);
            orientations = (TextView) itemView.findViewById(R.id.tv_house_orientations);
            community = (TextView) itemView.findViewById(R.id.tv_community);
            address = (TextView) itemView.findViewById(R.id.tv_addr);
        }
    }

    /**
     * Holds the shared-house check-in date, address and rent views.
     */
    public static class HouseViewHolder extends RecyclerView.ViewHolder {
        private TextView moveHouse;
        private TextView address;
        private TextView rentMoney;
        private View layout;
        public HouseViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.hezu_layout_view);
            moveHouse = (TextView) itemView.findViewById(R.id.tv_move_house);
            address = (TextView)itemView.findViewById(R.id.tv_addr);
            rentMoney = (TextView) itemView.findViewById(R.id.tv_rent_money);
        }
    }

    /**
     * Holds the header views, including the collect, report and edit buttons whose visibility
     * depends on ownership.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {

        // 用户头像模块
        private ImageView avatar;
        private TextView collection;
        private TextView report;
        private TextView gender;
        private TextView houseFrom;
        private TextView rentMoney;
        private View fromAndMoneyLayout;
        private TagCloudView tagCloud;
        private TextView edit;
        private TextView nickname;
        private TextView zmScore;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView)itemView.findViewById(R.id.iv_user_avatar);
            collection = (TextView)itemView.findViewById(R.id.tv_collection);
            report = (TextView)itemView.findViewById(R.id.tv_report);
            gender = (TextView)itemView.findViewById(R.id.tv_gender);
            houseFrom = (TextView)itemView.findViewById(R.id.tv_house_from);
            rentMoney = (TextView)itemView.findViewById(R.id.tv_rent_money);
            fromAndMoneyLayout = itemView.findViewById(R.id.from_and_money_layout);
            tagCloud = (TagCloudView) itemView.findViewById(R.id.tag_details);
            edit = (TextView) itemView.findViewById(R.id.tv_edit);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            zmScore = (TextView) itemView.findViewById(R.id.tv_zm_score);// 芝麻信用分
        }
    }

    // 回复信息的ViewHolder
    public static class ReplyViewHolder extends RecyclerView.ViewHolder{
        // 回复内容模块
        private EmojiconTextView userName;
        private ImageView avatar;
        private TextView userTime;
        private EmojiconTextView content;
        private TextView replyTitle;
        private TextView replyCount;
        private CardView cardView;
        private TextView originComment;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cv_comment);
            userName = (EmojiconTextView) itemView.findViewById(R.id.tv_user_name);
            userTime = (TextView) itemView.findViewById(R.id.tv_user_time);
            content = (EmojiconTextView) itemView.findViewById(R.id.tv_comment);
            replyTitle = (TextView) itemView.findViewById(R.id.tv_reply_title);//Reply
            avatar = (ImageView) itemView.findViewById(R.id.iv_user_pic);
            replyCount = (TextView) itemView.findViewById(R.id.tv_reply_count);
            originComment = (TextView) itemView.findViewById(R.id.tv_origin_comment);
        }
    }


    /**
     * Clears the list and then appends; because start becomes 0, addItems always falls back to
     * notifyDataSetChanged here.
     */
    public void setItems(List<RentDetailsValueModel> list) {
        this.items.clear();
        addItems(list);
    }

    /**
     * Appending to a non-empty list notifies a one-row insert at the old size; appending to an
     * empty list refreshes everything.
     */
    public void addItem(RentDetailsValueModel model) {
        int start = items.size();
        int count = 1;
        items.add(model);
        if (start > 0 && items.size() > 0) {
            notifyItemRangeInserted(start, count);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * The list must be non-null; a non-empty batch appended after existing rows notifies a range
     * insert, and any other case, including an empty batch, triggers a full refresh.
     */
    public void addItems(List<RentDetailsValueModel> list) {
        int start = items.size();
        int count = list.size();
        this.items.addAll(list);
        if (start > 0 && count > 0) {
            notifyItemRangeInserted(start, count);
        } else {
            notifyDataSetChanged();
        }
    }
}
