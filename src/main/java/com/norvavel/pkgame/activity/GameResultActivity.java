/*
 * Shows a post-game prompt whose text, button and action are chosen from the game result held by
 * the Apis singleton, or closes at once when no prompt applies. initData picks one case: a bean
 * top-up reward, an offer to create a challenge, accepting pending challenges, a flash-sale
 * banner, or a report on the user's own open battle. Button handlers start AsyncTasks that call
 * NetWorkTools off the main thread, then show a dialog built by getViewDialog and kept in mDialog.
 * Dialog buttons either return to the game through goBackGame or set Apis flags and open the
 * battle report, and onResume finishes the activity once the go-home flag is set.
 */
package com.norvavel.pkgame.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.dialog.MyPageDialogAlert;
import com.norvavel.pkgame.dialog.XiaZhanShuView;
import com.norvavel.pkgame.dialog.YingZhanView;
import com.norvavel.pkgame.network.NetWorkTools;
import com.norvavel.pkgame.seckill.SeckillDetailInfo;
import com.norvavel.pkgame.seckill.SeckillManage;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.service.vo.CreateAreanBaseInfo;
import com.norvavel.pkgame.service.vo.GameResult;
import com.norvavel.pkgame.service.vo.NewPKquanInfo;
import com.norvavel.pkgame.service.vo.PKMember;
import com.norvavel.pkgame.service.vo.ZhanBaoDetailInfo;
import com.norvavel.pkgame.sqlite.DBHelper;
import com.norvavel.pkgame.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 游戏结束显示的信息
 */
public class GameResultActivity extends BaseActivity {
    /**
     * The dialog most recently built by a showYingZhan or showXiaZhanShu method; the button
     * handlers of its view dismiss it through this field, so each show method assigns it before
     * calling show().
     */
    private Dialog mDialog;
    private boolean isGetDou;
    /**
     * Receives onClose with TAG_RESULT_CLOSE or TAG_RESULT_GAME; when it is null, initData closes
     * at once and close and goBackGame just finish.
     */
    private Apis.OnGameResultListener mOnGameResultListener;
    /**
     * Taken from Apis in initListener; initData reads its st, addGold flag, ishasbattle and
     * letters, and YingZhanTask walks the same letters list.
     */
    private GameResult mGameResult;

    private RelativeLayout mRelativeClose;
    private TextView mTextViewTitle;
    private TextView mTextViewInfo;
    private Button mButton;
    private ImageView mImageViewSeck;


    /**
     * The order of the three init calls matters: views must be found before the close handler is
     * attached, and the listener and result must be loaded before initData branches on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view IDs are resolved by name and type through Apis.getResId.
        setContentView(Apis.getResId("activity_game_result","layout"));
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mRelativeClose = (RelativeLayout) findViewById(Apis.getResId("rl_close", "id"));
        mButton = (Button) findViewById(Apis.getResId("button", "id"));
        mTextViewTitle = (TextView) findViewById(Apis.getResId("tv_title", "id"));
        mTextViewInfo = (TextView) findViewById(Apis.getResId("tv_info", "id"));
        // This image view later receives the flash-sale banner as its background and becomes its
        // click target.
        mImageViewSeck = (ImageView) findViewById(Apis.getResId("iv_bg", "id"));
    }

    private void initListener() {
        mOnGameResultListener = Apis.getInstance().getGameLisener();
        mGameResult = Apis.getInstance().getGameResult();
        mRelativeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                // close() only calls finish(), which does not destroy the activity right away, so
                // statisticEvent still runs on a live activity.
                statisticEvent("smzj","colseGameResultClick","","游戏结束关闭banner");
            }
        });
    }

    private void initData() {
        // A missing listener, a missing result, or st other than "0" closes the activity at once
        // without showing anything.
        if (mOnGameResultListener != null&&mGameResult != null &&mGameResult.getSt() != null && mGameResult.getSt().equals("0")) {
            if (mGameResult.isAddGold()) {
                // The flag is cleared on the object returned by Apis.getGameResult before the
                // prompt appears, so a later pass over that same object skips the top-up reward.
                mGameResult.setAddGold(false);
                mTextViewTitle.setText("恭喜您获得了补齐“1000PK豆”的奖励");
                mTextViewInfo.setText("PK豆的作用：1.可以换道具 2.与他人PK！");
                mButton.setText("领取奖励");
                // The close control is hidden, so the prompt's own way out is the button, which
                // opens the battle report.
                mRelativeClose.setVisibility(View.GONE);
                mButton.setOnClickListener(onDaLeiListener);
                statisticEvent("smzj","GameResultClick1000","","游戏结束-显示补齐1000");
            } else {
                // ishasbattle "0" leads to the create-challenge offer; any other value goes on to
                // the letters checks.
                if (mGameResult.getIshasbattle().equals("0")) {
                    mTextViewTitle.setText("下战书后可与其他玩家pk");
                    mTextViewInfo.setText("下战书就有机会赢取丰厚奖励");
                    mButton.setText("下战书");
                    mButton.setOnClickListener(onXiaZhanShuListener);
                    statisticEvent("smzj","GameResultClickXiaZhanShu","","游戏结束-显示下战书");
                } else { // 为true的时候
                    // Needs at least one letter and excludes a list holding exactly one letter
                    // with iself "1". Example: letters [iself "1", iself "0"] enters this branch;
                    // [iself "1"] alone does not.
                    if (mGameResult.getLetters() != null && mGameResult.getLetters().size() > 0 &&
                            !(mGameResult.getLetters().size() == 1 && mGameResult.getLetters().get(0).getIself().equals("1"))) {

                        String names = null;
                        // The loop appends at most one nickname after the first and then breaks,
                        // so the title lists no more than two names. The count is of the others'
                        // letters only, for example "A,B等5人向您发起了挑战".
                        int others = 0;
                        for (NewPKquanInfo quanInf : mGameResult.getLetters()) {
                            others += quanInf.getIself().equals("0") ? 1 : 0;
                        }
                        for (NewPKquanInfo quanInf : mGameResult.getLetters()) {
                            if (TextUtils.isEmpty(names) && quanInf.getIself().equals("0")) {
                                names = quanInf.getNickname();
                            } else if (quanInf.getIself().equals("0")) {
                                names = names + "," + quanInf.getNickname();
                                break;
                            }
                        }
                        // Example: one letter from B plus the user's own gives others 1 and the
                        // title "B向您发起了挑战"; three letters from others give "A,B等3人向您发起了挑战".
                        if (others == 1) {
                            mTextViewTitle.setText(names + "向您发起了挑战");
                        } else {
                            mTextViewTitle.setText(names + "等" + others + "人向您发起了挑战");
                        }

                        mTextViewInfo.setText("应战擂台越多赢取冠军奖励的机会越大");
                        mButton.setText("应战");
                        // onYingZhanListener accepts all of these letters together in one
                        // YingZhanTask.
                        mButton.setOnClickListener(onYingZhanListener);
                        statisticEvent("smzj","GameResultClickYingZhanMore","","游戏结束-显示同时应战多个");
                    } else {
                        // isShowSeckill both decides and, when it returns true, has already
                        // started loading the banner; on false the own-battle check runs instead.
                        if (isShowSeckill()) {
                            LogUtil.Verbose("tag", "xianshi秒杀");
                            statisticEvent("smzj","GameResultClickSeck","","游戏结束-显示秒杀Banner");
                        } else {

                            // Reached only when no other player's letter qualified above; the one
                            // accepted shape is a single letter with iself "1", and anything else
                            // closes.
                            if (mGameResult.getLetters() != null &&
                                    mGameResult.getLetters().size() == 1 && mGameResult.getLetters().get(0).getIself().equals("1")) {
                                mTextViewTitle.setText("暂时没有玩家接受您的挑战");
                                mTextViewInfo.setText("点查看详细了解对方的实力");
                                try {
                                    // Kept in a field because onLeiTaiListener reads its battle id
                                    // when the button is tapped.
                                    mNewPKquanInfo = mGameResult.getLetters().get(0);
                                    String battleIdString = mNewPKquanInfo.getBattleid();
                                    // The last reported battle id is kept in SharedPreferences, so
                                    // the same battle is reported once; a number of "1" closes as
                                    // well. Example: number "4" with a new battle id stores that
                                    // id and shows "有3个玩家接受您的挑战", since one is subtracted.
                                    if (getHistoryBattleId().equals(battleIdString) ||
                                            mNewPKquanInfo.getNumber().equals("1")) {
                                        close();
                                    } else {
                                        setBattleId(battleIdString);
                                        mTextViewTitle.setText("有" + (Integer.valueOf(mNewPKquanInfo.getNumber()) - 1) + "个玩家接受您的挑战");
                                        mTextViewInfo.setText("");
                                        mButton.setText("查看详细");
                                        mButton.setOnClickListener(onLeiTaiListener);
                                        statisticEvent("smzj","GameResultClickChaKan","","游戏结束-显示查看自己擂台");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    close();
                                }
                            } else {
                                close();
                            }
                        }
                    }
                }
            }
        } else {
            close();
        }
    }

    /**
     * Returns true when seckill details exist with st "0", today's key for the current flash sale
     * is not yet stored, and the banner URL is non-empty; it then switches the layout to a loading
     * state and starts the image load. isHistoryID records the key on a miss even when the URL
     * turns out empty, so a later call on the same day with the same flash-sale id returns false.
     */
    private boolean isShowSeckill() {
        if (SeckillManage.getInstence().getSeckillDetailInfo() != null) {
            SeckillDetailInfo seckillDetailInfo = SeckillManage.getInstence().getSeckillDetailInfo();
            if (seckillDetailInfo != null && seckillDetailInfo.getSt().equals("0")) {
                String code = getToadySeckId(seckillDetailInfo.getCurrentSeckillInfo().getFlashsaleMoreId());
                LogUtil.Verbose("tag", "code=" + code);
                if (!isHistoryID(code)) {
                    String bannerUrl = seckillDetailInfo.getCurrentSeckillInfo().getImageBanner();
                    if (!TextUtils.isEmpty(bannerUrl)) {
                        // Button and title are hidden while the image loads; the banner itself
                        // becomes the tap target once loading completes.
                        mButton.setVisibility(View.INVISIBLE);
                        mTextViewTitle.setVisibility(View.INVISIBLE);
                        mTextViewInfo.setText("正在加载秒杀信息...");
                        imageLoader.loadImage(bannerUrl, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String string, View view) {
                                LogUtil.Verbose("tag", "onLoadingStarted");
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                LogUtil.Verbose("tag", "onLoadingFailed");
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (bitmap != null) {
                                    Drawable drawable = new BitmapDrawable(bitmap);
                                    int width = Apis.getScreenWidth();
                                    // Keeps a 1116:142 width-to-height ratio at full screen width;
                                    // multiplying before the integer division keeps precision.
                                    // Example: width 1080 gives 1080*142/1116 = 137.
                                    int height = (width * 142) / 1116;
                                    ViewGroup.LayoutParams layoutParams = mImageViewSeck.getLayoutParams();
                                    layoutParams.height = height;
                                    layoutParams.width = width;
                                    mImageViewSeck.setLayoutParams(layoutParams);
                                    // View.setBackground exists from API 16 (JELLY_BEAN); older
                                    // devices use the deprecated setBackgroundDrawable.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        mImageViewSeck.setBackground(drawable);
                                    } else {
                                        mImageViewSeck.setBackgroundDrawable(drawable);
                                    }
                                    mImageViewSeck.setOnClickListener(onSeckClickListener);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                LogUtil.Verbose("tag", "onLoadingCancelled");
                            }
                        });
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private View.OnClickListener onSeckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting the go-home flag before opening the report means onResume finishes this
            // activity through goBackGame when the user comes back to it.
            Apis.getInstance().setGoGameHome(true);
            Apis.getInstance().setGoSeck(true);
            Apis.getInstance().goJieShuBattlefieldReport(GameResultActivity.this);
            // The flash-sale id chain is read again; if any step throws, the event is logged
            // without the id.
            try {
                String flashId = SeckillManage.getInstence().getSeckillDetailInfo().getCurrentSeckillInfo().getFlashsaleMoreId();
                statisticEvent("smzj","seckGameResultClick", "flashID="+flashId, "游戏结束点击--秒杀banner");
            } catch (Exception e) {
                statisticEvent("smzj","seckGameResultClick", "","游戏结束点击--秒杀banner");
            }
        }
    };

    /**
     * The key is the date formatted as yyyy-MM-dd followed by "flashid=" and the id, so the same
     * flash sale yields a new key each day.
     */
    private String getToadySeckId(String flashId) {
        return getToday() + "flashid=" + flashId;
    }

    private String getToday() {
        // SimpleDateFormat uses the device's default time zone, so the day changes at local
        // midnight.
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
        return sFormat.format(new Date());
    }

    /**
     * Scans every stored ID from queryWinBattleID for an exact match; on a miss, including an
     * empty or null list, it inserts id before returning false, so one call both checks and
     * records.
     */
    private boolean isHistoryID(String id) {
        DBHelper dbHelper = DBHelper.getInstance(this);
        List<String> list = dbHelper.queryWinBattleID();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (id.equals(list.get(i))) {
                    return true;
                }
            }
        }
        insertId(id);
        return false;
    }

    private void insertId(String id) {
        DBHelper dbHelper = DBHelper.getInstance(this);
        dbHelper.insertWinBattleID(id);
    }


    private View.OnClickListener onYingZhanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            statisticEvent("smzj","yingZhanGameResultClick","","游戏结束点击--应战");
            // The task shows the loading dialog in onPreExecute and shows the result dialog when
            // done.
            new YingZhanTask().execute();
        }
    };

    private View.OnClickListener onLeiTaiListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            statisticEvent("smzj","leiTaiDeatilGameResultClick","","游戏结束点击--擂台详细");
            Apis.getInstance().setGoGameHome(true);
            // Passes the battle id of the user's own letter, saved in initData, so the report
            // opens that battle.
            Apis.getInstance().setGameResultBattleID(mNewPKquanInfo.getBattleid());
            Apis.getInstance().goJieShuBattlefieldReport(GameResultActivity.this);
        }
    };

    private View.OnClickListener onDaLeiListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            statisticEvent("smzj","daLeiGameResultClick","","游戏结束，补齐1000PK豆，我要打擂");
            Apis.getInstance().setGoGameHome(true);
            // Opens the report without setting a battle id; the go-home flag makes onResume finish
            // this activity on return.
            Apis.getInstance().goJieShuBattlefieldReport(GameResultActivity.this);
        }
    };

    private View.OnClickListener onXiaZhanShuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isGetDou = true;
            statisticEvent("smzj","xiaZhanShuGameResultClick","","游戏结束点击--下战书");
            // CreateAreanTask shows the challenge dialog on success or a toast naming the failure.
            new CreateAreanTask().execute();
        }
    };

    /**
     * Reports TAG_RESULT_CLOSE before finishing. goBackGame reports TAG_RESULT_GAME after
     * finishing. Listeners can tell the two exits apart by this code.
     */
    private void close() {
        if (mOnGameResultListener != null) {
            mOnGameResultListener.onClose(Apis.TAG_RESULT_CLOSE);
        }
        finish();
    }

    /**
     * Called from the continue buttons of the dialogs, from onResume when the go-home flag is set,
     * and from TestTask.
     */
    private void goBackGame() {
        LogUtil.Verbose("onR", "go back game");
        finish();
        if (mOnGameResultListener != null) {
            mOnGameResultListener.onClose(Apis.TAG_RESULT_GAME);
            LogUtil.Verbose("onR", "mOnGameResultListener back");
        }
    }

    /**
     * Requests a new challenge and maps the response to resultCode: 0 for st "0", 1 when result
     * equals ActivityArena.NOT_ENOUGH_DOU, 2 for any other non-empty result, and 3 for a null
     * response, empty st, or a failure with empty result.
     */
    class CreateAreanTask extends AsyncTask<Void, Void, Void> {
        private CreateAreanBaseInfo mCreateAreanBaseInfo;
        private int resultCode = 0;

        @Override
        protected void onPreExecute() {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Starting at 3 means every response that matches no later branch ends in the generic
            // retry toast.
            resultCode = 3;
            mCreateAreanBaseInfo = NetWorkTools.getInstance().createAreanPKQuan();
            if (mCreateAreanBaseInfo != null && !TextUtils.isEmpty(mCreateAreanBaseInfo.getSt())) {
                if (mCreateAreanBaseInfo.getSt().equals("0")) {
                    resultCode = 0;
                } else if (!TextUtils.isEmpty(mCreateAreanBaseInfo.getResult())) {
                    if (mCreateAreanBaseInfo.getResult().equals(ActivityArena.NOT_ENOUGH_DOU)) {
                        resultCode = 1;
                    } else {
                        resultCode = 2;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (resultCode == 0) {
                // The response is handed to the dialog so its detail button can pass the new
                // battle id.
                showXiaZhanShu(mCreateAreanBaseInfo);
            } else if (resultCode == 1) {
                Toast.makeText(GameResultActivity.this, "pk豆不足，在pk社区下战书可免费领豆3次哦", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 2) {
                Toast.makeText(GameResultActivity.this, "创建失败！您是否已经下过战书", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(GameResultActivity.this, "创建失败,请重试", Toast.LENGTH_SHORT).show();
            }
            if (loadingDialog != null) {
                LogUtil.Verbose("tag", "close");
                // The loading dialog is hidden after the dialog or toast appears, whatever the
                // result code.
                loadingDialog.hide();
            }
        }
    }

    /**
     * Sleeps 500 ms on a background thread, then returns to the game through goBackGame on the
     * main thread.
     */
    class TestTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            try {
                Thread.sleep(500);
                LogUtil.Verbose("tag", "sleep");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            goBackGame();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Accept-challenge dialog with score "0"; its detail button reads mNewPKquanInfo, which
     * initData sets in the own-battle case.
     */
    private void showYingZhan() {
        try {
            YingZhanView yingZhanView = new YingZhanView(GameResultActivity.this, "0");
            yingZhanView.setGameBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.Verbose("tag", "TestTask2");
                    mDialog.dismiss();
                    goBackGame();
                }
            });

            yingZhanView.setDetailBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Apis.getInstance().setGoGameHome(true);
                    Apis.getInstance().setGameResultBattleID(mNewPKquanInfo.getBattleid());
                    Apis.getInstance().goJieShuBattlefieldReport(GameResultActivity.this);
                    mDialog.dismiss();
                    LogUtil.Verbose("mDialog", "dismiss an goPK");
                }
            });

            mDialog = getViewDialog(yingZhanView, false, false);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create-challenge dialog whose detail button passes the constant battle id "6650" instead of
     * one from a server response.
     */
    private void showXiaZhanShu() {
        try {
            XiaZhanShuView xiaZhanShuView = new XiaZhanShuView(GameResultActivity.this);
            xiaZhanShuView.setDeatilBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Apis.getInstance().setGoGameHome(true);
                    Apis.getInstance().setGameResultBattleID("6650");
                    Apis.getInstance().goJieShuBattlefieldReport(GameResultActivity.this);
                    LogUtil.Verbose("mDialog", "dismiss an goPK");
                    mDialog.dismiss();
                }
            });

            xiaZhanShuView.setGameBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    LogUtil.Verbose("tag", "TestTask1");
                    goBackGame();
                }
            });

            mDialog = getViewDialog(xiaZhanShuView, false, false);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the user's score by matching each member's communityID against Apis.deviceId; with no
     * match the dialog shows "0". handlerDisplay calls this when the "901174" response has st "0".
     */
    private void showYingZhan(ZhanBaoDetailInfo zhanBao) {
        try {
            String scoreString = "0";
            for (PKMember pkMember : zhanBao.getMembers()) {
                if (pkMember.getCommunityID().equals(Apis.deviceId)) {
                    scoreString = pkMember.getScore();
                    break;
                }
            }
            YingZhanView yingZhanView = new YingZhanView(GameResultActivity.this, scoreString);
            yingZhanView.setGameBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    statisticEvent("smzj","GameResultClickXZSToG","","游戏结束--下战书成功，继续游戏");
                    goBackGame();
                }
            });

            yingZhanView.setDetailBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Apis.getInstance().setGoGameHome(true);
                    Apis.getInstance().setGameResultBattleID(mNewPKquanInfo.getBattleid());
                    Apis.getInstance().goJieShuBattlefieldReport(GameResultActivity.this);
                    mDialog.dismiss();
                    statisticEvent("smzj","GameResultClickXZSToPK","","游戏结束--下战书成功，跳pk社区");
                    LogUtil.Verbose("mDialog", "dismiss an goPK");
                }
            });

            mDialog = getViewDialog(yingZhanView, false, false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result dialog for YingZhanTask; the title reports the accepted count, e.g. 2 gives
     * "已应战2个擂台", and it is shown for 0 as well.
     */
    private void showYingZhan(String scoreString, int num) {
        try {

            YingZhanView yingZhanView = new YingZhanView(GameResultActivity.this, scoreString);
            yingZhanView.setTitle("已应战" + num + "个擂台");
            yingZhanView.setGameBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    statisticEvent("smzj","GameResultClickYZClose","","应战多个后，点击继续游戏");
                    goBackGame();
                }
            });

            yingZhanView.setDetailBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other detail buttons, this one sets no battle id before opening
                    // the report.
                    Apis.getInstance().setGoGameHome(true);
                    Apis.getInstance().goJieShuBattlefieldReport(GameResultActivity.this);
                    mDialog.dismiss();
                    statisticEvent("smzj","GameResultClickYZToPK","","应战多个后，点击继续应战回到社区");
                    LogUtil.Verbose("mDialog", "dismiss an goPK");
                }
            });

            mDialog = getViewDialog(yingZhanView, false, false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The detail listener captures createAreanBaseInfo, which Java 8 allows because the parameter
     * is effectively final, and passes its battle id to the report.
     */
    private void showXiaZhanShu(CreateAreanBaseInfo createAreanBaseInfo) {
        try {
            XiaZhanShuView xiaZhanShuView = new XiaZhanShuView(GameResultActivity.this);
            xiaZhanShuView.setDeatilBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Apis.getInstance().setGoGameHome(true);
                    Apis.getInstance().setGameResultBattleID(createAreanBaseInfo.getBattleid());
                    Apis.getInstance().goJieShuBattlefieldReport(GameResultActivity.this);
                    LogUtil.Verbose("mDialog", "dismiss an goPK");
                    mDialog.dismiss();
                }
            });

            xiaZhanShuView.setGameBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    goBackGame();
                }
            });

            mDialog = getViewDialog(xiaZhanShuView, false, false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts every letter but the user's own battle in turn, one request each. It stops at the
     * first response whose st is not "0" and returns how many succeeded so far. An exception,
     * such as a null response, is swallowed, and the count reached is still reported, possibly 0.
     */
    class YingZhanTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground finishes; stays "0" if no successful response lists the device.
         */
        String scoreString = "0";

        @Override
        protected void onPreExecute() {
            loadingDialog.show();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            int i = 0;
            try {
                // Requests go one at a time in list order. Example: letters [own, A, B, C] where B
                // fails: A succeeds (i = 1), B returns 1, and C is never tried.
                for (NewPKquanInfo quanInf : mGameResult.getLetters()) {
                    if (quanInf.getIself().equals("1")) {
                        continue;
                    }
                    ZhanBaoDetailInfo zhanBaoDetailInfo = NetWorkTools.getInstance().acceptChallenge(quanInf.getBattleid());
                    if (zhanBaoDetailInfo.getSt().equals("0")) {
                        // The score comes from the first successful response alone; later
                        // successes are counted but not searched.
                        if (scoreString.equals("0")) {
                            // 获取分数
                            for (PKMember pkMember : zhanBaoDetailInfo.getMembers()) {
                                if (pkMember.getCommunityID().equals(Apis.deviceId)) {
                                    scoreString = pkMember.getScore();
                                    break;
                                }
                            }
                        }
                        i++;
                    } else {
                        return i;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return i;
        }

        @Override
        protected void onPostExecute(Integer count) {
            // The result dialog is shown for any count, including 0 after an early failure or
            // exception.
            showYingZhan(scoreString, count);
            loadingDialog.hide();
            super.onPostExecute(count);
        }
    }

    /**
     * Handles only the request key "901174". st "0" casts to ZhanBaoDetailInfo and shows the
     * accept dialog; st "1" with a known result shows its toast and an unknown one shows nothing;
     * st "1" with an empty result, any other st, or a null info shows the generic failure toast.
     */
    @Override
    public void handlerDisplay(BaseInfo info) {
        if (info != null) {
            if (info.getRequestKey().equals("901174")) {
                if (info.getSt() != null && info.getSt().equals("0")) {
                    showYingZhan((ZhanBaoDetailInfo) info);
                } else if (info.getSt() != null && info.getSt().equals("1") && !TextUtils.isEmpty(info.getResult())) {
                    if (info.getResult().equals(ActivityArena.NOT_ENOUGH_DOU)) {
                        Toast.makeText(this, "pk豆不足，在pk社区，应战可领豆3次哦", Toast.LENGTH_SHORT).show();
                    } else if (info.getResult().equals(ActivityArena.GAME_ALREADY_OVER)) {
                        Toast.makeText(this, "应战失败，游戏已经结束！", Toast.LENGTH_SHORT).show();
                    } else if (info.getResult().equals(ActivityArena.GAME_MAX)) {
                        Toast.makeText(this, "应战失败，超过了最大的应战数", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "应战失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "应战失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        LogUtil.Verbose("onR", "onResume--------");
        // The go-home flag is set by the buttons that open the battle report, so coming back here
        // finishes the activity; this class reads the flag here and does not clear it.
        if (Apis.getInstance().isGoGameHome()) {
            LogUtil.Verbose("tag", "GameResult goBackGame");
            goBackGame();
        } else {
            LogUtil.Verbose("tag", "goBackGame false");
        }
        super.onResume();
        statisticStartPage("smzj","GameResultActivity","","游戏结束弹出栏");
    }

    @Override
    protected void onStop() {
        // Clears the show flag on Apis on every stop, including when the battle report merely
        // covers this activity.
        Apis.getInstance().setShowGameResult(false);
        super.onStop();
    }

    /**
     * The user's own letter, set in initData's own-battle case and read by detail buttons to pass
     * its battle id.
     */
    private NewPKquanInfo mNewPKquanInfo;

    private void closeActivity() {
        finish();
    }

    /**
     * A view that already has a parent is removed from it first, since a view can have only one
     * parent; the view's tag is set to the returned dialog. Back can always cancel, while
     * dialogCancelable goes to the MyPageDialogAlert constructor and decides cancel on outside
     * touch.
     */
    private Dialog getViewDialog(View view, boolean dialogCancelable, boolean flag) {
        if (view.getParent() != null) {
            ((LinearLayout) view.getParent()).removeAllViews();
        }
        MyPageDialogAlert dialog = new MyPageDialogAlert(GameResultActivity.this, dialogCancelable);
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(dialogCancelable);
        view.setTag(dialog);
        return dialog;
    }

    private String getHistoryBattleId() {
        SharedPreferences preferences = getSharedPreferences("pkgame6.1_yingzhan", Activity.MODE_PRIVATE);
        // Returns "" when nothing is stored, so a non-empty battle id does not match before the
        // first report.
        return preferences.getString("gr_battle_id", "");
    }

    private void setBattleId(String battleId) {
        SharedPreferences preferences = getSharedPreferences("pkgame6.1_yingzhan", Activity.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread, here the main thread, before the
        // own-battle prompt is shown.
        preferences.edit().putString("gr_battle_id", battleId).commit();
    }
}
