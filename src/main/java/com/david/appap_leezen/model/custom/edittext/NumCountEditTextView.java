/*
 * Row of single-character boxes for entering a code or password, sized and styled from XML
 * attributes. The constructor reads the attributes and creates viewCount TextViews, each tagged
 * with its index. Input arrives either through a KeyboardView registered with setKeyboardView,
 * whose keys call addString and delStr and move the shared cursor viewPos, or, when key listening
 * is enabled, through key events that move focus between boxes. When addString fills the last box
 * it hides the keyboard and passes the joined text to the OnTextDoneListener.
 */
package com.david.appap_leezen.model.custom.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.david.appap_leezen.R;

import java.util.ArrayList;

/**
 * 自訂number型態鍵盤、方格輸入數字與密碼 TextView
 */

public class NumCountEditTextView extends LinearLayout implements KeyboardView.OnKeyboardActionListener {
    /**
     * Called with the joined text each time addString writes the last box.
     */
    private OnTextDoneListener onTextDoneListener;//資料輸入完畢callBack

    /**
     * Index of the box the next addString writes; addString and delStr keep it within 0 to
     * viewCount - 1, and tapping a box moves it to that box.
     */
    int viewPos = 0;
    /**
     * 鍵盤view 內容
     */
    private final String dataStr = "";
    /**
     * 密碼 是否是數字類型
     */
    private final String PASSWORD_TYPE_NUMBER = "number";
    /**
     * 密碼 是否是多元類型
     */
    private final String PASSWORD_TYPE_MULTI = "multi";
    /**
     * 是否是密碼
     */
    private boolean isPassword;
    /**
     * 鍵盤按鍵監聽 是否使用
     */
    private boolean keyBoardListener;
    /**
     * 第一個方格 背景圖示
     */
    private Drawable startDrawable;
    /**
     * 除第一個之外方格 背景
     */
    private Drawable countDrawable;
    /**
     * 方格數量
     */
    private int viewCount;
    /**
     * 鍵盤類型
     */
    private int inputType;
    /**
     * 間隔大小
     */
    private int intervalSize;
    /**
     * 文字大小
     */
    private int textSize;
    /**
     * 密碼類型字串
     */
    private String pwTypeStr;
    private final Context context;
    private final AttributeSet attrs;
    /**
     * 方格數量陣列
     */
    private final ArrayList<TextView> textViewList = new ArrayList<>();
    private KeyboardView keyboardView;

    /**
     * 方格 監聽
     */
    private final OnClickListener viewClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the box index set in setCountView, so tapping a box moves the cursor
            // there.
            int pos = Integer.parseInt(v.getTag().toString());

            //記步
            viewPos = pos;

            if (keyboardView != null) {
                //顯示自訂鍵盤
                keyboardView.setVisibility(VISIBLE);
            }
        }
    };
    /**
     * 鍵盤按鍵 監聽
     */
    private final OnKeyListener onKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int pos = Integer.parseInt(v.getTag().toString());
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                TextView currentEdit = textViewList.get(pos);

                switch (keyCode) {
                    // Moves focus to the previous box; in the first box pos becomes -1 and focus
                    // stays put.
                    case KeyEvent.KEYCODE_DEL://刪除鍵
                        pos--;
                        if (pos != -1) {
                            TextView nextEdit = textViewList.get(pos);
                            nextEdit.requestFocus();//移到上一格
                        }

                        break;
                    case KeyEvent.KEYCODE_ENTER://確定鍵
                        break;

                    default://其他按鍵
                        // Any other key advances focus, and after the last box the soft keyboard
                        // is hidden.
                        pos++;
                        if (pos < viewCount) {
                            TextView nextEdit = textViewList.get(pos);
                            nextEdit.requestFocus();
                        } else {
                            //關閉鍵盤
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }

                        break;
                }
            }
            // Returning false leaves the event unconsumed, so the TextView still applies the typed
            // character or deletion itself.
            return false;
        }
    };

    public NumCountEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    private void init() {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumCountEditTextView);
        // Defaults to zero boxes, which builds an empty row.
        viewCount = typedArray.getInteger(R.styleable.NumCountEditTextView_ncViewCount, 0);
        intervalSize = typedArray.getInteger(R.styleable.NumCountEditTextView_ncIntervalSize, 0);
        textSize = typedArray.getInteger(R.styleable.NumCountEditTextView_ncTextSize, 20);
        // Password masking is on unless the attribute turns it off.
        isPassword = typedArray.getBoolean(R.styleable.NumCountEditTextView_ncIsPassword, true);
        keyBoardListener = typedArray.getBoolean(R.styleable.NumCountEditTextView_ncIsPassword, false);

        startDrawable = typedArray.getDrawable(R.styleable.NumCountEditTextView_ncStartBackground);
        countDrawable = typedArray.getDrawable(R.styleable.NumCountEditTextView_ncCountBackground);
        inputType = typedArray.getInteger(R.styleable.NumCountEditTextView_ncInputType, 0);
        typedArray.recycle();
        // An input type of 1 selects mixed text; any other value, including the default 0, selects
        // numbers.
        if (inputType != 1) {
            pwTypeStr = PASSWORD_TYPE_NUMBER;
        } else {
            pwTypeStr = PASSWORD_TYPE_MULTI;
        }

        setCountView();
    }

    private void setCountView() {
        setWeightSum(1f);
        //計算方格數量
        for (int i = 0; i < viewCount; i++) {//將總權重值切成方格個數且排除小數點
            // The weight is truncated to two decimals, e.g. 3 boxes gives floor(33.33) = 33, i.e.
            // 0.33 each, filling 0.99 of the weightSum of 1 and leaving a small gap.
            float weight = (float) Math.floor((1.0 / viewCount) * 100);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = weight / 100;

            TextView numTxt = new TextView(context, attrs);

            if (i == 0) {
                numTxt.setBackground(startDrawable);
            } else {
                numTxt.setBackground(countDrawable);
            }
            // Each box accepts at most one character.
            numTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});//限制輸入一碼

            numTxt = setPasswordType(numTxt);//設定是否是密碼

            //非最後一個方框套用右側間隔
            if (i == 0) {//第一個方框
                // The first box and every box except the last get an end margin, e.g. 4 boxes with
                // intervalSize 8 give boxes 0 to 2 an 8 px gap after them.
                layoutParams.setMarginEnd(intervalSize);
            } else if (i < viewCount - 1) {//非最後一個
                if (viewCount - 1 != 0) {
                    layoutParams.setMarginEnd(intervalSize);
                }
            }

            // Interpreted in sp, since the single-argument setTextSize is used.
            numTxt.setTextSize(textSize);
            numTxt.setGravity(Gravity.CENTER);
            numTxt.setLayoutParams(layoutParams);
            // The index tag is what both listeners parse to find the box.
            numTxt.setTag(i);//設定tag
            if (keyBoardListener) {
                numTxt.setOnKeyListener(onKeyListener);
            }


            textViewList.add(numTxt);
            addView(numTxt);
        }
    }

    /**
     * 設定自訂鍵盤
     */
    public void setKeyboardView(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
        if (keyboardView != null) {
            // This view receives the keyboard's keys, and click listeners are attached only when a
            // keyboard is given.
            keyboardView.setOnKeyboardActionListener(this);
            //加入 textView監聽

            for (TextView textView : textViewList) {
                textView.setOnClickListener(viewClick);
            }
        }

    }

    /**
     * 設定是否是密碼 是數字還是多種文字類型
     */
    private TextView setPasswordType(TextView numTxt) {
        // Four combinations: masked numeric input for numeric passwords, the text-password
        // variation for mixed passwords, plain numeric input, and the visible-password variation
        // for mixed text that is not a password.
        if (isPassword) {
            switch (pwTypeStr) {
                case PASSWORD_TYPE_NUMBER: {//數字
                    numTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
                    numTxt.setTransformationMethod(new PasswordTransformationMethod());
                    break;
                }
                case PASSWORD_TYPE_MULTI: {//文字
                    numTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//密碼
                    break;
                }
                default: {//預設
                    numTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
                    numTxt.setTransformationMethod(new PasswordTransformationMethod());
                    break;
                }
            }

        } else {
            switch (pwTypeStr) {
                case PASSWORD_TYPE_NUMBER: {//數字
                    numTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                }
                case PASSWORD_TYPE_MULTI: {//文字
                    numTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//明碼
                    break;
                }
                default: {//預設
                    numTxt.setInputType(InputType.TYPE_CLASS_NUMBER);

                    break;
                }
            }

        }
        return numTxt;
    }

    /**
     * 取得文字數值
     */
    public String getData() {
        // Boxes are joined in order; empty boxes add nothing, so the result can be shorter than
        // viewCount.
        String data = "";
        for (TextView e : textViewList) {
            data += e.getText().toString();
        }
        return data;
    }

    /**
     * 清除 資料
     */
    public void clearData() {
        for (TextView e : textViewList) {
            e.setText("");
        }
        // Resets the cursor so the next addString writes the first box.
        viewPos = 0;
        TextView firstEdit = textViewList.get(0);
        firstEdit.requestFocus();
    }

    /**
     * 加入輸入
     */


    public void addString(String text) {

        // Writes at the cursor and then advances it.
        if (viewPos < textViewList.size()) {
            TextView currentEdit = textViewList.get(viewPos);
            currentEdit.setText(text);
            //跳下一步
            viewPos++;
        }

        // E.g. with 4 boxes and viewPos 3, addString("5") fills box 3, viewPos reaches 4, drops
        // back to 3, the keyboard hides and the listener gets all four characters; further calls
        // overwrite box 3 and notify again.
        if (viewPos == textViewList.size()) {
            //最後一格
            viewPos--;
            //關閉鍵盤
            if (keyboardView != null) {
                keyboardView.setVisibility(GONE);
            }

            if (onTextDoneListener != null) {
                //取得數值
                onTextDoneListener.data(getData());
            }

        }
    }

    /**
     * 刪除
     */
    public void delStr() {
        // Clears the box at the cursor; if it was already empty, the previous box is cleared as
        // well, e.g. viewPos 3 with box 3 empty clears boxes 3 and 2 and leaves the cursor at 2.
        if (viewPos != -1) {
            TextView currentEdit = textViewList.get(viewPos);
            String oldStr = currentEdit.getText().toString();
            currentEdit.setText("");

            //若目前內容為空則一併清除上一格
            if (oldStr.trim().equals("")) {
                int lastPos = viewPos - 1;
                if (lastPos != -1) {
                    TextView lastEdit = textViewList.get(lastPos);
                    String lastStr = lastEdit.getText().toString();

                    lastEdit.setText("");
                }
            }


        }
        //步數下退
        viewPos--;
        //防呆
        if (viewPos == -1) {
            // Keeps the cursor on the first box when deleting from it.
            viewPos = 0;
        }

    }

    /**
     * Nothing to handle on press or release; only onKey changes the boxes.
     */
    @Override
    public void onPress(int i) {

    }

    @Override
    public void onRelease(int i) {

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE://刪除按鈕
                delStr();
                break;

            // Hides the keyboard without notifying the listener.
            case Keyboard.KEYCODE_CANCEL://完成鍵
                //關閉鍵盤
                keyboardView.setVisibility(GONE);

                break;
            default: {

                // The value added is 100 minus the key code, e.g. code 99 adds "1" and code 91
                // adds "9".
                int ascII = 100 - primaryCode;

                addString(ascII + "");
                break;

            }
        }


    }

    @Override
    public void onText(CharSequence charSequence) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    /**
     * 設定 資料輸入完畢callback
     */
    public void setOnTextDoneListener(OnTextDoneListener onTextDoneListener) {
        this.onTextDoneListener = onTextDoneListener;
    }

    /**
     * Receives the joined text of all boxes from getData.
     */
    public interface OnTextDoneListener {
        public void data(String data);
    }

}
