/*
 * Runs the second step of creating a discussion or private group. It takes the name and type from
 * step one, lets the user pick and crop an icon, and collects a description. A submit click checks
 * the description, shows the progress bar and calls HttpUtil.createNewGroup with a group type
 * string, the name, the description and the optional icon. The server reply comes back through
 * mHandler, which restores the button and, on success, sets result 1000 and finishes; step one
 * then forwards that result. The icon comes through onActivityResult: a gallery or camera image is
 * cropped to 94 by 94 and read back from UITool's temp file.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.constant.COMMON;
import dorbetro.qngoo.constant.COMMON.CONTENT_LENGTH_LIMIT;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class CreateDiscussGroup2Act extends Activity implements View.OnClickListener {

    ImageView groupIconImgv;
    Button submitBtn, backBtn;
    EditText mGroupDescEt;
    TextView titleTv;
    ProgressBar submittingPgb;

    /**
     * Holds 100 for a discussion group or 102 for a private one, as passed by step one.
     */
    int type;

    String mGroupName;
    String mGroupDesc;
    /**
     * The cropped icon decoded in onActivityResult. It stays null until the user picks one, and in
     * that case no image array is built.
     */
    Bitmap mGroupHeadIcon;
    /**
     * Stays null when no icon was chosen, so createNewGroup then receives null rather than an
     * empty array.
     */
    Bitmap[] imgs;

    // 常量
    final int CREATE_DISSCUSS_GROUP = 100, CREATE_DISSCUSS_GROUP_SUCCESS = 1000;
    final int CREATE_COLUMN_GROUP_SUCCESS = 1002, CREATE_DISSCUSS_GROUP_FAIL = 1001;
    final int CREATE_COLUMN_GROUP_FAIL = 1003;
    final int CREATE_PRIVATE_GROUP = 102, CREATE_PRIVATE_GROUP_SUCCESS = 1004;
    final int CREATE_PRIVATE_GROUP_FAIL = 1006;

    Activity context = this;

    /**
     * Handles server replies on the main thread; an arg1 of 1 marks a reply that carries a JSON
     * body in obj.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_CODE.CREATE_GROUP:
                    // Undoes the disable done at submit time, for success and failure alike.
                    submitBtn.setEnabled(true);
                    releaseSubmitting();
                    if (msg.arg1 == 1) {
                        OperationMsg oMsg;
                        oMsg = JsonParser.parseOperationMsgJson((String) msg.obj);
                        if (oMsg != null) {
                            UITool.showToast(oMsg.getMsg());
                            if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
                                // 1000 is the code CreateDiscussGroup1Act checks for before it
                                // finishes itself.
                                setResult(CREATE_DISSCUSS_GROUP_SUCCESS);
                                finish();
                            }
                        }
                    }
                    break;

                case REQUEST_CODE.VERIFY_GROUP_NAME:
                    // On a VERIFY_GROUP_NAME message the group is created at once with the
                    // "common" type string, using whatever name, description and icon are held at
                    // that moment.
                    if (mGroupHeadIcon != null) {
                        imgs = new Bitmap[]{mGroupHeadIcon};
                    }
                    HttpUtil.createNewGroup(mHandler, "common", mGroupName, mGroupDesc, imgs);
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

        // 设置视图资源
        setContentView(R.layout.act_create_discuss_group_2);

        // 获取传值（initView 根据 type 设置标题）
        mGroupName = getIntent().getExtras().getString("groupName");
        type = getIntent().getExtras().getInt("groupType");

        initView();
    }

    private void initView() {
        backBtn = (Button) findViewById(R.id.btn_create_discuss_group2_return);
        submitBtn = (Button) findViewById(R.id.btn_create_discuss_group2_submit);
        groupIconImgv = (ImageView) findViewById(R.id.imgv_create_discuss_group2_groupIcon);
        mGroupDescEt = (EditText) findViewById(R.id.et_create_discuss_group2_desc);
        submittingPgb = (ProgressBar) findViewById(R.id.pgb_create_discuss_group2_submiting);
        titleTv = (TextView) findViewById(R.id.tv_create_discuss_group2_title);

        // Only the private kind replaces the layout's default title.
        switch (type) {
            case CREATE_PRIVATE_GROUP:
                titleTv.setText("创建私密讨论组(2/2)");
                break;
            default:
                break;
        }

        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        groupIconImgv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create_discuss_group2_return:
                // 删除临时文件
                UITool.deleteTempFile();
                finish();
                break;
            case R.id.btn_create_discuss_group2_submit:
                // Disabled at once to block repeat taps. Every failed check below enables it
                // again, and after a request is sent mHandler enables it.
                submitBtn.setEnabled(false);
                // 删除临时文件
                UITool.deleteTempFile();
                mGroupDesc = mGroupDescEt.getText().toString();
                // The whole string must match, so an empty description or one made only of
                // whitespace is rejected.
                if (!mGroupDesc.matches("\\s*|\t|\r|\n")) {
                    // The bounds come from CONTENT_LENGTH_LIMIT; the toast text states them as 5
                    // and 200 characters.
                    if (CONTENT_LENGTH_LIMIT.GROUP_DES_MIN_LENGTH <= mGroupDesc.length() && mGroupDesc.length() <= CONTENT_LENGTH_LIMIT.GROUP_DES_MAX_LENGTH) {
                        if (!Util.containSensitiveWords(mGroupDesc)) {
                            setSubmitting();
                            // Stays null when type is neither 100 nor 102, and is passed to
                            // createNewGroup as it is.
                            String groupType = null;
                            if (mGroupHeadIcon != null) {
                                imgs = new Bitmap[]{mGroupHeadIcon};
                            }
                            switch (type) {
                                case CREATE_DISSCUSS_GROUP:
                                    groupType = "common";
                                    break;
                                case CREATE_PRIVATE_GROUP:
                                    groupType = "private";
                                    break;
                                default:
                                    break;
                            }
                            // 调用创建讨论组的接口
                            HttpUtil.createNewGroup(mHandler, groupType, mGroupName, mGroupDesc, imgs);
                        } else {
                            submitBtn.setEnabled(true);
                            List<String> words = Util.getSensitiveWordsInSentence(mGroupDesc);
                            UITool.showSensitiveWordsDialog(context, words);
                        }
                    } else {
                        submitBtn.setEnabled(true);
                        UITool.showToast("简介内容介于5到200字之间");
                    }
                } else {
                    submitBtn.setEnabled(true);
                    UITool.showToast("内容不能为空！");
                }

                break;
            case R.id.imgv_create_discuss_group2_groupIcon:
                // The chosen image is then handled in onActivityResult according to its request
                // code.
                UITool.showPicPhotoDialog(context);
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case COMMON.PHOTO_REQUEST_GALLERY:
                // When the gallery returns no data, no crop starts.
                if (data != null) {
                    Uri uri = data.getData();
                    // 读取本地选择的图片
                    String filePath = Util.getFilePath(context, uri);
                    UITool.getCropPhotoCapture(context, Uri.fromFile(new File(filePath)), 94, 94);
                }
                break;
            case COMMON.PHOTO_REQUEST_TAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    // The camera result is read from UITool's temp file and sent to the same 94 by
                    // 94 crop.
                    UITool.getCropPhotoCapture(context, Uri.fromFile(UITool.getTempImgFile()), 94, 94);
                }
                break;
            case COMMON.PHOTO_REQUEST_CUT:
                if (resultCode == RESULT_OK) {
                    try {
                        // 读取截取后的图片
                        FileInputStream in = new FileInputStream(UITool.getTempImgFile());
                        mGroupHeadIcon = BitmapFactory.decodeStream(in);
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 将图片显示到view
                    groupIconImgv.setImageBitmap(Util.toRoundBitmap(mGroupHeadIcon));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the submit button behind the progress bar while the create request runs;
     * releaseSubmitting reverses this.
     */
    public void setSubmitting() {
        submitBtn.setVisibility(View.INVISIBLE);
        submittingPgb.setVisibility(View.VISIBLE);
    }

    public void releaseSubmitting() {
        submittingPgb.setVisibility(View.INVISIBLE);
        submitBtn.setVisibility(View.VISIBLE);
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
