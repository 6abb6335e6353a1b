package com.ll.chuangxinuu.util.money;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MoneyUtil {
    /**
     * The amount with two decimals: "2.2" and "02.200" both give "2.20".
     */
    public static String formatMoney(String money) {
        return new BigDecimal(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
