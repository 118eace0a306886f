/*
 * Wraps a single MediaPlayer shared through getShareRingPlayer and reports changes to one
 * listener. startPlayback prepares a local file synchronously, while onlinePlay prepares a stream
 * asynchronously and starts it in onPrepared; both build a fresh MediaPlayer through newPlayer,
 * which releases the old one. setState notifies only on an actual change, clear resets without
 * notifying, and fail releases the player, returns to 0 and calls onError.
 */
package com.fenraNo.record;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * The one player the ring lists share, over MediaPlayer. Its state is 0 idle, 1 playing,
 * 2 paused or 3 finished.
 */
public class RingPlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface OnStateChangedListener {
		void onStateChanged(int state);

		void onStartOnlinePlay();

		void onOnlinePlayStop();

		void onError(int errorId);
	}

	private static RingPlayer sShareRingPlayer;
	private MediaPlayer mPlayer = null;
	private String mPlayFile = null;
	// The source mPlayer was prepared with.
	private String mDataSource = null;
	private boolean mOnline = false;
	/**
	 * The fraction onPrepared seeks to, kept from onlinePlay until the stream is ready.
	 */
	private float mStartFraction = 0;
	private int mState = 0;
	private OnStateChangedListener mListener = null;

	public static synchronized RingPlayer getShareRingPlayer() {
		if (sShareRingPlayer == null) {
			sShareRingPlayer = new RingPlayer();
		}
		return sShareRingPlayer;
	}

	public int state() {
		return mState;
	}

	public void setPlayFile(String path) {
		mPlayFile = path;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Plays the play file from that fraction of it. A paused player of the same file resumes
	 * there without being prepared again.
	 */
	public void startPlayback(float fraction) {
		try {
			// Only a paused player of the same source resumes; an idle or finished player, or
			// another file, is built and prepared again.
			if (mPlayer == null || mState != 2 || !mPlayFile.equals(mDataSource)) {
				newPlayer(mPlayFile);
				mOnline = false;
				mPlayer.prepare();
			}
			// Example: a fraction of 0.25 in a 60000 ms file seeks to 15000 ms.
			mPlayer.seekTo((int) (fraction * mPlayer.getDuration()));
			mPlayer.start();
			setState(1);
		} catch (Exception e) {
			fail(e);
		}
	}

	/**
	 * Prepares the stream at url asynchronously, then plays it from that fraction.
	 */
	public void onlinePlay(String url, float fraction) {
		mPlayFile = url;
		mOnline = true;
		mStartFraction = fraction;
		try {
			newPlayer(url);
			mPlayer.setOnPreparedListener(this);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			fail(e);
		}
	}

	public void pausePlayback() {
		if (mPlayer != null && mState == 1) {
			mPlayer.pause();
			setState(2);
		}
	}

	public void stopPlayback() {
		release();
		setState(0);
	}

	// Stops without telling the listener.
	public void clear() {
		release();
		mState = 0;
	}

	/**
	 * How far playback is, from 0 to 1.
	 */
	public float playProgress() {
		if (mPlayer == null || mPlayer.getDuration() <= 0) {
			return 0;
		}
		return mPlayer.getCurrentPosition() / (float) mPlayer.getDuration();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Callbacks from a player that newPlayer has already replaced are ignored.
		if (mp != mPlayer) {
			return;
		}
		mp.seekTo((int) (mStartFraction * mp.getDuration()));
		mp.start();
		setState(1);
		if (mListener != null) {
			mListener.onStartOnlinePlay();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != mPlayer) {
			return;
		}
		setState(3);
		// Only streams report onOnlinePlayStop; local files just move to state 3.
		if (mOnline && mListener != null) {
			mListener.onOnlinePlayStop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == mPlayer) {
			fail(new Exception("media error " + what + "/" + extra));
		}
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	private void newPlayer(String source) throws Exception {
		release();
		mPlayer = new MediaPlayer();
		mDataSource = source;
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setDataSource(source);
	}

	private void fail(Exception e) {
		Log.e("test", "RingPlayer error: " + e);
		release();
		setState(0);
		if (mListener != null) {
			mListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void setState(int state) {
		// Repeated calls with the same state send no callback.
		if (state != mState) {
			mState = state;
			if (mListener != null) {
				mListener.onStateChanged(state);
			}
		}
	}
}
