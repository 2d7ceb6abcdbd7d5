/*
 * Robolectric tests that drive the account page against the local test server, which answers at
 * once here. They check the request sent, the toast shown and whether the login was saved.
 */
package com.altalix.baoxianbijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.velbevan.httpmanager.DesUtil;
import com.velbevan.httpmanager.TestNodeApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageAccountCenterTest {
    /**
     * false means replies are not held, so each request is answered as soon as it arrives.
     */
    @Rule
    public final TestNodeApiServer server = new TestNodeApiServer(false);

    /**
     * Builds and resumes a fresh page, fills the fields with a fixed real name, then clicks the
     * given button.
     */
    private PageAccountCenter submit(int button, String name, String psw) {
        PageAccountCenter page = Robolectric.buildActivity(PageAccountCenter.class).setup().get();
        page.mUserName.setText(name);
        page.mPassword.setText(psw);
        page.mRealName.setText("张三");
        page.findViewById(button).performClick();
        return page;
    }

    @Test
    public void acceptedLoginLogsInAndHuodongNoLongerSendsHere() throws Exception {
        PageAccountCenter page = submit(R.id.account_login, "zhang", "pw");
        // Success finishes the page, so waiting for that proves the reply was handled.
        TestNodeApiServer.idleUntil(page::isFinishing);
        assertEquals("POST /nodeapi/dkaccount", server.paths.get(0));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UserManager.getInstance().isLogin(page));

        // Once logged in, the activity page starts nothing. Its own request is waited out so it
        // completes before the server stops.
        PageHuoDong huodong = Robolectric.buildActivity(PageHuoDong.class).setup().get();
        assertNull(shadowOf(huodong).getNextStartedActivity());
        Dialog loading = ShadowDialog.getLatestDialog();
        TestNodeApiServer.idleUntil(() -> !loading.isShowing());
    }

    @Test
    public void acceptedRegistrationSendsTheRealNameAndLogsIn() throws Exception {
        PageAccountCenter page = submit(R.id.account_regist, "zhang", "pw");
        TestNodeApiServer.idleUntil(page::isFinishing);
        // The server records the URL-decoded form value, so that value must equal the DES encoding
        // of this exact JSON, real name included.
        assertEquals(DesUtil.encode("{\"type\":\"reg\",\"data\":{\"apiVer\":1,\"username\":\"zhang\","
                + "\"password\":\"pw\",\"realname\":\"张三\"}}"), server.params.get(0));
        assertTrue(UserManager.getInstance().isLogin(page));
    }

    @Test
    public void refusedLoginToastsTheServersMessage() throws Exception {
        // A non-zero status_code must leave the page open and the login unsaved, and must toast
        // the server's msg.
        server.body = "{\"status_code\":1,\"msg\":\"密码错误\"}";
        PageAccountCenter page = submit(R.id.account_login, "zhang", "bad");
        TestNodeApiServer.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertFalse(UserManager.getInstance().isLogin(page));
    }

    @Test
    public void emptyPasswordSendsNothing() throws Exception {
        PageAccountCenter page = submit(R.id.account_login, "zhang", "");
        // The empty-field toast is shown synchronously inside the click, so no idling is needed.
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to reach the server before checking that none arrived.
        Thread.sleep(300);
        assertTrue(server.paths.isEmpty());
        assertFalse(UserManager.getInstance().isLogin(page));
    }
}
