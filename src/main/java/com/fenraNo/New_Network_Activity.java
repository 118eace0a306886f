/*
 * Shows a list of categories read from "index1.xml" on the first server, using a cached
 * RingClassList keyed by the MD5 of that URL when one exists. On a cache miss, a background thread
 * downloads and regex-parses the page. The worker thread fills mList with ContentValues rows and
 * posts integer codes to myHandler. On the main thread, myHandler dismisses the loading dialog and
 * then binds RingClassAdapter, shows the empty frame or shows a toast. The static downThreadId and
 * downThreadState fields let a newer load or a cancel make an older worker drop its result.
 * Tapping a row opens New_Network_Rm_Activity with that row's name, and a connectivity receiver
 * runs ServerTestAsyncTask whenever a network is present.
 */
package com.fenraNo;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenraNo.asynctask.RingInfoListAsyncTask;
import com.fenraNo.asynctask.ServerTestAsyncTask;
import com.fenraNo.et.ExitAdActivity;
import com.fenraNo.util.HtmlRequest;
import com.fenraNo.util.MD5Util;
import com.fenraNo.util.RingClass;
import com.fenraNo.util.RingClassDataSet;
import com.fenraNo.util.RingClassList;
import com.fenraNo.util.RingUtil;
import com.fenraNo.util.ServerInfoList;
import com.fenraNo.util.UrlImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class New_Network_Activity extends Activity {

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as this
	 * activity instance.
	 */
	NetworkStateReceiver mNetworkStateReceiver;

	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * Back goes through ExitAdActivity, and finish() keeps this screen from staying on the back
	 * stack behind it.
	 */
	private void exit() {
 
		Intent intent = new Intent();
		intent.setClass(New_Network_Activity.this, ExitAdActivity.class);
		startActivity(intent);
		finish();

	}

	protected AdView adView;

	RelativeLayout empyt_frame;
	private ListView lstView;

	private Button btnGo;

	/**
	 * Group 1 captures the text inside the name tags and group 2 the text inside the FileSum tags.
	 * The same pattern is passed to RingInfoListAsyncTask for the background cache refresh.
	 */
	private final String regex = "<name>(.*?)</name>.*<FileSum>(.*?)</FileSum>";

	/**
	 * Message codes for myHandler; the other codes it handles are the literals 1 (rows ready), 0
	 * (request failed) and 2 (nothing new).
	 */
	private final int TAG_SHOW_DIALOG = 1212;// show dialog
	private final int TAG_DISM_DIALOG = 1213;// dismiss dialog

	private Dialog progressDialog = null;
	private String pathUrl = null;

	private RingClassAdapter mAdapter;

	/**
	 * Set true by getData only on paths that produced or kept rows; onResume reads it to decide
	 * whether to reload.
	 */
	protected boolean loadStatus = false;
	/**
	 * Stays null until the first parse or cache read. It is written by the worker thread and read
	 * on the main thread by the adapter and the click listener, and getData only appends to it.
	 */
	private List<ContentValues> mList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_net_category);
		// getData builds the list URL by appending "index1.xml" directly to this value.
		pathUrl = ServerInfoList.getFirstServer();
		initView();
		setListener();

 
		mNetworkStateReceiver = new NetworkStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE"); // 只需要添加对应的Action
		registerReceiver(mNetworkStateReceiver, filter);

	}

	Button btn_try;

	private void initView() {

		empyt_frame = (RelativeLayout) findViewById(R.id.empyt_frame);
		empyt_frame.setVisibility(View.GONE);

		lstView = (ListView) findViewById(R.id.lvNetRingList);

		btnGo = (Button) findViewById(R.id.goButton);
		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RingtoneApp.runVibrator();
				Intent intent = new Intent(New_Network_Activity.this,
						New_Search_Activity.class);
				startActivity(intent);
			}
		});

		btn_try = (Button) findViewById(R.id.btn_try);
		btn_try.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startLoadData();

			}
		});

		// Both the dialog's own cancel button and cancelling the dialog (for example with Back)
		// route to cancelLoading.
		View v = LayoutInflater.from(this).inflate(R.layout.new_process_dialog,
				null);
		progressDialog = RingtoneApp.createLoadingDialog2(
				New_Network_Activity.this, v,
				getResources().getString(R.string.netwaiting));

		btnCancel = (Button) v.findViewById(R.id.dialog_negative_button);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cancelLoading();
			}
		});

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {

				cancelLoading();
			}
		});

		// The banner is created in code and added to the R.id.ad container instead of being
		// declared in the layout.
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	Button btnCancel;
	/**
	 * Always the most recently started worker; startLoadData replaces it and cancelLoading
	 * interrupts it.
	 */
	Thread mDownload;

	/**
	 * Setting the static id to -1 makes the running getData fail its id check once its download
	 * returns, so that worker's result is discarded.
	 */
	private void cancelLoading() {
		downThreadState = false;
		downThreadId = -1;
		// The cancelled fetch sends no message, so the dialog is closed here.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		if (null != mDownload) {
			try {
				mDownload.interrupt();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// loadStatus is true only after rows were loaded, so returning to the screen reloads only
		// after a failure or a cancel.
		if (!loadStatus) {
			startLoadData();
		}

	}

	/**
	 * With no network (checkNetworkStatus returns 0), shows the empty frame holding the retry
	 * button and starts nothing. Otherwise it interrupts any previous worker and starts a new one,
	 * whose id becomes the only one getData accepts.
	 */
	private void startLoadData() {

		if (RingUtil.checkNetworkStatus(this) == 0) {
			Toast.makeText(getApplicationContext(),
					R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
			loadStatus = false;
			empyt_frame.setVisibility(View.VISIBLE);
			return;
		} else {

			if (null != mDownload) {
				try {
					mDownload.interrupt();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			empyt_frame.setVisibility(View.GONE);
			mDownload = new Thread(new Runnable() {
				@Override
				public void run() {

					// The thread passes its own id, which getData compares against downThreadId
					// after the slow network fetch.
					getData(mDownload.getId());
				}
			});

			// Recorded before start() so the new worker is already the current one when it reaches
			// its check.
			downThreadId = mDownload.getId();
			downThreadState = true;
			mDownload.start();
		}
	}

	/**
	 * Created as a field, so it is bound to the main thread's Looper and handleMessage may touch
	 * views. Every message first closes the dialog and hides the empty frame; TAG_SHOW_DIALOG then
	 * reopens the dialog.
	 */
	private final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			empyt_frame.setVisibility(View.GONE);

			switch (msg.what) {
			case 1: // 获取列表成功
				setDataSource();
				break;
			case TAG_SHOW_DIALOG:

				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
				break;
			case 0:
				Toast.makeText(New_Network_Activity.this,
						getString(R.string.netrequesterror), Toast.LENGTH_LONG)
						.show();
				empyt_frame.setVisibility(View.VISIBLE);
				break;
			// Code 2 with earlier rows means the list simply has nothing new; with no rows the
			// empty frame is shown instead.
			case 2:
				if (mList.size() > 0) {
					Toast.makeText(New_Network_Activity.this,
							getString(R.string.lastpage), Toast.LENGTH_SHORT)
							.show();

				} else {
					empyt_frame.setVisibility(View.VISIBLE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A fresh adapter is built on each success; it reads mList directly, so it shows whatever rows
	 * mList holds at that moment.
	 */
	private void setDataSource() {

		mAdapter = new RingClassAdapter(this, lstView);
		lstView.setAdapter(mAdapter);
	}

	/**
	 * The clicked position indexes mList directly, because the adapter's getItem returns null.
	 */
	private void setListener() {
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				if (mList != null) {
					String className = mList.get(position).getAsString(
							"RingClassBaseNameMarker");
					Intent intent = new Intent(New_Network_Activity.this,
							New_Network_Rm_Activity.class);
					intent.putExtra("RingClassBaseNameMarker",
							className);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Static, so these are shared by every instance of this activity. Example: worker A with id 12
	 * starts, then a retry starts worker B with id 13. When A finishes, 12 != 13, so A returns
	 * without touching mList or the cache.
	 */
	private static long downThreadId = -1;
	private static boolean downThreadState = true;

	/**
	 * The cache key is the MD5 of the full list URL. A cache hit with at least one entry builds
	 * rows from it, posts code 1 and, if isUpdate() is true, starts a refresh task. A miss shows
	 * the dialog, downloads and parses the page, and, if the worker is still current, turns each
	 * parsed map into both a cached RingClass and a list row. Any exception is printed, and no
	 * handler message is sent.
	 */
	private void getData(long id) {

		final String downUrl = pathUrl + "index1.xml";
		try {
 			String md5 = MD5Util.getStringMd5(downUrl);
			RingClassList infoList = RingClassDataSet
					.getRingClassList(md5);

			// Both a null list and an empty cached list count as a miss.
			if (null == infoList || infoList.ringInfoList.size() < 1) {
				// 没有本地数据
				myHandler.sendEmptyMessage(TAG_SHOW_DIALOG);

				Matcher m = null;
 				String htmlString = HtmlRequest.getPage(downUrl);
				// A null page leaves m null, so ringPageInfos stays null and the failure branch
				// below runs.
				if (null != htmlString) {
					m = HtmlRequest.regMatch(htmlString, regex);
				}
				 
				List<Map<String, String>> ringPageInfos = null;
				if (null != m) {
					try {
						ringPageInfos = RingUtil.getRingPageInfos(m);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 如果是重新刷新线程，更新数据
				if (id != downThreadId) {
					Log.e("test", "downThreadState = " + downThreadState);
					return;
				}

				if (id == downThreadId && !downThreadState) {
					Log.e("test", "downThreadState = " + downThreadState);
					return;
				}
				// A new list under the same md5 key replaces the missing or empty cache entry.
				infoList = new RingClassList(md5);
				if (null != ringPageInfos) {
					if (mList == null) {
						mList = new ArrayList<ContentValues>();
					}
					Log.e("test", "ringPageInfos size = " + ringPageInfos.size());
					for (int i = 0; i < ringPageInfos.size(); i++) {

						Map<String, String> map = ringPageInfos.get(i);

						RingClass ringClass = new RingClass();
						infoList.ringInfoList.add(ringClass);
						ringClass.ringClassUrl = map
								.get("RingClassBaseUrlMarker");
						ringClass.ringClassName = map
								.get("RingClassBaseNameMarker");
						ringClass.ringNumber = map
								.get("RingClassNumberMarker");

						ContentValues cv = new ContentValues();
						cv.put("RingClassBaseUrlMarker",
								ringClass.ringClassUrl);
						cv.put("RingClassBaseNameMarker",
								ringClass.ringClassName);
						cv.put("RingClassNumberMarker",
								ringClass.ringNumber);
						// The icon file name is the trimmed category name plus ".png", for example
						// "Pop " becomes "Pop.png". The adapter resolves this name against both
						// the server and the local save directory.
						cv.put("RingClassBaseIconUrlMarker",
								ringClass.ringClassName.trim() + ".png");
						mList.add(cv);

					}

					loadStatus = true;

					// The update date is stamped before the list is stored, with both
					// AddObjectData and SaveObjectData called under md5; code 1 is posted after
					// that.
					infoList.setUpdateDate();
					RingClassDataSet.AddObjectData(infoList, md5);
					RingClassDataSet.SaveObjectData(infoList, md5);
					myHandler.sendEmptyMessage(1);

				} else {
					// 没有找到这个网页或网络信息
					infoList.downStatus = false;
					// With no rows from an earlier load this is a failure (code 0). With earlier
					// rows, the empty parsed list is marked downloaded, stored and reported as
					// code 2.
					if (mList == null) {
						loadStatus = false;
						myHandler.sendEmptyMessage(0);
					} else {
						infoList.downStatus = true;
						loadStatus = true;
						infoList.setUpdateDate();
						RingClassDataSet.AddObjectData(infoList, md5);
						RingClassDataSet.SaveObjectData(infoList, md5);
						myHandler.sendEmptyMessage(2);
						return;
					}
				}
			} else {
				// 有缓存数据
				if (mList == null)
					mList = new ArrayList<ContentValues>();
				for (int j = 0; j < infoList.ringInfoList.size(); j++) {
					RingClass ringClass = infoList.ringInfoList.get(j);
					// Null entries in the cached list are skipped, so the row count can be smaller
					// than ringInfoList.size().
					if (null != ringClass) {
						ContentValues cv = new ContentValues();
						cv.put("RingClassBaseUrlMarker",
								ringClass.ringClassUrl);
						cv.put("RingClassBaseNameMarker",
								ringClass.ringClassName);
						cv.put("RingClassNumberMarker",
								ringClass.ringNumber);
						cv.put("RingClassBaseIconUrlMarker",
								ringClass.ringClassName.trim() + ".png");
						mList.add(cv);
					}
				}
				loadStatus = true;
				// Cached rows are shown before any refresh starts; the refresh task's result is
				// not read back by this method.
				myHandler.sendEmptyMessage(1);
				if (infoList.isUpdate()) {
					// 执行更新操作

					final String[] para = new String[3];
					para[0] = md5;
					para[1] = pathUrl;
					para[2] = regex;
					// The AsyncTask is made and started on the main thread.
					myHandler.post(new Runnable() {
						public void run() {
							new RingInfoListAsyncTask().execute(para);
						}
					});

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Reads the enclosing activity's mList, so the count is 0 while mList is null. getItem and
	 * getItemId return fixed values, so callers index mList themselves.
	 */
	public class RingClassAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		ListView baseListView;

		public RingClassAdapter(Context context, ListView lstView) {
			this.mInflater = LayoutInflater.from(context);

			this.baseListView = lstView;
		}

		@Override
		public int getCount() {

			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// The views are looked up only when a row is first inflated and kept in the tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.new_net_category_item, null);

				holder.img = (UrlImageView) convertView
						.findViewById(R.id.iv_ringclass);
				holder.txtRingName = (TextView) convertView
						.findViewById(R.id.txt_ringname);
				holder.txtRingNum = (Button) convertView
						.findViewById(R.id.txt_ringnumber);

				// Disabled because the count button is display-only.
				holder.txtRingNum.setEnabled(false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Underscores are shown as spaces, for example "Hip_Hop" becomes "Hip Hop". The raw
			// name is still used for the intent extra and the icon file name.
			holder.txtRingName.setText(mList.get(position).getAsString(
					"RingClassBaseNameMarker").replace("_", " "));
			holder.txtRingNum.setText(mList.get(position).getAsString(
					"RingClassNumberMarker"));

			String iconName = mList.get(position).getAsString(
					"RingClassBaseIconUrlMarker");

			String iconUrl = ServerInfoList.getFirstServer() + iconName;
			String savePath = RingClassDataSet.saveDirPath + "/" + iconName;
			// The save path is set as the tag before setUrl, marking which icon this possibly
			// recycled view now belongs to.
			holder.img.setTag(savePath);
			holder.img.setUrl(iconUrl, savePath, R.drawable.ring_class_def,
					true);
			return convertView;
		}
	};

	public final class ViewHolder {
		public UrlImageView img;
		public TextView txtRingName;
		public Button txtRingNum;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mNetworkStateReceiver);
		super.onDestroy();
	}

	/**
	 * @brief 广播接收者
	 */
	public class NetworkStateReceiver extends BroadcastReceiver {
		/**
		 * On each connectivity broadcast, no network only shows a toast; otherwise
		 * ServerTestAsyncTask runs with a null parameter array. The category list is not reloaded
		 * here.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			if (RingUtil.checkNetworkStatus(New_Network_Activity.this) == 0) {
				Toast.makeText(getApplicationContext(),
						R.string.txt_network_status_info, Toast.LENGTH_LONG)
						.show();
			} else {

				ServerTestAsyncTask testTask = new ServerTestAsyncTask();
				String[] param = null;
				testTask.execute(param);

			}

		}
	}

}
