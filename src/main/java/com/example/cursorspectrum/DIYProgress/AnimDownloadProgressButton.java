/*
 * Draws a pill-shaped button with its text centred on it; in the downloading state the pill is
 * split into a filled part as wide as the progress and a grey remainder. Callers drive it with
 * setState, setProgressText or setCurrentText, and each setter stores the value and calls
 * invalidate so that onDraw repaints from the fields. Only state 1 uses mProgress when drawing;
 * states 0, 2 or any other value paint the whole pill in mBackgroundColor.
 */
package com.example.cursorspectrum.DIYProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.example.cursorspectrum.R;

/**
 * 带下载进度的按钮：圆角背景、进度条和居中的文字
 * 状态：0 下载完成/普通，1 下载中（显示进度），2 准备中/处理中
 */
public class AnimDownloadProgressButton extends View {
    private static final int NORMAL = 0;
    private static final int DOWNLOADING = 1;
    private static final int INSTALLING = 2;

    private Paint mBackgroundPaint;
    private Paint mTextPaint;
    private RectF mBackgroundBounds = new RectF();

    private int mBackgroundColor;                           //按钮及进度颜色
    private int mBackgroundSecondColor = Color.parseColor("#999999"); //进度未到部分的颜色
    private float mProgress = 0;                            //当前进度 0-100
    private int mState = NORMAL;
    private CharSequence mCurrentText = "";

    public AnimDownloadProgressButton(Context context) {
        this(context, null);
    }

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundColor = getResources().getColor(R.color.tab_selected);

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(15);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mBackgroundBounds.set(0, 0, getWidth(), getHeight());
        // Using half the height as the corner radius turns the rectangle into a pill with fully
        // round ends.
        float radius = getHeight() / 2f;

        if (mState == DOWNLOADING) {
            //先画底色，再按进度画已下载部分
            mBackgroundPaint.setColor(mBackgroundSecondColor);
            canvas.drawRoundRect(mBackgroundBounds, radius, radius, mBackgroundPaint);
            // save and restore keep the progress clip from cutting off the text drawn afterwards.
            canvas.save();
            // Clipping to the progress width and drawing the same rounded rectangle again keeps
            // the filled part's left end round; for example, width 300 and progress 40 clip at x =
            // 120.
            canvas.clipRect(0, 0, getWidth() * mProgress / 100f, getHeight());
            mBackgroundPaint.setColor(mBackgroundColor);
            canvas.drawRoundRect(mBackgroundBounds, radius, radius, mBackgroundPaint);
            canvas.restore();
        } else {
            mBackgroundPaint.setColor(mBackgroundColor);
            canvas.drawRoundRect(mBackgroundBounds, radius, radius, mBackgroundPaint);
        }

        //文字居中
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // ascent is negative, so this moves the baseline down by half the glyph height; for
        // example, height 100, ascent -20 and descent 6 give y = 57.
        float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(mCurrentText.toString(), getWidth() / 2f, y, mTextPaint);
    }

    public void setCurrentText(CharSequence charSequence) {
        mCurrentText = charSequence;
        invalidate();
    }

    //单位为sp，与TextView一致
    public void setTextSize(float size) {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setState(int state) {
        mState = state;
        invalidate();
    }

    /**
     * 设置进度，并显示 文字+百分比
     */
    public void setProgressText(String text, float progress) {
        mProgress = progress;
        // The cast truncates, so 45.8 shows as the text followed by "45%".
        mCurrentText = text + (int) progress + "%";
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgressBtnBackgroundColor(int color) {
        mBackgroundColor = color;
        invalidate();
    }
}
