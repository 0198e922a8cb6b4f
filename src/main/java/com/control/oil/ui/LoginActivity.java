/*
 * Collects a user name and password, checks them against the server over a socket, and on success
 * saves them and opens Main. initViews pre-fills both fields from OilApplication and shows the
 * configured description as the title. The settings button opens a server list dialog that
 * refreshes the title when it finishes. A login press sends a UserValidate command, and
 * LoginMessageHandler handles the single reply by closing the connection, dismissing the progress
 * dialog and either moving on or showing an error.
 */
package com.control.oil.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.control.oil.R;
import com.control.oil.base.BaseActivity;
import com.control.oil.data.OilApplication;
import com.control.oil.data.ServerConfig;
import com.control.oil.network.AndroidSocket;
import com.control.oil.view.OilDialogs;

/**
 * 登陆界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 密码框
     */
    private EditText passwordInput;
    /**
     * 用户名框
     */
    private EditText userNameInput;
    /**
     * 登录按钮
     */
    private Button loginButton;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 设置按钮
     */
    private ImageView settingButton;
    /**
     * Socket对象
     */
    private AndroidSocket socket;
    /**
     * 进度动画
     */
    private ProgressDialog progressDialog;
    /**
     * 设置对话框
     */
    private OilDialogs settingDialog;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 密码
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login);// 设置当前视图
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Uses ServerConfig.serverPort, unlike the report screens; the same socket object serves
        // every login attempt.
        socket = new AndroidSocket( ServerConfig.serverIp, ServerConfig.serverPort, new LoginMessageHandler());
        settingDialog = new OilDialogs(this);
        progressDialog = new ProgressDialog(this);
        userNameInput = (EditText)findViewById(R.id.LoginUserName);
        passwordInput = (EditText)findViewById(R.id.LoginPassWord);
        settingButton = (ImageView)findViewById(R.id.LoginSettingButton);
        loginButton = (Button)findViewById(R.id.LoginButton);
        titleView = (TextView)findViewById(R.id.LoginSettingTitel);
        //设置控件内容
        titleView.setText(OilApplication.appDescription);
        loginButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        // Pre-filled from the values stored by the last successful login.
        userNameInput.setText(OilApplication.userName);
        passwordInput.setText(OilApplication.password);
    }

    @Override
    public void onClick(View view) {
        if(view==loginButton){
            //登陆按钮
            userName = userNameInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            // Both fields are trimmed first, so input of only spaces counts as empty and nothing
            // is sent.
            if(userName==null||userName.equals("")||password==null||password.equals("")){
                Toast.makeText(getApplicationContext(), "账号或密码不可为空！", Toast.LENGTH_SHORT)
                        .show();
            }else {
                //发送登录指令
                showProgress(false);
                // The command joins name and password with ':' and appends @serverIp@serverPort
                // taken from OilApplication.
                socket.conAndSend("UserValidate:"+userName+":"+password+"@"+OilApplication.serverIp+
                        "@"+OilApplication.serverPort,"");
            }
        }else if(view==settingButton){
            //设置按钮
            settingDialog.showServerList(new OilDialogs.ActionCallback(){
                @Override
                public void onFinish() {
                    super.onFinish();
                    // The server choice can change appDescription, so the title is read again
                    // after the dialog finishes.
                    titleView.setText(OilApplication.appDescription);
                }
            });
        }
    }
    /**
     * true dismisses the dialog and false shows it; the boxed Boolean is unboxed, so passing null
     * throws.
     */
    private void showProgress(Boolean hide){
        if(hide) progressDialog.dismiss();
        else progressDialog.show();
    }
    /**
     * Socket消息
     */
    class LoginMessageHandler extends AndroidSocket.AndroidSocketMessage {
        @Override
        public void getMessage(String msg) {
            super.getMessage(msg);
            //处理服务器返回数据
            socket.unconnect();
            showProgress(true);
            // Any reply without UserValidateOK counts as a failed login; the connection is closed
            // and the dialog dismissed before either branch.
            if(msg.contains("UserValidateOK")){
                // commit writes the preferences synchronously; the same values then go into the
                // static fields that pre-fill the next login.
                OilApplication.preferences.edit().putString("userName", userName)
                        .putString("passWord", password).commit();
                OilApplication.userName = userName;
                OilApplication.password = password;
                //跳到主界面
                startActivity(new Intent(LoginActivity.this, Main.class));
                // finish removes the login screen, so pressing back in Main does not return here.
                finish();
            }else {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "账号或密码错误！",Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        public void getException(final String exception) {
            super.getException(exception);
            // Dismisses the dialog and shows the exception text, leaving the fields as typed so
            // the user can try again.
            showProgress(true);
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), exception,Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
