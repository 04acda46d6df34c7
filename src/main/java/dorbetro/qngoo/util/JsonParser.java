/*
 * Turns JSON text from the server into the app's bean objects, lists and maps. Every parser first
 * screens its input with jsonIsAvailable and then reads it with org.json. The object-array parsers
 * hand each array element to the matching single-object parser and drop any element that comes
 * back null. Failures are caught and printed, then reported as null, or as 0 or false for the
 * scalar results, instead of being thrown, so callers must check what they get back. Topic parsing
 * nests group and user parsing, and parseOwnerJson is the one method that writes shared state: it
 * fills the owner object held by AppContext.
 */
package dorbetro.qngoo.util;

import dorbetro.qngoo.bean.Chapter;
import dorbetro.qngoo.bean.Comment;
import dorbetro.qngoo.bean.FeatureData;
import dorbetro.qngoo.bean.GoldComsumeOrder;
import dorbetro.qngoo.bean.Group;
import dorbetro.qngoo.bean.GroupWealthOrder;
import dorbetro.qngoo.bean.LeaveComsumeOrder;
import dorbetro.qngoo.bean.OperationMsg;
import dorbetro.qngoo.bean.Topic;
import dorbetro.qngoo.bean.UpdateInfo;
import dorbetro.qngoo.bean.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
* 解析json
*/
public class JsonParser {
	
	/**
	 * Content and CreateTime are required. If either is missing, or the User entry is missing, an
	 * exception is thrown inside the try and the whole comment becomes null. The nested User is
	 * turned back into text with toString and handed to parseUserJson, which may return null
	 * without failing the comment.
	 */
	public static Comment parseComment(String jsonData){

		Comment comment = null;
		
		try {
			if(jsonIsAvailable(jsonData)){
				comment = new Comment();
				JSONObject jsonObj = new JSONObject(jsonData);
				comment.setContent(jsonObj.getString("Content"));
				comment.setTime(jsonObj.getInt("CreateTime"));
				comment.setUser(parseUserJson(jsonObj.get("User").toString()));
			}
		} catch (Exception e) {
			comment = null;
			e.printStackTrace();
		}
		return comment;
	}
	
	/**
	 * Flattens the sections returned by parseNewsJson into one list, in the map's insertion order:
	 * feature, hot, last. Input that fails jsonIsAvailable gives null, and so does a parse failure
	 * inside parseNewsJson. If no section has topics, the result is an empty list, not null.
	 */
	public static List<Topic> parseNewsJsonArray(String jsonData){
		
		List<Topic> list = null;
		
		if(jsonIsAvailable(jsonData)){
			list = new ArrayList<Topic>();
			
			Map<String, List<?>> temp = parseNewsJson(jsonData);
			if(temp == null){
				return null;
			}
			
			Set<String> keys = temp.keySet();
			
			for(String key : keys){
				list.addAll((List<Topic>) temp.get(key));
			}
		}
		return list;
	}
	
	/**
	 * 从服务器获取更新信息
	 * @param result 服务器返回的json 字符串
	 * @return UpdateInfo, 如果解析成功则返回正确的UpdateInfo对象，否则返回null
	 */
	public static UpdateInfo parseUpdateJson(String result){
		
		// release, version, update_log and url are all required. If any one is absent, getString
		// throws and the half-filled object is thrown away by returning null.
		UpdateInfo updateInfo = null;

		if(jsonIsAvailable(result)){
			updateInfo = new UpdateInfo();
			try {
				JSONObject json = new JSONObject(result);
				updateInfo.setRelease(json.getString("release"));
				updateInfo.setVersion(json.getString("version"));
				updateInfo.setUpdateLog(json.getString("update_log"));
				updateInfo.setUpdateUrl(json.getString("url"));
			} catch (Exception e) {
				updateInfo = null;
				e.printStackTrace();
			}
		}
		return updateInfo;
	}
	/**
	 * 获取类似： {"feature":{},"hot":{},"last":{}} 格式json
	 * @param jsonData
	 * @return
	 */
	public static Map<String, List<?>> parseNewsJson(String jsonData){


		Map<String, List<?>> newsDataMap = null;
		
		if(jsonIsAvailable(jsonData)){
			// LinkedHashMap keeps the fixed order feature, hot, last, so parseNewsJsonArray joins
			// the sections in that order.
			newsDataMap = new LinkedHashMap<String, List<?>>();
			try {
				JSONObject jsonData2Obj = new JSONObject(jsonData);
				List<Topic> temp_list;
				
				// isNull is true both for an absent key and for a JSON null, so either case just
				// skips the section. A section whose topic array is empty or cannot be parsed
				// comes back null and is left out of the map instead of being stored as null.
				if(!jsonData2Obj.isNull("feature")){
					temp_list = parseTopicsFromNewsJson(jsonData2Obj.get("feature").toString());
					if(temp_list != null){
						newsDataMap.put("feature", temp_list);
					}
				}
				
				if(!jsonData2Obj.isNull("hot")){
					temp_list = parseTopicsFromNewsJson(jsonData2Obj.get("hot").toString());
					if(temp_list != null){
						newsDataMap.put("hot", temp_list);
					}
				}	
				
				if(!jsonData2Obj.isNull("last")){
					temp_list = parseTopicsFromNewsJson(jsonData2Obj.get("last").toString());
					if(temp_list != null){
						newsDataMap.put("last", temp_list);
					}
				}
				
			
			} catch (Exception e) {
				newsDataMap = null;
				e.printStackTrace();
			}
		}		
		return newsDataMap;
	}
	

	/**
	 * 获取类似：和风动向json数据: [{topic},{}]
	 * @param jsonData
	 * @return 
	 */
	public static List<Topic> parseTopicsFromNewsJson(String jsonData){
		// News sections are read with the ordinary topic-array parser, so the same
		// empty-gives-null and skip-bad-elements rules apply.
		return parseTopicJsonArray(jsonData);
	}
	
	/**
	 * 获取类似：[{群组},{},....] 格式Json
	 * @param jsonData json字符串(必须是json数组的格式，[{},{}...])
	 * @return 群组列表，没有数据或解析失败时返回null
	 */
	public static List<Group> parseGroupJsonArray(String jsonData){
		
		List<Group> list = null;

		if(jsonIsAvailable(jsonData)){ //如果获取jsonData可用
			list = new ArrayList<Group>();
			
			try{
				JSONArray jsonArr  = new JSONArray(jsonData); //转换成json数组
				
				
				// Each element is turned back into text and parsed on its own. A group that fails
				// comes back null and is skipped without ending the loop.
				for(int i = 0; i < jsonArr.length(); i++){ //遍历json数组
					Group temp_group = parseGroupJson(jsonArr.get(i).toString());
					if(temp_group != null){ //当返回的group不为空
						list.add(temp_group);
					}
				}
			
				// An array whose elements all fail to parse becomes null, so callers see the same
				// null for "nothing parsed" and for bad input.
				if(list.size() <= 0){
					list = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			}
		}		
		return list;
	}

	
	/**
	 * 获取类似：{"群组的属性"} 格式Json
	 * @param jsonData json字符串(必须是json对象的格式，{})
	 * @return 群组对象，解析失败时返回null
	 */
	public static Group parseGroupJson(String jsonData){
		
		boolean jsonIsAvailable = jsonIsAvailable(jsonData);
		
		Group group = null;

		if(jsonIsAvailable){ //如果获取jsonData可用
			try{
				group = new Group();
				JSONObject jsonObj = new JSONObject(jsonData);
				
				// Every group field is optional. isNull covers both a missing key and a JSON null,
				// and gives 0 for ints and null for strings. A present value that getInt or
				// getString cannot convert still throws and makes the whole group null.
				group.setId(jsonObj.isNull("ID") ? 0 : jsonObj.getInt("ID"));

				//群组的描述
				group.setDesc(jsonObj.isNull("Description") ? null : jsonObj.getString("Description"));
				
				group.setName(jsonObj.isNull("Name") ? null : jsonObj.getString("Name"));
				group.setMemberAmount(jsonObj.isNull("Num") ? 0 : jsonObj.getInt("Num"));
				group.setUpdateTime(jsonObj.isNull("InfoUpdate") ? 0 : jsonObj.getInt("InfoUpdate"));
				
				group.setRank(jsonObj.isNull("WealthRank") ? 0 : jsonObj.getInt("WealthRank"));
				group.setWealth(jsonObj.isNull("Wealth") ? 0 : jsonObj.getInt("Wealth"));
				
				group.setType(jsonObj.isNull("Type") ? null : jsonObj.getString("Type"));
				//群组的创建者
				group.setCreator(jsonObj.isNull("User") ? null : parseUserJson(jsonObj.get("User").toString()));
				
				// The creator id is copied only when the nested User was present and parsed.
				// Otherwise it is left unset by this method.
				if(group.getCreator() != null){ // 如果设置了group的创建者
					group.setCreatorId(group.getCreator().getId());
				}
				
			} catch (JSONException e) {
				group = null;
				e.printStackTrace();
			}	
		}		
		return group;
	}
	
	/**
	 * 获取类似：[{主题},{},....] 格式Json
	 * @param jsonData json字符串(必须是json数组的格式，[{},{}...])
	 * @return 主题列表，没有数据或解析失败时返回null
	 */
	public static List<Topic> parseTopicJsonArray(String jsonData){
		
		boolean jsonIsAvailable = jsonIsAvailable(jsonData);
		
		List<Topic> list = null;

		if(jsonIsAvailable){ //如果获取jsonData可用
			list = new ArrayList<Topic>();
			
			try{
				JSONArray jsonArr  = new JSONArray(jsonData); //转换成json数组
				for(int i = 0; i < jsonArr.length(); i++){ //遍历json数组
					Topic temp_topic = parseTopicJson(jsonArr.get(i).toString());
					if(temp_topic != null){ //当返回的topic不为空
						list.add(temp_topic);
					}
				}
			
				// As with groups, an array that yields no topics collapses to null.
				if(list.size() <= 0){
					list = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			}
		}		
		return list;
	}
	
	/**
	 * 获取类似：{"主题的属性"} 格式Json
	 * @param jsonData json字符串(必须是json对象的格式，{})
	 * @return 主题对象，解析失败时返回null
	 */
	public static Topic parseTopicJson(String jsonData){
		
		boolean jsonIsAvailable = jsonIsAvailable(jsonData);
		
		Topic topic = null;

		if(jsonIsAvailable){ //如果获取jsonData可用
			try{
				topic = new Topic();
				// Reply comes before Comment for the reply count, and Topic comes before Title for
				// the heading. Each fallback key is read only when the first key is absent or
				// null. Example: {"Comment":5} gives a reply count of 5, while
				// {"Reply":2,"Comment":5} gives 2.
				JSONObject jsonObj = new JSONObject(jsonData);
				
				//主题内容
				topic.setContent(jsonObj.isNull("Content") ? null : jsonObj.getString("Content"));
				//主题被赞的次数
				topic.setFavNum(jsonObj.isNull("Fave") ? 0 : jsonObj.getInt("Fave"));
				//主题回复的数量
				topic.setReplyAmount(jsonObj.isNull("Reply") ? 0 : jsonObj.getInt("Reply"));		
				//返回的json中可能是Comment
				if(jsonObj.isNull("Reply")){
					//主题回复的数量
					topic.setReplyAmount(jsonObj.isNull("Comment") ? 0 : jsonObj.getInt("Comment"));	
				}
				
				//主题的创建时间
				topic.setCreateTime(jsonObj.isNull("CreateTime") ? 0 : jsonObj.getInt("CreateTime"));
				
				//主题标题
				topic.setTopic(jsonObj.isNull("Topic") ? null : jsonObj.getString("Topic"));
				
				// An empty-string Topic is not null, so it is kept and the Title fallback is not
				// used.
				if(topic.getTopic() == null){ // 属性为空时
					topic.setTopic(jsonObj.isNull("Title") ? null : jsonObj.getString("Title"));
				}
				
				
				//主题id
				topic.setId(jsonObj.isNull("ID") ? 0 : jsonObj.getInt("ID"));
				//主题image属性
				topic.setImg(jsonObj.isNull("Image") ? 0 : jsonObj.getInt("Image"));
				
				//设置主题的推荐属性
				topic.setFeature(jsonObj.isNull("Feature") ? null : jsonObj.getString("Feature"));
				
				//得到群组的id
				topic.setGroupID(jsonObj.isNull("GroupID") ? 0 : jsonObj.getInt("GroupID"));
				//主题的状态
				topic.setStatus(jsonObj.isNull("Status") ? 0 : jsonObj.getInt("Status"));
					
				// getJSONObject throws if Group is not an object, and that throws away the whole
				// topic. A parsed group replaces the plain GroupID read above with the group's own
				// id.
				if(!jsonObj.isNull("Group")){ //当有Group字段时
					Group group = parseGroupJson(jsonObj.getJSONObject("Group").toString());
					
					if(group != null){
						// For a common group, the creator comes from the topic's own User entry.
						// For any other type, the group's creator is used instead.
						if(group.getType().equals("common")){ //如果是一个普通的群
							if(!jsonObj.isNull("User")){ //当有用户字段时
								User topicCreator = parseUserJson(jsonObj.getJSONObject("User").toString());
								if(topicCreator != null){
									//设置主题的创建者
									topic.setCreator(topicCreator);
									//设置主题创建者的id
									topic.setUserID(topicCreator.getId());	
								}			
							}		
						}else { //如果是一个综合的群
							//设置主题的创建者
							topic.setCreator(group.getCreator());
							//设置主题创建者的id
							topic.setUserID(group.getCreatorID());
						}	
						//设置主题的群组
						topic.setGroup(group);
						//设置主题群组的id
						topic.setGroupID(group.getId());
					}			
				}
				
				// This runs after the group branch, so a User entry that parses always replaces a
				// creator taken from the group. For a common group, the same User is parsed a
				// second time here.
				if(!jsonObj.isNull("User")){ //当有用户字段时
					User topicCreator = parseUserJson(jsonObj.getJSONObject("User").toString());
					if(topicCreator != null){
						//设置主题的创建者
						topic.setCreator(topicCreator);
						//设置主题创建者的id
						topic.setUserID(topicCreator.getId());	
					}			
				}
			} catch (Exception e) {
				// It catches Exception rather than only JSONException, so any failure in nested
				// group or user parsing also makes the topic null.
				topic = null;
				e.printStackTrace();
			}	
		}		
		return topic;
	}
	
	/**
	 * 获取类似：{"用户属性信息"} 格式Json
	 * @param jsonData json字符串(必须是json对象的格式，{})
	 * @return 用户对象，解析失败时返回null
	 */
	public static User parseUserJson(String jsonData){
		
		User user = null;

		if(jsonIsAvailable(jsonData)){ //如果获取jsonData可用
			try {
				// All five user fields are optional and default to 0 or null. Only a present value
				// that cannot be converted makes the user null.
				user = new User();
				JSONObject userJson = new JSONObject(jsonData);
				//用户的id
				user.setId(userJson.isNull("ID") ? 0 : userJson.getInt("ID"));
				//用户的名称
				user.setName(userJson.isNull("UserName") ? null : userJson.getString("UserName"));
				//用户的信息更新
				user.setUpdateInfo(userJson.isNull("InfoUpdate") ? 0 : userJson.getInt("InfoUpdate"));
				//用户的类型
				user.setType(userJson.isNull("Type") ? null : userJson.getString("Type"));
				//用户的个性签名
				user.setSignature(userJson.isNull("Signature") ? null : userJson.getString("Signature"));
			} catch (Exception e) {
				e.printStackTrace();
				user = null;
			}
		}
		return user;
	}
	
	/**
	 * 获取类似：[{},{}...]评论信息的属性
	 * @param jsonData json字符串(必须是json数组的格式，[{},{},...])
	 * @return 评论列表，没有数据或解析失败时返回null
	 */
	public static List<Comment> parseCommentJsonArray(String jsonData){
		
		boolean jsonIsAvailable = jsonIsAvailable(jsonData);
		
		List<Comment> list = null;

		if(jsonIsAvailable){ //如果获取jsonData可用
			list = new ArrayList<Comment>();
			
			try{
				JSONArray jsonArr  = new JSONArray(jsonData); //转换成json数组
				for(int i = 0; i < jsonArr.length(); i++){ //遍历json数组
					// Elements go through parseComment, which requires Content and CreateTime, so
					// comments missing either key are dropped without notice.
					Comment temp_comment = parseComment(jsonArr.get(i).toString());
					if(temp_comment != null){ //当返回的comment不为空
						list.add(temp_comment);
					}
				}
			
				if(list.size() <= 0){
					list = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			}
		}		
		return list;
	}
	
	/**
	 * 判断jsonData是否可用
	 * @return boolean:如果json字符串以 { 开始 以 } 结束，或者以[ 开始 以 ] 结束，
	 *                   则返回true, 否则返回false
	 */
	public static boolean jsonIsAvailable(String jsonData){
		// This is only a quick shape check, not a parse. The text must start and end with matching
		// braces or brackets and be longer than two characters. Example: {} and [] have length 2
		// and are rejected, [1] passes, and {"a":1} with a leading space fails because the text is
		// not trimmed. Text that passes can still be invalid JSON, which the parsers then reject.
		if(jsonData != null){
			if((jsonData.startsWith("{") && jsonData.endsWith("}") && jsonData.length() > 2)
					|| (jsonData.startsWith("[") && jsonData.endsWith("]") && jsonData.length() > 2)){		
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * 解析章节列表
	 * @param jsonData
	 * @return
	 */
	public static List<Chapter> parseChapeterJsonArray(int groupID, String jsonData) {
		
		List<Chapter> list = null;
		
		if(jsonIsAvailable(jsonData)){
			list = new ArrayList<Chapter>();
			
			try {
				JSONArray jsonArr  = new JSONArray(jsonData); //转换成json数组
				for(int i = 0; i < jsonArr.length(); i++){ //遍历json数组
					
					// groupID is not read from the JSON. Every chapter gets the caller's value as
					// its column id.
					Chapter temp_chapater = parseChapater(groupID, jsonArr.get(i).toString());
					if(temp_chapater != null){ //当返回的chapter不为空
						list.add(temp_chapater);
					}
				}
			} catch (Exception e) {
				list = null;
				e.printStackTrace();
			}
		}
		// Unlike most array parsers here, this one never turns an empty result into null. An array
		// where no chapter parses gives an empty list.
		return list;
	}
	
	/**
	 * 解析章节具体信息
	 * @param jsonData
	 * @return
	 */
	private static Chapter parseChapater(int groupID , String jsonData) {

		Chapter chapater = null;
		
		if(jsonIsAvailable(jsonData)){
			chapater = new Chapter();
			
			try {
				JSONObject jsonObj = new JSONObject(jsonData);
				
				// ID, CreateTime, Comment, Title and Image are required. Only Feature and Status
				// default to 0 when they are absent or null.
				chapater.setId(jsonObj.getInt("ID"));
				chapater.setCreateTime(jsonObj.getInt("CreateTime"));
				chapater.setFeature(jsonObj.isNull("Feature") ? 0 : jsonObj.getInt("Feature"));
				chapater.setColumnID(groupID);
				chapater.setReply(jsonObj.getInt("Comment"));
				chapater.setTitle(jsonObj.getString("Title"));
				chapater.setImg(jsonObj.getInt("Image"));
				
				chapater.setStatus(jsonObj.isNull("Status") ? 0 : jsonObj.getInt("Status"));
				
			} catch (Exception e) {
				chapater = null;
				e.printStackTrace();
			}
		}
		return chapater;
	}
	/**
	 * 解析当前登录用户的信息并保存到AppContext中
	 * @param jsonData json字符串(必须是json对象的格式，{})
	 * @return boolean:是否成功解析
	 */
	public static boolean parseOwnerJson(String jsonData){
		
		boolean jsonIsAvailable = jsonIsAvailable(jsonData);
		
		boolean isDone = false;

		if(jsonIsAvailable){ //如果获取jsonData可用
			// The owner is fetched before the try so the catch can reset it with clearInfo. That
			// wipes any fields already set before a required key failed.
			AppContext.Me me = AppContext.getInstance().getOwner();
			try{
				JSONObject jsonObj = new JSONObject(jsonData); //转换成json对象
							
				// UserName, Cent, Coin, ID, Unread, Type, Fave, Subscribe, Topic, Join and Create
				// are all required. If any one is missing, control goes to the catch and the
				// method returns false.
				me.setName(jsonObj.getString("UserName"));
				me.setCent(jsonObj.getInt("Cent"));
				me.setCoin(jsonObj.getInt("Coin"));
				me.setId(jsonObj.getInt("ID"));
				me.setUnread(jsonObj.getInt("Unread"));
				me.setType(jsonObj.getString("Type"));
				//如果没有该字段，则用户先前未修改过信息
				me.setInfoUpdate(jsonObj.isNull("InfoUpdate") ? 0 : jsonObj.getInt("InfoUpdate"));
				
				//用户的个性签名
				me.setSignature(jsonObj.isNull("Signature") ? null : jsonObj.getString("Signature"));
				
				me.setFavCount(jsonObj.getInt("Fave"));
				me.setSubscribeCount(jsonObj.getInt("Subscribe"));
				me.setTopicCount(jsonObj.getInt("Topic"));
				
				// Each group list is cleared before it is refilled, so groups from an earlier
				// parse do not stay. An empty Join array is [], which fails jsonIsAvailable, comes
				// back null, and leaves the list empty.
				List<Group> list = parseGroupJsonArray(jsonObj.get("Join").toString());
				me.getJoinGroups().clear(); //首先改变下状态
				if(list != null){ //如果有加入群
					me.getJoinGroups().addAll(list);
				}
				
				list = parseGroupJsonArray(jsonObj.get("Create").toString());
				me.getCreateGroups().clear(); //改变状态
				if(list != null){
					me.getCreateGroups().addAll(list);
				}
				// Reached only after every required key was read and both group lists were
				// replaced.
				isDone = true; //方法成功被完成
			
			} catch (JSONException e) {
				me.clearInfo();
				e.printStackTrace();
			}	
		}		
		return isDone;
	}

	public static OperationMsg parseOperationMsgJson(String jsonData){
		
		OperationMsg msg = null;

		if(jsonIsAvailable(jsonData)){ //如果获取jsonData可用
			msg = new OperationMsg();
			try {
				JSONObject json = new JSONObject(jsonData);
				// status and message are both required. If either is missing, the result is null.
				msg.setStatus(json.getInt("status"));
				msg.setMsg(json.getString("message"));
			} catch (Exception e) {
				msg = null;
				e.printStackTrace();
			}
		}
		return msg;
	}
	
	public static List<GoldComsumeOrder> parseGoldComsumeOrderJsonArray(String jsonData){
		
		List<GoldComsumeOrder> list = null;

		if(jsonIsAvailable(jsonData)){ //如果获取jsonData可用
			list = new ArrayList<GoldComsumeOrder>();
			
			try{
				JSONArray jsonArr  = new JSONArray(jsonData); //转换成json数组
				for(int i = 0; i < jsonArr.length(); i++){ //遍历json数组
					// Each element needs ID, Amount, CreateTime, Description, Type and UserID. An
					// element missing any of them is dropped, and an array with none left becomes
					// null.
					GoldComsumeOrder temp_order = parseGoldComsumeOrderJson(jsonArr.get(i).toString());
					if(temp_order != null){ //当返回的temp_order不为空
						list.add(temp_order);
					}
				}
			
				if(list.size() <= 0){
					list = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}		
		return list;
	}
	
	public static List<LeaveComsumeOrder> parseLeaveComsumeOrderJsonArray(String jsonData) {
		 List<LeaveComsumeOrder> list = null;

		if(jsonIsAvailable(jsonData)){ //如果获取jsonData可用
			list = new ArrayList<LeaveComsumeOrder>();
			
			try{
				JSONArray jsonArr  = new JSONArray(jsonData); //转换成json数组
				for(int i = 0; i < jsonArr.length(); i++){ //遍历json数组
					// Leave orders are read with exactly the same required keys as the gold
					// orders.
					LeaveComsumeOrder temp_order = parseLeavedComsumeOrderJson(jsonArr.get(i).toString());
					if(temp_order != null){ //当返回的temp_order不为空
						list.add(temp_order);
					}
				}
			
				if(list.size() <= 0){
					list = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}		
		return list;
	}
	
	public static List<GroupWealthOrder> parseGroupWealthOrderJsonArray(String jsonData) {
		List<GroupWealthOrder> list = null;

		if(jsonIsAvailable(jsonData)){ //如果获取jsonData可用
			list = new ArrayList<GroupWealthOrder>();
			
			try{
				JSONArray jsonArr  = new JSONArray(jsonData); //转换成json数组
				for(int i = 0; i < jsonArr.length(); i++){ //遍历json数组
					// Wealth orders need GroupID where the other two order kinds need UserID. Like
					// them, elements missing a field are skipped.
					GroupWealthOrder temp_order = parseGroupWealthOrderJson(jsonArr.get(i).toString());
					if(temp_order != null){ //当返回的temp_order不为空
						list.add(temp_order);
					}
				}
			
				if(list.size() <= 0){
					list = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}		
		return list;
	}
	
	
	private static GroupWealthOrder parseGroupWealthOrderJson(String jsonData) {
		
		GroupWealthOrder order = null;
		
		if(jsonIsAvailable(jsonData)){
			order = new GroupWealthOrder();
			
			try {
				JSONObject json = new JSONObject(jsonData);
				// All six fields are required. One missing key makes the order null, and the array
				// parser then skips it.
				order.setId(json.getInt("ID"));
				order.setAmount(json.getInt("Amount"));
				order.setCreateTime(json.getInt("CreateTime"));
				order.setDesc(json.getString("Description"));
				order.setType(json.getInt("Type"));
				order.setGroupID(json.getInt("GroupID"));
				
			} catch (Exception e) {
				order = null;
				e.printStackTrace();
			}
		}
		return order;
	}

	public static GoldComsumeOrder parseGoldComsumeOrderJson(String jsonData){
		
		GoldComsumeOrder order = null;
		
		if(jsonIsAvailable(jsonData)){
			order = new GoldComsumeOrder();
			
			try {
				JSONObject json = new JSONObject(jsonData);
				order.setId(json.getInt("ID"));
				order.setAmount(json.getInt("Amount"));
				order.setCreateTime(json.getInt("CreateTime"));
				order.setDesc(json.getString("Description"));
				order.setType(json.getInt("Type"));
				order.setUserID(json.getInt("UserID"));
				
			} catch (Exception e) {
				order = null;
				e.printStackTrace();
			}
		}
		return order;
	}
	
	public static LeaveComsumeOrder parseLeavedComsumeOrderJson(String jsonData){
		
		LeaveComsumeOrder order = null;
		
		if(jsonIsAvailable(jsonData)){
			order = new LeaveComsumeOrder();
			
			try {
				JSONObject json = new JSONObject(jsonData);
				order.setId(json.getInt("ID"));
				order.setAmount(json.getInt("Amount"));
				order.setCreateTime(json.getInt("CreateTime"));
				order.setDesc(json.getString("Description"));
				order.setType(json.getInt("Type"));
				order.setUserID(json.getInt("UserID"));
				
			} catch (Exception e) {
				order = null;
				e.printStackTrace();
			}
		}
		return order;
	}
	
	public static List<String> parseSensitiveWordsJson(String jsonData){
		
		boolean jsonIsAvailable = jsonIsAvailable(jsonData);
		
		List<String> list = null;

		if(jsonIsAvailable){ //如果获取jsonData可用
			list = new ArrayList<String>();
			
			try {
				
				JSONObject json = new JSONObject(jsonData);
				// The input is an object that holds the word list under sensitive, not a bare
				// array. getString reads each entry as text.
				JSONArray ja = json.getJSONArray("sensitive");
				
				for(int i = 0; i < ja.length(); i++){
					list.add(ja.getString(i));
				}
				
				// An empty sensitive array gives null, not an empty list.
				if(list.size() <= 0){
					list = null;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}		
		return list;
	}

	public static String parseAvailableUrlJson(String jsonData) {
		
		String url = null;
		
		if(jsonIsAvailable(jsonData)){
			
			try {
				JSONObject json = new JSONObject(jsonData);
				
				url = json.getString("api_url");
				
				// matches tests the whole string, so a URL that is empty or only whitespace is
				// turned into null. Example: a value of two spaces gives null, and any non-blank
				// value is returned unchanged.
				if(url.matches("\\s*|\t|\r|\n")){ //url不可用
					url = null;
				}
				
			} catch (Exception e) {
				// If getString throws, url was never assigned, so the method returns null without
				// a reset in the catch.
				e.printStackTrace();
			}
		}
		
		return url;
	}

	public static int parseUserUnread(String jsonData) {
		
		int unread = 0;
		
		if(jsonIsAvailable(jsonData)){
			
			try {
				JSONObject json = new JSONObject(jsonData);
				
				unread = json.getInt("Unread");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Any failure returns 0, the same value as a real unread count of zero, so callers cannot
		// tell the two apart.
		return unread;
	
	}

	public static List<User> parseUserArrayJson(String jsonData) {
		
		List<User> list = null;
		
		if(jsonIsAvailable(jsonData)){
			
			list = new ArrayList<User>();
			
			try {
				JSONArray ja = new JSONArray(jsonData);
				
				for(int i = 0; i < ja.length(); i++){
					User temp_user = parseUserJson(ja.get(i).toString());
					if(temp_user != null){
						list.add(temp_user);
					}
				}
				
				
			} catch (Exception e) {
				// Unlike the other array parsers, this catch keeps the users parsed before the
				// failure. The empty check that follows then turns a list with no users into null.
				e.printStackTrace();
			}
			if(list.size() <= 0){
				list = null;
			}
		}
		
		return list;
	}
	
	public static FeatureData parseFeatureJson(String jsonData){
	
		FeatureData data = null;
		
		if(jsonIsAvailable(jsonData)){
			data=new FeatureData();
			try{	
				JSONObject jo = new JSONObject(jsonData);					
			 
				// Feature, Hot, Group and Cewebrity must all be present, because get throws for a
				// missing key and the whole result becomes null. An empty or null section parses
				// to null and simply adds nothing to its list.
				List<Topic> tempList =parseTopicJsonArray(jo.get("Feature").toString());
				if(tempList != null){
					data.getFeatureList().addAll(tempList);
				}
				tempList = parseTopicJsonArray(jo.get("Hot").toString());
				if(tempList != null){
					data.getHotList().addAll(tempList);
				}
				List<Group> tempGroupList=parseGroupJsonArray(jo.get("Group").toString());
				if(tempGroupList != null){
					data.getGroupList().addAll(tempGroupList);
				}

				List<User> list=parseUserArrayJson(jo.get("Cewebrity").toString());
				if(list != null){
					data.getBigGuyList().addAll(list);
				}
			} catch (Exception e) {
				data = null;
				e.printStackTrace();
			}	
		}		
		return data;
	}
	
}
