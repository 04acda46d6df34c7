/*
 * Runs one HTTP GET on a worker thread from ThreadPoolController and reports the outcome to a
 * Handler. run calls loadString, which adds the Auth header when asked, records success or a
 * readable failure reason in taskStatus and taskFailReason, and returns the body only for status
 * 200. For the user-data request, run first parses and saves the owner. It then sends a message
 * whose what is the request code, whose arg1 is the status and whose obj is the body or the
 * failure reason. loadString writes both fields before run reads them, so they describe the latest
 * request.
 */
package dorbetro.qngoo.util;

import android.os.Handler;

import dorbetro.qngoo.constant.WEB.REQUEST_CODE;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

//类描述：用于启动一个网络get请求并处理返回the string
public class HttpGetTask implements Runnable{
	/**
	 * Each task owns its own client. closeConnections shuts the client down, so a task loads
	 * once.
	 */
	HttpClient client = new DefaultHttpClient(); //用于连接服务器的client
	
	String mUrl; //网络请求的链接
	Handler mHandler; //用于传递消息的Handler
	int mRequestCode; //有多处共用同一Handler的可以根据此码区分
	String taskFailReason = ""; //连接失败的理由，有可能要显示
	boolean mAuth = false; //标记这个get请求是否需要Auth请求头
	public int taskStatus; //标记连接成功or失败，为0表示连接失败，为1表示连接成功
	
	public HttpGetTask() {
		
	}
		
	public HttpGetTask(String url, Handler handler, int requestCode,boolean auth) {
		mUrl = url;
		mHandler = handler;
		mRequestCode = requestCode;
		mAuth = auth;
	}

	/**
	 * 如果有网络，就发送get请求
	 * 如果请求的是owner，就解析并保存起来
	 * 返回Handler消息，携带request code和失败状态，回调中可以用taskstatus判断是否成功
	 */
	@Override
	public void run() {
		// Without a network, no message is sent at all; the handler only hears from runs that
		// found a connection.
		if (HttpUtil.networkIsAvailable()) {
			String result = loadString(mUrl, mAuth); //获取服务器返回的string，成功才返回否则null
			//113：请求owner信息
			if (this.mRequestCode == REQUEST_CODE.LOAD_USER_DATA) {
				JsonParser.parseOwnerJson(result);
				Util.saveMeInfo();
			}
			
			// arg2 is always 0, so the receiver tells success from failure by arg1.
			if (mHandler != null) {
				if (taskStatus == 1) {
					mHandler.sendMessage(mHandler.obtainMessage(mRequestCode, taskStatus,0,result));
				}else {
					//如果连接失败了,传递给主线程显示的内容为fail reason;
					mHandler.sendMessage(mHandler.obtainMessage(mRequestCode, taskStatus,0,taskFailReason));
				}
			}		
		}	
		closeConnections();
	}
	/**
	 * 线程池运行此线程
	 */
	public void execute(){
		ThreadPoolController.getInstance().executeTask(this);
	}

	/**
	 * 开启网络请求
	 * 先检查网络，有网络再进行下一步
	 * 需要auth时检查是否登录，已登录则添加header Auth，否则返回null
	 * 把url封装到HttpGet中，准备工作完成，开始连接
	 * @param url 网络get请求的url
	 * @param auth 是否需要添加AUTH
	 * @return 一个String
	 */
	public String loadString(String url,boolean auth){
		
		if (HttpUtil.networkIsAvailable()) {
			// When the base URL has not been renewed, getAvailableUrl is started with the app
			// handler, but this request still goes to the url passed in.
			if (!AppContext.getInstance().isRenewUrl()) {
				HttpUtil.getAvailableUrl(AppContext.getInstance().handler);
			}

			DebugUtil.log("url", url);
			HttpGet hGet = new HttpGet(url); //用单一get封装要请求的url内容
			
			BasicHttpParams basicParams = new BasicHttpParams();
			// The connect timeout and the read timeout are both 10 seconds; a timeout ends in the
			// catch below.
			HttpConnectionParams.setConnectionTimeout(basicParams, 10000);
			HttpConnectionParams.setSoTimeout(basicParams, 10000);
			hGet.setParams(basicParams);
			
			if (auth) {
				if (AppContext.getInstance().isLogin()) {
					// The header carries the JSON built from the stored email and token.
					hGet.addHeader("Auth", Util.getEmailAndTokenJson());
				} else {
					taskStatus = 0;
					taskFailReason = "未登录！";
					return null;
				}
			}
				
			String result;
			try {
				HttpResponse response = client.execute(hGet);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					result = EntityUtils.toString(entity);
					taskStatus = 1;
					return result;
				} else if (statusCode == 403) {
					taskStatus = 0;
					taskFailReason = "该账号已在其他地方登陆";
				} else if(statusCode >= 500){
					taskStatus = 0;
					taskFailReason = "服务器异常，连接失败";
				}				
			} catch (Exception e) {
				e.printStackTrace();
				taskStatus = 0;
				taskFailReason = "已经努力加载了";
			} 
		}else {
			taskStatus = 0;
			taskFailReason = "没有可用的网络连接";
		}
		// Only the failure paths reach this shutdown; the success path returns above and leaves
		// the client to the shutdown in run.
		closeConnections();
		
		return null;
	}
	
	/**
	 * 获取连接失败原因
	 */
	public String getTaskFailReason(){
		return taskFailReason;
	}

	/**
	 *  关闭网络连接
	 */
	public void closeConnections(){
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
	}
}
