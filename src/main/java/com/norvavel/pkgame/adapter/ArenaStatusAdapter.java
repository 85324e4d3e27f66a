/*
 * Backs the arena news list. Each row shows a player's avatar and name, a text built from the news
 * type, and the time. The list is held by reference, so the caller changes it and then notifies
 * the adapter. setIsApply has to be called before the rows draw for type-3 news to show the rank
 * gain. Avatars load through the shared ImageLoader, with a default picture while loading, for an
 * empty URL, and on failure.
 */
package com.norvavel.pkgame.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.service.vo.UserNews;
import com.norvavel.pkgame.util.StringUtil;

import java.util.List;

/**
 * Arena news rows: who did what in the battle, and when. As on the player board, a player who
 * has not joined the battle (isApply "0") is not shown how far a high score moved up.
 */
public class ArenaStatusAdapter extends BaseAdapter {

	/**
	 * Not copied: getCount and getView read this list directly, so it must not be null and must
	 * only change on the thread that draws the list.
	 */
	private List<UserNews> userNews;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	/**
	 * Only "1" turns on the rank-gain text; null or any other value hides it.
	 */
	private String isApply;

	static class ViewHolder {
		ImageView ivAvator;
		TextView tvName;
		TextView tvNews;
		TextView tvTime;
	}

	public ArenaStatusAdapter(Context context, List<UserNews> userNews) {
		mInflater = LayoutInflater.from(context);
		this.userNews = userNews;
		// One drawable covers loading, empty URL and failed load. RGB_565 uses two bytes per pixel
		// instead of four. The memory cache saves reloading when scrolled rows are bound again.
		options = new DisplayImageOptions.Builder()
		.showStubImage(Apis.getResIdNew("drawable", "friend_moren"))
		.showImageForEmptyUri(Apis.getResIdNew("drawable", "friend_moren"))
		.showImageOnFail(Apis.getResIdNew("drawable", "friend_moren"))
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	public void setIsApply(String isApply) {
		this.isApply = isApply;
	}

	@Override
	public int getCount() {
		return userNews.size();
	}

	@Override
	public Object getItem(int position) {
		return userNews.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows reuse the holder stored in their tag, so the findViewById lookups run once
		// per inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(Apis.getResIdNew("layout", "list_item_arena_status_pk"), null);
			viewHolder = new ViewHolder();
			viewHolder.ivAvator = (ImageView) convertView.findViewById(Apis.getResIdNew("id", "iv_avators"));
			viewHolder.tvName = (TextView) convertView.findViewById(Apis.getResIdNew("id", "tv_my_arena_names"));
			viewHolder.tvNews = (TextView) convertView.findViewById(Apis.getResIdNew("id", "tv_my_arena_challenge_ends"));
			viewHolder.tvTime = (TextView) convertView.findViewById(Apis.getResIdNew("id", "tv_my_arena_last_time"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserNews news = userNews.get(position);
		// A null or empty nickname falls back to a placeholder name.
		viewHolder.tvName.setText(StringUtil.isEmpty(news.getNickname()) ? "无名英雄" : news.getNickname());
		viewHolder.tvNews.setText(getNewsText(news));
		viewHolder.tvTime.setText(news.getCreatetime());
		ImageLoader.getInstance().displayImage(news.getImgurl(), viewHolder.ivAvator, options);
		return convertView;
	}

	/**
	 * newstype 1 created the battle, 2 accepted it (newsnum beans added to the award), 3 a new high
	 * score (newsnum places up), 4 won it (newsnum beans).
	 */
	private String getNewsText(UserNews news) {
		String type = news.getNewstype();
		if ("1".equals(type)) {
			return "发起了擂台";
		} else if ("2".equals(type)) {
			return "接受了挑战,奖励增加" + news.getNewsnum() + "豆";
		} else if ("3".equals(type)) {
			// Example: newsnum 5 with isApply "1" gives the text ending "上升了5名"; with isApply
			// unset, the same news shows only "打出了高分".
			return "1".equals(isApply) ? "打出了高分，排名上升了" + news.getNewsnum() + "名" : "打出了高分";
		} else if ("4".equals(type)) {
			return "获胜，奖励" + news.getNewsnum() + "豆";
		}
		// A null or unknown newstype yields an empty news line instead of an error.
		return "";
	}
}
