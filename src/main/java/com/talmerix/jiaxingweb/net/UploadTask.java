/*
 * Uploads one local file as a multipart POST on a background thread and turns the JSON reply into
 * the caller's ServiceResult class. execute is given the file path. onPreExecute checks the
 * network and shows the optional dialog, and doInBackground performs the request, returning null
 * on any failure. onPostExecute or onCancelled then dismisses the dialog and calls back.
 */
package com.talmerix.jiaxingweb.net;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.talmerix.jiaxingweb.R;
import com.talmerix.jiaxingweb.entity.ServiceResult;
import com.talmerix.jiaxingweb.utils.Utils;
import com.talmerix.jiaxingweb.widget.CProgressDialog;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @Description: 上传文件异步任务
 */
public class UploadTask extends AsyncTask<String, Void, ServiceResult> {

    private String msg;
    private Context context;
    private NetCallBack<ServiceResult> callBack;
    /**
     * Stays null when onPreExecute finds no network, and onCancelled relies on that.
     */
    private CProgressDialog progressDialog;
    private Class<?> rspCls;

    public UploadTask(Context context, String msg,
                      NetCallBack<ServiceResult> callBack, Class<?> rspCls) {
        this.context = context;
        this.msg = msg;
        this.callBack = callBack;
        this.rspCls = rspCls;
    }

    @Override
    protected void onPreExecute() {
        // When offline, the task cancels itself before doInBackground starts; progressDialog is
        // still null then, so onCancelled sends no second failure and the caller hears only the
        // network message.
        if (!Utils.isNetworkConnected(context)) {
            // 网络异常，没网络
            if (callBack != null) {
                callBack.failed("网络异常!");
            }
            cancel(true);
            return;
        }
        progressDialog = new CProgressDialog(context, R.style.CustomDialog);
        if (msg != null) {
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(true);
            try {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {

            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected ServiceResult doInBackground(String... filepath) {
        // 将文件上传到服务器并解析返回结果
        ServiceResult rsp = null;
        HttpClient httpclient = null;
        try {
            // Only the first argument is used, so the loop runs once; a call with no argument
            // throws inside the outer try and the method returns null.
            ArrayList<String> filePaths = new ArrayList<String>();
            filePaths.add(filepath[0]);
            for (String filePath : filePaths) {
                // A new client is made for each file and is always shut down in finally, whether
                // the upload succeeded, broke out or threw.
                httpclient = new DefaultHttpClient();
                try {
                    HttpPost httppost = new HttpPost(
                            System.getProperty("qlib.url", "http://qlib.edu.example:8080") + "/questionlib/fileUpload/task/upload");
                    FileBody bin = new FileBody(new File(filePath));
                    MultipartEntity reqEntity = new MultipartEntity();
                    reqEntity.addPart("file", bin);// file为后台接收文件的参数名
                    httppost.setEntity(reqEntity);

                    HttpResponse response = httpclient.execute(httppost);
                    int code = response.getStatusLine().getStatusCode();
                    // Any status other than 200 ends with null, which onPostExecute reports as an
                    // upload failure.
                    if (code != 200) { // 状态非法
                        rsp = null;
                        break;
                    }
                    // 返回是  json字符串  
                    HttpEntity resEntity = response.getEntity();
                    try {
                        Gson gson = new Gson();
                        // rspCls must be ServiceResult or a subclass; a parse error or a failing
                        // cast leaves rsp null.
                        rsp = (ServiceResult) gson.fromJson(EntityUtils.toString(resEntity), rspCls);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (rsp == null) {// 非法，没上传成功也返回未null
                        break;
                    }
                } catch (Exception e) {

                    // Any exception from building the request, sending it or reading the reply
                    // also makes the result null.
                    rsp = null;
                    break;
                } finally {
                    try {
                        httpclient.getConnectionManager().shutdown();
                    } catch (Exception ignore) {
                    }
                }
            }
        } catch (Exception e) {

        }
        return rsp;
    }

    @Override
    protected void onPostExecute(ServiceResult result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // 这里可以更新UI,在onPostExecute中进行异步UI更新,在这里可以对返回值进行处理
        if (result != null) {//上传成功
            callBack.success(result);
        } else {
            callBack.failed("上传失败！");
        }
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            callBack.failed("上传取消！");
        }
    }

    /**
     * 网络回调
     */
    public interface NetCallBack<T> {
        public void success(T response);

        public void failed(String msg);
    }
}
