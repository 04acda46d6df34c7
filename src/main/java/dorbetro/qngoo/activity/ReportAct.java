/*
 * Lets the user report a topic or a story chapter. The intent's "groupType" extra, either "common"
 * or "story", selects which serialized object is read. That same type is sent with the report. The
 * report button checks the text and passes it to HttpUtil.report together with mHandler. The
 * handler parses the reply, shows its message, and closes the screen when the status is success.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;

public class ReportAct extends Activity {

	Button reportBtn;
	Button retBtn;
	TextView tipTv;
	TextView titleTv;
	EditText contentEt;

	Topic topic;
	Chapter chapater;
	String type;

	Activity context = this;
	String title;
	String content;

	MainListner mainListner = new MainListner();
	
	Handler mHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case REQUEST_CODE.REPORT :
				// Only arg1 equal to 1 is parsed; other values, and a reply that fails to parse,
				// are ignored without a toast.
				if(msg.arg1==1){
					OperationMsg oMsg= JsonParser.parseOperationMsgJson((String)msg.obj);
					if(oMsg!=null){
						UITool.showToast(oMsg.getMsg());
						if(oMsg.getStatus()==RESPONSE.STATUS_SUCCESS){
							finish();
						}
					}
				}
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		if (it != null) {
			// Reads the target before the views are built, because the title below comes from
			// whichever of topic or chapater was found.
			unzipParentIntent(it);
		}
		setContentView(R.layout.act_report);
		titleTv = (TextView) findViewById(R.id.tv_reoprt_topic);
		contentEt = (EditText) findViewById(R.id.et_report_content);
		retBtn=(Button) findViewById(R.id.btn_report_return);
		reportBtn=(Button) findViewById(R.id.btn_report_report);
		tipTv=(TextView) findViewById(R.id.tv_report_tip);
		retBtn.setOnClickListener(mainListner);
		reportBtn.setOnClickListener(mainListner);
		if (topic != null) {
			title = "举报主题：" + topic.getTopic();
			titleTv.setText(title);
		} else if (chapater != null) {
			title = "举报主题：" + chapater.getTitle();
			titleTv.setText(title);
		}

		// The span runs from the first "发布" in the layout's tip text to its end; the text must
		// contain it, since indexOf would return -1 and setSpan rejects a negative start.
		String tip = tipTv.getText().toString();
		SpannableString spnStr = new SpannableString(tip);
		// 点击地方为 “发布”
		spnStr.setSpan(new MClickableSpan(), tip.indexOf("发布"), tip.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tipTv.setText(spnStr);
		tipTv.setMovementMethod(LinkMovementMethod.getInstance());

	}

	private void unzipParentIntent(Intent it) {
		// Requires the "groupType" extra, because switching on a null string throws; any value
		// other than the two cases leaves both topic and chapater null.
		type = it.getExtras().getString("groupType");
		switch (type) {
		case "common":
			topic = (Topic) it.getExtras().getSerializable("TOPIC");
			break;
		case "story":
			chapater = (Chapter) it.getExtras().getSerializable(
					"CHAPATER");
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

	class MClickableSpan extends ClickableSpan {

		@Override
		public void updateDrawState(TextPaint ds) {

			super.updateDrawState(ds);

			ds.setUnderlineText(true);// 添加下划线
			ds.setColor(Color.GRAY); // 设置为灰色
		}

		@Override
		public void onClick(View widget) {

			Bundle bundle = new Bundle();
			bundle.putString("title", "发布规则");
			bundle.putString("path", WEB.POST_TOPIC_RULE_URL);
			// Opens the publishing-rules page in WebViewAct, passing the page title and URL in the
			// bundle.
			UITool.startNewActivity(context, WebViewAct.class, bundle);
		}
	}

	
	
	private class MainListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_report_return:
				finish(); 
				break;
			case R.id.btn_report_report:
				//验证并提交。
				content = contentEt.getText().toString();
				// Empty or whitespace-only input matches the pattern and is ignored without any
				// message.
				if (!content.matches("\\s*|\t|\r|\n")) {
					// Length counts every character, including surrounding spaces, so "  ab "
					// passes with 5 while "abcd" is rejected.
					if (content.length() >= 5) {
						// Sends the report with the id of the object that matches the type; any
						// other type sends nothing.
						switch (type) {
						case "common":
							HttpUtil.report(topic.getId(),
									mHandler, content, type);
							break;
						case "story":
							HttpUtil.report(chapater.getId(),
									mHandler, content, type);
							break;
						}
						
					} else {
						UITool.showToast("内容不能少于5个字");
					}
				}
				break;
			}
		}

	}
}
