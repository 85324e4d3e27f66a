/*
 * Turns a string of digits into a horizontal row of digit images and puts that row into a given
 * container, replacing whatever the container held. The static Add methods build the view.
 * initView creates the children, then the container is cleared and the view is added. Each style
 * picks one of five ten-entry drawable tables, indexed by the digit's numeric value. Time mode
 * splits the string into hour and minute digits with a ":" text view between them. Each image's
 * width is 46/86 of its height.
 */
package com.norvavel.pkgame.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.util.AsyncImageLoader;
import com.norvavel.pkgame.util.LogUtil;

public class NumberToPhotoView extends LinearLayout {
	private int height;
	private String style;
	public static final String NUMBER_STYLE_WHITE = "number_style_white";
	public static final String NUMBER_STYLE_RANK = "number_style_rank";
	public static final String NUMBER_STYLE_TIME= "number_style_time";
	public static final String NUMBER_STYLE_TIME_BLACK= "number_style_time_black";
	public static final String NUMBER_STYLE_MY_RANK= "number_style_my_rank";
	private String type = "num_height_type_dp";
	public static final String NUM_HEIGHT_TYPE_SP = "num_height_type_sp";
	public static final String NUM_HEIGHT_TYPE_DP = "num_height_type_dp";

	private String message;
	private Context context;
	private boolean isTime = false;

	/**
	 * Each table is indexed 0 to 9 by digit value, and its ids are resolved once when the class
	 * loads.
	 */
	public final static int whiteNumImgResIds[] = 
		{Apis.getResIdNew("drawable", "num_white_0"), Apis.getResIdNew("drawable", "num_white_1"), Apis.getResIdNew("drawable", "num_white_2"),
		Apis.getResIdNew("drawable", "num_white_3"),Apis.getResIdNew("drawable", "num_white_4"),Apis.getResIdNew("drawable", "num_white_5"),
		Apis.getResIdNew("drawable", "num_white_6"),Apis.getResIdNew("drawable", "num_white_7"),Apis.getResIdNew("drawable", "num_white_8"),
		Apis.getResIdNew("drawable", "num_white_9")};
	
	public final static int rankNumImgResIds[] =
		{Apis.getResIdNew("drawable", "num_rank_0"),Apis.getResIdNew("drawable", "num_rank_1"),Apis.getResIdNew("drawable", "num_rank_2"),
		Apis.getResIdNew("drawable", "num_rank_3"),Apis.getResIdNew("drawable", "num_rank_4"),Apis.getResIdNew("drawable", "num_rank_5"),
		Apis.getResIdNew("drawable", "num_rank_6"),Apis.getResIdNew("drawable", "num_rank_7"),Apis.getResIdNew("drawable", "num_rank_8"),
		Apis.getResIdNew("drawable", "num_rank_9")};
	
	public final static int timeNumImgResIds[] =
		{Apis.getResIdNew("drawable", "num_time_0"),Apis.getResIdNew("drawable", "num_time_1"),Apis.getResIdNew("drawable", "num_time_2"),
		Apis.getResIdNew("drawable", "num_time_3"),Apis.getResIdNew("drawable", "num_time_4"),Apis.getResIdNew("drawable", "num_time_5"),
		Apis.getResIdNew("drawable", "num_time_6"),Apis.getResIdNew("drawable", "num_time_7"),Apis.getResIdNew("drawable", "num_time_8"),
		Apis.getResIdNew("drawable", "num_time_9")};

	public final static int timeBlackNumImgResIds[] =
		{Apis.getResIdNew("drawable", "num_time_black_0"),Apis.getResIdNew("drawable", "num_time_black_1"),Apis.getResIdNew("drawable", "num_time_black_2"),
		Apis.getResIdNew("drawable", "num_time_black_3"),Apis.getResIdNew("drawable", "num_time_black_4"),Apis.getResIdNew("drawable", "num_time_black_5"),
		Apis.getResIdNew("drawable", "num_time_black_6"),Apis.getResIdNew("drawable", "num_time_black_7"),Apis.getResIdNew("drawable", "num_time_black_8"),
		Apis.getResIdNew("drawable", "num_time_black_9")};
	
	public final static int myRankNumImgResIds[] =
		{Apis.getResIdNew("drawable", "myrank_0"),Apis.getResIdNew("drawable", "myrank_1"),Apis.getResIdNew("drawable", "myrank_2"),
		Apis.getResIdNew("drawable", "myrank_3"),Apis.getResIdNew("drawable", "myrank_4"),Apis.getResIdNew("drawable", "myrank_5"),
		Apis.getResIdNew("drawable", "myrank_6"),Apis.getResIdNew("drawable", "myrank_7"),Apis.getResIdNew("drawable", "myrank_8"),
		Apis.getResIdNew("drawable", "myrank_9")};
	
	/**
	 * resId carries over from one digit to the next. In time mode, a style that matches neither
	 * time table reuses the last id, which starts at the white zero.
	 */
	private int resId = Apis.getResIdNew("drawable", "num_white_0");
	
	/**
	 * The children are built before rootView is touched, so the container is cleared and refilled
	 * in a single step.
	 */
	private NumberToPhotoView(Context context, String message, String style,
			int height, ViewGroup rootView,String type, Boolean isTime) {
		super(context);
		this.context=context;
		this.message=message;
		this.style = style;
		this.height = height ;
		this.type = type;
		this.isTime = isTime;
		initView();
		// Clearing first means repeated calls on one container replace the number instead of
		// appending to it.
		rootView.removeAllViews();
		rootView.addView(this);
	}
	
	/**
	 * A null or empty message logs an error and returns, leaving rootView as it was.
	 */
	public static void AddPhotoToView(Context context, ViewGroup rootView, String message, String style, int height,String type){
		if (TextUtils.isEmpty(message)) {
			LogUtil.Error("NumberToPhoto", "message is null");
			return;
		}
		new NumberToPhotoView(context, message, style, height, rootView,type,false);
	}
	
	/**
	 * 这个用来显示时间
	 */
	public static void AddPhotoToTime(Context context, ViewGroup rootView, String message, String style, int height,String type, boolean isTime){
		// There is no empty check here. A null message still clears rootView but adds an empty
		// row. In time mode, a message shorter than two characters makes substring throw before
		// the try block, so the exception reaches the caller.
		new NumberToPhotoView(context, message, style, height, rootView,type,isTime);
	}
	/**
	 * 采用默认的样式(白色)
	 */
	public static void AddDefaultPhotoToView(Context context, ViewGroup rootView, String message,int height,String type){
		new NumberToPhotoView(context, message, NUMBER_STYLE_WHITE, height, rootView,type,false);
		
	} 
	/**
	 * Plain mode keeps a separate try around each character, while time mode keeps one try around
	 * all digits.
	 */
	public void initView(){
		LinearLayout.LayoutParams layoutParams;
		ImageView image;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		if (message!=null) {
			if (isTime) {
				// The hour is the first two characters. The minutes are whatever follows the first
				// colon, or else everything from index 3. For example, "09:30" gives "09" and
				// "30", and "09.30" also gives "30".
				String hour = message.substring(0, 2);
				String minutes ;
				if (message.contains(":")) {
					minutes= message.substring(message.indexOf(":")+1);
				}else {
					minutes= message.substring(3);
				}
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT,1);
				// Time mode always converts from sp and ignores type. One params object is shared
				// by all digit images. For example, if sp2px returns 172, the width is 172*46/86 =
				// 92.
				layoutParams.height = AsyncImageLoader.sp2px(context, height);
				layoutParams.width = AsyncImageLoader.sp2px(context, height)*46/86;
				// A character that is not a decimal digit makes getNumericValue return a value
				// outside 0 to 9. The out-of-range index is caught here, which stops every
				// remaining digit and also skips the colon when the bad character is in the hour.
				try {
					char[] arrHour = hour.toCharArray();
					
					for (int i = 0; i < arrHour.length; i++) {
						ImageView imageHour = new ImageView(context);
						if (style.equals(NUMBER_STYLE_TIME)) {
							resId = timeNumImgResIds[Character.getNumericValue(arrHour[i])];
						}else if (style.equals(NUMBER_STYLE_TIME_BLACK)) {
							resId = timeBlackNumImgResIds[Character.getNumericValue(arrHour[i])];
						}
						imageHour.setImageResource(resId);
						imageHour.setScaleType(ScaleType.FIT_CENTER);
						addView(imageHour, layoutParams);
					}
					
					TextView textView = new TextView(context);
					textView.setText(":");
					// The colon is black for the black time style and white for the plain time
					// style. Any other style keeps the TextView's default color.
					if (style.equals(NUMBER_STYLE_TIME_BLACK)) {
						textView.setTextColor(Color.BLACK);
					}else if (style.endsWith(NUMBER_STYLE_TIME)) {
						textView.setTextColor(Color.WHITE);
					}
					// The size is in sp, and the colon is added without params, so it wraps its
					// text.
					textView.setTextSize(17);
					addView(textView);
					// Only the minutes are trimmed, so a leading space in the hour is read as a
					// character and aborts the row.
					char[] arrMinutes = minutes.trim().toCharArray();
					
					for (int i = 0; i < arrMinutes.length; i++) {
						ImageView imageMinutes = new ImageView(context);
						if (style.equals(NUMBER_STYLE_TIME)) {
							resId = timeNumImgResIds[Character.getNumericValue(arrMinutes[i])];
						}else if (style.equals(NUMBER_STYLE_TIME_BLACK)) {
							resId = timeBlackNumImgResIds[Character.getNumericValue(arrMinutes[i])];
						}
						imageMinutes.setImageResource(resId);
						imageMinutes.setScaleType(ScaleType.FIT_CENTER);
						addView(imageMinutes, layoutParams);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				char[] arr = message.toCharArray();
				for (int i = 0; i < arr.length; i++) {
					try {
						// An unknown style falls back to the white table, the same as
						// NUMBER_STYLE_WHITE.
						if (style.equals(NUMBER_STYLE_WHITE)) {
							resId = whiteNumImgResIds[Character.getNumericValue(arr[i])];
						}else if (style.equals(NUMBER_STYLE_RANK)) {
							resId = rankNumImgResIds[Character.getNumericValue(arr[i])];
						}else if (style.equals(NUMBER_STYLE_MY_RANK)) {
							resId = myRankNumImgResIds[Character.getNumericValue(arr[i])];
						}else {
							resId = whiteNumImgResIds[Character.getNumericValue(arr[i])];
						}
						
						image = new ImageView(context);
						// Plain mode builds fresh params for each digit, so one digit's size never
						// touches another's.
						layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT,1);

						// The height is read as sp or as dp. Any type other than these two
						// constants is treated as dp.
						if (type.equals(NumberToPhotoView.NUM_HEIGHT_TYPE_SP)) {
							layoutParams.height = AsyncImageLoader.sp2px(context, height);
							layoutParams.width = AsyncImageLoader.sp2px(context, height)*46/86;
						}else if(type.equals(NumberToPhotoView.NUM_HEIGHT_TYPE_DP)){
							layoutParams.height = AsyncImageLoader.getPixels(context, height);
							layoutParams.width = AsyncImageLoader.getPixels(context, height)*46/86;		
						}else{
							layoutParams.height = AsyncImageLoader.getPixels(context, height);
							layoutParams.width = AsyncImageLoader.getPixels(context, height)*46/86;	
						}
						
						image.setImageResource(resId);
						image.setScaleType(ScaleType.FIT_CENTER);
						addView(image, layoutParams);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		}
	}

	/**
	 * Used for inflation from XML. It never calls initView, so no digits are drawn until one of
	 * the static methods is used.
	 */
	public NumberToPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
