package com.floatWindow;

/**
 * What happens to a floating window.
 */
public interface ViewStateListener {
	/** The window was dragged or slid to x, y. */
	void onPositionUpdate(int x, int y);

	void onShow();

	void onHide();

	void onDismiss();

	/** The window starts sliding to the screen edge after a drag. */
	void onMoveAnimStart();

	void onMoveAnimEnd();

	void onBackToDesktop();
}
