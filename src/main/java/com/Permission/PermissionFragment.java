package com.Permission;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import java.util.List;

/**
 * A fragment without a view that asks Android for permissions on behalf of its activity and
 * hands the answer to the OnPermission callback, then removes itself.
 */
public final class PermissionFragment extends Fragment {
	private static final int REQUEST_CODE = 1024;
	private static final String KEY_ALL = "all";
	private static final String KEY_ASK = "ask";

	private OnPermission mCall;

	static void request(Activity activity, String[] all, String[] ask, OnPermission call) {
		PermissionFragment fragment = new PermissionFragment();
		Bundle bundle = new Bundle();
		bundle.putStringArray(KEY_ALL, all);
		bundle.putStringArray(KEY_ASK, ask);
		fragment.setArguments(bundle);
		fragment.mCall = call;
		activity.getFragmentManager().beginTransaction().add(fragment, "PermissionFragment").commitAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestPermissions(getArguments().getStringArray(KEY_ASK), REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE) return;
		Activity activity = getActivity();
		String[] all = getArguments().getStringArray(KEY_ALL);
		List<String> granted = XXPermissions.getGranted(activity, all);
		List<String> denied = XXPermissions.getDenied(activity, all);
		OnPermission call = mCall;
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		if (call == null) return;
		if (!granted.isEmpty()) {
			call.hasPermission(granted, denied.isEmpty());
		}
		if (!denied.isEmpty()) {
			// A denied permission the system will not ask for again shows no rationale.
			boolean quick = false;
			for (String permission : denied) {
				if (!activity.shouldShowRequestPermissionRationale(permission)) {
					quick = true;
				}
			}
			call.noPermission(denied, quick);
		}
	}
}
