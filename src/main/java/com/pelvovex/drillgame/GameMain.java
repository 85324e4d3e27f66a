/*
 * Main game activity. It installs the EgamePay provider factory, registers mHandler with
 * JniTestHelper, and starts Apis, EgamePay and CheckTool. Static entry points use staticActivity
 * and context for purchases, score upload, ranking and lobby views, more games and exit. A
 * purchase runs paymentShop, then Pay, then mHandler on success, with paytag carrying the item
 * index between them; the handler also shows tip dialogs from JniTestHelper.
 */
package com.pelvovex.drillgame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.paysdk.EgameExitListener;
import cn.play.dserv.CheckTool;

import com.norvavel.pkgame.Apis;
import com.pelvovex.drillgame.iap.EgamePayProvider;
import com.pelvovex.drillgame.iap.PayProvider;

import java.util.HashMap;
import java.util.Map;

public class GameMain extends GameBase {

    public final static int SHOW_DIALOG = 1;
    /**
     * Set in onCreate; the static methods below need it, so they work only after an instance has
     * been created.
     */
    public static GameMain staticActivity;
    /**
     * Index of the item being bought; paymentShop sets it and mHandler clears it after a
     * successful payment.
     */
    public static Integer paytag;
	public static Context context = null;
	/**
	 * Indexed by the tag passed to paymentShop; valid tags are 0 to 4.
	 */
	private static final String[] payCodeDX = {"TOOL1","TOOL2","TOOL3","TOOL4","TOOL4"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        // The native game sets payment up through GameBase.a, which asks this factory.
        PayProvider.setFactory(new PayProvider.Factory() {
            @Override
            public PayProvider createProvider() {
                return new EgamePayProvider(payCodeDX);
            }
        });
        // The factory is set before super.onCreate, so it is in place before nativeInit runs.
        super.onCreate(savedInstanceState);
        
        context = this;
        staticActivity = this;

        // Must run before native code calls showTipDialog, which sends to this handler.
        JniTestHelper.init(mHandler);
        JniTestHelper.setPackageName(getPackageName());
        Apis.getInstance().init(this);

        EgamePay.init(staticActivity);
        CheckTool.init(staticActivity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Apis.getInstance().startPlayGame();
    }

    @Override
    protected void onResume() {
        Apis.getInstance().onResume(getIntent());

        super.onResume();
    }

    /**
     * Shows a tip from JniTestHelper.showTipDialog (a DialogMessage). Any other message is a paid
     * item: it passes paytag as text to native setPackageName, then clears paytag.
     */
    private static Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // A purchase with tag 1 sends what 1, equal to SHOW_DIALOG, but with no obj, so it
            // fails the instanceof test and takes the payment path.
            if (msg.what == SHOW_DIALOG && msg.obj instanceof DialogMessage) {
                DialogMessage dm = (DialogMessage) msg.obj;
                new AlertDialog.Builder(staticActivity).setTitle(dm.title).setMessage(dm.msg).show();
                return;
            }
            JniTestHelper.setPackageName(String.valueOf(paytag));
            System.out.println("wangming============wangming"+paytag);
            paytag = null;
        }
    };

    public static void paymentShop(final int tag) {
        new Thread () {
            @Override
            public void run() {
                // Set before paying because paySuccess reads it to choose the message code.
                paytag = tag;
                HashMap<String, String> payParams = new HashMap<String, String>();	
                payParams.put("toolsAlias", payCodeDX[tag]);
                Pay(payParams);
            }
        }.start();
    }

    private static void Pay(HashMap<String, String> payParams){
        EgamePay.pay(staticActivity, payParams, new EgamePayListener() {
            @Override
            public void paySuccess(Map<String, String> params) {
                Toast.makeText(staticActivity, "支付成功", Toast.LENGTH_SHORT).show();
                // The message's what is the item index, and mHandler reads paytag again for the
                // value it passes on.
                mHandler.sendEmptyMessage(paytag);
            }
            @Override
            public void payFailed(Map<String, String> params, int errorCode) {
                // On failure or cancel only a toast shows, and nothing reaches native code.
                Toast.makeText(staticActivity, "支付失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void payCancel(Map<String, String> params) {
                Toast.makeText(staticActivity, "支付取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showDating() {
        System.out.println("进入大厅成功了！！！");
        Apis.getInstance().goPKBattlefieldReport(context);
    }

    public static void showJifen(int loseScore){
        System.out.println("上传积分成功了！！！"+loseScore);
        // 上传积分
        Apis.getInstance().upLoadScore("冒险模式", "0.1.1", "lv.10", loseScore);
        // Both callbacks are empty, so unlike Game.saveScore this never finishes the activity.
        Apis.getInstance().setOnGameResultListener(new Apis.OnGameResultListener() {

            @Override
            public void onShow(boolean visibility) {
            }

            @Override
            public void onClose(int tag) {
            }

        });
    }

    public static void showPaihangbang() {
        System.out.println("进入排行榜成功了！！！");

        // Opens the same report as showDating.
        Apis.getInstance().goPKBattlefieldReport(context);

    }

    public static void moreGame(){
        staticActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EgamePay.moreGame(staticActivity);
            }
        });
    }

    public static void exitZZGame(){
        staticActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only exit tells native code to quit and closes this activity; cancel leaves the
                // game running.
                EgamePay.exit(staticActivity, new EgameExitListener() {
                    @Override
                    public void cancel() {}
                    @Override
                    public void exit() {
                        JniTestHelper.exitApp();
                        staticActivity.finish();
                    }
                });
            }
        });
    }
}
