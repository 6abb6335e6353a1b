package com.ll.chuangxinuu;

import android.app.Application;

import com.ll.chuangxinuu.bean.MyEmotBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
    /**
     * Emoticon packages the user has added, by name, each with its sticker urls, in the order added.
     */
    public static Map<String, List<String>> emotPackages = new LinkedHashMap<>();
    /**
     * The user's own emoticons.
     */
    public static List<MyEmotBean> myEmotList = new ArrayList<>();
}
