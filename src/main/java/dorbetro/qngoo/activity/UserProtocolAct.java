/*
 * Shows a fixed text screen: onCreate binds the two views, puts the string resource into the text
 * view and wires the return button, which finishes the activity. onResume and onPause report the
 * screen to the MobclickAgent analytics in a pair.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;

/**
 * Shows the user agreement, a plain text resource (R.string.user_protocol).
 */
public class UserProtocolAct extends Activity implements View.OnClickListener {

	TextView contentTv;
	Button returnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		contentTv = (TextView) findViewById(R.id.tv_user_protocol_content);
		returnBtn = (Button) findViewById(R.id.btn_user_protocol_return);
		returnBtn.setOnClickListener(this);
		contentTv.setText(R.string.user_protocol);
	}

	@Override
	public void onClick(View view) {
		// The activity itself is the click listener, so the switch on view ID tells its views
		// apart; any other ID does nothing.
		switch (view.getId()) {
		case R.id.btn_user_protocol_return:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
