/*
 * Edits or deletes one saved token, which arrives as a JSON UserInfo in the "userinfo" intent
 * extra. onCreate parses that extra first, because filling the name and code fields reads from it.
 * It then routes clicks from the back, save and delete views to the single onClick. Saving builds
 * a replacement record and hands both old and new to CommonUtil.updateConfigForList, while
 * deleting asks for confirmation and then calls CommonUtil.delUserForList. Both paths show a toast
 * for the returned flag and close the screen.
 */
package com.talroria.aisotp.vi;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroria.aisotp.R;
import com.talroria.aisotp.bean.UserInfo;
import com.alibaba.fastjson.JSONObject;
import com.utils.CommonUtil;

public class EditTokenActivity extends Activity implements View.OnClickListener {

    private ImageView edit_token_back;
    private TextView edit_token_btn;
    private TextView edit_token_del;
    private EditText edit_token_jhm;
    private EditText edit_token_username;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_token);
        userInfo= JSONObject.parseObject(getIntent().getStringExtra("userinfo"), UserInfo.class);

        edit_token_back= (ImageView) findViewById(R.id.edit_token_back);
        edit_token_back.setOnClickListener(this);
        edit_token_username= (EditText) findViewById(R.id.edit_token_username);
        edit_token_username.setText(userInfo.getUserName());
        edit_token_jhm= (EditText) findViewById(R.id.edit_token_jhm);
        // With touch focus turned off the code field can't be edited by tapping, so a save
        // normally writes back the code that was loaded.
        edit_token_jhm.setFocusableInTouchMode(false);
        edit_token_jhm.setText(userInfo.getCdKey());
        edit_token_btn= (TextView) findViewById(R.id.edit_token_btn);
        edit_token_btn.setOnClickListener(this);
        edit_token_del= (TextView) findViewById(R.id.edit_token_del);
        edit_token_del.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.edit_token_back:
                // 返回上一个 activity
                finish();
                break;
            case R.id.edit_token_btn:
                if (TextUtils.isEmpty(edit_token_username.getText())){
                    CommonUtil.showToast(EditTokenActivity.this,"请填写用户名");
                    return;
                }
                // The replacement takes the edited name, the code from the field and the original
                // userId, so it carries the same id as the record it replaces.
                UserInfo userInfoNew = new UserInfo();
                userInfoNew.setUserName(edit_token_username.getText().toString());
                userInfoNew.setCdKey(edit_token_jhm.getText().toString());
                userInfoNew.setUserId(userInfo.getUserId());
                // Both the loaded original and the replacement go to CommonUtil, which reports
                // through the returned flag whether the update succeeded.
                boolean modifyFlag = CommonUtil.updateConfigForList(this,userInfo,userInfoNew);
                if (modifyFlag){
                    CommonUtil.showToast(EditTokenActivity.this,"修改成功！");
                }else{
                    CommonUtil.showToast(EditTokenActivity.this,"修改失败！");
                }
                // The screen closes after either outcome, so a failed save is reported only by the
                // toast.
                finish();
                break;
            case R.id.edit_token_del:
                // 创建删除确认对话框
                AlertDialog delDialog = new AlertDialog.Builder(this)
                        // 设置对话框标题
                        .setTitle("是否删除("+userInfo.getUserName()+")?")
                        // 添加选择按钮并注册监听
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                boolean delFlag = CommonUtil.delUserForList(EditTokenActivity.this,"",userInfo);
                                if (delFlag){
                                    CommonUtil.showToast(EditTokenActivity.this,"删除成功！");
                                }else{
                                    CommonUtil.showToast(EditTokenActivity.this,"删除失败！");
                                }
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Cancel needs no action: tapping a dialog button dismisses the dialog
                            // and leaves this screen open.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                // 显示对话框
                delDialog.show();
                break;
        }
    }

}
