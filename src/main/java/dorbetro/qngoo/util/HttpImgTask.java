/*
 * Downloads one image on a worker thread, puts the bitmap in ImageLoader's memory cache, writes it
 * to disk from a separate thread, and then asks the thread that built the task to display it.
 * Util.assembleImgKey builds the cache key from the flag, ID and update value, and the same three
 * values go to ImageLoader.display instead of the bitmap itself. Failures send message 0, which
 * the handler ignores, so the view keeps what it already shows.
 */
package dorbetro.qngoo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

//类描述：用于处理imageview的图片加载，根据需要显示圆形图片
//主要是读取网络中的图片，准备存入缓存和更新ui
//目的是获取网络图片，存到缓存，更新imageview
public class HttpImgTask implements Runnable{
	
	/**
	 * Each task owns its own client, shut down when the task's run ends.
	 */
	HttpClient mClient = new DefaultHttpClient();
	ImageView mImgv; //目标imageview，用于更新
	String mUrl; //网络请求的链接
	/**
	 * mImgFlag, mID and mInfoUpdate together form the image key through Util.assembleImgKey.
	 */
	int mID;
    int mInfoUpdate;
	int mImgFlag;
	boolean mRound; //是否把图片变为圆形显示
	Bitmap mImg; //网络拿到的图片
	/**
	 * mChangeRatio and the two target sizes are only passed on to ImageLoader.display.
	 */
	boolean mChangeRatio;
	int mTargetWidth;
	int mTargetHeight;

	public HttpImgTask() {
		
	}

	public HttpImgTask(String url, int id, int flag, int infoUpdate, ImageView imgv, boolean round,boolean ratio,int targetWidth,int targetHeight){
		mUrl = url;
		mID = id;
        mImgFlag = flag;
		mImgv = imgv;
		mRound = round;
        mInfoUpdate = infoUpdate;
		mChangeRatio = ratio;
		mTargetHeight = targetHeight;
		mTargetWidth = targetWidth;
	}
	
	/**
	 * new Handler(Callback) binds to the Looper of the thread that creates the task, so the task
	 * has to be constructed on the main thread for this callback to touch the ImageView.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//imageview有tag时只在tag与图片key一致时才显示，避免复用的view显示错图
				if (mImgv.getTag() != null) {
					// A reused view whose tag names another image, for example a different ID,
					// fails this check and is left alone.
					if (mImgv.getTag().equals(Util.assembleImgKey(mImgFlag, mID, mInfoUpdate))) {
						ImageLoader.display(mImgFlag, mID, mInfoUpdate, mRound, mImgv,mChangeRatio, mTargetWidth, mTargetHeight);
					}
				}else {
					ImageLoader.display(mImgFlag, mID, mInfoUpdate, mRound, mImgv,mChangeRatio, mTargetWidth, mTargetHeight);
				}
				break;
			default:
				break;
			}
			
			return true;
			}
		});
	
	/**
	 * 先查看网络状态
     * 有网络发送get请求
     * 如果返回成功则把得到的图片添加到缓存，并存到磁盘中
	 * 在主线程中更新图片
	 */
	@Override
	public void run() {
		try {
			if (HttpUtil.networkIsAvailable()) {
				HttpGet get = new HttpGet(mUrl);
				BasicHttpParams param = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(param, 10000);
				// The connect timeout is 10 seconds and the read timeout 20 seconds, twice the
				// read timeout that HttpGetTask uses.
				HttpConnectionParams.setSoTimeout(param, 20000);
				get.setParams(param);
				HttpResponse res = mClient.execute(get);
				int statusCode = res.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = res.getEntity();
					// decodeStream returns null for data it cannot decode; in that case nothing is
					// cached and no message is sent.
					mImg = BitmapFactory.decodeStream(entity.getContent());
					if (mImg != null) {
						ImageLoader.addImage(Util.assembleImgKey(mImgFlag, mID, mInfoUpdate), mImg);
						// Disk writing runs on its own thread, so the display message does not
						// wait for file I/O.
						new Thread(new Runnable() {
							@Override
							public void run() {
								ImageLoader.saveImgToDisk(Util.assembleImgKey(mImgFlag, mID, mInfoUpdate),mImg);
							}
						}).start();
						mHandler.sendEmptyMessage(1);
					}
				} else {
					mHandler.sendEmptyMessage(0);
				}
			} else {
				mHandler.sendEmptyMessage(0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(0);
		} finally {
			// The finally block shuts the client down on every path, including after an exception.
			mClient.getConnectionManager().shutdown();
		}
	}
}
