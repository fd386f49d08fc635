/*
 * Builds the endpoint URL and request body for the login and version-check calls and passes them
 * to NetUtils.post, which runs the POST and reports a ServiceResult of class rspCls through
 * callBack. The base URL is read from the "webapi.url" system property on every call, with a
 * built-in default when the property is unset.
 */
package com.talmerix.jiaxingweb.net;

import android.content.Context;

import com.talmerix.jiaxingweb.entity.ServiceResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Api {

    public static void login(Context context, String username, String password,
                             String msg, NetUtils.NetCallBack<ServiceResult> callBack, Class<?> rspCls) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("user_name", username);
        param.put("user_password", password);
        NetUtils.post(context,
                System.getProperty("webapi.url", "https://webapi.edu.example") + "/pc/user/main/login", new JSONObject(
                        param), msg, callBack, rspCls);

    }

    public static void checkAndroidVersion(Context context, int apkVersion,
                                           NetUtils.NetCallBack<ServiceResult> callBack, Class<?> rspCls) {

        // The version is sent only in the query string, and the null body and null msg mean there
        // is no JSON payload and no progress dialog.
        NetUtils.post(context,
                System.getProperty("webapi.url", "https://webapi.edu.example") + "/pc/upload/main/is_new?apkVersion=" + apkVersion, null,
                null, callBack, rspCls);
    }
}
