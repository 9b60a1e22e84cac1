/*
 * Binds one professor's detail page into a single list. Each row has a type code in the shared
 * list: 1 for the introduction, 2 for a lecture, 3 for an article and 4 for a book. getView finds
 * each row's item by subtracting the rows that come before it. The rows must come in this order:
 * the introduction at position 0, then all lectures, then all articles, then all books. The
 * professor and the three item lists must be set before the list is drawn, since getView reads
 * their sizes, and tapping any row after the first opens HtmlShareActivity.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.activity.HtmlShareActivity;
import com.zenratro.expert.data.Articles;
import com.zenratro.expert.data.Books;
import com.zenratro.expert.data.Lectures;
import com.zenratro.expert.data.ProfresorEntity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;

import java.io.Serializable;
import java.util.ArrayList;

public class ProDetailListAdapter extends BaseAdapter {
	/**
	 * Row type codes, one per row; the row count comes from this list, not from the three item
	 * lists.
	 */
	private ArrayList<?> list;
	private LayoutInflater inflater;

	/**
	 * Lecture rows index this list as position minus 1, and its size marks where the article rows
	 * start.
	 */
	private ArrayList<Lectures> mLectures;
	/**
	 * Book rows come after lectures and articles, so a book's index subtracts both of those sizes
	 * as well as the introduction row.
	 */
	private ArrayList<Books> mBooks;
	private ArrayList<Articles> mArticles;

	public ArrayList<Lectures> getmLectures() {
		return mLectures;
	}

	public void setmLectures(ArrayList<Lectures> mLectures) {
		this.mLectures = mLectures;
	}

	public ArrayList<Books> getmBooks() {
		return mBooks;
	}

	public void setmBooks(ArrayList<Books> mBooks) {
		this.mBooks = mBooks;
	}

	public ArrayList<Articles> getmArticles() {
		return mArticles;
	}

	public void setmArticles(ArrayList<Articles> mArticles) {
		this.mArticles = mArticles;
	}

	/**
	 * Keeps the looked-up views in the row's tag, so a recycled row skips the findViewById calls.
	 */
	private class ViewHolder {
		ImageView mImageViewContentImg;
		RelativeLayout mRelativeLayoutmore;
		RelativeLayout mRelativeLayoutcontent;
		TextView mTextViewaMore;
		TextView mTextViewProContent;
		TextView mTextViewTitle;
		TextView mTextViewContent; // 时间 地点
		TextView mTextViewReadAll; // 详情
		View mViewDivder;
		View mViewItem;
		View mViewline;
	}

	private Context mContext;

	/**
	 * The context is kept both to load cover images and to start the detail activity on a tap.
	 */
	public ProDetailListAdapter(Context context, ArrayList<?> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A row is inflated and its views looked up only when there is nothing to recycle;
		// otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.profressor_persom, null);

			holder = new ViewHolder();
			holder.mImageViewContentImg = (ImageView) convertView
					.findViewById(R.id.mImageViewContentImg);
			holder.mRelativeLayoutmore = (RelativeLayout) convertView
					.findViewById(R.id.mRelativeLayoutmore);
			holder.mRelativeLayoutcontent = (RelativeLayout) convertView
					.findViewById(R.id.mRelativeLayoutcontent);
			holder.mTextViewaMore = (TextView) convertView
					.findViewById(R.id.mTextViewaMore);
			holder.mTextViewProContent = (TextView) convertView
					.findViewById(R.id.mTextViewProContent);
			holder.mTextViewTitle = (TextView) convertView
					.findViewById(R.id.mTextViewTitle);
			holder.mTextViewContent = (TextView) convertView
					.findViewById(R.id.mTextViewContent);

			holder.mTextViewReadAll = (TextView) convertView
					.findViewById(R.id.mTextViewReadAll);
			holder.mViewDivder = convertView.findViewById(R.id.mViewDivder);
			holder.mViewItem = convertView.findViewById(R.id.mViewItem);
			holder.mViewline = convertView.findViewById(R.id.mViewline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		// Unchecked cast: the list passed in must hold Integer type codes, or the comparisons
		// below throw ClassCastException.
		final ArrayList<Integer> mList = (ArrayList<Integer>) list;
		// Introduction row: shows the section header and the professor's trimmed introduction, and
		// hides the item layout.
		if (mList.get(position) == 1) {
			holder.mRelativeLayoutmore.setVisibility(View.VISIBLE);
			holder.mViewDivder.setVisibility(View.VISIBLE);
			holder.mViewItem.setVisibility(View.GONE);
			holder.mTextViewaMore.setText("个人简介");
			if (mProfessor != null) {
				if (mProfessor.introduction != null) {
					holder.mTextViewProContent.setText(mProfessor.introduction
							.trim());
				}
			}
			holder.mTextViewProContent.setVisibility(View.VISIBLE);
			holder.mRelativeLayoutcontent.setVisibility(View.GONE);
			holder.mViewline.setVisibility(View.GONE);
			// isLong is set here and never reset in this class, so the handler message is posted
			// only the first time an introduction row is bound. With a delay of 0, the line count
			// is still read after the current pass of the message queue.
			if (!isLong) {
				isLong = true;
				Message msg = new Message();
				msg.what = 1;
				msg.obj = holder;
				handler.sendMessageDelayed(msg, 0);
			}
		} else {
			// Every item row hides the line and the read-all control, and then each branch sets
			// the remaining views for its type.
			holder.mViewline.setVisibility(View.GONE);
			holder.mTextViewReadAll.setVisibility(View.GONE);
			
			if (mList.get(position) == 2) {
				// The divider marks the last lecture row: with 2 lectures, rows 1 and 2 are
				// lectures, and row 2 shows the divider.
				if (position == mLectures.size()) {
					holder.mViewDivder.setVisibility(View.VISIBLE);
					holder.mViewItem.setVisibility(View.GONE);
				} else {
					holder.mViewDivder.setVisibility(View.GONE);
					holder.mViewItem.setVisibility(View.VISIBLE);
				}
				// The section header appears only on the first lecture row, directly after the
				// introduction.
				if (position == 1) {
					holder.mRelativeLayoutmore.setVisibility(View.VISIBLE);
				} else {
					holder.mRelativeLayoutmore.setVisibility(View.GONE);
				}
				
				String e_logo = mLectures.get(position - 1).cover;
				// A cover image is loaded only when the item has a non-empty cover address.
				if(!StringUtils.isNullOrEmpty(e_logo)){
					BitmapHelp.getBitmapUtils(mContext, 2).display(holder.mImageViewContentImg, e_logo);
				}
				holder.mTextViewTitle.setText(mLectures.get(position - 1).titile);
				holder.mTextViewContent.setText("时间："+mLectures.get(position - 1).lecture_time+"\n地址："+mLectures.get(position - 1).location);
				holder.mTextViewaMore.setText("相关讲座");
				holder.mTextViewProContent.setVisibility(View.GONE);
				holder.mRelativeLayoutcontent.setVisibility(View.VISIBLE);
			} else if (mList.get(position) == 3) {
				// With 2 lectures and 3 articles, the article rows are 3 to 5. Row 5 equals 2 + 3,
				// so it gets the divider, and row 3 equals 2 + 1, so it gets the header.
				if (position == mLectures.size() + mArticles.size()) {
					holder.mViewDivder.setVisibility(View.VISIBLE);
					holder.mViewItem.setVisibility(View.GONE);
				} else {
					holder.mViewDivder.setVisibility(View.GONE);
					holder.mViewItem.setVisibility(View.VISIBLE);
				}
				if (position == mLectures.size() + 1) {
					holder.mRelativeLayoutmore.setVisibility(View.VISIBLE);
				} else {
					holder.mRelativeLayoutmore.setVisibility(View.GONE);
				}
				// The article index skips the introduction and all lecture rows: row 4 maps to 4 -
				// 1 - 2 = 1, the second article.
				String e_logo = mArticles.get(position - 1-mLectures.size()).cover;
				if(!StringUtils.isNullOrEmpty(e_logo)){
					BitmapHelp.getBitmapUtils(mContext, 2).display(holder.mImageViewContentImg, e_logo);
				}
				
				holder.mTextViewTitle.setText(mArticles.get(position - 1-mLectures.size()).titile);
				holder.mTextViewContent.setText(mArticles.get(position - 1-mLectures.size()).introduction);
				holder.mTextViewaMore.setText("发表的文章");
				holder.mTextViewProContent.setVisibility(View.GONE);
				holder.mRelativeLayoutcontent.setVisibility(View.VISIBLE);
			} else if (mList.get(position) == 4) {
				
				// The book index skips the introduction, the lectures and the articles: with 2
				// lectures and 3 articles, row 6 maps to 6 - 1 - 2 - 3 = 0.
				String e_logo = mBooks.get(position
						- 1-mLectures.size()-mArticles.size()).cover;
				if(!StringUtils.isNullOrEmpty(e_logo)){
					BitmapHelp.getBitmapUtils(mContext, 2).display(holder.mImageViewContentImg, e_logo);
				}
				
				// The last book row gets the divider and the first book row gets the header, using
				// the same sums as the other sections.
				if (position == mLectures.size() + mBooks.size() + mArticles.size()) {
					holder.mViewDivder.setVisibility(View.VISIBLE);
					holder.mViewItem.setVisibility(View.GONE);
				} else {
					holder.mViewDivder.setVisibility(View.GONE);
					holder.mViewItem.setVisibility(View.VISIBLE);
				}
				if (position == mLectures.size()+ 1+mArticles.size()) {
					holder.mRelativeLayoutmore.setVisibility(View.VISIBLE);
				} else {
					holder.mRelativeLayoutmore.setVisibility(View.GONE);
				}
				
				holder.mTextViewTitle.setText(mBooks.get(position
						- 1-mLectures.size()-mArticles.size()).title);
				holder.mTextViewContent.setText(mBooks.get(position
						- 1-mLectures.size()-mArticles.size()).introduction);
				holder.mTextViewaMore.setText("出版书目");
				holder.mTextViewProContent.setVisibility(View.GONE);
				holder.mRelativeLayoutcontent.setVisibility(View.VISIBLE);
			}
		}
		// A new listener is set on each bind so that it captures this call's position rather than
		// the position a recycled view had before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row 0 is the introduction and opens nothing.
				if (position != 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, HtmlShareActivity.class);
					intent.putExtra("mProfessor",mProfessor);
					if (mList.get(position) == 2) {
						// The item itself is sent under the key url, and the cast to Serializable
						// fails at runtime if the item class does not implement it. The from code
						// 1, 2 or 3 tells a lecture, an article and a book apart.
						intent.putExtra("url", (Serializable)(mLectures.get(position-1)));
						intent.putExtra("title", "相关讲座");
						intent.putExtra("from", "1");
					} else if (mList.get(position) == 3) {
						intent.putExtra("url", (Serializable)(mArticles.get(position-1-mLectures.size())));
						intent.putExtra("title", "发表的文章");
						intent.putExtra("from", "2");
					}else if (mList.get(position) == 4) {
						intent.putExtra("url", (Serializable)(mBooks.get(position-1-mLectures.size()-mArticles.size())));
						intent.putExtra("title", "出版书目");
						intent.putExtra("from", "3");
					}
					mContext.startActivity(intent);
				}
			}
		});

	// isAll is a single flag for the whole adapter, so it records only the last toggle. The first
	// tap removes the ellipsis and the single-line limit, and the next tap cuts the text back to
	// three lines.
	holder.mTextViewReadAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isAll){
					holder.mTextViewProContent.setLines(3);
					holder.mTextViewReadAll.setText("阅读全文");
					isAll =false;
				} else {
					holder.mTextViewProContent.setEllipsize(null);
					holder.mTextViewProContent.setSingleLine(false);
					
					holder.mTextViewReadAll.setText("收起");
					isAll=true;
				}
			}
		});
		return convertView;
	}

	/**
	 * The professor shown in the introduction row and passed to the detail activity on each tap.
	 * If it is null, the introduction text is left unset.
	 */
	private ProfresorEntity mProfessor;

	public ProfresorEntity getmProfessor() {
		return mProfessor;
	}

	public void setmProfessor(ProfresorEntity mProfessor) {
		this.mProfessor = mProfessor;
	}

	private SpannableString word;
	private boolean isLong = false;
	private boolean isAll = false;

	/**
	 * The callback runs on the looper of the thread that builds the adapter and reads the
	 * introduction's line count after the row is bound. Returning false also lets the handler's
	 * own handleMessage see the message.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ViewHolder holder = (ViewHolder) msg.obj;
			holder.mTextViewProContent.getLineCount();
			return false;
		}
	});
}
