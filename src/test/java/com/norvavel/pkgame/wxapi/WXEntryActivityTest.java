/*
 * Drives the share screen through each share control and checks what reaches the WeChat and
 * Tencent SDK classes. Each tap builds a new activity from the same intent, a web-page share with
 * score 88, clicks one view found by resource name and returns the screen so the test can check it
 * finished. The SDK classes keep their last request in static fields (WXAPIFactory.lastRequest,
 * Tencent.lastTarget and lastParams), which the asserts read after each tap.
 */
package com.norvavel.pkgame.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.share.ActionShare;
import com.norvavel.pkgame.share.ShareWebPage;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/** Opens the share screen as the upload-completed dialog does and taps one control. */
	private WXEntryActivity tap(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		intent.putExtra("share", new ActionShare(new ShareWebPage("http://games.example/share/share.jsp?score=88",
				Apis.sharePic, "PK社区", "88")));
		intent.putExtra("score", "88");
		// setup() runs the activity up to resumed, so its controls are inflated before the lookup.
		WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		screen.findViewById(Apis.getResIdNew("id", id)).performClick();
		return screen;
	}

	private static String wechatLink(int scene) {
		// Takes the last WeChat send, checks its scene (chat or timeline) and returns the page
		// link it carried.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals(scene, req.scene);
		return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
	}

	@Test
	public void sharesTheScoreToWeChatQQAndQzoneOrCancels() throws Exception {
		// The share link is expected to carry Apis.deviceId as communityid, hence sh-1 in the
		// first assert.
		Apis.cpContext = RuntimeEnvironment.getApplication();
		Apis.deviceId = "sh-1";
		// the thumbnail PKQuanActivity's GetIconTask downloads from Apis.sharePic
		File thumb = new File(Environment.getExternalStorageDirectory(), "tom_image.jpg");
		// A 200 by 200 JPEG is written to tom_image.jpg on external storage before any tap, so
		// every share finds the thumbnail file in place.
		thumb.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(thumb)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		assertTrue(tap("activity_share_weixin_friend_layout").isFinishing());
		assertTrue(wechatLink(SendMessageToWX.Req.WXSceneSession).contains("communityid=sh-1&score=88&"));
		tap("share_weixin_pengyouquan_layout");
		assertTrue(wechatLink(SendMessageToWX.Req.WXSceneTimeline).endsWith("&platform=2"));

		// This control's share goes to QQ: the recorded target is qq and the targetUrl carries the
		// score; the Qzone control sends Apis.sharePic as its first image.
		assertTrue(tap("activity_share_weixin_friends_layout").isFinishing());
		assertEquals("qq", Tencent.lastTarget);
		assertTrue(Tencent.lastParams.getString("targetUrl").contains("&score=88&"));
		tap("activity_share_qq_qzone_layout");
		assertEquals("qzone", Tencent.lastTarget);
		assertEquals(Apis.sharePic, Tencent.lastParams.getStringArrayList("imageUrl").get(0));

		// Cancel must only close the screen.
		assertTrue(tap("activity_share_weixin_cancel").isFinishing());
	}
}
