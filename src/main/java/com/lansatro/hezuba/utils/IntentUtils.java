/*
 * Builds and fires Intents: app screens with extras, the rent detail, image browser and location
 * marker screens, and system camera, gallery, dialer, call, SMS and video player actions. Helpers
 * that take a plain Context add FLAG_ACTIVITY_NEW_TASK when it is not an Activity, because Android
 * requires a new task when an activity is started from a non-Activity context. The ForResult
 * variants take an Activity, so the result returns to its onActivityResult with the given
 * requestCode.
 */
package com.lansatro.hezuba.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;

import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.ui.activity.ImageBrowserActivity;
import com.lansatro.hezuba.ui.activity.LocationMarkerActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntentUtils {

    private static final String TAG = IntentUtils.class.getSimpleName();

    /**
     * Puts one int extra under key and starts target as an explicit intent.
     * startActivityWithStringExtra does the same with a String value.
     */
    public static void startActivityWithIntExtra(Context from, Class<?> target, String key,
                                                 int value) {
        Intent intent = new Intent();
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(key, value);
        intent.setClass(from, target);
        from.startActivity(intent);
    }

    public static void startActivityWithStringExtra(Context from, Class<?> target, String key,
                                                    String value) {
        Intent intent = new Intent();
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(key, value);
        intent.setClass(from, target);
        from.startActivity(intent);
    }

    /**
     * Starts target with no extras.
     */
    public static void startActivity(Context from, Class<?> target) {
        Intent intent = new Intent();
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(from, target);
        from.startActivity(intent);
    }

    public static void startActivityForResult(Activity from, Class<?> target, int requestCode) {
        Intent intent = new Intent();
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(from, target);
        from.startActivityForResult(intent, requestCode);

    }

    public static void openRentDetail(Context context, String houseId, String houseSrc, boolean isDouban, UserInfoModel user) {
        Intent intent = new Intent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        LogUtils.logInfo(TAG, "typeId:" + houseSrc);
        LogUtils.logInfo(TAG, "typeValueId:" + houseId);
        LogUtils.logInfo(TAG, "isDouban:" + isDouban);
        LogUtils.logInfo(TAG, "user:" + user);
        // The keys do not follow the parameter names: houseId goes under "typeValueId" and
        // houseSrc under "typeId". user is stored as a Parcelable under "user".
        bundle.putString("typeValueId", houseId);
        bundle.putString("typeId", houseSrc);
        bundle.putParcelable("user", user);
        // The "is_douban" extra is written only when the flag is true; when it is false the key is
        // absent.
        if (isDouban) {
            bundle.putBoolean("is_douban", true);
        }
        intent.putExtras(bundle);
        intent.setClass(context, RentDetailActivity.class);
        context.startActivity(intent);
    }

    public static void openImageBrowserForResult(Activity activity, List<String> images,
                                                 boolean editMode, int position, int requestCode) {
        Intent intent = new Intent();
        // The cast requires images to be an ArrayList at runtime, otherwise a ClassCastException
        // is thrown before anything starts. "position" is the index shown first, and "edit_mode"
        // is passed through as a boolean.
        intent.putStringArrayListExtra("image_list", (ArrayList) images);
        intent.putExtra("position", position);
        intent.putExtra("edit_mode", editMode);
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(activity, ImageBrowserActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openImageBrowser(Context context, int currentItem, int total) {
        Intent intent = new Intent();
        // Only the starting index is put in this intent.
        intent.putExtra("position", currentItem);
        intent.setClass(context, ImageBrowserActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openLocationMarker(Context context, double mLatitude, double mLongitude, String addr) {
        Intent intent = new Intent();
        intent.setClass(context, LocationMarkerActivity.class);
        // Coordinates travel as doubles under "latitude" and "longitude", with the address text
        // under "addr".
        intent.putExtra("latitude", mLatitude);
        intent.putExtra("longitude", mLongitude);
        intent.putExtra("addr", addr);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openCamera(Activity activity, String filePath, int requestCode) {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_OUTPUT makes the camera app write the captured photo to filePath instead of
        // returning it in the result data. The file URI is built with Uri.fromFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickImage(Activity activity, int requestCode) {
        // ACTION_PICK on the external images URI lets the user choose a gallery image, and the
        // chosen item's URI comes back in the result intent.
        activity.startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                requestCode);
    }
    public static void dialPhone(Context context, String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to press
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                + phoneNum));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void callPhone(Context context, String phoneNum) {
        // ACTION_CALL places the call at once and requires the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + phoneNum));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void sendSms(Context context, String phoneNum, String body) {
        // A number that fails isGlobalPhoneNumber is dropped silently: no intent is sent and
        // nothing is reported.
        if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNum)) {
            Intent it = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + phoneNum));
            if (!(context instanceof Activity)) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // "sms_body" fills in the message text in the messaging app.
            it.putExtra("sms_body", body);
            context.startActivity(it);
        }
    }

    public static void playVideo(Context context, String mVideoUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(mVideoUrl);
        intent.setDataAndType(uri, "video/*");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
