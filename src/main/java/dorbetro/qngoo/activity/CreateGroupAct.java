/*
 * Shows a menu for starting one of four group kinds. A click picks a kind and opens its first step
 * screen, passing the kind's code both as the "groupType" extra and as the request code.
 * Discussion and private groups go to CreateDiscussGroup1Act; column and hentai groups go to
 * CreateColumnGroup1Act. Every kind except the discussion group first requires the owner's type to
 * be "senior"; otherwise an apply dialog is shown. When a step screen returns the success code
 * expected for its kind, this menu finishes too.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.UITool;

/**
 * 创建小组
 */
public class CreateGroupAct extends Activity implements View.OnClickListener {

    // 类型
    final int CREATE_DISSCUSS_GROUP = 100, CREATE_COLUMN_GROUP = 101, CREATE_PRIVATE_GROUP = 102, CREATE_HENTAI_GROUP = 103;

    // 执行操作后的通信码
    final int CREATE_DISSCUSS_GROUP_SUCCESS = 1000, CREATE_COLUMN_GROUP_SUCCESS = 1002;
    final int CREATE_DISSCUSS_GROUP_FAIL = 1001, CREATE_COLUMN_GROUP_FAIL = 1003;
    final int CREATE_PRIVATE_GROUP_SUCCESS = 1004, CREATE_HENTAI_GROUP_SUCCESS = 1005;
    final int CREATE_PRIVATE_GROUP_FAIL = 1006, CREATE_HENTAI_GROUP_FAIL = 1007;

    View commonView, columnView, hentaiView, privateView;
    Button backBtn;
    Activity context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_group_new);

        commonView = findViewById(R.id.lly_create_group_common);
        columnView = findViewById(R.id.lly_create_group_column);
        privateView = findViewById(R.id.lly_create_group_private);
        hentaiView = findViewById(R.id.lly_create_group_hentai);
        backBtn = (Button) findViewById(R.id.btn_create_group_return);

        // 设置点击事件
        commonView.setOnClickListener(this);
        columnView.setOnClickListener(this);
        hentaiView.setOnClickListener(this);
        privateView.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new Bundle is made on each click, but it is only filled and passed when a step screen
        // is opened.
        Bundle data = new Bundle();
        switch (v.getId()) {
            case R.id.btn_create_group_return:
                finish();
                break;
            case R.id.lly_create_group_common:
                // 讨论组
                data.putInt("groupType", CREATE_DISSCUSS_GROUP);
                UITool.startNewActivityForResult(context, CreateDiscussGroup1Act.class, data, CREATE_DISSCUSS_GROUP);
                break;
            case R.id.lly_create_group_private:
                // getOwner() is used here without a login check, so the code assumes an owner is
                // present.
                if (AppContext.getInstance().getOwner().getType().equals("senior")) {
                    // 私密讨论组
                    data.putInt("groupType", CREATE_PRIVATE_GROUP);
                    UITool.startNewActivityForResult(context, CreateDiscussGroup1Act.class, data, CREATE_PRIVATE_GROUP);
                } else {
                    // Owners who are not senior get the apply dialog instead of the step screen;
                    // the same rule guards column and hentai groups.
                    UITool.showApplySenoirDialog(context);
                }
                break;
            case R.id.lly_create_group_column:
                if (AppContext.getInstance().getOwner().getType().equals("senior")) {
                    // 专栏
                    data.putInt("groupType", CREATE_COLUMN_GROUP);
                    // Column groups start at CreateColumnGroup1Act, with code 101 as both the
                    // extra and the request code.
                    UITool.startNewActivityForResult(context, CreateColumnGroup1Act.class, data, CREATE_COLUMN_GROUP);
                } else {
                    UITool.showApplySenoirDialog(context);
                }
                break;

            case R.id.lly_create_group_hentai:
                if (AppContext.getInstance().getOwner().getType().equals("senior")) {
                    // 绅士
                    data.putInt("groupType", CREATE_HENTAI_GROUP);
                    // Hentai groups use the same column screen and are told apart only by code
                    // 103.
                    UITool.startNewActivityForResult(context, CreateColumnGroup1Act.class, data, CREATE_HENTAI_GROUP);
                } else {
                    UITool.showApplySenoirDialog(context);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Private groups reuse 1000, the code CreateDiscussGroup2Act sets for both of its kinds,
        // and hentai groups reuse the column code 1002. Any other result, including a back press,
        // keeps the menu open so another kind can be picked.
        switch (requestCode) {
            case CREATE_DISSCUSS_GROUP:
                if (resultCode == CREATE_DISSCUSS_GROUP_SUCCESS) {
                    finish();
                }
                break;
            case CREATE_COLUMN_GROUP:
                if (resultCode == CREATE_COLUMN_GROUP_SUCCESS) {
                    finish();
                }
                break;
            case CREATE_PRIVATE_GROUP:
                if (resultCode == CREATE_DISSCUSS_GROUP_SUCCESS) {
                    finish();
                }
                break;
            case CREATE_HENTAI_GROUP:
                if (resultCode == CREATE_COLUMN_GROUP_SUCCESS) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Reports this screen to Umeng analytics; onPause closes the session.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
