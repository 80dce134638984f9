/*
 * Changes the password of either the user account or the selected device, depending on the saved
 * login type. The button checks the three fields in order and stops at the first failure with a
 * toast. It then sends UpdateUserPass with the user id, or UpdateDevicePass with the device id,
 * each carrying the trimmed old and new passwords. onResponse treats a reply of 1 as success: it
 * saves the new password in AppSettings and closes the screen.
 */
package com.fw.xc.xkhl.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fw.gps.util.AppSettings;
import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.R;

import java.util.HashMap;

/**
 * Change password
 *
 */
public class Password extends BaseActivity implements ApiRequest.ResponseListener {
    private EditText oldPassword, newPassword, confirmPassword;

    @Override
    public void onResponse(String method, int id, String response) {
        // The reply is parsed as a plain integer, and any value other than 1 is reported as a
        // wrong old password. The saved password is read again from the field at reply time and
        // trimmed the same way as the value that was sent.
        if (Integer.parseInt(response) == 1) {
            AppSettings.getInstance(Password.this).setUserPass(newPassword.getText().toString().trim());
            Toast.makeText(Password.this, R.string.passwordSuccess, 3000).show();
            finish();
        } else {
            Toast.makeText(Password.this, R.string.oldPasswordWrong, 3000).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password);
        oldPassword = (EditText) findViewById(R.id.oldPasswordEdit);
        newPassword = (EditText) findViewById(R.id.newPasswordEdit);
        confirmPassword = (EditText) findViewById(R.id.confirmPasswordEdit);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.passWord).setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
                if (oldPassword.getText().toString().trim().length() == 0) {
                    Toast.makeText(Password.this, R.string.pleaseInputOldPassword, 3000).show();
                    return;
                }
                if (newPassword.getText().toString().trim().length() == 0) {
                    Toast.makeText(Password.this, R.string.pleaseNewPassword, 3000).show();
                    return;
                }
                // Length is checked after trimming, so "  abc12  " counts as 5 characters and is
                // rejected.
                if (newPassword.getText().toString().trim().length() < 6) {
                    Toast.makeText(Password.this, R.string.passwordCannotLessThan6Character, 3000).show();
                    return;
                }
                // Both fields are compared after trimming, so leading or trailing spaces in either
                // field do not cause a mismatch.
                if (!confirmPassword.getText().toString().trim().equals(newPassword.getText().toString().trim())) {
                    Toast.makeText(Password.this, R.string.confirmPasswordWrong, 3000).show();
                    return;
                }
                // Login type 0 changes the account password; any other value changes the device
                // password.
                if (AppSettings.getInstance(Password.this).getLoginType() == 0) {
                    ApiRequest api = new ApiRequest(Password.this, 0, true, "UpdateUserPass");
                    HashMap<String, Object> request = new HashMap<>();
                    request.put("UserID", AppSettings.getInstance(Password.this).getUserId());
                    request.put("OldPass", oldPassword.getText().toString().trim());
                    request.put("NewPass", newPassword.getText().toString().trim());
                    api.setResponseListener(Password.this);
                    api.execute(request);
                } else {
                    ApiRequest api = new ApiRequest(Password.this, 0, true, "UpdateDevicePass");
                    HashMap<String, Object> request = new HashMap<>();
                    request.put("DeviceID", AppSettings.getInstance(Password.this).getSelectedDevice());
                    request.put("OldPass", oldPassword.getText().toString().trim());
                    request.put("NewPass", newPassword.getText().toString().trim());
                    api.setResponseListener(Password.this);
                    api.execute(request);
                }
            }
        });
    }
}
