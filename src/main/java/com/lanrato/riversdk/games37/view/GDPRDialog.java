/*
 * Shows a consent dialog that cannot be cancelled, walks through two web pages and reports each
 * button press. On the first page (disStatus 1), a right-button press switches the title, text
 * colour and web page to the second page and sets disStatus to 2. A second right-button press
 * closes the dialog and stores term state 0. A left-button press opens an exit confirmation whose
 * buttons either close the confirmation or end the process. Every press of either button sends its
 * status through BusinessCallUtil.reportGameGDPRStatus.
 */
package com.lanrato.riversdk.games37.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.utils.BusinessCallUtil;

import org.json.JSONObject;

public class GDPRDialog extends Dialog implements  android.view.View.OnClickListener{

    private WebView webView;
    private LinearLayout dialogTitle;
    private TextView privacyTv;
    private Context mContext;
    /**
     * Only ever 1 or 2. It moves from 1 to 2 on the first agree press and never goes back, so
     * every later agree press takes the closing branch.
     */
    private int disStatus =1;//1显示隐私政策协议，2显示隐私摘要

    public GDPRDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context,"d1_gdpr_dialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the back key nor an outside touch closes it, so the user must pick a button.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(ResourceUtils.getLayoutId(mContext,"d1_sdk_gdpr_dialog"));

        webView = findViewById(ResourceUtils.getResourceId(mContext, "gdpy_content"));
        dialogTitle = findViewById(ResourceUtils.getResourceId(mContext, "dialog_title"));
        privacyTv = findViewById(ResourceUtils.getResourceId(mContext, "privacy_text"));
        findViewById(ResourceUtils.getResourceId(mContext, "dialog_btn_left")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(mContext, "dialog_btn_right")).setOnClickListener(this);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings();
        initData();
    }

    private void initData() {
         // This is the first page shown, matching the initial disStatus of 1.
         webView.loadUrl("https://support.example/about/protocol");
    }

    /***
     * 不同意--弹出退出确认，上报状态0
     * 同意--继续，上报状态1
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Stays empty if the clicked view matches neither button id, and the empty status is still
        // reported below.
        String status = "";
        CustomDialog exitDialog;
        if(ResourceUtils.getResourceId(mContext,"dialog_btn_left")==v.getId()){
            status = "0";
            // The confirmation reuses this dialog's style and the same button id names, but looks
            // them up in its own window.
            exitDialog = new CustomDialog(mContext,ResourceUtils.getStyleId(mContext,"d1_gdpr_dialog"));
            exitDialog.showDialog(ResourceUtils.getLayoutId(mContext,"d1_exit_confirm_dialog"), new CustomDialog.ICustomDialog() {
                @Override
                public void showWindowDetail(Window window) {
                    Button yesClose = window.findViewById(ResourceUtils.getResourceId(mContext, "dialog_btn_right"));
                    yesClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes only the confirmation, leaving the consent dialog open so the
                            // user can choose again.
                            exitDialog.dismissDialog();
                        }
                    });

                    Button noClose = window.findViewById(ResourceUtils.getResourceId(mContext, "dialog_btn_left"));
                    noClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ends the whole process at once.
                            System.exit(0);
                        }
                    });
                }

                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    return false;
                }
            });
        }else if(ResourceUtils.getResourceId(mContext,"dialog_btn_right")==v.getId()){
            status = "1";
            if(1==disStatus){
                dialogTitle.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"d1_sdk_gdpr_title2"));
                privacyTv.setTextColor(Color.WHITE);
                webView.loadUrl("https://support.example/about/privacy" );
                disStatus = 2;
            }else{
                if (this != null && isShowing()) {
                    CommonUtils.dismissWithCheck(this);
                }
                // Runs on every agree press after the first, even if the dialog was already
                // hidden.
                Games37LoginDao.getInstance().setLTermState(mContext,0);//设置显示用户条款0
            }
        }

        // Sent on each press, so a full consent reports status "1" twice and each refusal press
        // reports "0". All three callback outcomes are ignored.
        BusinessCallUtil.reportGameGDPRStatus(mContext,status, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {

            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }
}
