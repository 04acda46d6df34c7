/*
 * Adds the ID of the user whose coin ledger this line belongs to.
 */
package dorbetro.qngoo.bean;

/**
 * A line of the owner's coin ledger.
 */
public class GoldComsumeOrder extends ComsumeOrder {
	int userID;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}
}
