/*
 * Application subclass holding process-wide state: the signed-in user in Me, several flags, update
 * info, sensitive words and an image height limit. onCreate stores the instance in a static field,
 * so getInstance returns null until the application is created. Its handler processes two network
 * replies. LOAD_AVAILABLE_URL installs a server URL, then either loads sensitive words or, in a
 * testing build, asks whether the build has passed. SWITCH_URL chooses the URLs based on that
 * answer.
 */
package dorbetro.qngoo.util;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.bean.UpdateInfo;
import dorbetro.qngoo.constant.WEB;
import dorbetro.qngoo.constant.WEB.REQUEST_CODE;

import java.util.ArrayList;
import java.util.List;

public class AppContext extends Application {
    static AppContext context = null;
    /**
     * Can be replaced through setOwner. Me's constructor is private, so only code inside
     * AppContext can create one.
     */
    Me me = new Me();
    UpdateInfo updateInfo;

    /**
     * Zero until setMaxImgDisplayHeight is called.
     */
    private int maxImgDisplayHeight = 0;
    /**
     * getSensitiveWords returns this list itself, so callers read and fill the same instance.
     */
    private List<String> sensitiveWords = new ArrayList<>();

    boolean updatable;
    boolean firstTime = true;
    boolean firstAd = true;
    boolean renewUrl;
    boolean login;

    /**
     * Changed only through setBackCount; canShowAd compares it with 8.
     */
    int backCount = 0;
    /**
     * Non-static inner class with the current user's account fields, counters and group and topic
     * lists.
     */
    public class Me {
        String token;
        String password;
        int id;
        int coin;
        int cent;
        int favCount;
        int topicCount;
        int subscribeCount;
        int unread;
        String email;
        String name;
        String signature;
        int infoUpdate;
        String type;

        /**
         * Each list starts empty. Getters return the live list, and the remove methods change it
         * in place.
         */
        List<Group> joinGroups = new ArrayList<>();
        List<Group> createGroups = new ArrayList<>();
        List<Topic> favTopics = new ArrayList<>();
        List<Group> subcribtions = new ArrayList<>();
        List<Topic> replyTopicList = new ArrayList<>();
        List<Topic> publishTopicList = new ArrayList<>();

        private Me() {}

        public int getId() {
            return id;
        }
        public void setId(int id) {
            this.id = id;
        }
        public int getCoin() {
            return coin;
        }
        public void setCoin(int coin) {
            this.coin = coin;
        }
        public int getCent() {
            return cent;
        }
        public void setCent(int cent) {
            this.cent = cent;
        }
        public String getEmail() {
            return email;
        }
        public void setEmail(String email) {
            this.email = email;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getSignature() {
            return signature;
        }
        public void setSignature(String signature) {
            this.signature = signature;
        }
        public String getToken() {
            return token;
        }
        public void setToken(String token) {
            this.token = token;
        }
        public int getUnread() {
            return unread;
        }
        public void setUnread(int unread) {
            this.unread = unread;
        }

        public List<Group> getJoinGroups() {
            return joinGroups;
        }

        public List<Group> getCreateGroups() {
            return createGroups;
        }

        public List<Topic> getFavTopics() {
            return favTopics;
        }

        public int getInfoUpdate() {
            return infoUpdate;
        }
        public void setInfoUpdate(int infoUpdate) {
            this.infoUpdate = infoUpdate;
        }

        public int getFavCount() {
            return favCount;
        }

        public void setFavCount(int favCount) {
            this.favCount = favCount;
        }

        public int getTopicCount() {
            return topicCount;
        }

        public void setTopicCount(int topicCount) {
            this.topicCount = topicCount;
        }

        public int getSubscribeCount() {
            return subscribeCount;
        }

        public void setSubscribeCount(int subscribeCount) {
            this.subscribeCount = subscribeCount;
        }

        /**
         * Linear scan by id; returns false for an empty list. HadJoinedGroup, topicBeenStored and
         * hadSubscribed work the same way on their own lists.
         */
        public boolean HadCreatedGroup(int groupID){
            for(Group group : createGroups){
                if(group.getId() == groupID){
                    return true;
                }
            }
            return false;
        }

        public boolean HadJoinedGroup(int groupID){
            for(Group group : joinGroups){
                if(group.getId() == groupID){
                    return true;
                }
            }
            return false;
        }

        public boolean topicBeenStored(int topicID){
            for(Topic topic:favTopics){
                if(topic.getId() == topicID){
                    return true;
                }
            }
            return false;
        }

        /**
         * Resets only the account fields. Token and signature become null, email, password and
         * name become empty, and the numbers become zero. The lists, favCount, topicCount,
         * subscribeCount and type keep their values.
         */
        public void clearInfo(){
            setToken(null);
            setCent(0);
            setCoin(0);
            setEmail("");
            setPassword("");
            setId(0);
            setInfoUpdate(0);
            setName("");
            setSignature(null);
            setUnread(0);
        }

        @Override
        public String toString() {
            // Gson serialises this object's fields to JSON on each call.
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Removes only the first group with that id. The return right after remove stops the
         * for-each loop from touching its iterator again once the list has changed. removeFavTopic
         * and removeSubscribe follow the same pattern.
         */
        public void removeJoinedGroup(int groupId){
            for(Group group:joinGroups){
                if(group.getId() == groupId){
                    joinGroups.remove(group);
                    return;
                }
            }
        }

        public List<Group> getSubcribtions() {
            return subcribtions;
        }

        public void setSubcribtions(List<Group> subcribtions) {
            this.subcribtions = subcribtions;
        }

        public List<Topic> getReplyTopicList() {
            return replyTopicList;
        }

        public void setReplyTopicList(List<Topic> replyTopicList) {
            this.replyTopicList = replyTopicList;
        }

        public List<Topic> getPublishTopicList() {
            return publishTopicList;
        }

        public void setPublishTopicList(List<Topic> publishTopicList) {
            this.publishTopicList = publishTopicList;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void removeFavTopic(int id){
            for(Topic topic:favTopics){
                if(topic.getId() == id){
                    favTopics.remove(topic);
                    return;
                }
            }
        }

        public boolean hadSubscribed(int id){
            for(Group column:subcribtions){
                if(column.getId() == id){
                    return true;
                }
            }
            return false;
        }

        public void removeSubscribe(int id){
            for(Group column:subcribtions){
                if(id == column.getId()){
                    subcribtions.remove(column);
                    return;
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set when the process creates the application; getInstance returns it from then on.
        context = this;
    }

    public static AppContext getInstance(){
        return context;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public Me getOwner() {
        return me;
    }

    public void setOwner(Me me) {
        this.me = me;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public List<String> getSensitiveWords() {
        return sensitiveWords;
    }

    public boolean isFirstAd() {
        return firstAd;
    }

    public void setFirstAd(boolean firstAd) {
        this.firstAd = firstAd;
    }

    public int getBackCount() {
        return backCount;
    }

    public void setBackCount(int backCount) {
        this.backCount = backCount;
    }

    public boolean canShowAd(){
        // True once backCount reaches 8: a count of 7 gives false, and 8 gives true.
        return getBackCount() >= 8;
    }

    public boolean isRenewUrl() {
        return renewUrl;
    }

    public void setRenewUrl(boolean renewUrl) {
        this.renewUrl = renewUrl;
    }

    public int getMaxImgDisplayHeight() {
        return maxImgDisplayHeight;
    }

    public void setMaxImgDisplayHeight(int maxImgDisplayHeight) {
        this.maxImgDisplayHeight = maxImgDisplayHeight;
    }

    /**
     * Receives replies both from requests started elsewhere and from the requests it starts
     * itself, which it passes itself as the target.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case REQUEST_CODE.LOAD_AVAILABLE_URL:
                    // arg1 == 1 marks a successful request whose JSON body is in obj. Other
                    // replies fall through without changes.
                    if(msg.arg1 == 1){
                        String url = JsonParser.parseAvailableUrlJson((String)msg.obj);
                        // A null parse result leaves every URL unchanged. Otherwise the same URL
                        // becomes both the main and the source URL.
                        if(url != null){
                            WEB.AVAILABLE_MAIN_URL = url;
                            WEB.AVAILABLE_SOURCE_URL = url;
                            // Non-testing build: apply the URLs now, set renewUrl and load
                            // sensitive words. Testing build: point the update URL at this
                            // server's version endpoint and ask whether the build has passed; that
                            // reply also comes back to this handler.
                            if(!Util.appIsTestingVersion()){
                                WEB.resetUrls(WEB.AVAILABLE_MAIN_URL, WEB.AVAILABLE_SOURCE_URL);
                                AppContext.getInstance().setRenewUrl(true);
                                HttpUtil.loadSensitiveWords(handler);
                            }else{
                                WEB.APP_UPDATE_URL = WEB.AVAILABLE_MAIN_URL + "/version?os=Android";
                                HttpUtil.checkTestingAppIsPassed(handler);
                            }
                        }
                    }
                    break;
                case REQUEST_CODE.SWITCH_URL:
                    if(msg.arg1 == 1){
                        UpdateInfo updateInfo = JsonParser.parseUpdateJson((String)msg.obj);
                        // A release of "publish" applies the available URLs and records the
                        // version as passed. Any other value switches to a fixed development
                        // service with the backup source URL. renewUrl is set in both cases.
                        if(updateInfo.getRelease().equals("publish")){
                            WEB.resetUrls(WEB.AVAILABLE_MAIN_URL, WEB.AVAILABLE_SOURCE_URL);
                            AppContext.getInstance().setRenewUrl(true);
                            Util.setAppVersionPassed();
                        }else{
                            WEB.resetUrls("http://dev.service.example/mutate", WEB.MAIN_URL_BK);
                            AppContext.getInstance().setRenewUrl(true);
                        }
                    }
                    break;
            }
            // Returns true for every message, so the Handler's default handling is never used.
            return true;
        }
    });
}
