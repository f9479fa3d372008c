/*
 * ListView whose text header serves as a pull-to-refresh indicator. The header is measured once
 * and then hidden by a negative top padding equal to its height. A drag that begins with the list
 * at the top lowers the header by shrinking that padding, and a four-value state picks the header
 * text and decides whether lifting the finger calls onRefresh. After refreshing, the owner must
 * call onRefreshComplete to hide the header and go back to DONE.
 */
package com.mibetra.entranceguard.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

//下拉刷新的ListView：下拉超过头部高度后松开即刷新

public class MyListView extends ListView {

	private static final int DONE = 0; // 静止
	private static final int PULL_TO_REFRESH = 1; // 下拉刷新
	private static final int RELEASE_TO_REFRESH = 2; // 松开刷新
	private static final int REFRESHING = 3; // 正在刷新

	private TextView headView;
	private int headContentHeight;
	private int state = DONE;
	// 是否已记录下拉起点
	private boolean isRecored;
	private int startY;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 15 dp turned into pixels; at density 2.0 this is 30 px of padding above and below the
		// text.
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		headView.setText("下拉刷新");
		headView.setPadding(0, padding, 0, padding);
		// UNSPECIFIED on both axes gives the header's natural height, text plus padding, without
		// any parent limit.
		headView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// 头部平时藏在列表顶部之上
		headView.setPadding(0, -headContentHeight, 0, 0);
		// isSelectable false keeps the header from being clicked or selected like a row.
		addHeaderView(headView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start point is recorded only when the first visible row is position 0, meaning
			// the list is at its top.
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A drag that reaches the top partway through starts counting its offset from that
			// point.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = tempY;
			}
			// While REFRESHING, moves leave the header and its state untouched.
			if (isRecored && state != REFRESHING) {
				int offset = tempY - startY;
				if (offset > 0) {
					// Example with a 60 px header: offset 40 gives PULL_TO_REFRESH and padding
					// -20, so 40 px show; offset 75 gives RELEASE_TO_REFRESH and padding 15.
					state = offset >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				} else {
					state = DONE;
					headView.setPadding(0, -headContentHeight, 0, 0);
				}
				changeHeaderViewByState();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				headView.setPadding(0, 0, 0, 0);
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				// Released before the threshold: the header hides and no refresh is requested.
				onRefreshComplete();
			}
			isRecored = false;
			break;
		}
		// The event still goes to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	// 根据状态改变头部文字
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			headView.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setText("正在刷新...");
			break;
		default:
			headView.setText("下拉刷新");
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	// 刷新完成，头部回到原位
	public void onRefreshComplete() {
		state = DONE;
		headView.setPadding(0, -headContentHeight, 0, 0);
		changeHeaderViewByState();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
