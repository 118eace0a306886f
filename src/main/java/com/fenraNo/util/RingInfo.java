package com.fenraNo.util;

/**
 * A ring of the ring server, as the search list shows it.
 */
public class RingInfo {
	public String strTitle; // file name
	public String ringUrl; // server + the ring's path
	public String strDir; // where its download is kept
	public int iDuration; // seconds
	public long lFilesize; // KB
	public int mState = 0; // 0 idle, 1 playing, 2 paused, 3 finished
	public boolean bExpandMode = false;
}
