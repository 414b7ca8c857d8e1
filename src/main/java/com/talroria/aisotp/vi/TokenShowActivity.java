/*
 * Shows a six-digit code for one saved token and replaces it each time a 30-second countdown ends.
 * getRandom formats the current time and feeds it, with the Base32-decoded key, to calculateCode,
 * which runs HMAC-SHA1 and truncates the hash to at most six digits; getRandom then pads the
 * result. The countdown's finish callback sets a new code and posts message 1, and handleMessage
 * starts the next countdown with the same callback, so the two keep calling each other.
 * keepCounting, cleared by the back button and by the error path, breaks that chain.
 */
package com.talroria.aisotp.vi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroria.aisotp.R;
import com.talroria.aisotp.bean.UserInfo;
import com.talroria.aisotp.commonview.ChangeTextViewSpace;
import com.talroria.aisotp.commonview.CountDownProgressBar;
import com.alibaba.fastjson.JSONObject;
import com.utils.CommonUtil;
import com.warrenstrange.googleauth.GoogleAuthenticatorException;
import com.warrenstrange.googleauth.KeyRepresentation;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;

/**
 * 描述：展示 token 界面
 */
public class TokenShowActivity extends Activity implements Handler.Callback{

    private ImageView activity_token_show_back;
    private TextView activity_token_show_tv;
    private UserInfo userInfo;
    // 动态验证码显示控件
    private ChangeTextViewSpace changeTextViewSpace;
    // 动态验证码改变规则的控件
    private CountDownProgressBar cpb_countdown;

    private Handler mHandler = new Handler(this);
    private boolean keepCounting = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_show);
        String userInfoStr = getIntent().getStringExtra("userInfo");

        activity_token_show_tv = (TextView) findViewById(R.id.activity_token_show_tv);
        activity_token_show_back = (ImageView) findViewById(R.id.activity_token_show_back);
        activity_token_show_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keepCounting = false;
                finish();
            }
        });
        // userInfo must be set before the first getRandom call below. If the extra is missing,
        // userInfo stays null, and the exception this causes inside getRandom is caught there,
        // which shows the error toast and closes the screen.
        if (!TextUtils.isEmpty(userInfoStr)){
            userInfo = JSONObject.parseObject(userInfoStr, UserInfo.class);
            activity_token_show_tv.setText("令牌名称："+userInfo.getUserName());
        }
        changeTextViewSpace = (ChangeTextViewSpace)findViewById(R.id.changeTextViewSpace);
        changeTextViewSpace.setText(getRandom());
        // 设置间隔符
        changeTextViewSpace.setSpacing(10f);
        cpb_countdown = (CountDownProgressBar) findViewById(R.id.cpb_countdown);
        cpb_countdown.setDuration(TOTAL_DURATION, new CountDownProgressBar.OnFinishListener() {
            @Override
            public void onFinish() {
                changeTextViewSpace.setText(getRandom());
                //此处为动画时间结束的回调，发消息重新调用带动画的设置
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    public String getRandom() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        long time = 0L;
        try {
            //date:系统时间字符串
            Date date = sdf.parse(sdf.format(new Date()));
            System.out.println("date----:" + sdf.format(date));
            // Formatting and re-parsing drops the milliseconds, and the digits of the
            // yyyyMMddHHmmss text are then read as one long. Within a minute this value grows by
            // one each second.
            time = Long.parseLong(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        String num = "";
        try{
            // Any failure here, including a bad key or a missing userInfo, leaves num empty. The
            // screen then closes, and the empty string passes through the length checks unchanged.
            num = String.valueOf(calculateCode(decodeSecret(userInfo.getCdKey()),time));
        }catch (Exception e){
            CommonUtil.showToast(TokenShowActivity.this,"设置的令牌激活码错误");
            keepCounting = false;
            finish();
        }
        System.out.println("num--length" + num.length());
        //取前六位
        if (num.length() > 6) {
            num = num.substring(0, 6);
        }
        // calculateCode returns less than 1000000, so num has at most six digits. Four- and
        // five-digit results get zeros appended: 1234 becomes "123400" and 12345 becomes "123450".
        // Results of one to three digits are left as they are.
        if (num.length() == 4) {
            num = num + "00";
        }

        if (num.length() == 5) {
            num = num + "0";
        }
        return num;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 1 re-arms the countdown, and only while keepCounting is set.
        if (msg.what ==1 && keepCounting){
            //每次重新设置之前都先重置一下动画时间，避免上次的动画时间未结束从而导致开启之后一直处于未开始状态
            cpb_countdown.setDuration(TOTAL_DURATION, new CountDownProgressBar.OnFinishListener() {
                @Override
                public void onFinish() {
                    changeTextViewSpace.setText(getRandom());
                    //此处为动画时间结束的回调，发消息重新调用带动画的设置
                    mHandler.sendEmptyMessage(1);
                }
            });
        }
        return true;
    }

    /** 动画执行时间（默认倒进行30s，此处为30*1000） */
    public static final int TOTAL_DURATION = 30*1000;
    int calculateCode(byte[] key, long tm) {
        byte[] data = new byte[8];
        long value = tm;
        System.out.println("tm----:" + tm);
        // 报文转换
        for (int i = 8; i-- > 0; value >>>= 8) {
            data[i] = (byte) value;
            System.out.println(i+" ----:" + data[i]);
        }


        SecretKeySpec signKey=new SecretKeySpec(key, "HmacSHA1");


        Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(signKey);
            byte[] hash = mac.doFinal(data);
            System.out.println("hash----:" + hash.toString());

            // The low four bits of the last hash byte pick a start from 0 to 15. SHA-1 gives 20
            // bytes, so reading four bytes from there stays in range, with 18 as the highest
            // index.
            int offset = hash[hash.length - 1] & 0xF;

            long truncatedHash = 0;
            for (int i = 0; i < 4; ++i) {
                truncatedHash <<= 8;
                truncatedHash |= (hash[offset + i] & 0xFF);
            }

            // Clearing the top bit keeps the value non-negative. For example, 0x12345678 is
            // 305419896, and the modulo below leaves 419896.
            truncatedHash &= 0x7FFFFFFF;
            // 对 10^6 取模，得到最多六位的数字
            truncatedHash %= (int) Math.pow(10, 6);

            return (int) truncatedHash;
        } catch (InvalidKeyException e) {
            throw new GoogleAuthenticatorException("The operation cannot be performed now.");
        } catch (NoSuchAlgorithmException e) {
            throw new GoogleAuthenticatorException("The operation cannot be performed now.");
        }
    }

    private byte[] decodeSecret(String secret) {
        // The switch is on a constant, so each call takes the BASE32 branch.
        switch (KeyRepresentation.BASE32) {
            case BASE32:
                Base32 codec32 = new Base32(); // Apache Commons
                return codec32.decode(secret.toUpperCase());
            default:
                throw new IllegalArgumentException("Unknown key representation type.");
        }
    }
}
