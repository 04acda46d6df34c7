/*
 * Shows bitmaps, looked up by a key built from type, id and infoUpdate, in ImageViews. Lookup
 * tries an in-memory LRU cache bounded by bytes, then a file in the app cache directory named by
 * the MD5 of the key, and a disk hit is copied into memory. On a miss, display shows a placeholder
 * for some types and queues an HttpImgTask when a URL can be derived from the key. Placeholder
 * bitmaps are decoded on first use and kept in static fields. The shared instance is built when
 * the class loads and reads AppContext, so AppContext must be ready before any static member is
 * touched.
 */
package dorbetro.qngoo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import dorbetro.qngoo.R;
import dorbetro.qngoo.constant.COMMON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImageLoader {
	/**
	 * Created eagerly at class load, so the constructor's system-service call runs on the first
	 * access to any static member of this class.
	 */
	static ImageLoader imgLoader = new ImageLoader();
	public static Bitmap topicLoadingPic = null;
	public static Bitmap userIconPic = null;
	public static Bitmap topicLodingFailPic = null;
	public static Bitmap columnLoadingPic = null;
	private static Bitmap featureTopicDefaultPic = null;
	
	LruCache <String, Bitmap> cache;
	/**
	 * Byte budget for the LruCache, because sizeOf reports each entry's byte count rather than an
	 * entry count of one.
	 */
	int MAX_SIZE;
	private ImageLoader() {
		// 以当前可用内存（不超过应用堆上限）的四分之一作为内存缓存上限
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) AppContext.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		// availMem is a long in bytes, capped at the app's heap limit and divided before the int
		// cast. For example, 2,000,000,000 available bytes and a 512 MB heap give a 128 MB limit.
		MAX_SIZE = (int)(Math.min(memoryInfo.availMem, Runtime.getRuntime().maxMemory()) / 4L);
		cache = new LruCache<String, Bitmap>(MAX_SIZE) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// A 1080x1920 ARGB_8888 bitmap counts as 8,294,400 bytes, so a few large images
				// can evict many small ones.
				return value.getByteCount();
			}
		};
	}
	/**
	 * Replaces any bitmap already under the same key; it writes only to memory, and saveImgToDisk
	 * is a separate call.
	 */
	public static void addImage(String key, Bitmap img) {
		imgLoader.cache.put(key, img);
	}
	
	/**
	 * 加载图片，显示图片
	 * @param type 图片类型
	 * @param id jsonId
	 * @param infoUpdate infoUpdate
	 * @param round 是否圆形图片
	 * @param iv 要显示图片的ImageView
	 * @param cutRatioNeeded 是否需要统一长宽比例（是的话为true）
	 * @param cutWidth 需要统一成的图宽
	 * @param cutHeight	需要统一成的图高
	 */
	public static void display(int type, int id, int infoUpdate, 
			boolean round, ImageView iv, boolean cutRatioNeeded, int cutWidth, int cutHeight) {
		// The same key drives the memory and disk lookup and, on a miss, the URL lookup further
		// down.
		String cacheKey = Util.assembleImgKey(type, id, infoUpdate);
		Bitmap img = getImage(cacheKey);
		Bitmap newImg;
		if(img != null) {
			// Rounding runs before the type branches, so a rounded bitmap is then resized like any
			// other.
			if(round) img = Util.toRoundBitmap(img);
			
			/*
			 * 按图片类型对图片进行裁剪或缩放
			 * */
			float ratio;
			if(type == COMMON.IMG_FLAG.TOPIC_TUMB) {
				if(cutRatioNeeded) {
					newImg = Util.cutScaledBitmap(img, cutWidth, cutHeight);
				} else {
					// A 400x300 image on a 1080-pixel-wide screen gives ratio 0.75 and a 1080x810
					// result.
					ratio = (float)img.getHeight() / img.getWidth();
					newImg = Bitmap.createScaledBitmap(img, Util.getScreenWidth(), 
							(int)(Util.getScreenWidth() * ratio), true);
				}
				img = newImg;
			} else if(type == COMMON.IMG_FLAG.TOPIC) {
				ratio = (float)img.getHeight() / img.getWidth();
				int assumption = (int)(Util.getScreenWidth() * ratio);
				
				int maxImgDisplayHeight = AppContext.getInstance().getMaxImgDisplayHeight();
				// Height is capped while the aspect ratio is kept. For example, ratio 2.0 on a
				// 1080-wide screen gives 2160; with a 1600 cap the result is 800x1600, narrower
				// than the screen.
				if(assumption >= maxImgDisplayHeight) {
					newImg = Bitmap.createScaledBitmap(img, (int)(maxImgDisplayHeight / ratio),
							maxImgDisplayHeight, true);
				} else {
					newImg = Bitmap.createScaledBitmap(img, Util.getScreenWidth(), 
							(int)(Util.getScreenWidth() * ratio), true);
				}
				img = newImg;
			} else if(type == COMMON.IMG_FLAG.CHAPTER_TUMB) {
				if(cutRatioNeeded) {
					newImg = Util.cutScaledBitmap(img, cutWidth, cutHeight);
				} else {
					ratio = (float)img.getHeight() / img.getWidth();
					newImg = Bitmap.createScaledBitmap(img, Util.getScreenWidth(), 
							(int)(Util.getScreenWidth() * ratio), true);
				}
				img = newImg;
			} else if(type == COMMON.IMG_FLAG.CHAPTER) {
				ratio = (float)img.getHeight() / img.getWidth();
				int assumption = (int)(Util.getScreenWidth() * ratio);
				
				int maxImgDisplayHeight = AppContext.getInstance().getMaxImgDisplayHeight();
				if(assumption >= maxImgDisplayHeight) {
					newImg = Bitmap.createScaledBitmap(img, (int)(maxImgDisplayHeight / ratio),
							maxImgDisplayHeight, true);
				} else {
					newImg = Bitmap.createScaledBitmap(img, Util.getScreenWidth(), 
							(int)(Util.getScreenWidth() * ratio), true);
				}
				img = newImg;
			} else if(type == COMMON.IMG_FLAG.COLUMN) {
				if(cutRatioNeeded) {
					newImg = Util.cutScaledBitmap(img, cutWidth, cutHeight);
				} else {
					ratio = (float)img.getHeight() / img.getWidth();
					newImg = Bitmap.createScaledBitmap(img, Util.getScreenWidth(), 
							(int)(Util.getScreenWidth() * ratio), true);
				}
				img = newImg;
			} else if(type == COMMON.IMG_FLAG.USER && cutRatioNeeded) {
				img = Util.cutScaledBitmap(img, cutWidth, cutHeight);
			}

			iv.setImageBitmap(img);
		}
		else {
			// Only these four types get a placeholder, and CHAPTER reuses the topic one; other
			// types leave whatever the view already shows until the download finishes.
			switch(type) {
			case COMMON.IMG_FLAG.USER: 	iv.setImageBitmap(getUserIconPic());break;
			case COMMON.IMG_FLAG.COLUMN:	iv.setImageBitmap(getColumnLoadingPic());break;
			case COMMON.IMG_FLAG.TOPIC: 	iv.setImageBitmap(getTopicLoadingPic());break;
			case COMMON.IMG_FLAG.CHAPTER: 	iv.setImageBitmap(getTopicLoadingPic());break;
			default: break;
			}
			String imgUrl = Util.getImageUrlByCacheKey(cacheKey);
			// The task receives the target view and every display argument, and runs on the shared
			// thread pool rather than the caller's thread.
			if(imgUrl != null) {
				HttpImgTask task = new HttpImgTask(imgUrl, id, type, infoUpdate, iv, round, cutRatioNeeded, cutWidth, cutHeight);
				ThreadPoolController.getInstance().executeTask(task);
			}
		}
	}
	
	/**
	 * Decodes the resource on the first call and keeps it in the public field; later calls return
	 * that same bitmap.
	 */
	public static Bitmap getUserIconPic() {
		if(userIconPic != null)
		{
			return userIconPic;
		}
		else 
		{
			userIconPic = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.drawable.user_icon);
			return userIconPic;
		}
	}
	/**
	 * The placeholder is scaled to screen width with its own aspect ratio, the same way
	 * width-filled topic images are sized.
	 */
	public static Bitmap getTopicLoadingPic() {
		if(topicLoadingPic != null) {
			return topicLoadingPic;
		} else {
			topicLoadingPic = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.drawable.topic_pic_loading);
			float ratio = (float)topicLoadingPic.getHeight() / topicLoadingPic.getWidth();
			topicLoadingPic = Bitmap.createScaledBitmap(topicLoadingPic, Util.getScreenWidth(), 
					(int)(Util.getScreenWidth() * ratio), true);
			return topicLoadingPic;
		}
	}
	public static Bitmap getColumnLoadingPic() {
		if(columnLoadingPic != null) {
			return columnLoadingPic;
		} else {
			columnLoadingPic = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.drawable.column_cover_loding);
			float ratio = (float)columnLoadingPic.getHeight() / columnLoadingPic.getWidth();
			columnLoadingPic = Bitmap.createScaledBitmap(columnLoadingPic, Util.getScreenWidth(), 
					(int)(Util.getScreenWidth() * ratio), true);
			return columnLoadingPic;
		}
	}
	/**
	 * Returns null only when neither memory nor disk holds the key; a disk hit is put into memory
	 * so the next lookup skips decoding.
	 */
	public static Bitmap getImage(String cacheKey) {
		Bitmap bitmap = imgLoader.cache.get(cacheKey);
		if(bitmap == null) {
			bitmap = getImageFromDisk(cacheKey);
			if(bitmap != null) {
				imgLoader.cache.put(cacheKey, bitmap);
				return bitmap;
			}
			return null;
		}
		return bitmap;
	}
	
	/**
	 * A missing file, a read error or undecodable data all end in null, since decodeStream returns
	 * null for data it cannot decode.
	 */
	private static Bitmap getImageFromDisk(String key) {
		Bitmap bitmap = null;
		String fileName = Util.getMD5String(key);
		File f = new File(AppContext.getInstance().getCacheDir(), fileName);
		if(f.exists()) {
			try (FileInputStream fips = new FileInputStream(f)) {
				bitmap = BitmapFactory.decodeStream(fips);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * The class-level lock keeps two saves from writing at the same time; an existing file for the
	 * key is overwritten, and PNG is lossless, so the quality value 90 has no effect.
	 */
	public static synchronized void saveImgToDisk(String cacheKey, Bitmap bitmap) {
		File cacheDir = AppContext.getInstance().getCacheDir();
		String fileName = Util.getMD5String(cacheKey);
		File cacheFile = new File(cacheDir, fileName);
		try (FileOutputStream fops = new FileOutputStream(cacheFile)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fops);
			fops.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 话题图片加载失败时显示的图片
	 * */
	public static Bitmap getLoadingTopicFailedImg() {
		// Unlike the other getters, this one does not store what it decodes, so each call decodes
		// the resource again while the field is null.
		if(topicLodingFailPic != null) return topicLodingFailPic;
		return BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.drawable.topic_pic);
	}
	
	/**
	 * Decoded once and then kept in the private field for later calls.
	 */
	public static Bitmap getFeatureTopicDefaultImg() {
		if(featureTopicDefaultPic != null) return featureTopicDefaultPic;
		featureTopicDefaultPic = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.drawable.feature_topic_default);
		return featureTopicDefaultPic;
	}
}
