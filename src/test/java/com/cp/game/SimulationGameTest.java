/*
 * Drives the demo game activity under Robolectric against the shared GameServer. setUp resets the
 * server and the static Apis and PushReceiver fields, builds SimulationGame, and waits for login
 * and push registration, so each test starts logged in. Tests click launcher buttons and use
 * AppHost.started to follow the activities those clicks open. They read the requests the server
 * recorded to check score uploads, the push path and the arena's 继续游戏 join. tearDown clears the
 * singleton's game listener and push data.
 */
package com.cp.game;

import static com.pelvovex.drillgame.AppHost.started;
import static com.pelvovex.drillgame.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.PushReceiver;
import com.norvavel.pkgame.activity.ActivityArena;
import com.norvavel.pkgame.activity.PKMainTabHostActivity;
import com.norvavel.pkgame.service.vo.NewPKquanInfo;
import com.pelvovex.drillgame.AppHost;
import com.tencent.android.tpush.XGPushBaseReceiver;

import gameserver.GameServer;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The demo game's launcher, its two game modes, its push path and the "继续游戏" join. */
@RunWith(RobolectricTestRunner.class)
public class SimulationGameTest {
    private final GameServer server = GameServer.shared();
    private Application app;
    private ActivityController<SimulationGame> controller;
    private SimulationGame sim;

    @Before
    public void setUp() throws Exception {
        server.reset();
        app = AppHost.device();
        // Static fields outlive each test, so they are blanked before the activity is built. The
        // wait below can then tell this run's login by Uid becoming non-empty and a push token
        // appearing.
        Apis.Uid = "";
        Apis.mNewUserAward = "";
        PushReceiver.taken = null;
        PushReceiver.data = null;
        Apis.getInstance().setShowGameResult(false);
        controller = Robolectric.buildActivity(SimulationGame.class).setup();
        sim = controller.get();
        AppHost.waitForTasks();
        waitFor("login and push", () -> !Apis.Uid.isEmpty() && PushReceiver.taken != null);
    }

    @After
    public void tearDown() {
        // Apis is a singleton: leave no listener or push behind for other screens.
        Apis.getInstance().setGameListener(null);
        Apis.getInstance().cleanPushDataInfo();
    }

    /** Waits for the score upload of this test's game (an earlier test's may come late). */
    private String upload(Predicate<Integer> score) throws Exception {
        final String[] body = new String[1];
        // Pulls the number between the score tags out of each recorded body and keeps the first
        // body whose score passes the predicate. Assigning into the one-element array hands the
        // body out of the lambda, and the wait ends once it is non-null.
        waitFor("score upload", () -> (body[0] = server.requests("submitscorev07").stream()
                .filter(b -> score.test(Integer.valueOf(b.replaceAll(".*<score>(\\d+)</score>.*", "$1"))))
                .findFirst().orElse(null)) != null);
        return body[0];
    }

    private Game game(String button) throws Exception {
        sim.findViewById(Apis.getResIdNew("id", button)).performClick();
        // The click must start Game. started() returns that intent, which is built here into a
        // live Game activity so its views can be read.
        return Robolectric.buildActivity(Game.class, started(Game.class)).setup().get();
    }

    @Test
    public void startLogsInAndRegistersPush() {
        // The first welcome request must send the device id as the community id.
        assertTrue(server.requests("getwelcomev07").get(0).contains("<communityid>" + Apis.deviceId + "</communityid>"));
        assertTrue(Apis.Uid.startsWith("u"));
        assertEquals(PushReceiver.taken, Apis.taken);
        assertEquals("1000", Apis.mNewUserAward);// the new player's award, for the battle list's dialog
    }

    @Test
    public void pkReportOpensThePkCommunity() throws Exception {
        sim.findViewById(Apis.getResIdNew("id", "tv_pk")).performClick();
        started(PKMainTabHostActivity.class);
    }

    @Test
    public void randomScoreGameUploadsItsScore() throws Exception {
        // For eleven ticks the accepted score range is 9911 (11 × 901) to 12089 (11 × 1099).
        Game game = game("tv_start");
        // Eleven ticks of 901 to 1099 each.
        String body = upload(score -> score >= 11 * 901 && score <= 11 * 1099);

        assertTrue(body.contains("<gamecategory>adventure</gamecategory><gamelevel>000000000000</gamelevel>"));
        assertTrue(((TextView) game.findViewById(Apis.getResIdNew("id", "tv_1"))).getText().toString().startsWith("你获得分数："));
    }

    @Test
    public void manualScoreGameUploadsANumberAndRejectsText() throws Exception {
        Game game = game("tv_start1");
        EditText score = game.findViewById(Apis.getResIdNew("id", "et_score"));
        TextView shown = game.findViewById(Apis.getResIdNew("id", "tv_1"));
        // Non-numeric text must be refused with the error message in tv_1.
        score.setText("三百");
        game.findViewById(Apis.getResIdNew("id", "btn_finish")).performClick();
        assertEquals("输入值异常，请重新输入", shown.getText().toString());
        assertTrue(Color.luminance(shown.getCurrentTextColor()) > 0.5f);// light on the theme's dark background

        score.setText("345");
        game.findViewById(Apis.getResIdNew("id", "btn_finish")).performClick();
        assertEquals("你获得分数：345", shown.getText().toString());
        upload(n -> n == 345);
    }

    @Test
    public void notificationClickOpensThePkCommunityOnResume() throws Exception {
        // Broadcasts a click-type push whose custom content holds type 2 and id 1000; the receiver
        // stores it in PushReceiver.data.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra("type", "click").putExtra("custom_content", "{\"type\":\"2\",\"id\":\"1000\"}"));
        waitFor("click delivered", () -> PushReceiver.data != null);
        // Pausing and resuming lets SimulationGame act on the stored push in onResume. The asserts
        // below check that it opens the PK community, keeps the battle id and clears
        // PushReceiver.data.
        controller.pause().resume();

        started(PKMainTabHostActivity.class);
        assertEquals("1000", Apis.getInstance().getPushDataInfo().getLeiTaiId());
        assertNull(PushReceiver.data);
    }

    /** The arena's "继续游戏" closes the SDK and hands the player back to the game (the join). */
    @Test
    public void continueGameInTheArenaStartsTheGame() throws Exception {
        // A battle row the user has applied to (isapply 1) that is not over (isover 0), opened
        // from the list, for which the button must read 继续游戏.
        NewPKquanInfo info = new NewPKquanInfo();
        info.setBattleid("1000");
        info.setNickname("玩家1");
        info.setNumber("1");
        info.setRank("1");
        info.setIsover("0");
        info.setIsapply("1");
        Intent intent = new Intent(app, ActivityArena.class).putExtra("itemInfo", info).putExtra("where", "list");
        ActivityArena arena = Robolectric.buildActivity(ActivityArena.class, intent).setup().get();
        TextView button = arena.findViewById(Apis.getResIdNew("id", "list_bt_tv"));
        assertEquals("继续游戏", button.getText().toString());
        button.performClick();

        // Both effects of the join are checked: the arena finishes, and SimulationGame starts and
        // shows its start toast.
        assertTrue(arena.isFinishing());
        started(SimulationGame.class);
        assertEquals("开始玩游戏！", ShadowToast.getTextOfLatestToast());
    }
}
