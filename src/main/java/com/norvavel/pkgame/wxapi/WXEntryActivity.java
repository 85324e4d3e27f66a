/*
 * Shows a share panel for a game score and sends the chosen share through the IWXAPI or the
 * Tencent SDK, then closes itself once a result comes back. onCreate reads the score and picture
 * URL, registers the IWXAPI, wires the panel in initUI and passes the launching intent to
 * handleIntent, so this activity also receives IWXAPI callbacks in onReq and onResp. Each share
 * button shows loadingDialog and builds a link to the share page from the device id, score,
 * encoded app name, uid, version and platform, with one of two descriptions picked at random.
 * Results from either SDK hide the dialog and finish the activity.
 */
package com.norvavel.pkgame.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.activity.BaseActivity;
import com.norvavel.pkgame.service.MobileEduService;
import com.norvavel.pkgame.share.ActionShare;
import com.norvavel.pkgame.share.ShareWebPage;
import com.norvavel.pkgame.util.ImageUtil;
import com.norvavel.pkgame.util.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private LinearLayout mWeixinfriend;
    private LinearLayout mQQFriends;
    private LinearLayout mWeixinPengyouquan;
    private LinearLayout activity_share_qq_qzone_layout;
    private Button share_weixin_cancel;
    /**
     * Created and registered in onCreate before initUI, so every click handler and handleIntent
     * call finds it non-null.
     */
    private IWXAPI api;
    /**
     * Edge length in pixels of the thumbnail; wechatShare scales to a 150x150 square whatever the
     * source aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    Tencent tencent;
    /**
     * Rebuilt on each challengeShare call with imgurl as its only entry, because the Qzone path
     * takes the image URLs as a list.
     */
    ArrayList<String> imageUrls;
    public static String mAppid = "YOUR_QQ_APP_ID";
    private ActionShare shareInstance;
    public static final String SHARE_INSTANCE = "shareInstance";
    public static final String SHARE_TERRACENAME = "terraceName";
    public static final String SHARE_MEDIA_STRING = "sharemedia";
    public static final String PARAMS_SHAREINSTANCE = "share";
    /**
     * Read from the "score" intent extra; if the extra is absent it is null, and string
     * concatenation then puts "&score=null" into the link.
     */
    private String upScore;
    private String imgurl;
    /**
     * Produces a unique request id, e.g. "webpage" followed by the current millisecond count; a
     * null type gives just the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    private void initUI() {
        mWeixinfriend = (LinearLayout) findViewById(Apis.getResIdNew("id", "activity_share_weixin_friend_layout"));
        mQQFriends = (LinearLayout) findViewById(Apis.getResIdNew("id", "activity_share_weixin_friends_layout"));
        mWeixinPengyouquan = (LinearLayout) findViewById(Apis.getResIdNew("id", "share_weixin_pengyouquan_layout"));
        activity_share_qq_qzone_layout = (LinearLayout) findViewById(Apis.getResIdNew("id",
                "activity_share_qq_qzone_layout"));

        share_weixin_cancel = (Button) findViewById(Apis.getResIdNew("id", "activity_share_weixin_cancel"));
        mWeixinPengyouquan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.show();
              // Flag 1 is not 0, so wechatShare sends to the timeline scene; platform "2" marks
              // IWXAPI shares in the link.
              wechatShare(1,"http://games.example/share/share.jsp?","&score="+upScore,"2");
                MobileEduService.getInstance().clientcmdrecord(null, "c10");
            }
        });
        mWeixinfriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.show();
		// Flag 0 selects WXSceneSession, the single-chat scene.
		wechatShare(0,"http://games.example/share/share.jsp?","&score="+upScore,"2");
                MobileEduService.getInstance().clientcmdrecord(null, "c10");
            }
        });
        mQQFriends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // Flag "0" takes the shareToQQ branch; platform "1" marks Tencent SDK shares in
                // the link.
                challengeShare("http://games.example/share/share.jsp?","&score="+upScore,"1","0");
                MobileEduService.getInstance().clientcmdrecord(null, "c100");
            }
        });

        activity_share_qq_qzone_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // Flag "1" takes the shareToQzone branch, which passes the image as a list.
                challengeShare("http://games.example/share/share.jsp?","&score="+upScore,"1","1");
                MobileEduService.getInstance().clientcmdrecord(null, "c100");
            }
        });
        share_weixin_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * linkurl1 must end with "?" and linkurl3 must start with "&", since the other pieces are
     * placed around them to form the query string.
     */
    private void wechatShare(int flag,String linkurl1,String linkurl3,String platform) {

        String name = Apis.getInstance().getAppNameByPackageNameQuan();
        String tempname = " ";
        try {
            // If the encoding is unsupported the name stays " " and the link still gets built.
            tempname = URLEncoder.encode(name, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String linkurl2 = "communityid=" + Apis.getInstance().deviceId;
	String linkurl4 = "&gamename=" + tempname;
	String linkurl5 = "&uid=" + Apis.Uid;
		String linkurl6 = "&sdkvsn=" + Apis.getInstance().PKGAME_VERSION+"&os=1";
		String linkurl7 = "&platform=" + platform;
		// With score "120" and platform "2" this gives
		// share.jsp?communityid=<deviceId>&score=120&gamename=<encoded
		// name>&uid=<Uid>&sdkvsn=<version>&os=1&platform=2.
		String linkurl = linkurl1 + linkurl2 + linkurl3 +linkurl4+linkurl5
				+linkurl6+linkurl7;

		  String wechatdescription=null;
	        // rand is 0 to 9; the odd values 1, 3, 5, 7 and 9 pick the first description and the
	        // even values pick the second, so each appears about half the time.
	        int rand=(int)(Math.random()*10);
	        if(rand%2==1){
	        	wechatdescription="不得高分（"+upScore+"分），我浑身难受";
	        }else {
	        	wechatdescription="高分（"+upScore+"分）几时有，我来玩"+Apis.getInstance().getAppNameByPackageNameQuan();
			}

	  // The thumbnail is read from this fixed file; when it does not exist no request is sent and
	  // only the click's loading dialog and record call take effect.
	  String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/tom_image.jpg";
		 File file=new File(path);
		if (file.exists()) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = linkurl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = name+"";			msg.description = wechatdescription;
			Bitmap bmp = BitmapFactory.decodeFile(path);
			// The filter flag asks for bilinear smoothing while scaling down to the thumbnail.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			// The full-size bitmap is recycled here, so only thumbBmp may be used after this line. An
			// image already 150x150 is its own thumbnail and stays.
			if (thumbBmp != bmp) {
				bmp.recycle();
			}
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// Only 0 maps to the chat scene; any other value goes to the timeline.
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		}
    }



    public void onClick(View v) {
        switch (v.getId()) {
            case 2131099800:
            case 2131099803:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the share object comes from the bundle written by saveInstanceState under
        // the same key.
        if (savedInstanceState != null) {
            shareInstance = (ActionShare) savedInstanceState.get(PARAMS_SHAREINSTANCE);
        } else {
            // On a fresh launch the intent must carry extras, otherwise getExtras() returns null
            // and this line throws.
            shareInstance = (ActionShare) this.getIntent().getExtras().get(PARAMS_SHAREINSTANCE);
        }

        setContentView(Apis.getResIdNew("layout", "copyactivity_share_weixin"));
	imgurl = Apis.getInstance().sharePic;
        upScore = getIntent().getStringExtra("score");
       
	// The IWXAPI must be created and registered before initUI wires the handlers that use it and
	// before handleIntent dispatches to onReq or onResp.
	api = WXAPIFactory.createWXAPI(this, Apis.getInstance().wxAppid);
        api.registerApp(Apis.getInstance().wxAppid);
        initUI();
        api.handleIntent(getIntent(), this);

        // Kept so onActivityResult can hand the Tencent SDK's result back to it.
        tencent = Tencent.createInstance(Apis.pengyouquanAppid, this);

    }
@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return the new intent rather than the one that
        // first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq arg0) {
        // Any incoming request just clears the loading dialog; the activity stays open.
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
        // Success, user cancel and auth denied all close the panel; any other error code leaves it
        // open so another target can be tried.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                loadingDialog.hide();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                loadingDialog.hide();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                loadingDialog.hide();
                finish();
                break;
            default:
                break;
        }

    }



    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * 保存存储的数据信息。
     */
    public void saveInstanceState(Bundle savedInstanceState) {
        // Writes under PARAMS_SHAREINSTANCE, the key onCreate reads back when savedInstanceState
        // is not null.
        savedInstanceState.putSerializable(PARAMS_SHAREINSTANCE, shareInstance);
    }

    // 异步任务来生成平台的请求信息。
    private class WXReqTask extends AsyncTask<ActionShare, Void, SendMessageToWX.Req> {

        /**
         * Target scene, applied to the request on the UI thread after the background work
         * finishes.
         */
        private int scene;

        public WXReqTask(int scene) {
            this.scene = scene;
        }

        /**
         * Runs off the UI thread because building the thumbnail fetches an image from a web URL.
         */
        protected SendMessageToWX.Req doInBackground(ActionShare... params) {
            ActionShare mShareInstance = params[0];
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            WXMediaMessage mediaMessage = new WXMediaMessage();
            // Only ShareWebPage content fills the message; any other share type yields an empty
            // message that still gets a transaction id.
            if (mShareInstance.getShare() instanceof ShareWebPage) {
                WXWebpageObject webpage = new WXWebpageObject();
                ShareWebPage share = (ShareWebPage) mShareInstance.getShare();
                webpage.webpageUrl = share.getLink();
                mediaMessage.mediaObject = webpage;
                mediaMessage.thumbData = ImageUtil.getBitmapFromWebUrl(share.getUrl());
                mediaMessage.title = share.getTitle();
                mediaMessage.description = share.getDescription();
            }
            // getShare() must be non-null here, since it is dereferenced for the type even outside
            // the ShareWebPage branch.
            req.transaction = buildTransaction(mShareInstance.getShare().getShareType());
            req.message = mediaMessage;
            return req;
        }

        protected void onPostExecute(SendMessageToWX.Req result) {
            super.onPostExecute(result);
            // 去除加载信息。
            loadingDialog.hide();
            // Scene is set here rather than in doInBackground, so the request only becomes
            // complete on the UI thread just before sendReq.
            result.scene = this.scene;
            api.sendReq(result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding lets the Tencent SDK deliver the result to the BaseUiListener passed to
        // shareToQQ or shareToQzone; the activity then finishes whatever the result.
        if (tencent != null)
            tencent.onActivityResult(requestCode, resultCode, data);
        this.finish();
    }

    /**
     * Every outcome hides the dialog and finishes the activity; only a completed share records
     * "c101".
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            MobileEduService.getInstance().clientcmdrecord(null, "c101");
            if (loadingDialog != null)
                loadingDialog.hide();
            WXEntryActivity.this.finish();
        }

        @Override
        public void onError(UiError e) {
            if (loadingDialog != null)
                loadingDialog.hide();
            WXEntryActivity.this.finish();
        }

        @Override
        public void onCancel() {
            if (loadingDialog != null)
                loadingDialog.hide();
            WXEntryActivity.this.finish();
        }
    }
    /**
     * flag must not be null; "0" shares to QQ, "1" to Qzone, and any other value sends nothing.
     */
    public void challengeShare(String linkurl1,String linkurl3,String platform,String flag){

        String	name=Apis.getInstance().getAppNameByPackageNameQuan();
		imageUrls=new ArrayList<String>();
		imageUrls.add(imgurl);
		String tempname = " ";
		try {
			tempname = URLEncoder.encode(
					name
					, "GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String linkurl2 = "communityid=" + Apis.getInstance().deviceId;
		String linkurl4 = "&gamename=" + tempname;
		String linkurl5 = "&uid=" + Apis.Uid;
		String linkurl6 = "&sdkvsn=" + Apis.getInstance().PKGAME_VERSION+"&os=1";
		String linkurl7 = "&platform=" + platform;
		String linkurl = linkurl1 + linkurl2 + linkurl3 +linkurl4+linkurl5
				+linkurl6+linkurl7;
		LogUtil.Verbose("tag  http", linkurl);

        String summary=null;
        int rand=(int)(Math.random()*10);
        if(rand%2==1){
        	summary="不得高分（"+upScore+"分），我浑身难受";
        }else {
        	summary="高分（"+upScore+"分）几时有，我来玩"+Apis.getInstance().getAppNameByPackageNameQuan();
		}
        // Both branches send req_type 1, the title, summary and targetUrl; only the QQ branch adds
        // a single imageUrl string, appName and cflag.
        if(flag.equals("0")) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", name+"");
            params.putString("summary", summary);
            params.putString("targetUrl", linkurl);
            params.putString("imageUrl", imgurl);
            params.putString("appName",
                    Apis.getInstance().Appname);
            params.putInt("cflag", 2);
            tencent.shareToQQ(this, params, new BaseUiListener());

        }else if(flag.equals("1")) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", name+"");
            // Qzone reads imageUrl as a string list, which is why imageUrls wraps imgurl.
            params.putStringArrayList("imageUrl", imageUrls);
            params.putString("summary", summary
            );
            params.putString("targetUrl", linkurl);
            tencent.shareToQzone(this, params, new BaseUiListener());

        }
    }
    @Override
	protected void onResume() {
		// Hiding the dialog on resume clears it when the user comes back from a share screen
		// without a callback having hidden it.
		super.statisticStartPage("smzj","WXEntryActivity" , "", "分享界面");

		if (loadingDialog != null) {
			loadingDialog.hide();
		}
		super.onResume();
	}
}
