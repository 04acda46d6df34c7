/*
 * Shows the locally stored news blacklist for the current user, using user id 0 when nobody is
 * logged in. Users can be removed one at a time from a row button, or all at once with the clear
 * button. Both actions ask for confirmation in a custom dialog. When confirmed, the action changes
 * the in-memory list, refreshes the adapter and calls Util so the stored blacklist matches.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.User;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.Util;

import java.util.ArrayList;
import java.util.List;

public class NewsBlacklistAct extends Activity implements View.OnClickListener {

	PullToRefreshListView mpPullToRefreshListView;
	ListView lv;
	Button clearBtn;
	Button backBtn;
	
	/**
	 * Backs the adapter; it is filled once in initData and then only shrinks through the remove
	 * and clear dialogs.
	 */
	List<User> blackList= new ArrayList<User>();
	BlacklistAdp adp= new BlacklistAdp();
	Activity context=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_blacklist); 
		initData();
		initView();
	}

	private void initView() {
		mpPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_blacklist_users);
		lv = mpPullToRefreshListView.getRefreshableView();
		lv.setAdapter(adp);
		clearBtn = (Button) findViewById(R.id.btn_blacklist_clear);
		backBtn = (Button) findViewById(R.id.btn_blacklist_back);

		clearBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
	}
	
	//读取当前用户的黑名单，未登录时按 0 读取。
	private void initData(){
		int uid=0;
		if(AppContext.getInstance().isLogin()){
			uid=AppContext.getInstance().getOwner().getId();
		}
		// A null result from storage leaves the list empty, and the screen shows no rows.
		List<User> list= Util.getNewsBlacklist(uid);
		if(list !=null){
			blackList.addAll(list);
		}
	}

	private void showRemoveUserDialog( final User user) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before setContentView, so the custom layout replaces the dialog's
		// content, and its buttons are looked up in that layout.
		dialog.show();
		dialog.setContentView(R.layout.cp_remove_user_from_blacklist);
		TextView titleTv = (TextView) dialog.findViewById(R.id.tv_remove_user_title);
		titleTv.setText("将 " + user.getName() + " 移除出黑名单");
		
		dialog.findViewById(R.id.btn_remove_user_cancle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						dialog.dismiss();
					
						
					}
				});

		dialog.findViewById(R.id.btn_remove_user_submit).setOnClickListener(
				new View.OnClickListener() {

					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Removes the first entry equal to this user from the shown list, then
						// deletes the stored entry by user id alone.
						blackList.remove(user);
						adp.notifyDataSetChanged();
						Util.removeBlacklist(user.getId()); 
					}
				});

	}
	
	
	private void showClearBlacklistDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(R.layout.cp_clear_blacklist);
		
		dialog.findViewById(R.id.btn_clear_blacklist_cancle)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							dialog.dismiss();
					}
				});
		
		dialog.findViewById(R.id.btn_clear_blacklist_submit)
		.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				dialog.dismiss(); 
				// Resolves the owner id again at confirm time, with 0 when not logged in, so the
				// entries cleared match those that initData read.
				int uid=0;
				if(AppContext.getInstance().isLogin()){
					uid=AppContext.getInstance().getOwner().getId();
				}
				Util.clearBlackList(uid);
				blackList.clear();
				adp.notifyDataSetChanged();
			}
		});
		
	}


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_blacklist_back:
			finish(); 
			break;
		case R.id.btn_blacklist_clear:
			showClearBlacklistDialog(); 
			break;
		}
	}
	
	
	class BlacklistAdp extends BaseAdapter{

		@Override
		public int getCount() {
			return blackList.size();
		}

		@Override
		public Object getItem(int position) {
			return blackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final User user=blackList.get(position);
			
			// Inflates a fresh row on every call and ignores convertView, so each row's listener
			// and tag are always set for its current position.
			View v=LayoutInflater.from(context).inflate(R.layout.item_blacklist, null);
			 View removeBtn= v.findViewById(R.id.tv_blacklist_remove);
			 // The row's user travels in the remove button's tag, and the click handler reads it
			 // back to build the removal dialog.
			 removeBtn.setTag(blackList.get(position));
			 removeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					User user=(User) v.getTag();
					showRemoveUserDialog(user); 					
				}
			});
			 TextView nameTv=(TextView) v.findViewById(R.id.tv_blacklist_userName);
			 nameTv.setText(blackList.get(position).getName());
			 ImageView headIconImgv=(ImageView) v.findViewById(R.id.imgv_blacklist_headIcon);
			
			 ImageLoader.display(IMG_FLAG.USER, blackList.get(position).getId(), user.getUpdateInfo(),
						true,
						headIconImgv, false, 0, 0);
			 return v;
		}
		
	}

	

}
