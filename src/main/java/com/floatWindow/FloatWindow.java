package com.floatWindow;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.lordenex.driver.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A view floating over every app, added through the WindowManager.
 *
 * FloatWindow.with(context).setView(v).setWidth(..).setHeight(..).setX(..).setY(..)...build()
 * shows it at once. Sizes and positions are a ratio of the screen width (screenType 0) or height
 * (screenType 1). With move type 2 the view can be dragged; with 3 it also slides to the nearer
 * side edge when let go. Without the permission to draw over other apps, nothing is shown and the
 * PermissionListener's onFail is called.
 * One window per tag; the builder's is "default_float_window_tag".
 */
public class FloatWindow {
	private static final String TAG = "FloatWindow";
	private static final String DEFAULT_TAG = "default_float_window_tag";
	private static final int SCREEN_WIDTH = 0;
	private static final int MOVE_ACTIVE = 2;
	private static final int MOVE_SLIDE = 3;

	private static final Map<String, FloatWindow> sFloatWindowMap = new HashMap<>();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private final Builder mB;
	private final WindowManager mWindowManager;
	private final WindowManager.LayoutParams mParams;
	private ValueAnimator mAnimator;

	private FloatWindow(Builder b) {
		mB = b;
		mWindowManager = (WindowManager) b.mContext.getSystemService(Context.WINDOW_SERVICE);
		mParams = new WindowManager.LayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		mParams.format = PixelFormat.RGBA_8888;
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mParams.gravity = Gravity.START | Gravity.TOP;
		mParams.width = b.mWidth;
		mParams.height = b.mHeight;
		mParams.x = b.xOffset;
		mParams.y = b.yOffset;
	}

	public static Builder with(Context context) {
		return new Builder(context);
	}

	/** The window with this tag, or null when there is none. */
	public static synchronized FloatWindow get(String tag) {
		return sFloatWindowMap.get(tag);
	}

	/** Removes the default window. */
	public static synchronized void destroy() {
		final FloatWindow window = sFloatWindowMap.remove(DEFAULT_TAG);
		if (window == null) return;
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (window.mAnimator != null) window.mAnimator.cancel();
				window.mWindowManager.removeView(window.mB.mView);
				if (window.mB.mViewStateListener != null) window.mB.mViewStateListener.onDismiss();
			}
		});
	}

	private static boolean canDrawOverlays(Context context) {
		return Settings.canDrawOverlays(context);
	}

	// Runs on the main thread.
	private void show() {
		if (mB.mMoveType >= MOVE_ACTIVE) {
			mB.mView.setOnTouchListener(new DragListener());
		}
		mWindowManager.addView(mB.mView, mParams);
		Log.d(TAG, "show " + mB.mTag);
		if (mB.mViewStateListener != null) mB.mViewStateListener.onShow();
	}

	private void updatePosition() {
		mWindowManager.updateViewLayout(mB.mView, mParams);
		if (mB.mViewStateListener != null) mB.mViewStateListener.onPositionUpdate(mParams.x, mParams.y);
	}

	private void slideToEdge() {
		int screenWidth = Util.getScreenWidth(mB.mContext);
		int width = mB.mView.getWidth();
		int endX;
		if (mParams.x + width / 2 < screenWidth / 2) {
			endX = mB.mSlideLeftMargin;
		} else {
			endX = screenWidth - width - mB.mSlideRightMargin;
		}
		mAnimator = ValueAnimator.ofInt(mParams.x, endX);
		mAnimator.setDuration(mB.mDuration);
		if (mB.mInterpolator != null) mAnimator.setInterpolator(mB.mInterpolator);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mParams.x = (Integer) animation.getAnimatedValue();
				updatePosition();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mB.mViewStateListener != null) mB.mViewStateListener.onMoveAnimEnd();
			}
		});
		if (mB.mViewStateListener != null) mB.mViewStateListener.onMoveAnimStart();
		mAnimator.start();
	}

	/**
	 * Moves the window with the finger. A touch that does not move further than the touch slop
	 * stays a click for the view's own listeners.
	 */
	private class DragListener implements View.OnTouchListener {
		private float downX, downY, lastX, lastY;
		private boolean moving;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if (mAnimator != null) mAnimator.cancel();
					downX = lastX = event.getRawX();
					downY = lastY = event.getRawY();
					moving = false;
					break;
				case MotionEvent.ACTION_MOVE:
					int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
					if (!moving && (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop)) {
						moving = true;
						// The view saw the down; a cancel keeps it from taking the drag as a click.
						MotionEvent cancel = MotionEvent.obtain(event);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						v.onTouchEvent(cancel);
						cancel.recycle();
					}
					if (moving) {
						mParams.x += (int) (event.getRawX() - lastX);
						mParams.y += (int) (event.getRawY() - lastY);
						updatePosition();
					}
					lastX = event.getRawX();
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (moving && mB.mMoveType == MOVE_SLIDE) {
						slideToEdge();
					}
					break;
			}
			return moving;
		}
	}

	public static class Builder {
		private final Context mContext;
		private View mView;
		private int mWidth = WindowManager.LayoutParams.WRAP_CONTENT;
		private int mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
		private int xOffset;
		private int yOffset;
		private int mMoveType;
		private int mSlideLeftMargin;
		private int mSlideRightMargin;
		private long mDuration = 300;
		private TimeInterpolator mInterpolator;
		private ViewStateListener mViewStateListener;
		private PermissionListener mPermissionListener;
		private final String mTag = DEFAULT_TAG;

		private Builder(Context context) {
			mContext = context.getApplicationContext();
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setWidth(int screenType, float ratio) {
			mWidth = (int) (screenSize(screenType) * ratio);
			return this;
		}

		public Builder setHeight(int screenType, float ratio) {
			mHeight = (int) (screenSize(screenType) * ratio);
			return this;
		}

		public Builder setX(int screenType, float ratio) {
			xOffset = (int) (screenSize(screenType) * ratio);
			return this;
		}

		public Builder setY(int screenType, float ratio) {
			yOffset = (int) (screenSize(screenType) * ratio);
			return this;
		}

		/** moveType 2 drag, 3 drag and slide to the edge; the margins keep it off the edges. */
		public Builder setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
			mMoveType = moveType;
			mSlideLeftMargin = slideLeftMargin;
			mSlideRightMargin = slideRightMargin;
			return this;
		}

		/** Duration (ms) and interpolator of the slide to the edge. */
		public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
			mDuration = duration;
			mInterpolator = interpolator;
			return this;
		}

		public Builder setViewStateListener(ViewStateListener listener) {
			mViewStateListener = listener;
			return this;
		}

		public Builder setPermissionListener(PermissionListener listener) {
			mPermissionListener = listener;
			return this;
		}

		/** The window is always added over every app, the desktop included, so this only chains. */
		public Builder setDesktopShow(boolean show) {
			return this;
		}

		public void build() {
			if (!canDrawOverlays(mContext)) {
				Log.e(TAG, "no permission to draw over other apps");
				if (mPermissionListener != null) mPermissionListener.onFail();
				return;
			}
			final FloatWindow window = new FloatWindow(this);
			final FloatWindow old;
			synchronized (FloatWindow.class) {
				old = sFloatWindowMap.put(mTag, window);
			}
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (old != null) {
						if (old.mAnimator != null) old.mAnimator.cancel();
						old.mWindowManager.removeView(old.mB.mView);
						if (old.mB.mViewStateListener != null) old.mB.mViewStateListener.onDismiss();
					}
					window.show();
				}
			});
			if (mPermissionListener != null) mPermissionListener.onSuccess();
		}

		private int screenSize(int screenType) {
			return screenType == SCREEN_WIDTH ? Util.getScreenWidth(mContext) : Util.getScreenHeight(mContext);
		}
	}
}
