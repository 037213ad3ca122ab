package com.lansatro.hezuba.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：选择位置，地图中心点为所选位置，返回 longitude、latitude、addr。The map screen and its
 * lifecycle calls are LocationMarkerActivity's; initData here keeps the address field and the
 * save button that it hides.
 */
@ContentView(R.layout.activity_choose_location)
public class ChooseLocationActivity extends LocationMarkerActivity {
    private static final String TAG = ChooseLocationActivity.class.getSimpleName();

    @ViewInject(R.id.map)
    private MapView mapView;

    @ViewInject(R.id.et_addr)
    private EditText addrEdit;

    private AMap aMap;

    @Override
    protected void initData(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
    }

    @Event(R.id.rv_save_commit)
    private void commitClick(View view) {
        String addr = addrEdit.getText().toString().trim();
        LatLng target = aMap.getCameraPosition().target;
        LogUtils.logVerbose(TAG, "lat:" + target.latitude + ",lon:" + target.longitude + ",addr:" + addr);
        if (TextUtils.isEmpty(addr)) {
            ToastUtils.showShort(R.string.tips_addr_error);
            return;
        }
        Intent data = new Intent();
        data.putExtra("longitude", target.longitude);
        data.putExtra("latitude", target.latitude);
        data.putExtra("addr", addr);
        setResult(RESULT_OK, data);
        finish();
    }
}
