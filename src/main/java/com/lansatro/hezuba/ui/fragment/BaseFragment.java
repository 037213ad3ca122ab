/*
 * Base fragment that builds its content view through xUtils annotation injection, keeps the
 * application Context and the input method manager, and runs initData once the host activity is
 * created. The lifecycle order matters: onCreateView injects and marks injected, onViewCreated
 * injects again only when a subclass replaced onCreateView without calling super, and
 * onActivityCreated then calls initData. It also offers helpers for fragment transactions on the
 * parent or child manager and for starting activities.
 */
package com.lansatro.hezuba.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.utils.KeyboardUtils;
import com.lansatro.hezuba.utils.LogUtils;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {

	private static final String TAG = BaseFragment.class.getSimpleName();

	/**
	 * Set in onCreateView; tells onViewCreated whether injection still has to be done on the
	 * existing view.
	 */
	private boolean injected = false;

	protected Context context = null;

	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructed it.
	 */
	protected Handler handler = new Handler();

	protected InputMethodManager imm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		injected = true;
		context = HezubaApplication.getInstance().getContext();
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		return x.view().inject(this, inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!injected) {
			x.view().inject(this, this.getView());
		}
		context = HezubaApplication.getInstance().getContext();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(savedInstanceState);
	}

	/**
	 * Returns the application context cached in onCreateView, not the host activity; it is null
	 * before onCreateView runs.
	 */
	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * 当前Fragment初始化需要的数据、需要用到getContenxt,getActivity的放在这里
	 */
	protected void initData(Bundle savedInstanceState) {
	}

	/**
	 * Uses the target fragment's own manager; any exception, such as a null manager for a detached
	 * fragment, is printed and the removal is skipped.
	 */
	public void removeFragment(Fragment fragment) {
		try {
			FragmentTransaction fragmentTransaction = fragment.getFragmentManager()
					.beginTransaction();
			fragmentTransaction.remove(fragment);
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Fragment getFragmentById(int viewId) {
		return getFragmentManager().findFragmentById(viewId);
	}

	protected Fragment getFragmentByTag(String tag) {
		return getFragmentManager().findFragmentByTag(tag);
	}

	protected Fragment getChildFragmentByTag(String tag) {
		return this.getChildFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Like removeFragment, failures are caught, here logged at verbose level, and the fragment
	 * stays as it was.
	 */
	public void showFragment(Fragment fragment) {
		try {
			FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
			ft.show(fragment);
			ft.commit();
		} catch (Exception e) {
			LogUtils.logVerbose(TAG, "showNestFragment", e);
		}
	}

	/**
	 * A null tag adds the fragment untagged; unlike the show and hide helpers, exceptions are not
	 * caught here.
	 */
	public void addChildFragment(Fragment fragment, int container,
			String fragmentTag) {
		FragmentTransaction ft = this.getChildFragmentManager()
				.beginTransaction();
		if (fragmentTag == null) {
			ft.add(container, fragment);
		} else {
			ft.add(container, fragment, fragmentTag);
		}
		ft.commit();
	}

	/**
	 * Adds into this fragment's own manager with the given enter and exit animations; no tag is
	 * set.
	 */
	public void addFragment(Fragment fragment, int container,
			int enterAnimationResId, int exitAnimationResId) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(enterAnimationResId, exitAnimationResId);
		ft.add(container, fragment);
		ft.commit();
	}

	public void hideFragment(Fragment fragment) {
		try {
			FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
			ft.hide(fragment);
			ft.commit();
		} catch (Exception e) {
			LogUtils.logDebug(TAG, "hideFragment", e);
		}
	}

	public void hideChildFragment(Fragment fragment) {
		FragmentTransaction ft = this.getChildFragmentManager()
				.beginTransaction();
		ft.hide(fragment);
		ft.commit();
	}

	/**
	 * Toggles the soft input after a short delay, if still attached to an activity.
	 */
	protected void hideSoftInput() {
		// The 300 ms delay runs on handler; the attachment check happens when the task runs, since
		// the fragment may detach during the wait.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null)
					KeyboardUtils.toggleSoftInput2(getActivity());
			}
		}, 300);
	}

	protected void openActivity(Class<?> pClass) {
		startActivity(new Intent(getActivity(), pClass));
	}

	protected void openActivityWithIntExtra(Class<?> pClass, String key,
			int value) {
		Intent intent = new Intent(getActivity(), pClass);
		intent.putExtra(key, value);
		startActivity(intent);
	}

	protected void openActivityWithStringExtra(Class<?> pClass, String key,
			String value) {
		Intent intent = new Intent(getActivity(), pClass);
		intent.putExtra(key, value);
		startActivity(intent);
	}

	/**
	 * The result is delivered to this fragment's onActivityResult with the given requestCode.
	 */
	protected void openActivityForResult(Class<?> pClass, int requestCode) {
		startActivityForResult(new Intent(getActivity(), pClass), requestCode);
	}
}
