/*
 * Generic serializable holder for a list of T, one post detail and a share link, each behind a
 * getter and setter pair.
 */
package com.zenratro.expert.data;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子详情加评论列表
 */
public class QueryResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stored and returned as given, not copied, and null until setList is called; serializing
	 * succeeds only if the list and its T elements are serializable too.
	 */
	private List<T> list;
	private CardDetail mCardDetail;
	private String share_link;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public CardDetail getmCardDetail() {
		return mCardDetail;
	}

	public void setmCardDetail(CardDetail mCardDetail) {
		this.mCardDetail = mCardDetail;
	}

	public String getShare_link() {
		return share_link;
	}

	public void setShare_link(String share_link) {
		this.share_link = share_link;
	}
}
