/*
 * Review record that Android can pass between components as a Parcel. writeToParcel writes the
 * seven strings in a fixed order, and CREATOR reads them back in that same order.
 */
package com.ralderex.dqc.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentInfo implements Parcelable {
	public String id = "";// 点评id
	public String pid = "";// 回复点评id
	public String nickname = "";// 昵称
	public String imgphoto = "";// 图片
	public String padate = "";// 点评时间
	public String plcontent = "";// 点评内容
	public String praise = "5";// 点评星级

	/**
	 * Returns 0 because nothing but strings is written.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(pid);
		dest.writeString(nickname);
		dest.writeString(imgphoto);
		dest.writeString(padate);
		dest.writeString(plcontent);
		dest.writeString(praise);
	}

	/**
	 * The reads must match the order used in writeToParcel. Swapping two of them puts values into
	 * the wrong fields without any error.
	 */
	public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
		public CommentInfo createFromParcel(android.os.Parcel source) {
			CommentInfo parInfo = new CommentInfo();
			parInfo.id = source.readString();
			parInfo.pid = source.readString();
			parInfo.nickname = source.readString();
			parInfo.imgphoto = source.readString();
			parInfo.padate = source.readString();
			parInfo.plcontent = source.readString();
			parInfo.praise = source.readString();
			return parInfo;
		}

		public CommentInfo[] newArray(int size) {
			return new CommentInfo[size];
		}
	};
}
