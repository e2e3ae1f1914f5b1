/*
 * A mutable holder for one play-history row. DatabaseManager.saveRecord copies every field into
 * the record-table column of the same name, except that lastPosition goes into last_position.
 */
package com.selrotia.jplayercore.bean;

/**
 * One video's play history: the day it was watched, where it stopped and at which quality.
 */
public class Record {
	/**
	 * This is the row's primary key, so saving again with the same value replaces the earlier row
	 * instead of adding one.
	 */
	private int column_id;
	/**
	 * Stored as given; VideoPlayerActivityTest expects midnight of the viewing day, in
	 * milliseconds.
	 */
	private long time;
	private long lastPosition;
	private int qc;
	private String mins;
	private String title;
	private String pic;
	private String add_time;

	public int getColumn_id() {
		return column_id;
	}

	public void setColumn_id(int column_id) {
		this.column_id = column_id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(long lastPosition) {
		this.lastPosition = lastPosition;
	}

	public int getQc() {
		return qc;
	}

	public void setQc(int qc) {
		this.qc = qc;
	}

	public String getMins() {
		return mins;
	}

	public void setMins(String mins) {
		this.mins = mins;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}
