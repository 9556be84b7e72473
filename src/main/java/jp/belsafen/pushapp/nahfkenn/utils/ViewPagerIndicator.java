package jp.belsafen.pushapp.nahfkenn.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one a page of the banner pager; the current page's dot is selected and drawn
 * dark grey, the others light grey, so that both show on the light content background.
 */
public class ViewPagerIndicator extends LinearLayout {
	private static final int DOT_DP = 8;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setCount(int count) {
		removeAllViews();
		int size = (int) (DOT_DP * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			addView(dot, params);
		}
		setCurrentPosition(0);
	}

	public void setCurrentPosition(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			View dot = getChildAt(i);
			ShapeDrawable shape = new ShapeDrawable(new OvalShape());
			shape.getPaint().setColor(i == position ? Color.DKGRAY : Color.LTGRAY);
			dot.setBackground(shape);
			dot.setSelected(i == position);
		}
	}
}
