/*
 * Holds the fields shared by every ledger line; the gold, leaf and group-wealth subclasses each
 * add only the ID of whose ledger the line belongs to.
 */
package dorbetro.qngoo.bean;

/**
 * A line of a ledger: the owner's coins or leaves, or a group's wealth.
 */
public class ComsumeOrder {
	int id;
	int amount;
	int createTime;
	String desc;
	int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
