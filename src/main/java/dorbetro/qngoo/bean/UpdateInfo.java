/*
 * Holds the release, version, change log and download address of the newest version as four plain
 * strings, set and read through accessors with no parsing, comparing or checking.
 */
package dorbetro.qngoo.bean;

/**
 * The latest version that the update address reports.
 */
public class UpdateInfo {
	String release;
	String version;
	String updateLog;
	String updateUrl;

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

}
