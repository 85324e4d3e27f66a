/*
 * Covers GameMain's start and the static calls the native game makes on it. Before each test the
 * shared GameServer is reset, the device is given its permission and phone ids, and System.out is
 * swapped for a buffer in which the native side's calls are checked as libgame lines. tearDown
 * puts System.out back, sets EgamePay to unpaid and clears the push data, static state that would
 * otherwise reach the next test. startGame builds GameMain and waits for the queued AsyncTasks,
 * and AppHost.waitFor and started poll the main looper and the started-activity queue for up to
 * about 10 s.
 */
package com.pelvovex.drillgame;

import static com.pelvovex.drillgame.AppHost.started;
import static com.pelvovex.drillgame.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.egame.terminal.paysdk.EgamePay;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.PushReceiver;
import com.norvavel.pkgame.activity.GameResultActivity;
import com.norvavel.pkgame.activity.PKMainTabHostActivity;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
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

/** GameMain's start and the static calls the native game makes on it. */
@RunWith(RobolectricTestRunner.class)
public class GameMainTest {
    private final GameServer server = GameServer.shared();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private Application app;

    @Before
    public void setUp() {
        server.reset();
        app = AppHost.device();
        // libgame prints what it receives on System.out.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        EgamePay.answerPaid(false);
        Apis.getInstance().cleanPushDataInfo();
    }

    private GameMain startGame(Intent intent) throws Exception {
        GameMain game = Robolectric.buildActivity(GameMain.class, intent).setup().get();
        // Login, game result and their uploads run first, as they do before the player scores.
        AppHost.waitForTasks();
        return game;
    }

    @Test
    public void startFollowsTheSplashToGameMainLoggedInWithPushAndPay() throws Exception {
        // launch follows MainActivity through the splash into GameMain and waits for login, push
        // and game result; its log goes to a buffer that is thrown away.
        GameMain game = AppHost.launch(new PrintStream(new ByteArrayOutputStream()));

        // Login must give a uid starting with u, the welcome request must carry the device id as
        // communityid, and the push token received must equal the one Apis holds.
        assertTrue(Apis.Uid.startsWith("u"));
        assertTrue(server.requests("getwelcomev07").get(0).contains("<communityid>" + Apis.deviceId + "</communityid>"));
        assertEquals(PushReceiver.taken, Apis.taken);
        assertEquals("0", Apis.getInstance().getGameResult().getSt());
        assertTrue(out.toString().contains("libgame: setPackageName com.pelvovex.drillgame"));
        // The native game sets payment up: the factory set at start gives egame.
        final List<String> dispatched = new ArrayList<String>();
        // With empty JSON config, only 0:null may be dispatched after idle, and the provider name
        // must be egame.
        game.a((status, msg) -> dispatched.add(status + ":" + msg), "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0:null]", dispatched.toString());
        assertEquals("egame", game.c());
    }

    @Test
    public void paymentShopIsUnpaidUnlessPaidThenTellsNativeTheTag() throws Exception {
        startGame(new Intent(app, GameMain.class));
        // With EgamePay answering unpaid, shop 0 must only show the failure toast; the later
        // assert proves tag 0 never reached the native side.
        GameMain.paymentShop(0);
        waitFor("unpaid answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        EgamePay.answerPaid(true);
        // Once paid, shop 1's tag must be printed as setPackageName 1 with the success toast, and
        // no dialog may have been shown.
        GameMain.paymentShop(1);
        waitFor("paid tag", () -> out.toString().contains("libgame: setPackageName 1"));

        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertFalse(out.toString().contains("libgame: setPackageName 0"));
        assertEquals(0, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void showDatingAndShowPaihangbangOpenThePkCommunity() throws Exception {
        startGame(new Intent(app, GameMain.class));
        GameMain.showDating();
        // showDating must pass from=c01; because started drains the started-activity queue, the
        // second call has to see a new start from showPaihangbang.
        assertEquals("c01", started(PKMainTabHostActivity.class).getStringExtra("from"));
        GameMain.showPaihangbang();
        started(PKMainTabHostActivity.class);
    }

    @Test
    public void showJifenUploadsTheScoreWithItsLevelAndOpensTheResult() throws Exception {
        startGame(new Intent(app, GameMain.class));
        Apis.getInstance().setShowGameResult(false);
        GameMain.showJifen(321);

        started(GameResultActivity.class);
        final String[] body = new String[1];
        // Polls the recorded submitscorev07 bodies for the one with score 321, keeping it in a
        // one-element array because the lambda cannot assign a local.
        waitFor("score upload", () -> (body[0] = server.requests("submitscorev07").stream()
                .filter(b -> b.contains("<score>321</score>")).findFirst().orElse(null)) != null);
        // The game category and level tags must sit next to each other with exactly these values.
        assertTrue(body[0].contains("<gamecategory>冒险模式</gamecategory><gamelevel>000000010001</gamelevel>"));
        // The device's ids, read when Apis starts, go with the score.
        assertTrue(body[0].contains("<imei>860000000000001</imei><imsi>460000000000001</imsi>"));
    }

    @Test
    public void moreGameOpensTheStore() throws Exception {
        startGame(new Intent(app, GameMain.class));
        GameMain.moreGame();
        // The checked toast is the one EgamePay.moreGame shows, posted when the looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("更多游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitZZGameStaysOnCancelAndExitsOnConfirm() throws Exception {
        GameMain game = startGame(new Intent(app, GameMain.class));
        GameMain.exitZZGame();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's negative button must leave the game running.
        assertFalse(game.isFinishing());

        GameMain.exitZZGame();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must print libgame: exitApp and finish the activity.
        assertTrue(out.toString().contains("libgame: exitApp"));
        assertTrue(game.isFinishing());
    }

    /** A tip from native shows its dialog and is not taken for a payment. */
    @Test
    public void tipFromNativeShowsItsTitleAndText() throws Exception {
        startGame(new Intent(app, GameMain.class));
        // Reflection with setAccessible reaches the method, and invoking with a null receiver
        // calls it as a static, the way native code would.
        Method tip = JniTestHelper.class.getDeclaredMethod("showTipDialog", String.class, String.class);
        tip.setAccessible(true);
        tip.invoke(null, "提示", "存档已保存");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("存档已保存", shadowOf(dialog).getMessage().toString());
        // The absence of a setPackageName null line shows the tip was not handled as a payment
        // result.
        assertFalse(out.toString().contains("libgame: setPackageName null"));
    }

    /** A push delivered in GameMain's intent opens the PK community. */
    @Test
    public void pushPayloadInTheIntentOpensThePkCommunity() throws Exception {
        Intent intent = new Intent(app, GameMain.class);
        // The extra holds escaped JSON as a push delivers it, with type 2 and id 1000; the message
        // id travels as a separate int extra.
        intent.putExtra("tompushmsgpageparam", "{\\\"type\\\":\\\"2\\\",\\\"id\\\":\\\"1000\\\"}");
        intent.putExtra("tompushmsgpagemsgid", 7);
        startGame(intent);

        started(PKMainTabHostActivity.class);
        // After the community opens, the push data kept by Apis must carry the id from the
        // payload.
        assertEquals("1000", Apis.getInstance().getPushDataInfo().getLeiTaiId());
    }
}
