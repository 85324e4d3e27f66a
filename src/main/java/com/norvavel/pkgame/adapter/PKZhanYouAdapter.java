/*
 * Shows friend avatars from a list of PKZhanYouItemInfo, one ImageView per cell, loaded through
 * Universal Image Loader with friend_moren as the placeholder. Tapping an avatar records a
 * statistics event. It then opens FriendInfosActivity for a result, passing the item as the
 * "yzInfo" parcelable along with "from" set to "c53", isHasMsg and the request code given to the
 * constructor. The data comes only through setList, which does not refresh the view by itself.
 */
package com.norvavel.pkgame.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.pkgame.Apis;
import com.norvavel.pkgame.activity.FriendInfosActivity;
import com.norvavel.pkgame.service.vo.PKZhanYouItemInfo;

import java.util.ArrayList;
import java.util.List;

public class PKZhanYouAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount is 0 until setList supplies data.
	 */
	private List<PKZhanYouItemInfo> mDataList = new ArrayList<PKZhanYouItemInfo>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;
	private LayoutInflater mInflater;
	private String isHasMsg;
	/**
	 * Passed to startActivityForResult, so the host activity can tell friend-detail results apart
	 * in onActivityResult.
	 */
	private int requestCodeForFriendInfo;
	public PKZhanYouAdapter(Context context, String isHasMsg,int requestCodeForFriendInfo) {
		mContext = context;
		this.isHasMsg = isHasMsg;
		this.requestCodeForFriendInfo = requestCodeForFriendInfo;
		mInflater = LayoutInflater.from(context);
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

		// Null and empty lists both give 0 cells.
		return (mDataList != null && mDataList.size() > 0) ? mDataList.size()
				: 0;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the cells to update.
	 */
	public void setList(List<PKZhanYouItemInfo> list) {
		mDataList = list;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates again when the recycled view carries no ViewHolder tag, so the cast below never
		// sees a foreign tag.
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ViewHolder)) {

			convertView = mInflater.inflate(Apis.getResIdNew("layout", "pk_group_tz_item"), null);

			viewHolder = new ViewHolder();
			viewHolder.touxiang = (ImageView) convertView
					.findViewById(Apis.getResIdNew("id", "touxiang"));

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (mDataList != null) {
			
			// position must be within the current list; the list is indexed directly.
			final PKZhanYouItemInfo info = mDataList.get(position);
			
			viewHolder.touxiang.setTag(position);
			// An empty URL reaches the loader, which shows friend_moren. A null one shows it
			// too, so a recycled cell keeps no earlier friend's picture.
			if (info.getImgurl()!=null ) {
				imageLoader.displayImage(info.getImgurl(),
						viewHolder.touxiang,options);
			} else {
				imageLoader.cancelDisplayTask(viewHolder.touxiang);
				viewHolder.touxiang.setImageResource(Apis.getResIdNew("drawable", "friend_moren"));
			}
			
			// A new listener is attached on every bind and captures this position's item, so a
			// reused cell opens the friend it now shows.
			viewHolder.touxiang.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String isPhoto = Apis.userInfo.getIsphoto();
					Apis.getInstance().statisticEvent(mContext, "smzj",
							"friendDeatilClick",
							"communityid=" + info.getFriendcommunityid(),
							"战友点击好友头像",Apis.Uid);
					
					if (!TextUtils.isEmpty(isPhoto)&&isPhoto.equals("1")) {
						// Both branches build the same intent: the tapped item plus "from" and
						// isHasMsg for FriendInfosActivity.
						Intent intent=new Intent();
						intent.setClass(mContext, FriendInfosActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("yzInfo", info);
						intent.putExtra("from", "c53");
						intent.putExtra("isHasMsg", isHasMsg);
						intent.putExtras(bundle);
						((Activity)mContext).startActivityForResult(intent,requestCodeForFriendInfo);
						
					}else{
						Intent intent=new Intent();
						intent.setClass(mContext, FriendInfosActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("yzInfo", info);
						intent.putExtra("from", "c53");
						intent.putExtra("isHasMsg", isHasMsg);
						intent.putExtras(bundle);
						((Activity)mContext).startActivityForResult(intent,requestCodeForFriendInfo);
					}
				}
			});
			
		}
		return convertView;
	}
	/**
	 * Assigned in the constructor before any getView call, so it is never null when an avatar
	 * loads.
	 */
	DisplayImageOptions options;

	/**
	 * Caches the single avatar view of a cell, stored as the cell's tag.
	 */
	public final class ViewHolder {
		private ImageView touxiang;
	}
}
