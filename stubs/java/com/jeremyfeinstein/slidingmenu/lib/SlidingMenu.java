/*
 * Stand-in for the SlidingMenu library, which no registry serves: only the members that the app
 * calls, written from its callers. The menu lies behind the content; opening it slides the
 * content aside so that the behind offset of it stays in view.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/** A drag that starts near the content's left edge opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A drag anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Dragging the content does not open the menu. */
	public static final int TOUCHMODE_NONE = 2;
	private static final int MARGIN_DP = 48;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mTouchSlop;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private boolean mMenuShowing;
	private boolean mTracking;
	private float mDownX;
	private float mDownY;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		mMenuShowing = true;
		mBehind.setVisibility(VISIBLE);
		mAbove.setTranslationX(getWidth() - mBehindOffset);
	}

	public void showContent() {
		mMenuShowing = false;
		mBehind.setVisibility(GONE);
		mAbove.setTranslationX(0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mMenuShowing) {
			mAbove.setTranslationX(getWidth() - mBehindOffset);
		}
	}

	@Override
	protected void dispatchDraw(android.graphics.Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadowDrawable != null) {
			int edge = (int) mAbove.getTranslationX();
			mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/** Takes a drag from a child that got its down event, as {@link #drag} allows. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return drag(ev);
	}

	/** Reads a drag on a blank part of the content, which no child takes, with the same rule. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		drag(ev);
		return true;
	}

	/**
	 * A horizontal drag on the content opens the menu as the touch mode allows, or closes it;
	 * true once it has moved the menu.
	 */
	private boolean drag(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mTracking = mMenuShowing || mTouchModeAbove == TOUCHMODE_FULLSCREEN
						|| (mTouchModeAbove == TOUCHMODE_MARGIN
						&& mDownX < MARGIN_DP * getResources().getDisplayMetrics().density);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				if (mTracking && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					mTracking = false;
					if (dx > 0 && !mMenuShowing) {
						showMenu();
						return true;
					} else if (dx < 0 && mMenuShowing) {
						showContent();
						return true;
					}
				}
				break;
			default:
				break;
		}
		return false;
	}
}
