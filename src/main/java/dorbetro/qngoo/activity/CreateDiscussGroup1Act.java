/*
 * Collects a group name as the first of two steps in creating a discussion or private group, then
 * hands it to CreateDiscussGroup2Act. A submit click checks login, the owner's coin balance,
 * blankness, length and local sensitive words. It then shows the progress bar and asks the server
 * through HttpUtil.verifyGroupName to check the name. The reply arrives in mHandler, which
 * restores the button and, on server success, starts step two with the name and type. Step two's
 * success code is passed back up through onActivityResult so the screen that opened this one can
 * close too.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.constant.COMMON.CONTENT_LENGTH_LIMIT;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.util.List;

public class CreateDiscussGroup1Act extends Activity implements View.OnClickListener {

    EditText groupNameEt;
    Button retBtn, submitBtn;
    ProgressBar loadingPgb;
    /**
     * Group kind taken from the "groupType" extra: 100 for a discussion group, 102 for a private
     * one, and 0 if the extra is absent.
     */
    int type;
    TextView titleTv;

    /**
     * Request and result codes shared with CreateGroupAct and CreateDiscussGroup2Act; 1000 is the
     * success code that step two sets.
     */
    final int CREATE_DISSCUSS_GROUP = 100, CREATE_DISSCUSS_GROUP_SUCCESS = 1000, CREATE_DISSCUSS_GROUP_FAIL = 1001;
    final int CREATE_PRIVATE_GROUP = 102, CREATE_PRIVATE_GROUP_SUCCESS = 1004, CREATE_PRIVATE_GROUP_FAIL = 1006;

    /**
     * Read at submit time and reused by mHandler when step two is launched, so it must be set
     * before the verify request is sent.
     */
    String mGroupName;
    Activity context = this;


    /**
     * Runs on the main thread and handles the verify reply. An arg1 of 1 means obj holds a JSON
     * body; any other value means obj holds an error text to show.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_CODE.VERIFY_GROUP_NAME:
                    // Called first, before either branch, so the submit button comes back whatever
                    // the outcome.
                    hideLoading();
                    if (msg.arg1 == 1) {
                        // 完成去敏感字验证
                        OperationMsg oMsg = JsonParser.parseOperationMsgJson((String) msg.obj);
                        UITool.showToast(oMsg.getMsg());
                        if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
                            // 验证成功
                            if (type != 0) {
                                Bundle data = new Bundle();
                                data.putString("groupName", mGroupName);
                                data.putInt("groupType", type);
                                // The type is given as the request code, so onActivityResult
                                // matches 100 or 102 when step two returns.
                                UITool.startNewActivityForResult(context, CreateDiscussGroup2Act.class, data, type);
                            }
                        }

                    } else {
                        // 验证失败
                        UITool.showToast((String) msg.obj);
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
        // 获取前台传值
        this.type = getIntent().getIntExtra("groupType", 0);

        // 设置视图资源
        setContentView(R.layout.act_create_discuss_group_1);

        submitBtn = (Button) findViewById(R.id.btn_create_discuss_group1_submit);
        retBtn = (Button) findViewById(R.id.btn_create_discuss_group1_return);
        groupNameEt = (EditText) findViewById(R.id.et_create_discuss_group1_groupName);
        loadingPgb = (ProgressBar) findViewById(R.id.pgb_create_discuss_group1_loading);
        titleTv = (TextView) findViewById(R.id.tv_create_discuss_group1_title);

        // Only the private kind changes the title; other kinds keep the layout's default title.
        switch (type) {
            case CREATE_PRIVATE_GROUP:
                titleTv.setText("创建私密讨论组(1/2)");
                break;
            default:
                break;
        }

        submitBtn.setOnClickListener(this);
        retBtn.setOnClickListener(this);
    }

    /**
     * Swaps the submit button for the progress bar so the name cannot be sent twice while the
     * request is waiting.
     */
    public void showLoading() {
        loadingPgb.setVisibility(View.VISIBLE);
        submitBtn.setVisibility(View.INVISIBLE);
    }

    public void hideLoading() {
        if (loadingPgb.getVisibility() == View.VISIBLE)
            loadingPgb.setVisibility(View.INVISIBLE);
        submitBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create_discuss_group1_return:
                finish();
                break;
            case R.id.btn_create_discuss_group1_submit:
                // When no user is logged in, the click does nothing and shows no message.
                if (AppContext.getInstance().isLogin()) {
                    // At least 10 coins are required before any check on the name runs.
                    if (AppContext.getInstance().getOwner().getCoin() >= 10) {
                        // 获取输入框的值
                        mGroupName = groupNameEt.getText().toString();
                        // 去空检测
                        if (!mGroupName.matches("\\s*|\t|\r|\n")) {
                            // 长度检测
                            if (mGroupName.length() < CONTENT_LENGTH_LIMIT.GROUP_NAME_MIN_LENGTH || mGroupName.length() > CONTENT_LENGTH_LIMIT.GROUP_NAME_MAX_LENGTH) {
                                UITool.showToast("小组名长度应介于2至16之间");
                            } else {
                                // 敏感词检测
                                if (!Util.containSensitiveWords(mGroupName)) {
                                    // 验证名称是否可用（非敏感词+唯一）
                                    showLoading();
                                    HttpUtil.verifyGroupName(mHandler, mGroupName);
                                } else {
                                    // Lists the offending words in a dialog instead of sending the
                                    // request.
                                    List<String> words = Util.getSensitiveWordsInSentence(mGroupName);
                                    UITool.showSensitiveWordsDialog(this, words);
                                }
                            }
                        } else {
                            UITool.showToast("内容不能为空！");
                        }
                    } else {
                        UITool.showToast("果币不足");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both kinds finish this screen only when step two returned 1000, and they pass 1000 on so
        // CreateGroupAct can finish as well. Any other result leaves the user here to edit the
        // name.
        switch (requestCode) {
            case CREATE_DISSCUSS_GROUP:
                if (resultCode == CREATE_DISSCUSS_GROUP_SUCCESS) {
                    // 设置返回结果
                    setResult(CREATE_DISSCUSS_GROUP_SUCCESS);
                    finish();
                }
                break;
            case CREATE_PRIVATE_GROUP:
                if (resultCode == CREATE_DISSCUSS_GROUP_SUCCESS) {
                    setResult(CREATE_DISSCUSS_GROUP_SUCCESS);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to the Umeng analytics session; onPause closes the pair.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
