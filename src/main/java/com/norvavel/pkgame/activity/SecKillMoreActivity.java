/*
 * Shows an extra flash-sale offer taken from SeckillManage's current detail and lets the user
 * claim it. onCreate finds the views, wires the clicks and then fills them in. The click handlers
 * run only after initData, so the detail has been read by the time a tap arrives. A tap runs
 * MiaoShaTask, which sends the current sale's id together with the extra offer's id. A success
 * with a code is passed to Apis and closes the page. Any other reply turns the button into a
 * disabled sold-out state.
 */
package com.norvavel.pkgame.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.norvavel.pkgame.network.NetWorkTools;
import com.norvavel.pkgame.seckill.SeckillDetailInfo;
import com.norvavel.pkgame.seckill.SeckillManage;
import com.norvavel.pkgame.service.vo.BaseInfo;
import com.norvavel.pkgame.util.LogUtil;
import com.norvavel.pkgame.view.NumberToPhotoView;

public class SecKillMoreActivity extends BaseActivity {
	private final String STATE_FAULT = "0";// 失败
	/**
	 * onPostExecute compares the reply's state with this value. Any other state in a st "0" reply
	 * leads to the sold-out path.
	 */
	private final String STATE_SUCCESS = "1";// 成功
	private final String STATE_RPEAT = "2";// 重复
	private final String STATE_GOLD_INSUFFICIENT = "3";// 金币不足
	private TextView tvTitle,tvEnter,tvCostInfo,tvSecKillPrice,tvNormalPrice,tvStep3;
	private ImageView ivEnter,ivBack,ivDetail,ivSecKill10W;
	private LinearLayout llDouCoin,llTime;
	private SeckillDetailInfo mSeckillDetailInfo;
	private TextView tvSeckTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Apis.getResIdNew("layout", "activity_seckill_10w"));
		initView();
		initClick();
		initData();
		addActivityFromList(this);
	}

	private void initView(){
		tvTitle = (TextView) findViewById(Apis.getResIdNew("id", "tv_seckill"));
		tvEnter = (TextView) findViewById(Apis.getResIdNew("id", "tv_enter"));
		tvCostInfo = (TextView) findViewById(Apis.getResIdNew("id","tv_cost_info"));
		ivEnter = (ImageView) findViewById(Apis.getResIdNew("id", "iv_enter"));
		tvSecKillPrice = (TextView)findViewById(Apis.getResIdNew("id", "tv_seckill_price"));
		tvNormalPrice = (TextView)findViewById(Apis.getResIdNew("id","tv_normal_price"));
		tvStep3 = (TextView)findViewById(Apis.getResIdNew("id","tv_step3"));
		ivBack = (ImageView)findViewById(Apis.getResIdNew("id", "rb_back"));
		ivDetail = (ImageView)findViewById(Apis.getResIdNew("id", "iv_icon1"));	
		ivSecKill10W = (ImageView)findViewById(Apis.getResIdNew("id","iv_seckill_10w"));
		llDouCoin = (LinearLayout) findViewById(Apis.getResIdNew("id","list_dounum_ll"));
		llTime = (LinearLayout) findViewById(Apis.getResIdNew("id","ll_time"));
		tvSeckTime = (TextView) findViewById(Apis.getResIdNew("id","tv_seckill_time"));
		
		ImageView iv5z = (ImageView) findViewById(Apis.getResIdNew("id","iv_5z"));
		iv5z.setVisibility(View.VISIBLE);
	}
	
	
	private void initData(){
		// The detail object is shared through the SeckillManage singleton and is read once here.
		mSeckillDetailInfo = SeckillManage.getInstence().getSeckillDetailInfo();	
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// If any step of filling the page throws, for example because an offer part is missing,
		// the page closes.
		try{
			// When the detail is absent or its st is not "0", the views keep their layout defaults
			// and the button texts are never set.
			if(mSeckillDetailInfo != null && mSeckillDetailInfo.getSt().equals("0")){
				LogUtil.Verbose("tag", "mSeckillDetailInfo.getGold():"+mSeckillDetailInfo.getGold());
				if(Apis.userInfo != null && !TextUtils.isEmpty(Apis.userInfo.getGoldaward())){
					// The user's gold figure is drawn as number images, in white at a height of 20
					// sp.
					NumberToPhotoView.AddPhotoToView(this, llDouCoin, Apis.userInfo.getGoldaward(), NumberToPhotoView.NUMBER_STYLE_WHITE, 20,NumberToPhotoView.NUM_HEIGHT_TYPE_SP);
				}
				
				// 原价
				SpannableString msp = new SpannableString("￥" + mSeckillDetailInfo.getMoreSeckillInfo().getPrimeCost());
				// The span covers the whole string, including the currency sign.
				msp.setSpan(new StrikethroughSpan(), 0, msp
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvNormalPrice.setText(msp);
				tvSecKillPrice.setText("￥"+mSeckillDetailInfo.getMoreSeckillInfo().getPrice());
				tvStep3.setText("恭喜您获得限量抢购资格，抢购数量有限，先抢先得");
				tvTitle.setText(mSeckillDetailInfo.getMoreSeckillInfo().getName());		
				
				// The large image comes from the current sale, while the name and the prices come
				// from the extra offer.
				imageLoader.displayImage(mSeckillDetailInfo.getCurrentSeckillInfo().getImageDetail(), ivDetail, options);//大图
				initSeckillButton();
			}
		}catch(Exception e){
			e.printStackTrace();
			finish();
		}
	}
	
	private void initSeckillButton(){		
		tvEnter.setText("抢购");
		tvCostInfo.setText("");		
		tvEnter.setBackgroundResource(Apis.getResIdNew("drawable", "btn_seckill_5z"));
		llTime.setVisibility(View.GONE);
		// For example, a count of 50 gives "今日限量50份". This text takes the place of the countdown
		// row, which is hidden.
		tvSeckTime.setText("今日限量"+mSeckillDetailInfo.getMoreSeckillInfo().getCount()+"份");
		tvSeckTime.setTextSize(18);
	}
	
	private void initClick() {		
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				finish();				
			}
		});
		
		tvEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts another request. The button is disabled only after a failed or
				// sold-out result. With no detail loaded there is nothing to buy.
				if (mSeckillDetailInfo == null) {
					return;
				}
				new MiaoShaTask().execute();
				statisticEvent("smzj", "qiangGouClick",
						"id=" + mSeckillDetailInfo.getMoreSeckillInfo().getFlashsaleMoreId(), "点击半价抢购");
			}
		});
		
	}
	
	class MiaoShaTask extends AsyncTask<Integer, Void, BaseInfo> {

		@Override
		protected void onPreExecute() {
			if (loadingDialog != null)
				loadingDialog.show();
			
			super.onPreExecute();
		}

		@Override
		protected BaseInfo doInBackground(Integer... params) {
			// The order of the ids matters: the current sale's id comes first, then the extra
			// offer's id.
			return NetWorkTools.getInstance().getSeckillMoreResult(mSeckillDetailInfo.getCurrentSeckillInfo().getFlashsaleMoreId(), mSeckillDetailInfo.getMoreSeckillInfo().getFlashsaleMoreId());
		}

		@Override
		protected void onPostExecute(BaseInfo result) {
			// An empty or non-"0" st is handled the same as a sold-out state.
			if (!TextUtils.isEmpty(result.getSt())&&result.getSt().equals("0")) {
				if (result.getState().equals(STATE_SUCCESS)) {// 抢购成功
					// A success without a code leaves the page and the button unchanged. Only the
					// dialog is hidden.
					if (mSeckillDetailInfo.getMoreSeckillInfo().getCode()!=null) {
						Apis.getInstance().seckillSucceeded(mSeckillDetailInfo.getMoreSeckillInfo().getCode());
						
						LogUtil.Verbose("tag", "code:"+mSeckillDetailInfo.getMoreSeckillInfo().getCode());
						finishActivity();
					}
					
				}else{
					tvEnter.setBackgroundResource(Apis.getResIdNew("drawable", "btn_qg_n_s")); // 背景图片
					tvEnter.setClickable(false);// 不可点击
					tvEnter.setText("抢光了");
					Toast.makeText(
							SecKillMoreActivity.this,
							"已经抢光了，下次再来。",
							Toast.LENGTH_LONG).show();
				}
			}else{
				tvEnter.setBackgroundResource(Apis.getResIdNew("drawable", "btn_qg_n_s")); // 背景图片
				tvEnter.setClickable(false);// 不可点击
				tvEnter.setText("抢光了");
				Toast.makeText(
						SecKillMoreActivity.this,
						"已经抢光了，下次再来。",
						Toast.LENGTH_LONG).show();
			}
			
			// The dialog is hidden after every reply, including one that closes the page.
			if (loadingDialog != null)
				loadingDialog.hide();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onResume() {
		// The page statistic is tagged with the extra item id, or with none when the sale manager
		// holds no detail, the case initData leaves open.
		statisticStartPage("smzj", "SeckillMoreActivity", mSeckillDetailInfo == null ? ""
				: "id=" + mSeckillDetailInfo.getMoreSeckillInfo().getFlashsaleMoreId(), "秒杀半价页面");
		super.onResume();
	}

}
