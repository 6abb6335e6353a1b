/*
 * Adds nothing to BaseActivity; the red-packet test expects it started.
 */
package com.ll.chuangxinuu.ui.me.redpacket;

import com.ll.chuangxinuu.ui.base.BaseActivity;

public class ChangePayPasswordActivity extends BaseActivity {
}
