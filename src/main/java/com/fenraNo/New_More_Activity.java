/*
 * Shows a locally stored HTML page in a WebView and exposes an object to its JavaScript under the
 * name "Android". The page loads only if index1.html exists under the base/snooker folder of
 * saveDirPath. Link clicks stay in the WebView only for file URLs inside the base folder; other
 * links go to an ACTION_VIEW intent. From the page, JSOnClick launches an installed app by package
 * name or offers its market page, and JSOnClose closes the screen.
 */
package com.fenraNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenraNo.et.ExitAdActivity;
import com.fenraNo.recommended.NewReObjectList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class New_More_Activity extends Activity {
	private WebView showWV;
    /**
     * Folder under base/ from which index1.html is loaded.
     */
    private final String adName= "snooker";
    ArrayList<String> appPkgList = new ArrayList<String>();
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_ad);
		initView();
    }
	
	private void initView(){
        showWV = (WebView)findViewById(R.id.showWV);
        showWV.getSettings().setJavaScriptEnabled(true);
        showWV.addJavascriptInterface(new WebAppInterface(this), "Android");
        showWV.requestFocus();
        // This anonymous subclass overrides the same method with the same body as MyWebViewClient.
        showWV.setWebViewClient(new MyWebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openUrl(view, url);
				return true;
			}
			
		});
        WebSettings ws = showWV.getSettings();   
		ws.setUseWideViewPort(true);  //将图片调整到适合webview的大小   
		ws.setLoadWithOverviewMode(true); // 缩放至屏幕的大小     
		ws.setJavaScriptEnabled(true);//启用Javascript执行     
		showWV.getSettings().setSupportZoom(false);        // 触摸缩放  
		showWV.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);     
		showWV.getSettings().setBuiltInZoomControls(true);   //设置是否启用默认的缩放控件 
		
		// If the file is missing, nothing is loaded and the WebView stays blank.
		String path = NewReObjectList.saveDirPath+"base/"+adName+"/index1.html";
		if(new File(path).exists()){
			Log.e("test", "adName is exists... ");
			showWV.loadUrl("file://"+path);
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			openUrl(view, url);
			return true;
		} 
	}

	/**
	 * A null URL is ignored, and local pages inside base/ load in place. Anything else goes to
	 * whichever activity handles ACTION_VIEW, and a missing handler is only logged.
	 */
	private void openUrl(WebView view, String url) {
		if (url == null) {
			return;
		}
		if (isLocalAdPage(url)) {
			view.loadUrl(url);
			return;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.e("test", "no activity for url = " + url);
		}
	}

	/**
	 * Both paths are made canonical, so ".." segments resolve before the prefix check. The
	 * trailing separator keeps a sibling folder such as "base2" from matching. Non-file schemes, a
	 * null path or an IOException give false.
	 */
	private boolean isLocalAdPage(String url) {
		Uri uri = Uri.parse(url);
		if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
			return false;
		}
		try {
			String base = new File(NewReObjectList.saveDirPath + "base/").getCanonicalPath() + File.separator;
			return new File(uri.getPath()).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	 public class WebAppInterface {
	        Context mContext;

	        /** Instantiate the interface and set the context */
	        WebAppInterface(Context c) {
	            mContext = c;
	        }

	        /**
	         * When no launch intent exists, a dialog offers to open the market details page for
	         * the same package name.
	         */
	        public void JSOnClick(final String pkgName) {
	        	Intent mIntent = getPackageManager().getLaunchIntentForPackage(pkgName);
	        	/** 如果应用不存在，Intent为空 */
	        	if(mIntent != null)
	        	{
	        		startActivity(mIntent);
	        	}  
	        	else
	        	{
	        		// The page calls this on a thread of its own; the dialog is made on the main thread.
	        		runOnUiThread(new Runnable() {
	        			public void run() {
	        				new AlertDialog.Builder(New_More_Activity.this)
	        				.setTitle(getResources().getString(R.string.txt_quit_title))
	        				.setMessage(getResources().getString(R.string.txt_info_note))
	        				.setIcon(R.drawable.menu_icon_more_over)
	        				.setPositiveButton(getResources().getString(R.string.txt_game_down), new DialogInterface.OnClickListener() {

	        					public void onClick(DialogInterface dialog, int whichButton) {
	        						startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="
	        								+pkgName)));
	        					}
	        				}).show();
	        			}
	        		});
	        	} 
	        }
	        
	        /**
	         * Finishes directly, unlike the back key, which goes through the exit ad screen.
	         */
	        public void JSOnClose() {
	            New_More_Activity.this.finish();
	        }
	    }
    
    @Override
	public void onBackPressed() {
		exit();
	}
    
    private void exit() {
		Intent intent = new Intent();
		intent.setClass(this, ExitAdActivity.class);
		startActivity(intent);
		finish();
	}
    
    @Override
	protected void onResume() {
		super.onResume();
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
}
