/*
 * Shows a screen where a logged-in user applies for an upgraded account for one, three or twelve
 * months. On creation it fills the header from the stored owner, disables the three duration rows
 * and asks the server, via HttpUtil.loginOver7Days, whether the login requirement is met. The
 * reply arrives on mHandler, which re-enables the rows or keeps them disabled. Choosing a row
 * opens an apply dialog that reports back to the same handler. On success the handler shows the
 * type badge and reloads the owner info.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;

public class ApplySeniorAct extends Activity implements View.OnClickListener {
	ImageView userheadIconImgv, userTypeImgv, loginedEnoughImgv;
	TextView tipTv, userNameTv;
	Button getGoldBtn, backBtn;
	View oneMonthView, oneSeasonView, oneYearView;
	String tip;
	Activity context = this;
	/**
	 * Disables the three duration rows so they ignore taps. It runs at startup before the server
	 * check answers, and again when the check reports failure.
	 */
	void noApply() {
		oneMonthView.setEnabled(false);
		oneSeasonView.setEnabled(false);
		oneYearView.setEnabled(false);
	}
	
	/**
	 * Re-enables the duration rows; called only after the login check succeeds.
	 */
	void yesApply() {
		oneMonthView.setEnabled(true);
		oneSeasonView.setEnabled(true);
		oneYearView.setEnabled(true);
	}

	/**
	 * Receives results from the HttpUtil and UITool requests on the UI thread. msg.obj is parsed
	 * as JSON text only when arg1 is 1; other arg1 values and unparseable replies are dropped
	 * silently. Returning true marks every message as handled.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CODE.APPLY_SENIOR:
				if (msg.arg1 == 1) {
					OperationMsg oMsg = JsonParser.parseOperationMsgJson((String) msg.obj);
					if (oMsg != null) {
						UITool.showToast(oMsg.getMsg());
						if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
							userTypeImgv.setVisibility(View.VISIBLE);
							// Reloads the owner info after a successful application, posting the
							// result to this same handler.
							HttpUtil.loadMeInfo(mHandler);
						}
					}
				}
				break;

			case REQUEST_CODE.CHECK_AFTER_LOGIN7DAYS:
				if (msg.arg1 == 1) {
					OperationMsg oMsg = JsonParser.parseOperationMsgJson((String) msg.obj);
					if (oMsg != null) {
						if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
							loginedEnoughImgv.setImageResource(R.drawable.ok);
							yesApply();
						}
						// A status that is neither success nor fail leaves the rows as onCreate
						// set them, that is disabled.
						if (oMsg.getStatus() == RESPONSE.STATUS_FAIL) {
							loginedEnoughImgv.setImageResource(R.drawable.no);
							noApply();
						}
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_apply_senior);

		initView();
		adjustViewWithLogined();
		// The rows start disabled so a duration cannot be chosen before the server has answered
		// the login check.
		noApply();
		HttpUtil.loginOver7Days(mHandler);

		ImageLoader.display(IMG_FLAG.USER, AppContext.getInstance().getOwner().getId(), AppContext.getInstance()
				.getOwner().getInfoUpdate(), true, userheadIconImgv, false, 0, 0);
	}

	private void adjustViewWithLogined() {
		if (AppContext.getInstance().isLogin()) {
			userNameTv.setText(AppContext.getInstance().getOwner().getName());

			// A type other than these two strings leaves the badge visibility as the layout
			// defines it.
			if (AppContext.getInstance().getOwner().getType().equals("senior")) {
				userTypeImgv.setVisibility(View.VISIBLE);
			} else if (AppContext.getInstance().getOwner().getType().equals("primary")) {
				userTypeImgv.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void initView() {
		getGoldBtn = (Button) findViewById(R.id.btn_apply_senior_getGold);
		tipTv = (TextView) findViewById(R.id.tv_apply_senior_tip);
		backBtn = (Button) findViewById(R.id.btn_apply_serior_return);
		userTypeImgv = (ImageView) findViewById(R.id.imgv_apply_serior_userType);
		userheadIconImgv = (ImageView) findViewById(R.id.imgv_apply_senior_headIcon);
		userNameTv = (TextView) findViewById(R.id.tv_apply_senior_name);
		oneMonthView = findViewById(R.id.rly_apply_senior_month);
		oneSeasonView = findViewById(R.id.rly_apply_senoir_season);
		oneYearView = findViewById(R.id.rly_apply_senior_year);
		loginedEnoughImgv = (ImageView) findViewById(R.id.imgv_apply_senior_enough14Days);

		// The layout's tip text must contain 资深. The span runs from its first occurrence to the
		// end of the text, and an indexOf result of -1 would give setSpan an invalid range.
		tip = tipTv.getText().toString();
		SpannableString spnStr = new SpannableString(tip);
		spnStr.setSpan(new MClickableSpan(), tip.indexOf("资深"), tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tipTv.setText(spnStr);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
		tipTv.setMovementMethod(LinkMovementMethod.getInstance());

		getGoldBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		oneMonthView.setOnClickListener(this);
		oneSeasonView.setOnClickListener(this);
		oneYearView.setOnClickListener(this);
	}

	/**
	 * Draws the linked part of the tip red and underlined, and opens WebViewAct with a title and
	 * the description URL when tapped.
	 */
	class MClickableSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.RED);
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			Bundle bundle = new Bundle();
			bundle.putString("title", "资深说明");
			bundle.putString("path", WEB.SENIOR_DESC_URL);
			UITool.startNewActivity(context, WebViewAct.class, bundle);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_apply_serior_return:
			finish();
			break;
		case R.id.btn_apply_senior_getGold:
			// Opens the charge page in a browser, identifying the user by the owner's email as a
			// query parameter.
			String url = WEB.CHARGE_GOLD_URL + "?email=" + AppContext.getInstance().getOwner().getEmail();
			UITool.openWebSite(url);
			break;
		case R.id.rly_apply_senior_month:
			// The second argument is the row's month count: 1, 3 or 12. The dialog reports its
			// outcome to mHandler.
			UITool.showApplyDialog(context, 1, mHandler);
			break;
		case R.id.rly_apply_senoir_season:
			UITool.showApplyDialog(context, 3, mHandler);
			break;
		case R.id.rly_apply_senior_year:
			UITool.showApplyDialog(context, 12, mHandler);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
