/*
 * Shows the user's saved listings in a paged, pull-to-refresh list. loadCollections sends the
 * current pageIndex with a page size of 10. It parses each item of the response's value array into
 * a MyCollectionModel according to its typeId, appends it to collections and passes that list to
 * the adapter. Scrolling down onto the last row loads the next page, and a refresh clears the list
 * and starts again from page 1. A long press cancels that favourite on the server, and a tap opens
 * the matching detail screen.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.HezuCollectionAdapter;
import com.lansatro.hezuba.adapter.OnItemClickListener;
import com.lansatro.hezuba.adapter.ItemClickListener;
import com.lansatro.hezuba.constant.ApiConstants;
import com.lansatro.hezuba.http.HttpUtil;
import com.lansatro.hezuba.http.callback.RequestCallback;
import com.lansatro.hezuba.model.BaseInfo;
import com.lansatro.hezuba.model.MyCollectionModel;
import com.lansatro.hezuba.model.PicModel;
import com.lansatro.hezuba.utils.LogUtil;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@Deprecated
@ContentView(R.layout.activity_my_collection)
public class MyCollectionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {
    private static final String TAG = MyCollectionActivity.class.getSimpleName();
    @ViewInject(R.id.swipe_refresh)
    private SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressBar;
    @ViewInject(R.id.rv_empty_data_tips)
    private RelativeLayout emptyTipsView;

    private HezuCollectionAdapter<MyCollectionModel> adapter;
    /**
     * The list backing the adapter: pages are appended to it, removeCollection deletes from it,
     * onRefresh clears it, and adapter positions index into it.
     */
    private List<MyCollectionModel> collections = new ArrayList<>();
    /**
     * Page number sent to the server, starting at 1; raised before each load-more and reset to 1
     * on refresh.
     */
    private int pageIndex = 1;
    List<MyCollectionModel> cachedCollections = new ArrayList<MyCollectionModel>();

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.color_swiperefresh_color);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set only when the latest scroll step moved down (dy > 0); any upward or zero step
            // clears it, so load-more fires only when a downward scroll settles on the last row.
            boolean canLoadMore = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Example: with 10 rows loaded, scrolling down until position 9 is the last
                // visible item and the list comes to rest requests page 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1 && canLoadMore) {
                    pageIndex++;
                    loadCollections();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    canLoadMore = true;
                } else {
                    canLoadMore = false;
                }
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HezuCollectionAdapter<>();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // A long press asks the server to cancel that favourite through removeCollection.
        adapter.setOnItemLongClickListener(new ItemClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {
            removeCollection(position);
            }
        });

        loadCollections();
    }

    private void loadCollections() {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiConstants.URL_MY_COLLECTION);
        // The page number and a fixed page size of 10 go as form body parameters.
        params.addBodyParameter("page", "" + pageIndex);
        params.addBodyParameter("pageSize", "10");
        HttpUtil.request(params, new RequestCallback<String>() {
            @Override
            public void onSuccess(String responseInfo) {
                // Hidden on the first response, success or error, and never made visible again by
                // this class.
                progressBar.setVisibility(View.GONE);
                LogUtil.e(TAG, "res" + responseInfo);
                JSONArray jsonArray = null;
                JSONArray array;
                try {
                    // An empty body leaves the list and views unchanged.
                    if (!TextUtils.isEmpty(responseInfo)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo);
                            // A missing or non-array value key throws JSONException, caught below,
                            // so nothing is added.
                            jsonArray = jsonObject.getJSONArray("value");
                            if(jsonArray != null){
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // getString and getBoolean throw when a key is absent. The
                                    // first missing key stops parsing: items already appended stay
                                    // in collections, but they are not passed to the adapter for
                                    // this response.
                                    JSONObject jsonObjecti = (JSONObject) jsonArray.get(i);
                                    MyCollectionModel collectionModel =new MyCollectionModel();
                                    collectionModel.setId(jsonObjecti.getString("id"));
                                    collectionModel.setTypeId(jsonObjecti.getString("typeId"));
                                    collectionModel.setMoney(jsonObjecti.getString("money"));
                                    collectionModel.setLocation(jsonObjecti.getString("location"));
                                    // typeId picks the fields read. 1 and 2 carry user, dates and
                                    // a pic object keyed by that same number, and 4 carries
                                    // address fields and a plain pic string. Any other value keeps
                                    // only the four common fields. A non-numeric typeId makes
                                    // Integer.valueOf throw, which the outer catch ends.
                                    String typeId = jsonObjecti.getString("typeId");
                                    if(!TextUtils.isEmpty(typeId)){
                                        if (Integer.valueOf(typeId) == 2) {
                                            JSONObject jsonObject2 = jsonObjecti.getJSONObject("pic");
                                            array = jsonObject2.getJSONArray("2");
                                            collectionModel.setIsDouban(jsonObjecti.getBoolean("isDouban"));
                                            collectionModel.setCheckinDate(jsonObjecti.getString("checkinDate"));
                                            collectionModel.setPublishTime(jsonObjecti.getString("publishTime"));
                                            collectionModel.setIsFavorite(jsonObjecti.getBoolean("isFavorite"));
                                            BaseInfo user = new BaseInfo();
                                            user.setAvatar(jsonObjecti.getJSONObject("user").getString("avatar"));
                                            user.setNickname(jsonObjecti.getJSONObject("user").getString("nickname"));
                                            user.setId(jsonObjecti.getJSONObject("user").getString("id"));
                                            collectionModel.setUser(user);
                                            // Each picture overwrites the model's pic, so it ends
                                            // with the URL of the array's last element: pic "2" =
                                            // [a, b] leaves b, and an empty array leaves pic
                                            // unset.
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject jsonObject1 = (JSONObject) array.get(j);
                                                PicModel picModel = new PicModel();
                                                picModel.setId(jsonObject1.getString("id"));
                                                picModel.setUrl(jsonObject1.getString("url"));
                                                Map<Integer,List<PicModel>> picModels=new HashMap<>();
                                                List<PicModel> pics=new ArrayList<>();
                                                pics.add(picModel);
                                                picModels.put(2,pics);

                                                if(pics.size() > 0){
                                                    collectionModel.setPic(picModels.get(2).get(0).getUrl());
                                                }
                                            }
                                        } else if (Integer.valueOf(typeId) == 1) {
                                            JSONObject jsonObject2 = jsonObjecti.getJSONObject("pic");
                                            array = jsonObject2.getJSONArray("1");
                                            collectionModel.setIsDouban(jsonObjecti.getBoolean("isDouban"));
                                            collectionModel.setCheckinDate(jsonObjecti.getString("checkinDate"));
                                            collectionModel.setPublishTime(jsonObjecti.getString("publishTime"));
                                            collectionModel.setIsFavorite(jsonObjecti.getBoolean("isFavorite"));
                                            BaseInfo user = new BaseInfo();
                                            user.setAvatar(jsonObjecti.getJSONObject("user").getString("avatar"));
                                            user.setNickname(jsonObjecti.getJSONObject("user").getString("nickname"));
                                            user.setId(jsonObjecti.getJSONObject("user").getString("id"));
                                            collectionModel.setUser(user);
                                            // Same picture handling as type 2, reading the array
                                            // stored under key "1".
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject jsonObject1 = (JSONObject) array.get(j);
                                                Map<Integer,List<PicModel>> picModels=new HashMap<>();
                                                List<PicModel> pics=new ArrayList<>();
                                                PicModel picModel = new PicModel();
                                                picModel.setId(jsonObject1.getString("id"));
                                                picModel.setUrl(jsonObject1.getString("url"));
                                                pics.add(picModel);
                                                picModels.put(1,pics);

                                                if(pics.size() > 0){
                                                    collectionModel.setPic(picModels.get(1).get(0).getUrl());
                                                }
                                            }
                                        } else if (Integer.valueOf(typeId) == 4) {
                                            // Apartment entries give pic as a single string rather
                                            // than a keyed picture object.
                                            collectionModel.setBedroom(jsonObjecti.getString("bedroom"));
                                            collectionModel.setNeighborhoodName(jsonObjecti.getString("neighborhoodName"));
                                            collectionModel.setSourceName(jsonObjecti.getString("sourceName"));
                                            collectionModel.setMarkName(jsonObjecti.getString("markName"));
                                            collectionModel.setRegionName(jsonObjecti.getString("regionName"));
                                            collectionModel.setAddress(jsonObjecti.getString("address"));
                                            collectionModel.setTitle(jsonObjecti.getString("title"));
                                            collectionModel.setPic(jsonObjecti.getString("pic"));
                                        }
                                    }


                                    // Every item is appended whatever its typeId, so reloading
                                    // page 1 relies on onRefresh having cleared the list first.
                                    collections.add(collectionModel);
                                }
                                // setItems gets the whole accumulated list on every page, not only
                                // the new items; the empty view appears only while nothing at all
                                // has been loaded.
                                if (collections.size() == 0) {
                                    emptyTipsView.setVisibility(View.VISIBLE);
                                } else {
                                    adapter.setItems(collections);
                                }
                            }else {
                                emptyTipsView.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                progressBar.setVisibility(View.GONE);
                // Failures are only logged; the list keeps what it had and no message is shown.
                LogUtil.logException(TAG, "requestData", error);
                LogUtil.logException(TAG, "onError", error);
            }
        });
    }
    /**
     * The model is captured before the request, so success removes that object even if positions
     * shift meanwhile. Its typeId and id are sent as typeId and typeValueId.
     */
    private void removeCollection(final int position){
        RequestParams params = HttpRequestHelper.createRequestParams(ApiConstants.URL_CANCEL_COLLECTION);
        final MyCollectionModel collection = collections.get(position);
        params.addBodyParameter("typeId",collections.get(position).getTypeId());
        params.addBodyParameter("typeValueId",collections.get(position).getId());
        HttpUtil.request(params, new RequestCallback<String>(){

            @Override
            public void onSuccess(String responseInfo) {
                LogUtil.e(TAG, "res" + responseInfo);
                // Removes the entry, and only after the server call succeeds. A failure shows an
                // error toast and leaves the list untouched.
                collections.remove(collection);
                adapter.notifyDataSetChanged();
                ToastUtil.showSuccess(R.string.tips_unfaved_success);
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                ToastUtil.showError(R.string.error_get_data);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Disables further pulls for 2000 ms, then re-enables the gesture, empties the list and
        // reloads page 1. The adapter is updated only when that response arrives.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(true);
                if (collections != null) {
                    if(collections.size() > 0){
                        collections.clear();
                    }
                }
                // Reset so the reload starts from the first page rather than continuing from the
                // last page reached by scrolling.
                pageIndex = 1;
                loadCollections();
            }
        }, 2000);

    }

    @Override
    public void onItemClick(View view, int position) {
        // Passes the tapped item's id and typeId as extras. typeId 4 opens
        // ApartmentDetailActivity; otherwise isDouban chooses DouBanDetailActivity or
        // RentDetailActivityOrigin, e.g. typeId 1 with isDouban true opens the Douban detail. A
        // non-numeric typeId makes Integer.valueOf throw here.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id", collections.get(position).getId());
        bundle.putString("typeId", collections.get(position).getTypeId());
        intent.putExtras(bundle);
        if (Integer.valueOf(collections.get(position).getTypeId()) == 4) {
            intent.setClass(MyCollectionActivity.this, ApartmentDetailActivity.class);
        } else {
            if (collections.get(position).isDouban()) {
                intent.setClass(MyCollectionActivity.this, DouBanDetailActivity.class);
            } else {
                intent.setClass(MyCollectionActivity.this, RentDetailActivityOrigin.class);
            }
        }
        startActivity(intent);
    }
}
