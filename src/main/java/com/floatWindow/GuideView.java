package com.floatWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A hint laid over the whole activity: the screen is shaded with the background colour except a
 * circle around the target view, and the custom view (the hint text) sits below the circle.
 * A tap anywhere calls the OnClickCallback.
 */
public class GuideView extends FrameLayout {
	private static final int PADDING_DP = 8;

	public enum Direction {
		BOTTOM
	}

	public enum MyShape {
		CIRCULAR
	}

	public interface OnClickCallback {
		void onClickedGuideView();
	}

	private final Activity mActivity;
	private View targetView;
	private View customGuideView;
	private Direction direction;
	private MyShape shape;
	private int bgColor;
	private OnClickCallback onclickListener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final int[] targetLocation = new int[2];
	private final int[] selfLocation = new int[2];

	private GuideView(Context context) {
		super(context);
		mActivity = (Activity) context;
		setWillNotDraw(false);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onclickListener != null) {
					onclickListener.onClickedGuideView();
				} else {
					hide();
				}
			}
		});
	}

	public void show() {
		if (getParent() != null) return;
		ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
		decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void hide() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) parent.removeView(this);
	}

	// Centre x, centre y and radius of the circle around the target, in this view's coordinates.
	private float[] circle() {
		targetView.getLocationInWindow(targetLocation);
		getLocationInWindow(selfLocation);
		float cx = targetLocation[0] - selfLocation[0] + targetView.getWidth() / 2f;
		float cy = targetLocation[1] - selfLocation[1] + targetView.getHeight() / 2f;
		float padding = PADDING_DP * getResources().getDisplayMetrics().density;
		float radius = Math.max(targetView.getWidth(), targetView.getHeight()) / 2f + padding;
		return new float[]{cx, cy, radius};
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (customGuideView != null && targetView != null && direction == Direction.BOTTOM) {
			float[] c = circle();
			customGuideView.setY(c[1] + c[2]);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(bgColor);
		if (targetView == null || targetView.getWidth() == 0 || shape != MyShape.CIRCULAR) {
			canvas.drawPaint(paint);
			return;
		}
		float[] c = circle();
		path.reset();
		path.addCircle(c[0], c[1], c[2], Path.Direction.CW);
		path.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(path, paint);
	}

	public static class Builder {
		private final GuideView guideView;

		private Builder(Context context) {
			guideView = new GuideView(context);
		}

		public static Builder newInstance(Context context) {
			return new Builder(context);
		}

		public Builder setTargetView(View target) {
			guideView.targetView = target;
			return this;
		}

		public Builder setCustomGuideView(View view) {
			guideView.customGuideView = view;
			return this;
		}

		public Builder setDirction(Direction direction) {
			guideView.direction = direction;
			return this;
		}

		public Builder setShape(MyShape shape) {
			guideView.shape = shape;
			return this;
		}

		public Builder setBgColor(int color) {
			guideView.bgColor = color;
			return this;
		}

		public Builder setOnclickListener(OnClickCallback callback) {
			guideView.onclickListener = callback;
			return this;
		}

		public GuideView build() {
			if (guideView.customGuideView != null) {
				guideView.addView(guideView.customGuideView, new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
			}
			return guideView;
		}
	}
}
