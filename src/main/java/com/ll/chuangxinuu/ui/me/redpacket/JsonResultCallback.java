package com.ll.chuangxinuu.ui.me.redpacket;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.ll.chuangxinuu.R;
import com.ll.chuangxinuu.helper.LoadingHelper;
import com.ll.chuangxinuu.util.ToastUtil;

import net.http.client.request.HttpRequest;

import java.io.Serializable;

/**
 * Reads the app server's answer {resultCode, resultMsg, data}. On resultCode 1 the data goes back
 * to the screen's caller as its result (extra "data") and the screen closes; otherwise the
 * server's message is shown and the screen stays.
 */
public class JsonResultCallback<T extends Serializable> implements HttpRequest.Callback {
    private static final Gson GSON = new Gson();
    private final Activity activity;
    private final Class<T> dataClass;

    private static class Result {
        int resultCode;
        String resultMsg;
        JsonElement data;
    }

    public JsonResultCallback(Activity activity, Class<T> dataClass) {
        this.activity = activity;
        this.dataClass = dataClass;
    }

    @Override
    public void onResponse(String body) {
        LoadingHelper.dismissLoading();
        Result result = GSON.fromJson(body, Result.class);
        if (result.resultCode == 1) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("data", GSON.fromJson(result.data, dataClass)));
            activity.finish();
        } else {
            ToastUtil.showToast(activity, result.resultMsg);
        }
    }

    @Override
    public void onError(Exception e) {
        LoadingHelper.dismissLoading();
        ToastUtil.showToastRes(activity, R.string.net_exception);
    }
}
