/*
 * Shows the user's PK battle list under a header with nickname, avatar, score and bean balance.
 * GetPkInfoData loads a page, first from a cached response when one exists, and initListView
 * copies it into mItemList, the list the Adapter reads, before sortData groups the rows. A timer
 * loop refreshes it: getNewDatas posts message 2, which runs GetDataTask to fetch and merge, and
 * its message 1 redraws the header and schedules the next tick unless paused. Creating a battle
 * goes through the bean check, createZhanBao and CreateAreanTask, which adds a locally built row
 * on top. Push, game-result, arena and WeChat callbacks open screens or update rows.
 */
package com.norvavel.pkgame.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.cache.CacheManager;
import com.norvavel.pkgame.cache.CachePO;
import com.norvavel.pkgame.dialog.YingzhanDialogViewLayout;
import com.norvavel.pkgame.network.NetWorkTools;
import com.norvavel.pkgame.network.NetWorkToolsXmlParsers;
import com.norvavel.pkgame.network.RequestInfo;
import com.norvavel.pkgame.network.RequestManage;
import com.norvavel.pkgame.popupwindow.HintPopupWindow;
import com.norvavel.pkgame.seckill.SeckillDetailInfo;
import com.norvavel.pkgame.seckill.SeckillManage;
import com.norvavel.pkgame.service.Flag;
import com.norvavel.pkgame.service.MobileEduService;
import com.norvavel.pkgame.service.info.HttpGetPush;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.service.vo.CreateAreanBaseInfo;
import com.norvavel.pkgame.service.vo.NewBaseInfo;
import com.norvavel.pkgame.service.vo.NewPKquanInfo;
import com.norvavel.pkgame.service.vo.PKquanInfo;
import com.norvavel.pkgame.service.vo.PushDataInfo;
import com.norvavel.pkgame.service.vo.UploadReturnInfo;
import com.norvavel.pkgame.share.ActionShare;
import com.norvavel.pkgame.sqlite.DBHelper;
import com.norvavel.pkgame.util.AsyncImageLoader;
import com.norvavel.pkgame.util.LogUtil;
import com.norvavel.pkgame.util.OnTabActivityResultListener;
import com.norvavel.pkgame.util.Tools;
import com.norvavel.pkgame.view.NumberToPhotoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * WeChat SDK requests and responses arrive through onReq and onResp. Results from the arena screen
 * arrive through onTabActivityResult, which onActivityResult also calls.
 */
@SuppressLint("NewApi")
public class PKQuanActivity extends BaseActivity implements IWXAPIEventHandler, OnTabActivityResultListener {
    private GifDownloadTask gifDownloadTask;
    /**
     * Guards the refresh timer, because getNewDatas starts nothing while it is true. GetPkInfoData
     * sets it in doInBackground and clears it in onPostExecute. getNewDatas sets it, and
     * GetDataTask clears it once its fetch returns.
     */
    private boolean isLoadData;

    public static int onedayonetime = 1;
    private SharedPreferences sp;
    private TextView btn_weixin;
    private TextView btn_qq;
    private UploadReturnInfo returnInfo;
    private TextView btn_shequ;

    /**
     * Shared Universal Image Loader instance. It loads the flash-sale banner bitmap and each row's
     * user avatar with options.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private ImageView userIcon;
    private TextView userName;
    private TextView dounum;
    private TextView scorenum;
    private LinearLayout pkquanScore_ll;
    private LinearLayout pkquanMoneny_ll;

    private TextView tvWin;
    private TextView noZhanBaotv;
    private ImageView fireImageView;

    /**
     * Static, so every instance shares it. While it is false, each banner load resizes ivSeckill
     * to the full screen width.
     */
    private static boolean isMeasured = false;

    /**
     * Rows shown by the list. The Adapter holds this same instance, so a change here appears only
     * after notifyDataSetChanged. sortData clears and refills it in place to keep that link.
     */
    private List<NewPKquanInfo> mItemList = new ArrayList<NewPKquanInfo>();
    /**
     * Makes the new-user dialog check in onCreate run once per activity instance.
     */
    private boolean ISFIST = true;
    private ImageView ivSeckill;

    public PKquanInfo info;
    public String share;
    String strImageUrl;
    String strdescription;
    String strtitle;
    String strwebpageUrl;

    /**
     * Request code used each time ActivityArena is started for a result. onTabActivityResult acts
     * only on replies that carry it.
     */
    private int toAreanResult = 1;

    /**
     * Inserted into each row's nickname HTML. getView sets it to an empty string in both the ended
     * and the running branch, so that span renders no text.
     */
    String areanSatus = "";


    private int width;
    public int height;


    /**
     * scrollListener saves these when scrolling stops: the first visible row and its top offset in
     * pixels. initListView restores them after each reload, so a refresh keeps the user's place.
     */
    private int scrollPos;
    private int scrollTop;

    /**
     * Sets up the full-screen layout, the image options, the list and its listeners. Data is not
     * loaded here: onResume calls loadData, and its success callback starts GetPkInfoData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(Apis.getResIdNew("layout", "pkquan_activity"));



        // Rows and the header use the same placeholder while loading, for an empty URL and on
        // failure. RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, which halves the
        // memory for avatars that need no alpha.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showStubImage(Apis.getResIdNew("drawable", "friend_moren"))
                .showImageForEmptyUri(Apis.getResIdNew("drawable", "friend_moren"))
                .showImageOnFail(Apis.getResIdNew("drawable", "friend_moren"))
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        width = Apis.getScreenWidth();
        height = Apis.getScreenHeight();
        sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String getKey = sp.getString("msgId", "0");
        String getMeId = sp.getString("meId", "0");
        if (returnInfo != null) {
            isHighestScore = returnInfo.getIsHighestScore();
        }
        // onResume finishes the activity when this is true and then resets it, so a new instance
        // starts open.
        finished = false;
        imgurl = Apis.sharePic;
        // Downloads the share picture in the background and writes it to external storage.
        // Failures are only printed.
        new GetIconTask().execute();
        // findView assigns challengeBT, xiaZhanShuButton and ivSeckill, so it must run before the
        // listeners below are attached.
        findView();
        challengeBT.setOnClickListener(onChallengeBTClikListener);
        xiaZhanShuButton.setOnClickListener(onChallengeBTClikListener);
        ivSeckill.setOnClickListener(onSecKillClikListener);
        listViewToRefresh = (PullToRefreshListView) findViewById(Apis.getResIdNew("id", "listView"));
        listView = listViewToRefresh.getRefreshableView();
        // Pulling down sets isPullToFresh. That makes GetPkInfoData skip the cache and makes
        // initListView replace the whole list. Pulling up does nothing here.
        listViewToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullToFresh = true;
                isPullToMore = false;
                new GetPkInfoData().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(onItemClickListener);


        addActivityFromList(this);
        if (!finished) {
            int getbbId = Integer.valueOf(getBbid());
            int getuCId = Integer.valueOf(getUcid());
            String result = getSharedPreferences(Apis.SHARE_PREFERENCES_PKGAME_NAME, MODE_PRIVATE)
                    .getString("message_messagelist_msgvsn", "2,0#0|3,0#0|4,0#0|5,0#0|6,0#0");

        }
        // Arms the one-time automatic challenge. initListView fires onChallengeBTClikListener once
        // when the launch intent carries isZhanShu true, then clears this flag.
        ISSHAK = true;
        if (ISFIST) {
            ISFIST = false;
            // Apis.isnewuser is reset to "0" before the dialog starts, so the award dialog opens
            // once for the new user and not again for later instances.
            if (!TextUtils.isEmpty(Apis.isnewuser) && Integer.parseInt(Apis.isnewuser) == 1) {
                Intent intent = new Intent(this, DialogActivity.class);
                intent.putExtra("from", "PKQuanActivity");
                intent.putExtra("model", "newman");
                intent.putExtra("award", Apis.mNewUserAward);
                Apis.isnewuser = "0";
                startActivity(intent);
            }
        }

        // The adapter gets mItemList itself, not a copy, so the list changes made elsewhere in
        // this class are what it draws.
        adapter = new Adapter(this, mItemList);
        listView.setAdapter(adapter);
        // Of the flash-sale callbacks, only onDataChange acts: it rebuilds the banner from the
        // manager's current details.
        SeckillManage.getInstence().addSeckillManageListener((new SeckillManage.SeckillManageListener() {
            @Override
            public void onStop(SeckillDetailInfo seckillInfo) {
            }

            @Override
            public void onStart(SeckillDetailInfo seckillInfo, long time) {

            }

            @Override
            public void onDataChange(SeckillDetailInfo seckillInfo) {
                showSeckillBanner();
            }

            @Override
            public void onTimerOut(SeckillDetailInfo seckillInfo) {

            }
        }));
    }

    /**
     * Shows a pointer popup at the challenge button the first time the app runs with the current
     * Apis.PKGAME_VERSION key. The flag is committed before the popup shows, so a failure inside
     * the try does not bring it back. handlerDisplay calls this on every result.
     */
    private void showHintImage() {
        SharedPreferences sp = getSharedPreferences("pkgame_playgame", MODE_PRIVATE);
        boolean isFirst = sp.getBoolean(Apis.PKGAME_VERSION, true);
        if (isFirst) {
            sp.edit().putBoolean(Apis.PKGAME_VERSION, false).commit();
            try {
                int[] ints = new int[2];
                challengeBT.getLocationInWindow(ints);
                int height = Apis.getScreenHeight();
                // The popup side is the screen height minus 50 converted by
                // AsyncImageLoader.getPixels, divided by 6. On a 1920-pixel screen where that
                // conversion gives 150, the popup is (1920 - 150) / 6 = 295 pixels square. It is
                // anchored at the button's distance from the right edge and at the button's
                // vertical center.
                int bmpTabHeight = (height - AsyncImageLoader.getPixels(this, 50)) / 6;
                HintPopupWindow h = new HintPopupWindow(this, challengeBT);
                h.initPopView(bmpTabHeight, bmpTabHeight, Apis.getScreenWidth() - ints[0], ints[1] + challengeBT.getHeight() / 2);
                h.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Looks up the header views by resource name through Apis.getResIdNew and hides the two spare
     * buttons btn_1 and btn_2.
     */
    private void findView() {
        scorenum = (TextView) findViewById(Apis.getResIdNew("id", "pkquan_score_nm"));
        dounum = (TextView) findViewById(Apis.getResIdNew("id", "pkquan_score_dounm"));
        pkquanScore_ll = (LinearLayout) findViewById(Apis.getResIdNew("id", "pkquan_score_ll"));
        pkquanMoneny_ll = (LinearLayout) findViewById(Apis.getResIdNew("id", "pkquan_moneny_ll"));

        userIcon = (ImageView) findViewById(Apis.getResIdNew("id", "pkquan_user_icon"));
        challengeBT = (ImageView) findViewById(Apis.getResIdNew("id", "challenge_bt"));
        userName = (TextView) findViewById(Apis.getResIdNew("id", "pkquan_user_name"));
        noZhanBaotv = (TextView) findViewById(Apis.getResIdNew("id", "nozhanbao_tv"));

        ivSeckill = (ImageView) findViewById(Apis.getResIdNew("id", "iv_seckill"));
        xiaZhanShuButton = (ImageView) findViewById(Apis.getResIdNew("id", "btn_xiazhanshu"));
        Button button1 = (Button) findViewById(Apis.getResIdNew("id", "btn_1"));
        Button button2 = (Button) findViewById(Apis.getResIdNew("id", "btn_2"));
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
    }

    /**
     * The banner is visible whenever flash-sale details exist, even with no banner image yet. The
     * image arrives later through the loader callback and becomes the view's background. With no
     * details the banner is hidden.
     */
    private void showSeckillBanner() {
        SeckillDetailInfo detailInfo = SeckillManage.getInstence().getSeckillDetailInfo();
        if (detailInfo != null) {
            if (!TextUtils.isEmpty(detailInfo.getCurrentSeckillInfo().getImageBanner())) {
                String imgUrl = detailInfo.getCurrentSeckillInfo().getImageBanner();
                imageLoader.loadImage(imgUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        LogUtil.Verbose("tag", "onLoadingStarted");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        LogUtil.Verbose("tag", "onLoadingFailed");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            Drawable d = new BitmapDrawable(loadedImage);
                            if (!isMeasured) {
                                int width = Apis.getScreenWidth();
                                // Keeps the image's 1116:142 ratio at full width using integer
                                // division. A 1080-pixel screen gives 1080 * 142 / 1116 = 137
                                // pixels high.
                                int height = width * 142 / 1116;
                                ViewGroup.LayoutParams lp = ivSeckill.getLayoutParams();
                                lp.height = height;
                                lp.width = width;
                                ivSeckill.setLayoutParams(lp);
                                LogUtil.Verbose("tag", "width:" + width);
                                LogUtil.Verbose("tag", "height:" + height);
                                LogUtil.Verbose("tag", "s widht:" + Apis.getScreenWidth());
                            }
                            // setBackground exists from API 16 on; older devices use
                            // setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                ivSeckill.setBackground(d);
                            } else {
                                ivSeckill.setBackgroundDrawable(d);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        LogUtil.Verbose("tag", "onLoadingCancelled");
                    }
                });
            }
            ivSeckill.setVisibility(View.VISIBLE);
        } else {
            ivSeckill.setVisibility(View.GONE);
        }
    }

    /**
     * Measures the view with no size limits and returns the width it asks for. It works before
     * layout because it calls measure directly.
     */
    public static int getWidth(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredWidth();
    }

    /**
     * Opens ActivityArena for the tapped battle with where set to "list". The row index comes from
     * l, the adapter's id, which getItemId returns as the index into mList. position would also
     * count any header rows the pull-to-refresh list adds above the items.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Intent intent = new Intent();
            intent.setClass(PKQuanActivity.this, ActivityArena.class);
            Bundle bundle = new Bundle();
            intent.putExtra("itemInfo", mItemList.get((int) l));
            intent.putExtra("info", newinfo);
            intent.putExtra("where", "list");
            intent.putExtras(bundle);
            startActivityForResult(intent, toAreanResult);
            statisticEvent("smzj", "zhanBaoItemClick", "Battleid=" + mItemList.get((int) l).getBattleid(), "战报列表Item点击");
        }
    };
    /**
     * Opens the flash-sale page. If reading the current flash-sale id throws, for example when
     * there are no details, the click is still recorded, just without the id.
     */
    View.OnClickListener onSecKillClikListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(PKQuanActivity.this, SecKillActivity.class);
            startActivity(intent);
            try {
                String flashID = SeckillManage.getInstence().getSeckillDetailInfo().getCurrentSeckillInfo().getFlashsaleMoreId();
                statisticEvent("smzj", "seckillBannerClick", "flashID=" + flashID, "秒杀banner点击");
            } catch (Exception e) {
                statisticEvent("smzj", "seckillBannerClick", "", "秒杀banner点击");
            }

        }
    };

    /**
     * Starts creating a battle. isCreatChallege is cleared first so that createZhanBao scans the
     * list again. With no profile yet, or an empty gold value, only the network toast shows.
     * Otherwise the base class's bean check gets the current gold and decides through
     * onAddDouListener whether createZhanBao runs.
     */
    View.OnClickListener onChallengeBTClikListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            statisticEvent("smzj", "xiaZhaShuClick", "", "下战书");
            isCreatChallege = false;



            OnAddDouListener onAddDouListener = new OnAddDouListener() {

                @Override
                public boolean isShowLoading() {
                    return true;
                }

                @Override
                public boolean isShowDialog() {
                    return true;
                }

                @Override
                public void finish(int value) {
                    // finish 2, error 0 and close all go on to createZhanBao. finish 1 shows the
                    // network toast. Any other error value is reported as too few beans. finish 0
                    // (granted) adds the 200 to the balance that the creation then takes 200 from.
                    if (value == FINISH_CODE_LESS) {
                        createZhanBao();

                    } else if (value == FINISH_CODE_FAIL) {
                        Toast.makeText(PKQuanActivity.this, "你的网络好像有点问题，过一会再试试！", Toast.LENGTH_SHORT).show();
                    } else if (value == FINISH_CODE_SUCCESS) {
                        newinfo.setGold(String.valueOf(Integer.parseInt(newinfo.getGold()) + 200));
                    }
                }

                @Override
                public void error(int value) {
                    if (value == ERROR_CODE_ENOUGH) {
                        createZhanBao();
                    } else {
                        Toast.makeText(PKQuanActivity.this, "下战书失败，你的pk豆不足", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void close() {
                    createZhanBao();

                }
            };
            // A gold value that is not a number makes parseInt throw. The exception is printed and
            // nothing else happens.
            try {
                if (newinfo == null || TextUtils.isEmpty(newinfo.getGold())) {
                    Toast.makeText(PKQuanActivity.this, "你的网络好像有点问题，过一会再试试！", Toast.LENGTH_SHORT).show();
                } else {
                    setOnConsumptionListener(Integer.parseInt(newinfo.getGold()), onAddDouListener);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * List adapter over the battle rows; it reads the list passed in directly. setList turns null
     * into an empty list, so getCount returns 0 instead of failing.
     */
    class Adapter extends BaseAdapter {
        private Context context;

        private List<NewPKquanInfo> mList;


        public Adapter(Context context, List<NewPKquanInfo> list) {
            this.context = context;
            setList(list);
        }

        public void setList(List<NewPKquanInfo> list) {
            mList = list;
            if (mList == null) {
                mList = new ArrayList<NewPKquanInfo>();
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mList.get(arg0);
        }

        /**
         * Returns the position as the id. onItemClickListener relies on this to turn the clicked
         * id back into an index into mItemList.
         */
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        public NewPKquanInfo getItemInfo(int position) {
            return mList.get(position);
        }

        /**
         * Binds one row with the ViewHolder pattern. A row view is inflated once and then reused,
         * so every visibility and text that the branches below touch must be set on each bind.
         * Otherwise a recycled view keeps the previous row's state.
         */
        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;

            if (view == null) {
                holder = new ViewHolder();

                view = LayoutInflater.from(context).inflate(
                        Apis.getResIdNew("layout", "pkquan_list_item_new"), null);

                holder.rlTime = (RelativeLayout) view.findViewById(Apis.getResIdNew("id", "rl_time"));
                holder.challegeStatusTV = (TextView) view.findViewById(Apis.getResIdNew("id", "challege_status_tv"));
                holder.pkquanListUsertv = (TextView) view.findViewById(Apis.getResIdNew("id", "pkquan_list_usertv"));
                holder.pkquanListUseriv = (ImageView) view.findViewById(Apis.getResIdNew("id", "pkquan_list_useriv"));
                holder.pkListStautsiv = (ImageView) view.findViewById(Apis.getResIdNew("id", "pk_list_stauts_iv"));
                holder.tvNewsTotal = (TextView) view.findViewById(Apis.getResIdNew("id", "tv_pk_newstotal"));
                holder.touxiang = (ImageView) view.findViewById(Apis.getResIdNew("id", "touxiang"));
                holder.ivMore = (ImageView) view.findViewById(Apis.getResIdNew("id", "iv_more"));

                holder.challenger_Name = (TextView) view.findViewById(Apis.getResIdNew("id", "challenger_name"));

                holder.time_tv = (TextView) view.findViewById(Apis.getResIdNew("id", "time_tv"));
                holder.challege_status_tv = (TextView) view.findViewById(Apis.getResIdNew("id", "challege_status_tv"));
                holder.userChallegeinfo_ll = (RelativeLayout) view.findViewById(Apis.getResIdNew("id", "user_challegeinfo_ll"));
                holder.time_iv = (ImageView) view.findViewById(Apis.getResIdNew("id", "timmer_iv"));
                holder.listBttv = (TextView) view.findViewById(Apis.getResIdNew("id", "list_bt_tv"));

                holder.ll_timer = (LinearLayout) view.findViewById(Apis.getResIdNew("id", "time"));
                holder.llTimeScore = (LinearLayout) view.findViewById(Apis.getResIdNew("id", "ll_timeandscore"));

                holder.challenge_Tv = (TextView) view.findViewById(Apis.getResIdNew("id", "challenge_tv"));
                holder.bechallenger_Name = (TextView) view.findViewById(Apis.getResIdNew("id", "bechallenged_name"));
                holder.joinNo_tv = (TextView) view.findViewById(Apis.getResIdNew("id", "joinno_tv"));
                holder.challenge_Results = (TextView) view.findViewById(Apis.getResIdNew("id", "tv_hot_text"));

                holder.tiaozhanoryingzhan = (ImageView) view.findViewById(Apis.getResIdNew("id", "tiaozhanoryingzhan"));
                holder.llItem = (RelativeLayout) view.findViewById(Apis.getResIdNew("id", "ll_pkquan_list_item_6"));

                holder.listDounum_ll = (LinearLayout) view.findViewById(Apis.getResIdNew("id", "list_dounum_ll"));
                holder.tvWinText = (TextView) view.findViewById(Apis.getResIdNew("id", "tv_win_text"));

                holder.ivLeitai = (ImageView) view.findViewById(Apis.getResIdNew("id", "iv_leitai"));
                holder.endTime = (TextView) view.findViewById(Apis.getResIdNew("id", "endtime"));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (position < mList.size()) {
                final NewPKquanInfo info = getItemInfo(position);
                NumberToPhotoView.AddPhotoToView(PKQuanActivity.this, holder.listDounum_ll, info.getAward(), NumberToPhotoView.NUMBER_STYLE_WHITE, 18, NumberToPhotoView.NUM_HEIGHT_TYPE_DP);
                // Reset on every bind. The ended branch never shows the badge, and the running
                // branch turns it on only when there is unread news.
                holder.tvNewsTotal.setVisibility(View.GONE);
                if (info != null) {

                    // A battle counts as ended when isover is "1" or remaintime is "0". sortData
                    // uses the same test to put it in the last group.
                    if (info.getIsover().equals("1") || info.getRemaintime().equals("0")) {
                        holder.time_iv.setVisibility(View.INVISIBLE);
                        holder.time_tv.setVisibility(View.INVISIBLE);
                        holder.userChallegeinfo_ll.setVisibility(View.GONE);
                        holder.tvWinText.setText("目前的夺冠奖金是");
                        holder.tiaozhanoryingzhan.setVisibility(View.INVISIBLE);
                        holder.endTime.setVisibility(View.VISIBLE);

                        LogUtil.Verbose("tag", "createtime:" + info.getCreatetime());
                        // Shows how long ago the ended battle was created. Example: created 7,500
                        // seconds ago, 7,500 / 86,400 is 0 and 7,500 / 3,600 is 2, so it reads
                        // "2小时前". Under 60 seconds it reads "刚刚". Integer division truncates
                        // toward zero, so a time up to 59 seconds ahead also reads "刚刚". Only a
                        // time at least 60 seconds in the future falls through to the plain date.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String str = info.getCreatetime();

                        Date date = null;
                        try {
                            date = sdf.parse(str);
                            Date curDate = new Date();
                            long between = (curDate.getTime() - date.getTime()) / 1000;
                            if (between / (24 * 3600) >= 1) {
                                int result = (int) (between / (24 * 3600));
                                holder.endTime.setText(result + "天前");
                            } else if (between / 3600 >= 1) {
                                int result = (int) (between / 3600);
                                holder.endTime.setText(result + "小时前");
                            } else if (between / 60 >= 1) {
                                int result = (int) (between / 60);
                                holder.endTime.setText(result + "分钟前");
                            } else if ((between / 60) >= 0 && (between / 60) <= 1) {
                                holder.endTime.setText("刚刚");
                            } else {
                                sdf.applyPattern("yyyy-MM-dd");
                                String asDate = sdf.format(date);
                                holder.endTime.setText(asDate);
                            }
                        } catch (Exception e) {
                            // A creation time that does not parse is shown as the raw string.
                            e.printStackTrace();
                            sdf.applyPattern("yyyy-MM-dd");
                            holder.endTime.setText(str);
                        }
                        holder.ivMore.setVisibility(View.GONE);
                        holder.challege_status_tv.setText("已结束");
                        holder.ivLeitai.setImageResource(Apis.getResIdNew("drawable", "arean_icon_finish"));
                        holder.listBttv.setVisibility(View.GONE);
                        holder.challege_status_tv.setVisibility(View.GONE);

                        holder.pkListStautsiv.setImageResource(Apis.getResIdNew("drawable", "arean_icon_finish"));

                        areanSatus = "";
                        holder.bechallenger_Name.setTextColor(Color.BLACK);

                        holder.challenge_Results.setText("已结束");
                    } else {
                        // The deadline is rebuilt on each bind as now plus remaintime, so the
                        // countdown drawn here moves only when a refresh brings a new remaintime.
                        // Example: "01:30:00" gives a deadline 5,400,000 ms ahead, and
                        // comparetostrNum turns that gap into the time string.
                        info.setDeadLine(turnTime(info.getRemaintime()));
                        holder.challege_status_tv.setVisibility(View.GONE);
                        Date time = info.getDeadLine();
                        holder.time_iv.setVisibility(View.VISIBLE);
                        holder.time_tv.setVisibility(View.VISIBLE);
                        holder.userChallegeinfo_ll.setVisibility(View.GONE);
                        holder.tvWinText.setText("冠军奖金还在涨涨涨！");
                        holder.tiaozhanoryingzhan.setVisibility(View.VISIBLE);
                        holder.endTime.setVisibility(View.INVISIBLE);


                        String tim = comparetostrNum(time);
                        NumberToPhotoView.AddPhotoToTime(PKQuanActivity.this, holder.rlTime, tim, NumberToPhotoView.NUMBER_STYLE_TIME_BLACK, 16, NumberToPhotoView.NUM_HEIGHT_TYPE_SP, true);


                        holder.pkListStautsiv.setImageResource(Apis.getResIdNew("drawable", "arean_icon_ing"));

                        holder.challege_status_tv.setText("进行中");
                        holder.challenge_Results.setText("进行中");
                        holder.ivLeitai.setImageResource(Apis.getResIdNew("drawable", "arean_icon_ing_blue"));

                        holder.listBttv.setVisibility(View.GONE);
                        holder.bechallenger_Name.setTextColor(0xFFFF3300);
                        areanSatus = "";
                        // The same rule decides the group in sortData. Another player's
                        // battle that the user has not applied to gets "马上应战"; the user's own
                        // battles and applied ones get "继续游戏". Change both places together.
                        if (!info.getNickname().equals(newinfo.getNickname()) && Integer.parseInt(info.getIsapply()) != 1) {
                            holder.listBttv.setText("马上应战");
                            holder.tiaozhanoryingzhan.setVisibility(View.VISIBLE);
                            holder.ivMore.setVisibility(View.GONE);

                        } else {
                            holder.listBttv.setText("继续游戏");
                            holder.tiaozhanoryingzhan.setVisibility(View.GONE);
                            holder.ivMore.setVisibility(View.VISIBLE);
                        }
                        // The unread badge shows the server newstotal minus the count stored
                        // locally for this battle. Server 12 and local 5 show 7. A gap of 99 or
                        // more shows 99, and a gap of 0 or less leaves the badge hidden. With no
                        // stored count, a total of "1" stays hidden and a larger total is shown as
                        // it is.
                        DBHelper dbHelper = DBHelper.getInstance(PKQuanActivity.this);

                        String localnewstotal = dbHelper.queryNewsTotal(info.getBattleid());
                        String getnewstotal = info.getNewstotal();
                        if (!TextUtils.isEmpty(getnewstotal)) {
                            int getNewstotal = Integer.parseInt(getnewstotal);
                            if (!TextUtils.isEmpty(localnewstotal)) {
                                int localNewstotal = Integer.parseInt(localnewstotal);
                                if (getNewstotal - localNewstotal > 0) {
                                    holder.tvNewsTotal.setVisibility(View.VISIBLE);
                                    if ((getNewstotal - localNewstotal) >= 99) {
                                        holder.tvNewsTotal.setText("99");
                                    } else {
                                        holder.tvNewsTotal.setText(String.valueOf(getNewstotal - localNewstotal));
                                    }
                                }
                            } else if (getnewstotal.equals("1")) {
                                holder.tvNewsTotal.setVisibility(View.GONE);
                            } else if (getNewstotal > 1) {
                                holder.tvNewsTotal.setText(getnewstotal);
                                holder.tvNewsTotal.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(info.getPlayer())) {
                        holder.bechallenger_Name.setText("[" + info.getPlayer() + "]");
                        String s = "";
                        switch (Integer.parseInt(info.getNewstype())) {
                            case 2:
                                s = (Integer.parseInt(info.getNewsnum()) != 0) ? ("接受了挑战,奖励增加" + info.getNewsnum() + "豆") : "";
                                break;
                            case 3:
                                s = "打出了高分，排名上升了" + info.getNewsnum() + "名";
                                break;
                            case 4:
                                s = "获胜，奖励" + info.getNewsnum() + "豆";
                                break;
                            default:
                                break;
                        }

                    }
                    // Rank and participant count come straight from the server strings.
                    holder.pkquanListUsertv.setText("第" + info.getRank() + "名");
                    holder.joinNo_tv.setText(info.getNumber());

                    // createZhanBao sets HASCLICK. It is cleared once the top row binds as the
                    // user's own running battle.
                    if (HASCLICK && position == 0) {
                        for (int i = 0; i < mList.size(); i++) {
                            if ((newinfo.getNickname().equals(info.getNickname())) && (position == 0) && (Integer.parseInt(info.getIsover()) == 0)) {
                                HASCLICK = false;
                            }
                        }
                    }

                }
                // The tags and the click listener are set again on each bind. The listener
                // therefore reads the row now bound to this view, not one from before the view was
                // recycled.
                holder.tiaozhanoryingzhan.setTag(info);
                holder.touxiang.setTag(position);
                holder.tiaozhanoryingzhan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(PKQuanActivity.this, ActivityArena.class);
                        Bundle bundle = new Bundle();

                        NewPKquanInfo mInfo = (NewPKquanInfo) v.getTag();
                        intent.putExtra("itemInfo", mInfo);

                        // The branch depends on the text set while binding, even though listBttv
                        // itself is always GONE. The text must stay in sync with the rule above,
                        // or the click goes the wrong way.
                        if ("马上应战".equals(holder.listBttv.getText().toString())) {
                            intent.putExtra("hasapply", "yes");
                            statisticEvent("smzj", "zhanBaoMaShangYingZhanClick", "Battleid=" + mInfo.getBattleid(), "战报列表点击马上战书");
                            intent.putExtra("info", newinfo);
                            intent.putExtra("where", "button");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, toAreanResult);
                        } else {
                            statisticEvent("smzj", "zhanBaoLeiTaiXiangXiClick", "Battleid=" + mInfo.getBattleid(), "战报列表点击马上游戏");
                            finishActivity();
                        }
                    }
                });

                holder.llItem.setTag(position);

                // The large avatar is the battle creator's, drawn with a shadow. pkquanListUseriv
                // shows the image from Apis.userInfo on every row.
                AsyncImageLoader.addShadow(info.getImgurl(), holder.touxiang, options);
                imageLoader.displayImage(Apis.userInfo.getImgUrl(), holder.pkquanListUseriv, options);
                // The creator's nickname is wrapped in bold markup, followed by areanSatus, and
                // rendered with Html.fromHtml.
                String html = "<p><strong style='color: rgb(0, 0, 0); font-family: Simsun; " +
                        "font-size: medium; line-height: normal;'><span style='font-size: 16px;'>" +
                        "</span></strong><strong style='color: rgb(0, 0, 0); font-family: Simsun; " +
                        "font-size: medium; line-height: normal;'>" +
                        info.getNickname() +
                        "</strong><span style='color: rgb(0, 0, 0); font-family: Simsun; line-height: normal; font-size: 12px;'>" +
                        areanSatus +
                        "</span><span style='color: rgb(0, 0, 0); font-family: Simsun; line-height: normal;'></span></p>";

                holder.challenger_Name.setText(Html.fromHtml(html));

            }
            return view;
        }

        /**
         * Holds the child views looked up for one row, so a reused row skips findViewById.
         */
        public final class ViewHolder {
            public TextView challegeStatusTV;
            public TextView pkquanListUsertv;
            public ImageView pkquanListUseriv;
            public ImageView pkListStautsiv;
            private TextView tvNewsTotal;
            public ImageView touxiang;
            public ImageView ivMore;

            public RelativeLayout userChallegeinfo_ll;
            public TextView time_tv;
            public TextView challege_status_tv;
            public ImageView time_iv;

            public ImageView fireImageView;
            public TextView listBttv;

            public TextView challenger_Name;
            public TextView bechallenger_Name;

            private TextView tvWinText;
            public LinearLayout listDounum_ll;
            private ImageView ivLeitai;


            public LinearLayout ll_timer;
            public LinearLayout llTimeScore;
            public TextView challenge_Tv;
            public TextView challenge_Results;
            public TextView joinNo_tv;
            public ImageView tiaozhanoryingzhan;
            public RelativeLayout llItem;

            private RelativeLayout rlTime;
            private TextView endTime;

            public LinearLayout listWithoutIcon_ll;

        }
    }


    private ListView listView;
    private PullToRefreshListView listViewToRefresh;
    private Adapter adapter;
    private boolean isPullToFresh = false;
    private boolean isPullToMore = false;
    /**
     * Page number and page size for every list request. GetPkInfoData and getRefreshData pass the
     * same pn and num, and the cache key comes from the same request, so the cached response
     * matches the current page.
     */
    private int pn = 1;
    private int num = 15;
    /**
     * Delay between timer refreshes, in milliseconds: 20,000 is 20 seconds.
     */
    private int refreshTime = 20000;

    /**
     * Set by onPause and onStop and cleared by onResume. Only message 1 checks it, so a
     * GetDataTask that finishes while the activity is paused does not schedule another tick.
     */
    private boolean isActivityPause = false;

    /**
     * One timer tick. When a load is already running, the tick is dropped, not queued. The next
     * tick comes only when some code posts getNewDatas again, such as GetPkInfoData.onPostExecute
     * or message 1.
     */
    private Runnable getNewDatas = new Runnable() {

        @Override
        public void run() {
            if (!isLoadData) {
                isLoadData = true;
                Message msg = Message.obtain();
                msg.what = 2;
                handler.sendMessage(msg);
                LogUtil.Verbose("getNewDatas", "getNewDatas");
            }
        }
    };

    /**
     * Created at construction on the main thread, so its messages run there. The refresh loop runs
     * getNewDatas, message 2, GetDataTask, message 1, then getNewDatas again after refreshTime.
     * Message 2 starts the fetch. Message 1 redraws the header from newinfo and reschedules only
     * while the activity is not paused.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    initNewInfo();
                    if (!isActivityPause) {
                        handler.postDelayed(getNewDatas, refreshTime);
                        LogUtil.Verbose("tag", "postDelayed4");
                    } else {
                        LogUtil.Verbose("tag", "postDelayed end");
                    }
                    break;
                case 2:
                    new GetDataTask().execute();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Latest parsed list response, or the cached one until the network answers. Besides the rows
     * it holds the user's nickname and gold, which the header, the challenge flow and the sort
     * rules read. A failed refresh leaves the previous value.
     */
    private NewBaseInfo newinfo;


    private String activityType;
    private String activityJumpPage;


    private TextView btn_tiaozhan;
    private ImageView challengeBT;
    private ImageView xiaZhanShuButton;

    private boolean isCacheData = false;
    private boolean isFirstCacheData = true;

    /**
     * SharedPreferences keys read by getBbid and getUcid; each defaults to "0".
     */
    private String BbidKey = "pkquan_listitem_bbid";
    private String uCidKey = "pkquan_listitem_ucid";

    private AnimationDrawable animFire;

    /**
     * Full list load, started from onResume and from pull-down. It cancels any pending timer tick
     * first and always schedules a new one when it is done, so it leaves one tick queued.
     */
    class GetPkInfoData extends AsyncTask<Void, Void, Void> {

        private boolean isPush = false;
        private NewBaseInfo info;

        @Override
        protected void onPreExecute() {
            handler.removeCallbacks(getNewDatas);
            // Outside a pull, the last cached response for the same request is parsed and shown at
            // once, and the push and game-result jumps run against it. The loading dialog appears
            // only when there is no usable profile, that is, no cache and no earlier newinfo.
            if (!isPullToFresh) {
                RequestInfo request = RequestManage.getPkQuanInfo(pn, num);
                CacheManager cacheManager = CacheManager.getInstance(Apis.cpContext);
                CachePO cache = cacheManager.getCacheInDB(request.getCacheKey());
                if (!TextUtils.isEmpty(cache.getContent())) {
                    try {
                        LogUtil.Verbose("tag", "newinfo cache not null");
                        newinfo = NetWorkToolsXmlParsers.getPkQuanInfo(new HttpGetPush().getInputStream(cache.getContent()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (newinfo != null) {
                    initListView(newinfo);
                    isCacheData = true;
                    onPush();
                    onGameResult();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                }

            } else {
                if (!isPullToFresh) {
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                }
            }

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Set here too, so a timer tick that fires during this load does nothing.
            isLoadData = true;

            info = NetWorkTools.getInstance().getPkQuanInfo(pn, num);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only a response with st "0" replaces the list. initListView sets newinfo to it, so
            // the today-first check below reads the new data. onPush and onGameResult clear their
            // pending items when they open a screen, so a jump already made from the cache in
            // onPreExecute is not made twice.
            if (info != null && info.getSt() != null &&
                    info.getSt().equals("0")) {
                initListView(info);
                LogUtil.Verbose("tag", "initListView");
                if (newinfo.isTodayFirst()) {
                    Intent intent = new Intent(PKQuanActivity.this, DialogActivity.class);
                    intent.putExtra("from", "PKQuanActivity");
                    intent.putExtra("model", "today");
                    intent.putExtra("award", newinfo.getTodayFirstAward());
                    startActivity(intent);
                }
                onPush();
                onGameResult();

            }
            // The rest runs whether or not the response was usable. A pending push is dropped, the
            // pull flags are reset, the pull spinner stops, the loading dialog is hidden and the
            // next tick is scheduled.
            cleanPush();
            isPullToFresh = false;
            isPullToMore = false;
            listViewToRefresh.onRefreshComplete();
            if (loadingDialog != null) {
                loadingDialog.hide();
            }
            isLoadData = false;
            handler.postDelayed(getNewDatas, refreshTime);
            LogUtil.Verbose("tag", "postDelayed1");
            super.onPostExecute(result);
        }
    }

    /**
     * Discards the pending push only when it names a battle id. A push without one is kept.
     */
    private void cleanPush() {
        PushDataInfo pushDataInfo = Apis.getInstance().getPushDataInfo();
        if (pushDataInfo != null) {
            String battleID = pushDataInfo.getLeiTaiId();
            if (!TextUtils.isEmpty(battleID)) {
                Apis.getInstance().cleanPushDataInfo();
            }
        }
    }

    /**
     * Opens the arena for a pushed battle id, clears the push and returns true. With no push, or
     * with an empty id, it returns false and leaves the push alone.
     */
    private boolean onPush() {
        System.out.println("onPush");
        PushDataInfo pushDataInfo = Apis.getInstance().getPushDataInfo();
        if (pushDataInfo != null) {
            System.out.println("pushDataInfo" + pushDataInfo.getLeiTaiId() + pushDataInfo.getType());
            String battleID = pushDataInfo.getLeiTaiId();
            System.out.println("battleID:" + battleID);
            if (!TextUtils.isEmpty(battleID)) {
                Intent intent = new Intent();
                intent.setClass(this, ActivityArena.class);
                intent.putExtra("battleID", battleID);
                intent.putExtra("info", newinfo);
                intent.putExtra("where", "push");
                intent.putExtra("isApply", "1");
                startActivityForResult(intent, toAreanResult);
                Apis.getInstance().cleanPushDataInfo();
                return true;
            }
        }
        return false;
    }

    /**
     * Handles two one-shot jumps held in Apis. The flash-sale flag opens SecKillActivity, and a
     * stored game-result battle id opens that battle's arena. Each is cleared as it is used, so
     * both can fire in one call but neither repeats. The return value reports only the arena jump.
     */
    private boolean onGameResult() {
        if (Apis.getInstance().isGoSeck()) {
            Apis.getInstance().setGoSeck(false);
            Intent intent = new Intent();
            intent.setClass(this, SecKillActivity.class);
            startActivity(intent);
        }
        String battleID = Apis.getInstance().getGameResultBattleID();
        if (!TextUtils.isEmpty(battleID)) {
            Intent intent = new Intent();
            intent.setClass(this, ActivityArena.class);
            intent.putExtra("battleID", battleID);
            intent.putExtra("info", newinfo);
            intent.putExtra("where", "push");
            intent.putExtra("isApply", "1");
            startActivityForResult(intent, toAreanResult);
            Apis.getInstance().setGameResultBattleID(null);
            return true;
        }
        return false;
    }

    private String getBbid() {
        return getSharedPreferences(Apis.SHARE_PREFERENCES_PKGAME_NAME, MODE_PRIVATE).getString(BbidKey, "0");
    }

    private String getUcid() {
        return getSharedPreferences(Apis.SHARE_PREFERENCES_PKGAME_NAME, MODE_PRIVATE).getString(uCidKey, "0");
    }

    /**
     * Redraws the header from newinfo without touching mItemList: name, avatar, score and gold
     * images, the stored score and the shared user info. It does nothing while newinfo is null.
     * Message 1 calls it after each timer refresh.
     */
    public void initNewInfo() {

        if (newinfo != null) {

            userName.setText(newinfo.getNickname());
            AsyncImageLoader.addShadow(newinfo.getImgurl(), userIcon, options);
            Apis.cpContext.getSharedPreferences(Apis.SHARE_PREFERENCES_PKGAME_NAME, Context.MODE_PRIVATE).edit().putString("score", newinfo.getScore()).commit();
            NumberToPhotoView.AddPhotoToView(this, pkquanScore_ll, newinfo.getScore(), NumberToPhotoView.NUMBER_STYLE_WHITE, 25, NumberToPhotoView.NUM_HEIGHT_TYPE_DP);
            NumberToPhotoView.AddPhotoToView(this, pkquanMoneny_ll, newinfo.getGold(), NumberToPhotoView.NUMBER_STYLE_WHITE, 25, NumberToPhotoView.NUM_HEIGHT_TYPE_DP);
            Apis.getInstance().setUserInfo(newinfo.getGold(), newinfo.getImgurl(), newinfo.getScore(), newinfo.getNickname(), "", "");
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows a full response. Only a NewBaseInfo replaces newinfo; any other BaseInfo leaves the
     * previous profile in place. The header is redrawn. A non-empty list is copied into mItemList
     * according to the pull flags, sorted and shown at the saved scroll position. An empty list
     * shows the no-battle text but leaves mItemList as it was.
     */
    public void initListView(BaseInfo info) {
        if (info instanceof NewBaseInfo) {
            newinfo = (NewBaseInfo) info;
        }
        userName.setText(newinfo.getNickname());
        AsyncImageLoader.addShadow(newinfo.getImgurl(), userIcon, options);
        Apis.cpContext.getSharedPreferences(Apis.SHARE_PREFERENCES_PKGAME_NAME, Context.MODE_PRIVATE).edit().putString("score", newinfo.getScore()).commit();
        NumberToPhotoView.AddPhotoToView(this, pkquanScore_ll, newinfo.getScore(), NumberToPhotoView.NUMBER_STYLE_WHITE, 25, NumberToPhotoView.NUM_HEIGHT_TYPE_DP);
        NumberToPhotoView.AddPhotoToView(this, pkquanMoneny_ll, newinfo.getGold(), NumberToPhotoView.NUMBER_STYLE_WHITE, 25, NumberToPhotoView.NUM_HEIGHT_TYPE_DP);
        Apis.getInstance().setUserInfo(newinfo.getGold(), newinfo.getImgurl(), newinfo.getScore(), newinfo.getNickname(), "", "");

        if (newinfo.getList() != null && newinfo.getList().size() > 0) {

            noZhanBaotv.setVisibility(View.GONE);
            LogUtil.Verbose("tag", "GONE");
            // A pull-down (isPullToFresh without isPullToMore) and a normal load both replace the
            // rows. A pull-more appends the new page after them.
            if (isPullToFresh && !isPullToMore) {
                this.mItemList.clear();
                this.mItemList.addAll(newinfo.getList());
                LogUtil.Verbose("PK Quan Activity", "上拉 刷新");
            } else if (isPullToFresh && isPullToMore) {
                this.mItemList.addAll(newinfo.getList());
                LogUtil.Verbose("PK Quan Activity", "下拉 刷新");
            } else {
                this.mItemList.clear();
                mItemList.addAll(newinfo.getList());
            }
            sortData();
            adapter.notifyDataSetChanged();
            LogUtil.Verbose("tag3", "adapter.notifyDataSetChanged()");
            listView.setSelectionFromTop(scrollPos, scrollTop);
            Apis.userInfo.setGoldaward(newinfo.getGold());
            Apis.userInfo.setNickName(newinfo.getNickname());

        } else {
            LogUtil.Verbose("tag", "VISIBLE");
            noZhanBaotv.setVisibility(View.VISIBLE);
        }

        // When the screen was opened with isZhanShu true, the challenge click runs once, on the
        // first initListView call after creation, as if the button were tapped. The click ignores
        // its view, so null is passed.
        Intent intent = getIntent();
        if (intent != null && (intent.getBooleanExtra("isZhanShu", false))) {
            if (ISSHAK) {
                onChallengeBTClikListener.onClick(null);
                ISSHAK = false;
            }
        }

    }

    /**
     * Refuses to create a second battle while the user has one running: any row with the user's
     * nickname and isover 0 sets isCreatChallege, and a toast shows instead. Otherwise the timer
     * is cancelled, because CreateAreanTask reschedules it when done. isCreateZhanBao is set for
     * handlerDisplay.
     */
    private void createZhanBao() {
        if (mItemList != null) {
            for (int i = 0; i < mItemList.size(); i++) {
                if (newinfo.getNickname().equals(mItemList.get(i).getNickname()) && Integer.parseInt(mItemList.get(i).getIsover()) == 0) {
                    isCreatChallege = true;
                    break;
                }
            }
        }

        // Set on both paths. getView clears it when row 0 binds as the user's own running battle.
        HASCLICK = true;
        if (!isCreatChallege) {

            handler.removeCallbacks(getNewDatas);

            isCreateZhanBao = true;
            new CreateAreanTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "你下的战书还没结束，找找看？", Toast.LENGTH_LONG).show();
            if (mItemList != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Describes how long ago time was. 0 minutes gives "1分钟之前", 1 to 59 minutes gives the count,
     * 60 or more gives "一小时前", and a future time gives "please reset time". Example: a time 25
     * minutes back gives "25分钟之前". Formatting now with the same pattern drops milliseconds, so
     * both sides have whole-second precision.
     */
    public static String comparetostr(String time) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currenttime = df.format(new Date());

        Date d1 = null;
        Date d2 = null;
        try {
            d1 = df.parse(currenttime);
            d2 = df.parse(time);
            System.out.println("time=====" + time);
        } catch (ParseException e1) {
            e1.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        long diff = d1.getTime() - d2.getTime();

        long minutes = (diff / (1000 * 60));
        String timestr;

        if (minutes == 0) {
            timestr = "1分钟之前";

        } else if (minutes >= 60) {
            timestr = "一小时前";

        } else if (minutes < 60 && minutes > 0) {
            timestr = minutes + "分钟之前";

        } else {
            timestr = "please reset time";
        }

        return timestr;
    }


    /**
     * Returns the countdown from now to deadLine as formatted by
     * Tools.getCountDownTimeStringWithout, or an empty string for null. Both dates are formatted
     * and parsed back, so the gap is in whole seconds.
     */
    public static String comparetostrNum(Date deadLine) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currenttime = df.format(new Date());
        String timestr = "";
        if (deadLine == null) {
            timestr = "";
        } else {
            String deadtime = df.format(deadLine);

            Date d1 = null;
            Date d2 = null;
            try {
                d1 = df.parse(currenttime);
                d2 = df.parse(deadtime);
            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }

            long diff = d2.getTime() - d1.getTime();
            timestr = Tools.getCountDownTimeStringWithout(diff);
        }
        return timestr;
    }

    /**
     * Turns a remaining time "HH:mm:ss" into a deadline counted from the current second. Example:
     * "02:15:30" adds 7,200,000 + 900,000 + 30,000 = 8,130,000 ms. Any string that does not split
     * into three parts, such as "24", adds nothing and yields now. The sum is computed in int:
     * hours up to 596 fit, and 597 or more wrap around.
     */
    public static Date turnTime(String remainTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String[] strarray = remainTime.split(":");

        String currenttime = df.format(new Date());

        long di = 0;
        if (strarray.length == 3) {
            di = Integer.parseInt(strarray[0]) * 1000 * 60 * 60 + Integer.parseInt(strarray[1]) * 1000 * 60 + Integer.parseInt(strarray[2]) * 1000;
        }
        Date d2 = null;
        try {

            d2 = df.parse(currenttime);

        } catch (ParseException e1) {
            e1.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        long deadline = d2.getTime() + di;
        return new Date(deadline);

    }


    /**
     * Builds a transaction tag from the type followed by the current time in milliseconds. A null
     * type gives just the time.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * HASCREAT marks that a locally built battle row was inserted. HASCLICK is set by
     * createZhanBao and cleared in getView. ISSHAK guards the one automatic challenge from the
     * isZhanShu extra.
     */
    boolean HASCREAT = false;
    boolean HASCLICK = false;
    private boolean ISSHAK = false;
    String arenaOwnerName;
    String arenaOwnerImgUrl;

    /**
     * Shows the welcome dialog once, keyed by a flag in its own preferences file. The flag is
     * committed before the dialog is built. The dialog style is looked up by name at run time.
     */
    public void isFisrtRun() {
        SharedPreferences setting = getSharedPreferences("pkGame6.1_yingzhan", MODE_PRIVATE);
        Boolean user_first = setting.getBoolean("FIRST", true);
        if (user_first) {
            setting.edit().putBoolean("FIRST", false).commit();

            final Dialog dialog = new Dialog(this, (getApplication().getResources().getIdentifier("PKGameDialog", "style", getApplication().getPackageName())));

            String[] buttonTexts = new String[]{"开始PK之旅"};
            String[] contentTexts = new String[]{"亲，快来与其他玩家PK游戏成绩吧", "获胜可提升你的排行名次哦"};
            YingzhanDialogViewLayout helpViewLayout = new YingzhanDialogViewLayout(this, 2, "欢迎来到游戏PK大厅", buttonTexts, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }, contentTexts);
            dialog.setContentView(helpViewLayout.CreateView());
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int Width;
            Width = dm.widthPixels;
            // The cast applies to density before the multiplication, so a density of 2.75 counts
            // as 2. A 1080-pixel screen then gives 1080 - 80 = 1000 pixels wide.
            params.width = Width - (int) getResources().getDisplayMetrics().density * 40;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);

        }
    }




    /**
     * Creates a battle on the server in the background and, on success, adds it to the list
     * locally without a reload. createZhanBao cancelled the timer, and it is rescheduled here
     * whatever the result.
     */
    class CreateAreanTask extends AsyncTask<Void, Void, Void> {

        // 0: created, 1: rejected by server, 2: no valid response
        private int resultCode = 0;

        private CreateAreanBaseInfo mCreateAreanBaseInfo;

        private NewPKquanInfo pkinfo;

        @Override
        protected void onPreExecute() {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // On success, a row for the new battle is built locally, and onPostExecute puts it at
            // the top of the list, with no list reload. Rank and number 1, isapply "1" and the
            // user's own nickname place it in the user's own group in sortData.
            mCreateAreanBaseInfo = NetWorkTools.getInstance().createAreanPKQuan();
            if (mCreateAreanBaseInfo != null && !TextUtils.isEmpty(mCreateAreanBaseInfo.getSt())) {
                if (mCreateAreanBaseInfo.getSt().equals("0")) {

                    // A remaining time of "24" is rewritten as "24:00:00", so turnTime reads 24
                    // hours instead of adding nothing.
                    if (mCreateAreanBaseInfo.getRemaintime().equals("24")) {
                        mCreateAreanBaseInfo.setRemaintime("24:00:00");
                    }
                    pkinfo = new NewPKquanInfo();
                    pkinfo.setBattleid(mCreateAreanBaseInfo.getBattleid());
                    pkinfo.setImgurl(newinfo.getImgurl());
                    pkinfo.setNickname(newinfo.getNickname());
                    pkinfo.setIsover("0");
                    pkinfo.setRemaintime(mCreateAreanBaseInfo.getRemaintime());
                    pkinfo.setNumber("1");
                    pkinfo.setIsapply("1");
                    pkinfo.setAward(mCreateAreanBaseInfo.getAward());
                    pkinfo.setRank("1");
                    pkinfo.setIself("1");
                    pkinfo.setNewsid("");
                    pkinfo.setPlayer(newinfo.getNickname());
                    pkinfo.setNewstype("1");
                    pkinfo.setNewsnum("0");
                    resultCode = 0;
                } else {
                    resultCode = 1;
                }
            } else {
                resultCode = 2;
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            if (resultCode == 0) {
                // Takes the 200-bean creation cost off the shown balance locally, matching the 200
                // added in onAddDouListener; a gold of "500" becomes "300". The header images,
                // Apis.userInfo and newinfo all get the new value. The new row goes to index 0
                // without a re-sort.
                String newGold = String.valueOf(Integer.parseInt(newinfo.getGold()) - 200);
                NumberToPhotoView.AddPhotoToView(PKQuanActivity.this, pkquanMoneny_ll, newGold, NumberToPhotoView.NUMBER_STYLE_WHITE, 25, NumberToPhotoView.NUM_HEIGHT_TYPE_DP);
                Apis.userInfo.setBean(newGold);
                newinfo.setGold(newGold);
                mItemList.add(0, pkinfo);
                HASCREAT = true;
                adapter.notifyDataSetChanged();
                noZhanBaotv.setVisibility(View.GONE);

            } else {
                // A server rejection and a missing response both show the network toast.
                Toast.makeText(PKQuanActivity.this, "你的网络好像有点问题，过一会再试试！", Toast.LENGTH_SHORT).show();
            }

            if (loadingDialog != null) {
                loadingDialog.hide();
            }
            handler.postDelayed(getNewDatas, refreshTime);
        }

    }

    private boolean isCreatChallege = false;

    /**
     * Set when a creation starts. handlerDisplay clears it and reports a failure when it receives
     * a null result.
     */
    private boolean isCreateZhanBao = false;


    private String isHighestScore = "0";

    private String PREFS_NAME = "消息气泡";

    /**
     * GifDownloadTask sets this once its download loop has copied every byte.
     */
    private boolean isfinish = false;
    private String imgurl;


    /**
     * Reads the stream to its end in 1 KB chunks and returns all the bytes, closing the stream
     * itself. An empty stream yields an empty array.
     */
    public static byte[] readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * Fetches Apis.sharePic with a 5-second connect timeout and writes the bytes to a fixed file
     * in the external storage root, replacing any earlier copy. Any failure is printed.
     */
    public void getIcon() {
        try {

            URL url = new URL(Apis.sharePic);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5 * 1000);
            InputStream inStream = conn.getInputStream();
            byte[] data = readInputStream(inStream);
            File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tom_image.jpg");
            FileOutputStream outStream = new FileOutputStream(imageFile);
            outStream.write(data);
            outStream.close();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Runs getIcon off the main thread; onCreate starts it once.
     */
    class GetIconTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            getIcon();
            return null;
        }
    }



    private static final int THUMB_SIZE = 150;



    private ActionShare shareInstance;


    class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // If this refresh fails or returns a non-"0" st, newinfo keeps its previous value, so
            // the merge in onPostExecute runs against the last good response.
            getRefreshData();

            // Cleared on the worker thread as soon as the fetch returns, before the merge runs. No
            // new tick is queued until message 1 schedules it.
            isLoadData = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
            super.onPostExecute(result);
            // The list is merged here, on the UI thread where the adapter reads it, before message
            // 1 is handled. Before any good response (the first load failed and nothing was
            // cached) there is nothing to merge.
            if (newinfo == null) {
                return;
            }
            // merge fresh entries into the current list, newest first
            for (int j = newinfo.getList().size() - 1; j >= 0; j--) {
                NewPKquanInfo info2 = newinfo.getList().get(j);
                boolean isExist = false;
                for (int i = 0; i < mItemList.size(); i++) {
                    NewPKquanInfo info1 = mItemList.get(i);
                    if (info1.getBattleid().equals(info2.getBattleid())) {
                        info1.setRemaintime(info2.getRemaintime());
                        info1.setIsapply(info2.getIsapply());
                        info1.setGold(info2.getGold());
                        info1.setAward(info2.getAward());
                        info1.setIsover(info2.getIsover());
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    mItemList.add(0, info2);
                }
            }
            // drop running entries the server no longer returns
            List<NewPKquanInfo> lists = new ArrayList<NewPKquanInfo>();
            for (NewPKquanInfo info2 : mItemList) {
                if (!info2.getIsover().equals("0")) {
                    continue;
                }
                boolean isExist = false;
                for (NewPKquanInfo info1 : newinfo.getList()) {
                    if (info1.getBattleid().equals(info2.getBattleid())) {
                        isExist = true;
                        break;

                    }
                }
                if (!isExist) {
                    lists.add(info2);
                }
            }
            for (NewPKquanInfo info : lists) {
                mItemList.remove(info);
            }

            // The merge can break the grouping, so the rows are sorted again before the adapter
            // redraws.
            sortData();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on GetDataTask's worker thread. newinfo is replaced only by a response with st "0". A
     * null response, a null st or any exception leaves it unchanged.
     */
    public void getRefreshData() {
        LogUtil.Verbose("PK Quan", "refresh");
        try {
            NewBaseInfo newinfo1 = NetWorkTools.getInstance().getPkQuanInfo(pn, num);
            if (newinfo1 == null || newinfo1.getSt() == null) {
                return;
            }
            if (newinfo1 != null && newinfo1.getSt() != null && newinfo1.getSt().equals("0")) {
                newinfo = newinfo1;
                for (NewPKquanInfo info : newinfo.getList()) {
                    LogUtil.Verbose("tag", info.getNickname() + " isover" + info.getIsover());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the scroll position only when scrolling stops: the first visible row and its top
     * offset. An empty list gives an offset of 0.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                scrollPos = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                scrollTop = (v == null) ? 0 : v.getTop();
            }
        }

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

        }
    };

    /**
     * Hands WeChat requests to FlashActivity with start_up 2. For type 4 it also passes the
     * message's extInfo as action and reuses the top instance. Every type other than 3 and 4 is
     * ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

        Intent intent = new Intent(this, FlashActivity.class);
        switch (baseReq.getType()) {

            case 3:
                intent.putExtra("start_up", 2);

                break;
            case 4:
                ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("start_up", 2);
                WXAppExtendObject obj = (WXAppExtendObject) showReq.message.mediaObject;
                intent.putExtra("action", obj.extInfo);
                break;
            default:
                return;
        }
        System.out.println("-----------------WXAppExtendObject----------");
        startActivity(intent);
    }

    /**
     * Shows the outcome of a WeChat share and closes the activity. A successful share also sends
     * the "c11" record through MobileEduService. Any code other than success, auth denied or user
     * cancel returns with no message and leaves the activity open.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
        int result = 0;

        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = Apis.getResIdNew("string", "share_weixin_ok");
                MobileEduService.getInstance().clientcmdrecord(null, "c11");
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = Apis.getResIdNew("string", "share_weixin_denied");

                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = Apis.getResIdNew("string", "share_weixin_cancel");

                break;
            default:
                return;
        }
        showMessage(result);
        finish();
    }

    /**
     * Each time the screen comes to the front it marks itself active and redraws the banner. It
     * shows the cached nickname, avatar and bean count from Apis.userInfo at once, then asks the
     * base class to log in. GetPkInfoData loads the list on success.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Flag.readMe = false;
        isActivityPause = false;
        showSeckillBanner();
        if (!TextUtils.isEmpty(Apis.userInfo.getNickName())) {
            userName.setText(Apis.userInfo.getNickName());
        }
        if (!TextUtils.isEmpty(Apis.userInfo.getImgUrl())) {
            AsyncImageLoader.addShadow(Apis.userInfo.getImgUrl(), userIcon, options);
        }
        if (!TextUtils.isEmpty(Apis.userInfo.getBean())) {
            NumberToPhotoView.AddPhotoToView(
                    this, pkquanMoneny_ll, Apis.userInfo.getBean(), NumberToPhotoView.NUMBER_STYLE_WHITE, 25,
                    NumberToPhotoView.NUM_HEIGHT_TYPE_DP);
        }

        loadData(new OnLoginCallBack() {
            @Override
            public void loginFinish(boolean isSuccess) {
                if (isSuccess) {
                    new GetPkInfoData().execute();
                } else {
                    Toast.makeText(PKQuanActivity.this, "你的网络好像有点问题，过一会再试试！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        if (finished) {
            finish();
            finished = false;
        }
        statisticStartPage("smzj", "PKQuanActivity", "", "战报页面");
        // Re-sorts the rows already held, because onTabActivityResult updates isapply without
        // sorting.
        sortData();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Result callback from the base class. It always calls showHintImage and handles the failure
     * cases first. It then acts by request key: "903015" is read as a NewBaseInfo list response
     * and shown as GetPkInfoData shows one, and "903020" is read as a CreateAreanBaseInfo creation
     * result and handled as CreateAreanTask handles one. It ends by clearing the pull flags and
     * scheduling the next tick.
     */
    @Override
    public void handlerDisplay(BaseInfo baseInfo) {
        showHintImage();
        if (isCreateZhanBao && baseInfo == null) {
            isCreateZhanBao = false;
            Toast.makeText(this, "创建失败，请稍后重试？", Toast.LENGTH_SHORT).show();
        }
        // A pull-more that returned nothing, or an empty list, steps pn back by one and tells the
        // user there is no more.
        if (isPullToFresh && isPullToMore && (baseInfo == null
                || baseInfo instanceof NewBaseInfo && ((NewBaseInfo) baseInfo).getList().size() == 0)) {
            pn--;
            Toast.makeText(getApplicationContext(), "亲，没有更多了", Toast.LENGTH_LONG).show();
        }
        // On a null result, a pending pushed battle id is dropped so it is not opened later.
        if (baseInfo == null) {
            PushDataInfo pushDataInfo = Apis.getInstance().getPushDataInfo();
            if (pushDataInfo != null) {
                String battleID = pushDataInfo.getLeiTaiId();
                if (!TextUtils.isEmpty(battleID)) {
                    Apis.getInstance().cleanPushDataInfo();
                }
            }
        }
        if (baseInfo != null && baseInfo.getRequestKey().equals("903015")) {
            newinfo = (NewBaseInfo) baseInfo;
            initListView(newinfo);
            if (newinfo.isTodayFirst()) {
                Intent intent = new Intent(this, DialogActivity.class);
                intent.putExtra("from", "PKQuanActivity");
                intent.putExtra("model", "today");
                intent.putExtra("award", newinfo.getTodayFirstAward());
                startActivity(intent);
            }
            onPush();
            onGameResult();
        } else if (baseInfo != null && baseInfo.getRequestKey().equals("903020")) {
            isCreateZhanBao = false;
            CreateAreanBaseInfo createinfo = (CreateAreanBaseInfo) baseInfo;
            // st 0 adds the local row and deducts 200 beans, as CreateAreanTask does. st 1 shows a
            // toast asking whether a battle already exists. Other values do nothing here.
            if (Integer.parseInt(createinfo.getSt()) == 0) {
                if (createinfo.getRemaintime().equals("24")) {
                    createinfo.setRemaintime("24:00:00");
                }
                NewPKquanInfo pkinfo = new NewPKquanInfo();
                String newGold = String.valueOf(Integer.parseInt(newinfo.getGold()) - 200);
                NumberToPhotoView.AddPhotoToView(this, pkquanMoneny_ll, newGold, NumberToPhotoView.NUMBER_STYLE_WHITE, 25, NumberToPhotoView.NUM_HEIGHT_TYPE_DP);
                Apis.userInfo.setBean(newGold);
                newinfo.setGold(newGold);
                pkinfo.setBattleid(createinfo.getBattleid());
                pkinfo.setImgurl(newinfo.getImgurl());
                pkinfo.setNickname(newinfo.getNickname());
                pkinfo.setIsover("0");
                pkinfo.setRemaintime(createinfo.getRemaintime());
                pkinfo.setNumber("1");
                pkinfo.setIsapply("1");
                pkinfo.setAward(createinfo.getAward());
                pkinfo.setRank("1");
                pkinfo.setIself("1");
                pkinfo.setNewsid("");
                pkinfo.setPlayer(newinfo.getNickname());
                pkinfo.setNewstype("1");
                pkinfo.setNewsnum("0");
                mItemList.add(0, pkinfo);
                HASCREAT = true;
                adapter.notifyDataSetChanged();
            } else if (Integer.parseInt(createinfo.getSt()) == 1) {
                Toast.makeText(this, "创建失败！您是否已经创建过战局？", Toast.LENGTH_SHORT).show();
            }
        }
        if (isPullToFresh) {
            isPullToFresh = false;
            isPullToMore = false;
            listViewToRefresh.onRefreshComplete();
        }
        LogUtil.Verbose("handlerdisplay post", "postDelayed2");
        handler.postDelayed(getNewDatas, refreshTime);
    }

    /**
     * Stops the refresh loop while the screen is hidden. The flag also stops message 1 from
     * rescheduling if a refresh finishes in the meantime. onStop repeats both steps.
     */
    @Override
    protected void onPause() {
        isActivityPause = true;
        handler.removeCallbacks(getNewDatas);
        LogUtil.Verbose("pause removeCallbacks", "removeCallbacks");
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityPause = true;
        handler.removeCallbacks(getNewDatas);
        LogUtil.Verbose("pause removeCallbacks", "removeCallbacks");

    }

    /**
     * Downloads Apis.gifPicURL to MyDownload/pk.gif on external storage. It deletes any old copy
     * first and creates the folder if needed. Failures are printed.
     */
    class GifDownloadTask extends AsyncTask<Void, Integer, Integer> {
        private Context context;

        GifDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                String dirName = Environment.getExternalStorageDirectory() + "/MyDownload/";

                File f = new File(dirName);
                if (!f.exists()) {
                    f.mkdir();
                }

                String newFilename = "pk.gif";
                newFilename = dirName + newFilename;

                File file = new File(newFilename);
                if (file.exists()) {
                    file.delete();
                }

                URL url = new URL(Apis.gifPicURL);
                URLConnection con = url.openConnection();
                int contentLength = con.getContentLength();
                System.out.println("长度 :" + contentLength);
                InputStream is = con.getInputStream();
                byte[] bs = new byte[1024];
                int len;
                OutputStream os = new FileOutputStream(newFilename);
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                }
                isfinish = true;
                os.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Integer integer) {
        }
    }

    /**
     * A tab's own requests get their results here, not in the tab host: the arena's go on to
     * onTabActivityResult and the bean-grant dialog's to BaseActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onTabActivityResult(requestCode, resultCode, data);
    }

    /**
     * An arena reply carries battleid and isApply. The first row with that battle id takes the new
     * isApply and the list redraws, which changes its button label at once. The row moves between
     * groups only at the next sortData. A reply with both values empty is ignored.
     */
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == toAreanResult && data != null) {
            String battleid = data.getStringExtra("battleid");
            String isApply = data.getStringExtra("isApply");
            if (TextUtils.isEmpty(battleid) && TextUtils.isEmpty(isApply)) {
                return;
            }
            for (int i = 0; i < mItemList.size(); i++) {
                if (mItemList.get(i).getBattleid().equals(battleid)) {
                    mItemList.get(i).setIsapply(isApply);
                    adapter.notifyDataSetChanged();

                    LogUtil.Verbose("tag6", "adapter.notifyDataSetChanged()");
                    return;
                }
            }
        }
    }

    private class sortDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            sortData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }


    // Orders the list: others' open battles, own battles with unread news, other own battles, then finished ones
    private void sortData() {
        LogUtil.Verbose("mItemList:", "" + mItemList.size());
        if (mItemList == null || mItemList.size() <= 0) {
            return;
        }
        // First works out each row's unread count, localNewsNum. It is -1 for an ended battle, and
        // the server newstotal minus the stored count when a stored count exists. With no stored
        // count it is 0 for a total of "1" and the total itself above 1. It is 0 when the server
        // sends none. In any other case, or when parsing fails, the row keeps its previous value.
        for (NewPKquanInfo info : mItemList) {
            try {
                if (info.getIsover().equals("1") || info.getRemaintime().equals("0")) {
                    info.setLocalNewsNum(-1);
                } else {
                    DBHelper dbHelper = DBHelper.getInstance(this);
                    String localnewstotal = dbHelper.queryNewsTotal(info.getBattleid());
                    String getnewstotal = info.getNewstotal();
                    if (!TextUtils.isEmpty(getnewstotal)) {
                        int getNewstotal = Integer.parseInt(getnewstotal);
                        if (!TextUtils.isEmpty(localnewstotal)) {
                            int localNewstotal = Integer.parseInt(localnewstotal);
                            info.setLocalNewsNum(getNewstotal - localNewstotal);
                        } else if (getnewstotal.equals("1")) {
                            info.setLocalNewsNum(0);
                        } else if (getNewstotal > 1) {
                            info.setLocalNewsNum(getNewstotal);
                        }
                    } else {
                        info.setLocalNewsNum(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<NewPKquanInfo> list1 = new ArrayList<NewPKquanInfo>();
        List<NewPKquanInfo> list21 = new ArrayList<NewPKquanInfo>();
        List<NewPKquanInfo> list22 = new ArrayList<NewPKquanInfo>();
        List<NewPKquanInfo> list3 = new ArrayList<NewPKquanInfo>();
        // Grouping uses the same own-or-applied test as getView's button label, and each group
        // keeps the rows' current order. Example: with the merge's newest rows at the front, a new
        // open battle by another player lands first in list1. An own battle with server total 8
        // and stored count 3 (5 unread) goes to list21, ahead of own battles with nothing unread.
        for (NewPKquanInfo info : mItemList) {
            if (!info.getNickname().equals(newinfo.getNickname()) && Integer.parseInt(info.getIsapply()) != 1) {
                if (info.getIsover().equals("1") || info.getRemaintime().equals("0")) {
                    list3.add(info);
                } else {
                    list1.add(info);
                }
            } else {
                if (info.getIsover().equals("1") || info.getRemaintime().equals("0")) {
                    list3.add(info);
                } else {
                    if (info.getLocalNewsNum() > 0) {
                        list21.add(info);
                    } else {
                        list22.add(info);
                    }
                }
            }

        }


        // Refilled in place, not replaced, so the adapter's reference stays valid.
        mItemList.clear();
        mItemList.addAll(list1);
        mItemList.addAll(list21);
        mItemList.addAll(list22);
        mItemList.addAll(list3);
        LogUtil.Verbose("mItemList:", "" + mItemList.size());

    }
}
