/*
 * Registration screen that checks a name, email and password on the device and then sends them
 * with HttpUtil.signUp, passing mHandler to receive the reply. The reply arrives as a
 * REQUEST_CODE.RESGISTER message. On a success status, the entered email and password are copied
 * into LoginFg's static fields, the inputs are cleared, and the fragment removes itself and pops
 * the back stack. A progress dialog is shown before each request and dismissed when its reply
 * arrives. Analytics page start and end are paired in onResume and onPause.
 */
package dorbetro.qngoo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.UserProtocolAct;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

/**
 * The fragment handles clicks for the return, register, submit and show-password buttons itself.
 * The tip button is handled by a clickable span instead.
 */
public class RegisterFg extends Fragment implements View.OnClickListener {
    public static final String TAG = "RegisterFragment";
    public static final int FLAG = 3;

    Button retBtn;
    Button registerBtn;
    Button showPasswordBtn;
    EditText nameEt;
    EditText passwordEt;
    EditText emailEt;
    Button tipBtn;
    Button submitBtn;

    /**
     * Replaced by showLogining each time a request starts, so stopLogin dismisses only the most
     * recent dialog.
     */
    AlertDialog loadingDialog;
    /**
     * The host activity, cached in onCreate. It is used to open the protocol screen and to show
     * the sensitive-words dialog.
     */
    Activity context;

    FragmentManager fm;
    View mainView;
    /**
     * Tells the next show-password click which way to switch: true masks the text, false unmasks
     * it. It starts true, so the first click masks.
     */
    boolean showPassword = true;
    /**
     * The last submitted values are kept on the fragment so the reply handler can pass email and
     * password to LoginFg after a successful sign-up.
     */
    String name;
    String email;
    String password;

    /**
     * Created when the class loads. getInstance() returns this same object until onDestroy puts a
     * new one in its place.
     */
    static RegisterFg fragment = new RegisterFg();

    /**
     * Span laid over the whole tip text, so a tap anywhere on it opens UserProtocolAct.
     * updateDrawState keeps the text underlined.
     */
    class MClickSpan extends ClickableSpan{
        @Override
        public void onClick(View widget) {
            UITool.startNewActivity(context, UserProtocolAct.class, null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The fragment manager is cached once. Both the return click and the reply handler use it
        // to remove this fragment.
        fm = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent on every call, so each call builds a fresh view tree and
        // initView rebinds all fields to it.
        mainView = inflater.inflate(R.layout.fg_register, null);
        initView();
        return mainView;
    }

    private void initView(){
        retBtn = (Button)mainView.findViewById(R.id.btn_register_return);
        registerBtn = (Button)mainView.findViewById(R.id.btn_register_register);
        showPasswordBtn = (Button)mainView.findViewById(R.id.btn_register_showPassword);
        nameEt = (EditText)mainView.findViewById(R.id.et_register_name);
        passwordEt= (EditText)mainView.findViewById(R.id.et_register_password);
        emailEt = (EditText)mainView.findViewById(R.id.et_register_account);
        tipBtn = (Button)mainView.findViewById(R.id.btn_register_userGuide);
        submitBtn = (Button)mainView.findViewById(R.id.btn_register_submit);

        // The tip button gets no click listener; its taps reach the span through the
        // LinkMovementMethod set below.
        retBtn.setOnClickListener(this);
        showPasswordBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        String content = tipBtn.getText().toString();
        SpannableString  spnStr = new SpannableString(content);
        // The span runs from 0 to the text length, for example 0 to 6 for a six-character label,
        // so the whole label is tappable.
        spnStr.setSpan(new MClickSpan(), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tipBtn.setText(spnStr);
        // Without a LinkMovementMethod the ClickableSpan would not receive taps.
        tipBtn.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next host gets a new instance, so this one and the activity and views it
        // holds can be freed.
        fragment = new RegisterFg();
    }

    public static RegisterFg getInstance(){
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Clears the inputs, removes this fragment and pops the back stack.
            case R.id.btn_register_return:
                clearInfo();
                fm.beginTransaction().remove(this).commit();
                fm.popBackStack();
                break;
            // Submit and register follow the same path: copy the three fields into the member
            // values, then validate and send.
            case R.id.btn_register_submit:
                name = nameEt.getText().toString();
                email = emailEt.getText().toString();
                password = passwordEt.getText().toString();
                register(name, email, password);
                break;
            case R.id.btn_register_showPassword:
                // Masking combines TYPE_CLASS_TEXT with the password variation, and unmasking sets
                // plain TYPE_CLASS_TEXT. After each switch the caret is put at the end of the
                // text.
                if(showPassword){
                    passwordEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordEt.setSelection(passwordEt.getText().length());
                    showPassword = false;
                    showPasswordBtn.setText("显示密码");
                }else{
                    passwordEt.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordEt.setSelection(passwordEt.getText().length());
                    showPassword = true;
                    showPasswordBtn.setText("隐藏密码");
                }
                break;
            case R.id.btn_register_register:
                name = nameEt.getText().toString();
                email = emailEt.getText().toString();
                password = passwordEt.getText().toString();
                register(name, email, password);
                break;
            default:break;
        }
    }

    /**
     * arg1 == 1 means obj holds the JSON reply body. Any other arg1 means obj holds a message
     * string, which is shown as a toast.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case REQUEST_CODE.RESGISTER:
                    // The dialog is dismissed before the result is examined, so it closes on both
                    // success and failure.
                    stopLogin();
                    if(msg.arg1 == 1){
                        OperationMsg oMsg = JsonParser.parseOperationMsgJson((String)msg.obj);
                        UITool.showToast(oMsg.getMsg());
                        if(oMsg.getStatus() == RESPONSE.STATUS_SUCCESS){
                            // These static fields give LoginFg the new account's email and
                            // password, plus a flag saying the login screen is being reached from
                            // registration.
                            LoginFg.FROM_REGISTER = true;
                            LoginFg.EMAIL = email;
                            LoginFg.PASSSWORD = password;
                            clearInfo();
                            // commitAllowingStateLoss is used because the reply can arrive after
                            // the host has saved its state, and a plain commit would throw there.
                            fm.beginTransaction().remove(RegisterFg.this).commitAllowingStateLoss();
                            fm.popBackStack();
                        }
                    }else{
                        UITool.showToast((String)msg.obj);
                    }
                    break;
            }
            // Returns true for every message, so the Handler's own handleMessage is never used.
            return true;
        }
    });

    /**
     * The keyboard is hidden and the dialog shown only after validation passes. Invalid input ends
     * with just the toast or dialog from infoIsAvailable.
     */
    private void register(String name, String email, String password){
        if(infoIsAvailable(name, email, password)){
            hideInputSoftware();
            showLogining();
            HttpUtil.signUp(name, email, password, mHandler);
        }
    }

    /**
     * Checks run in order (name format, sensitive words, email, password) and stop at the first
     * failure, which shows one message. The method returns true only when all four pass.
     */
    private boolean infoIsAvailable(String name, String email, String password){
        // The trimmed name must be 2 to 8 characters and a single whitespace-free token. For
        // example, " abc " passes as "abc", while "ab c" splits into two parts and fails. An empty
        // or all-blank name matches the first pattern and is rejected.
        if(!name.trim().matches("\\s*|\t|\r|\n") && name.trim().length() >= 2 && name.trim().length() <= 8 && name.trim().split("\\s|\t|\r|\n").length == 1){
            // The sensitive-word check gets the untrimmed name. On a hit, a dialog lists the
            // matched words instead of showing a toast.
            if(! Util.containSensitiveWords(name)){
                // Needs a local part of letters, digits, "_", "-" and dot-separated pieces, then
                // "@", a domain, and a final dot label of at least two letters. A domain with no
                // dot fails.
                if(email.matches("[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})")){
                    // The trimmed password must be 6 to 32 characters with no inner whitespace, so
                    // a 5-character password or one containing a space fails. The check uses the
                    // trimmed text, but register sends the untrimmed value.
                    if(password.trim().matches("\\s*|\t|\r|\n") || password.trim().length() <6 || password.trim().length() > 32 || password.trim().split("\\s|\t|\r|\n").length != 1){
                        UITool.showToast("密码格式不对！");
                    }else{
                        return true;
                    }
                }else{
                    UITool.showToast("邮箱格式不对！");
                }
            }else{
                UITool.showSensitiveWordsDialog(context, Util.getSensitiveWordsInSentence(name));
            }
        }else{
            UITool.showToast("昵称格式不对！");
        }
        return false;
    }

    /**
     * Empties all three inputs. It is used when leaving by the return button and after a
     * successful sign-up.
     */
    void clearInfo(){
        nameEt.setText("");
        passwordEt.setText("");
        emailEt.setText("");
    }

    /**
     * Builds a new dialog holding only a spinner on each call and keeps it for stopLogin.
     */
    void showLogining(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        loadingDialog = builder.create();
        loadingDialog.setView(new ProgressBar(getActivity()));
        loadingDialog.show();
    }

    void stopLogin(){
        // Null if no request has started since the fragment was created.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    /**
     * Hides the keyboard using the window token of the first field that passes its check, in the
     * order name, password, email.
     */
    void hideInputSoftware(){
        if(nameEt.isFocused()){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameEt.getWindowToken(), 0);
        }else if(passwordEt.isFocusable()){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordEt.getWindowToken(), 0);
        }else if(emailEt.isFocusable()){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailEt.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("注册界面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("注册界面");
    }
}
