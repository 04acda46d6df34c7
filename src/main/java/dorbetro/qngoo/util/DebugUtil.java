/*
 * Routes log lines and toasts through one debug switch, so while debug is false, as set below,
 * every call returns without logging or showing anything.
 */
package dorbetro.qngoo.util;

import android.util.Log;
import android.widget.Toast;

//包装log.i 方法，使可以使用debug标志来使log输出可控
public class DebugUtil {

	static boolean debug = false;
	
	public static void log(String  tag,String content){
		if (debug) {
			Log.i(tag, content);
		}
	}
	
	public static void track(String content){
		if (debug) {
			Log.i("track",content);
		}
	}
	
	public static void toast(String content){
		if (debug) {
			Toast.makeText(AppContext.getInstance(), content, Toast.LENGTH_SHORT).show();
		}
	}
}
