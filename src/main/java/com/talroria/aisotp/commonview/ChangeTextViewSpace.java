/*
 * A TextView whose character gap is set in pixels: setSpacing divides by the text size to get
 * em-based letter spacing, so 10 px on 40 px text gives 0.25.
 */
package com.talroria.aisotp.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可设置字符间距的 TextView，用来显示动态验证码。
 */
public class ChangeTextViewSpace extends TextView {

    public ChangeTextViewSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置字符之间的间距（像素），对已设置和以后设置的文字都有效。
     */
    public void setSpacing(float spacing) {
        setLetterSpacing(spacing / getTextSize());
    }
}
