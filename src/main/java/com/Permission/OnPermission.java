package com.Permission;

import java.util.List;

/**
 * Result of XXPermissions.request.
 */
public interface OnPermission {

	/**
	 * @param granted the permissions held now
	 * @param isAll   true when every requested permission is held
	 */
	void hasPermission(List<String> granted, boolean isAll);

	/**
	 * @param denied the permissions still missing
	 * @param quick  true when the system will not ask again for one of them (denied for good),
	 *               so only the settings screen can grant it
	 */
	void noPermission(List<String> denied, boolean quick);
}
