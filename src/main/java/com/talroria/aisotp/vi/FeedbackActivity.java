/*
 * Shows a feedback form with a live count of characters left out of MAX_COUNT, plus a submit
 * button. Submitting shows a success toast and closes the screen without reading the entered text;
 * cancel also just closes it.
 */
package com.talroria.aisotp.vi;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talroria.aisotp.R;
import com.utils.CommonUtil;

/**
 * 描述：反馈界面
 */
public class FeedbackActivity extends Activity {

    private static final int MAX_COUNT = 200;
    // 取消
    private TextView feed_back_cel;
    // 输入的内容
    private EditText feed_back_content;
    // 剩余字数
    private TextView feed_back_count;
    // 提交信息按钮
    private Button feed_back_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        feed_back_cel = (TextView) findViewById(R.id.feed_back_cel);
        feed_back_cel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        feed_back_content = (EditText) findViewById(R.id.feed_back_content);
        // The watcher uses feed_back_count, which is looked up a few lines below. This works
        // because text-change callbacks only arrive once the user types, after onCreate has
        // returned.
        feed_back_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 剩余字数
                feed_back_count.setText("剩余字数："+(MAX_COUNT-editable.length()));
            }
        });

        feed_back_count = (TextView) findViewById(R.id.feed_back_count);
        feed_back_submit = (Button) findViewById(R.id.feed_back_submit);
        feed_back_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 提示提交成功并关闭界面
                CommonUtil.showToast(FeedbackActivity.this,getString(R.string.app_submit_success));
                finish();
            }
        });
    }
}
