package com.floatWindow;

/**
 * Whether the floating window could be shown over other apps.
 */
public interface PermissionListener {
	void onSuccess();

	void onFail();
}
