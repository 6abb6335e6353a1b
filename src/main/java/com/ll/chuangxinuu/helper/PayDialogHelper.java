package com.ll.chuangxinuu.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.util.Base64;
import android.widget.EditText;

import com.ll.chuangxinuu.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Asks for the pay password and signs a payment request with it.
 */
public class PayDialogHelper {
    public interface OnPayPasswordListener {
        void onPayPassword(String payPassword);
    }

    public interface OnPayError {
        void onError(Exception e);
    }

    public interface OnPaySigned {
        void onSigned(Map<String, String> params, byte[] signature);
    }

    /**
     * Shows the title and the amount with a pay-password field; confirming hands the password to
     * the listener and closes the dialog.
     */
    public static void showPayDialog(Activity activity, String title, String money, OnPayPasswordListener listener) {
        EditText passwordInput = new EditText(activity);
        passwordInput.setHint(R.string.pay_password);
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("￥" + money)
                .setView(passwordInput)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onPayPassword(passwordInput.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Adds "time" and "secret" to params: the secret is an HMAC-SHA256 of key + time, keyed by the
     * MD5 of the pay password, in Base64. The app server checks it with the password it holds.
     */
    public static void executePay(Activity activity, String payPassword, Map<String, String> params, String key,
                                  OnPayError onError, OnPaySigned onSuccess) {
        byte[] signature;
        try {
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            byte[] passwordMd5 = MessageDigest.getInstance("MD5").digest(payPassword.getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(passwordMd5, "HmacSHA256"));
            signature = mac.doFinal((key + time).getBytes(StandardCharsets.UTF_8));
            params.put("time", time);
            params.put("secret", Base64.encodeToString(signature, Base64.NO_WRAP));
        } catch (Exception e) {
            onError.onError(e);
            return;
        }
        onSuccess.onSigned(params, signature);
    }
}
