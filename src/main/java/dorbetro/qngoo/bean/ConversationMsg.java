/*
 * One chat message holding a user, an int time, the text and a type string, for which TYPE_ME and
 * TYPE_OTHER are the provided values.
 */
package dorbetro.qngoo.bean;

public class ConversationMsg {
	public static String TYPE_ME = "ME";
	public static String TYPE_OTHER = "OTHER";
	User user;
	int time;
	String content;
	String type; //Me or other

	public ConversationMsg() {

	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
