/*
 * Home screen: lists the names of the token records that CommonUtil keeps as a JSON array, and
 * routes taps to other screens. A tap sends the chosen record as JSON to the token display screen,
 * and a long press sends it to the edit screen. Three buttons open the add, feedback and privacy
 * screens. The list is rebuilt in onResume, and the click handlers read userInfoList at click
 * time, so they index the current list.
 */
package com.talroria.aisotp.vi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talroria.aisotp.R;
import com.talroria.aisotp.bean.UserInfo;
import com.alibaba.fastjson.JSONObject;
import com.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：首页，列出已保存的令牌
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private ListView main_list;
    private List<UserInfo> userInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        main_list = (ListView) findViewById(R.id.main_list);
        main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes userInfoList directly, which works because the adapter's
                // names were added in the same order. The extra key here is userInfo, with a
                // capital I.
                startActivity(new Intent(MainActivity.this, TokenShowActivity.class)
                        .putExtra("userInfo", JSONObject.toJSONString(userInfoList.get(position))));
            }
        });
        main_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // This extra key is all lower case, unlike the tap's key, so the edit screen must
                // read userinfo. Returning true consumes the press, so no ordinary item click
                // follows it.
                startActivity(new Intent(MainActivity.this, EditTokenActivity.class)
                        .putExtra("userinfo", JSONObject.toJSONString(userInfoList.get(position))));
                return true;
            }
        });
        findViewById(R.id.main_add).setOnClickListener(this);
        findViewById(R.id.main_feedback).setOnClickListener(this);
        findViewById(R.id.main_privacy).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到首页都重新读取，添加、修改、删除后列表随之更新
        userInfoList = JSONObject.parseArray(CommonUtil.getUserInfoList(this), UserInfo.class);
        // When parsing gives null, an empty list keeps the loop below and later clicks from
        // failing on null.
        if (null == userInfoList) {
            userInfoList = new ArrayList<>();
        }
        List<String> names = new ArrayList<>();
        for (UserInfo userInfo : userInfoList) {
            names.add(userInfo.getUserName());
        }
        // A new adapter on each resume replaces the old rows outright, which keeps row positions
        // aligned with userInfoList.
        main_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_add:
                startActivity(new Intent(this, ActiveTokenActivity.class));
                break;
            case R.id.main_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.main_privacy:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
        }
    }
}
