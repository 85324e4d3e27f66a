/*
 * Each test builds a new GameBase activity and records every dispatch its listener gets as a
 * status:message string, so one toString compares the whole sequence in order. Pay tests install a
 * PayProvider factory giving an EgamePayProvider with two tool codes; tearDown clears the factory
 * and sets EgamePay back to unpaid, since both are static and would carry into later tests.
 * Answers posted to the main looper, such as EgamePay's pay results, toasts and dialogs, are only
 * seen after idle drains it.
 */
package com.pelvovex.drillgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.egame.terminal.paysdk.EgamePay;

import com.pelvovex.drillgame.iap.EgamePayProvider;
import com.pelvovex.drillgame.iap.PayProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** The calls the native game makes on GameBase (a to h), each as the game makes it. */
@RunWith(RobolectricTestRunner.class)
public class GameBaseTest {
    private GameBase game;
    /**
     * Collects the dispatches in arrival order; a null message is written as the text null.
     */
    private final List<String> dispatched = new ArrayList<String>();
    private final GameListener listener = new GameListener() {
        @Override
        public void dispatch(int status, String msg) {
            dispatched.add(status + ":" + msg);
        }
    };

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(GameBase.class).setup().get();
    }

    @After
    public void tearDown() {
        PayProvider.setFactory(null);
        EgamePay.answerPaid(false);
    }

    private void useEgame() {
        PayProvider.setFactory(new PayProvider.Factory() {
            @Override
            public PayProvider createProvider() {
                return new EgamePayProvider(new String[] {"TOOL1", "TOOL2"});
            }
        });
    }

    private void idle() {
        // Runs everything posted to the main thread so far, including EgamePay's posted pay
        // answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paySetupWithoutProviderReportsNoPay() {
        game.a(listener, "{}");
        game.b(listener, 7L, 0, "order-1");

        // With no factory set, the expected sequence is nopay then init, both status 1, and c is
        // expected to return an empty string.
        assertEquals("[1:nopay, 1:init]", dispatched.toString());
        assertEquals("", game.c());
    }

    @Test
    public void paySetupThroughEgameThenOrderIsUnpaidUnlessPaid() {
        useEgame();
        game.a(listener, "{}");
        // The 0:null dispatch and the name egame are only checked after idle has run the posted
        // work.
        idle();
        assertEquals("egame", game.c());

        game.b(listener, 7L, 1, "order-1");
        idle();
        // The first order is answered unpaid, giving status 1 with message -1
        // (EgamePay.PAY_FAILED); after answerPaid(true) the second reports 0 with its order id.
        EgamePay.answerPaid(true);
        game.b(listener, 7L, 1, "order-2");
        idle();

        assertEquals("[0:null, 1:-1, 0:order-2]", dispatched.toString());
    }

    @Test
    public void badPayConfigReportsDataError() {
        useEgame();
        game.a(listener, "not json");

        // No idle runs here, so 1:dataerror must already be dispatched during the call with input
        // that is not JSON.
        assertEquals("[1:dataerror]", dispatched.toString());
    }

    @Test
    public void toastShowsText() {
        game.d("存档成功");
        idle();

        assertEquals("存档成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmDialogReportsOkAndCancel() {
        game.e(listener, "确定购买吗？", "购买");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定购买吗？", shadowOf(dialog).getMessage().toString());
        // Positive is expected to give 0:null and negative 2:null; a second dialog that is
        // cancelled also gives 2:null.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        game.e(listener, "确定购买吗？", "购买");
        idle();
        ShadowAlertDialog.getLatestDialog().cancel();// the back key, or a touch outside
        idle();

        assertEquals("[0:null, 2:null, 2:null]", dispatched.toString());
    }

    @Test
    public void webViewShowsUrlAndClosingReportsOk() {
        game.f(listener, "http://localhost/help.html", "帮助", 0, 300);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The expected effect is a started WebViewActivity, checked for the loaded URL and a
        // window height of 300, the call's last argument.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals("http://localhost/help.html", shadowOf(view).getLastLoadedUrl());
        assertEquals(300, web.getWindow().getAttributes().height);
        web.finish();
        // Robolectric does not deliver a result when the web screen finishes, so the test hands
        // RESULT_CANCELED to game itself; even that is expected to report 0:null.
        shadowOf(game).receiveResult(intent, Activity.RESULT_CANCELED, null);

        assertEquals("[0:null]", dispatched.toString());
    }

    @Test
    public void browserOpensUrl() {
        game.g("http://localhost/more");

        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/more", intent.getDataString());
    }

    @Test
    public void vibrateAndStop() {
        // The shadow records the last vibrate duration; h(250) must leave it vibrating for 250 ms
        // and h(0) must stop it.
        ShadowVibrator vibrator = shadowOf(game._vibrator);
        game.h(250);
        assertTrue(vibrator.isVibrating());
        assertEquals(250, vibrator.getMilliseconds());

        game.h(0);
        assertFalse(vibrator.isVibrating());
    }
}
