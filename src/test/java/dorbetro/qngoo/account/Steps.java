/*
 * Lets the account tests read the signed-in owner's record back from the server as JSON, so they
 * check server state and not only the screen.
 */
package dorbetro.qngoo.account;

import org.json.JSONObject;

import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.HttpGetTask;

/** What the account tests share beside Host's steps: the owner as the server holds it. */
final class Steps {

	private Steps() {
	}

	/** The owner as the server now holds it, asked with the app's own login. */
	static JSONObject owner() throws Exception {
		return new JSONObject(new HttpGetTask().loadString(WEB.OWNER_URL, true));
	}
}
