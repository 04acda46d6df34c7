/*
 * Sends a POST with a given entity on a pool thread and reports the outcome to an Android Handler.
 * The message carries the request code as what, the status as arg1 (1 for success, 0 for failure),
 * and either the response body or a failure reason as obj. run checks the network, then calls
 * loadStringOnPost, which records taskStatus and taskFailReason in fields. run then sends the
 * message and shuts the client down, so an instance serves a single run.
 */
package dorbetro.qngoo.util;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpPostTask implements Runnable {
    /**
     * Stays 0 unless a response with status 200 sets it to 1.
     */
    int taskStatus;
    /**
     * The catch block leaves this default in place, so an exception reports this text.
     */
    String taskFailReason = "已经努力加载了";
    String mUrl;
    Handler mHandler;
    int mRequestCode;
    boolean mAuth;
    HttpEntity mEntity;
    /**
     * Both constructors get a client from this initializer, and the no-arg constructor replaces it
     * with a second one.
     */
    HttpClient client = new DefaultHttpClient();

    public HttpPostTask() {
        client = new DefaultHttpClient();
    }

    public HttpPostTask(String url, Handler handler, int requestCode, boolean auth, HttpEntity entity) {
        mUrl = url;
        mHandler = handler;
        mRequestCode = requestCode;
        mAuth = auth;
        mEntity = entity;
    }

    @Override
    public void run() {
        if (!HttpUtil.networkIsAvailable()) {
            // A null handler means the result is silently dropped.
            if (mHandler != null) {
                mHandler.sendMessage(
                        mHandler.obtainMessage(mRequestCode,
                                0,
                                0,
                                "没有可用的网络连接"));
            }
            return;
        }

        // If the URL has not been renewed, a lookup is requested with the app-wide handler.
        // loadStringOnPost repeats this check.
        if (!AppContext.getInstance().isRenewUrl()) {
            HttpUtil.getAvailableUrl(AppContext
                    .getInstance()
                    .handler);
        }

        // loadStringOnPost sets taskStatus and taskFailReason as side effects, and the branch
        // below reads them.
        String result = loadStringOnPost(mUrl, mAuth, mEntity);

        if (mHandler != null) {
            // On success obj is the body; otherwise it is the reason string.
            if (taskStatus == 1) {
                mHandler.sendMessage(
                        mHandler.obtainMessage(mRequestCode,
                                taskStatus,
                                0,
                                result));
            } else {
                mHandler.sendMessage(
                        mHandler.obtainMessage(mRequestCode,
                                taskStatus,
                                0,
                                taskFailReason));
            }
        }
        // Runs after the handler message is sent and shuts the client down.
        closeConnections();
    }

    /**
     * 用于加入到线程池中异步执行
     */
    public void execute() {
        ThreadPoolController.getInstance().executeTask(this);
    }

    /**
     * Returns the body for status 200, otherwise null. Callers can read getTaskFailReason
     * afterwards.
     */
    public String loadStringOnPost(String url, boolean auth, HttpEntity entity) {

        if (!HttpUtil.networkIsAvailable()) {
            taskStatus = 0;
            taskFailReason = "没有可用的网络连接";
            return null;
        }

        if (!AppContext.getInstance().isRenewUrl()) {
            HttpUtil.getAvailableUrl(AppContext
                    .getInstance()
                    .handler);
        }
        try {
            HttpPost req = new HttpPost(url);
            if (auth) {
                // If auth is requested without a login, the method fails before any request is
                // sent.
                if (!AppContext.getInstance().isLogin()) {
                    taskStatus = 0;
                    taskFailReason = "未登录！";
                    return null;
                }
                req.addHeader("Auth", Util.getEmailAndTokenJson());
            }
            req.setEntity(entity);

            // A fresh params object sets a 10-second limit for connecting and another 10 seconds
            // for reading.
            BasicHttpParams basicHttpParams = new BasicHttpParams();

    /* 用于设置客户端和服务器建立连接的超时时间 */
            HttpConnectionParams.setConnectionTimeout(basicHttpParams, 10000);

    /* 设置客户端等待服务器响应数据时的超时时间 */
            HttpConnectionParams.setSoTimeout(basicHttpParams, 10000);

            req.setParams(basicHttpParams);

            HttpResponse res = client.execute(req);

            int code = res.getStatusLine().getStatusCode();
            if (code == 200) {
                HttpEntity resEntity = res.getEntity();
                String strRes = EntityUtils.toString(resEntity);
                taskStatus = 1;
                return strRes;
            } else if (code == 403) {
                taskStatus = 0;
                taskFailReason = "该账号已在其他地方登陆";
            } else {
                taskStatus = 0;
                taskFailReason = "服务器异常，连接失败";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The previous taskFailReason is kept here.
            taskStatus = 0;
        }
        return null;
    }

    /**
     * 失败时调用，返回错误信息
     */
    public String getTaskFailReason() {
        return taskFailReason;
    }

    public void closeConnections() {
        // Shutting down the manager makes this client unusable for later requests.
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }
}
