/*
 * Chooses the top icon of three TextViews, showing pressed or normal for each, based on a list of
 * status codes. Each view has its own check that looks for either of two fixed codes. A null or
 * empty list shows all three views as normal.
 */
package com.lansatro.hezuba.utils;

import android.widget.TextView;

import com.lansatro.hezuba.R;

import java.util.List;

public class ViewIconHelper {

	public static void updateStatusIcons(List<String> userStatus,
			TextView smokeView, TextView petView, TextView lateSleepView) {

		// A null or empty list gives the same result as a list with no matching codes.
		if (userStatus != null && userStatus.size() > 0) {
			// update smoke view
			if (hasSmoking(userStatus)) {
				ViewUtils.setTopDrawable(smokeView,
						R.drawable.icon_no_smoking_pressed);
			} else {
				ViewUtils.setTopDrawable(smokeView,
						R.drawable.icon_no_smoking_normal);
			}
			// update pet view
			if (hasPet(userStatus)) {
				ViewUtils
						.setTopDrawable(petView, R.drawable.icon_no_pet_pressed);
			} else {
				ViewUtils
						.setTopDrawable(petView, R.drawable.icon_no_pet_normal);
			}
			// update late sleep view
			if (hasLateSleep(userStatus)) {
				ViewUtils.setTopDrawable(lateSleepView,
						R.drawable.icon_no_sleep_late_pressed);
			} else {
				ViewUtils.setTopDrawable(lateSleepView,
						R.drawable.icon_no_sleep_late_normal);
			}
		} else {
			// set smoke view
			ViewUtils.setTopDrawable(smokeView,
					R.drawable.icon_no_smoking_normal);
			// set pet view
			ViewUtils.setTopDrawable(petView, R.drawable.icon_no_pet_normal);
			// set late sleep view
			ViewUtils.setTopDrawable(lateSleepView,
					R.drawable.icon_no_sleep_late_normal);
		}
	}

	/**
	 * Returns on the first element equal to either code; elements must be non-null, since each one
	 * has a method called on it.
	 */
	public static boolean hasSmoking(List<String> userStatus) {
		for (String status : userStatus) {
			if (status.equalsIgnoreCase("15")
					|| status.equalsIgnoreCase("40")) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasPet(List<String> userStatus) {
		for (String status : userStatus) {
			if (status.equalsIgnoreCase("45")
					|| status.equalsIgnoreCase("47")) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasLateSleep(List<String> userStatus) {
		for (String status : userStatus) {
			if (status.equalsIgnoreCase("46")
					|| status.equalsIgnoreCase("48")) {
				return true;
			}
		}
		return false;
	}
}
