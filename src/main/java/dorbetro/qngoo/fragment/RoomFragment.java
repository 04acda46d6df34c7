/*
 * Shows a pull-to-refresh list of conversations and opens ConversationAct with the tapped
 * conversation. onCreate builds the adapter over conversationList and fills the list through
 * initData. onCreateView then attaches that adapter to the inner ListView. Analytics page events
 * follow the fragment's hidden state rather than resume and pause.
 */
package dorbetro.qngoo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import dorbetro.qngoo.R;
import dorbetro.qngoo.activity.ConversationAct;
import dorbetro.qngoo.adapter.RoomAdp;
import dorbetro.qngoo.bean.Conversation;
import dorbetro.qngoo.util.UITool;

import java.util.ArrayList;
import java.util.List;

/**
 * List of conversations. The shared instance keeps its view and its list for as long as its host
 * lives; onDestroy puts a new one in its place.
 */
public class RoomFragment extends Fragment {
    public static final String TAG = "MeFragment";
    public static final int FLAG = 4;

    PullToRefreshListView mPullToRefreshListView;
    ListView conversationLv;

    View mainView;
    RoomAdp roomAdp;
    Activity mContext;

    /**
     * The adapter and the item-click handler read this same list, so a click position indexes it
     * directly.
     */
    List<Conversation> conversationList = new ArrayList<>();
    static RoomFragment fragment = new RoomFragment();

    public static RoomFragment getInstance(){
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next host gets a new instance, so this one and the activity and views it
        // holds can be freed.
        fragment = new RoomFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The adapter is created before the list is filled and before any view exists; initView
        // attaches it later.
        roomAdp = new RoomAdp(conversationList, mContext);
        initData();
    }

    private void initData(){
        test();
    }

    private void test(){
        // Adds ten default Conversation objects each time onCreate runs.
        for(int i=0; i<10; i++){
            conversationList.add(new Conversation());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the view inflated earlier, with its adapter and click listener still
        // attached.
        if(mainView != null){
            return mainView;
        }else{
            mainView = inflater.inflate(R.layout.fg_room, null);
            initView();
            return mainView;
        }
    }

    private void initView(){
        mPullToRefreshListView = (PullToRefreshListView)mainView.findViewById(R.id.lv_room_conversation);
        // The adapter and click listener go on the ListView inside the pull-to-refresh wrapper.
        conversationLv = mPullToRefreshListView.getRefreshableView();
        conversationLv.setAdapter(roomAdp);
        conversationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The click position counts header views, so they are subtracted. With one header,
                // a tap on the first conversation arrives as 1 and maps to index 0.
                int position = arg2 - conversationLv.getHeaderViewsCount();
                Bundle data = new Bundle();
                data.putSerializable(Conversation.TAG, conversationList.get(position));
                UITool.startNewActivity(mContext, ConversationAct.class, data);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shows and hides arrive here rather than through onResume and onPause, so the page start
        // and end events are logged at these points.
        if(!hidden){
            MobclickAgent.onPageStart("房间界面");
        }else{
            MobclickAgent.onPageEnd("房间界面");
        }
    }
}
