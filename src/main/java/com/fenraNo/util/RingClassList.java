package com.fenraNo.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A server's category list as cached under its md5, with the time it was fetched.
 */
public class RingClassList implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 24 h in milliseconds: 86,400,000.
	 */
	private static final long ONE_DAY = 24L * 60 * 60 * 1000;
	public String md5;
	public ArrayList<RingClass> ringInfoList = new ArrayList<RingClass>();
	public boolean downStatus = true;
	/**
	 * 0 makes a list that was never stamped count as out of date at once.
	 */
	public long updateDate = 0;

	public RingClassList(String md5) {
		this.md5 = md5;
	}

	public void setUpdateDate() {
		updateDate = System.currentTimeMillis();
	}

	/**
	 * True once the list is older than a day.
	 */
	public boolean isUpdate() {
		return System.currentTimeMillis() - updateDate > ONE_DAY;
	}
}
