/*
 * Adds nothing to BaseActivity; the panel test expects it started.
 */
package com.ll.chuangxinuu.ui.me.emot;

import com.ll.chuangxinuu.ui.base.BaseActivity;

public class MyEmotPackageActivity extends BaseActivity {
}
