/*
 * Account page where one click handler serves both the login and the register button. It checks
 * the fields, sends the request through HttpService, and a shared callback factory turns the JSON
 * reply into a toast. On a zero status_code, the trimmed user name is saved through UserManager,
 * which is what marks the app as logged in, and the page finishes.
 */
package com.altalix.baoxianbijia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velbevan.httpmanager.HttpApiManager;
import com.velbevan.httpmanager.HttpService;

import org.json.JSONObject;

public class PageAccountCenter extends Activity {
    /**
     * These fields are package-private so tests can fill them directly.
     */
    EditText mUserName;
    EditText mPassword;
    EditText mRealName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_account_center);

        mUserName = findViewById(R.id.account_username);
        mPassword = findViewById(R.id.account_password);
        mRealName = findViewById(R.id.account_realname);

        View.OnClickListener submit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed but the password is not, so a password of spaces passes the
                // empty check and is sent as typed.
                String name = mUserName.getText().toString().trim();
                String psw = mPassword.getText().toString();
                if (name.isEmpty() || psw.isEmpty()){
                    GlobalUtil.shortToast(PageAccountCenter.this, "用户名和密码不能为空");
                }else if (v.getId() == R.id.account_login){
                    HttpService.sendRequestToLogin(name, psw, newAccountCallback(name, "登录成功"));
                }else{
                    // The real name is trimmed but never checked, so it may be sent empty.
                    HttpService.sendRequestToRegistAccount(name, psw, mRealName.getText().toString().trim(),
                            newAccountCallback(name, "注册成功"));
                }
            }
        };
        findViewById(R.id.account_login).setOnClickListener(submit);
        findViewById(R.id.account_regist).setOnClickListener(submit);
    }

    /**
     * Builds the reply handler for both actions: name is what gets saved on success and successMsg
     * is the toast text.
     */
    private HttpApiManager.HttpApiResponseCallback newAccountCallback(final String name, final String successMsg){
        return new HttpApiManager.HttpApiResponseCallback() {
            @Override
            public void onApiReponse(String s) {
                // The reply comes after the async request ends, so the page may already be closed;
                // in that case nothing is done.
                if (!GlobalUtil.isActivityExist(PageAccountCenter.this)){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing status_code defaults to -1 and counts as failure. For example, a
                    // reply with status_code 1 and msg x toasts x and keeps the page open. A
                    // missing msg falls back to the network-error text.
                    if (jsonObject.optInt("status_code", -1) == 0){
                        UserManager.getInstance().login(PageAccountCenter.this, name);
                        GlobalUtil.shortToast(PageAccountCenter.this, successMsg);
                        finish();
                    }else{
                        GlobalUtil.shortToast(PageAccountCenter.this, jsonObject.optString("msg", "网络异常"));
                    }
                } catch (Exception e) {
                    // An unparseable reply, such as an empty or non-JSON body, ends here and shows
                    // the generic network-error text.
                    e.printStackTrace();
                    GlobalUtil.shortToast(PageAccountCenter.this, "网络异常");
                }
            }

            @Override
            public void onServerError() {
                GlobalUtil.shortToast(PageAccountCenter.this, "网络异常");
            }

            @Override
            public void onNetworkError() {
                GlobalUtil.shortToast(PageAccountCenter.this, "网络异常");
            }
        };
    }
}
