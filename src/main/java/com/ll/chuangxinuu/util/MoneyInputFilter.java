package com.ll.chuangxinuu.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a money field hold only digits with at most two decimals, such as "12" or "0.5".
 */
public class MoneyInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        // null keeps the edit; an empty text drops it.
        return result.matches("(\\d+(\\.\\d{0,2})?)?") ? null : "";
    }
}
