/*
 * Static helpers that Activities call for navigation, toasts, dialogs, photo capture and cropping,
 * and the soft keyboard. In the photo flow, showPicPhotoDialog leads either to getPhotoCapature or
 * to a gallery pick, and the caller's onActivityResult tells them apart by the COMMON request
 * codes. Camera and crop both write to the same temp.jpg returned by getTempImgFile. Most dialogs
 * call show() before setContentView, because AlertDialog installs its own layout when first shown
 * and would otherwise replace custom content. openGroupView and openTopicView gate some group
 * types on the login state and on the owner type being "senior".
 */
package dorbetro.qngoo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.ApplySeniorAct;
import dorbetro.qngoo.activity.ChapterAct;
import dorbetro.qngoo.activity.ColumnAct;
import dorbetro.qngoo.activity.GroupAct;
import dorbetro.qngoo.activity.MainAct;
import dorbetro.qngoo.activity.TopicAct;
import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.constant.COMMON;
import dorbetro.qngoo.fragment.MeLoginedFg;

import java.io.File;
import java.util.List;

/**
 * UI工具类
 */

public class UITool {

    /**
     * Holds the adapter built by the latest showUserGuide call; each call replaces it.
     */
    static UserGuidePageAdp adp;
    /**
     * 跳转到新的Activity
     * @param context 上下文
     * @param target 目标Activity
     * @param data 传递的数据
     */
    public static void startNewActivity(Activity context, Class<?> target, Bundle data){
        // The Intent names the target class explicitly. A null bundle is allowed and just means no
        // extras are added.
        Intent it = new Intent(context, target);
        if (data != null){
            it.putExtras(data);
        }
        context.startActivity(it);
    }

    /**
     * 跳转到新的Activity
     * @param context 上下文
     * @param target 目标Activity
     * @param data 传递的数据
     */
    public static void startNewActivityForResult(Activity context, Class<?> target, Bundle data, int requestCode){
        Intent it = new Intent(context, target);
        if (data != null){
            it.putExtras(data);
        }
        // The result comes back to context's onActivityResult under requestCode, so callers must
        // pick codes that do not clash with their other requests.
        context.startActivityForResult(it, requestCode);
    }

    /**
     * 显示Toast
     * @param content 显示内容
     */
    public static void showToast(String content){
        // equals is called on content, so a null content throws NullPointerException. A message
        // equal to this one fixed text is dropped, and any other text shows as a short toast on
        // the application context, so no Activity is needed.
        if (!content.equals("已经努力加载了")){
            Toast.makeText(AppContext.getInstance(), content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 用浏览器打开链接
     * @param url 链接
     */
    public static void openWebSite(String url){
        Intent it  = new Intent(Intent.ACTION_VIEW);
        // The launch uses the application context, not an Activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that; without it startActivity throws.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setData(Uri.parse(url));
        // If no installed app handles the parsed URI, startActivity throws
        // ActivityNotFoundException, which is not caught here.
        AppContext.getInstance().startActivity(it);
    }

    /**
     * 启动照相机拍照，照片保存到临时图片文件
     * @param context 上下文
     */
    public static void getPhotoCapature(Activity context) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//启动照相机
        // The camera writes the full image to the temp file instead of returning a thumbnail, so
        // after a PHOTO_REQUEST_TAKEPHOTO result the caller reads getTempImgFile().
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempImgFile()));
        context.startActivityForResult(cameraIntent, COMMON.PHOTO_REQUEST_TAKEPHOTO);
    }

    /**
     * 获取拍照的图片文件
     */
    public static File getTempImgFile(){
        // The path is rebuilt on every call with the same name, so each capture or crop overwrites
        // the previous one.
        File imgFile = new File(AppContext.getInstance().getExternalFilesDir(null), "temp.jpg");
        return imgFile;
    }

    /**
     * 获取缓存图片文件
     */
    public static File getTempSaveImgFile(){
        // A separate name keeps a saved copy apart from temp.jpg, which capture and crop
        // overwrite.
        File imgFile = new File(AppContext.getInstance().getExternalFilesDir(null), "save.jpg");
        return imgFile;
    }

    /**
     * 删除缓存图片文件
     */
    public static void deleteSaveTempFile(){
        if (getTempSaveImgFile().exists()){
            // The boolean from delete is ignored, so a failed delete goes unreported.
            getTempSaveImgFile().delete();
        }
    }

    /**
     * 删除临时文件
     */
    public static void deleteTempFile(){
        if (getTempImgFile().exists()){
            // Same check-then-delete as deleteSaveTempFile; a failed delete is silent.
            getTempImgFile().delete();
        }
    }

    /**
     * 裁剪图片
     * @param imgUri 图片URL
     * @param ax X宽
     * @param ay y宽
     */
    public static void getCropPhotoCapture(Activity context, Uri imgUri, int ax, int ay){
        // The crop activity is given the image by URI and type, with crop options passed as
        // string-keyed extras.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(imgUri, "image/*");  //图片位置，即intent取到的值
        cropIntent.putExtra("crop", "true");
        // The aspect ratio and the output pixel size both use ax and ay. With ax=200 and ay=200
        // the crop is square and the output is 200x200, so ratio and size cannot be set apart.
        cropIntent.putExtra("aspectX", ax);
        cropIntent.putExtra("aspectY", ay);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("outputX", ax);
        cropIntent.putExtra("outputY", ay);
        cropIntent.putExtra("scaleUpIfNeeded", true);
        // Cropped output goes to the same temp.jpg. When imgUri points at that file, the crop
        // replaces the captured photo in place.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempImgFile()));
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data false no bitmap comes back in the result Intent, so after
        // PHOTO_REQUEST_CUT the caller reads getTempImgFile().
        cropIntent.putExtra("return-data", false);
        context.startActivityForResult(cropIntent, COMMON.PHOTO_REQUEST_CUT);
    }

    /**
     * 显示使用说明
     * @param context 上下文
     */
    public static void showUserGuide(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder.create();
        View contentView = LayoutInflater.from(context).inflate(R.layout.cp_user_guide, null);
        ViewPager vp = contentView.findViewById(R.id.vp_user_guide_pages);
        // The adapter gets the dialog so pages could close it. It is also stored in the static
        // field adp.
        adp = new UserGuidePageAdp(context, vp, dialog);
        vp.setAdapter(adp);
        // show() runs before setContentView so the inflated guide layout replaces the default
        // AlertDialog content instead of being overwritten by it.
        dialog.show();
        dialog.setContentView(contentView);
    }


    /**
     * 捐赠财富值
     * @param groupID 相关的帖子id
     * @param context 上下文
     */
    public static void showContributionDialog(final int groupID, final Activity context, final Handler mHandler){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        // Only taps outside are blocked. setCancelable is left at its default, so the back key can
        // still close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        View contentView = LayoutInflater.from(context).inflate(R.layout.cp_group_wealth_contribution, null);
        Button cancleBtn = contentView.findViewById(R.id.btn_group_wealth_contribution_cancel);
        Button sureBtn = contentView.findViewById(R.id.btn_group_wealth_contribution_sure);
        final  RadioGroup crg = contentView.findViewById(R.id.rg_group_wealth_contribution_rg);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked radio button picks the amount: the first button sends 1 and the
                // second sends 10. With no selection (-1) or any other id no request is made, yet
                // the dialog still closes below. The reply goes to mHandler.
                switch(crg.getCheckedRadioButtonId()){
                    case R.id.rbtn_group_wealth_contribution1:
                        HttpUtil.contributionToGroup(groupID, mHandler, 1);
                        break;
                    case R.id.rbtn_group_wealth_contribution10:
                        HttpUtil.contributionToGroup(groupID, mHandler, 10);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(contentView);
    }

    /**
     * 显示照片加载方式选择对话框
     * @param context
     */
    public static void showPicPhotoDialog(final Activity context){
        // Same order as the other dialogs: show first, then setContentView at the end.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();

        View contentView = LayoutInflater.from(context).inflate(R.layout.cp_img_picker_dialog, null);
        contentView.findViewById(R.id.btn_img_picker_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        contentView.findViewById(R.id.btn_img_picker_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the camera starts, so it is gone when the user
                // returns.
                getPhotoCapature(context);
            }
        });

        contentView.findViewById(R.id.btn_img_picker_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_PICK on the external images URI returns the chosen image's URI in the
                // result Intent. Unlike the camera path, no output file is set.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                context.startActivityForResult(intent,COMMON.PHOTO_REQUEST_GALLERY);
            }
        });

        dialog.setContentView(contentView);
    }


    /**
     * 回到登录状态
     * @param context
     */
    public static void backToLogin(Activity context){
        // Session state is cleared only when logged in: the flag, the owner's info, and the
        // logged-in fragment's view. Navigation below runs either way.
        if (AppContext.getInstance().isLogin()){
            AppContext.getInstance().setLogin(false);
            AppContext.getInstance().getOwner().clearInfo();
            MeLoginedFg.getInstance().resetView();
        }
        // Inside MainAct the login status switches in place. Any other Activity sets the static
        // SWITCH_CATEGORY flag, starts MainAct, and finishes itself.
        if (context instanceof MainAct){
            ((MainAct)context).switchLoginStatus();
        }else {
            MainAct.SWITCH_CATEGORY = true;
            Intent it = new Intent(context, MainAct.class);
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(it);
            // Finishing keeps the current screen from staying on the back stack after logout.
            context.finish();
        }
    }

    /**
     * 显示敏感词对话框
     */
    public static void showSensitiveWordsDialog(final Activity context, List<String> words) {
        // A null list shows nothing. An empty list still shows the dialog, but the text is null
        // because content is only set when the builder is non-empty.
        if (words != null) {
            String content = null;
            StringBuilder sb = new StringBuilder();
            //先对敏感词进行组合
            for (int i = 0; i < words.size(); i++) {
                // Each word gets one "、" after it, so ["a","b"] builds "a、b、". The single trailing
                // separator is then cut, giving "a、b".
                sb.append(words.get(i)).append("、");
            }
            //删除最后的分隔符
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                content = sb.toString();
            }

            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            // After show(), a layout id can be set directly, and dialog.findViewById then finds
            // views in that layout.
            dialog.setContentView(R.layout.cp_sensitive_words_dialog);
            TextView wordsTv = dialog.findViewById(R.id.tv_sensitive_words_words);
            Button commitBtn = dialog.findViewById(R.id.btn_sensitive_words_commit);
            wordsTv.setText(content);

            commitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * 显示输入法
     * @param et EditText组件
     */
    public static void showSoftInput(EditText et){
        InputMethodManager imm = (InputMethodManager) AppContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 requests a plain show. The InputMethodManager comes from the application
        // context, so no Activity is needed.
        imm.showSoftInput(et, 0);
    }

    /**
     * 隐藏输入法
     * @param et EditText组件
     */
    public static void hideSoftInput(EditText et){
        InputMethodManager imm = (InputMethodManager) AppContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs only the window token, so any view in the same window would do.
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * 显示更新提示框
     */
    public static void showUpdateDialog(Context context){
        // This takes a plain Context, not an Activity, unlike the other dialogs here.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        View contentView = LayoutInflater.from(context).inflate(R.layout.cp_update_dialog, null);
        dialog.setContentView(contentView);
        //显示更新信息
        TextView logTv = contentView.findViewById(R.id.tv_update_dialog_log);
        // AppContext must already hold update info when this runs; the log text is read straight
        // from it.
        logTv.setText(AppContext.getInstance().getUpdateInfo().getUpdateLog());
        //取消按钮
        contentView.findViewById(R.id.btn_update_dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //更新按钮
        contentView.findViewById(R.id.btn_update_dialog_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The update URL opens in an external browser through openWebSite.
                openWebSite(AppContext.getInstance().getUpdateInfo().getUpdateUrl());
            }
        });
    }

    /**
     * 显示保存图片对话框
     * @param context 上下文
     * @param name 图片名
     * @param image 图片
     */
    public static void showSaveImgDialog(final Activity context, final String name, final Bitmap image){
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setContentView(R.layout.cp_save_img_dialog);
        dialog.findViewById(R.id.btn_save_img_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_save_img_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // saveImgToSDCardFolder returns the saved path, or null on failure, and the user
                // is told either way.
                String uri = Util.saveImgToSDCardFolder(name, image);
                if (uri != null){
                    showToast("图片已保存到" + uri);
                }else {
                    showToast("保存图片失败");
                }
            }
        });
    }

    /**
     * 显示订阅对话框
     * @param context 上下文
     * @param id 专栏id
     * @param mHandler 消息处理器
     */
    public static void showSubscribeDialog(Activity context, final int id, final Handler mHandler){
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // With both cancel paths off, only the two buttons can close this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(R.layout.cp_subscribe_dialog);
        dialog.findViewById(R.id.btn_subscribe_dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_subscribe_dialog_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes first, then the subscribe request starts, and its outcome
                // reaches mHandler.
                HttpUtil.subscribeColumn(mHandler, id);
            }
        });
    }

    /**
     * 显示取消订阅对话框
     * @param context
     * @param id
     * @param mHandler
     */
    public static void showUnsubsribedDialog(Activity context, final int id, final Handler mHandler){
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Like showSubscribeDialog, only the buttons can close this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(R.layout.cp_unsubscribe_dialog);
        dialog.findViewById(R.id.btn_unsubscribe_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_unsubscribe_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The unsubscribe request takes the same id and handler and reports through
                // mHandler.
                HttpUtil.unSubscribeColumn(mHandler, id);
            }
        });
    }

    /**
     * 显示里番和黄金功能
     * @param context 上下文
     */
    public static void showGoldAndLeaveFunction(Activity context){
        // One ImageView is the whole dialog content, and tapping the image or outside the dialog
        // closes it.
        ImageView imgv = new ImageView(context);
        imgv.setImageResource(R.drawable.goldandleavetip);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(imgv);
        imgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The tip is recorded as shown as soon as it appears, whether or not the user taps it.
        Util.setShownGoldAndLeaveFunction();
    }

    /**
     * 显示申请高级作者对话框
     * @param context 上下文
     * @param month 赞助时长
     * @param mHandler 消息处理器
     */
    public static void showApplyDialog(Activity context, final int month, final Handler mHandler){
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(R.layout.cp_apply_senior_dialog);
        dialog.findViewById(R.id.btn_apply_senior_dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_apply_senior_dialog_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the request is sent before dismissing. month is passed through unchanged as
                // the sponsorship length.
                HttpUtil.applySenior(mHandler, month);
                dialog.dismiss();
            }
        });
    }

    /**
     * 打开帖子界面
     * @param context 上下文
     * @param group 帖子对象
     */
    public static void openGroupView(Activity context, Group group){
        Bundle data = new Bundle();
        // Every branch that opens a screen reads the group from the "GROUP" extra.
        data.putSerializable("GROUP", group);
        // A switch on a null String throws NullPointerException, and an unknown type does nothing
        // at all.
        switch (group.getType()){
            case "common":
                startNewActivity(context, GroupAct.class, data);
                break;
            case "hentai":
                if (AppContext.getInstance().isLogin()){
                    // Access needs a login and either the "senior" owner type or the owner being
                    // the group's creator. Otherwise the apply dialog shows, and without a login a
                    // toast shows.
                    if (AppContext.getInstance().getOwner().getType().equals("senior") || group.getCreatorID() == AppContext.getInstance().getOwner().getId()){
                        startNewActivity(context, ColumnAct.class, data);
                    }else {
                        showApplySenoirDialog(context);
                    }
                }else {
                    showToast("未登录！");
                }
                break;
            case "private":
                if (AppContext.getInstance().isLogin()){
                    // Same rule as "hentai", but the group opens in GroupAct instead of ColumnAct.
                    if (AppContext.getInstance().getOwner().getType().equals("senior") || group.getCreatorID() == AppContext.getInstance().getOwner().getId()){
                        startNewActivity(context, GroupAct.class, data);
                    }else {
                        showApplySenoirDialog(context);
                    }
                }else {
                    showToast("未登录！");
                }
                break;
            case "story":
                // "story" groups open in ColumnAct with no login or type check.
                startNewActivity(context, ColumnAct.class, data);
                break;
            default:
                break;
        }
    }

    /**
     * 打开主题界面
     * @param context
     * @param topic
     */
    public static void openTopicView(Activity context, Topic topic){
        Bundle data = new Bundle();
        // The topic's group type picks the screen. Unlike openGroupView, the restricted types here
        // check only the "senior" type, with no creator exception.
        switch (topic.getGroup().getType()){
            case "common":
                // "common" topics go to TopicAct under the "TOPIC" key.
                data.putSerializable("TOPIC", topic);
                startNewActivity(context, TopicAct.class, data);
                break;
            case "hentai":
                if (AppContext.getInstance().isLogin()){
                    if (AppContext.getInstance().getOwner().getType().equals("senior")){
                        // The topic is converted to a Chapter and passed with its group. The key
                        // string "CHAPATER" is used as written, so the reading side must use the
                        // same spelling.
                        data.putSerializable("GROUP", topic.getGroup());
                        Chapter chapter = Util.topicConvertToChapter(topic);
                        data.putSerializable("CHAPATER", chapter);
                        startNewActivity(context, ChapterAct.class, data);
                    }else {
                        showApplySenoirDialog(context);
                    }
                }else {
                    showToast("未登录！");
                }
                break;
            case "private":
                if (AppContext.getInstance().isLogin()){
                    if (AppContext.getInstance().getOwner().getType().equals("senior")){
                        data.putSerializable("TOPIC", topic);
                        startNewActivity(context, TopicAct.class, data);
                    }else {
                        showApplySenoirDialog(context);
                    }
                }else {
                    showToast("未登录！");
                }
                break;
            case "story":
                // "story" follows the same Chapter path as "hentai", but with no login check.
                data.putSerializable("GROUP", topic.getGroup());
                Chapter chapter = Util.topicConvertToChapter(topic);
                data.putSerializable("CHAPATER", chapter);
                startNewActivity(context, ChapterAct.class, data);
                break;
            default:
                break;
        }
    }


    /**
     * 显示数量
     * @param tv 显示数量的控件
     * @param num 数量
     * @param minInvisiable 最小数量不显示
     */
    public static void displayTextViewNum(TextView tv, int num, boolean minInvisiable, boolean maxBlurred){
        // For zero or less, the view is hidden when minInvisiable is set, or shows "0" otherwise.
        // That branch does not set VISIBLE, so a view hidden earlier stays hidden.
        if (num <= 0){
            if (minInvisiable){
                tv.setVisibility(View.INVISIBLE);
            }else {
                tv.setText(String.valueOf(0));
            }
        }else {
            tv.setVisibility(View.VISIBLE);
            String numStr;
            // When maxBlurred is set, counts above 9 collapse to "N": 12 shows "N", 9 shows "9",
            // and 12 without maxBlurred shows "12".
            if (num > 9 && maxBlurred){
                numStr = "N";
            }else {
                numStr = String.valueOf(num);
            }
            tv.setText(numStr);
        }
    }

    /**
     * 显示阅读模式对话框
     * @param context 上下文
     * @param content 文章内容
     */
    public static void showReadMode(final Activity context, String content){
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        View contentView = LayoutInflater.from(context).inflate(R.layout.cp_reading_mode, null);
        TextView contentTv = contentView.findViewById(R.id.tv_reading_mode_content);
        // ScrollingMovementMethod lets long article text scroll inside the TextView within the
        // dialog.
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentTv.setText(content);
        Button cancleBtn = contentView.findViewById(R.id.btn_reading_mode_cancle);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(contentView);
    }

    /**
     * 显示申请高级作者提示
     * @param context
     */
    public static void showApplySenoirDialog(final Activity context){
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The view is inflated before show() but set as content only after it, which keeps the
        // required order.
        View contentView = LayoutInflater.from(context).inflate(R.layout.cp_not_senior_tip, null);
        dialog.show();
        dialog.setContentView(contentView);
        // The buttons are looked up on the dialog, which works because the content view has just
        // been installed.
        dialog.findViewById(R.id.btn_not_senior_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_not_senior_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes, then ApplySeniorAct opens with no extras.
                UITool.startNewActivity(context, ApplySeniorAct.class, null);
            }
        });
    }

    /**
     * 使用说明页面适配器
     */
    static class UserGuidePageAdp extends PagerAdapter{
        /**
         * Keeps the Activity, pager and dialog it was built with.
         */
        Activity mContext;
        ViewPager mVp;
        AlertDialog mDialog;
        /**
         * Page count comes from this array, and each entry stands for one page.
         */
        int[] imgs = {};

        public UserGuidePageAdp(Activity context, ViewPager vp, AlertDialog dialog) {
            this.mContext = context;
            this.mVp = vp;
            this.mDialog = dialog;
        }

        @Override
        public int getCount() {
            // The ViewPager shows exactly as many pages as imgs has entries.
            return imgs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity check: each page's key object is taken to be its own View.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return null;
        }

        /**
         * The page object is cast back to a View and removed from the pager container.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
