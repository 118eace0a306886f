/*
 * Base for list screens that play ringtone files through the shared RingPlayer, with subclasses
 * supplying row count, file path and play state by position. playerClick toggles a row between
 * playing and paused and remembers that row's button, seek bar and progress in shared fields. It
 * then starts a polling loop on mHandler that moves the seek bar every 25 ms while the player
 * reports state 1. The activity listens to RingPlayer only between onResume and onPause, and
 * onPause also stops playback and the loop. Durations are read with a private MediaPlayer and
 * shown as mm:ss.
 */
package com.fenraNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.fenraNo.et.ExitAdActivity;
import com.fenraNo.record.RingPlayer;
import com.fenraNo.util.RingUtil;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;

public abstract class New_Base_Activity extends Activity implements RingPlayer.OnStateChangedListener {
	protected Animation animation_display, animation_hide;
	protected AdView adView;
	//文件夹后缀
	protected static final String MP3 = "MP3";
	protected static final String AMR = "AMR";
	//编辑，播放进度条
	protected static final int SEEK_BAR_MAX = 10000;
	protected int currentViewPos = -1;
	/**
	 * Row currently playing or paused; -1 until playerClick sets it.
	 */
	protected int currentPlayViewPos = -1;
	/**
	 * Last known seek bar progress in SEEK_BAR_MAX units; playback restarts from here and it
	 * returns to 0 when a row finishes.
	 */
	protected int currentPlayProgress = 0;
	/**
	 * Play button of the current row, whose background onStateChanged swaps.
	 */
	protected View currentBtnTitle = null;
	//播放进度条
	protected SeekBar currentPlaySeekBar = null;
	protected final Handler mHandler = new Handler();
	/**
	 * Starts true so the seek bar loop stays idle until onResume clears it.
	 */
	protected boolean mStopUiUpdate = true;
	protected int mFirstVisibleItem = 0;
	protected int mVisibleItemCount = 0;
	//包内铃声和外部铃声tag
	protected static final  int TAG_EXPAND = 1101,  TAG_PLAY = 1102 , TAG_CALL = 1103,  TAG_SMS = 1104 ;
	//通讯录，闹钟，收藏
	protected static final  int TAG_CONTACT = 1105, TAG_ALARM = 1106, TAG_COLLECT = 1107;
	protected static final  int TAG_CUT = 1108;
	public abstract int getDataSourceSize();
	public abstract String getObjectSavePath(int viewPosition);
	/**
	 * Row state as used here: -1 makes playerClick ignore the click, 1 is playing, 2 paused, 3
	 * finished.
	 */
	public abstract int getObjectState(int viewPosition);
	public abstract void setObjectState(int viewPosition, int state);
	/**
	 * Frame shown when there are no rows; changeViewState does nothing while it is null.
	 */
	RelativeLayout empyt_frame;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		animation_display = AnimationUtils.loadAnimation(this,
				R.anim.view_display);
		animation_hide = AnimationUtils.loadAnimation(this, R.anim.view_hide);
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * Opens the exit ad screen and finishes this one, so back does not simply return to the
	 * previous activity.
	 */
	private void exit() {
		Intent intent = new Intent();
		intent.setClass(this, ExitAdActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mStopUiUpdate = true;
		// Stopping playback and dropping the listener keeps player callbacks from touching this
		// screen's views while it is paused.
		RingPlayer.getShareRingPlayer().stopPlayback();
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registered before UI updates are enabled so state changes reach onStateChanged again.
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(this);
		mStopUiUpdate = false;
	}

	@Override
	protected void onDestroy() {
		// Releases the player used to read durations; getCurPlayerDuration must not run after
		// this.
		mMediaPlayer.release();
		super.onDestroy();
	}

	/***********************************************************************
	 * 排序功能 *
	 ***********************************************************************/
	class sortByTime implements Comparator<File> {

		@Override
		public int compare(File f1, File f2) {
			// Newest first: a file with a later lastModified gives a positive difference and sorts
			// earlier. Only the sign of the long is returned, so large gaps are never narrowed to
			// an int.
			long ldiff = f2.lastModified() - f1.lastModified();
			return ldiff > 0 ? 1 : ldiff == 0 ? 0 : -1;
		}

	}

	public void changeViewState(){
		if(empyt_frame != null){
			if(getDataSourceSize() < 1){
				empyt_frame.setVisibility(View.VISIBLE);
			}else{
				empyt_frame.setVisibility(View.GONE);
			}
		}
	}
	
	/*
	 * 文件是否存在
	 */
	public boolean fileExist(String strFilePath) {
		File file = new File(strFilePath);
		return file.exists();
	}

	/**
	 * One polling step; once mStopUiUpdate is true it skips updateSeekBar, which ends the chain of
	 * reposts.
	 */
	protected final Runnable mUpdateSeekBar = new Runnable() {

		@Override
		public void run() {
			if(!mStopUiUpdate){
				updateSeekBar();
			}
		}

	};

	/**
	 * While a seek bar is set and the player is in state 1, sets progress to playProgress times
	 * SEEK_BAR_MAX (0.4 gives 4000), saves it, and reposts itself 25 ms later. Any other state
	 * ends the loop.
	 */
	protected void updateSeekBar() {
		// 1 = playing
		if (currentPlaySeekBar != null
				&& RingPlayer.getShareRingPlayer().state() == 1) {
			currentPlaySeekBar
					.setProgress((int) (SEEK_BAR_MAX * RingPlayer
							.getShareRingPlayer().playProgress()));
			currentPlayProgress = currentPlaySeekBar.getProgress();
			mHandler.postDelayed(mUpdateSeekBar, 25);// 更新滑动条
		}
	}

	/*
	 * 获取播放器的播放时长
	 */
	protected MediaPlayer mMediaPlayer = new MediaPlayer();
	
	/**
	 * Prepares the file synchronously, reads its duration in milliseconds and resets the player
	 * for reuse, returning whole seconds (95400 ms gives 95). If setup fails, the catch blocks
	 * reset the player and 0 is returned.
	 */
	protected int getCurPlayerDuration(String strMP3File) {
		int iTotal = 0;
		Log.e("test", "getCurPlayerDuration path = "+strMP3File);
		try {
			mMediaPlayer.setDataSource(strMP3File);
			mMediaPlayer.prepare();
			iTotal = mMediaPlayer.getDuration();
			mMediaPlayer.reset();
			iTotal = iTotal / 1000;
		} catch (IllegalStateException e1) {
			mMediaPlayer.reset();
		} catch (IOException e1) {
			e1.printStackTrace();
			mMediaPlayer.reset();
		}
		return iTotal;
	}
	
	/**
	 * Only formats accepted by RingUtil.isSupportFormat open the editor, with the path as intent
	 * data and request code 1. Other files get an info dialog whose OK button only closes it.
	 */
	protected void startRingdroidEditor(String filename) {
        try {
        	if ( RingUtil.isSupportFormat( filename )){
        		Intent intent = new Intent( "android.intent.action.EDIT" , Uri.parse( filename));
        		intent.putExtra( "was_get_content_intent" , false );
        		intent.setClassName( "com.fenraNo" , "com.fenraNo.New_Cut_Edit_Activity" );
        		startActivityForResult( intent, 1 );
        	}else{
        		   new AlertDialog.Builder(New_Base_Activity.this).setTitle(getResources().getString(R.string.alteout)).setMessage(getResources().getString(R.string.bad_extension_error)+" .ogg ").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {  
        	            public void onClick(DialogInterface dialog, int whichButton){} } ).show();  
        	}
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/*
	 * 得到播放时长的格式
	 */
	protected String getCurPlayerDurationFormat(int iDuration) {
		// Seconds become minutes:seconds, each padded to two digits: 95 gives "01:35", 605 gives
		// "10:05", and minutes above 99 print in full.
		try {
			int i = iDuration / 60;
			int j = iDuration % 60;
			String sRing = "";
			if (i > 9) {
				sRing += i + ":";
			} else {
				sRing += "0" + i + ":";
			}
			if (j > 9) {
				sRing += j;
			} else {
				sRing += "0" + j;
			}
			return sRing;
		} catch (IllegalStateException e1) {
			mMediaPlayer.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * State 1 pauses the row. Any other state sets the row's file and starts playback from
	 * currentPlayProgress.
	 */
	protected void playerClick(int position, View btnTitle, View mainFrame,SeekBar seekBar) {
		Log.e("test", "playerClick position = " +position);
		int state = this.getObjectState(position);
		// An ignored click leaves the remembered row, button and seek bar unchanged.
		if (state == -1 || btnTitle == null|| mainFrame == null) {
			return;
		}
		currentBtnTitle = btnTitle;
		currentPlayViewPos = position;
		currentPlaySeekBar = seekBar;
		// 1 = playing, 2 = paused
		if (state == 1) {
			btnTitle.setBackgroundResource(R.drawable.btn_pause);
			this.setObjectState(position, 2);
			RingPlayer.getShareRingPlayer().pausePlayback();
			// Saved so the next start resumes at the paused spot.
			currentPlayProgress = currentPlaySeekBar.getProgress();
		} else {
			btnTitle.setBackgroundResource(R.drawable.btn_play);
			this.setObjectState(position, 1);
			RingPlayer.getShareRingPlayer().setPlayFile(this.getObjectSavePath(position));
			// Stored progress becomes a fraction again: 5000 starts at 0.5.
			RingPlayer.getShareRingPlayer().startPlayback(currentPlayProgress / (float) SEEK_BAR_MAX);
		}
		// Restarts the polling loop; it ends at once if the player is not yet in state 1.
		updateSeekBar();
	}

	@Override
	public void onStateChanged(int state) {
		Log.e("test", "============onStateChanged = "+state);
		if(currentBtnTitle != null){
			if (state == 1) {
				currentBtnTitle.setBackgroundResource(R.drawable.btn_pause);
			}else{
				currentBtnTitle.setBackgroundResource(R.drawable.btn_play);
			}
			// 3 = playback finished
			if(state == 3){
				this.setObjectState(currentPlayViewPos, state);
				currentPlayProgress = 0;
				if(currentPlaySeekBar != null){
					currentPlaySeekBar.setProgress(0);
				}
			}
		}
	}

	@Override
	public void onStartOnlinePlay() {
		
	}
	@Override
	public void onOnlinePlayStop() {
		
	}
	@Override
	public void onError(int errorId) {
		
	}
	
	/**
	 * Touching the bar pauses playback and marks the row paused. Releasing it restarts playback at
	 * the dropped position, marks the row playing and resumes the polling loop.
	 */
	protected final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener(){
		
		// Direction tracking with hysteresis: the anchor mProgress moves only after the drag
		// passes 500 units either way. With the anchor at 3000, progress 3600 marks forward, and
		// 3000 then marks backward because it is below 3100.
		private final int DELTA = 500;
		private int mProgress = 0;
		private boolean mPlayingAnimation = false;
		private boolean mForwardAnimation = true ;  //动画方向
		
		 public void onStopTrackingTouch(SeekBar seekBar) {
			 	Log.e("test", "onStopTrackingTouch seekBar.getProgress() = "+(seekBar.getProgress()/(float) SEEK_BAR_MAX));
	            RingPlayer.getShareRingPlayer().startPlayback( seekBar.getProgress()/(float) SEEK_BAR_MAX);
	            New_Base_Activity.this.setObjectState(currentPlayViewPos,1);
	            updateSeekBar();
	      }

	      public void onStartTrackingTouch(SeekBar seekBar) {
	    	  Log.e("test", "onStartTrackingTouch ...");
	    	  RingPlayer.getShareRingPlayer().pausePlayback();
	    	  New_Base_Activity.this.setObjectState(currentPlayViewPos,2);
	      		// Cleared so the first user change of the next drag resets the anchor and
	      		// direction.
	      		mPlayingAnimation = false;
	      }

	      public void onProgressChanged( SeekBar seekBar,int progress, boolean fromUser){
	    	  if ( fromUser ){
	    		  Log.e("test", "onProgressChanged = "+progress);
	    		  if(!mPlayingAnimation){
	    			  mForwardAnimation = true;
	    			  mPlayingAnimation = true;
	    			  mProgress = progress;
	    		  }
	    		  if(progress >= (mProgress + DELTA) ){
	    			  if(!mForwardAnimation){
	    				  mForwardAnimation = true;
	    			  }
	    			  mProgress = progress;
	    		  }else if(progress < (mProgress - DELTA)){
	    			  if(mForwardAnimation){
	    				  mForwardAnimation = false;
	    			  }
	    			  mProgress = progress;
	    		  }
	    	  }
	      }
	};
}
