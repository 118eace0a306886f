/*
 * Measures the view's wanted height once, then on each frame sets the layout height to that height
 * scaled by the elapsed fraction, growing or shrinking, and requests layout. At the end the height
 * returns to WRAP_CONTENT, and a collapsed view is set to GONE.
 */
package com.fenraNo.util;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view open (expand) or shut by animating its height.
 */
public class ViewExpandAnimation extends Animation {
	private final View mView;
	private final boolean mExpand;
	private final int mHeight;

	public ViewExpandAnimation(View view, int duration, boolean expand) {
		setDuration(duration);
		mView = view;
		mExpand = expand;
		// Measuring UNSPECIFIED both ways gives the height the view wants with no limit, taken
		// before any frame changes params.height.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeight = view.getMeasuredHeight();
		// Made visible up front so the view takes space from the first frame.
		if (expand) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = mView.getLayoutParams();
		if (interpolatedTime < 1.0f) {
			// With mHeight 120 and interpolatedTime 0.25, expand gives 30 px and collapse gives
			// 90; the cast truncates.
			params.height = (int) (mHeight * (mExpand ? interpolatedTime : 1 - interpolatedTime));
		} else {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (!mExpand) {
				mView.setVisibility(View.GONE);
			}
		}
		mView.requestLayout();
	}
}
