/*
 * Holds a list of circles and a list of slides in private fields, plus a public is_recommented
 * string.
 */
package com.zenratro.expert.data;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子首页：圈子列表、轮播和是否为推荐
 */
public class FristCircle implements Serializable {
	private static final long serialVersionUID = 1L;
	/** "0" 表示已有关注的圈子 **/
	public String is_recommented;
	private List<Circle> mCricles;
	private List<Slide> mSlides;

	/**
	 * Returns the stored list itself, not a copy, and null until setmCricles is called.
	 */
	public List<Circle> getmCricles() {
		return mCricles;
	}

	public void setmCricles(List<Circle> mCricles) {
		this.mCricles = mCricles;
	}

	public void setmSlides(List<Slide> mSlides) {
		this.mSlides = mSlides;
	}
}
