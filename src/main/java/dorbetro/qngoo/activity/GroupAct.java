/*
 * Shows one group taken from the launching Intent under "GROUP": a header with its creator, name,
 * member count and icon, above a pull-to-refresh list of its topics. Topics cached in the local
 * database are loaded before the layout is built. GroupAsyncTask then fetches pages from the
 * server. Pulling down reloads from start 0, and pulling up requests the next page from the
 * current list size. A successful first-page load replaces the list and rewrites the database
 * cache. The join and new-topic buttons are recomputed on each resume and after a successful join,
 * whose reply arrives through mHandler.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.adapter.GroupAdp;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.constant.COMMON;
import dorbetro.qngoo.constant.COMMON.IMG_FLAG;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;
import dorbetro.qngoo.constant.WEB.RESPONSE;
import dorbetro.qngoo.util.AppContext;
import dorbetro.qngoo.util.DBOperator;
import dorbetro.qngoo.util.HttpGetTask;
import dorbetro.qngoo.util.HttpUtil;
import dorbetro.qngoo.util.ImageLoader;
import dorbetro.qngoo.util.JsonParser;
import dorbetro.qngoo.util.UITool;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组界面，显示群组信息及群组中的Topics
 */
public class GroupAct extends Activity {

    /**
     * 下拉刷新的listview
     */
    PullToRefreshListView mPullToRefreshListView;

    /**
     * 贴子Listview
     */
    ListView topicsLv;

    /**
     * 返回按钮，创建新贴按钮
     */
    Button backBtn, createNewTopicBtn;

    /***
     * 加入该群按钮
     */
    Button joinGroupBtn;

    /**
     * 标题，显示群组人数
     */
    TextView titleTv;
    /**
     * 创建群组者,群组名称
     *
     */
    TextView groupBuilderTv, groupNameTv;
    /**
     * 创建新贴的请求码
     */
    public final int CREATE_COMMON_TOPIC = 100;
    /**
     * 删除该贴
     */
    public final int DELETE_COLUMN_TOPIC = 103;
    /**
     * 打开该贴
     */
    public final int OPEN_TOPIC = 104;
    /**
     * 是否自动刷新
     */
    protected static boolean AUTO_REFRESH = false;
    /**
     * 群组信息头部，点击进入该群组的详细信息
     */
    View groupInfoView;
    /**
     * 贴子集合
     */
    List<Topic> topicsList = new ArrayList<Topic>();
    /**
     * 当前群组，群组头像
     */
    Group group;
    ImageView groupHeadIconImgv;

    /**
     * groupAdp is built during field initialisation over this same topicsList, so any change to
     * the list must be followed by notifyDataSetChanged for the ListView to show it.
     */
    Activity context = this;
    GroupAdp groupAdp = new GroupAdp(topicsList, context);
    MainListner mainListner = new MainListner();
    /**
     * 主界面视图View
     */
    View mainView;
    /**
     * 加载中的标志图标
     */
    ProgressBar loadingPgb;
    /**
     * 初始化，从Intent中取得Group对象并加载贴子
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData below reads group.getId(), so it depends on the group having been taken from
        // the Intent here.
        Intent it = getIntent();
        if (it != null) {
            unzipParentIntent(it);
        }
        // Cached topics go into topicsList before setContentView and initView, so the adapter
        // shows them as soon as it is attached to the list.
        initData();
        setContentView(R.layout.act_group);
        initView();
        // Without a group the header stays unfilled and no network request is sent.
        if (group != null) {
            assignGroupInfoView();
            // Start 0 marks a first-page load, so the task clears the list and rewrites the cache
            // when the reply parses.
            new GroupAsyncTask().execute(
                    WEB.GROUP_URL + "/" + group.getId(), 0);
        }
    }

    /**
     * Shows exactly one of the join and new-topic buttons. A logged-in user who has neither joined
     * nor created this group sees Join, and any other logged-in user sees New Topic. A user who is
     * not logged in also sees New Topic, and its click handler then shows the not-logged-in toast.
     */
    private void adjustViewWithLogined() {
            if(AppContext.getInstance().isLogin()){
            if (!AppContext.getInstance().getOwner()
                    .HadJoinedGroup(group.getId())
                    && !AppContext.getInstance().getOwner()
                    .HadCreatedGroup(group.getId())) {
                joinGroupBtn.setVisibility(View.VISIBLE);
                createNewTopicBtn.setVisibility(View.INVISIBLE);
            } else {
                joinGroupBtn.setVisibility(View.INVISIBLE);
                createNewTopicBtn.setVisibility(View.VISIBLE);
            }
        }else{
            //如果未登录，隐藏加入按钮
           createNewTopicBtn.setVisibility(View.VISIBLE);
           joinGroupBtn.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 赋值顶部View
     */
    private void assignGroupInfoView() {
        if (group != null) {
            // A group without a creator passes null text instead of dereferencing the missing
            // creator.
            groupBuilderTv.setText(group.getCreator() == null ? null : group
                    .getCreator().getName());
            groupNameTv.setText(group.getName());
            // The member count is followed by a fixed suffix, so 12 members displays as "12人聚集".
            titleTv.setText(group.getMemberAmount() + "人聚集");
            ImageLoader.display(IMG_FLAG.GROUP,
                    group.getId(), group.getUpdateTime(), true,
                    groupHeadIconImgv, false, 0, 0);
        }
    }

    /**
     * 解压主activity传送过来的Intent，并且初始化Group对象
     *
     * @param it
     */
    private void unzipParentIntent(Intent it) {
        // getExtras() must be non-null for this to run; a missing "GROUP" key leaves group null.
        group = (Group) it.getExtras().getSerializable(
                "GROUP");
    }

    /**
     * 初始化View的所有的组件
     */
    private void initView() {
        mainView = findViewById(R.id.lly_group_main);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_group_topics);
        // The header, adapter and item clicks go on the inner ListView from getRefreshableView,
        // not on the pull-to-refresh wrapper.
        topicsLv = mPullToRefreshListView.getRefreshableView();
        backBtn = (Button) findViewById(R.id.btn_group_return);
        createNewTopicBtn = (Button) findViewById(R.id.btn_group_createNewTopic);
        // The group header is inflated on its own and added as a list header, so it scrolls with
        // the topics and shifts every item position by the header count.
        groupInfoView = View
                .inflate(context, R.layout.cp_group_info, null);
        groupHeadIconImgv = (ImageView) groupInfoView
                .findViewById(R.id.imgv_group_info_headIcon);
        groupBuilderTv = (TextView) groupInfoView
                .findViewById(R.id.tv_group_info_builder);
        groupNameTv = (TextView) groupInfoView
                .findViewById(R.id.tv_group_info_groupName);
        joinGroupBtn = (Button) findViewById(R.id.btn_group_join);
        titleTv = (TextView) findViewById(R.id.tv_group_title);
        loadingPgb = (ProgressBar) findViewById(R.id.pgb_group_loading);
        // The header is added before setAdapter, which older ListView releases require.
        topicsLv.addHeaderView(groupInfoView);

        topicsLv.setAdapter(groupAdp);

        backBtn.setOnClickListener(mainListner);
        createNewTopicBtn.setOnClickListener(mainListner);
        joinGroupBtn.setOnClickListener(mainListner);
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down reloads the first page with start 0, replacing the list.
                        String url = WEB.GROUP_URL + "/" + group.getId();
                        new GroupAsyncTask().execute(url, 0);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-up asks for the page after the loaded topics. With 20 topics shown,
                        // the URL ends in "?start=20" and 20 is passed as start, so the task
                        // appends instead of clearing.
                        String url = WEB.GROUP_URL + "/" + group.getId()
                                + "?start=" + topicsList.size();
                        new GroupAsyncTask().execute(url,
                                topicsList.size());
                    }
                });
        // Tapping the header opens GroupDetailAct with the same group under "GROUP".
        groupInfoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putSerializable("GROUP",
                        group);
                UITool.startNewActivity(context,
                        GroupDetailAct.class, data);
            }
        });

        topicsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                // Positions include the header rows. With one header, position 0 gives location -1
                // and is ignored, while position 1 opens topicsList.get(0).
                int location = position
                        - topicsLv.getHeaderViewsCount();
                if (location >= 0) {
                    Bundle data = new Bundle();
                    data.putSerializable("TOPIC",
                            topicsList.get(location));
                    // Started with OPEN_TOPIC so that onActivityResult reloads only when TopicAct
                    // returns result code 110.
                    UITool.startNewActivityForResult(context,
                            TopicAct.class, data, OPEN_TOPIC);
                }
            }
        });
    }

    /**
     * 从数据库中读取该群组缓存的topics
     */
    private void initData() {
        // The topics read here are deleted from the database right away. They are written back
        // only when a first-page server load succeeds in onPostExecute.
        List<Topic> list = DBOperator.getTopics(group.getId());
        if (list != null) {
            topicsList.addAll(list);
            // 清除数据库中该群组缓存的贴子
            DBOperator.deleteTopicsOfGroup(group.getId());
            // 为每个topic设置所属群组
            for (Topic topic : list) {
                topic.setGroupID(group.getId());
                topic.setGroup(group);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Button visibility is recomputed on every resume, so a login made on another screen shows
        // when returning here.
        adjustViewWithLogined();
    }

    /**
     * 用于给创建主题，删除 某个topic后，刷新数据！
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handled code reloads the first page from start 0. Only OPEN_TOPIC checks
        // resultCode; the other two reload whatever result came back.
        switch (requestCode) {
            case CREATE_COMMON_TOPIC:
                new GroupAsyncTask().execute(
                        WEB.GROUP_URL + "/" + group.getId(), 0);
                break;
            case DELETE_COLUMN_TOPIC:
                // 删除了一条Topic后刷新界面
                new GroupAsyncTask().execute(
                        WEB.GROUP_URL + "/" + group.getId(), 0);
                break;
            case OPEN_TOPIC:
                if (resultCode == 110) {
                    new GroupAsyncTask().execute(
                            WEB.GROUP_URL + "/" + group.getId(),
                            0);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 显示加载滚轴！
     */
    private void showLoadingPgb() {
        loadingPgb.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载滚轴！
     */
    private void hideLoadingPgb() {
        // The bar's own visibility is checked, so it is hidden even while the screen is not shown.
        if (loadingPgb.getVisibility() == View.VISIBLE) {
            loadingPgb.setVisibility(View.GONE);
        }
    }


    /**
     * 处理加入该群组的结果
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj carries the server's JSON reply to HttpUtil.joinGroup as a String.
            switch (msg.what) {
                case REQUEST_CODE.JOIN_GROUP:
                    OperationMsg oMsg = JsonParser
                            .parseOperationMsgJson((String) msg.obj);
                    if (oMsg != null) {
                        // The server message is shown whatever the status; a reply that parses to
                        // null shows nothing.
                        UITool.showToast(oMsg.getMsg());
                        if (oMsg.getStatus() == RESPONSE.STATUS_SUCCESS) {
                            // Adding the group to the owner's joined groups makes
                            // adjustViewWithLogined hide Join and show New Topic.
                            AppContext.getInstance().getOwner()
                                    .getJoinGroups().add(group);
                            adjustViewWithLogined();
                        }
                    }
                    break;
            }
            // Returning true marks every message as handled, including unmatched what values.
            return true;
        }
    });

    /**
     * 加载该群组的topic列表
     */
    class GroupAsyncTask extends AsyncTask<Object, Integer, String> {

        /**
         * Each task owns its HttpGetTask, whose failure reason is read back in onPostExecute.
         */
        HttpGetTask task = new HttpGetTask();
        String result = null;
        int start;
        boolean clear;
        String url;

        @Override
        protected void onPreExecute() {
            showLoadingPgb();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Params are (url, start). A start of 0 or less sets clear, so the result replaces the
            // list instead of extending it.
            start = (Integer) params[1];
            url = (String) params[0];
            clear = start <= 0 ? true : false;
            // Without a network, result stays null and onPostExecute shows the task's failure
            // reason. closeConnections runs in both cases.
            if (HttpUtil.networkIsAvailable())
                result = task.loadString(url, false);
            task.closeConnections();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            int maxCount=COMMON.AMOUNT_TO_DOWNLOAD_EACH_TIME;
            hideLoadingPgb();
            // The pull animation is ended before any result branch, so a failed load does not
            // leave it spinning.
            mPullToRefreshListView.onRefreshComplete();
            if (result != null) {
                // A reply that jsonIsAvailable rejects is reported as no more data, not as an
                // error.
                if (JsonParser.jsonIsAvailable(result)) {
                    List<Topic> list = JsonParser
                            .parseTopicJsonArray(result);
                    if (list != null) {
                        // Server topics get their group set here, as cached ones do in initData.
                        for (Topic topic : list) {
                            topic.setGroupID(group.getId());
                            topic.setGroup(group);
                        }
                        if (clear) {
                            topicsList.clear();
                        }
                        topicsList.addAll(list);
                        groupAdp.notifyDataSetChanged();
                        // Only a first-page load rewrites the cache. The group's cached topics are
                        // deleted and the first min(size, maxCount) are stored; with a limit of 10
                        // and 25 topics loaded, entries 0 to 9 are saved.
                        if (clear) {
                            // 只缓存前maxCount条
                            List<Topic> tList = topicsList
                                    .subList(
                                            0,
                                            topicsList.size() <= maxCount ? topicsList
                                                    .size() : maxCount);
                            DBOperator.deleteTopicsOfGroup(group.getId());
                            DBOperator.addBeanList("topics",tList);
                        }
                    }
                } else {
                    // 当json无数据返回时，弹出消息对话框
                    UITool.showToast("没有更多了");
                }
            } else {
                // 返回错误消息对话框，错误原因！
                UITool.showToast(task.getTaskFailReason());
            }
        }
    }

    /**
     * 定义按钮的监听事件
     */
    private class MainListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
// 点击返回按钮
                case R.id.btn_group_return:
                    finish();
                    break;
                // The join reply is posted back to mHandler. The button is made visible only for
                // logged-in users who have neither joined nor created the group.
                case R.id.btn_group_join:
                    HttpUtil.joinGroup(group.getId(), mHandler);
                    break;
// 点击发布新的topic按钮
                case R.id.btn_group_createNewTopic:
                    // Requires login. The group id and type go to CreateNewTopicAct, and returning
                    // with CREATE_COMMON_TOPIC reloads the first page.
                    if(AppContext.getInstance().isLogin()){
                        Bundle bundle = new Bundle();
                        bundle.putInt("groupID",
                                group.getId());
                        bundle.putString("type",
                                group.getType());
                        UITool.startNewActivityForResult(context,
                                CreateNewTopicAct.class, bundle, CREATE_COMMON_TOPIC);
                    }else{
                        UITool.showToast("未登录！");
                    }
                    break;
            }
        }

    }
}
