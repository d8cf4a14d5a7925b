/*
 * One form screen handles both account registration and password reset, chosen by the
 * "resetPassword" extra. The form is inflated into a FrameLayout container. During a server call
 * it is swapped for a spinning loading view, and it is inflated again if the call fails.
 * TextWatchers keep the phone, password and code text in fields, so a fresh inflation refills
 * them. Sending a code first asks the server whether the user exists and sends only when that
 * matches the mode. It then starts a countdown thread that posts the seconds left to mHandler,
 * which updates and later re-enables the send button. Register and reset check the form with
 * FormRule, call the account service in the background and, when ret is 0, finish with RESULT_OK
 * carrying the phone (and, for reset, the password).
 */
package com.garralia.txtw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.factory.AccountServiceDataFactory;
import com.garralia.txtw.json.parse.ServerResult;
import com.garralia.txtw.util.FormRule;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.VerifyCodeGenerator;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.UMengUtil;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;

import java.util.Map;

public class RegisterActivity extends ToolActionBarActivity implements View.OnClickListener {
    private FrameLayout container;

    private EditText code;
    private EditText account;
    private TextView register;
    private EditText password;
    private TextView requestCode;
    private EditText passwordAgain;

    /**
     * True in reset mode. It decides the form layout, the title, and which answer to the existence
     * check allows a code to be sent.
     */
    private boolean isReset;

    /**
     * Mirrors of the form text, updated by the TextWatchers, so the text survives when the form
     * view is thrown away and inflated again.
     */
    private String phoneText;
    private String codeText;
    private String passwordText;

    /**
     * Seconds left on the send-code cooldown. countLeftTime starts from it, and mHandler
     * overwrites it with each tick.
     */
    private int requestTime;
    /**
     * At most one countdown runs: an earlier thread is interrupted before a new one starts, and
     * again in onDestroy.
     */
    private Thread countThread;
    private static final int DEFAULT_REQUEST_DURATION = 60;

    /**
     * msg.what carries the seconds left. A negative value ends the cooldown: the counter is reset
     * to 60, the plain label is shown in the normal green style and the button is enabled again.
     * Any other value shows the label with the number appended, e.g. label + 42.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String label = getResources().getString(R.string.register_send_code);
            if(msg.what < 0){
                requestTime = DEFAULT_REQUEST_DURATION;
                requestCode.setText(resetLeftTime(label));
                requestCode.setEnabled(true);
            }else{
               requestTime = msg.what;
               SpannableStringBuilder ssb = getLeftTime(label + msg.what);
               requestCode.setText(ssb);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_center_layout);
        setView();
        setValue();
        setListener();
    }

    @Override
    protected void onDestroy() {
        if (countThread != null) {
            countThread.interrupt();
        }
        // Clearing queued ticks after the interrupt stops the button from changing once the screen
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void setView() {
        super.setView();
        container = (FrameLayout) findViewById(R.id.account_center_container);
        // Read before inflateRegisterView, which branches on it.
        isReset = getIntent().getBooleanExtra("resetPassword", false);
        View view = inflateRegisterView();
        changeContentView(view);
    }

    /**
     * Builds a new form each time and rebinds every view field to it, so earlier references point
     * at detached views. In reset mode it prefills the "userName" extra and shows the
     * confirm-password field. Cached text is restored before the watchers are attached.
     */
    private View inflateRegisterView() {
        View view = LayoutInflater.from(this).inflate(R.layout.register, null);
        code = (EditText) view.findViewById(R.id.register_code);
        account = (EditText) view.findViewById(R.id.register_phone);
        register = (TextView) view.findViewById(R.id.register_register);
        password = (EditText) view.findViewById(R.id.register_set_password);
        requestCode = (TextView) view.findViewById(R.id.register_send_code);
        passwordAgain = (EditText) view.findViewById(R.id.register_set_password_again);

        if (isReset) {
            String userName = getIntent().getStringExtra("userName");
            account.setText(userName);
            passwordAgain.setVisibility(View.VISIBLE);
            register.setText(R.string.login_forget_pwd_reset);
            password.setHint(R.string.register_set_new_password);
        } else {
            passwordAgain.setVisibility(View.GONE);
            register.setText(R.string.login_register);
            password.setHint(R.string.register_set_password);
        }

        register.setOnClickListener(this);
        requestCode.setOnClickListener(this);

        // Restores text cached from the previous form, e.g. after a failed request brings the form
        // back.
        if (phoneText != null) {
            account.setText(phoneText);
        }

        if (passwordText != null) {
            password.setText(passwordText);
        }

        if (codeText != null) {
            code.setText(codeText);
        }
        // The watchers go on the newly inflated EditTexts only; the old form's views are discarded
        // with their watchers.
        setRegisterListener();
        return view;
    }

    private void setRegisterListener() {
        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneText = s.toString();
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordText = s.toString();
            }
        });

        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                codeText = s.toString();
            }
        });
    }

    /**
     * Leaves at most one child in the container; passing null just empties it.
     */
    public void changeContentView(View inflate) {
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        if (inflate != null) {
            container.addView(inflate);
        }
    }

    /**
     * The rotation starts before the view is attached, so it is already spinning when shown.
     */
    public View infalteLoadingView() {
        View loadingView = LayoutInflater.from(this).inflate(R.layout.login_loading, null);
        View loading = loadingView.findViewById(R.id.loading);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        loading.startAnimation(anim);
        return loadingView;
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void setValue() {
        if (isReset) {
            setTitleString(R.string.login_forget_pwd_reset);
        } else {
            setTitleString(R.string.login_register);
        }
    }

    @Override
    public void onClick(View v) {
        // Phone and code are trimmed, but the password is taken exactly as typed.
        final String phone = account.getEditableText().toString().trim();
        if (v == register) {
            String pwd = password.getEditableText().toString();
            String code = this.code.getEditableText().toString().trim();
            // Any view in the window can supply the token; the password field is used here.
            hideKeyboard(password);
            if (isReset) {
                String pwdAgain = passwordAgain.getEditableText().toString();
                doResetPassword(phone, pwd, pwdAgain, code);
            } else {
                UMengUtil.onEvent(this, "register");
                doRegister(phone, pwd, code);
            }
        } else if (v == requestCode) {
            requestCode(phone);
        }
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The thread counts down from requestTime, lowering left before each one-second sleep and then
     * posting it. From 60 it posts 59, 58, … 0 and finally -1, which tells mHandler to reset. An
     * interrupt stops it, either through the loop check or through sleep throwing
     * InterruptedException.
     */
    private void countLeftTime() {
        if (countThread != null) {
            countThread.interrupt();
        }
        final int start = requestTime;
        countThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int left = start;
                while (left >= 0 && !Thread.currentThread().isInterrupted()) {
                    left -= 1;
                    try {
                        Thread.sleep(1000);
                        mHandler.sendEmptyMessage(left);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        countThread.start();
    }

    /**
     * 请求验证码
     *
     * @param inputPhone 手机号
     */
    private void requestCode(final String inputPhone) {
        if (StringUtil.isEmpty(inputPhone)) {
            account.requestFocus();
            ToastUtil.make(this, R.string.register_phone);
            return;
        }
        final String phone = inputPhone.trim();
        // This check uses StringUtil.isCellphone, while register and reset use
        // FormRule.isPhoneNumber.
        if (!StringUtil.isCellphone(phone)) {
            ToastUtil.make(this, R.string.register_error_phone);
        } else {
            // The PostCall receives whatever the BackgroundCall returns, including null.
            AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
                @Override
                public Void call() {
                    ToastUtil.make(RegisterActivity.this, R.string.sending_code_message);
                    return null;
                }
            }, new AsyncTaskEmulate.BackgroundCall<ServerResult<Map<String, Object>>>() {
                @Override
                public ServerResult<Map<String, Object>> call(AsyncTaskEmulate.IProgressListener pListener) {
                    AccountServiceDataFactory service = new AccountServiceDataFactory(RegisterActivity.this);
                    // The OEM type string from resources is sent along with the existence query.
                    String oemType = getResources().getString(R.string.str_oem_type_LSSW);
                    ServerResult<Map<String, Object>> serverResult = service.requestCheckUser(phone, oemType);
                    //判断注册的用户是否存在: a new user registers, an existing one resets
                    if (!serverResult.isSuccess()) {
                        // A failed check result goes straight to the post step, which shows the
                        // generic send-error message.
                        return serverResult;
                    }
                    // A missing is_exist value makes the background call return null, and the post
                    // step then ends without any toast.
                    Boolean isExist = (Boolean) serverResult.getResultData().get("is_exist");
                    if (isExist == null) {
                        return null;
                    }
                    // Compares by unboxing. Registering (isReset false) with an existing user
                    // (true) returns the check result, and the post step reports "user exists"
                    // instead of sending a code.
                    if (isExist != isReset) {
                        return serverResult;
                    }
                    // The code is generated locally from the phone number and sent in the SMS
                    // text. The register and reset paths later check what the user typed with
                    // FormRule.validateCode against the same phone.
                    String vCode = VerifyCodeGenerator.create(phone);
                    final String message = VerifyCodeGenerator.createMessage(RegisterActivity.this, vCode);
                    int settingCode = 0;
                    return service.requestValidateCode(phone, settingCode, message);
                }
            }, new AsyncTaskEmulate.PostCall<ServerResult<Map<String, Object>>>() {
                @Override
                public void handle(ServerResult<Map<String, Object>> serverResult) {
                    if (serverResult == null) {
                        return;
                    }
                    String message;
                    if (serverResult.isSuccess()) {
                        Map<String, Object> resultData = serverResult.getResultData();
                        // The success map is expected to hold an Integer "ret"; a missing value
                        // would fail on unboxing.
                        int ret = (Integer) resultData.get("ret");
                        message = (String) resultData.get("msg");

                        // Catches a result passed straight through from the existence check, which
                        // carries an is_exist value that disagrees with the mode.
                        Boolean isExit = (Boolean) resultData.get("is_exist");
                        if (isExit != null && isExit != isReset) {
                            ToastUtil.make(RegisterActivity.this, isExit ? R.string.register_failed_user_exist
                                    : R.string.register_failed_user_not_exist);
                            return;
                        }

                        // Only ret 0 starts the 60-second cooldown. Other ret values still show
                        // the server's message.
                        if (ret == 0) {
                            requestCode.setEnabled(false);
                            requestTime = DEFAULT_REQUEST_DURATION;
                            countLeftTime();
                        }
                    } else {
                        message = getString(R.string.sending_code_message_error);
                    }
                    ToastUtil.make(RegisterActivity.this, message);
                }
            }, null);
        }
    }

    /**
     * 重置密码
     *
     * @param phone         手机号码
     * @param pwd           密码
     * @param confirmPwd    密码
     * @param verifyCode    验证码
     */
    private void doResetPassword(final String phone, final String pwd, String confirmPwd, String verifyCode) {
        // Checks run in order: empty phone, phone format, verification code, password rules, then
        // confirmation match. The first failure focuses its field, shows a toast and stops.
        if (StringUtil.isEmpty(phone)) {
            account.requestFocus();
            ToastUtil.make(this, R.string.register_phone);
            return;
        }
        if (!FormRule.isPhoneNumber(phone)) {
            account.requestFocus();
            ToastUtil.make(this, R.string.register_error_phone);
            return;
        }
        if (!FormRule.validateCode(verifyCode, phone)) {
            code.requestFocus();
            ToastUtil.make(this, R.string.register_code_error);
            return;
        }
        if (!FormRule.checkPassword(pwd)) {
            password.requestFocus();
            ToastUtil.make(this, R.string.register_password_error);
            return;
        }
        if (!FormRule.checkResetPassword(pwd, confirmPwd)) {
            passwordAgain.requestFocus();
            ToastUtil.make(this, R.string.register_set_new_password_again_error);
            return;
        }
        // The loading view replaces the form; the typed text stays in the cached fields for
        // re-inflation.
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                View loadingView = infalteLoadingView();
                changeContentView(loadingView);
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<ServerResult<Map<String, Object>>>() {
            @Override
            public ServerResult<Map<String, Object>> call(AsyncTaskEmulate.IProgressListener pListener) {
                AccountServiceDataFactory service = new AccountServiceDataFactory(RegisterActivity.this);
                return service.requestResetPassword(phone, pwd);
            }
        }, new AsyncTaskEmulate.PostCall<ServerResult<Map<String, Object>>>() {
            @Override
            public void handle(ServerResult<Map<String, Object>> serverResult) {
                String message;
                View view;
                // On ret 0 the caller receives the phone and new password and the screen closes.
                // Any other ret, or a failed call, brings the form back with its text and shows a
                // message.
                if (serverResult.isSuccess()) {
                    Map<String, Object> resultData = serverResult.getResultData();
                    int ret = (Integer) resultData.get("ret");
                    message = (String) resultData.get("msg");

                    if (ret == 0) {
                        Intent data = new Intent();
                        data.putExtra("phone", phone);
                        data.putExtra("password", pwd);
                        setResult(RESULT_OK, data);
                        finish();
                        ToastUtil.make(RegisterActivity.this, message);
                        return;
                    }
                } else {
                    message = null;
                    ToastUtil.make(RegisterActivity.this, serverResult.getErrorMessage());
                }

                // Re-inflating rebinds the view fields to the new form, which has its text
                // restored.
                view = RegisterActivity.this.inflateRegisterView();
                changeContentView(view);
                ToastUtil.make(RegisterActivity.this, message);
            }
        }, null);
    }

    /**
     * 注册账号
     *
     * @param phone      手机号码
     * @param pwd        密码
     * @param verifyCode 验证码
     */
    private void doRegister(final String phone, final String pwd, String verifyCode) {
        // Same checks as the reset path, minus the confirmation field.
        if (StringUtil.isEmpty(phone)) {
            account.requestFocus();
            ToastUtil.make(this, R.string.register_phone);
            return;
        }
        if (!FormRule.isPhoneNumber(phone)) {
            account.requestFocus();
            ToastUtil.make(this, R.string.register_error_phone);
            return;
        }
        if (!FormRule.validateCode(verifyCode, phone)) {
            code.requestFocus();
            ToastUtil.make(this, R.string.register_code_error);
            return;
        }
        if (!FormRule.checkPassword(pwd)) {
            password.requestFocus();
            ToastUtil.make(this, R.string.register_password_error);
            return;
        }
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                View loadingView = infalteLoadingView();
                changeContentView(loadingView);
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<ServerResult<Map<String, Object>>>() {
            @Override
            public ServerResult<Map<String, Object>> call(AsyncTaskEmulate.IProgressListener pListener) {
                AccountServiceDataFactory service = new AccountServiceDataFactory(RegisterActivity.this);
                // Setting module 0 is sent with the registration.
                int settingModule = 0;
                return service.requestRegister(phone, pwd, settingModule);
            }
        }, new AsyncTaskEmulate.PostCall<ServerResult<Map<String, Object>>>() {
            @Override
            public void handle(ServerResult<Map<String, Object>> serverResult) {
                String message;
                View view;
                if (serverResult.isSuccess()) {
                    Map<String, Object> resultData = serverResult.getResultData();
                    int ret = (Integer) resultData.get("ret");
                    message = (String) resultData.get("msg");

                    if (ret == 0) {
                        Intent data = new Intent();
                        data.putExtra("phone", phone);
                        // Only the phone goes back to the caller after registering; the password
                        // is not included.
                        setResult(RESULT_OK, data);
                        finish();
                        ToastUtil.make(RegisterActivity.this, message);
                        return;
                    }
                } else {
                    message = serverResult.getErrorMessage();
                }
                view = RegisterActivity.this.inflateRegisterView();
                changeContentView(view);
                ToastUtil.make(RegisterActivity.this, message);
            }
        }, null);
    }

    /**
     * Expects the label to end with the seconds value. The small gray span covers everything
     * except its last digit (below 10) or last two digits, so the number keeps the default style.
     * With "Resend" + 42 the span stops before "42". Ticks never go above 59, so two digits is the
     * widest case.
     */
    public SpannableStringBuilder getLeftTime(String label) {
        SpannableStringBuilder builder = new SpannableStringBuilder(label);
        TextAppearanceSpan span = new TextAppearanceSpan(RegisterActivity.this, R.style.text_size_small_gray);
        if (requestTime < 10) {
            builder.setSpan(span, 0, label.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(span, 0, label.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Used when the cooldown ends: the whole label, with no number, takes the normal light green
     * style.
     */
    public SpannableStringBuilder resetLeftTime(String label) {
        SpannableStringBuilder builder = new SpannableStringBuilder(label);
        builder.setSpan(new TextAppearanceSpan(RegisterActivity.this, R.style.text_size_normal_light_green), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

}
