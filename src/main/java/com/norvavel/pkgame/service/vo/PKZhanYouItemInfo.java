/*
 * Holds a friend's nickname, avatar url, age and community id as strings. It flattens them into a
 * Parcel so the object can travel inside an Intent.
 */
package com.norvavel.pkgame.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend: a player met in a battle. Handed to FriendInfosActivity as the "yzInfo" parcel.
 */
public class PKZhanYouItemInfo implements Parcelable {
	private String nickname;
	private String imgurl;
	private String age;
	private String friendcommunityid;

	public String getNickname() {
		return nickname;
	}
	public String getImgurl() {
		return imgurl;
	}
	public String getAge() {
		return age;
	}
	public String getFriendcommunityid() {
		return friendcommunityid;
	}

	@Override
	public int describeContents() {
		// Nothing here holds a file descriptor, so the flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads the fields back in this same order. Reordering either side would
		// swap values between fields.
		dest.writeString(nickname);
		dest.writeString(imgurl);
		dest.writeString(age);
		dest.writeString(friendcommunityid);
	}

	public static final Parcelable.Creator<PKZhanYouItemInfo> CREATOR = new Parcelable.Creator<PKZhanYouItemInfo>() {
		@Override
		public PKZhanYouItemInfo createFromParcel(Parcel source) {
			// A null string survives the round trip, because writeString and readString both carry
			// null.
			PKZhanYouItemInfo info = new PKZhanYouItemInfo();
			info.nickname = source.readString();
			info.imgurl = source.readString();
			info.age = source.readString();
			info.friendcommunityid = source.readString();
			return info;
		}

		@Override
		public PKZhanYouItemInfo[] newArray(int size) {
			return new PKZhanYouItemInfo[size];
		}
	};
}
