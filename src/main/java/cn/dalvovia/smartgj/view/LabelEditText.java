/*
 * Compound view that pairs a left label with an editable field. Both are inflated from
 * tv_et_horizontal into this LinearLayout and configured from CustomTextEditView attributes in the
 * constructor. Callers then reach the field through getEdView or read its text with
 * getEditTextString.
 */
package cn.dalvovia.smartgj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalvovia.smartgj.R;

public class LabelEditText extends LinearLayout {
    private int labelFontSize;
    private String labelText;
    private String rightHint;
    private TextView textview;
    private EditText mEd;

    public LabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the returned view is this layout itself and the children are
        // looked up inside it.
        View inflate = LayoutInflater.from(context).inflate(R.layout.tv_et_horizontal, this, true);
        textview = (TextView) inflate.findViewById(R.id.tv_left);
        mEd = (EditText) inflate.findViewById(R.id.et_right);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextEditView);
        if (typedArray != null) {
            // Each string attribute is applied only when present and non-empty; otherwise the
            // layout's own text and hint stay.
            String lefttext = typedArray.getString(R.styleable.CustomTextEditView_left_text);
            if (!TextUtils.isEmpty(lefttext)) {
                textview.setText(lefttext);
            }
            String righttext = typedArray.getString(R.styleable.CustomTextEditView_right_text);
            if (!TextUtils.isEmpty(righttext)) {
                mEd.setText(righttext);
            }
            String righthint = typedArray.getString(R.styleable.CustomTextEditView_right_hint);
            if (!TextUtils.isEmpty(righthint)) {
                mEd.setHint(righthint);
            }
            // -1 marks an absent edit_background; in that case the field's background is removed
            // rather than left as it was.
            int resouseBg = typedArray.getResourceId(R.styleable.CustomTextEditView_edit_background, -1);
            if (resouseBg == -1){
                mEd.setBackground(null);
            }else {
                mEd.setBackground(context.getResources().getDrawable(resouseBg));
            }


            // android:digits limits which characters the field accepts; for example "0123456789"
            // allows only digits.
            String digits = typedArray.getString(R.styleable.CustomTextEditView_android_digits);
            if (!TextUtils.isEmpty(digits)) {
                DigitsKeyListener numberInstance = DigitsKeyListener.getInstance(digits);
                mEd.setKeyListener(numberInstance);
            }
            // 0 means no limit. Any other value, say 11, replaces all existing filters with one
            // LengthFilter that caps input at 11 characters.
            int maxlength = typedArray.getInteger(R.styleable.CustomTextEditView_max_length, 0);
            if (maxlength != 0) {
                InputFilter.LengthFilter length = new InputFilter.LengthFilter(maxlength);
                mEd.setFilters(new InputFilter[]{length});
            }
        }
        typedArray.recycle();
    }

    public EditText getEdView(){
        return mEd;
    }

    public String getEditTextString() {
        return mEd.getText().toString();
    }

    /**
     * Maps the Boolean straight onto the inner field's setFocusable; the label is not affected.
     */
    public void setEditTextFocus(Boolean isFocus) {
        if (isFocus){
            mEd.setFocusable(true);
        }else{
            mEd.setFocusable(false);
        }
    }
}
