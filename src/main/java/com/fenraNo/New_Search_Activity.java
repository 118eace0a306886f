/*
 * Shows ringtone search results in a list and lets the user preview each ringtone, download it,
 * set it as call, notification, alarm or contact ringtone, or open it in an editor. Search intents
 * arrive in handleIntent. ACTION_SEARCH queries RingDictProvider on a background task and
 * ACTION_VIEW queries the intent's URI directly. Both fill tmpList through getData and post a
 * message to myHandler, which copies the list into mList with changeDataSource and rebuilds the
 * adapter. Preview goes through the shared RingPlayer, and the activity tracks it in
 * currentPlayViewPos, the cached current* row views, Online_Play_State and each RingInfo.mState,
 * which is set to 1 while playing, 2 on pause, 3 on stop or error and 0 when reset. Downloads are
 * keyed by URL in downloaders and report progress to downHandler by list position.
 */
package com.fenraNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fenraNo.net.download.MyDownloader;
import com.fenraNo.record.RingPlayer;
import com.fenraNo.search.RingDictProvider;
import com.fenraNo.util.MusicUtil;
import com.fenraNo.util.RingInfo;
import com.fenraNo.util.RingtoneSetting;
import com.fenraNo.util.ServerInfoList;
import com.fenraNo.util.ViewExpandAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements the RingPlayer listener so the shared player reports state changes, online start and
 * stop, and errors back here. The listener is registered in onResume and onNewIntent and removed
 * in onPause.
 */
public class New_Search_Activity extends Activity implements
		RingPlayer.OnStateChangedListener {
	private ListView listView;
	private TextView mTextView;
	private NewNetworkAdapter mAdapter;
	Button btn_clear;
	AutoCompleteTextView searchTextView;
	Drawable playDrawable, pauseDrawable;
	/**
	 * resultLayout stays hidden until a search result is delivered. empyt_frame is shown when the
	 * result list is empty.
	 */
	RelativeLayout resultLayout, empyt_frame;
	/**
	 * searchString is written back into the search box after results load. searchResultString is
	 * the summary text shown in mTextView.
	 */
	String searchString = "", searchResultString = "";
	/**
	 * Holds the latest query result. getData replaces it with the list built from the cursor, and
	 * changeDataSource copies it into mList, so the adapter never shares this list object.
	 */
	List<RingInfo> tmpList = new ArrayList<RingInfo>();

	/**
	 * myHandler codes that rebind the list. CHANGE_SOURCE_TAG also reveals resultLayout and
	 * chooses the empty frame; CHANGE_SOURCE_TAG2 only rebinds and sets the texts.
	 */
	private static final int CHANGE_SOURCE_TAG = 1021;
	private static final int CHANGE_SOURCE_TAG2 = 1022;
	/**
	 * Integer tags stored on row buttons in getView and read back in buttonListener.onClick to
	 * choose the action for the button that was pressed.
	 */
	private static final int TAG_EXPAND = 1101;
	private static final int TAG_PLAY = 1102;
	private static final int TAG_CALL = 1103;
	private static final int TAG_SMS = 1104;
	private static final int TAG_CONTACT = 1105;
	private static final int TAG_ALARM = 1106;
	private static final int TAG_COLLECT = 1107;
	private static final int TAG_CUT = 1108;
	/**
	 * Message codes handed to each MyDownloader so that its progress and error messages can be
	 * told apart in downHandler.
	 */
	private static final int DOWNLOAD_UPDATE = 1300;
	private static final int DOWNLOAD_UPDATE_ERROR = 1301;
	/**
	 * Values of Online_Play_State. Loading is set while a stream is starting and turns into Start
	 * once updateSeekBar sees positive progress. OnFinish makes the next resume in playerClick go
	 * through onlinePlay.
	 */
	private static final int ONLINE_PLAY_Cancel = 1200;
	private static final int ONLINE_PLAY_OnPrepared = 1201;
	private static final int ONLINE_PLAY_OnFinish = 1202;
	private static final int ONLINE_PLAY_Idle = 1203;
	private static final int ONLINE_PLAY_Start = 1204;
	private static final int ONLINE_PLAY_Pause = 1205;
	private static final int ONLINE_PLAY_Loading = 1206;

	private final int TAG_SHOW_NET_DIALOG = 1212; // 客户端网络连接等待
	private final int TAG_DISM_DIALOG = 1213; // 客户端网络连接取消
	private final int TAG_SHOW_ONLINEPLAY_DIALOG = 1211; // 载入音乐等待
	/**
	 * True when the current preview streams from ringUrl instead of playing the local file at
	 * strDir.
	 */
	boolean isOnlinePlay = false;

	private Dialog progressDialog = null, onlinePlayDialog = null;
	private String baseDownUrl = "", ringClassName = "";
	/**
	 * currentViewPos is the row whose footer was last toggled. currentPlayViewPos is the row being
	 * previewed, with -1 for none. currentPlayProgress is the last seek position in
	 * 0..SEEK_BAR_MAX and is used to resume after a pause.
	 */
	private int currentViewPos = -1, currentPlayViewPos = -1,
			currentPlayProgress = 0;
	/**
	 * Views of the row that is playing, cached so that player callbacks can update them. getView
	 * re-captures them whenever it rebinds that position.
	 */
	private View currentBtnTitle = null;
	private SeekBar currentPlaySeekBar = null;
	private RelativeLayout currentPlayOnlinelayout = null;
	public static final String baseUrl = "";

	/**
	 * mHandler drives the seek bar loop in mUpdateSeekBar. mStopUiUpdate stays true until
	 * changeDataSource has installed an adapter, and it blocks that loop while set.
	 */
	private final Handler mHandler = new Handler();
	private boolean mStopUiUpdate = true;
	/**
	 * Active downloads keyed by URL, so that a URL already downloading is not started again. An
	 * entry is removed on completion or error, and the whole map is cleared in handleIntent and
	 * onDestroy.
	 */
	private final Map<String, MyDownloader> downloaders = new HashMap<String, MyDownloader>();
	Button btnCancel_online;

	private boolean isOnline = true;
	// 当前第一个可见的item
	private int mFirstVisibleItem = 0;
	// 单屏中item个数
	private int mVisibleItemCount = 0;
	/**
	 * Starts at Idle. stopOnlinePlay returns it to Idle, and the player callbacks move it to
	 * OnFinish.
	 */
	private int Online_Play_State = ONLINE_PLAY_Idle;
	public static boolean isRun = true;
	// 动画效果
	Animation animation_display, animation_hide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		animation_display = AnimationUtils.loadAnimation(this,
				R.anim.view_display);
		animation_hide = AnimationUtils.loadAnimation(this, R.anim.view_hide);

		setContentView(R.layout.new_search_list);
		// initView must run before handleIntent, which uses progressDialog, searchTextView and
		// listView.
		initView();
		handleIntent(getIntent());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback and detaches the listener while the activity is paused. onResume
		// re-attaches the listener.
		mStopUiUpdate = true;
		RingPlayer.getShareRingPlayer().stopPlayback();
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
	}

	// 播放器状态监听
	@Override
	public void onStateChanged(int state) {
		Log.e("test", "============onStateChanged = " + state);
		// Without a cached play button there is no row to update, so the callback is ignored until
		// a row has been selected.
		if (currentBtnTitle == null)
			return;
		// Only state 1 shows the pause icon. Every other state shows the play icon.
		if (state == 1) {
			currentBtnTitle.setBackgroundDrawable(pauseDrawable);
		} else
			currentBtnTitle.setBackgroundDrawable(playDrawable);

		// State 3 ends the preview. It marks OnFinish, records the state on the ring and rewinds
		// the saved progress and the seek bar to 0.
		if (state == 3) {
			Online_Play_State = ONLINE_PLAY_OnFinish;
			RingInfo ring = getElement(currentPlayViewPos);
			if (ring != null) {
				ring.mState = state;
				currentPlayProgress = 0;
				if (currentPlaySeekBar != null) {
					currentPlaySeekBar.setProgress(0);
				}
			}
		}
		// While a stream is still loading, the button keeps the pause icon even though the player
		// reports a state that is not 1.
		if (Online_Play_State == ONLINE_PLAY_Loading)
			currentBtnTitle.setBackgroundDrawable(pauseDrawable);
	}

	@Override
	public void onStartOnlinePlay() {
		// Starts the seek bar polling through updateSeekBar. Message 199 has no case in myHandler,
		// so its only effect is that myHandler dismisses both dialogs.
		RingInfo ring = getElement(currentPlayViewPos);
		if (ring != null) {
			Log.e("test", "onStartOnlinePlay ... ");
			ring.mState = 1;
			currentPlayProgress = 0;
			if (currentPlaySeekBar != null) {
				currentPlaySeekBar.setProgress(0);
			}

			updateSeekBar();
			myHandler.sendEmptyMessage(199);
		}
	}

	@Override
	public void onOnlinePlayStop() {
		// Same bookkeeping as state 3 in onStateChanged, but the button icon is left as it is.
		RingInfo ring = getElement(currentPlayViewPos);
		if (ring != null) {
			Log.e("test", "onOnlinePlayStop ... ");
			ring.mState = 3;
			currentPlayProgress = 0;
			Online_Play_State = ONLINE_PLAY_OnFinish;
			if (currentPlaySeekBar != null) {
				currentPlaySeekBar.setProgress(0);
			}
		}
	}

	@Override
	public void onError(int error) {
		Log.e("test", "@@@@@  onError = " + error);
		RingInfo ring = getElement(currentPlayViewPos);
		if (ring != null) {
			Log.e("test", "onStartOnlinePlay ... ");
			ring.mState = 3;
			currentPlayProgress = 0;
			Online_Play_State = ONLINE_PLAY_OnFinish;
			if (currentPlaySeekBar != null) {
				currentPlaySeekBar.setProgress(0);
			}
			// Closes the loading dialog, shows the network error and then lets stopOnlinePlay
			// return the row to its idle layout if it is on screen.
			if (onlinePlayDialog != null)
				onlinePlayDialog.dismiss();
			Toast.makeText(this, getString(R.string.netrequesterror),
					Toast.LENGTH_LONG).show();

			stopOnlinePlay(currentPlayViewPos);
		}
	}

	private void initView() {
		playDrawable = getResources().getDrawable(R.drawable.btn_play);
		pauseDrawable = getResources().getDrawable(R.drawable.btn_pause);
		mTextView = (TextView) findViewById(R.id.text);
		listView = (ListView) findViewById(R.id.lv_list);
		searchTextView = (AutoCompleteTextView) findViewById(R.id.search_edit);
		resultLayout = (RelativeLayout) findViewById(R.id.resultLayout);
		// Both result views start hidden. myHandler or clearData reveals them.
		resultLayout.setVisibility(View.GONE);
		empyt_frame = (RelativeLayout) findViewById(R.id.empyt_frame);
		empyt_frame.setVisibility(View.GONE);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearData();
			}
		});

		searchTextView.setFocusableInTouchMode(true);
		// Focusing or tapping the search box opens the system search UI through onSearchRequested
		// instead of editing the text in place.
		searchTextView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.e("test", "searchTextView onFocusChange hasFocus = "
						+ hasFocus);
				if (hasFocus)
					onSearchRequested();
			}
		});
		searchTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("test", "searchTextView onClick...");
				onSearchRequested();
			}
		});

		progressDialog = RingtoneApp.createLoadingDialog(this, getResources()
				.getString(R.string.netwaiting));
		// Cancelling the wait dialog does nothing more. The search task still posts its result,
		// and myHandler dismisses the dialog again.
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.new_process_dialog, null);
		onlinePlayDialog = RingtoneApp.createLoadingDialog2(this, dialogView,
				getResources().getString(R.string.online_play_waiting));
		// Cancelling the online-play dialog and pressing its negative button both stop the stream
		// of the current row.
		onlinePlayDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.e("test", "onlinePlayDialog onCancel....");
				stopOnlinePlay(currentPlayViewPos);
			}
		});
		btnCancel_online = (Button) dialogView
				.findViewById(R.id.dialog_negative_button);
		btnCancel_online.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onlinePlayDialog.dismiss();
				Log.e("test", "onlinePlayDialog dismiss....");
				stopOnlinePlay(currentPlayViewPos);
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View parentView,
					int pos, long arg3) {
				// A tap on the row that is already previewing is ignored; its play button handles
				// pause and resume through playerClick.
				if (parentView == null || currentPlayViewPos == pos)
					return;
				mediaPlayerInPosition(pos, parentView); // 播放／暂停
			}
		});
	}

	/**
	 * Shows an empty result. changeDataSource also stops playback and forgets the current row.
	 */
	private void clearData() {
		resultLayout.setVisibility(View.GONE);
		tmpList.clear();
		changeDataSource(tmpList);
		empyt_frame.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onSearchRequested() {
		// The typed text becomes the initial query and is also passed in the app search data under
		// "data". With globalSearch false, the search stays within this activity's searchable.
		String text = searchTextView.getText().toString();
		Bundle bundle = new Bundle();
		bundle.putString("data", text);
		startSearch(text, false, bundle, false);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-attaches the listener that onPause removed.
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.e("test", "onNewIntent ...");
		// The listener is set again before a reused activity handles a new search intent.
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(this);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		Log.e("test", "handleIntent ... ");
		// Pending downloads are dropped before new results are shown, because downHandler finds
		// rows by list position and the new list would give those positions different rings.
		clearDownloadTask();
		// ACTION_VIEW carries a data URI that is queried on this thread. getData with selectType
		// false then uses the first result's title as the search text.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			searchTextView.setFocusable(false);
			Uri uri = intent.getData();
			Log.e("test", "uri = " + uri.toString());
			Cursor cursor = managedQuery(uri, null, null, null, null);
			// 解析查询结果
			getData(cursor, "test", false);
			// 数据填充到listview中
			myHandler.sendEmptyMessage(CHANGE_SOURCE_TAG2);
		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// ACTION_SEARCH empties the list, shows the wait dialog and runs the query on
			// SearchAsyncTask. The dialog is dismissed when the task's message reaches myHandler.
			clearData();
			progressDialog.show();
			final String query = intent.getStringExtra(SearchManager.QUERY);
			Log.e("test", "query = " + query);
			searchString = query;
			searchTextView.setFocusable(false);
			SearchAsyncTask asyncTask = new SearchAsyncTask();
			asyncTask.execute(query);
		}
	}

	// 按返回键
	public void onBackPressed() {
		finish();
	}

	private void clearDownloadTask() {
		// Each downloader is cleared before the map is emptied, so that none of them keeps running
		// after its entry is gone.
		Iterator iter = downloaders.entrySet().iterator();
		while (iter.hasNext()) {
			Entry entry = (Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			Log.e("test", "clear MyDownloader = " + key.toString());
			if (val instanceof MyDownloader) {
				MyDownloader down = (MyDownloader) val;
				if (down != null)
					down.clear();
			}
		}
		downloaders.clear();
	}

	@Override
	public void onDestroy() {
		// The dialogs are dismissed before the activity goes away, then the pending downloads are
		// cleared.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (onlinePlayDialog != null && onlinePlayDialog.isShowing())
			onlinePlayDialog.dismiss();
		clearDownloadTask();
		mMediaPlayer.release();
		super.onDestroy();
	}

	private void getData(Cursor cursor, String query, boolean selectType) {
		// A null cursor leaves tmpList as it was and only sets the no-results summary with the
		// query.
		if (cursor == null)
			searchResultString = getString(R.string.no_results, query);
		else {
			// Clears the previous list object before it is replaced. mList holds its own copy, so
			// the rows on screen are not affected.
			tmpList.clear();
			tmpList = MusicUtil.getRingInfos(cursor,
					ServerInfoList.getFirstServer());
			int count = cursor.getCount();
			// For example, 3 rows for the query rain give the search_results plural for 3
			// formatted with 3 and rain.
			searchResultString = getResources().getQuantityString(
					R.plurals.search_results, count, count, query);
			// selectType true, which the search task passes, keeps the typed query. Otherwise the
			// first title without ".mp3" becomes the search text, so Rain.mp3 gives Rain.
			if (!selectType && tmpList.size() > 0) {
				// 从搜索列表中选取
				searchString = tmpList.get(0).strTitle.replace(".mp3", "");
				searchResultString = getResources().getQuantityString(
						R.plurals.search_results, count, count, searchString);
			}
		}
	}

	private void initParam() {
		// Forgets the playing row so that callbacks do not touch views of the old adapter.
		// currentViewPos, mVisibleItemCount and Online_Play_State are not reset here.
		mFirstVisibleItem = 0;
		currentPlayViewPos = -1;
		currentPlayProgress = 0;
		currentBtnTitle = null;
		currentPlaySeekBar = null;
	}

	// 停止播放并用新数据重建列表
	private void changeDataSource(List<RingInfo> list) {
		// A null list leaves the current list, adapter and playback as they are.
		if (list != null) {
			// Blocking UI updates and stopping the player first keeps the seek bar loop from
			// writing into rows that are about to be discarded. The flag is cleared once the new
			// adapter is set.
			mStopUiUpdate = true;
			RingPlayer.getShareRingPlayer().stopPlayback();
			initParam();
			if (mAdapter != null) {
				listView.setAdapter(null);
				mAdapter = null;
			}
			// mList gets a copy of the elements, so that later clearing or replacing tmpList in
			// getData does not empty the adapter's data.
			mList.clear();
			mList.addAll(list);
			mAdapter = new NewNetworkAdapter(listView);
			listView.setAdapter(mAdapter);
			// This count is read again from getChildCount by every helper that walks the visible
			// rows.
			mVisibleItemCount = listView.getChildCount();
			mStopUiUpdate = false;
		}
	}

	/**
	 * Runs the provider query with the search text as the only selection argument. Success posts
	 * CHANGE_SOURCE_TAG and any exception posts 0; myHandler handles both and dismisses the wait
	 * dialog.
	 */
	private class SearchAsyncTask extends AsyncTask<String, Void, Object> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Object doInBackground(String... params) {
			try {
				final String query = params[0];
				Log.e("test", "query = " + query);
				Cursor cursor = managedQuery(RingDictProvider.CONTENT_URI, null,
						null, new String[] { query }, null);
				// selectType true keeps the user's query as searchString.
				getData(cursor, query, true);
				myHandler.sendEmptyMessage(CHANGE_SOURCE_TAG);
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(0);
			}
			return null;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}

	private final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message, whatever its code, first dismisses both dialogs. Posting codes
			// without a case, such as 99 and 199, therefore just closes them.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (onlinePlayDialog != null && onlinePlayDialog.isShowing()) {
				onlinePlayDialog.dismiss();
			}

			switch (msg.what) {
			case 0:
				Toast.makeText(New_Search_Activity.this,
						getString(R.string.netrequesterror), Toast.LENGTH_LONG)
						.show();
				break;
			case 1:
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(New_Search_Activity.this,
						getString(R.string.lastpage), Toast.LENGTH_SHORT)
						.show();
				break;
			case CHANGE_SOURCE_TAG:
				resultLayout.setVisibility(View.VISIBLE);
				// The empty frame is shown only when the query returned no rings.
				if (tmpList.size() < 1)
					empyt_frame.setVisibility(View.VISIBLE);
				else
					empyt_frame.setVisibility(View.GONE);

				changeDataSource(tmpList);
				mTextView.setText(searchResultString);
				searchTextView.setText(searchString);
				break;
			case CHANGE_SOURCE_TAG2:
				changeDataSource(tmpList);
				mTextView.setText(searchResultString);
				searchTextView.setText(searchString);
				break;
			case TAG_SHOW_NET_DIALOG:
				if (progressDialog != null && !progressDialog.isShowing())
					progressDialog.show();
			case TAG_SHOW_ONLINEPLAY_DIALOG:
				if (onlinePlayDialog != null && !onlinePlayDialog.isShowing())
					onlinePlayDialog.show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Adapter over mList. It registers itself as the list's scroll listener so that
	 * mFirstVisibleItem and mVisibleItemCount track the visible window. The hide helpers and
	 * downHandler use that window to map a list position to listView.getChildAt(position -
	 * mFirstVisibleItem).
	 */
	class NewNetworkAdapter extends BaseAdapter implements OnScrollListener {
		ListView baseListView;
		/**
		 * Holder of the row bound most recently, overwritten on every getView call.
		 */
		private ViewHolder holder;

		public NewNetworkAdapter(ListView lstView) {
			baseListView = lstView;
			baseListView.setOnScrollListener(this);
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		public Object getItem(int iIndex) {
			return getElement(iIndex);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// New rows inflate the layout and cache their child views in a ViewHolder stored as
			// the row tag. Recycled rows take the holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(New_Search_Activity.this)
						.inflate(R.layout.new_network_rm_list_item, null);
				holder.img_title = (ImageView) convertView
						.findViewById(R.id.img_title);
				holder.btn_title = (Button) convertView
						.findViewById(R.id.btn_title);
				holder.btn_tool = (Button) convertView
						.findViewById(R.id.btn_tool);
				holder.tv_ringname = (TextView) convertView
						.findViewById(R.id.tv_ringname);
				holder.tv_ringtime = (TextView) convertView
						.findViewById(R.id.tv_ringtime);
				holder.tv_totaltime = (TextView) convertView
						.findViewById(R.id.tv_totaltime);
				holder.play_seek_bar = (SeekBar) convertView
						.findViewById(R.id.play_seek_bar);
				holder.btnCall = (ImageView) convertView
						.findViewById(R.id.btnCall);
				holder.btnSms = (ImageView) convertView.findViewById(R.id.btnSms);
				holder.btnContact = (ImageView) convertView.findViewById(R.id.btnContact);
				holder.btnAlarm = (ImageView) convertView.findViewById(R.id.btnAlarm);
				holder.btnCut = (ImageView) convertView.findViewById(R.id.btnCut);
				holder.main_frame3 = (LinearLayout) convertView
						.findViewById(R.id.main_frame3);
				holder.footer = (RelativeLayout) convertView
						.findViewById(R.id.footer);
				holder.pbOnline = (ProgressBar) convertView
						.findViewById(R.id.pbOnline);
				holder.onlineplay_layout = (RelativeLayout) convertView
						.findViewById(R.id.onlineplay_layout);
				holder.play_seek_bar.setMax(SEEK_BAR_MAX);

				// These tags let one buttonListener class tell the buttons apart in onClick.
				holder.btn_tool.setTag(new Integer(TAG_EXPAND));
				holder.btn_title.setTag(new Integer(TAG_PLAY));
				holder.btnCall.setTag(new Integer(TAG_CALL));
				holder.btnSms.setTag(new Integer(TAG_SMS));
				holder.btnContact.setTag(new Integer(TAG_CONTACT));
				holder.btnAlarm.setTag(new Integer(TAG_ALARM));
				holder.btnCut.setTag(new Integer(TAG_CUT));

				holder.play_seek_bar.setMax(SEEK_BAR_MAX);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.pos = position;
			final RingInfo ring = getElement(position);
			if (ring != null) {

				// Listeners are created anew on every bind so that each one captures this position
				// and holder, because a recycled row can now show a different position.
				holder.btn_title.setOnClickListener(new buttonListener(holder,
						position));
				holder.btn_tool.setOnClickListener(new buttonListener(holder,
						position));
				holder.btnCall.setOnClickListener(new buttonListener(holder,
						position));
				holder.btnSms.setOnClickListener(new buttonListener(holder,
						position));
				holder.btnContact.setOnClickListener(new buttonListener(holder,
						position));
				holder.btnAlarm.setOnClickListener(new buttonListener(holder,
						position));
				holder.btnCut.setOnClickListener(new buttonListener(holder,
						position));

				// Display name drops ".mp3" and turns underscores into spaces, so My_Song.mp3
				// shows as My Song.
				holder.tv_ringname.setText(ring.strTitle.replace(".mp3", "")
						.replace("_", " "));
				// iDuration is in seconds, so 125 is shown as 02:05, followed by the size in KB in
				// the info line.
				String strInfo = getCurPlayerDurationFormat(ring.iDuration);
				holder.tv_ringtime.setText(strInfo + "  " + ring.lFilesize
						+ "KB"); // 音频大小
				holder.tv_totaltime.setText(strInfo);
				// The tool button shows download by default and switches to the set icon when the
				// local file at strDir exists.
				holder.btn_tool.setBackgroundResource(R.drawable.xml_btn_download);
				holder.pbOnline.setVisibility(View.GONE);

				if (new File(ring.strDir).exists())
					holder.btn_tool.setBackgroundResource(R.drawable.xml_btn_set);

				holder.play_seek_bar
						.setOnSeekBarChangeListener(mSeekBarChangeListener);

				holder.pbOnline.setVisibility(View.GONE);
				if (new File(ring.strDir).exists()) {
					Log.e("test", "is exists ring.strDir = " + ring.strDir);
					holder.btn_tool.setBackgroundResource(R.drawable.xml_btn_set);
				}

				holder.play_seek_bar
						.setOnSeekBarChangeListener(mSeekBarChangeListener);
				holder.onlineplay_layout.setVisibility(View.GONE);

				// Only the row at currentPlayViewPos shows the player controls. Binding that row
				// re-caches its views in the current* fields so that callbacks update the row on
				// screen.
				if (currentPlayViewPos == position) {
					holder.main_frame3.setVisibility(View.VISIBLE);
					holder.btn_title.setVisibility(View.VISIBLE);
					holder.tv_ringtime.setVisibility(View.GONE);
					if (ring.mState == 1) {
						holder.btn_title.setBackgroundDrawable(pauseDrawable);
					} else {
						holder.btn_title.setBackgroundDrawable(playDrawable);
					}
					Log.e("test", "currentPlayProgress = "
							+ currentPlayProgress);
					holder.play_seek_bar.setProgress(currentPlayProgress);
					currentPlaySeekBar = holder.play_seek_bar;
					currentBtnTitle = holder.btn_title;
					currentPlayOnlinelayout = holder.onlineplay_layout;
					// When the player is not in state 1, the row's local path is loaded as the
					// play file.
					if (RingPlayer.getShareRingPlayer().state() != 1)
						RingPlayer.getShareRingPlayer().setPlayFile(ring.strDir);
					// A stream that is still loading keeps its loading layout visible on the
					// rebound row.
					if (Online_Play_State == ONLINE_PLAY_Loading)
						currentPlayOnlinelayout.setVisibility(View.VISIBLE);
				} else {
					holder.play_seek_bar.setProgress(0);
					holder.main_frame3.setVisibility(View.GONE);
					holder.btn_title.setVisibility(View.GONE);
					holder.tv_ringtime.setVisibility(View.VISIBLE);
				}
				// Expanded rings replay the expand animation when their row is bound. Collapsed
				// rings hide the footer directly.
				if (!ring.bExpandMode) {
					holder.footer.setVisibility(View.GONE);
				} else {
					holder.footer.startAnimation(new ViewExpandAnimation(
							holder.footer, 500,
							ring.bExpandMode));
				}
			}
			return convertView;
		}

		/**
		 * Click handler bound to one row's holder and position. The Integer tag of the clicked
		 * view selects the action.
		 */
		class buttonListener implements OnClickListener {
			private ViewHolder viewHolder;
			private int position;

			public buttonListener(ViewHolder vh, int pos) {
				this.viewHolder = vh;
				this.position = pos;
			}

			public void onClick(View view) {
				int tag = Integer.valueOf(view.getTag().toString());
				Log.e("test", "tag = " + tag);
				switch (tag) {
				// When the file already exists locally, the footer with the setting buttons is
				// toggled. Otherwise the row's progress bar is shown and a download to strDir
				// starts.
				case TAG_EXPAND: // 展开view
					RingInfo ring = getElement(position);
					if (ring != null) {
						if (new File(ring.strDir).exists()) {
							expandView(position, viewHolder);
							return;
						}
						Log.e("test", "ring.ringUrl = " + ring.ringUrl
								+ " ring.strDir = " + ring.strDir);
						viewHolder.pbOnline.setVisibility(View.VISIBLE);
						viewHolder.pbOnline
								.startAnimation(animation_display);
						startDownload(ring.ringUrl, ring.strDir, position);
					}
					break;
				case TAG_PLAY: // 播放／暂停
					// Pressing play while a stream is loading cancels that stream instead of
					// toggling pause.
					if (Online_Play_State == ONLINE_PLAY_Loading) {
						stopOnlinePlay(position);
						break;
					}
					playerClick(position, viewHolder.btn_title,
							viewHolder.main_frame3, viewHolder.tv_ringtime,
							viewHolder.play_seek_bar);
					break;
				case TAG_CALL:// 设置为来电铃声
					ring = getElement(position);
					if (ring != null) {
						if (RingtoneSetting.setRingtone(
								New_Search_Activity.this,
								RingtoneManager.TYPE_RINGTONE, ring.strDir)) {
							Toast.makeText(New_Search_Activity.this,
									getString(R.string.call_set_success),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(New_Search_Activity.this,
									getString(R.string.call_set_error),
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				case TAG_SMS:// 设置为通知铃声
					ring = getElement(position);
					if (ring != null) {
						if (RingtoneSetting.setRingtone(
								New_Search_Activity.this,
								RingtoneManager.TYPE_NOTIFICATION, ring.strDir)) {
							Toast.makeText(
									New_Search_Activity.this,
									getString(R.string.notification_set_success),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(New_Search_Activity.this,
									getString(R.string.notification_set_error),
									Toast.LENGTH_LONG).show();
						}
					}
					break;

				// The path is kept in mRingtonePath for onActivityResult, which reads it when a
				// result with request code 119 arrives.
				case TAG_CONTACT:// 指定联系人铃声
					ring = getElement(position);
					if (ring != null) {
						mRingtonePath = ring.strDir;
						RingtoneSetting.setRingtone(New_Search_Activity.this,
								333, ring.strDir);
					}
					break;

				case TAG_ALARM:// 设置为闹钟铃声
					ring = getElement(position);
					if (ring != null) {
						if (RingtoneSetting.setRingtone(
								New_Search_Activity.this,
								RingtoneManager.TYPE_ALARM, ring.strDir)) {
							Toast.makeText(New_Search_Activity.this,
									getString(R.string.alarm_set_success),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(New_Search_Activity.this,
									getString(R.string.alarm_set_error),
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				case TAG_CUT: // 裁剪
					ring = getElement(position);
					// The editor opens only for a file that exists locally.
					if (ring != null && new File(ring.strDir).exists()) {
						startRingdroidEditor(ring.strDir);
					}
					break;
				}
			}
		}

	};

	/**
	 * Seek bar range. progress / SEEK_BAR_MAX gives the 0..1 fraction passed to the player, so
	 * 2500 gives 0.25.
	 */
	private static final int SEEK_BAR_MAX = 10000;

	/**
	 * Path of the ring chosen for a contact, kept until onActivityResult.
	 */
	private String mRingtonePath = "";

	private MediaPlayer mMediaPlayer = new MediaPlayer();

	/**
	 * 定时刷新 seek bar
	 */
	private final Runnable mUpdateSeekBar = new Runnable() {
		public void run() {
			// Each run calls updateSeekBar, which posts this runnable again after 25 ms only while
			// the player state is 1. The loop therefore ends by itself once playback stops or
			// mStopUiUpdate is set.
			if (!mStopUiUpdate) {
				updateSeekBar();
			}
		}
	};

	/**
	 * seek bar 改变事件监听
	 */
	private final OnSeekBarChangeListener mSeekBarChangeListener = new OnSeekBarChangeListener() {
		// mProgress and mForwardAnimation record the drag direction in steps of DELTA. Starting at
		// 1000, a drag to 1500 or beyond marks forward and a drag below 500 marks backward;
		// smaller moves change nothing.
		private final int DELTA = 500;
		private int mProgress = 0;
		private boolean mPlayingAnimation = false;
		private boolean mForwardAnimation = true;

		// Releasing the thumb restarts playback at the chosen fraction, so progress 5000 starts at
		// 0.5. It is ignored while a stream is loading.
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (Online_Play_State != ONLINE_PLAY_Loading) {
				RingPlayer.getShareRingPlayer().startPlayback(
						(float) seekBar.getProgress() / SEEK_BAR_MAX);
				RingInfo ring = getElement(currentPlayViewPos);
				if (ring != null) {
					ring.mState = 1;
				}
				updateSeekBar();
			}
		}

		// Touching the thumb pauses the player and marks the ring paused with 2, unless a stream
		// is still loading.
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (Online_Play_State != ONLINE_PLAY_Loading) {
				RingPlayer.getShareRingPlayer().pausePlayback();
				RingInfo ring = getElement(currentPlayViewPos);
				if (ring != null) {
					ring.mState = 2;
				}
				mPlayingAnimation = false;
			}
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromuser) {
			if (fromuser) {
				if (!mPlayingAnimation) {
					mForwardAnimation = true;
					mPlayingAnimation = true;
					mProgress = progress;
				}
				if (progress >= mProgress + DELTA) {
					if (!mForwardAnimation) {
						mForwardAnimation = true;
					}
					mProgress = progress;
				} else if (progress < mProgress - DELTA) {
					if (mForwardAnimation) {
						mForwardAnimation = false;
					}
					mProgress = progress;
				}
			}
		}
	};

	/**
	 * Child views of one list row, cached as the row's tag by getView.
	 */
	public final class ViewHolder {
		public ImageView img_title, btnCall, btnSms, btnContact, btnAlarm,
				btnCut;
		public Button btn_title, btn_tool;
		public TextView tv_ringname, tv_ringtime, tv_totaltime;
		public SeekBar play_seek_bar;
		public LinearLayout main_frame3;
		public RelativeLayout footer, onlineplay_layout;
		public ProgressBar pbOnline;
		public int pos;
	}

	/**
	 * The adapter's data. changeDataSource replaces its contents, while updateListExpand,
	 * updateListPlayMode and the click paths change the rings' flags in place.
	 */
	private ArrayList<RingInfo> mList = new ArrayList<RingInfo>();

	/**
	 * get current player duration format
	 */
	private String getCurPlayerDurationFormat(int iDuration) {
		String strInfo = "";
		// Values below 1 become 1, so a missing or zero duration shows as 00:01.
		if (iDuration < 1) {
			iDuration = 1;
		}
		try {
			// Minutes are not capped: 600 seconds gives 10:00 and 6000 gives 100:00. Seconds are
			// always two digits, so 65 gives 01:05.
			int m = iDuration / 60;
			String mm = "";
			if (m > 9) {
				mm = m + ":";
			} else {
				mm = "0" + m + ":";
			}
			iDuration %= 60;
			String ss = "";
			if (iDuration > 9) {
				ss = "" + iDuration;
			} else {
				ss = "0" + iDuration;
			}
			strInfo = mm + ss;
		} catch (IllegalStateException ex) {
			mMediaPlayer.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strInfo;
	}

	/**
	 * 获取指定位置的元素，越界时返回 null
	 */
	private RingInfo getElement(int iIndex) {
		// Callers pass currentPlayViewPos, and its -1 means no row, so that case yields null as
		// well.
		if (mList != null && iIndex >= 0 && iIndex < mList.size()) {
			return mList.get(iIndex);
		}
		return null;
	}

	/**
	 * update seek bar
	 */
	private void updateSeekBar() {
		if (currentPlaySeekBar != null) {
			// Progress advances only while the player state is 1. In any other state the 25 ms
			// loop is not posted again.
			if (RingPlayer.getShareRingPlayer().state() == 1) {
				// playProgress is a 0..1 fraction, so 0.37 becomes 3700 and is stored as the
				// resume point.
				currentPlaySeekBar
						.setProgress((int) (SEEK_BAR_MAX * RingPlayer
								.getShareRingPlayer().playProgress()));
				currentPlayProgress = currentPlaySeekBar.getProgress();

				mHandler.postDelayed(mUpdateSeekBar, 25L);
				// The first positive progress of a stream that is loading marks it started and
				// hides the loading layout. Message 99 has no case in myHandler, so it only
				// dismisses the dialogs.
				if (isOnlinePlay && currentPlayProgress > 0
						&& Online_Play_State == ONLINE_PLAY_Loading) {
					Online_Play_State = ONLINE_PLAY_Start;
					if (currentPlayOnlinelayout != null)
						currentPlayOnlinelayout.setVisibility(View.GONE);
					myHandler.sendEmptyMessage(99);
				}
			}
		}
	}

	private void startRingdroidEditor(String filename) {
		try {
			// 排除ogg格式
			if (!filename.endsWith(".ogg")) {
				// The edit intent names New_Cut_Edit_Activity explicitly and carries the file path
				// as its data. Paths ending in .ogg get an info dialog instead.
				Intent intent = new Intent("android.intent.action.EDIT",
						Uri.parse(filename));
				intent.putExtra("was_get_content_intent",
						RingtoneApp.WasGetContentIntent);
				intent.setClassName("com.fenraNo",
						"com.fenraNo.New_Cut_Edit_Activity");
				startActivityForResult(intent, 1);
			} // .ogg格式
			else {
				Log.e("test", "filename = " + filename + " is ogg");
				new AlertDialog.Builder(this)
						.setTitle(
								getResources().getString(
										R.string.alteout))
						.setMessage(
								getResources().getString(
										R.string.bad_extension_error)
										+ " .ogg ")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton(
								getResources().getString(
										R.string.alert_ok_button),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		} catch (Exception e1) {
			// A failure to launch the editor is only logged.
			Log.e("Ringdroid", "Couldn't start editor");
		}
	}

	private void stopOnlinePlay(int position) {
		// Stops the shared player. When the playing row is on screen, the row at position goes
		// back to its idle layout and its ring to state 0.
		RingPlayer.getShareRingPlayer().stopPlayback();
		mVisibleItemCount = listView.getChildCount();

		// Acts only when currentPlayViewPos lies in the visible window. Child i shows list
		// position mFirstVisibleItem + i, so first 10 with 6 children covers positions 10 to 15.
		if ((currentPlayViewPos >= mFirstVisibleItem)
				&& (currentPlayViewPos < mFirstVisibleItem + mVisibleItemCount)) {
			int startIndex = mFirstVisibleItem;
			for (int i = 0; i < mVisibleItemCount; i++) {
				if (startIndex + i == position) {
					RingInfo otherRing = getElement(startIndex + i);
					if (otherRing != null) {
						Log.e("test",
								"otherRing.mState = " + otherRing.mState);
						if (otherRing.mState != 0) {
							View vw = listView.getChildAt(i);
							if (vw != null) {
								// Online_Play_State returns to Idle only when the row is visible
								// and its ring is not already 0.
								Online_Play_State = ONLINE_PLAY_Idle;
								View mbtnTitle = vw
										.findViewById(R.id.btn_title);
								View mmain_frame3 = vw
										.findViewById(R.id.main_frame3);

								otherRing.mState = 0;
								mbtnTitle.setVisibility(View.GONE);
								mmain_frame3.setVisibility(View.GONE);
								mbtnTitle.startAnimation(animation_hide);
								mmain_frame3.startAnimation(animation_hide);

								View mtv_ringtime = vw
										.findViewById(R.id.tv_ringtime);
								mtv_ringtime.setVisibility(View.VISIBLE);
								mtv_ringtime.startAnimation(animation_display);

								SeekBar mSeekBar = (SeekBar) mmain_frame3
										.findViewById(R.id.play_seek_bar);
								mSeekBar.setProgress(0);
								RelativeLayout onlineplay_layout = (RelativeLayout) vw
										.findViewById(R.id.onlineplay_layout);
								onlineplay_layout.setVisibility(View.GONE);

							}
						}
					}
				}
			}
		}
	}

	private void playerClick(int position, View btnTitle, View mainFrame3,
			View tv_ringtime, SeekBar seekBar) {
		RingInfo ring = getElement(position);
		// Pauses or resumes the row that is already selected, and caches its views for the
		// callbacks.
		if (ring != null && btnTitle != null && mainFrame3 != null) {
			currentBtnTitle = btnTitle;
			currentPlayViewPos = position;
			currentPlaySeekBar = seekBar;
			if (ring.mState == 1)// 暂停播放
			{
				ring.mState = 2;
				RingPlayer.getShareRingPlayer().pausePlayback();
				// Saves the seek position so that a later resume continues from the same point.
				currentPlayProgress = currentPlaySeekBar.getProgress();
				Online_Play_State = ONLINE_PLAY_Pause;
				Log.e("test", "currentPlayProgress = " + currentPlayProgress);
			} else {
				ring.mState = 1;
				Log.e("test", "Online_Play_State = " + Online_Play_State);
				// The local file is preferred over ringUrl when it exists.
				String ringPath = new File(ring.strDir).exists() ? ring.strDir
						: ring.ringUrl;
				// After a finished or failed preview, resuming starts the stream again from 0 with
				// the loading layout shown. Otherwise playback resumes at the saved fraction.
				if (Online_Play_State == ONLINE_PLAY_OnFinish) // 启动在线试听
				{
					isOnlinePlay = true;
					Online_Play_State = ONLINE_PLAY_Loading;
					currentPlayOnlinelayout.startAnimation(animation_display);
					currentPlayOnlinelayout.setVisibility(View.VISIBLE);
					RingPlayer
							.getShareRingPlayer().onlinePlay(ringPath, 0.0f); // 在线播放
				} else {
					isOnlinePlay = false;
					RingPlayer.getShareRingPlayer().setPlayFile(ringPath); // 本地播放
					RingPlayer.getShareRingPlayer().startPlayback(
							(float) currentPlayProgress / SEEK_BAR_MAX);
				}
			}
			updateSeekBar();
		}
	}

	/**
	 * 播放／暂停
	 * 
	 * @param position
	 */
	private void mediaPlayerInPosition(int position, View parentView) {
		Log.e("test", "position = " + position);
		View btnTitle = parentView.findViewById(R.id.btn_title);
		View main_frame3 = parentView.findViewById(R.id.main_frame3);
		View tv_ringtime = parentView.findViewById(R.id.tv_ringtime);
		SeekBar play_seek_bar = (SeekBar) parentView
				.findViewById(R.id.play_seek_bar);
		RelativeLayout onlineplay_layout = (RelativeLayout) parentView
				.findViewById(R.id.onlineplay_layout);

		// The two hide helpers below need a fresh child count.
		mVisibleItemCount = listView.getChildCount();
		RingInfo ring = getElement(position);

		if (ring != null) {
			// The current* fields are set before hideOtherPlayView, which tests currentPlayViewPos
			// against the visible window; the tapped row is always in that window.
			currentPlayViewPos = position;
			currentPlaySeekBar = play_seek_bar;
			currentBtnTitle = btnTitle;
			currentPlayOnlinelayout = onlineplay_layout;

			hideOtherPlayView(position);
			hideOtherExpandView(position);

			// Clears the player and resets every other ring to 0, so only this ring is marked as
			// playing.
			RingPlayer.getShareRingPlayer().clear();// 停止播放
			updateListPlayMode(position); // 更新播放状态
			ring.mState = 1;
			// 动画过渡
			btnTitle.startAnimation(animation_display);
			main_frame3.startAnimation(animation_display);

			tv_ringtime.setVisibility(View.GONE);
			tv_ringtime.startAnimation(animation_hide);
			btnTitle.setVisibility(View.VISIBLE);
			main_frame3.setVisibility(View.VISIBLE);
			btnTitle.setBackgroundDrawable(pauseDrawable);

			// A new selection always starts from 0. A local file plays at once; otherwise the URL
			// is streamed and the loading layout stays up until updateSeekBar sees progress.
			currentPlayProgress = 0;
			if (new File(ring.strDir).exists()) {
				isOnlinePlay = false;
				currentPlayOnlinelayout.setVisibility(View.GONE);
				RingPlayer.getShareRingPlayer().setPlayFile(ring.strDir);// 本地播放
				RingPlayer.getShareRingPlayer().startPlayback(0.0f);
				updateSeekBar();
			} else {
				isOnlinePlay = true;
				Online_Play_State = ONLINE_PLAY_Loading;
				currentPlayOnlinelayout.startAnimation(animation_display);
				currentPlayOnlinelayout.setVisibility(View.VISIBLE);

				RingPlayer.getShareRingPlayer().onlinePlay(ring.ringUrl, 0.0f); // 在线播放
			}
		}
	}

	private void hideOtherPlayView(int position) {
		Log.e("test", "mFirstVisibleItem = " + mFirstVisibleItem
				+ " mVisibleItemCount = " + mVisibleItemCount);
		// Collapses the player controls of each visible row other than position whose ring is not
		// 0, and sets that ring back to 0.
		mVisibleItemCount = listView.getChildCount();
		if ((currentPlayViewPos >= mFirstVisibleItem)
				&& (currentPlayViewPos < mFirstVisibleItem + mVisibleItemCount)) {
			int startIndex = mFirstVisibleItem;
			for (int i = 0; i < mVisibleItemCount; i++) {
				if (startIndex + i != position) {
					RingInfo otherRing = getElement(startIndex + i);
					if (otherRing != null) {
						Log.e("test",
								"otherRing.mState = " + otherRing.mState);
						if (otherRing.mState != 0) {
							View vw = listView.getChildAt(i);
							if (vw != null) {
								Log.e("test", " vw not null");
								View mbtnTitle = vw
										.findViewById(R.id.btn_title);
								View mmain_frame3 = vw
										.findViewById(R.id.main_frame3);

								otherRing.mState = 0;
								mbtnTitle.setVisibility(View.GONE);
								mmain_frame3.setVisibility(View.GONE);
								mbtnTitle.startAnimation(animation_hide);
								mmain_frame3.startAnimation(animation_hide);

								View mtv_ringtime = vw
										.findViewById(R.id.tv_ringtime);
								mtv_ringtime.setVisibility(View.VISIBLE);
								mtv_ringtime.startAnimation(animation_display);

								SeekBar mSeekBar = (SeekBar) mmain_frame3
										.findViewById(R.id.play_seek_bar);
								mSeekBar.setProgress(0);
								RelativeLayout onlineplay_layout = (RelativeLayout) vw
										.findViewById(R.id.onlineplay_layout);
								onlineplay_layout.setVisibility(View.GONE);

							}
						}
					}
				}
			}
		}
	}

	private void hideOtherExpandView(int position) {
		mVisibleItemCount = listView.getChildCount();
		// Collapses the footers of expanded visible rows other than position. Nothing happens
		// unless currentViewPos, the row toggled last, is on screen.
		if ((currentViewPos >= mFirstVisibleItem)
				&& (currentViewPos < mFirstVisibleItem + mVisibleItemCount)) {
			int startIndex = mFirstVisibleItem;

			for (int i = 0; i < mVisibleItemCount; i++) {
				if (startIndex + i != position) {
					RingInfo otherRing = getElement(startIndex + i);
					if (otherRing != null && otherRing.bExpandMode) {
						View vw = listView.getChildAt(i);
						if (vw != null) {
							View tmpFooter = vw.findViewById(R.id.footer);
							// Only expanded rings reach this point, so the toggle always sets the
							// flag to false before the collapse animation.
							otherRing.bExpandMode = !otherRing.bExpandMode;
							tmpFooter
									.startAnimation(new ViewExpandAnimation(
											tmpFooter,
											500,
											otherRing.bExpandMode));
						}
					}
				}
			}
		}
	}

	// 展开view
	private void expandView(int position, ViewHolder viewHolder) {
		RingInfo ring = getElement(position);
		if (ring != null) {
			View footer = viewHolder.footer;
			// Visible footers are animated closed first. The flags of all other rings are then
			// cleared so that rows off screen bind collapsed, and then this ring's flag is
			// toggled.
			hideOtherExpandView(position);
			updateListExpand(position);
			ring.bExpandMode = !ring.bExpandMode;
			footer.startAnimation(new ViewExpandAnimation(footer,
					500, ring.bExpandMode));
			currentViewPos = position;
		}
	}

	/**
	 * 将其他的全部设置为非展开状态
	 * 
	 * @param excludeIndex
	 */
	public void updateListExpand(int excludeIndex) {
		// Walks the whole list, not only the visible rows. An excludeIndex of -1 or out of range
		// clears every ring.
		for (int i = 0; i < mList.size(); i++) {
			if (i != excludeIndex) {
				RingInfo ringInfo = mList.get(i);
				ringInfo.bExpandMode = false;
			}
		}
	}

	/**
	 * 将其他的ringtone设置为原始状态
	 * 
	 * @param excludeIndex
	 */
	public void updateListPlayMode(int excludeIndex) {
		// Walks the whole list. An excludeIndex of -1 resets every ring to 0.
		for (int i = 0; i < mList.size(); i++) {
			if (i != excludeIndex) {
				RingInfo ringInfo = mList.get(i);
				ringInfo.mState = 0;
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// For request 119 with data, the last path segment of the returned URI is parsed as a long
		// id, so ".../42" gives 42. That id goes with the URI from insertDatabase for
		// mRingtonePath. Any exception, such as a segment that is not a number, is printed and no
		// toast is shown.
		if (requestCode == 119 && data != null) {
			Uri uri = data.getData();
			try {
				Uri pickedUri = RingtoneSetting.insertDatabase(this,
						333, mRingtonePath);
				RingtoneSetting
						.handleRingtonePicked(
								this,
								pickedUri,
								Long.parseLong(uri.toString().substring(
										uri.toString().lastIndexOf("/") + 1,
										uri.toString().length())));
				Toast.makeText(this, getString(R.string.custom_set_success),
						Toast.LENGTH_LONG).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startDownload(String downUrl, String savePath, int pos) {

		// One downloader per URL. A second tap while that URL is still downloading is ignored; pos
		// lets downHandler find the row later.
		int threadcount = 3;
		MyDownloader downloader = downloaders.get(downUrl);
		if (downloader == null) {
			downloader = new MyDownloader(downUrl, savePath, threadcount,
					downHandler, pos, DOWNLOAD_UPDATE, DOWNLOAD_UPDATE_ERROR);
			downloaders.put(downUrl, downloader);
			downloader.start();
		}
	}

	private final Handler downHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_UPDATE: {
				// obj carries the URL, arg1 the progress and arg2 the list position of the row.
				String url = (String) msg.obj;
				final MyDownloader downloader = downloaders.get(url);

				if (downloader != null) {

					int length = msg.arg1;
					int position = msg.arg2;
					// Child index is the position minus the first visible item, so position 12
					// with first item 10 gives child 2. Rows off screen return null and are
					// skipped.
					final int pos = position - mFirstVisibleItem;
					Log.e("test", "DOWNLOAD_UPDATE position = " + position
							+ " length = " + length);

					View vw = listView.getChildAt(pos);
					if (vw != null) {
						Button btnTool = (Button) vw.findViewById(R.id.btn_tool);
						ProgressBar bar = (ProgressBar) vw
								.findViewById(R.id.pbOnline);
						if (bar != null) {
							bar.setVisibility(View.VISIBLE);
							bar.setProgress(length);

							// Progress 100 means done. The tool button switches to the set icon,
							// the downloader is cleared and removed, and the toast names the file
							// between the last "/" and the last ".", so ".../rain.mp3" gives rain.
							if (downloaders.get(url) != null && length == 100) {
								bar.setVisibility(View.GONE);
								bar.startAnimation(animation_hide);

								btnTool.setBackgroundResource(R.drawable.xml_btn_set);

								downloaders.get(url).clear();
								downloaders.remove(url);
								Toast.makeText(
										New_Search_Activity.this,
										getString(R.string.download_finish)
												+ url.substring(
														url.lastIndexOf("/") + 1,
														url.lastIndexOf(".")),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				break;
			}
			// A failed download hides the row's progress bar and leaves the map, so that tapping
			// download again on that ring starts a new one.
			case DOWNLOAD_UPDATE_ERROR: {
				Log.e("test", "DOWNLOAD_UPDATE_ERROR =============");
				String obj = (String) msg.obj;
				downloaders.remove(obj);
				int position = msg.arg2;
				int pos = position - mFirstVisibleItem;
				Log.e("test", "DOWNLOAD_UPDATE_ERROR position = " + position);

				View vw = listView.getChildAt(pos);
				if (vw != null) {
					ProgressBar bar = (ProgressBar) vw
							.findViewById(R.id.pbOnline);
					if (bar != null) {
						bar.setVisibility(View.GONE);
						bar.startAnimation(animation_hide);
					}
				}
				Toast.makeText(
						New_Search_Activity.this,
						getString(R.string.download_error),
						Toast.LENGTH_SHORT).show();
			}
				break;
			}
			super.handleMessage(msg);
		}
	};

}
