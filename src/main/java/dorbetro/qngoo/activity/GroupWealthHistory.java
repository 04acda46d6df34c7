/*
 * Lists the wealth records of the group passed under "GROUP" in the launching Intent. The header
 * shows the group's current wealth, and a pull-to-refresh list shows each record's description,
 * time and signed amount. OrdersAsyncTask downloads and parses a page on a background thread. A
 * start of 0 replaces orderList and any other start appends to it. Pulling down reloads from 0,
 * and pulling up requests "?start=" with the current list size. OrdersAdp reads orderList
 * directly, which is changed only in onPostExecute on the UI thread, just before
 * notifyDataSetChanged.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.GroupWealthOrder;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;
import dorbetro.qngoo.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：群组财富记录
 */
public class GroupWealthHistory extends Activity implements View.OnClickListener {

    PullToRefreshListView mPullRefreshListView;

    TextView numTv;
    Button backBtn;
    ListView orderLv;
    List<GroupWealthOrder> orderList = new ArrayList<GroupWealthOrder>();
    OrdersAdp adp = new OrdersAdp();
    int ordersCount;
    Activity context = this;
    Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_wealth_history);
        initView();
        // The extras must hold a Group under "GROUP". It is read after initView, and the refresh
        // listeners use it only when a pull happens later.
        group = (Group) this.getIntent().getExtras()
                .getSerializable("GROUP");
        // Appending "" turns the wealth into text, so setText gets a CharSequence rather than a
        // number.
        numTv.setText(group.getWealth() + "");
        // The first page is requested with start 0, so its result replaces the list.
        new OrdersAsyncTask().execute(WEB.GROUP_WEALTH_HISTORY + "/"
                + group.getId(), 0);
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_group_wealth_history_orders);
        backBtn = (Button) findViewById(R.id.btn_group_wealth_history_return);
        numTv = (TextView) findViewById(R.id.tv_group_wealth_history_count);
        orderLv = mPullRefreshListView.getRefreshableView();

        orderLv.setAdapter(adp);

        backBtn.setOnClickListener(this);

        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The pull header's last-updated label is set to the current date and time
                        // in abbreviated form.
                        String label = DateUtils.formatDateTime(context,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        new OrdersAsyncTask().execute(WEB.GROUP_WEALTH_HISTORY
                                + "/" + group.getId(), 0);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(context,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // With 15 records loaded, the URL ends in "?start=15" and 15 is passed as
                        // start, so the results are appended.
                        new OrdersAsyncTask().execute(WEB.GROUP_WEALTH_HISTORY
                                + "/" + group.getId() + "?start=" + orderList.size(), orderList.size());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_group_wealth_history_return:
                finish();
                break;
        }
    }

    /**
     * Takes (url, start). Parsing runs in doInBackground, so only a finished list or null reaches
     * the UI thread.
     */
    class OrdersAsyncTask extends
            AsyncTask<Object, Void, List<GroupWealthOrder>> {

        HttpGetTask task = new HttpGetTask();
        int start = 0;
        boolean clear = false;

        @Override
        protected List<GroupWealthOrder> doInBackground(Object... params) {
            String url = (String) params[0];
            start = (Integer) params[1];
            // Only a start of exactly 0 marks a reload that replaces the list.
            clear = start == 0;
            String data = task.loadString(url, false);
            // A null download skips parsing and returns null. onPostExecute then uses
            // task.taskStatus to choose the message.
            return data != null ? JsonParser
                    .parseGroupWealthOrderJsonArray(data) : null;
        }

        @Override
        protected void onPostExecute(List<GroupWealthOrder> list) {
            mPullRefreshListView.onRefreshComplete();
            if (list != null) {
                if (clear) {
                    orderList.clear();
                }
                orderList.addAll(list);
                adp.notifyDataSetChanged();
            } else if (task.taskStatus == 1) {
                UITool.showToast("没有更多了");
            } else {
                UITool.showToast(task.getTaskFailReason());
            }
        }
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag. New rows inflate
            // item_leave_history and store a fresh holder, so findViewById runs once per row view.
            if (convertView != null) {
                OrderViewHolder holder = (OrderViewHolder) convertView.getTag();
                holder.assignHolderView(orderList.get(position));
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_leave_history, null);
                OrderViewHolder holder = new OrderViewHolder(convertView);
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
                        .findViewById(R.id.tv_item_leave_history_desc);
                timeTv = (TextView) parent
                        .findViewById(R.id.tv_item_leave_history_time);
                countTv = (TextView) parent
                        .findViewById(R.id.tv_item_leave_history_count);
            }

            public void assignHolderView(GroupWealthOrder order) {
                descTv.setText(order.getDesc());
                timeTv.setText(Util.switchToTimeString(order.getCreateTime()));
                // Positive amounts get green text with an explicit plus, so 30 shows "+30". Zero
                // and negative amounts are red and shown as is, so -5 shows "-5" and 0 shows "0".
                if (order.getAmount() > 0) {
                    countTv.setTextColor(Color.rgb(125, 196, 66));
                    countTv.setText("+" + order.getAmount());
                } else {
                    countTv.setTextColor(Color.rgb(227, 78, 81));
                    countTv.setText(order.getAmount() + "");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
