package dorbetro.qngoo.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The application under Robolectric (which picks Test + the manifest's application class): the host reports
 * free memory as a device does, since ImageLoader sizes its cache from it.
 */
public class TestAppContext extends AppContext {
	@Override
	public void onCreate() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 512L << 20;
		shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		super.onCreate();
	}
}
