/*
 * Follows the credit score panel from another user's homepage to the signed-in user's own panel,
 * then binds a score through BindZmxyActivity. The test server records the credit request the app
 * builds. Its params and sign are then handed back through CreditApp.setResult as an
 * authorisation, so the next bind succeeds, and the result is cleared straight after. Success
 * shows in the panel's views, its score text and the user cached in FilterCache.
 */
package com.lansatro.hezuba.profile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.BindZmxyActivity;
import com.lansatro.hezuba.ui.activity.PersonalCenterActivity;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.zmxy.view.ZmxyActivity;

import org.junit.Test;

/** The credit score panels and binding a score through the credit SDK. */
public class CreditTest extends ProfileTest {

    @Test
    public void anotherUsersPanelLeadsToMineWhereBindingShowsTheScore() throws Exception {
        signInFully("13800000002");
        // another user's panel, from that user's homepage
        Intent intent = new Intent().setClassName("com.lansatro.hezuba", PersonalCenterActivity.class.getName());
        // userId 1 belongs to an account other than the signed-in one, so this homepage and its
        // panel are that user's.
        PersonalCenterActivity home = start(PersonalCenterActivity.class, intent.putExtra("userId", "1"));
        waitFor(() -> "720".equals(text(home, R.id.tv_zm_score)));
        click(home, R.id.tv_zm_score);
        ZmxyActivity other = next(home, ZmxyActivity.class);
        runFor(4000);
        assertEquals("720", text(other, R.id.tv_rise_num));
        assertEquals("查看我的芝麻信用", text(other, R.id.btn_bind));
        click(other, R.id.btn_bind);
        // On another user's panel the button opens a second ZmxyActivity for the signed-in user,
        // who has no score bound yet.
        ZmxyActivity mine = next(other, ZmxyActivity.class);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.zmxy_unbind_bg).getVisibility());
        assertEquals("立即绑定", text(mine, R.id.btn_bind));

        click(mine, R.id.btn_bind);
        BindZmxyActivity bind = next(mine, BindZmxyActivity.class);
        type(bind, R.id.et_bind_name, "李四");
        click(bind, R.id.bt_bind);
        // With only a name the form is refused with a toast.
        waitToast("请填写姓名和身份证号");
        // the credit service refuses what the user has not authorised
        type(bind, R.id.et_bind_idently, "310101199202022345");
        click(bind, R.id.bt_bind);
        waitToast("授权错误");
        // Index 0 is the recorded request's params and index 1 its sign, passed back below as the
        // credit SDK's result.
        String[] authorised = server.getCreditRequest();
        Bundle result = new Bundle();
        result.putString("params", authorised[0]);
        result.putString("sign", authorised[1]);
        CreditApp.setResult(result);
        click(bind, R.id.bt_bind);
        waitFor(bind::isFinishing);
        CreditApp.setResult(null);
        // The bind result goes back to the signed-in user's own panel, after which the bind button
        // is gone and the score 650 is shown and cached.
        returnResult(mine, bind);
        runFor(4000);
        assertEquals(View.GONE, mine.findViewById(R.id.btn_bind).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.bg_zmxy).getVisibility());
        assertEquals("650", text(mine, R.id.tv_rise_num));
        assertEquals("650", FilterCache.getUserInfo().getZmScore());
    }
}
