/*
 * Robolectric tests for the activity page, using a server that holds each reply until answer is
 * counted down. This lets the loading dialog be seen open before the reply lands.
 */
package com.altalix.baoxianbijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.velbevan.httpmanager.TestNodeApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageHuoDongTest {
    /**
     * true holds every reply on the answer latch.
     */
    @Rule
    public final TestNodeApiServer server = new TestNodeApiServer(true);

    private PageHuoDong open() {
        return Robolectric.buildActivity(PageHuoDong.class).setup().get();
    }

    @Test
    public void notLoggedInOpensAccountCenterAndStillLoads() throws Exception {
        PageHuoDong page = open();
        assertEquals("抢钱活动", page.mHeaderTitle.getText().toString());
        // With no saved user name, the page sends the user to the account center with a toast, yet
        // still starts its own request.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PageAccountCenter.class.getName(), next.getComponent().getClassName());
        assertEquals("请先注册登录账号", ShadowToast.getTextOfLatestToast());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Releasing the latch lets the held reply through. Waiting for the dialog to close keeps
        // the request from outliving the test.
        server.answer.countDown();
        TestNodeApiServer.idleUntil(() -> !loading.isShowing());
    }

    @Test
    public void fetchesHuodongSharesItAndUsesTheSavedDataForADay() throws Exception {
        // Saving a user name first skips the redirect to the account center.
        UserManager.getInstance().login(RuntimeEnvironment.getApplication(), "zhang");
        server.body = "{\"status_code\":0,\"data\":{\"url\":\"http:\\/\\/share.test\\/a\",\"title\":\"T\",\"role\":\"R\"}}";
        PageHuoDong page = open();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        server.answer.countDown();
        TestNodeApiServer.idleUntil(() -> !loading.isShowing());
        // The expected path keeps the double slash exactly as the app requests it.
        assertEquals("GET /nodeapi//dkhuodong", server.paths.get(0));
        assertEquals("R", page.mHuodongContent.getText().toString());

        page.mShare.performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text is the title, two spaces, then the URL from the reply's data.
        assertEquals("T  http://share.test/a", send.getStringExtra(Intent.EXTRA_TEXT));

        PageHuoDong again = open();
        // The latest dialog is still the first one, so the second open showed no loading dialog
        // and filled its content from saved data without a new request.
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertEquals("R", again.mHuodongContent.getText().toString());
        again.mHeaderBack.performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void serverErrorOrNoAnswerClosesTheDialogAndToasts() throws Exception {
        // Status 500 is set and the latch is opened before the loop. Round 0 gets a 500, a server
        // error; round 1 runs after stop and cannot connect, a network error. Both must close the
        // dialog and show the same toast.
        server.status = 500;
        server.answer.countDown();
        for (int round = 0; round < 2; round++) {
            ShadowToast.reset();
            open();
            Dialog loading = ShadowDialog.getLatestDialog();
            TestNodeApiServer.idleUntil(() -> !loading.isShowing());
            assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
            server.stop();
        }
        // Only round 0's request ever reached the server.
        assertEquals(1, server.paths.size());
    }
}
