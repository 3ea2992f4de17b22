/*
 * Runs one screen in three modes: log in, register and modify password. The mode indexes PATHS and
 * TITLES and decides which fields are shown. submit checks the input and posts the account and
 * hashed passwords to the mode's path through PFHttpHelper. onRequestResult then reports the
 * outcome to the PlatformProxy listener and saves the account on code 0.
 */
package com.xiaomi.mgp.sdk.platformsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.platformsdk.utils.PFHttpHelper;
import com.xiaomi.mgp.sdk.platformsdk.utils.PreferencesUtils;
import com.xiaomi.mgp.sdk.platformsdk.utils.RegexHelper;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.platformsdk.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform account screens: log in, register and modify password. Account and passwords are
 * checked by RegexHelper before any request; the passwords are sent as their md5.
 */
public class PlatformAccountActivity extends Activity {
    /**
     * Intent extra with the starting mode; when it is absent the screen starts in log in.
     */
    static final String EXTRA_MODE = "EXTRA_MODE";
    static final int MODE_LOGIN = 0;
    static final int MODE_REGISTER = 1;
    static final int MODE_MODIFY = 2;
    /**
     * Indexed by mode, so both arrays must follow the order MODE_LOGIN, MODE_REGISTER,
     * MODE_MODIFY. A mode outside 0 to 2 throws ArrayIndexOutOfBoundsException in showMode.
     */
    private static final String[] PATHS = {"/account/login", "/account/register", "/account/modifyPassword"};
    private static final String[] TITLES = {"pf_login", "pf_register", "pf_modify_password"};

    private int mode;
    private TextView tvTitle;
    private EditText etAccount;
    private EditText etPassword;
    private EditText etNewPassword;
    private Button btnSubmit;
    private TextView tvRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.pf_layout_account"));
        tvTitle = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_tv_title"));
        etAccount = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_et_account"));
        etPassword = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_et_password"));
        etNewPassword = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_et_new_password"));
        btnSubmit = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_btn_submit"));
        tvRegister = findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_tv_register"));
        // Prefills the account saved after the last request that returned code 0.
        etAccount.setText(PreferencesUtils.getString(this, "pf_account"));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMode(MODE_REGISTER);
            }
        });
        findViewById(ResourceHelper.getIdentifier(this, "R.id.pf_btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showMode(getIntent().getIntExtra(EXTRA_MODE, MODE_LOGIN));
    }

    private void showMode(int newMode) {
        mode = newMode;
        String title = ResourceHelper.getString(this, TITLES[mode]);
        tvTitle.setText(title);
        btnSubmit.setText(title);
        // In modify mode the account cannot be edited, only the old and new passwords. The
        // register link shows only in log in mode.
        etAccount.setEnabled(mode != MODE_MODIFY);
        etNewPassword.setVisibility(mode == MODE_MODIFY ? View.VISIBLE : View.GONE);
        tvRegister.setVisibility(mode == MODE_LOGIN ? View.VISIBLE : View.GONE);
    }

    /** Back from register returns to log in; otherwise the screen is closed as cancelled (9). */
    @Override
    public void onBackPressed() {
        if (mode == MODE_REGISTER) {
            showMode(MODE_LOGIN);
            return;
        }
        PlatformProxy.IPlatformListener listener = PlatformProxy.getInstance().getListener();
        // Leaving log in reports a login result and leaving modify reports a modify result. With
        // no listener nothing is reported, but the screen still closes.
        if (listener != null && mode == MODE_LOGIN) {
            listener.onPlatformLoginResult(9, null, null, null, null);
        } else if (listener != null) {
            listener.onPlatformModifyResult(9, "cancel");
        }
        finish();
    }

    private void submit() {
        final String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String newPassword = etNewPassword.getText().toString().trim();
        // Checks run in this order: account, password, then the new password in modify mode. The
        // first failure shows its tip and nothing is sent.
        if (!RegexHelper.validateInput(account, RegexHelper.INPUT_ACCOUNT)) {
            tip(ResourceHelper.getString(this, "pf_tips_account_format"));
            return;
        }
        if (!RegexHelper.validateInput(password, RegexHelper.INPUT_PASSWORD)
                || (mode == MODE_MODIFY && !RegexHelper.validateInput(newPassword, RegexHelper.INPUT_PASSWORD))) {
            tip(ResourceHelper.getString(this, "pf_tips_password_format"));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("account", account);
            // Only the md5 of each trimmed password goes into the request.
            params.put("password", SignUtils.md5(password));
            if (mode == MODE_MODIFY) {
                params.put("newPassword", SignUtils.md5(newPassword));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The mode is copied so the result is handled for the mode it was sent in, even if the
        // user taps register after submitting a login.
        final int requestMode = mode;
        PFHttpHelper.synPost(PATHS[requestMode], params, new PFHttpHelper.IHttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                onRequestResult(requestMode, account, code, data, null);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure shows the server message, then takes the same result path with no
                // data.
                tip(msg);
                onRequestResult(requestMode, account, code, null, msg);
            }
        });
    }

    private void onRequestResult(int requestMode, String account, int code, JSONObject data, String msg) {
        PlatformProxy.IPlatformListener listener = PlatformProxy.getInstance().getListener();
        if (code == 0) {
            PreferencesUtils.putString(this, "pf_account", account);
        }
        if (requestMode == MODE_LOGIN) {
            if (listener != null && code == 0) {
                // optString gives empty text for a missing uid, session or name, but null for a
                // missing accountVerifyUrl. Any nonzero code is reported as 6 with no data. The
                // screen closes either way.
                listener.onPlatformLoginResult(0, data.optString("uid"), data.optString("session"),
                        data.optString("accountVerifyUrl", null), data.optString("name"));
            } else if (listener != null) {
                listener.onPlatformLoginResult(6, null, null, null, null);
            }
            finish();
        } else if (requestMode == MODE_REGISTER) {
            // On success msg becomes the success text and the screen returns to log in so the user
            // can sign in. On failure msg stays the server message and the screen stays in
            // register mode.
            if (code == 0) {
                msg = ResourceHelper.getString(this, "pf_tips_register_success");
                tip(msg);
                showMode(MODE_LOGIN);
            }
            if (listener != null) {
                listener.onPlatformRegisterReuslt(code, msg);
            }
        } else {
            // Success closes the screen; a failure keeps it open for another try. The listener
            // gets the code with either the success text or the server message.
            if (code == 0) {
                msg = ResourceHelper.getString(this, "pf_tips_modify_success");
                tip(msg);
                finish();
            }
            if (listener != null) {
                listener.onPlatformModifyResult(code, msg);
            }
        }
    }

    private void tip(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
