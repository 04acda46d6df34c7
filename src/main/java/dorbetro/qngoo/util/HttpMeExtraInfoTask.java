/*
 * Refreshes the logged-in owner's extra profile data with four authenticated GET requests made one
 * after another: subscribed groups, replied topics, published topics and favourite topics. Each
 * response with status 200 is parsed, and a non-null list replaces the matching owner list held by
 * the AppContext singleton in place, by clearing it and then adding all parsed items.
 * Util.saveMeInfo is called after the subscriptions step and after the favourites step. All four
 * requests share one HttpClient, which is shut down in the finally block. An exception skips every
 * remaining request.
 */
package dorbetro.qngoo.util;

import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.constant.WEB;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpMeExtraInfoTask implements Runnable {
    @Override
    public void run() {
        // With no network the task returns before creating a client, so the owner's lists are left
        // unchanged.
        if (!HttpUtil.networkIsAvailable()) {
            return;
        }

        // One client serves all four requests and is released only in the finally block below.
        HttpClient client = new DefaultHttpClient();
        try {

            HttpGet getSubscribeReq = new HttpGet(WEB.MY_SUBSCRIBED_URL);
            // The Auth header is rebuilt for each request from the current email and token.
            getSubscribeReq.setHeader("Auth", Util.getEmailAndTokenJson());
            HttpResponse resGetSubscribe = client.execute(getSubscribeReq);
            // Any status other than 200 keeps the old subscriptions and moves on to the next
            // request.
            if (resGetSubscribe.getStatusLine().getStatusCode() == 200) {
                String strResGetSubscribe = EntityUtils.toString(resGetSubscribe.getEntity());
                List<Group> subList = JsonParser.parseGroupJsonArray(strResGetSubscribe);
                // A null parse result leaves the list untouched, while an empty list clears it.
                if (subList != null) {
                    // The list is cleared and refilled in place, so any code holding the same list
                    // reference sees the new contents.
                    AppContext.getInstance()
                            .getOwner()
                            .getSubcribtions()
                            .clear();
                    AppContext.getInstance()
                            .getOwner()
                            .getSubcribtions()
                            .addAll(subList);
                    // This save runs before the reply and publish lists are updated, and only the
                    // favourites step saves again.
                    Util.saveMeInfo();
                }
            }

            HttpGet getReplyTopicListReq = new HttpGet(WEB.MY_REPLY_TOPIC_URL);
            getReplyTopicListReq.setHeader("Auth", Util.getEmailAndTokenJson());
            HttpResponse resGetReplyTopics = client.execute(getReplyTopicListReq);
            if (resGetReplyTopics.getStatusLine().getStatusCode() == 200) {
                String strResGetReplyTopics = EntityUtils.toString(resGetReplyTopics.getEntity());
                List<Topic> replyTopicList = JsonParser.parseTopicJsonArray(strResGetReplyTopics);
                if (replyTopicList != null) {
                    AppContext.getInstance().getOwner().getReplyTopicList().clear();
                    AppContext
                            .getInstance()
                            .getOwner()
                            .getReplyTopicList()
                            .addAll(replyTopicList);
                }
            }

            HttpGet getPublishTopicListReq = new HttpGet(WEB.MY_PUBLISH_TOPIC_URL);
            getPublishTopicListReq.setHeader("Auth", Util.getEmailAndTokenJson());
            HttpResponse resGetPublishTopics = client.execute(getPublishTopicListReq);
            if (resGetPublishTopics.getStatusLine().getStatusCode() == 200) {
                String strResGetPublishTopics = EntityUtils.toString(resGetPublishTopics.getEntity());
                List<Topic> publishTopicList = JsonParser.parseTopicJsonArray(strResGetPublishTopics);
                if (publishTopicList != null) {
                    AppContext.getInstance().getOwner().getPublishTopicList().clear();
                    AppContext
                            .getInstance()
                            .getOwner()
                            .getPublishTopicList()
                            .addAll(publishTopicList);
                }
            }

            HttpGet getMyFavListReq = new HttpGet(WEB.MY_FAV_URL);
            getMyFavListReq.setHeader("Auth", Util.getEmailAndTokenJson());
            HttpResponse resGetMyFav = client.execute(getMyFavListReq);
            if (resGetMyFav.getStatusLine().getStatusCode() == 200) {
                String strResGetMyFav = EntityUtils.toString(resGetMyFav.getEntity());
                List<Topic> myFavTopicList = JsonParser.parseTopicJsonArray(strResGetMyFav);
                if (myFavTopicList != null) {
                    AppContext.getInstance().getOwner().getFavTopics().clear();
                    AppContext
                            .getInstance()
                            .getOwner()
                            .getFavTopics()
                            .addAll(myFavTopicList);
                    // This second save also covers the reply and publish lists refreshed above.
                    Util.saveMeInfo();
                }
            }
        } catch (Exception e) {
            // Lists already replaced before the failure stay replaced, and later ones keep their
            // old contents.
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the client's connections are always released.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * 提交到线程池异步执行
     */
    public void execute() {
        ThreadPoolController.getInstance().executeTask(this);
    }
}
