package com.lansatro.hezuba.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.LogUtils;

import org.xutils.x;

/**
 * Activity基类：xUtils注入视图(@ContentView/@ViewInject/@Event)后调用子类的初始化方法
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * 主线程的Handler，所有页面共用
     */
    protected static Handler handler = new Handler(Looper.getMainLooper());

    protected Handler mainHandler = handler;

    /**
     * 当前页面（context、activity、dialogContext 都是this）
     */
    protected Context context;

    protected Activity activity;

    protected Context dialogContext;

    protected Context appContext;

    protected InputMethodManager imm;

    private ProgressDialog progressDialog;

    /**
     * 是否允许从屏幕左边缘向右滑动关闭页面
     */
    private boolean swipeBackEnabled = true;

    private float swipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = dialogContext = activity = this;
        appContext = getApplicationContext();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 子类只重写其中一个初始化方法
        initView(savedInstanceState);
        initViews(savedInstanceState);
        setupViews(savedInstanceState);
        init(savedInstanceState);
        initActivity(savedInstanceState);
        initData(savedInstanceState);
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void setupViews(Bundle savedInstanceState) {
    }

    protected void init(Bundle savedInstanceState) {
    }

    protected void initActivity(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkImLogin();
    }

    /**
     * 页面显示时检查IM的登录状态，需要的页面重写
     */
    public void checkImLogin() {
    }

    public boolean isLogin() {
        return HezubaApplication.getInstance().isLogin();
    }

    public boolean isLoggedIn() { return isLogin(); }

    protected void setTitleText(CharSequence title) {
        TextView titleView = (TextView) findViewById(R.id.tv_custom_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnabled = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnabled) {
            int width = getWindow().getDecorView().getWidth();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                swipeStartX = ev.getX() < width / 20f ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && swipeStartX >= 0
                    && ev.getX() - swipeStartX > width / 3f) {
                LogUtils.logVerbose(TAG, "swipe back: " + getClass().getSimpleName());
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // 同一个进度框的其它名字
    protected void showLoading(int resId) { showProgressDialog(resId); }

    protected void showProgress(int resId) { showProgressDialog(resId); }

    protected void showLoadingMessage(String message) { showProgressDialog(message); }

    protected void showProgressMessage(String message) { showProgressDialog(message); }

    protected void dismissLoading() { dismissProgressDialog(); }

    protected void hideLoading() { dismissProgressDialog(); }

    protected void hideProgress() { dismissProgressDialog(); }

    protected void dismissProgress() { dismissProgressDialog(); }

    protected void openActivity(Class<?> pClass) {
        startActivity(new Intent(this, pClass));
    }

    protected void openActivity(Class<?> pClass, String key, int value) {
        startActivity(new Intent(this, pClass).putExtra(key, value));
    }

    protected void openActivityForResult(Class<?> pClass, int requestCode) {
        startActivityForResult(new Intent(this, pClass), requestCode);
    }

    /**
     * 带一个int参数打开页面，这个参数同时作为requestCode
     */
    public void openActivityForResult(Class<?> pClass, String key, int value) {
        startActivityForResult(new Intent(this, pClass).putExtra(key, value), value);
    }

    public void launchActivityForResult(Class<?> pClass, String key, int value) { openActivityForResult(pClass, key, value); }

    public void addFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    public void hideFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
    }

    protected void showSoftInput() {
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    protected void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
