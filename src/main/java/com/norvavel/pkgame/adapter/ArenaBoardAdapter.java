/*
 * Fills arena ranking rows from a list of PKMember objects. Each row is inflated once and reused
 * through a ViewHolder kept in the view's tag. Every bind sets the name (with a fallback), the
 * rank text, the winner icon, the avatar and the score. isApply ("0" or "1") hides or shows the
 * rank and score views. isOver "1" marks the rank-1 member as winner. Replacing the list through
 * setPkMembers or changing the flags only shows up after the caller calls notifyDataSetChanged.
 */
package com.norvavel.pkgame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.service.vo.PKMember;
import com.norvavel.pkgame.util.StringUtil;

import java.util.List;

public class ArenaBoardAdapter extends BaseAdapter {

	private List<PKMember> pkMembers;
	private LayoutInflater mInflater;
	private Context context;
	
	/**
	 * Holds the row's child views, looked up once at inflation, so later binds skip findViewById.
	 */
	static class ViewHolder{
		RelativeLayout rankll;
		TextView  ivRank;
		ImageView ivAvator;
		TextView tvName;
		TextView tvScore;
		LinearLayout  llScore;
		ImageView ivWinner;
		ImageView rank123iv;
	}
	//判断这场战斗是否结束，如果为0，则没结束
	private String isOver;
	private String  isApply;//是否参加过竞技场
	
	public String getIsOver() {
		return isOver;
	}

	public void setIsOver(String isOver) {
		this.isOver = isOver;
	}

	public String getIsApply() {
		return isApply;
	}

	public void setIsApply(String isApply) {
		this.isApply = isApply;
	}

	private int myRank=-1;
	/**
	 * Built once in the constructor and shared by every row's avatar load.
	 */
	private DisplayImageOptions options;
	
	public List<PKMember> getPkMembers() {
		return pkMembers;
	}

	public void setPkMembers(List<PKMember> pkMembers) {
		this.pkMembers = pkMembers;
	}
	
	public ArenaBoardAdapter(Context context,List<PKMember> pkMembers, String isApply) {
		mInflater = LayoutInflater.from(context);
		this.context=context;
		this.pkMembers=pkMembers;
		this.isApply=isApply;
		
		// RGB_565 stores two bytes per pixel instead of four, halving avatar memory. The
		// friend_moren drawable covers loading, empty URI and failure.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showStubImage(Apis.getResIdNew("drawable", "friend_moren")) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(Apis.getResIdNew("drawable", "friend_moren")) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(Apis.getResIdNew("drawable", "friend_moren")) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build(); // 创建配置过得DisplayImageOption对象
	}
	
	@Override
	public int getCount() {
		// A null or empty list both give a count of 0, so the list shows no rows.
		return (pkMembers != null && pkMembers.size() > 0) ? pkMembers.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		// position must be within 0 to getCount()-1; the list is indexed directly.
		return pkMembers.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflate and look up views only for a fresh row; a recycled row reuses its cached holder.
		if (convertView == null) {
			convertView = mInflater.inflate(Apis.getResIdNew("layout", "list_item_arena_palyer_pk"), null);
			viewHolder = new ViewHolder();
			viewHolder.ivRank=(TextView) convertView.findViewById(Apis.getResIdNew("id", "iv_rank"));
			viewHolder.rankll=(RelativeLayout) convertView.findViewById(Apis.getResIdNew("id", "rank_ll"));
			viewHolder.ivAvator=(ImageView) convertView.findViewById(Apis.getResIdNew("id", "icon_imageView"));
			viewHolder.tvName=(TextView) convertView.findViewById(Apis.getResIdNew("id", "tv_player_name"));
			viewHolder.tvScore=(TextView) convertView.findViewById(Apis.getResIdNew("id", "tv_current_score"));
			viewHolder.llScore=(LinearLayout) convertView.findViewById(Apis.getResIdNew("id", "ll_score"));
			viewHolder.ivWinner=(ImageView) convertView.findViewById(Apis.getResIdNew("id", "iv_winner"));
			viewHolder.rank123iv=(ImageView) convertView.findViewById(Apis.getResIdNew("id", "rank_123_iv"));
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		System.out.println("pkMembers:"+"====:" + pkMembers.toString());
		if(pkMembers != null){
			PKMember pkMember = (PKMember) getItem(position);
			//这场战斗是否结束，如果为1，则结束，可以显示冠军，如果为0，则还未结束
			System.out.println("member:"+position+"====:" + pkMember.toString());
			// A null or empty nickname falls back to a default hero name, so a reused row never
			// shows the previous player's name.
			if (!StringUtil.isEmpty(pkMember.getNickName())) {
				viewHolder.tvName.setText(pkMember.getNickName());
			} else {
				viewHolder.tvName.setText("无名英雄");
			}
			// Visibility only changes when isApply is "0" or "1". In any other case a recycled
			// row keeps its previous visibility.
			if (!StringUtil.isEmpty(isApply)) {//isApply 为0隐藏排名和分数，为1显示
				if ("0".equals(isApply)) {
					viewHolder.ivRank.setVisibility(View.GONE);
					viewHolder.llScore.setVisibility(View.GONE);
					viewHolder.rank123iv.setVisibility(View.GONE); 
					viewHolder.tvScore.setVisibility(View.GONE); 
				}else if ("1".equals(isApply)) {
					viewHolder.ivRank.setVisibility(View.VISIBLE);
					viewHolder.llScore.setVisibility(View.VISIBLE);
					viewHolder.rank123iv.setVisibility(View.VISIBLE); 
					viewHolder.tvScore.setVisibility(View.VISIBLE);
				}
			}
			
			int rank = pkMember.getRank();
			
			// Example: isOver "1" and rank 1 shows the trophy. isOver "0", or any rank other than
			// 1, uses INVISIBLE, so the icon's space in the row is kept.
			if ("1".equals(isOver) && rank == 1) {
				viewHolder.ivWinner.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ivWinner.setVisibility(View.INVISIBLE);
			}
			
			// The rank number is always written as text, even while isApply "0" hides it.
			viewHolder.ivRank.setText(String.valueOf(rank));
			// This runs after the isApply block, so rank123iv ends up hidden in every row,
			// including when isApply is "1".
			viewHolder.rank123iv.setVisibility(View.GONE);
			
			// With no URL or no score, a recycled row shows the placeholder and no score, not the
			// previous member's.
			if (!StringUtil.isEmpty(pkMember.getImgUrl())) {
				ImageLoader.getInstance().displayImage(pkMember.getImgUrl(), viewHolder.ivAvator,options);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivAvator);
				viewHolder.ivAvator.setImageResource(Apis.getResIdNew("drawable", "friend_moren"));
			}
			if (!StringUtil.isEmpty(pkMember.getScore())) {
				viewHolder.tvScore.setText(pkMember.getScore());
			} else {
				viewHolder.tvScore.setText("");
			}
		}
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
