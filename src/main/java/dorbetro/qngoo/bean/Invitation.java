package dorbetro.qngoo.bean;

/**
 * Fields are package-private, so only code in this package reads or sets them.
 */
public class Invitation {
	//接受者
	User user;
	//信息
	String content;
	//信息时间
	int time;
}
