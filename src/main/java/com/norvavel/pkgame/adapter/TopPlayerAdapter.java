/*
 * Builds each row of a player leaderboard list from a UserInfo item, inflating a layout looked up
 * by name through Apis and caching its child views in a ViewHolder stored as the row's tag. The
 * type string given to the constructor decides whether the score column shows a history score or a
 * stage with a difficulty label. Rank, sex, age, name, background and avatar are set again on each
 * call, so a recycled row shows the new player's values. The current user's own entry, matched by
 * community id against Apis.deviceId, gets a fixed label, the user's own avatar and a click that
 * opens the user's own page.
 */
package com.norvavel.pkgame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.activity.PKMainTabHostActivity;
import com.norvavel.pkgame.service.vo.UserInfo;

import java.util.List;

public class TopPlayerAdapter extends ArrayAdapter<UserInfo> {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Only its suffix is checked in getView: ending in "type_rank" or "type_level" selects the
	 * score text, and any other value leaves the score view as inflated or recycled.
	 */
	private String type;

	public TopPlayerAdapter(Context context, List<UserInfo> objects, String type) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.type = type;
		System.out.println("list:" + objects.toString());

	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no recycled row is available, so the layout is inflated and
		// each child is looked up once; later calls reuse the holder from the tag instead of
		// searching again.
		if (convertView == null) {
			convertView = mInflater.inflate(Apis.getResId("top_palyer_pk_item_tom", "layout"), null);
			holder = new ViewHolder();

			holder.listIcon = (ImageView) convertView.findViewById(Apis.getResIdNew("id", "icon_imageView"));
			holder.number = (TextView) convertView.findViewById(Apis.getResIdNew("id", "rank_textView"));
			holder.rlRank = (RelativeLayout) convertView.findViewById(Apis.getResIdNew("id", "rl_tv_rank"));
			holder.ivNum = (ImageView) convertView.findViewById(Apis.getResIdNew("id", "iv_rank"));
			holder.name = (TextView) convertView.findViewById(Apis.getResIdNew("id", "name_textView"));
			holder.score = (TextView) convertView.findViewById(Apis.getResIdNew("id", "score_textView"));

			holder.sex = (ImageView) convertView.findViewById(Apis.getResIdNew("id", "iv_sex"));
			holder.age = (TextView) convertView.findViewById(Apis.getResIdNew("id", "tv_age"));
			holder.relativeLayout1 = (RelativeLayout) convertView.findViewById(Apis.getResIdNew("id", "rl_1"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ivNum.setVisibility(View.INVISIBLE);

		UserInfo player = getItem(position);
		// An empty or null rank leaves 0, which hides the rank number below; any other value must
		// be text that parses as an int.
		int rank = 0;
		if (!TextUtils.isEmpty(player.getRank())) {
			rank = Integer.parseInt(player.getRank());
		}

		String _sex = player.getSex();
		// Male is the default, so a null sex or any value other than "1" shows the male icon.
		int sexImg = Apis.getResIdNew("drawable", "iv_sex_male");
		if (_sex != null) {
			if ("0".equals(_sex)) {
				sexImg = Apis.getResIdNew("drawable", "iv_sex_male");
			} else if ("1".equals(_sex)) {
				sexImg = Apis.getResIdNew("drawable", "iv_sex_female");
			}
		}
		holder.sex.setBackgroundResource(sexImg);

		if (this.type.endsWith("type_rank")) {
			Spanned scoreText = Html
					.fromHtml("<font color=\"#78432a\">" + player.getHistoryScore() + "</font>");
			holder.score.setText(scoreText);

		} else if (this.type.endsWith("type_level")) {
			// the last character of the level description encodes the difficulty
			if (!TextUtils.isEmpty(player.getGameleveldesc()) && player.getGameleveldesc().length() > 1) {
				String guanka = player.getGameleveldesc().substring(0, player.getGameleveldesc().length() - 1);
				String difficulty = player.getGameleveldesc().substring(player.getGameleveldesc().length() - 1);
				if (difficulty.equals("0")) {
					guanka += " 简单";
				} else if (difficulty.equals("1")) {
					guanka += " 一般";
				} else if (difficulty.equals("2")) {
					guanka += " 困难";
				}
				Spanned scoreText = Html.fromHtml("关卡  <font color=\"#bb0200\">" + guanka + "</font>");
				holder.score.setText(scoreText);
			} else {
				holder.score.setText("");
			}
		}

		String _age = player.getAge();
		if (_age != null) {
			holder.age.setText(player.getAge());
		} else {
			holder.age.setText("");
		}

		// Reset before the branches because the holder may come from a recycled row whose views
		// were hidden or resized for another rank.
		holder.ivNum.setVisibility(View.INVISIBLE);
		holder.rlRank.setVisibility(View.INVISIBLE);
		holder.number.setVisibility(View.VISIBLE);

		// Rank 0 hides the number, above 1000 shows "1000+" at size 12, below 100 uses size 18,
		// and 100 through 1000 uses size 16, so rank 250 shows "250" at 16 and rank 1000 shows
		// "1000" at 16.
		if (rank == 0) {
			holder.number.setVisibility(View.INVISIBLE);
		} else if (rank > 1000) {
			holder.number.setText("1000+");
			holder.number.setTextSize(12);
		} else if (rank < 100) {
			holder.number.setText("" + rank);
			holder.number.setTextSize(18);
		} else {
			holder.number.setVisibility(View.VISIBLE);
			holder.number.setText("" + rank);
			holder.number.setTextSize(16);
		}

		// The highlighted background is used only when the first row's nickname equals the
		// logged-in user's; every other row gets the normal background, which also clears a
		// highlight left on a recycled view.
		if (position == 0 && player.getNickName() != null
				&& player.getNickName().equals(Apis.userInfo.getNickName())) {
			holder.relativeLayout1.setBackgroundResource(Apis.getResIdNew("drawable", "z_item_bg_self"));
		} else {
			holder.relativeLayout1.setBackgroundResource(Apis.getResIdNew("drawable", "top_broad_itembg"));
		}

		String newname = player.getNickName();

		if (newname != null && !newname.equals("")) {
			holder.name.setText(newname);
		} else {
			holder.name.setText("无名英雄");
		}

		// This match overrides the nickname set just above and loads the avatar from Apis.userInfo
		// instead of from the list item.
		if (player.getCommunityid() != null && player.getCommunityid().equals(Apis.deviceId)) {

			holder.name.setText("我");
			ImageLoader.getInstance().displayImage(Apis.userInfo.getImgUrl(), holder.listIcon);
			holder.listIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PKMainTabHostActivity.getInstance().intentToMe();
				}
			});
		} else {
			String imgUrl = player.getImgUrl();
			ImageLoader.getInstance().displayImage(imgUrl, holder.listIcon);
			// The empty listener replaces one left on a recycled row, so tapping another player's
			// avatar does not open the user's own page.
			holder.listIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		return convertView;
	}

	/**
	 * Resolves a drawable resource id by name within the context's package; getIdentifier returns
	 * 0 when no such resource exists.
	 */
	private int getRidFromDrawable(String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * Same name lookup as above, but for view ids.
	 */
	private int getRidFromId(String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	/**
	 * Holds the row's child views so getView can fill them without searching the view tree again.
	 */
	class ViewHolder {
		ImageView listIcon;
		TextView number;
		TextView name;
		TextView score;
		TextView age;
		ImageView sex;
		ImageView ivNum;
		RelativeLayout relativeLayout1;
		RelativeLayout rlRank;
	}

}
