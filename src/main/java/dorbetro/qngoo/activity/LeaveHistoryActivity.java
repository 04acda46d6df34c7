/*
 * Shows the owner's leave history as a pull-to-refresh list and lets the owner convert leave
 * through a confirmation dialog. Each load runs an OrdersAsyncTask that fetches a JSON array from
 * the owner-leave URL on a background thread. Offset 0 replaces orderList and any other offset
 * appends to it, after which the adapter redraws from that shared list. Converting sends a request
 * that reports back to mHandler. On a success status, the handler reloads the list from offset 0
 * and requests the owner's data, whose arrival refreshes the count at the top.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.LeaveComsumeOrder;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.util.ArrayList;
import java.util.List;

public class LeaveHistoryActivity extends Activity implements View.OnClickListener {
    PullToRefreshListView mPullRefreshListView;
    ListView orderLv;

    Button backBtn;
    Button convertBtn;
    TextView numTv;
    ProgressBar loadingPgb;

    /**
     * Shared by the adapter and the load task. It is changed only in onPostExecute, which
     * AsyncTask runs on the main thread, and the adapter is notified right after each change.
     */
    List<LeaveComsumeOrder> orderList = new ArrayList<LeaveComsumeOrder>();
    OrdersAdp adp = new OrdersAdp();

    Activity context = this;

    int ordersCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R. layout.act_leave_history );
        initView();
        // The first page is requested at offset 0, so the task treats it as a fresh load and
        // clears the list before filling it.
        new OrdersAsyncTask().execute(  WEB.OWNER_LEAVE_URL , 0);
    }

    private void initView() {

        mPullRefreshListView = (PullToRefreshListView) findViewById(R. id.lv_leave_history_orders );
        backBtn = (Button) findViewById(R. id.btn_leave_history_return );
        numTv = (TextView) findViewById(R. id.tv_leave_history_count );
        convertBtn = (Button) findViewById(R. id.btn_leave_history_convert );
        loadingPgb = (ProgressBar) findViewById(R. id.pgb_leave_history_loading );
        // The adapter is set on the inner ListView that the pull-to-refresh wrapper holds, not on
        // the wrapper itself.
        orderLv = mPullRefreshListView .getRefreshableView ();
        orderLv.setAdapter (adp);

        convertBtn .setOnClickListener (this);
        backBtn .setOnClickListener (this);

        mPullRefreshListView
                .setOnRefreshListener (new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                        // The time of this pull, abbreviated date and time, becomes the header's
                        // last-updated label.
                        String label = DateUtils.formatDateTime (context,
                                System. currentTimeMillis (),
                                DateUtils.FORMAT_SHOW_TIME
                                         | DateUtils.FORMAT_SHOW_DATE
                                         | DateUtils.FORMAT_ABBREV_ALL );
                        refreshView.getLoadingLayoutProxy ()
                                .setLastUpdatedLabel (label);
                        // Pulling down reloads from offset 0, which makes the task clear the list
                        // before adding the result, so no entries are doubled.
                        new OrdersAsyncTask()
                                 .execute(  WEB.OWNER_LEAVE_URL , 0);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                        String label = DateUtils.formatDateTime (context,
                                System. currentTimeMillis (),
                                DateUtils.FORMAT_SHOW_TIME
                                         | DateUtils.FORMAT_SHOW_DATE
                                         | DateUtils.FORMAT_ABBREV_ALL );
                        refreshView.getLoadingLayoutProxy ()
                                .setLastUpdatedLabel (label);
                        // Pulling up asks for the entries after those already held. With 20
                        // entries, the URL ends in ?start=20 and start is 20, so the task appends
                        // rather than clears. Both values are read from orderList at the same
                        // moment.
                        new OrdersAsyncTask()
                                 .execute(  WEB.OWNER_LEAVE_URL + "?start=" + orderList.size() ,
                                        orderList.size());
                    }

                });

        // The count is read when the view is built and again after a conversion.
        numTv.setText ( ""
                 + AppContext.getInstance ().getOwner ().getCent());
    }

    /**
     * Messages 134 and 113 are acted on. Every message is reported handled because the callback
     * always returns true.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg. what ) {
            case  REQUEST_CODE.LEAVE_CONVERT :
                // The reply text is parsed only when arg1 is 1. Any other value, or a null parse
                // result, shows no toast and changes nothing.
                if (msg. arg1 ==  1) {
                    OperationMsg oMsg = JsonParser.parseOperationMsgJson((String) msg. obj );
                    if (oMsg != null) {
                        UITool.showToast(oMsg.getMsg());
                        // A status of 1 reloads the list from offset 0 so new entries replace the
                        // old page, and the owner so the count shows the new balance.
                        if(oMsg.getStatus()==RESPONSE.STATUS_SUCCESS) { //success
                            new OrdersAsyncTask()
                                     .execute(  WEB.OWNER_LEAVE_URL , 0);
                            HttpUtil.loadMeInfo(mHandler);
                        }
                    }
                }
                break;
            case  REQUEST_CODE.LOAD_USER_DATA :
                numTv.setText ( "" + AppContext.getInstance ().getOwner ().getCent());
                break;
            }

            return true;
        }
    });

    public void showConvertDialog() {
        // The dialog is shown before its content is set. AlertDialog installs its own layout when
        // it is first shown, which would replace content set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(context).create ();
        dialog.show ();

        View contentView = LayoutInflater. from (context).inflate(
                  R.layout. cp_leave_convert , null);
        Button cancleBtn = (Button) contentView
                .findViewById(R. id.btn_leave_ex_cancle );
        // This local button belongs to the dialog layout and hides the activity field of the same
        // name inside this method.
        Button convertBtn = (Button) contentView
                .findViewById(R. id.btn_leave_ex_convert );
        cancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss ();

            }
        });
        convertBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss ();
                // The dialog closes before the request is sent. mHandler is passed so that the
                // reply is handled on this screen.
                HttpUtil.convertLeave(mHandler);
            }
        });
        dialog.setContentView (contentView);
    }

    class OrdersAdp extends BaseAdapter {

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
            // The position is used as the id, so ids shift whenever the list is cleared and
            // reloaded.
            return position ;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderViewHolder holder;

            // Rows built below always get their holder as a tag, so a recycled row yields one here
            // and only needs its texts reassigned.
            if (convertView != null ) {
                holder = (OrderViewHolder) convertView.getTag();
                holder.assignHolderView(orderList.get(position));
            } else {
                convertView = LayoutInflater. from (context).inflate(
                          R.layout. item_leave_history , null);
                holder = new OrderViewHolder(convertView);
                holder.assignHolderView(orderList.get(position));
                convertView.setTag(holder);

            }

            return convertView;
        }

        private class OrderViewHolder {
            TextView descTv;
            TextView timeTv;
            TextView countTv;

            public OrderViewHolder(View parent) {
                descTv = (TextView) parent
                        .findViewById(R. id.tv_item_leave_history_desc );
                timeTv = (TextView) parent
                        .findViewById(R. id.tv_item_leave_history_time );
                countTv = (TextView) parent
                        .findViewById(R. id.tv_item_leave_history_count );
            }

            public void assignHolderView(LeaveComsumeOrder order) {
                descTv.setText (order.getDesc ());
                timeTv.setText ( Util
                        .switchToTimeString (order.getCreateTime()));
                // Only positive amounts get a plus sign and the green colour. For example, 5 shows
                // as +5 in green, while -3 shows as -3 in red, because the minus comes from the
                // number itself. An amount of 0 falls into the red branch and shows as 0.
                if(order.getAmount()>0){
                    countTv.setTextColor (Color.rgb(125, 196, 66));
                    countTv.setText( "+"+order.getAmount());
                }
                else {
                    countTv.setTextColor (Color.rgb(227, 78, 81));
                    countTv.setText (""+ order.getAmount());
                }

            }
        }

    }

    class OrdersAsyncTask extends
            AsyncTask<Object, Void, List<LeaveComsumeOrder>> {
        HttpGetTask task = new HttpGetTask();
        int start = 0;
        boolean clear = false;

        @Override
        protected void onPreExecute() {
            showLoadingPgb();
            super .onPreExecute ();

        }

        @Override
        protected List<LeaveComsumeOrder> doInBackground (
                Object... params) {
            // The caller must pass a URL string and then an Integer offset. Any other type fails
            // with a cast exception on the background thread.
            String url = (String) params[0];
            start = (Integer) params[1];
            // Only offset 0 marks the load as a replacement. Any other offset keeps clear false,
            // so onPostExecute appends.
            clear = start == 0 ? true : false ;

            // A null string from loadString ends the task with a null list, and onPostExecute
            // reports the failure reason kept by the same HttpGetTask.
            String data = task.loadString (url ,  true );
            if (data != null ) {
                return JsonParser.parseLeaveComsumeOrderJsonArray (data);
            }
            return null ;
        }

        @Override
        protected void onPostExecute (
                List<LeaveComsumeOrder> list) {
            hideLoadingPgb();
            // The refresh header is released on failure as well as on success; otherwise the list
            // would stay in its refreshing state.
            mPullRefreshListView.onRefreshComplete ();
            if (list != null ) {
                if (clear)
                    orderList.clear();
                orderList.addAll(list);
                adp.notifyDataSetChanged ();

            } else {
                // On failure the old entries stay in place, and the reason recorded by this task's
                // HttpGetTask is shown as a toast.
                UITool.showToast (task.getTaskFailReason());
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Only the return and convert buttons register this listener. Return closes the screen,
        // and convert opens the confirmation dialog.
        switch (view.getId ()) {
        case R. id.btn_leave_history_return :
            finish();
            break ;
        case R. id.btn_leave_history_convert :
            showConvertDialog();
            break ;
        }

    }

    @Override
    protected void onResume() {
        super .onResume ();
        // The analytics agent is told when this screen gains focus. It is paired with the call in
        // onPause so the session can be timed.
        MobclickAgent. onResume ( this );
    }

    @Override
    protected void onPause() {
        super .onPause ();
        MobclickAgent. onPause ( this );
    }

    private void showLoadingPgb() {
        // Each load shows the bar in onPreExecute, and onPostExecute hides it again whether the
        // load succeeded or failed.
        loadingPgb.setVisibility (View. VISIBLE );
    }

    private void hideLoadingPgb() {
        // The bar's own visibility is checked, so it is hidden even while the screen is not
        // shown.
        if (loadingPgb.getVisibility () == View.VISIBLE)
            loadingPgb.setVisibility (View. GONE );
    }
}
