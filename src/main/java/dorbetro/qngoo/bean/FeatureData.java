/*
 * Bundles two topic lists, a group list and a user list, each made empty in the constructor so no
 * getter returns null. Getters hand out the live lists for callers to fill, and clear and isEmpty
 * act on all four together.
 */
package dorbetro.qngoo.bean;

import java.util.ArrayList;
import java.util.List;

/**
 *		具体到编辑推荐内的（话题，用户，圈子）
 */
public class FeatureData {
	List<Topic> featureList;
	List<Group> groupList;
	List<Topic> hotList;
	List<User> bigGuyList;
	public FeatureData() {
		featureList=new ArrayList<Topic>();
		groupList=new ArrayList<Group>();
		hotList=new ArrayList<Topic>();
		bigGuyList=new ArrayList<User>();
	}

	public List<Topic> getFeatureList() {
		return featureList;
	}

	public List<Group> getGroupList() {
		return groupList;
	}

	public List<Topic> getHotList() {
		return hotList;
	}

	public List<User> getBigGuyList() {
		return bigGuyList;
	}

	public void clear(){
		featureList.clear();
		groupList.clear();
		hotList.clear();
		bigGuyList.clear();
	}

	/**
	 * True only when every list is empty; a single user in bigGuyList makes it false.
	 */
	public boolean isEmpty(){
		return featureList.isEmpty()&&groupList.isEmpty()
				&&hotList.isEmpty()
				&&bigGuyList.isEmpty();
	}
}
