/*
 * FrameLayout that inflates a web-call screen with three buttons and a configured WebView. It
 * sizes the WebView to a percentage of the usable screen height and loads service URLs into it by
 * POST. The constructor wires everything and registers a broadcast receiver, so release must be
 * called to unregister it and destroy the WebView. A click on any of the three buttons posts
 * message 1000 to the supplied handler. Both backup callbacks relaunch the service data stored
 * through setWVBackupServiceData.
 */
package com.pririra.launcher.webvoice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import base.app.util.Logger;

import common.base.app.util.GsonProvider;
import common.debug.log.DebugLog;

import com.pririra.launcher.jsg.JSCallFun;

import ocs.AccessoryCodeType;
import ocs.AppInfo;
import ocs.BackupCallback;
import ocs.LayoutStrings;
import ocs.ServiceData;
import ocs.ServiceLauncher;
import ocs.StringUtil;
import ocs.WVChromeClient;
import ocs.WVReceiver;
import ocs.WVWebViewClient;

/**
* <p/>
 * “웹 콜” 화면을 표시한다
 * 
 */

@SuppressLint("NewApi")
public class WVLayout extends FrameLayout implements View.OnClickListener,
		View.OnTouchListener, BackupCallback
{
	public RelativeLayout	contentLayout;
	public WebView			webView;
	public RelativeLayout	leftButton;
	public RelativeLayout	centerButton;
	public RelativeLayout	rightButton;
	public FrameLayout		container;

	public final String		tag					= ServiceData.decodeString("");
	public final String		serviceKey			= LayoutStrings.decodeString("");
	public WVChromeClient	chromeClient		= null;

	public Context			context;
	public Handler			handler;
	/**
	 * Set to this layout by the constructor and cleared by release once the receiver is
	 * unregistered.
	 */
	public BackupCallback	callback;
	/**
	 * Null until setWVBackupServiceData supplies a value. Both backup callbacks launch whatever is
	 * stored here.
	 */
	public ServiceData		backupServiceData	= null;

	/**
	 * Height in dp taken off the screen height before the percentage is applied. It is converted
	 * to pixels on every resize.
	 */
	public int				reservedDp			= 46;
	/**
	 * Screen height minus the reserved dp in pixels and minus the status bar. setHeightPercent and
	 * loadUrl both recompute it.
	 */
	public int				availableHeight;

	public Intent			intent;
	public WVReceiver		networkReceiver;

	/**
	 * These static accessors give code holding a layout reference access to its fields. After
	 * release, contextOf, webViewOf and callbackOf return null.
	 */
	public static Context contextOf(WVLayout layout)
	{
		return layout.context;
	}

	public static Intent intentOf(WVLayout layout)
	{
		return layout.intent;
	}

	public static WebView webViewOf(WVLayout layout)
	{
		return layout.webView;
	}

	public static BackupCallback callbackOf(WVLayout layout)
	{
		return layout.callback;
	}

	private void sendMessage(int msgInt)
	{
		sendMessage(msgInt, null);
	}

	/**
	 * Messages are dropped when no handler was supplied or after release has nulled it.
	 * Message.obtain takes a pooled instance.
	 */
	private void sendMessage(int msgInt, Object msgobject)
	{
		if (handler == null)
		{
			return;
		}

		Message msg = Message.obtain(handler, msgInt, msgobject);
		handler.sendMessage(msg);
	}

	/**
	 * Prefers a system boolean resource when one is defined. Otherwise it reports soft keys when
	 * the device lacks either a hardware back key or a hardware home key.
	 */
	private boolean hasSoftKeys()
	{

		int id = this.context.getResources().getIdentifier(
				LayoutStrings.decodeString(""),
				ServiceData.decodeString(""),
				LayoutStrings.decodeString(""));

		if (id > 0)
		{
			return this.context.getResources().getBoolean(id);
		}
		else
		{
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

			return ((!hasBackKey || !hasHomeKey));
		}
	}

	/**
	 * Returns 0 on extra-large screens and when the dimension resource is absent; otherwise
	 * returns the resource's pixel size.
	 */
	private int getNavigationBarHeight()
	{
		int screenSize = this.context.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;

		int height = 0;

		if (screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			int id = this.context.getResources().getIdentifier(
					ServiceData.decodeString(""),
					LayoutStrings.decodeString(""),
					ServiceData.decodeString("")
					);

			if (id > 0)
			{
				height = this.context.getResources().getDimensionPixelSize(id);
			}
		}

		return height;
	}

	/**
	 * Same lookup pattern as getNavigationBarHeight, so it also gives 0 on extra-large screens.
	 * Its result is subtracted from the usable height.
	 */
	private int getStatusBarHeight()
	{
		int screenSize = this.context.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;

		int height = 0;

		if (screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			int id = this.context.getResources().getIdentifier(
					ServiceData.decodeString(""),
					LayoutStrings.decodeString(""),
					ServiceData.decodeString(""));

			if (id > 0)
			{
				height = this.context.getResources().getDimensionPixelSize(id);
			}
		}

		return height;
	}

	/**
	 * A null context returns right after super and leaves every view field null, so the layout
	 * must then not be sized, loaded or shown.
	 */
	public WVLayout(Context context, WVChromeClient chromeClient, Intent intent,
			Handler handler)
	{
		super(context);

		if (context == null)
		{
			return;
		}

		this.context = context;
		this.intent = intent;
		this.chromeClient = chromeClient;

		LayoutInflater inflater = LayoutInflater.from(this.context);
		int view2id = Logger.getResourceId(
				this.context,
				ServiceData.decodeString(""),
				LayoutStrings.decodeString(""));

		// Inflated with attachToRoot false and then added explicitly, making container the child
		// this constructor adds.
		container = (FrameLayout) inflater.inflate(view2id, this, false);
		addView(container);

		// The inflated layout must contain each of these ids; a missing view makes the following
		// setClickable call throw.
		leftButton = (RelativeLayout) findViewById(Logger
				.getResourceId(this.context,
						ServiceData.decodeString(""),
						LayoutStrings.decodeString("")));
		leftButton.setClickable(true);
		leftButton.setOnClickListener(this);

		centerButton = (RelativeLayout) findViewById(Logger
				.getResourceId(
						this.context,
						ServiceData.decodeString(""),
						LayoutStrings.decodeString("")));
		centerButton.setClickable(true);
		centerButton.setOnClickListener(this);

		rightButton = (RelativeLayout) findViewById(Logger
				.getResourceId(
						this.context,
						ServiceData.decodeString(""),
						LayoutStrings.decodeString("")));
		rightButton.setClickable(true);
		rightButton.setOnClickListener(this);

		webView = (WebView) findViewById(Logger
				.getResourceId(this.context,
						ServiceData.decodeString(""),
						LayoutStrings.decodeString("")));

		webView.setWebViewClient(new WVWebViewClient(this));

		if (chromeClient != null)
		{
			webView.setWebChromeClient(chromeClient);
		}

		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setSupportMultipleWindows(false);
		// Caching is off, so every load goes to the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// Exposes a JSCallFun object to page JavaScript under a decoded name. The bridge relies on
		// JavaScript being enabled above.
		webView.addJavascriptInterface(
				new JSCallFun(this.context), ServiceData.decodeString(""));

		webView.getSettings().setDomStorageEnabled(true);
		int sdk = android.os.Build.VERSION.SDK_INT;
		// Mixed-content mode and third-party cookies are API 21 settings, hence the version
		// checks.
		if (sdk >= 21)
		{
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		CookieManager.getInstance().setAcceptCookie(true);
		if (sdk >= 21)
		{
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
					true);
		}

		// The accessory code starts as a decoded default. It is replaced by the intent's code only
		// when the type is PRESENT.
		AppInfo appInfo = new AppInfo(this.intent);
		AccessoryCodeType accessoryCodeType = appInfo.getAccessoryCodeType();
		String accessoryCode = LayoutStrings.decodeString("");
		if (accessoryCodeType == AccessoryCodeType.PRESENT)
		{
			accessoryCode = appInfo.getAccessoryCode();
		}

		DebugLog.debug(ServiceData.decodeString(""), new StringBuilder().insert(0,
						LayoutStrings.decodeString(""))
			.append(accessoryCode).toString());

		// One specific accessory code selects hardware layers; any other code renders the WebView
		// in software. Both calls need API 11.
		if (ServiceData.decodeString("").equals(accessoryCode))
		{
			if (sdk >= 11)
			{
				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		}
		else
		{
			if (sdk >= 11)
			{
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		if (sdk >= 14)
		{
			// Fixes text scaling at 100 percent so the system font size does not change page
			// layout.
			webView.getSettings().setTextZoom(100);
		}

		// The new user agent is built from the current one followed by two decoded suffixes.
		String userAgent = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(
				GsonProvider.newBuilder(0,
						userAgent)
					.append(LayoutStrings.decodeString(""))
					.append(ServiceData.decodeString(""))
					.toString());

		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(this);

		// A null handler keeps the field null, and sendMessage then does nothing.
		if (handler != null)
		{
			this.handler = handler;
		}

		callback = this;
		// Registered here and unregistered only in release, so each constructed layout needs a
		// release call.
		networkReceiver = new WVReceiver(this);
		this.context.registerReceiver(
				networkReceiver, new IntentFilter(LayoutStrings.decodeString("")));
	}

	/**
	 * Backup service data 를 설정
	 */
	public void setWVBackupServiceData(ServiceData backupServiceData)
	{
		// Null clears the stored data. A non-null value must have an entity, because its string
		// form is logged.
		if (backupServiceData == null)
		{
			DebugLog.debug(ServiceData.decodeString(""), LayoutStrings.decodeString(""));

			this.backupServiceData = null;
		}
		else
		{
			DebugLog.debug(ServiceData.decodeString(""),
					new StringBuilder().insert(0, LayoutStrings.decodeString(""))
						.append(backupServiceData.getEntity().toString())
						.toString());
			this.backupServiceData = backupServiceData;
		}
	}

	/**
	 * Launches the stored data, which is null if nothing was set or null was passed in.
	 */
	@Override
	public void onBackupStart()
	{
		DebugLog.debug(ServiceData.decodeString(""), LayoutStrings.decodeString(""));
		ServiceLauncher.launch(backupServiceData);
	}

	@Override
	public void onBackupEnd()
	{
		DebugLog.debug(ServiceData.decodeString(""), LayoutStrings.decodeString(""));
		ServiceLauncher.launch(backupServiceData);
	}

	/**
	 * Reads the percent string, clamps it, and resizes the container and WebView; loadUrl repeats
	 * these steps with the percent from its entity. Example: a height of 1920 px at density 3.0
	 * gives 46*3+0.5 = 138.5, truncated to 138. With a 72 px status bar, availableHeight is 1710,
	 * and 50 percent gives viewHeight 855.
	 */
	public void setHeightPercent(String percent)
	{
		DebugLog.debug(LayoutStrings.decodeString(""),
				new StringBuilder().insert(0, ServiceData.decodeString(""))
					.append(percent)
					.toString());

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) this.context.getSystemService(LayoutStrings.decodeString("")))
				.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float density = this.context.getResources().getDisplayMetrics().density;
		int heightInPixels = (int) (reservedDp * density + 0.5f);
		availableHeight = height
				- heightInPixels
				- getStatusBarHeight();

		// Empty input falls back to a decoded default. Non-numeric text makes parseInt throw
		// NumberFormatException.
		int heightPercent = Integer.parseInt(StringUtil.isEmpty(percent) ? ServiceData.decodeString("") : percent);

		// Values above an upper bound, and values of zero or less, are each replaced by their own
		// decoded constant.
		if (heightPercent > Integer.parseInt(LayoutStrings.decodeString("")))
		{
			heightPercent = Integer.parseInt(ServiceData.decodeString(""));
		}
		else if (heightPercent <= 0)
		{
			heightPercent = Integer.parseInt(LayoutStrings.decodeString(""));
		}

		float ratio = (float) ((float) heightPercent / 100.0);
		int viewHeight = (int) (availableHeight * ratio);
		DebugLog.debug(ServiceData.decodeString(""),
				new StringBuilder().insert(0, LayoutStrings.decodeString(""))
					.append(height)
					.toString());
		DebugLog.debug(ServiceData.decodeString(""),
				new StringBuilder().insert(0, LayoutStrings.decodeString(""))
					.append(availableHeight)
					.toString());
		DebugLog.debug(ServiceData.decodeString(""),
				new StringBuilder().insert(0, LayoutStrings.decodeString(""))
					.append(viewHeight).toString());
		DebugLog.debug(ServiceData.decodeString(""),
				new StringBuilder().insert(0, LayoutStrings.decodeString(""))
					.append(getNavigationBarHeight())
					.toString());

		RelativeLayout.LayoutParams lp = null;

		// Below 100 the container wraps and the WebView gets a fixed pixel height, and exactly 100
		// makes both fill the parent. Any larger value left after clamping changes nothing.
		if (heightPercent < 100)
		{
			LayoutParams p = (LayoutParams) container.getLayoutParams();
			p.height = LayoutParams.WRAP_CONTENT;
			container.setLayoutParams(p);

			lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
			lp.height = viewHeight;
			webView.setLayoutParams(lp);
		}
		else if (heightPercent == 100)
		{
			LayoutParams p = (LayoutParams) container.getLayoutParams();
			p.height = LayoutParams.MATCH_PARENT;
			container.setLayoutParams(p);

			lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
			lp.height = LayoutParams.MATCH_PARENT;
			webView.setLayoutParams(lp);
		}
	}

	/**
	 * Loads the entity's URL only when it starts with one of two prefixes. Empty URLs and other
	 * URLs return without any sizing.
	 */
	public void loadUrl(ServiceData serviceData)
	{
		String url = serviceData.getEntity().getUrl();
		if (StringUtil.isEmpty(url))
		{
			return;
		}

		DebugLog.debug(ServiceData.decodeString(""),
				new StringBuilder()
					.insert(0, LayoutStrings.decodeString(""))
					.append(serviceData.getEntity().toString())
					.toString());

		if (url.startsWith(ServiceData.decodeString(""))
				|| url.startsWith(LayoutStrings.decodeString("")))
		{
			RelativeLayout.LayoutParams lp = null;

			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) this.context
					.getSystemService(ServiceData.decodeString("")))
							.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			float density = this.context.getResources().getDisplayMetrics().density;
			int heightInPixels = (int) (reservedDp * density + 0.5f);
			availableHeight = height
					- heightInPixels
					- getStatusBarHeight();

			String heightPercentString = serviceData.getEntity()
					.getHeightPercent();

			int heightPercent = Integer
					.parseInt(StringUtil.isEmpty(heightPercentString) ? LayoutStrings.decodeString("") : heightPercentString);

			if (heightPercent > Integer
					.parseInt(ServiceData.decodeString("")))
			{
				heightPercent = Integer.parseInt(LayoutStrings.decodeString(""));
			}
			else if (heightPercent <= 0)
			{
				heightPercent = Integer.parseInt(ServiceData.decodeString(""));
			}

			float ratio = (float) ((float) heightPercent / 100.0);
			int viewHeight = (int) (availableHeight * ratio);
			DebugLog
					.debug(LayoutStrings.decodeString(""), new StringBuilder().insert(0,
									ServiceData.decodeString(""))
						.append(height).toString());
			DebugLog
					.debug(LayoutStrings.decodeString(""), new StringBuilder().insert(0,
									ServiceData.decodeString(""))
						.append(availableHeight).toString());
			DebugLog
					.debug(LayoutStrings.decodeString(""), new StringBuilder().insert(0,
									ServiceData.decodeString(""))
						.append(viewHeight).toString());
			DebugLog
					.debug(LayoutStrings.decodeString(""), new StringBuilder().insert(0,
									ServiceData.decodeString(""))
						.append(getNavigationBarHeight()).toString());

			if (heightPercent < 100)
			{
				LayoutParams p = (LayoutParams) container.getLayoutParams();
				p.height = LayoutParams.WRAP_CONTENT;
				container.setLayoutParams(p);

				lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
				lp.height = viewHeight;
				webView.setLayoutParams(lp);
			}
			else if (heightPercent == 100)
			{
				LayoutParams p = (LayoutParams) container.getLayoutParams();
				p.height = LayoutParams.MATCH_PARENT;
				container.setLayoutParams(p);

				lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
				lp.height = LayoutParams.MATCH_PARENT;
				webView.setLayoutParams(lp);
			}

			webView.setOnTouchListener(this);
			// resumeTimers restarts JavaScript timers for every WebView in the process, so timers
			// paused elsewhere run again.
			webView.resumeTimers();

			// Text after the marker becomes the POST body. The body starts one character past the
			// marker index, so the marker counts as a single character: a marker at index 20 gives
			// the URL from chars 0 to 19 and the body from char 21. getBytes uses the platform
			// default charset.
			int classnameIndex = url.indexOf(LayoutStrings.decodeString(""));
			if (classnameIndex < 0)
			{
				// Without a marker, the whole URL is posted with no body.
				webView.postUrl(url, null);
			}
			else
			{
				String targetUrl = url.substring(0, classnameIndex);
				String classname = url.substring(classnameIndex + 1);
				webView.postUrl(targetUrl, classname.getBytes());
			}
		}
	}

	/**
	 * INVISIBLE keeps the container's layout space, unlike GONE.
	 */
	public void setContainerVisible(boolean isVisible)
	{
		container.setVisibility(isVisible ? View.VISIBLE
				: View.INVISIBLE);
	}

	public WebView getWebview()
	{
		return webView;
	}

	/**
	 * Unregisters the receiver, destroys the WebView and drops the view references. Afterwards the
	 * layout cannot be loaded, resized or shown. callback is cleared only when a receiver exists.
	 */
	public void release()
	{
		if (networkReceiver != null)
		{
			context.unregisterReceiver(networkReceiver);
			callback = null;
		}

		handler = null;
		context = null;

		if (webView != null)
		{
			webView.destroy();
		}
		webView = null;

		contentLayout = null;
		leftButton = null;
		centerButton = null;
		rightButton = null;
		container = null;
	}

	/**
	 * 버튼이 클릭되었을 때 호출되는 메소드
	 */
	@Override
	public void onClick(View view)
	{
		int viewID = view.getId();

		// The three resource ids are looked up again on every click. A match with any of them
		// posts message 1000.
		if (viewID == Logger.getResourceId(context,
				LayoutStrings.decodeString(""),
				ServiceData.decodeString(""))
				|| viewID == Logger.getResourceId(context,
						LayoutStrings.decodeString(""),
						ServiceData.decodeString(""))
				|| viewID == Logger.getResourceId(context,
						LayoutStrings.decodeString(""),
						ServiceData.decodeString("")))
		{
			sendMessage(1000);
		}
	}

	/**
	 * 터치했을 때 포커스가 없으면 포커스를 요청한다
	 * 
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_UP)
		{
			if (view.hasFocus() == false)
			{
				view.requestFocus();
			}
		}

		// Returning false leaves the event to the WebView's own handling, so scrolling and link
		// taps still work.
		return false;
	}
}
