package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Map;

/**
 * Stand-in for the egame billing SDK; billing is not rebuilt. pay answers unpaid (payFailed) on
 * the UI thread, unless a test's own call to answerPaid has set it to pay. exit shows a plain
 * confirm whose buttons call the listener.
 */
public class EgamePay {
    public static final int PAY_FAILED = -1;

    private static boolean paid;

    /** For tests only: from now on pay answers paySuccess (true) or payFailed (false). */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public static void init(Activity activity) {
    }

    public static void pay(Activity activity, final Map<String, String> params,
            final EgamePayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.paySuccess(params);
                } else {
                    listener.payFailed(params, PAY_FAILED);
                }
            }
        });
    }

    public static void moreGame(Activity activity) {
        Toast.makeText(activity, "更多游戏", Toast.LENGTH_SHORT).show();
    }

    public static void exit(Activity activity, final EgameExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.exit();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .show();
    }
}
