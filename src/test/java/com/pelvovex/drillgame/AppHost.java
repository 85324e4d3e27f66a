package com.pelvovex.drillgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.PushReceiver;

import gameserver.GameServer;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: with the game-server stand-in running, it launches the launcher activity
 * MainActivity as the system does, follows the screens it starts and prints each one, up to
 * GameMain running and logged in. Run on demand: mvn test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** Grants what the manifest asks for and gives the device its ids, as a phone would. */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setSubscriberId("460000000000001");
        return app;
    }

    /** Runs posted work until the condition holds (background work included), at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits until the AsyncTasks queued so far, and the ones their results queue, have run. */
    public static void waitForTasks() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            waitFor("background work", () -> done.getCount() == 0);
        }
    }

    /** Waits for the app to start the given screen, and gives the intent it started it with. */
    public static Intent started(Class<?> screen) throws InterruptedException {
        final List<Intent> found = new ArrayList<Intent>();
        waitFor(screen.getSimpleName(), () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
                if (i.getComponent().getClassName().equals(screen.getName())) {
                    found.add(i);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Launches MainActivity and follows it to GameMain, logged in to the stand-in. */
    public static GameMain launch(PrintStream log) throws Exception {
        log.println("game server (stand-in): " + GameServer.shared().url);
        Application app = device();
        Apis.Uid = "";
        PushReceiver.taken = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        log.println("screen: MainActivity" + (main.isFinishing() ? ", finished" : ""));
        Intent next = shadowOf(app).getNextStartedActivity();
        long shown = System.currentTimeMillis();
        DianXin splash = Robolectric.buildActivity(DianXin.class, next).setup().get();
        log.println("screen: DianXin, the splash");
        Intent game = started(GameMain.class);
        log.println((System.currentTimeMillis() - shown) + " ms later: " + game.getComponent().getShortClassName()
                + (splash.isFinishing() ? ", DianXin finished" : ""));
        GameMain gameMain = Robolectric.buildActivity(GameMain.class, game).setup().get();
        waitForTasks();
        waitFor("login, push and game result", () -> !Apis.Uid.isEmpty() && PushReceiver.taken != null
                && !GameServer.shared().requests("getgameresultv07").isEmpty()
                && Apis.getInstance().getGameResult() != null);
        log.println("screen: GameMain, logged in as Apis.Uid=" + Apis.Uid + " (communityid " + Apis.deviceId + ")");
        log.println("push registered, token " + Apis.taken);
        log.println("game result: st " + Apis.getInstance().getGameResult().getSt());
        return gameMain;
    }

    @Test
    public void start() throws Exception {
        GameMain game = launch(System.out);
        assertTrue(!game.isFinishing() && GameMain.staticActivity == game);
    }
}
