/*
 * Sends a JSON POST through one shared Netroid queue, optionally showing a cancelable progress
 * dialog, and converts the reply with Gson into the caller's ServiceResult class before calling
 * back. Each call ends in exactly one success or failed on a non-null callback, and every failure
 * reaches the caller only as a short message. getCode reads an integer "code" field from a JSON
 * reply.
 */
package com.talmerix.jiaxingweb.net;

import android.content.Context;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.duowan.mobile.netroid.request.JsonRequest;
import com.google.gson.Gson;
import com.talmerix.jiaxingweb.APPAplication;
import com.talmerix.jiaxingweb.R;
import com.talmerix.jiaxingweb.entity.ServiceResult;
import com.talmerix.jiaxingweb.utils.Utils;
import com.talmerix.jiaxingweb.widget.CProgressDialog;

import org.json.JSONObject;

/**
 * 网络访问工具类
 */
public class NetUtils {
    /**
     * Created at class load with the application context, so every post shares this one queue.
     */
    private static RequestQueue mQueue = Netroid
            .newRequestQueue(APPAplication.getContext());

    public static void post(final Context context, String url,
                            JSONObject jsonObject, String msg,
                            final NetCallBack<ServiceResult> callBack, final Class<?> rspCls) {
        // With no connection, the method returns before any dialog or request is created.
        if (!Utils.isNetworkConnected(context)) {
            // 网络异常，没网络
            if (callBack != null) {
                callBack.failed("网络异常！");
            }
            return;
        }

        // The dialog is always built but is shown only when msg is non-null; both callbacks
        // dismiss it either way.
        final CProgressDialog progressDialog = new CProgressDialog(context, R.style.CustomDialog);
        if (msg != null) {// 有提示信息时才显示加载窗口
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(true);
            try {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {

            }
        }

        // 1 = POST
        JsonRequest<JSONObject> request = new JsonObjectRequest(1,
                url, jsonObject, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                progressDialog.dismiss();
                ServiceResult rsp = null;
                try {
                    Gson gson = new Gson();
                    // rspCls must be ServiceResult or a subclass; a parse error or a failing cast
                    // is caught and leaves rsp null, which is reported as a parse failure.
                    rsp = (ServiceResult) gson.fromJson(
                            response.toString(), rspCls);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callBack != null) {
                    if (rsp != null) {
                        callBack.success(rsp);
                    } else {
                        callBack.failed("数据解析出错！");
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                progressDialog.dismiss();
                if (callBack != null) {
                    // Every network error, including a timeout once the retries are used up, is
                    // reported with this same message.
                    callBack.failed("网络异常！");
                }
            }
        });
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Accept", "application/json;charset=utf-8");
        request.setRetryPolicy(new DefaultRetryPolicy(2500,
                20, 1.0f));
        mQueue.add(request);
    }

    /**
     * Returns 0 when the field is missing, is not an integer, or jsonObject is null, so a real
     * code of 0 cannot be told apart from a failure.
     */
    public static int getCode(JSONObject jsonObject) {
        int code = 0;
        try {
            code = jsonObject.getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 网络回调
     */
    public interface NetCallBack<T> {
        public void success(T response);

        public void failed(String msg);
    }
}
