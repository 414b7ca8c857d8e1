/*
 * Lets the user register a token by entering a name and a code, then appends it to the stored
 * list. onCreate inflates the layout before initView wires the listeners, because each
 * findViewById call needs that layout. On submit the input passes empty, length and alphabet
 * checks. The saved JSON list is then read through CommonUtil, searched for the same code,
 * extended with a new UserInfo and written back whole before the screen closes. Any failed check
 * shows a toast and leaves the screen open.
 */
package com.talroria.aisotp.vi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroria.aisotp.R;
import com.talroria.aisotp.bean.UserInfo;
import com.alibaba.fastjson.JSONObject;
import com.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActiveTokenActivity extends Activity{

    private ImageView activity_active_token_back;

    private void initView(){
        activity_active_token_back = (ImageView) findViewById(R.id.activity_active_token_back);
        activity_active_token_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        activity_active_token_username = (EditText) findViewById(R.id.activity_active_token_username);

        activity_active_token_jhm = (EditText) findViewById(R.id.activity_active_token_jhm);

        activity_active_token_btn = (TextView) findViewById(R.id.activity_active_token_btn);
        activity_active_token_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty checks come first and return early, so the later steps only ever see a
                // non-empty name and code.
                if (TextUtils.isEmpty(activity_active_token_username.getText())){
                    CommonUtil.showToast(ActiveTokenActivity.this,"请填写用户名");
                    return;
                }
                if (TextUtils.isEmpty(activity_active_token_jhm.getText())){
                    CommonUtil.showToast(ActiveTokenActivity.this,"请填写令牌激活码");
                    return;
                }
                String jhm = activity_active_token_jhm.getText().toString();
                // Base32 turns every 5 key bytes into 8 characters, so only lengths that are
                // multiples of 8 decode without a partial group: 16 characters pass (10 bytes),
                // while 20 are rejected.
                if (jhm.length()%8!=0){
                    CommonUtil.showToast(ActiveTokenActivity.this,"令牌激活码无效");
                    return;
                }
                // Together with the check above, this allows lengths from 8 to 128 characters,
                // which is at most 80 key bytes.
                if (jhm.length()>128){
                    CommonUtil.showToast(ActiveTokenActivity.this,"令牌激活码无效");
                    return;
                }
                // Only the Base32 alphabet (letters and digits 2-7), so no padding or separators:
                // the decoder would skip any other character and give a wrong key.
                if (!jhm.matches(JHM_CHECK)){
                    CommonUtil.showToast(ActiveTokenActivity.this,"令牌激活码无效");
                    return;
                }
                /**
                 * 判断该激活码是否已经存在
                 */
                String value = CommonUtil.getUserInfoList(ActiveTokenActivity.this);
                // The stored list is parsed from JSON into UserInfo objects; when parsing yields
                // no list, the null checks here and below treat it as empty and a fresh list is
                // started.
                List<UserInfo> tmpUserInfoList = JSONObject.parseArray(value, UserInfo.class);
                if (null!=tmpUserInfoList){
                    for (UserInfo userInfo:tmpUserInfoList){
                        // A case-insensitive match blocks adding the same code twice, as the key
                        // is uppercased before decoding.
                        if (userInfo.getCdKey().equalsIgnoreCase(jhm)){
                            CommonUtil.showToast(ActiveTokenActivity.this,"该令牌激活码已被使用");
                            return;
                        }
                    }
                }

                /***
                 * 点击立即开始添加数据
                 */
                UserInfo userInfo = new UserInfo();
                userInfo.setUserName(activity_active_token_username.getText().toString());
                userInfo.setCdKey(activity_active_token_jhm.getText().toString());
                // The id is the current time in milliseconds as text; the edit screen copies it
                // unchanged into the replacement record.
                userInfo.setUserId(""+new Date().getTime());

                if (null==tmpUserInfoList){
                    tmpUserInfoList = new ArrayList<>();
                }
                tmpUserInfoList.add(userInfo);
                // The full list, old entries plus the new one, is serialised and saved over the
                // previous value.
                CommonUtil.setUserInfoList(ActiveTokenActivity.this, JSONObject.toJSONString(tmpUserInfoList));
                CommonUtil.showToast(ActiveTokenActivity.this,"添加成功");
                finish();
            }
        });
    }

    private EditText activity_active_token_username,activity_active_token_jhm;
    private TextView activity_active_token_btn;
    private UserInfo userInfo;

    private final String USERNAME_CHECK = "^[A-Za-z0-9]+$";
    /**
     * Letters of either case are accepted: for example "abcd2345" passes, while "abcd2389" fails
     * because 8 and 9 fall outside 2-7.
     */
    private final String JHM_CHECK = "^[A-Za-z2-7]+$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_token);
        initView();
    }
}
