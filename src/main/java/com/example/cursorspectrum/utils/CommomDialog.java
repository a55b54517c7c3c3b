/*
 * A Dialog whose layout holds a title, an input field and submit and cancel buttons. The
 * constructor stores the input hint and a listener, setTitle can be chained before showing, and
 * onCreate inflates the layout and applies both values. Button taps go to the listener with false
 * for cancel and true for submit. The dialog never dismisses itself, so the listener decides when
 * to close it and can read contentTxt for the typed text.
 */
package com.example.cursorspectrum.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.cursorspectrum.R;

/**
 * 带输入框的通用对话框，content作为输入框的提示文字
 */
public class CommomDialog extends Dialog implements View.OnClickListener {
    private TextView titleTxt;
    /**
     * Public so a listener can read the typed text. It stays null until onCreate has run.
     */
    public EditText contentTxt;
    private TextView submitTxt;
    private TextView cancelTxt;

    private String content;
    private String title;
    private OnCloseListener listener;

    /**
     * Both callbacks receive the dialog itself so the receiver can dismiss it.
     */
    public interface OnCloseListener {
        void onClickCancel(Dialog dialog, boolean confirm);

        void onClickSubmit(Dialog dialog, boolean confirm);
    }

    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    /**
     * Only stores the value, which initView applies, so it must be called before the dialog is
     * first shown. With a String argument this overload is chosen over
     * Dialog.setTitle(CharSequence), and it returns this for chaining.
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        setCanceledOnTouchOutside(false);// 外部点击不取消
        initView();
    }

    private void initView() {
        titleTxt = findViewById(R.id.title);
        contentTxt = findViewById(R.id.contentTxt);
        submitTxt = findViewById(R.id.submit);
        cancelTxt = findViewById(R.id.cancel);
        submitTxt.setOnClickListener(this);
        cancelTxt.setOnClickListener(this);

        // The content string appears as a hint, not as prefilled text.
        contentTxt.setHint(content);
        // A null or empty title keeps whatever title text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the two buttons fall through without a callback.
        switch (v.getId()) {
            case R.id.cancel:
                listener.onClickCancel(this, false);
                break;
            case R.id.submit:
                listener.onClickSubmit(this, true);
                break;
        }
    }
}
