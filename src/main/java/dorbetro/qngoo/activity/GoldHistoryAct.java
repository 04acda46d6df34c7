/*
 * Shows the owner's coin balance and a paged list of gold records. OrdersAsyncTask loads one page
 * in the background with HttpGetTask and parses it into GoldComsumeOrder objects. On the UI thread
 * it replaces orderList when the start offset is 0 and appends to it otherwise; OrdersAdp draws
 * the rows from orderList. A load runs in onCreate, on pull-down (from offset 0) and on pull-up
 * (from the current row count). The charge button opens a web page through an ACTION_VIEW intent.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.GoldComsumeOrder;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币记录的Activity类
 */
public class GoldHistoryAct extends Activity implements View.OnClickListener{
	
	PullToRefreshListView mPullRefreshListView;
	ListView orderLv;
	
	/**
	 * Holds the activity for the anonymous listener and the inner classes, where this would mean
	 * the inner object.
	 */
	Activity context=this;
	
	Button backBtn;
	Button chargeBtn;
	
	TextView numTv;
	
	ProgressBar loadingPgb;
	
	int ordersCount;
	
	/**
	 * Shared by OrdersAsyncTask and OrdersAdp; it is changed only in onPostExecute, on the UI
	 * thread, and each change is followed by notifyDataSetChanged.
	 */
	List<GoldComsumeOrder> orderList=new ArrayList<GoldComsumeOrder>();
	OrdersAdp adp=new OrdersAdp();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        
		setContentView(R.layout.act_gold_history);
	        
	    initView();
	    
	    // The second argument is the start offset; 0 makes the task replace the list instead of
	    // appending.
	    new OrdersAsyncTask().execute(WEB.OWNER_GOLD_URL,0);
	}
	    
	private void initView(){  
		mPullRefreshListView=(PullToRefreshListView) findViewById(R.id.lv_gold_history_orders);
	    backBtn=(Button) findViewById(R.id.btn_gold_history_return);
	    chargeBtn=(Button) findViewById(R.id.btn_gold_history_charge);
	    numTv=(TextView) findViewById(R.id.tv_gold_history_count);
	    loadingPgb=(ProgressBar) findViewById(R.id.pgb_gold_history_loading);
	    
	    // The adapter goes on the inner ListView that the pull-to-refresh wrapper holds.
	    orderLv=mPullRefreshListView.getRefreshableView();
	    orderLv.setAdapter(adp);
	    backBtn.setOnClickListener(this);
	    chargeBtn.setOnClickListener(this);
	    mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.   
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down reloads from offset 0, so on success the current rows are replaced.
				new OrdersAsyncTask().execute(WEB.OWNER_GOLD_URL, 0);
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				    
				// The url asks for the rows after those held; a non-zero start keeps the current rows
				// and appends the result.
				new OrdersAsyncTask().execute(WEB.OWNER_GOLD_URL + "?start=" + orderList.size(), orderList.size());
			}
		});	
	    
	    // The balance is read once from the owner in AppContext; the record loads do not update
	    // it.
	    numTv.setText(""+AppContext.getInstance().getOwner().getCoin());
	}
	    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gold_history_return:
			finish();//直接关闭界面
			break;
		case R.id.btn_gold_history_charge:
			// The owner's email is appended to the charge url as it stands, and the system chooses
			// the app that opens the resulting VIEW intent.
			String url=WEB.CHARGE_GOLD_URL+"?email="+AppContext.getInstance().getOwner().getEmail();
			Intent it= new Intent("android.intent.action.VIEW", Uri.parse(url));    
			startActivity(it);
	        break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 显示正在判断的加载进度条
	 */
	private void showLoadingPgb(){
		loadingPgb.setVisibility(View.VISIBLE);//显示加载进度条
	}
	
	/**
	 * 隐藏正在判断的加载进度条
	 */
	private void hideLoadingPgb(){
		// GONE frees the layout space. The bar's own visibility is checked, so it is hidden even
		// while the screen is not shown.
		if(loadingPgb.getVisibility()==View.VISIBLE) loadingPgb.setVisibility(View.GONE);//隐藏加载进度条
	}
	
	/**
	 * 异步加载订单记录任务类
	 */
	class OrdersAsyncTask extends AsyncTask<Object, Void, List<GoldComsumeOrder>>{

		@Override
		protected void onPreExecute() {
			showLoadingPgb();
			super.onPreExecute();
		}

		/**
		 * Each load needs a new task object, because an AsyncTask runs only once; so these fields
		 * belong to one request only.
		 */
		HttpGetTask task=new HttpGetTask();
		int start=0;
		boolean clear=false;
		@Override
		protected List<GoldComsumeOrder> doInBackground(Object... params) {
			String url=(String) params[0];
			// params[1] must be an Integer (an int is autoboxed by execute), or the cast fails.
			// For example, a pull-up with 15 rows held gives start 15 and clear false, so the new
			// rows are appended after the 15.
			start=(Integer) params[1];
			clear=(start==0);
			String data=task.loadString(url,true);//获取Json字符串
			if(data!=null) {
				return JsonParser.parseGoldComsumeOrderJsonArray(data);//解析并返回
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(List<GoldComsumeOrder> list) {
			hideLoadingPgb();
			// The pull header is reset on success and on failure alike.
			mPullRefreshListView.onRefreshComplete();
			if(list!=null){//任务执行成功
				// The list is cleared only once new data has arrived, so a failed pull-down keeps
				// the old rows on screen.
				if(clear) orderList.clear();
				orderList.addAll(list);
				adp.notifyDataSetChanged();
			}
			else{
				// A null result with taskStatus 1 gives the "no more records" toast; any other
				// failure shows the reason HttpGetTask reports.
				if(task.taskStatus==1) UITool.showToast("没有记录了");
				else Toast.makeText(context,task.getTaskFailReason(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	class OrdersAdp extends BaseAdapter{

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries the OrderViewHolder set as its tag when it was
			// inflated, so only the texts are rebound.
			if(convertView!=null){
				OrderViewHolder holder=(OrderViewHolder) convertView.getTag();
				holder.assignHolderView(orderList.get(position));
			}
			else{
				convertView=LayoutInflater.from(context).inflate(R.layout.item_leave_history, null);
				OrderViewHolder holder=new OrderViewHolder(convertView);
				holder.assignHolderView(orderList.get(position));
				convertView.setTag(holder);
			}
			
			return convertView;
		}

		private class OrderViewHolder{
			TextView descTv,timeTv,countTv;
					
			public OrderViewHolder(View parent){
				descTv=(TextView) parent.findViewById(R.id.tv_item_leave_history_desc);
				timeTv=(TextView) parent.findViewById(R.id.tv_item_leave_history_time);
				countTv=(TextView) parent.findViewById(R.id.tv_item_leave_history_count);
			}
			
			public void assignHolderView(GoldComsumeOrder order){
				descTv.setText(order.getDesc());
				timeTv.setText(Util.switchToTimeString(order.getCreateTime()));
				// A positive amount is shown in green with a "+" prefix; zero or a negative amount
				// is shown in red as it stands. For example, 20 gives "+20", -5 gives "-5" and 0
				// gives "0".
				if(order.getAmount()>0){
					countTv.setTextColor(Color.rgb(125, 196, 66));
					countTv.setText("+"+order.getAmount());
				}else{
					countTv.setTextColor(Color.rgb(227, 78, 81));
					countTv.setText(""+order.getAmount());
				}
			}
		}
	}

}
