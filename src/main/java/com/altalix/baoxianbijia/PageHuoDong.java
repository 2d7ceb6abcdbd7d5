/*
 * Shows a page of promotion rules and lets the user share a title and link as plain text, using
 * built-in defaults that a server response may replace. On create it wires the back and share
 * buttons and sends users who are not logged in to the account center. It then picks a source for
 * the texts: if the last successful fetch is more than a day old, it asks HttpService for fresh
 * data behind a loading dialog; otherwise it reads the JSON body cached in preferences. Both paths
 * copy the same keys from the "data" object.
 */
package com.altalix.baoxianbijia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velbevan.httpmanager.HttpApiManager;
import com.velbevan.httpmanager.HttpService;

import org.json.JSONObject;

import util.XMLPreferenceUtil;

public class PageHuoDong extends Activity {
    View mHeaderBack;
    TextView mHeaderTitle;
    View mHeaderRight;
    View mShare;
    TextView mHuodongContent;

    /**
     * Default share and rule texts. Each is replaced by the matching key of the server's "data"
     * object and kept as is when that key is absent.
     */
    String mShareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.dk.daikuankuai";
    String mShareTitle = "聪明人花机构的钱,领60元红包";
    String mShareContent = "不仅能低息花钱,还能每天领60元微信红包,高品质信贷工具请选贷款快";
    String mShareLogoUrl = "http://static.example/daikuan_logo_zc/logo_daikuankuai.png";
    String mHuodongGuize = "简单2步即可无门槛参与,人数少中奖率大,规则如下:1.到应用商店给\"贷款快\"8字以上评价2.关注微信公众号\"快速贷款王\"温馨提示:多申请贷款产品、多分享软件给好友会大大增加中奖概率,红包60元通过微信发放,小编会通过公众号联系中奖者领取红包。";

    ProgressDialog mProgress;
    /**
     * The first key holds the raw response body. The second holds the time in milliseconds of the
     * last fetch that returned status_code 0.
     */
    private final String KEY_HUODONG_DATA="huodong_data";
    private final String KEY_HUODONG_LAST_GET_TIME="huddong_last_gettime";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_huodong);

        mHeaderBack=findViewById(R.id.header_back);
        mHeaderTitle= findViewById(R.id.header_middle_text);
        mHeaderTitle.setText("抢钱活动");
        mShare = findViewById(R.id.huodong_share);
        mHuodongContent = findViewById(R.id.huodong_content);

        mHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share body is the title, two spaces and the link, sent as a plain-text
                // ACTION_SEND through a chooser so the user picks the target app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, mShareTitle + "  " + mShareUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "分享给好友"));
            }
        });



        // The page still loads for users who are not logged in; they are only sent to the account
        // center and shown a prompt.
        if (!UserManager.getInstance().isLogin(this)){
            GlobalUtil.openAccountCenter(this);
            GlobalUtil.shortToast(this,"请先注册登录账号");
        }


        // When nothing is stored the default is 0, so the difference is the whole current epoch
        // time, far above 24*3600*1000 = 86,400,000 ms (one day), and the first launch always
        // fetches. After a success, the next fetch waits until a day has passed.
        long lastGetDataTime=XMLPreferenceUtil.getLong(this,KEY_HUODONG_LAST_GET_TIME,0);
        long curr = System.currentTimeMillis();
        if ((curr-lastGetDataTime) > 24*3600*1000){
            //超过24小时，重新请求远程数据。
            getLoadingDialog().show();
            HttpService.getDaikuanHuodongInfo(new HttpApiManager.HttpApiResponseCallback() {
                @Override
                public void onApiReponse(String s) {
                    // The UI work runs only if GlobalUtil.isActivityExist still accepts this page,
                    // because the response can arrive after the page was closed.
                    if (GlobalUtil.isActivityExist(PageHuoDong.this)){
                        getLoadingDialog().dismiss();
                        Log.e("zc",s);
                        try {
                            // The raw body is cached before parsing, whatever its status, but the
                            // timestamp below moves only on status_code 0. A non-zero status
                            // therefore leaves the old time in place, and the next launch fetches
                            // again.
                            XMLPreferenceUtil.putStringApply(PageHuoDong.this,KEY_HUODONG_DATA,s);
                            JSONObject jsonObject = new JSONObject(s);
                            int status_code = jsonObject.optInt("status_code",-1);
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (status_code == 0 ){
                                XMLPreferenceUtil.putLongApply(PageHuoDong.this,KEY_HUODONG_LAST_GET_TIME,System.currentTimeMillis());
                                // optString falls back to the current field, so an absent key
                                // keeps its default. A status of 0 with no data object throws
                                // here, and the catch shows the built-in rules.
                                mShareUrl=data.optString("url",mShareUrl);
                                mShareTitle=data.optString("title",mShareTitle);
                                mShareContent=data.optString("content",mShareContent);
                                mShareLogoUrl = data.optString("logourl",mShareLogoUrl);
                                mHuodongGuize = data.optString("role",mHuodongGuize);
                                mHuodongContent.setText(mHuodongGuize);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHuodongContent.setText(mHuodongGuize);
                            GlobalUtil.shortToast(PageHuoDong.this,"网络异常");
                        }
                    }
                }

                @Override
                public void onServerError() {
                    getLoadingDialog().dismiss();
                    GlobalUtil.shortToast(PageHuoDong.this,"网络异常");
                }

                @Override
                public void onNetworkError() {
                    getLoadingDialog().dismiss();
                    GlobalUtil.shortToast(PageHuoDong.this,"网络异常");
                }
            });



        }else{
            try {
                // If the cache is missing, cannot be parsed or has no data object, an exception is
                // thrown and the catch shows the built-in rules.
                String data = XMLPreferenceUtil.getString(this,KEY_HUODONG_DATA,"");
                JSONObject jsonObject = new JSONObject(data);
                JSONObject data_json = jsonObject.optJSONObject("data");
                mShareUrl=data_json.optString("url",mShareUrl);
                mShareTitle=data_json.optString("title",mShareTitle);
                mShareContent=data_json.optString("content",mShareContent);
                mShareLogoUrl = data_json.optString("logourl",mShareLogoUrl);
                mHuodongGuize = data_json.optString("role",mHuodongGuize);
                mHuodongContent.setText(mHuodongGuize);
            } catch (Exception e) {
                e.printStackTrace();
                mHuodongContent.setText(mHuodongGuize);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that its window does not outlive the
        // activity while a fetch is still pending.
        if (mProgress != null){
            mProgress.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Creates the dialog on first use and returns the same instance afterwards, so the callbacks
     * show and dismiss one dialog. The later setCanceledOnTouchOutside(false) overrides the
     * earlier true, so only the back key can cancel it.
     */
    private ProgressDialog getLoadingDialog(){
        if (mProgress == null ){
            mProgress = new ProgressDialog(PageHuoDong.this);
            mProgress.setTitle(null);
            mProgress.setMessage("加载中");
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(true);
            mProgress.setCanceledOnTouchOutside(true);
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                }
            });
            mProgress.setCanceledOnTouchOutside(false);
        }
        return mProgress;
    }

}
