/*
 * Shows a web page inside a rectangle of the screen, with a toolbar of back button, page title and
 * close button, and returns a string to the caller when it closes. The launching Intent supplies
 * the URL, background colour, view and close-button rectangles and a status bar flag. Each page
 * load starts an RMTimeout whose background thread counts down and, if the load neither finishes
 * nor reports progress in time, posts a Wait/Close dialog to the main thread. Scripts on pages
 * from the start URL's host can store a result string, close the view or open an external viewer
 * through the "VSWebViewBridge" object. Every way of closing (buttons, touches in the close
 * rectangle, back key, bridge) goes through finishActivity, which puts the stored string in the
 * "RESULT" extra.
 */
package com.jaltara.rann;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jaltara.btba.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every close path sets m_bFinished through finishActivity, so the caller gets at most one result.
 */
public class RMWebActivity extends Activity {
	//internal view
	private RMWebController m_Controller		= null;
	/**
	 * Horizontal bar with range 0 to 100, shown when a page starts and hidden when it finishes.
	 */
	private ProgressBar m_Progress				= null;
	/**
	 * Created in onCreate and destroyed in onDestroy; every callback below assumes it is non-null.
	 */
	private RMWebView m_WebView					= null;

	//url to open
	private String m_sURL						= null;
	//page in the main frame now; only pages from m_sURL's host may use the bridge
	private volatile String m_sPageURL			= null;
	/**
	 * Area in pixels taken from the LEFT/TOP/RIGHT/BOTTOM extras; without extras it is 0,0,10,10,
	 * a 10 by 10 area.
	 */
	private Rect m_ViewRect						= null;
	/**
	 * Touch area tested by both the WebView touch listener and onTouchEvent against the raw event
	 * coordinates of each.
	 */
	private Rect m_CloseBtnRect					= null;

	//to pass data from js;
	String m_strJSData = "";

	//toolbar
	AppCompatImageButton m_BackButton			= null;
	/**
	 * Clicking finishes with m_strJSData after stopping any running timeout.
	 */
	AppCompatImageButton m_CloseButton			= null;
	/**
	 * Single line, cut with an ellipsis at the end, filled with the page title when a load
	 * finishes.
	 */
	AppCompatTextView m_TitleView					= null;

	//to take care of load timeout
	private class RMTimeout{
		/**
		 * Milliseconds left; the thread takes 100 off after each 100 ms sleep, so 10000 gives
		 * about 100 ticks.
		 */
		AtomicInteger m_iTimeoutRemain	= new AtomicInteger(10000); //10sec timeout
		/**
		 * Set false by SetFinish; while true the thread keeps counting and shows the dialog when
		 * time runs out.
		 */
		AtomicBoolean m_bProcTimeout	= new AtomicBoolean(true);
		/**
		 * Ends the countdown and blocks the caller until the thread exits, which takes up to one
		 * 100 ms sleep; callers then drop their reference so the next load builds a new RMTimeout.
		 */
		public void SetFinish(){
			m_bProcTimeout.set(false);

			try {
				m_TimeoutThread.join();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		/**
		 * Only ever raises the time left: with 3000 left, SetTimeout(5000) gives 5000, but with
		 * 8000 left it stays 8000.
		 */
		public void SetTimeout(int iTime){
			m_iTimeoutRemain.set(Math.max(iTime, m_iTimeoutRemain.get()));
		}
		/**
		 * The loop stops either when the time left reaches zero or when SetFinish clears the flag.
		 */
		Thread m_TimeoutThread = new Thread(new Runnable(){
			@Override public void run(){
				while(m_iTimeoutRemain.get() > 0 && m_bProcTimeout.get()){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The time is taken off even when the sleep was interrupted.
					m_iTimeoutRemain.addAndGet(-100);
				}

				// The dialog is posted only if SetFinish has not run, so a finished load shows
				// nothing.
				if(m_bProcTimeout.get() == true){
					// Dialogs must be built on the main thread, so the work is posted to the main
					// looper's Handler.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override public void run() {
							AlertDialog alertDialog = null;
							// On API 21 and later the Material light alert theme is used.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								alertDialog = new AlertDialog.Builder(RMWebActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert).create();
							} else {
								alertDialog = new AlertDialog.Builder(RMWebActivity.this).create();
							}
							alertDialog.setTitle("Timeout");
							alertDialog.setMessage(RMWebActivity.this.getString(R.string.webview_timeout));
							// Touching outside cannot dismiss it; the back key is handled by the
							// key listener below.
							alertDialog.setCancelable(false);
							// Wait calls WaitMore, which raises the time left on m_Timeout to at
							// least 10000 ms if a timeout is still set.
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Wait", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which){
									WaitMore();
								}
							});
							alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which){
									// Close finishes with an empty string, not with m_strJSData.
									finishActivity("");
								}
							});
							// Releasing back acts like Wait and also dismisses; returning true
							// swallows every key, so no other key reaches the dialog.
							alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
									if(keyCode ==  KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
										WaitMore();
										dialog.dismiss();
									}
									return true;
								}
							});
							alertDialog.show();
						}
					});
				}
			}});
		/**
		 * A Thread can be started only once, so each RMTimeout is started once, right after it is
		 * built in onPageStarted.
		 */
		public void start(){
			m_TimeoutThread.start();
		}
	}
	/**
	 * Non-null only while a load is being timed; each place that ends it calls SetFinish and then
	 * sets it to null.
	 */
	RMTimeout m_Timeout = null;

	//file selector
	static final int REQUESTCODE = 18762;
	/**
	 * Used by onShowFileChooser and matched in onActivityResult to answer m_FilePathCallback.
	 */
	public final static int INPUT_FILE_REQUEST_CODE_LOLLIPOP = 1;
	/**
	 * Used by the openFileChooser overloads and matched in onActivityResult to answer
	 * m_FilePathCallbackOld.
	 */
	public final static int INPUT_FILE_REQUEST_CODE_OLD = 2;
	/**
	 * Pending chooser answer; each is given one value in onActivityResult and then cleared.
	 */
	private ValueCallback<Uri[]> m_FilePathCallback;
	private ValueCallback<Uri> m_FilePathCallbackOld;
	/**
	 * Read in onActivityResult as the result when a successful chooser returns no Intent.
	 */
	private String m_CameraPhotoPath;

	//to ensure activity is finished
	boolean m_bFinished = false;

	/**
	 * Builds a name from "JPEG_" and the current time as yyyyMMdd_HHmmss plus "_", and
	 * createTempFile adds unique characters and ".jpg" in the public Pictures folder.
	 */
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return File.createTempFile(imageFileName, ".jpg", storageDir);
	}

	@SuppressLint("NewApi")
	void setAcceptThirdPartyCookies(){
		// setAcceptThirdPartyCookies exists only from API 21, so older versions skip the call.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(m_WebView,true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		//get url to show from intent
		m_sURL = this.getIntent().getStringExtra("URL");

		// Each colour part defaults to 0, so without extras the WebView background is black.
		int iRed = this.getIntent().getIntExtra("RED", 0);
		int iGreen = this.getIntent().getIntExtra("GREEN", 0);
		int iBlue = this.getIntent().getIntExtra("BLUE", 0);

		//create webview
		m_WebView = new RMWebView(this);
		m_WebView.setBackgroundColor(Color.rgb(iRed, iGreen, iBlue));
		m_WebView.setWebViewClient(new RMWebViewClient());
		m_WebView.setWebChromeClient(new RMWebChromeClient());
		//config webview
		m_WebView.getSettings().setJavaScriptEnabled(true);
		m_WebView.getSettings().setDomStorageEnabled(true);
		m_WebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		m_WebView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
		m_WebView.getSettings().setAllowFileAccess(true);
		m_WebView.getSettings().setAppCacheEnabled(true);
		setAcceptThirdPartyCookies();
		// Each bridge method first checks IsOwnPage, so pages from other hosts get no effect.
		m_WebView.addJavascriptInterface(new RMJSBridge(), "VSWebViewBridge");
		// Loading runs asynchronously; onPageStarted later creates the first RMTimeout.
		m_WebView.loadUrl(m_sURL);

		m_ViewRect = new Rect();
		m_ViewRect.left = this.getIntent().getIntExtra("LEFT", 0);
		m_ViewRect.top = this.getIntent().getIntExtra("TOP", 0);
		m_ViewRect.right = this.getIntent().getIntExtra("RIGHT", 10);
		m_ViewRect.bottom = this.getIntent().getIntExtra("BOTTOM", 10);

		m_CloseBtnRect = new Rect();
		m_CloseBtnRect.left = this.getIntent().getIntExtra("CLOSE_LEFT", 0);
		m_CloseBtnRect.top = this.getIntent().getIntExtra("CLOSE_TOP", 0);
		m_CloseBtnRect.right = this.getIntent().getIntExtra("CLOSE_RIGHT", 10);
		m_CloseBtnRect.bottom = this.getIntent().getIntExtra("CLOSE_BOTTOM", 10);

		//check status bar flag
		int iStatusBar = this.getIntent().getIntExtra("STATUSBAR", 0);
		// Only the value 1 keeps the status bar; any other value, including the default 0, makes
		// the window fullscreen.
		if(iStatusBar == 1){
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		//create toolbar background view
		m_Controller = new RMWebController(this);
		//create back button
		m_BackButton = new AppCompatImageButton(this);
		m_BackButton.setImageResource(R.drawable.back_up);
		m_BackButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The running timeout is stopped first, because goBack starts a new load whose
				// onPageStarted creates a fresh one.
				if(m_Timeout != null){
					m_Timeout.SetFinish();
					m_Timeout = null;
				}
				if(m_WebView.canGoBack() == true){
					m_WebView.goBack();
				}
			}
		});
		// Swaps the pressed image; returning false lets the click listener still fire.
		m_BackButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_BackButton.setImageResource(R.drawable.back_down);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					m_BackButton.setImageResource(R.drawable.back_up);
				}
				return false;
			}});

		//create close button
		m_CloseButton = new AppCompatImageButton(this);
		m_CloseButton.setImageResource(R.drawable.close_up);
		m_CloseButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(m_Timeout != null){
					m_Timeout.SetFinish();
					m_Timeout = null;
				}
				finishActivity(m_strJSData);
			}
		});
		m_CloseButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					m_CloseButton.setImageResource(R.drawable.close_down);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					m_CloseButton.setImageResource(R.drawable.close_up);
				}
				return false;
			}
		});
		//calculate actual usable window size
		int iStatusBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			iStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		//create layout of controller & webview
		// +-----------+
		// |Controller |
		// +-----------+
		// |Progress   |
		// +-----------+
		// |WebView    |
		// +-----------+
		// |           |
		// +-----------+
		//
		int iViewWidth = m_ViewRect.width();
		int iViewHeight = m_ViewRect.height();
		// The toolbar is 7 percent of the view height: a 1000 px tall rectangle gives a 70 px
		// toolbar and a 930 px WebView.
		int iToolbarHeight = (int)(m_ViewRect.height() * 0.07);

		//create title view
		m_TitleView = new AppCompatTextView(this);
		m_TitleView.setTextColor(Color.BLACK); //Black
		m_TitleView.setMaxLines(1);
		m_TitleView.setEllipsize(TextUtils.TruncateAt.END);

		//Toolbar Layout
		RelativeLayout.LayoutParams ToolbarLayoutParam = new RelativeLayout.LayoutParams(iViewWidth, iToolbarHeight);
		ToolbarLayoutParam.alignWithParent = true;
		// The margins place the toolbar at the rectangle's top-left corner inside the
		// RelativeLayout.
		ToolbarLayoutParam.setMargins(m_ViewRect.left, m_ViewRect.top, 0, 0);
		ToolbarLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ToolbarLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		FrameLayout CtrlLayout = new FrameLayout(this);
		// The white controller view fills the whole toolbar behind the buttons and title.
		CtrlLayout.addView(m_Controller, m_ViewRect.width(), iToolbarHeight);
		CtrlLayout.addView(m_BackButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_VERTICAL | Gravity.LEFT));
		CtrlLayout.addView(m_CloseButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_VERTICAL | Gravity.RIGHT));
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Side margins equal to the toolbar height keep the centred title clear of the buttons;
		// with a 70 px toolbar that is 70 px on each side.
		layoutParam.leftMargin = iToolbarHeight;
		layoutParam.rightMargin = iToolbarHeight;
		layoutParam.gravity = Gravity.CENTER;
		CtrlLayout.addView(m_TitleView, layoutParam);

		//WebView Layout
		RelativeLayout.LayoutParams WebViewLayoutParam = new RelativeLayout.LayoutParams(iViewWidth, iViewHeight - iToolbarHeight);
		WebViewLayoutParam.alignWithParent = true;
		// The WebView starts just below the toolbar and takes the rest of the rectangle's height.
		WebViewLayoutParam.setMargins(m_ViewRect.left, m_ViewRect.top+ iToolbarHeight, 0, 0);
		WebViewLayoutParam.addRule(RelativeLayout.ALIGN_BOTTOM, m_Controller.getId());

		//create progress bar
		m_Progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		m_Progress.setMax(100);

		//Progress Layout
		RelativeLayout.LayoutParams ProgressLayoutParam = new RelativeLayout.LayoutParams(iViewWidth, 10);
		ProgressLayoutParam.alignWithParent = true;
		ProgressLayoutParam.setMargins(m_ViewRect.left, m_ViewRect.top + iToolbarHeight, 0, 0);
		ProgressLayoutParam.addRule(RelativeLayout.ALIGN_TOP, m_WebView.getId());

		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(CtrlLayout, ToolbarLayoutParam);
		layout.addView(m_WebView, WebViewLayoutParam);
		// Added last so it is drawn above the WebView.
		layout.addView(m_Progress, ProgressLayoutParam);
		setContentView(layout);

		//default focus
		m_WebView.setFocusable(true);
		m_WebView.setFocusableInTouchMode(true);
		m_WebView.requestFocus();

		//add touch listener to webview
		m_WebView.setOnTouchListener(new View.OnTouchListener(){
			private Point m_LastTouchPos = new Point();
			private boolean m_bCloseBtnDown = false;
			@Override
			public boolean onTouch(View view, android.view.MotionEvent ev){
				//index of touch
				int iIdx = ev.getActionIndex();
				//type of touch action
				int iAction = ev.getActionMasked();

				switch(iAction){
					// Each new pointer resets the flag by whether it landed inside the rectangle.
					case android.view.MotionEvent.ACTION_DOWN:
					case android.view.MotionEvent.ACTION_POINTER_DOWN:
						m_LastTouchPos.x = (int)ev.getX(iIdx);
						m_LastTouchPos.y = (int)ev.getY(iIdx);
						if(m_CloseBtnRect.contains(m_LastTouchPos.x, m_LastTouchPos.y)){
							m_bCloseBtnDown = true;
						} else {
							m_bCloseBtnDown = false;
						}
						break;

					case android.view.MotionEvent.ACTION_MOVE:
						m_LastTouchPos.x = (int)ev.getX(iIdx);
						m_LastTouchPos.y = (int)ev.getY(iIdx);
						// Moving out of the rectangle cancels the pending close, and moving back
						// in does not restore it.
						if(m_bCloseBtnDown){
							if(m_CloseBtnRect.contains(m_LastTouchPos.x, m_LastTouchPos.y) == false){
								m_bCloseBtnDown = false;
							}
						}
						break;

					case android.view.MotionEvent.ACTION_UP:
					case android.view.MotionEvent.ACTION_CANCEL:
					case android.view.MotionEvent.ACTION_POINTER_UP:
						m_LastTouchPos.x = (int)ev.getX(iIdx);
						m_LastTouchPos.y = (int)ev.getY(iIdx);
						if(m_bCloseBtnDown){
							if(m_CloseBtnRect.contains(m_LastTouchPos.x, m_LastTouchPos.y) == true){
								Log.d("RANN", "onTouch - m_CloseBtnRect");
								finishActivity(m_strJSData);
							} else {
								m_bCloseBtnDown = false;
							}
						}
						break;
				}

				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			case INPUT_FILE_REQUEST_CODE_LOLLIPOP:

				// A canceled chooser or one with no data string answers null, which tells the
				// WebView no file was picked; the callback is cleared so it is never answered
				// twice.
				if(null != m_FilePathCallback){
					Uri[] results = null;
					if (resultCode == RESULT_OK) {
						if (data == null) {
							if (m_CameraPhotoPath != null) {
								results = new Uri[] {Uri.parse(m_CameraPhotoPath)};
							}
						} else {
							String dataString = data.getDataString();
							if (dataString != null) {
								results = new Uri[] {Uri.parse(dataString)};
							}
						}
					}
					m_FilePathCallback.onReceiveValue(results);
					m_FilePathCallback = null;
				}
				break;

			case INPUT_FILE_REQUEST_CODE_OLD:
				if (null != m_FilePathCallbackOld) {
					// Null is passed when the chooser was canceled or returned no Intent,
					// otherwise the Intent's Uri.
					Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
					m_FilePathCallbackOld.onReceiveValue(result);
					m_FilePathCallbackOld = null;
				}

				break;
			// For request code 3001 with RESULT_OK, the returned Uri, or null without data, goes
			// to the helper's updateContent.
			case 3001: {
				if (resultCode == RESULT_OK) {
					Uri uri = data == null || resultCode != RESULT_OK ? null : data.getData();

					// ImageUploadHelper
					WebViewImageUploadHelper.getInstance(this, m_WebView).updateContent(uri);
				}
				break;
			}
			// For request code 4001 with RESULT_OK, updateContent is called with no argument.
			case 4001:
				if (resultCode == RESULT_OK) {
					// ImageUploadHelper
					WebViewImageUploadHelper.getInstance(this, m_WebView).updateContent();
				}
				break;
		}
	}

	//Modifies timeout
	public void WaitMore(){
		// Raises the time left to at least 10000 ms, following SetTimeout's rule of never lowering
		// it.
		if(m_Timeout != null){
			m_Timeout.SetTimeout(10000);
		}
	}

	//touch event
	public boolean onTouchEvent(android.view.MotionEvent ev){
		//index of touch
		int iIdx = ev.getActionIndex();
		//type of touch action
		int iAction = ev.getActionMasked();

		// The activity gets only touches no child view consumed; any release inside the close
		// rectangle closes, with no check of where the press began.
		switch(iAction){
			case android.view.MotionEvent.ACTION_DOWN:
			case android.view.MotionEvent.ACTION_POINTER_DOWN:
				break;

			case android.view.MotionEvent.ACTION_MOVE:
				break;

			case android.view.MotionEvent.ACTION_UP:
			case android.view.MotionEvent.ACTION_CANCEL:
			case android.view.MotionEvent.ACTION_POINTER_UP:
				int		iPosX = (int)ev.getX(iIdx);
				int		iPosY = (int)ev.getY(iIdx);

				if(m_CloseBtnRect.contains(iPosX, iPosY) == true){
					Log.d("RANN", "onTouchEvent - m_CloseBtnRect");

					if(m_Timeout != null){
						m_Timeout.SetFinish();
						m_Timeout = null;
					}
					finishActivity(m_strJSData);
				}
				break;
		}

		return super.onTouchEvent(ev);
	}
	/**
	 * The m_bFinished guard keeps several close paths from calling setResult and finish twice.
	 */
	private void finishActivity(String JsData){
		if(!m_bFinished){
			// m_strJSData starts as "" and is null only after SetData received null; with null no
			// result is set and the caller gets the default canceled result.
			if(JsData != null){
				Intent ResultIntent = new Intent();
				ResultIntent.putExtra("RESULT", JsData);
				setResult(Activity.RESULT_OK, ResultIntent);
			}
			finish();
			m_bFinished = true;
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent ev){
		// Back walks the page history and closes only when no earlier page exists; other keys go
		// to the default handling.
		boolean bHandled = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The timeout is stopped first, since both goBack and closing end the current load.
			if(m_Timeout != null){
				m_Timeout.SetFinish();
				m_Timeout = null;
			}

			if(m_WebView.canGoBack() == true){
				m_WebView.goBack();
			} else {
				finishActivity(m_strJSData);
			}
		} else {
			bHandled = super.onKeyUp(keyCode, ev);
		}
		return bHandled;
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onDestroy(){
		// The countdown is stopped before destroy so its thread cannot post the dialog for a
		// destroyed activity.
		m_WebView.clearCache(false);
		m_WebView.clearHistory();
		m_WebView.clearFocus();
		if(m_Timeout != null){
			m_Timeout.SetFinish();
			m_Timeout = null;
		}
		m_WebView.destroy();
		super.onDestroy();
	}

	private class RMWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
			// Records the page for IsOwnPage, so the bridge follows every navigation, including
			// redirects.
			m_sPageURL = url;

			//start progress bar again
			m_Progress.setVisibility(View.VISIBLE);

			//set timeout
			if(m_Timeout == null){
				// Only one timeout runs per load; further onPageStarted calls before the finish
				// reuse it.
				m_Timeout = new RMTimeout();
				m_Timeout.start();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url){
			//finish timeout;
			if(m_Timeout != null){
				// Stopping here keeps a finished page from ever showing the Timeout dialog.
				m_Timeout.SetFinish();
				m_Timeout = null;
			}
			super.onPageFinished(view, url);

			//hide progress bar at the end of loading
			m_Progress.setVisibility(View.INVISIBLE);

			//show title
			m_TitleView.setText(view.getTitle());
			//change icon of back button
			if(m_WebView.canGoBack() == true){
				// With history the up image is shown; without it the down image, the same one used
				// while pressing, marks back as having nowhere to go.
				m_BackButton.setImageResource(R.drawable.back_up);
			}else {
				m_BackButton.setImageResource(R.drawable.back_down);
			}
		}
		/**
		 * Every URL is loaded into this same WebView and true tells it the load was handled, so
		 * links never open another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			view.loadUrl(url);
			return true;
		}
	}

	private class RMWebChromeClient extends WebChromeClient {

		/**
		 * Each progress report raises the time left to at least 5000 ms: with 2000 left it becomes
		 * 5000, so the dialog can appear only after about 5 s without progress.
		 */
		public void onProgressChanged(WebView view, int newProgress){
			//set timeout to at least 5 seconds;
			if(m_Timeout != null){
				//5 sec
				m_Timeout.SetTimeout(5000);
			}

			m_Progress.setProgress(newProgress);
		}
		@Override
		public boolean onJsAlert(WebView view, String url, String Msg, JsResult result){
			// The alert is only logged and not shown.
			Log.d("RANN", "[FW] [ERR] onJsAlert: " + url + " Msg : " + Msg + " result : " + result);
			//no alert is shown, so the page's script goes on as if it was closed
			result.confirm();
			return true;
		}

		// For Lollipop 5.0+ Devices
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams){

			// A request still pending is answered with null before being replaced, because the
			// WebView waits for an answer to each request.
			if(m_FilePathCallback != null){
				m_FilePathCallback.onReceiveValue(null);
			}
			m_FilePathCallback = filePathCallback;

			//only image picker
			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");

			// No extra initial intents, so the chooser lists only apps that can open images.
			Intent[] intentArray = new Intent[0];
			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
			startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE_LOLLIPOP);
			return true;
		}

		// For older WebView versions
		public void openFileChooser(ValueCallback<Uri> uploadMsg){
			// Every overload ends in the two-argument form with an empty accept type, so each
			// always opens the same image picker.
			openFileChooser(uploadMsg, "");
		}

		// For older WebView versions
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType){

			//only image picker
			m_FilePathCallbackOld = uploadMsg;
			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");

			startActivityForResult(Intent.createChooser(contentSelectionIntent, "Image Chooser"),
					INPUT_FILE_REQUEST_CODE_OLD);
		}

		// For older WebView versions
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
			// The capture argument and the given accept type are ignored.
			openFileChooser(uploadMsg, "");
		}
	}

	//webview
	private class RMWebView extends WebView {
		public RMWebView(Context context){
			super(context);
		}
		/**
		 * getDefaultSize with a minimum of 0 takes the size from an AT_MOST or EXACTLY spec and 0
		 * for UNSPECIFIED, so the view fills the size its layout params give instead of its
		 * content height.
		 */
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
			int width = getDefaultSize(0, widthMeasureSpec);
			int height = getDefaultSize(0, heightMeasureSpec);

			setMeasuredDimension(width, height);
		}
	}

	/**
	 * Methods marked JavascriptInterface run on a WebView background thread, which is why
	 * m_sPageURL is volatile.
	 */
	private class RMJSBridge {
		public RMJSBridge(){

		}

		/**
		 * Compares only hosts: a page on host a matches a start URL on host a, while another
		 * subdomain does not; TextUtils.equals also counts two null hosts as equal.
		 */
		private boolean IsOwnPage(){
			return m_sPageURL != null && TextUtils.equals(Uri.parse(m_sPageURL).getHost(), Uri.parse(m_sURL).getHost());
		}

		@JavascriptInterface
		public void SetData(String strData){
			// The stored string is what every later close path returns as "RESULT".
			if(!IsOwnPage()) return;
			m_strJSData = strData;
		}

		@JavascriptInterface
		public void CloseView(){
			if(!IsOwnPage()) return;
			// Closes with the string last stored by SetData, or "" if none was stored.
			finishActivity(m_strJSData);
		}

		@JavascriptInterface
		public void OpenBrowser(String strTargetURL){
			if(!IsOwnPage()) return;
			Uri uriUrl = Uri.parse(strTargetURL);
			Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
			// FLAG_ACTIVITY_NO_HISTORY keeps the opened activity out of the back stack once the
			// user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// startActivity throws ActivityNotFoundException if no installed app handles the Uri.
			RMWebActivity.this.startActivity(intent);
		}
	}

	/**
	 * A plain white view used only as the toolbar background.
	 */
	private class RMWebController extends View {
		public RMWebController(Context context){
			super(context);
			this.setBackgroundColor(Color.WHITE);
		}
	}
}
