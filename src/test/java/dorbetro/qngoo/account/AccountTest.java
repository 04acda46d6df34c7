/*
 * Each test starts from a reset server and a fresh launch with the Me tab open, then drives the
 * login and register forms through their views. It checks toasts, dialogs, which views are shown
 * and the login state held by AppContext. Accounts needed beforehand are made with Host.signUp, so
 * only the step under test goes through the form.
 */
package dorbetro.qngoo.account;

import static dorbetro.qngoo.Host.dialogClick;
import static dorbetro.qngoo.Host.text;
import static dorbetro.qngoo.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorbetro.qngoo.Host;
import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.activity.UserProtocolAct;
import dorbetro.qngoo.util.AppContext;
import server.Server;

/** A1-A4: register (and its protocol page), log in, log out, and the 403 that logs out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	MainAct main;

	@Before
	public void launch() throws Exception {
		Server.reset();
		main = Host.launch();
		// The Me tab holds both the login and register forms, so every test starts there.
		main.findViewById(R.id.rbtn_main_me).performClick();
		Host.settle(100);
	}

	void register(String name, String email, String password) {
		type(main, R.id.et_register_name, name);
		type(main, R.id.et_register_account, email);
		type(main, R.id.et_register_password, password);
		main.findViewById(R.id.btn_register_submit).performClick();
	}

	@Test
	public void registerShowsProtocolAndLogsIn() throws Exception {
		main.findViewById(R.id.btn_login_register).performClick();
		Host.settle(100);
		Host.screenshot(main, "account-register");
		// The guide text carries a clickable span, and clicking its first span is what opens the
		// protocol page.
		TextView guide = main.findViewById(R.id.btn_register_userGuide);
		((Spanned) guide.getText()).getSpans(0, guide.length(), ClickableSpan.class)[0].onClick(guide);
		UserProtocolAct protocol = Host.next(main, UserProtocolAct.class);
		assertTrue(text(protocol, R.id.tv_user_protocol_content).startsWith("用户协议"));
		Host.screenshot(protocol, "account-protocol");
		protocol.findViewById(R.id.btn_user_protocol_return).performClick();
		// The return button finishes the protocol page.
		assertTrue(protocol.isFinishing());

		// The mixed-case email checks that the account is stored in lower case, as the assertion
		// below expects.
		register("小明", "Ming@X.com", "secret1");
		Host.settle(2000);
		assertTrue(AppContext.getInstance().isLogin());
		assertEquals("小明", text(main, R.id.tv_me_name));
		assertEquals("ming@x.com", AppContext.getInstance().getOwner().getEmail());
		Host.screenshot(main, "account-profile");
	}

	@Test
	public void registerChecksFieldsAndShowsRefusal() throws Exception {
		Host.signUp("小红", "hong@x.com", "secret1");
		main.findViewById(R.id.btn_login_register).performClick();
		Host.settle(100);
		// Each row holds a name, an email, a password and the expected toast. The rows cover names
		// of one or nine characters or containing a space, an email with no dot part, and
		// passwords of 5 or 33 characters or containing a space.
		String[][] bad = {{"明", "a@x.com", "secret1", "昵称格式不对！"}, {"一二三四五六七八九", "a@x.com", "secret1", "昵称格式不对！"},
				{"小 明", "a@x.com", "secret1", "昵称格式不对！"}, {"小明", "a@x", "secret1", "邮箱格式不对！"},
				{"小明", "a@x.com", "12345", "密码格式不对！"}, {"小明", "a@x.com", "123456789012345678901234567890123", "密码格式不对！"},
				{"小明", "a@x.com", "abc def", "密码格式不对！"}};
		for (String[] b : bad) {
			// Reset so each row reads its own toast, not one left over from the row before.
			ShadowToast.reset();
			register(b[0], b[1], b[2]);
			Host.settle(50);
			assertEquals(b[0] + "/" + b[1] + "/" + b[2], b[3], ShadowToast.getTextOfLatestToast());
		}
		// A name containing a refused word opens a dialog that names the word instead of showing a
		// toast; the test then presses its commit button.
		register("赌博王", "a@x.com", "secret1");
		assertEquals("赌博", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sensitive_words_words)).getText().toString());
		dialogClick(R.id.btn_sensitive_words_commit);

		// An existing account's email in another case is refused, so the duplicate check ignores
		// case, and the form stays up with no one logged in.
		register("小明", "HONG@x.com", "secret1");
		Host.settle(600);
		assertEquals("该邮箱已被注册", ShadowToast.getTextOfLatestToast());
		assertFalse(AppContext.getInstance().isLogin());
		assertTrue(main.findViewById(R.id.et_register_name).isShown());
	}

	@Test
	public void logInChecksFormatThenLogsOutThroughDialog() throws Exception {
		Host.signUp("小红", "hong@x.com", "secret1");
		// Each row holds an account, a password and the expected toast: an incomplete email, a
		// blank password and a wrong password.
		String[][] bad = {{"hong@x", "secret1", "请输入完整的邮箱账号"}, {"hong@x.com", "  ", "密码格式不对"}, {"hong@x.com", "wrong11", "邮箱或密码错误"}};
		for (String[] b : bad) {
			type(main, R.id.et_login_account, b[0]);
			type(main, R.id.et_login_password, b[1]);
			main.findViewById(R.id.btn_login_login).performClick();
			Host.settle(600);
			assertEquals(b[2], ShadowToast.getTextOfLatestToast());
			assertFalse(AppContext.getInstance().isLogin());
		}
		// Logging in also ignores the case of the email.
		Host.signIn(main, "Hong@X.com", "secret1");
		assertEquals("小红", text(main, R.id.tv_me_name));

		main.findViewById(R.id.btn_me_log_out).performClick();
		// Cancel keeps the session; submit logs out and brings the login form back.
		dialogClick(R.id.btn_logout_cancle);
		assertTrue(AppContext.getInstance().isLogin());
		main.findViewById(R.id.btn_me_log_out).performClick();
		dialogClick(R.id.btn_logout_submit);
		Host.settle(100);
		assertFalse(AppContext.getInstance().isLogin());
		assertTrue(main.findViewById(R.id.btn_login_login).isShown());
		Host.screenshot(main, "account-login");
	}

	@Test
	public void logInAnsweredAfterTheScreenWasLeft() throws Exception {
		Host.signUp("小红", "hong@x.com", "secret1");
		// A new process and a new MainAct let this activity be destroyed without touching main.
		Host.newProcess();
		ActivityController<MainAct> left = Robolectric.buildActivity(MainAct.class).setup();
		left.get().findViewById(R.id.rbtn_main_me).performClick();
		Host.settle(100);
		type(left.get(), R.id.et_login_account, "hong@x.com");
		type(left.get(), R.id.et_login_password, "secret1");
		left.get().findViewById(R.id.btn_login_login).performClick();
		// Destroyed before the login answer arrives; the login must still complete even though the
		// screen that asked for it is gone.
		left.pause().stop().destroy();
		Host.settle(1500);
		assertTrue(AppContext.getInstance().isLogin());
	}

	@Test
	public void staleTokenLogsOutToRememberedLogin() throws Exception {
		Host.signUp("小红", "hong@x.com", "secret1");
		Host.signIn(main, "hong@x.com", "secret1");
		// Signing in elsewhere makes this device's token stale; leaving the Me tab and coming back
		// sends a request that is refused, and the app logs out while keeping the email and
		// password in the form.
		Host.otherDevice("hong@x.com", "secret1");
		main.findViewById(R.id.rbtn_main_feature).performClick();
		main.findViewById(R.id.rbtn_main_me).performClick();
		Host.settle(1000);
		assertEquals("该账号已在其他地方登陆", ShadowToast.getTextOfLatestToast());
		assertFalse(AppContext.getInstance().isLogin());
		assertEquals("hong@x.com", text(main, R.id.et_login_account));
		assertEquals("secret1", text(main, R.id.et_login_password));

		// The remembered fields are enough to log in again with a single click.
		main.findViewById(R.id.btn_login_login).performClick();
		Host.settle(1500);
		assertEquals("小红", text(main, R.id.tv_me_name));
	}
}
