package com.lordenex.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app as a phone would, from the launcher that the manifest names, and lets its
 * flow go on screen by screen (InitPermissions, Loading, Login ...) until it waits for the user. Then
 * prints the screen it reached. Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.prepare();
		System.out.println("dispatch stand-in on 127.0.0.1:" + AppHost.server().port());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity screen = AppHost.run(launcher);
		for (Intent next = launcher; next != null; next = AppHost.awaitStartedActivity(8000)) {
			if (next != launcher) {
				if (next.getComponent() == null) {
					System.out.println("the app asks the system for: " + next);
					break;
				}
				screen = AppHost.run(next);
			}
			System.out.println("-> " + screen.getClass().getSimpleName());
		}
		AppHost.idle(500);
		System.out.println(AppHost.screen(screen));
	}
}
