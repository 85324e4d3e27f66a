/*
 * Shows one flash-sale item and takes the user through qualifying for it, joining the sale when it
 * opens and seeing the result, with an optional nickname and avatar edit. Sale data and timing
 * come from the SeckillManage singleton. initData reads its detail info, fills the price and
 * description views, and registers a listener whose callbacks update the countdown and call
 * initSeckillButton to redraw the main button. A click on that button branches on the manager's
 * flags and the qualification state, then starts a BaoMing task on NetWorkTools whose reply
 * updates the button, the bean balance or a result dialog. Avatar editing chains camera or
 * gallery, crop and upload through startActivityForResult request codes, and these steps share
 * protraitPath, protraitFile and the Uri fields.
 */
package com.norvavel.pkgame.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.dialog.ModifyUserInfoView;
import com.norvavel.pkgame.dialog.MyPageDialogAlert;
import com.norvavel.pkgame.dialog.SeckillResultView;
import com.norvavel.pkgame.dialog.SetIconViewNew;
import com.norvavel.pkgame.network.NetWorkTools;
import com.norvavel.pkgame.seckill.SeckillDetailInfo;
import com.norvavel.pkgame.seckill.SeckillManage;
import com.norvavel.pkgame.service.MobileEduService;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.util.FileUtils;
import com.norvavel.pkgame.util.ImageUtil;
import com.norvavel.pkgame.util.LogUtil;
import com.norvavel.pkgame.util.StringUtil;
import com.norvavel.pkgame.view.NumberToPhotoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 秒杀页面
 */
public class SecKillActivity extends BaseActivity {
	/**
	 * Holds the bean balance drawn as digit images; BaoMing redraws it after a successful
	 * registration deducts the cost.
	 */
	private LinearLayout llDouCoin;
	// 时间文字
	private LinearLayout llTime;
	private TextView tvTitle;
	private TextView tvSeckillTitle;
	private TextView tvEnter;
	private TextView tvCostInfo;
	private ImageView ivEnter;
	private TextView tvSecKillPrice;
	private TextView tvNormalPrice;
	private TextView tvStep3;
	private ImageView ivBack;
	private ImageView ivDetail;
	private TextView tv_enter_11;
	private TextView tv_enter_22;
	private TextView tv_enter_33;
	private TextView tv_enter_44;

	/**
	 * Shared by the result dialog and the nickname dialog, so it holds whichever of them was built
	 * last; ModifyTask dismisses whatever it points to at that moment.
	 */
	private Dialog mDialog;

	/**
	 * Set from the manager in initData and replaced in onDataChange. Every button branch reads
	 * isState() and getGold() from it.
	 */
	private SeckillDetailInfo mSeckillDetailInfo;
	/** Follows the sale manager while the screen lives; removed in onDestroy. */
	private SeckillManage.SeckillManageListener seckillManageListener;

	// 秒杀接口参数
	private final int TAG_REG = 0;
	/**
	 * Request kinds for BaoMing.execute, next to TAG_REG (0). TAG_RESULT asks for the sale
	 * outcome, and TAG_MORE_RESULT sends both the current and the "more" sale ids.
	 */
	private final int TAG_RESULT = 1;
	private final int TAG_MORE_RESULT = 2;
	/**
	 * Server state codes compared with result.getState() in BaoMing.onPostExecute. Any value other
	 * than success, repeat or gold-insufficient falls through to the network-problem toast.
	 */
	private final String STATE_FAULT = "0";
	private final String STATE_SUCCESS = "1";
	private final String STATE_RPEAT = "2";
	private final String STATE_GOLD_INSUFFICIENT = "3";

	/**
	 * Kept as a field so uploadNewPhoto can show the new avatar in the edit dialog if that dialog
	 * was built.
	 */
	private ModifyUserInfoView modifyUserInfoView;

	/**
	 * 头像操作
	 */
	private SetIconViewNew mSetIconViewNew;
	// 头像dialog
	private Dialog touxiangDialog;
	// 拍照
	public static final int IMAGE_CAPTURE = 181;
	// 本地
	public static final int IMAGE_LOCAL = 182;
	// sdcard
	public static final int IMAGE_BYSDCARD = 183;
	/**
	 * 文件保存位置
	 */
	private final static String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/PKgame/Portrait/";
	// 头像圖片路径
	private String protraitPath;
	// 头像圖片文件
	private File protraitFile;
	// 头像Bitmap
	private Bitmap protraitBitmap;
	/**
	 * origUri is the camera output file and later the crop input. cropUri is repointed by both
	 * temp-file methods, and the last call decides the file that uploadNewPhoto reads.
	 */
	private Uri origUri;
	private Uri cropUri;
	/**
	 * Pixel width and height requested from the crop activity, which gives a 720 x 720 square
	 * because the aspect ratio is 1:1.
	 */
	private static final int CROP = 720;
	/**
	 * The current sale's flashsaleMoreId, added as "id=" to every statistics call. It stays null
	 * when initData skips filling the views.
	 */
	private String codeId;
	private Timer timer;
	private TextView tvHour;
	private TextView tvMinute;
	private TextView tvSecond;
	private TextView tvSeckTime;
	private TextView tvSeckTimeInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Apis.getResIdNew("layout", "activity_seckill_z"));
		// Views must be looked up before initClick attaches listeners and before initData writes
		// prices and text into them.
		this.initView();
		this.initClick();
		this.initData();

		// The nickname dialog opens on entry until ModifyTask reports a successful rename.
		if (!SeckillManage.getInstence().isModifyName())
			showModifyUserInfo();

		addActivityFromList(this);
	}

	private void initView() {
		// Resource ids are resolved by name through Apis.getResIdNew, so these strings must match
		// the names in the layout.
		this.tvTitle = (TextView) this.findViewById(Apis.getResIdNew("id", "tv_title"));
		this.tvSeckillTitle = (TextView) this
				.findViewById(Apis.getResIdNew("id", "tv_seckill_title"));
		this.tvEnter = (TextView) this.findViewById(Apis.getResIdNew("id", "tv_enter"));
		this.tvCostInfo = (TextView) this.findViewById(Apis.getResIdNew("id", "tv_cost_info"));
		this.ivEnter = (ImageView) this.findViewById(Apis.getResIdNew("id", "iv_enter"));
		this.tvSecKillPrice = (TextView) this.findViewById(Apis.getResIdNew("id",
				"tv_seckill_price"));
		this.tvNormalPrice = (TextView) this.findViewById(Apis.getResIdNew("id", "tv_normal_price"));

		this.tvStep3 = (TextView) this.findViewById(Apis.getResIdNew("id", "tv_step3"));

		this.ivBack = (ImageView) this.findViewById(Apis.getResIdNew("id", "rb_back"));
		this.ivDetail = (ImageView) this.findViewById(Apis.getResIdNew("id", "iv_seckill_icon"));
		this.llDouCoin = (LinearLayout) this.findViewById(Apis.getResIdNew("id", "list_dounum_ll"));

		this.llTime = (LinearLayout) this.findViewById(Apis.getResIdNew("id", "ll_time"));

		this.tvHour = (TextView) this.findViewById(Apis.getResIdNew("id", "tv_hour"));
		this.tvMinute = (TextView) this.findViewById(Apis.getResIdNew("id", "tv_minute"));
		this.tvSecond = (TextView) this.findViewById(Apis.getResIdNew("id", "tv_second"));
		this.tvSeckTime = (TextView) this.findViewById(Apis.getResIdNew("id", "tv_seckill_time"));
		this.tvSeckTimeInfo = (TextView) this
				.findViewById(Apis.getResIdNew("id", "tv_seckill_time_info"));

	}

	private void startFinishTimer() {
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				finished();
				finishActivity();
			}
		};
		timer.schedule(timerTask, 200, 1000);
	}

	private void initData() {

		// The manager is restarted before its detail info is read, so the info and the listener
		// callbacks below follow the fresh start.
		SeckillManage.getInstence().reloadStart();

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		mSeckillDetailInfo = SeckillManage.getInstence().getSeckillDetailInfo();

		// The listener is stored in a field because onDestroy must pass the same instance to
		// removeSeckillManageListener.
		SeckillManage.getInstence().addSeckillManageListener(
				seckillManageListener = new SeckillManage.SeckillManageListener() {

					@Override
					public void onStop(SeckillDetailInfo seckillInfo) {
						initSeckillButton();
					}

					@Override
					public void onStart(SeckillDetailInfo seckillInfo, long second) {
						// The cast binds before the division. For second = 3725: hour = 3725 /
						// 3600 = 1, 3725 % 3600 = 125, min = 125 / 60 = 2 and sec = 125 % 60 = 5,
						// shown as 01:02:05.
						int hour = (int) second / 3600;
						int sec = (int) second % 3600 % 60;
						int min = (int) second % 3600 / 60;

						LogUtil.Verbose("tag", "time:" + second + "//minute:" + min + "//second:"
								+ sec);

						tvHour.setText(getDoubleString(hour));
						tvMinute.setText(getDoubleString(min));
						tvSecond.setText(getDoubleString(sec));

						// A non-empty date string from the manager replaces the ticking countdown
						// with that text; an empty one shows the hour, minute and second boxes.
						if (!TextUtils.isEmpty(SeckillManage.getInstence().getDateString())) {

							tvSeckTime.setText("");
							llTime.setVisibility(View.GONE);
							tvSeckTimeInfo.setText(SeckillManage.getInstence().getDateString());

						} else {

							tvSeckTime.setText("秒杀倒计时");
							llTime.setVisibility(View.VISIBLE);
							tvSeckTimeInfo.setVisibility(View.GONE);

						}
					}

					@Override
					public void onTimerOut(SeckillDetailInfo seckillInfo) {
						initSeckillButton();
					}

					@Override
					public void onDataChange(SeckillDetailInfo seckillInfo) {
						mSeckillDetailInfo = seckillInfo;
						initSeckillButton();
					}
				});

		try {
			// Views are filled only when the info exists and its status code is "0". Any exception
			// from the nested getters closes the screen instead of showing a half-filled page.
			if (mSeckillDetailInfo != null && mSeckillDetailInfo.getSt().equals("0")) {

				codeId = mSeckillDetailInfo.getCurrentSeckillInfo().getFlashsaleMoreId();

				LogUtil.Verbose("tag", "mSeckillDetailInfo.getGold():"
						+ mSeckillDetailInfo.getGold());

				// The struck-through span covers the whole string, so the currency sign is crossed
				// out together with the original price.
				SpannableString msp = new SpannableString("￥"
						+ mSeckillDetailInfo.getCurrentSeckillInfo().getPrimeCost());
				msp.setSpan(new StrikethroughSpan(), 0, msp.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvNormalPrice.setText(msp);

				tvSecKillPrice.setText("￥"
						+ mSeckillDetailInfo.getCurrentSeckillInfo().getPrice());

				tvStep3.setText(mSeckillDetailInfo.getCurrentSeckillInfo().getRemark());
				LogUtil.Verbose("tag", mSeckillDetailInfo.getCurrentSeckillInfo().getRemark());
				tvTitle.setText(mSeckillDetailInfo.getCurrentSeckillInfo().getName());

				tvSeckillTitle.setText(mSeckillDetailInfo.getCurrentSeckillInfo().getName());
				imageLoader.displayImage(mSeckillDetailInfo.getCurrentSeckillInfo()
						.getImageDetail(), ivDetail, options);

				// 秒杀按钮
				initSeckillButton();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	@Override
	protected void onResume() {
		// codeId is still null here if initData did not reach the branch that sets it.
		statisticStartPage("smzj", "SeckillActivity", "id=" + codeId,
				"秒杀页面");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Without this the singleton would keep calling back into views of a destroyed activity.
		SeckillManage.getInstence().removeSeckillManageListener(seckillManageListener);
		super.onDestroy();
	}

	/**
	 * Redraws the main button in two passes. The first chooses text and background from the
	 * qualification state (isState) and the manager's time-out and end flags. The second overrides
	 * the result when the user has already taken part, or shows either the start date or the
	 * countdown while not timed out.
	 */
	private void initSeckillButton() {
		// Qualified: before time-out the countdown stays visible; after it the button becomes the
		// "0元秒杀" action.
		if (mSeckillDetailInfo.isState()) {
			if (SeckillManage.getInstence().isSeckillTimeOut()) {
				llTime.setVisibility(View.GONE);
				tvEnter.setText("0元秒杀");
				tvEnter.setBackgroundResource(Apis.getResIdNew("drawable", "btn_seckill"));
				tvCostInfo.setText("拼网速拼运气拼人品");
				tvSeckTime.setText("");
			} else {
				llTime.setVisibility(View.VISIBLE);
				tvSeckTime.setText("秒杀倒计时");
				tvEnter.setBackgroundResource(Apis.getResIdNew("drawable", "btn_seckill"));
				tvCostInfo.setText("看准时间 摆好姿势");
			}
		} else {

			// Not qualified: before time-out, or after time-out while the sale has not ended, the
			// button offers registration and shows the bean cost from getGold().
			if (!SeckillManage.getInstence().isSeckillTimeOut()) {

				tvEnter.setText("获取秒杀资格");
				tvCostInfo.setText("需要花费您" + mSeckillDetailInfo.getGold() + "豆");
				llTime.setVisibility(View.VISIBLE);
				tvEnter.setBackgroundResource(Apis.getResIdNew("drawable", "seckill_bt_bg"));
			} else {
				// After time-out with the sale ended, registration is shown as closed and the
				// button stops taking clicks.
				if (SeckillManage.getInstence().isSeckillEnd()) {
					llTime.setVisibility(View.GONE);
					tvSeckTime.setText("");
					tvEnter.setText("秒杀结束");
					tvEnter.setClickable(false);
				} else {
					tvEnter.setText("获取秒杀资格");
					tvEnter.setBackgroundResource(Apis.getResIdNew("drawable", "seckill_bt_bg"));
					tvCostInfo.setText("需要花费您" + mSeckillDetailInfo.getGold() + "豆");
					llTime.setVisibility(View.VISIBLE);
				}
			}

		}

		// Already taking part wins over every case above: the text, the grey background and the
		// disabled click are set last.
		if (SeckillManage.getInstence().isSeckill()) {
			tvEnter.setText("您已经秒杀过");
			tvEnter.setBackgroundResource(Apis.getResIdNew("drawable", "btn_no_seckill"));
			tvEnter.setClickable(false);
		} else {
			// Same date-or-countdown choice as the listener's onStart, repeated here so the view
			// is right even before the first tick.
			if (!SeckillManage.getInstence().isSeckillTimeOut()) {

				if (!TextUtils.isEmpty(SeckillManage.getInstence().getDateString())) {
					tvSeckTime.setText("秒杀开始时间");
					llTime.setVisibility(View.GONE);
					tvSeckTimeInfo.setVisibility(View.VISIBLE);
					tvSeckTimeInfo.setText(SeckillManage.getInstence().getDateString());
				} else {
					tvSeckTime.setText("秒杀倒计时");
					llTime.setVisibility(View.VISIBLE);
					tvSeckTimeInfo.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Pads to two digits for the clock boxes: 7 gives "07", and 12 stays "12".
	 */
	private String getDoubleString(int time) {
		return time < 10 ? "0" + time : String.valueOf(time);
	}

	private void initClick() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SecKillActivity.this.finish();
			}
		});

		tvEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Before time-out: an unqualified user is first sent to the nickname dialog if
				// needed and otherwise registered; a qualified user only gets a "wait" toast.
				if (!SeckillManage.getInstence().isSeckillTimeOut()) {
					if (!mSeckillDetailInfo.isState()) {
						if (!SeckillManage.getInstence().isModifyName()) {
							showModifyUserInfo();
							statisticEvent("smzj", "baomingClickModifyName",
									"id=" + codeId, "点击秒杀报名修改昵称");
						} else {
							new BaoMing().execute(TAG_REG);
							statisticEvent("smzj", "baomingClick",
									"id=" + codeId, "点击秒杀报名");
						}
					} else {
						Toast.makeText(SecKillActivity.this, "亲，再等一会哦！",
								Toast.LENGTH_SHORT).show();
						statisticEvent("smzj", "miaoshaClickNoStart",
								"id=" + codeId, "点击秒杀_未开始");
					}
				} else {

					// After time-out: an unqualified user either learns that registration closed
					// (the button is then redrawn) or registers late; a qualified user takes part.
					if (!mSeckillDetailInfo.isState()) {
						if (SeckillManage.getInstence().isSeckillEnd()) {
							Toast.makeText(SecKillActivity.this, "报名已经结束了，下次赶早",
									Toast.LENGTH_SHORT).show();
							statisticEvent("smzj", "miaoshaClickJieShuBaoMing",
									"id=" + codeId, "点击秒杀_已经结束报名");
							initSeckillButton();
						} else {
							new BaoMing().execute(TAG_REG);
							statisticEvent("smzj", "baomingClick",
									"id=" + codeId, "点击秒杀报名");
						}
					} else {
						SecKillActivity.this.statisticEvent("smzj", "miaoshaClick",
								"id=" + codeId, "点击秒杀");
						// A flash flag of "1" asks the server for the outcome. Any other value
						// shows the failure dialog at once, without a network call.
						if (mSeckillDetailInfo.getCurrentSeckillInfo().getFlashFlag().equals("1")) {
							new BaoMing().execute(TAG_RESULT);
						} else {
							showSeckill(false);
						}
					}
				}

			}
		});
	}

	private void finished() {
		finish();
	}

	private void showSeckill(boolean flag) {
		// The flag is set before the dialog is built, so initSeckillButton already shows the
		// "already taken part" state behind it.
		SeckillManage.getInstence().setSeckill(true);
		initSeckillButton();
		try {
			// flag true builds the success dialog and false the "missed it" one. Each gets its own
			// detail-button action.
			final SeckillResultView seckillResultView = new SeckillResultView(this);
			if (!flag) {
				seckillResultView.setText("没秒杀到", "主人 别桑心", "后面还有意外的惊喜哦",
						"去看看");

				seckillResultView
						.setDeatilBtnOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(SecKillActivity.this,
										SecKillMoreActivity.class);
								startActivity(intent);
								mDialog.dismiss();
								SecKillActivity.this.statisticEvent("smzj", "miaoshaShiBaiClick",
										"id=" + codeId, "秒杀成功点击查看优惠");
							}
						});
			} else {
				seckillResultView.setText("恭喜您秒杀成功", "", "请点击领取按钮进行领取", "领取");
				seckillResultView
						.setDeatilBtnOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								SecKillActivity.this.statisticEvent("smzj", "miaoshaChengGongClick",
										"id=" + codeId, "秒杀成功点击确定");
								// Only a non-empty prize code is reported to Apis and closes the
								// screen. With an empty code the dialog is just dismissed.
								if (!TextUtils.isEmpty(mSeckillDetailInfo.getCurrentSeckillInfo()
										.getCode())) {
									Apis.getInstance().seckillFreeSucceeded(
											mSeckillDetailInfo.getCurrentSeckillInfo().getCode());
									finished();
									finishActivity();
								}
								mDialog.dismiss();
							}
						});
			}

			// Not cancelable by touching outside; the dialog closes through its button.
			mDialog = getViewDialog(seckillResultView, false, false);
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
	 * 异步提交秒杀报名
	 */

	class BaoMing extends AsyncTask<Integer, Void, BaseInfo> {

		/**
		 * Written in doInBackground and read in onPostExecute to choose how the shared BaseInfo
		 * reply is handled.
		 */
		private int tag;

		@Override
		protected void onPreExecute() {
			if (loadingDialog != null)
				loadingDialog.show();
			super.onPreExecute();
		}

		@Override
		protected BaseInfo doInBackground(Integer... params) {
			// A missing parameter or an unknown tag returns null, and onPostExecute then shows the
			// network-problem toast.
			if (params.length > 0) {
				tag = params[0];
				if (tag == TAG_REG) {
					return NetWorkTools.getInstance()
							.getSeckillReg(
									mSeckillDetailInfo.getCurrentSeckillInfo()
											.getFlashsaleMoreId());
				} else if (tag == TAG_RESULT) {
					return NetWorkTools.getInstance().getSeckillResult(
							mSeckillDetailInfo.getCurrentSeckillInfo()
									.getFlashsaleMoreId());
				} else if (tag == TAG_MORE_RESULT) {
					return NetWorkTools.getInstance().getSeckillMoreResult(
							mSeckillDetailInfo.getCurrentSeckillInfo().getFlashsaleMoreId(),
							mSeckillDetailInfo.getMoreSeckillInfo().getFlashsaleMoreId());
				}
			}
			// TAG_MORE_RESULT replies reach onPostExecute, but no branch there handles them beyond
			// hiding the loading dialog.
			return null;
		}

		@Override
		protected void onPostExecute(BaseInfo result) {
			// Every request kind needs a non-empty status of "0". Anything else, including null,
			// counts as a network failure.
			if (result != null && !TextUtils.isEmpty(result.getSt()) && result.getSt().equals("0")) {
				if (tag == TAG_REG) {
					// Both a new registration and a repeat one grant the qualification. Only a new
					// one deducts the bean cost locally; a repeat one paid it before.
					if (result.getState().equals(STATE_SUCCESS) || result.getState().equals(STATE_RPEAT)) {
						mSeckillDetailInfo.setState(true);
						tvEnter.setText("秒杀");
						tvCostInfo.setText("拼网速拼运气拼人品");
						
						if (result.getState().equals(STATE_SUCCESS)) {
							try {
								// Example: a balance of "500" and a cost of "100" leave 400, which
								// is stored back as a string and redrawn. A parse failure is
								// swallowed, and the balance and display stay as they were.
								int userdou = Integer.valueOf(Apis.userInfo.getGoldaward())
										- Integer.valueOf(mSeckillDetailInfo
												.getGold());
								Apis.userInfo.setGoldaward(String.valueOf(userdou));
								NumberToPhotoView.AddPhotoToView(SecKillActivity.this, llDouCoin,
										Apis.userInfo.getGoldaward(),
										NumberToPhotoView.NUMBER_STYLE_WHITE, 20,
										NumberToPhotoView.NUM_HEIGHT_TYPE_SP);
							} catch (Exception e) {
							}
						}
						// The background follows the manager's time-out flag: the active style
						// after time-out, the disabled style before it.
						if (SeckillManage.getInstence().isSeckillTimeOut()) {
							tvEnter.setBackgroundResource(Apis.getResIdNew("drawable",
									"btn_seckill"));
						} else {
							tvEnter.setBackgroundResource(Apis.getResIdNew("drawable",
									"btn_no_seckill"));
						}
						Toast.makeText(SecKillActivity.this, "您已经获取秒杀资格",
								Toast.LENGTH_LONG).show();
					} else if (result.getState().equals(STATE_GOLD_INSUFFICIENT)) {
						Toast.makeText(SecKillActivity.this, "很遗憾，您的pk豆不足，报名失败！",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(SecKillActivity.this, "你的网络好像有点问题，过一会再试试！",
								Toast.LENGTH_SHORT).show();
					}
				} else if (tag == TAG_RESULT) {
					if (result.getState().equals(STATE_SUCCESS)) {
						showSeckill(true);
					} else {
						showSeckill(false);
					}
				}
			} else {
				Toast.makeText(SecKillActivity.this, "你的网络好像有点问题，过一会再试试！", Toast.LENGTH_LONG)
						.show();
			}
			// Runs for every outcome, so the loading dialog shown in onPreExecute never stays up.
			if (loadingDialog != null) {
				loadingDialog.hide();
				LogUtil.Verbose("tag", "hide");
			}
			super.onPostExecute(result);
		}
	}

	private void showModifyUserInfo() {
		try {
			// Builds the nickname and avatar dialog. The avatar falls back to the friend_moren
			// drawable while loading, for an empty URL or on failure. Any exception is printed and
			// no dialog appears.
			modifyUserInfoView = new ModifyUserInfoView(this);

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.showStubImage(Apis.getResIdNew("drawable", "friend_moren"))
					.showImageForEmptyUri(
							Apis.getResIdNew("drawable", "friend_moren"))
					.showImageOnFail(
							Apis.getResIdNew("drawable", "friend_moren"))
					.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			imageLoader.displayImage(Apis.userInfo.getImgUrl(),
					modifyUserInfoView.mUserImageView, options);
			if (!TextUtils.isEmpty(Apis.userInfo.getNickName()))
				modifyUserInfoView.mEditTextName.setText(Apis.userInfo.getNickName());
			modifyUserInfoView.mUserImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showSetIconDialog();
				}
			});

			modifyUserInfoView
					.setDeatilBtnOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The sex value is whatever the view's strSex field holds when confirm
							// is pressed. An empty name blocks the request with a toast.
							String userName = modifyUserInfoView.mEditTextName.getEditableText()
									.toString();
							String sex = modifyUserInfoView.strSex;
							if (!TextUtils.isEmpty(userName)) {
								new ModifyTask().execute(userName, sex);
							} else {
								Toast.makeText(SecKillActivity.this, "用户名不能为空",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			// Stored in mDialog so a successful ModifyTask can close it. Unlike the result dialog,
			// it can be dismissed by touching outside.
			mDialog = getViewDialog(modifyUserInfoView, true, false);
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Dialog getViewDialog(View view, boolean isCancelable, boolean flag) {
		// A reused view is detached by clearing its old parent. That parent, if any, must be a
		// LinearLayout or the cast throws.
		LinearLayout parent = (LinearLayout) view.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		MyPageDialogAlert dialog = new MyPageDialogAlert(this, isCancelable);
		dialog.setView(view);
		// Back always cancels; isCancelable only controls the constructor flag and touching
		// outside.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(isCancelable);
		// The view's tag points back to its dialog for code that only holds the view.
		view.setTag(dialog);
		return dialog;
	}

	private void showSetIconDialog() {

		statisticEvent("smzj", "gengGaiTouXiangClick", "id=" + codeId,
				"我的点击修改-头像");

		mSetIconViewNew = new SetIconViewNew(this);
		mSetIconViewNew.setCameraBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				statisticEvent("smzj", "paizhaoClick", "id=" + codeId,
						"我的-修改头像--选择拍照");

				// The camera needs mounted external storage because the photo is written to
				// FILE_SAVEPATH.
				if (SecKillActivity.checkSDCard())
					takePhoto();
				else {
					Toast.makeText(SecKillActivity.this, "没有sd卡，无法启动相机",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		mSetIconViewNew.setPhotoBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				statisticEvent("smzj", "tuPianClick", "id=" + codeId,
						"我的-修改头像--选择图片");

				// A chooser for any image content; the picked Uri comes back under IMAGE_LOCAL.
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				startActivityForResult(Intent.createChooser(intent, "选择图片"), IMAGE_LOCAL);
			}
		});

		// Kept in touxiangDialog so the crop result can dismiss it after the upload starts.
		touxiangDialog = getViewDialog(mSetIconViewNew, true, false);
		touxiangDialog.show();
	}

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {

		// The camera writes the full image to the file Uri prepared by getCameraTempFile.
		// onActivityResult then crops that file through origUri.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, IMAGE_CAPTURE);

	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	@SuppressLint("SimpleDateFormat")
	private Uri getCameraTempFile() {
		Uri cameraUri;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The portrait folder is created on first use.
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String timestamp = format.format(new Date());
			// The name is the prefix plus a 14-digit local timestamp, so two captures in the same
			// second map to the same file.
			String filename = "osc_camera_" + timestamp + ".jpg";

			protraitPath = FILE_SAVEPATH + filename;
			protraitFile = new File(protraitPath);

			// The camera file becomes origUri, cropUri and protraitPath at once. startActionCrop
			// later repoints protraitPath to the cropped copy.
			cropUri = Uri.fromFile(protraitFile);
			this.origUri = this.cropUri;
			cameraUri = this.cropUri;
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
			cameraUri = null;
		}
		return cameraUri;
	}

	/**
	 * 开启截图功能
	 */
	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");// 打开截图界面
		intent.setDataAndType(data, "image/*");
		// getUploadTempFile also repoints protraitPath and protraitFile to the crop output, which
		// is the file uploadNewPhoto later reads.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));// 输出的文件的路径
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// X方向上的比例
		intent.putExtra("aspectY", 1);// Y方向上的比例
		// 一下两项是图片截图的大小，这里设置的是720
		intent.putExtra("outputX", CROP);
		// Together with the 1:1 aspect extras this asks for a 720 x 720 result scaled up if
		// needed. Support for these extras depends on the crop activity that handles the intent.
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("noFaceDetection", true);// 不启用脸部识别

		startActivityForResult(intent, IMAGE_BYSDCARD);// 请求码(用来区分请求从哪里启动）
	}

	public static boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 接收返回到的内容(类似于广播的接收器） 返回的图片分别进行处理 根据不同的请求码返回结果数据进行处理，即判断其从哪个页面跳转过来的
	 */
	@SuppressLint("ShowToast")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so no step after them runs.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case IMAGE_CAPTURE:// 拍照
				startActionCrop(origUri);// 随后进行图片的剪切
				break;
			case IMAGE_LOCAL:// 从图库中选取图片
				startActionCrop(data.getData());// 随后进行图片的剪切
				break;
			case IMAGE_BYSDCARD:// 因为前两个case都会进入此函数处理，所以该项逻辑是针对剪切成功的结果进行操作
				uploadNewPhoto();
				// The crop result arrives only after the camera or gallery step, which first
				// showed this dialog, so the field has been set by then.
				if (touxiangDialog.isShowing())
					touxiangDialog.dismiss();
				break;
			}
		}
	}

	/**
	 * 上传新照片
	 */
	private void uploadNewPhoto() {
		// The crop must have produced the file at protraitPath. Otherwise the bitmap is cleared
		// and nothing is uploaded.
		if (StringUtil.isEmpty(protraitPath) || !protraitFile.exists()) {
			Toast.makeText(this, "图像不存在，上传失败·", Toast.LENGTH_SHORT).show();
			protraitBitmap = null;// an earlier photo is not uploaded again
		} else {
			// The thumbnail is decoded from the cropped file, and a failed decode leaves it null.
			protraitBitmap = ImageUtil.loadImgThumbnail(protraitPath);
		}
		if (protraitBitmap != null) {
			// The manager records the new photo before the preview is updated and the upload
			// starts. An exception during either step shows a retry toast.
			SeckillManage.getInstence().setModifyPhoto(true);
			try {
				if (modifyUserInfoView != null)
					modifyUserInfoView.mUserImageView.setImageBitmap(protraitBitmap);
				MobileEduService.getInstance().updateUserIcon(this, protraitBitmap, "");
			} catch (Exception e) {
				Toast.makeText(this, "好像有点问题，过一会再试试！", Toast.LENGTH_SHORT)
						.show();
			}

		} else {
			Toast.makeText(this, "图像不存在，上传失败·",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	@SuppressLint("SimpleDateFormat")
	private Uri getUploadTempFile(Uri uri) {
		Uri cropImageUri;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());

			// The source path is resolved first for non-standard Uris, then through the content
			// resolver when that gives nothing.
			String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);

			// 如果是标准Uri
			if (StringUtil.isEmpty(thePath)) {
				thePath = ImageUtil.getAbsoluteImagePath(this, uri);
			}
			// The cropped file keeps the source file's extension when one is found, for example
			// "png" for a .png source, and uses "jpg" otherwise.
			String ext = FileUtils.getFileFormat(thePath);
			ext = StringUtil.isEmpty(ext) ? "jpg" : ext;
			// 照片命名
			String cropFileName = "osc_crop_" + timeStamp + "." + ext;
			// 裁剪头像的绝对路径
			protraitPath = FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);

			// Named "osc_crop_" plus a timestamp in the same folder. From here on this file is the
			// one uploaded.
			cropUri = Uri.fromFile(protraitFile);
			cropImageUri = this.cropUri;
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
			cropImageUri = null;
		}
		return cropImageUri;
	}

	@Override
	public void handlerDisplay(BaseInfo result) {
		super.handlerDisplay(result);
	}

	/**
	 * 異步提交修改昵称
	 */
	class ModifyTask extends AsyncTask<String, Void, BaseInfo> {

		@Override
		protected void onPreExecute() {
			if (loadingDialog != null)
				loadingDialog.show();
			super.onPreExecute();
		}

		@Override
		protected BaseInfo doInBackground(String... params) {
			// params[0] is the new nickname and params[1] the sex string, in the order the confirm
			// button passes them.
			return NetWorkTools.getInstance().getModifyUserName(
					params[0], params[1]);
		}

		@Override
		protected void onPostExecute(BaseInfo result) {
			// Success needs a non-null reply whose status is exactly "0".
			if (result == null || result.getSt() == null
					|| !result.getSt().equals("0")) {
				Toast.makeText(SecKillActivity.this, "你的网络好像有点问题，过一会再试试！",
						Toast.LENGTH_LONG).show();
			} else {
				// Closes the dialog currently held in mDialog, which is normally the nickname
				// dialog that started this task.
				if (mDialog != null)
					mDialog.dismiss();
				Toast.makeText(SecKillActivity.this, "修改成功！",
						Toast.LENGTH_LONG).show();
				// After this, onCreate and the register click no longer open the nickname dialog
				// for this sale.
				SeckillManage.getInstence().setModifyName(true);
			}

			// Hidden on both paths so the loading dialog from onPreExecute always goes away.
			if (loadingDialog != null)
				loadingDialog.hide();

			super.onPostExecute(result);
		}
	}
}
