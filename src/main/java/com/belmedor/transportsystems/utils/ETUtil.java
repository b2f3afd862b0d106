/*
 * Static helpers for EditText and TextView that read trimmed text, pull digits out as an int,
 * check whether fields are blank or zero, match mobile-number and account patterns, and toggle the
 * keyboard, focus, enabled state and cursor position. Most checks build on getString, so leading
 * and trailing whitespace never counts as content. The varargs checks walk their fields in
 * argument order and stop at the first field that settles the answer.
 */
package com.belmedor.transportsystems.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * EditText操作工具类
 */
public class ETUtil {

    /**
     * @param et EditText
     * @return 返回去前后空格的String
     */
    public static String getString(EditText et) {
        // Trimming means a field holding only spaces yields an empty string, which isEmpty and
        // isEquals then treat as blank.
        return et.getText().toString().trim();
    }

    /**
     * @param tv TextView
     * @return 返回去前后空格的String
     */
    public static String getString(TextView tv) {
        return tv.getText().toString().trim();
    }

    /**
     * @return 返回int
     */
    public static int getInt(EditText et) {
        String num = getString(et);
        if (num != null && num.length() != 0) {
            // Every non-digit is stripped before parsing, so "-12" gives 12 and "1,200" gives
            // 1200. Text with no digits at all leaves an empty string, and Integer.valueOf then
            // throws NumberFormatException, as it also does for values past Integer.MAX_VALUE.
            return Integer.valueOf(num.replaceAll("[^\\d]", ""));
        }
        return 0;
    }

    /**
     * @param et 不能为null
     * @return boolean
     */
    public static boolean isNotNull(EditText... et) {
        // The first blank field gets the error mark and focus, and the loop stops there, so later
        // blank fields stay unmarked; with no arguments the result is true.
        for (EditText editText : et) {

            String msg = editText.getText().toString().trim();
            if (msg == null || msg.length() == 0) {
                editText.setError("必填");
                editText.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * @param et 输入框
     * @return boolean
     */
    public static boolean isEmpty(EditText... et) {
        // True as soon as any one field is blank; with no arguments it returns false.
        for (EditText editText : et) {
            String msg = editText.getText().toString().trim();
            if (msg == null || msg.length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The 元 unit is removed first, so "0元" counts as zero, and true is returned for the first
     * field that is blank or parses to 0, such as "0.00". Any other non-numeric text makes
     * Double.valueOf throw NumberFormatException.
     */
    public static boolean isZore(EditText... et) {
        for (EditText editText : et) {
            String string = editText.getText().toString().trim();
            string = string.replace("元", "");
            if (string == null || string.length() == 0 || Double.valueOf(string) == 0 || Double.valueOf(string) == 0) {
                if (string == null || string.length() == 0 || Double.valueOf(string) == 0 || Double.valueOf(string) == 0 || Double.valueOf(string) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setEmpty(EditText... et) {
        for (EditText editText : et) {
            editText.setText("");
        }
    }

    public static boolean isMobileNO(EditText editText) {
        // The first three digits must be 13x, 145, 147, 15x other than 154, 17x or 18x, followed
        // by exactly eight more digits for eleven in all; 13812345678 matches and 15412345678 does
        // not.
        String regex = "^((13[0-9])|(14[5,7])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";
        return Pattern.compile(regex).matcher(getString(editText)).matches();
    }

    public static boolean isMobile(TextView tv) {
        // Same rule as isMobileNO, applied to any TextView's trimmed text.
        String regex = "^((13[0-9])|(14[5,7])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";
        return Pattern.compile(regex).matcher(getString(tv)).matches();
    }

    /**
     * 验证账户，包含5位以上字母或数字或下划线
     */
    public static boolean isKik(EditText editText) {
        // The whole trimmed text must be at least five ASCII letters, digits or underscores;
        // "abc_1" passes, while "abc1" and "abc-12" fail.
        String regex = "^[a-zA-Z\\d_]{5,}$";
        return Pattern.compile(regex).matcher(getString(editText)).matches();
    }

    /**
     * 隐藏输入法
     */
    public static void hideSoftKeyboard(Context mContext, EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding works through the field's window token, with flag 0 for no special hide
        // behaviour.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context mContext, EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Unlike hiding, showing takes the view itself, with flag 0.
        imm.showSoftInput(editText, 0);
    }

    /**
     * @param et 输入框
     * @return boolean
     */
    public static boolean isEquals(EditText et, EditText et2) {
        // Two blank fields count as unequal, so the result is true only when both have text and
        // their trimmed values match exactly.
        if (isEmpty(et) || isEmpty(et2)) {
            return false;
        }
        return getString(et).equals(getString(et2));
    }

    public static void setEnd(EditText et) {
        if (!isEmpty(et)) {
            // The cursor goes to the length of the trimmed text, and a blank field is left
            // untouched.
            et.setSelection(getString(et).length());
        }
    }

    /**
     * 设置是否可聚焦
     *
     * @param focus 是否可聚焦
     * @param view  控件
     */
    public static void setETFocus(boolean focus, EditText... view) {
        for (EditText et : view) {
            et.setFocusable(focus);
        }
    }

    /**
     * 设置控件是否可用
     *
     * @param enable 是否可用
     * @param view   控件
     */
    public static void setEnable(boolean enable, Context mContext, EditText... view) {
        for (EditText et : view) {
            et.setEnabled(enable);
        }
    }

    /**
     * 判断身份证号码长度（15位或18位）
     */
    public static boolean isIdentyNum(EditText et) {
        // Only the trimmed length is checked, 15 or 18 characters; the characters themselves are
        // not examined.
        if (getString(et).length() == 15 || getString(et).length() == 18) {
            return true;
        }
        return false;
    }
}
