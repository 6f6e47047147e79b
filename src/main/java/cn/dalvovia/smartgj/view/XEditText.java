/*
 * EditText that reports taps on its left or right compound drawable to separate listeners.
 * onTouchEvent checks each ACTION_UP against the width of the drawable at that edge, right side
 * first. When a registered listener's area is hit, it calls that listener and returns without
 * passing the event on to the normal EditText handling.
 */
package cn.dalvovia.smartgj.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 左右两侧图标监听
 *
 */

public class XEditText extends AppCompatEditText {
    private DrawableRightListener mRightListener;
    private DrawableLeftListener mLeftListener;

    public XEditText(Context context) {
        super(context);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置输入框右侧图标的监听
     *
     * @param listener
     */
    public void setDrawableRightListener(DrawableRightListener listener) {
        this.mRightListener = listener;
    }

    /**
     * 设置输入框左侧图标的监听
     *
     * @param listener
     */
    public void setDrawableLeftListener(DrawableLeftListener listener) {
        this.mLeftListener = listener;
    }

    public interface DrawableLeftListener {
        void onDrawableLeftClick(View view);
    }

    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }


    /**
     * Indices into getCompoundDrawables, whose array is ordered left, top, right, bottom; only the
     * left and right ones are used.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Only the release is tested, so a press that drags and ends over an icon also counts
            // as a tap on it.
            case MotionEvent.ACTION_UP:
                if (mRightListener != null) {
                    if (getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                        // getX and getWidth are both measured in this view's own coordinates.
                        if (event.getX() >= (getWidth() - getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            // Example: a width of 300 and a 40-pixel-wide icon make any release at
                            // x 260 or more a right-icon tap.
                            mRightListener.onDrawableRightClick(XEditText.this);
                            // Returning false here skips super.onTouchEvent, so the EditText's own
                            // handling of this release does not run.
                            return false;
                        }
                    }
                }
                if (mLeftListener != null) {
                    if (getCompoundDrawables()[DRAWABLE_LEFT] != null) {
                        // The left area runs from x 0 to the icon width, e.g. 0 to 40 for a
                        // 40-pixel icon. The right check comes first, so on a field narrow enough
                        // for both areas to overlap, the right listener wins.
                        if (event.getX() <= (getCompoundDrawables()[DRAWABLE_LEFT].getBounds().width())) {
                            mLeftListener.onDrawableLeftClick(XEditText.this);
                            return false;
                        }
                    }
                }

                break;
            default:
                break;
        }

        // Every other action, and any release outside both icon areas, goes to the normal EditText
        // handling.
        return super.onTouchEvent(event);
    }
}
