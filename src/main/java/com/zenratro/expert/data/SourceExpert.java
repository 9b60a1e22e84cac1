/*
 * Row of the xUtils "history" table. Each annotated field maps to the column named in its @Column.
 * isPlay has no annotation, and toString leaves it out. Rows can be built empty or from the five
 * upload-related values in the second constructor.
 */
package com.zenratro.expert.data;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "history")
public class SourceExpert extends EntityBase  implements Serializable {
	@Column(column = "sid")
	public String sid;
	@Column(column = "uid")
	public String uid;
	@Column(column = "url")
	public String url;
	@Column(column = "mImagepath")
	public String mImagepath;
	@Column(column = "type")
	public String type;
	@Column(column = "uploadfail")
	public String uploadfail;
	@Column(column = "videoid")
	public String videoid;
	@Column(column = "again")
	public String again;
	@Column(column = "isSelect")
	public String isSelect;
	@Column(column = "tp")
	public String tp;

	public boolean isPlay;

	public SourceExpert() {

	}

	/**
	 * Sets five fields; sid, uid, url, again and isSelect stay null and isPlay stays false.
	 */
	public SourceExpert(String mImagepath, String uploadfail, String type, String tp, String videoid) {
		this.mImagepath = mImagepath;
		this.uploadfail = uploadfail;
		this.type = type;
		this.tp = tp;
		this.videoid = videoid;
	}

	@Override
	public String toString() {
		return "SourceExpert{" + "sid='" + sid + '\'' + ", tp='" + tp + '\'' + ", uid='" + uid + '\'' + ", url='" + url + '\'' + ", mImagepath='" + mImagepath + '\'' + ", uploadfail='"
				+ uploadfail + '\'' + ", type='" + type + '\'' + ", videoid='" + videoid + '\'' + ", again='" + again + '\'' + ", isSelect='" + isSelect + '\'' + '}';
	}
}
