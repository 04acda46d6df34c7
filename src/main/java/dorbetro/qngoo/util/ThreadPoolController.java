/*
 * Holds one thread pool shared by the whole process and created when the class loads, and passes
 * each submitted Runnable to it to run in the background.
 */
package dorbetro.qngoo.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 
* Android 线程池控制器
*/
public class ThreadPoolController {
	
	private static ThreadPoolController controller = new ThreadPoolController(); //单例对象
	/**
	 * Example: four available processors give a pool of eight threads.
	 */
	int size = Runtime.getRuntime().availableProcessors() * 2; //线程池大小
	ExecutorService es = Executors.newFixedThreadPool(size); //新建大小为CPU核数两倍的线程池
	
	private ThreadPoolController(){}
	/**
	 * 线程池是单例模式控制
	 * @return
	 */
	public static ThreadPoolController getInstance(){
		return controller;
	}
	
	/**
	 * 执行任务线程
	 * @param task 线程
	 */
	public void executeTask(Runnable task){
		es.execute(task);
	}
}
