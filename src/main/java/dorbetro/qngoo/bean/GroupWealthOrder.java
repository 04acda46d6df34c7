/*
 * Adds the ID of the group whose wealth ledger this line belongs to.
 */
package dorbetro.qngoo.bean;

/**
 * A line of a group's wealth ledger.
 */
public class GroupWealthOrder extends ComsumeOrder {
	int groupID;

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}
}
