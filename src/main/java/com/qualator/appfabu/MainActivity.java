/*
 * Hosts the dealer portal in a WebView and adds the native work the page cannot do itself:
 * Bluetooth POS payments, sharing to WeChat, saving a phone number and custom back-key handling.
 * The page calls WebAppInterface through the JavaScript bridge. doOrderPay starts a
 * BlueToothPosThread that reports progress through myHandler. A successful trade opens a signature
 * pad, and the signature is sent with the trade record on a worker thread; the server's HTML reply
 * is then shown in the WebView. BASE_URL, indexFlag, nextUrl and the shared WeChat request are
 * static, so the bridge, the back key and the share buttons all see the same values.
 */
package com.qualator.appfabu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.qualator.appfabu.data.Launcher;
import com.qualator.appfabu.strings.Loader;
import com.qualator.appfabu.strings2.Initializer;
import com.qualator.appfabu.wxapi.WXStaticInfo;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import zenmeza.qpos.Controller.POSManage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Message codes for myHandler, which is handed to BlueToothPosThread and WritePadDialog. The
	 * tens digit groups them: 1x Bluetooth connection, 2x sign-in, 3x trading.
	 */
	public static final int SYSTEM_EXCEPTION = 1;
	public static final int BLUE_TOOTH_CONN_PREPARE = 10;
	public static final int BLUE_TOOTH_CONN_SUCCESS = 11;
	public static final int BLUE_TOOTH_CONN_FAILURE = 12;
	public static final int BLUE_TOOTH_NEED_OPEN = 13;
	public static final int BLUE_TOOTH_NEED_PAIR = 14;
	public static final int SIGN_DATA_PREPARE = 20;
	public static final int SIGN_DATA_SUCCESS = 21;
	public static final int SIGN_DATA_FAILURE = 22;
	public static final int DO_TRADE_PREPARE = 30;
	public static final int DO_TRADE_REQUEST_CARD = 31;
	public static final int DO_TRADE_REQUEST_PIN = 32;
	public static final int DO_TRADE_SUCCESS = 33;
	public static final int DO_TRADE_FAILURE = 34;
	public static final int DO_BLUE_TOOTH_TRADE_FAILURE = 35;
	public static final int DO_PRINT_TRADE_RESULT = 36;
	
	/**
	 * Not final: onCreate switches it to the production host when the chrome client is not in
	 * test-site mode. Page loads, uploads, the back key and the result page all read it
	 * afterwards.
	 */
	public static String BASE_URL = "http://site-a.dealer-portal.example";
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Appended to the WebView user agent as "CKFABU/" plus this value, so the server can tell
	 * requests from this app apart.
	 */
	public static String APPVERSION = "AR_F_2.0";
	
	public WebChromeClientImpl chromeClient;
	private ProgressDialog dialog;
	private POSManage instance;
	private CreditCard creditCard;
	private Bitmap mSignBitmap;
	private String sessionID;
	private WebView browser;
	private IWXAPI wxApi;
	private Dialog custom_dialog;
	/**
	 * A single static request and webpage object serve every share: share() fills in the message,
	 * and onClick() sets the scene and sends it.
	 */
	public static SendMessageToWX.Req req = new SendMessageToWX.Req();
	public static WXWebpageObject webpage = new WXWebpageObject();
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; used to detect a
	 * second press within 2000 ms.
	 */
	private long exitTime = 0;
	/**
	 * Back-key mode set by the page: 0 follows WebView history, 1 asks for a second press before
	 * exiting, 2 loads BASE_URL plus nextUrl. Following a portal link resets it to 0.
	 */
	public static Integer indexFlag = 0;
	public static String nextUrl;

	/**
	 * Only configures the dialog; callers call show() themselves. It is indeterminate and cannot
	 * be cancelled, so the user cannot dismiss it while a POS step is running.
	 */
	private void setProgressDialog(ProgressDialog dialog, String title,
			String content) {
		dialog.setTitle(title);
		dialog.setIndeterminate(true);
		dialog.setMessage(content);
		dialog.setCancelable(false);
	}

	/**
	 * The check lets every handler case call this whether or not a progress dialog is currently
	 * up.
	 */
	private void dismissDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Initializer.init(this);
		
		Loader.load(this);
				
		Launcher.launch(this);
		
		setContentView(R.layout.activity_main);

		chromeClient = new WebChromeClientImpl();
		chromeClient.setActivity(this);
		dialog = new ProgressDialog(this);

		// Must run before BASE_URL is used below, both for the first page load and for the copy
		// into WXStaticInfo.
		if (!chromeClient.isTestsite()) {
			BASE_URL = "http://site-b.dealer-portal.example";
		}
		
		browser = (WebView) findViewById(R.id.WebContainer);
		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true); // 设置使用够执行JS脚本
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Registered in both branches, so the local error page can reach the bridge too. Scripts
		// see it as the global "qualatorAppInterface".
		browser.addJavascriptInterface(new WebAppInterface(this),  "qualatorAppInterface");
		// When offline, only the local error page is shown. The WebViewClient, the WeChat API and
		// the push service are not set up in that case.
		if(!isNetworkConnected()){
			browser.loadUrl("file:///android_asset/error.html");
			browser.setWebChromeClient(chromeClient);
		}else{
			String ua = browser.getSettings().getUserAgentString();//修改userAgent
			browser.getSettings().setUserAgentString(ua+"; CKFABU/" + APPVERSION);
			browser.loadUrl(BASE_URL + "/batch1.1/index.php/Home/");
			browser.setWebChromeClient(chromeClient);
			browser.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every URL is handled here and true is returned. Phone and mail links and any
					// URL containing ".apk" go to the system. Hosts outside the portal open
					// externally. Portal pages load in this WebView.
					if (url.startsWith("tel:")|| url.startsWith("mailto:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(intent);
					} else {  
						// Uses contains, not endsWith, so ".apk" in a path or query string also
						// sends the URL out, e.g. "a.php?f=x.apk".
						if (url.contains(".apk")) {
						    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						    startActivity(intent);
						}else if(!isPortalHost(url)){
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							startActivity(intent);
						}else{							
							// A new portal page starts in normal history mode until its script
							// calls setIndexFlag again.
							indexFlag=0;
							view.loadUrl(url);
						}
					}
	                return true;
	            }
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description,String failingUrl){
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load failure replaces the page with the bundled error page.
				view.loadUrl("file:///android_asset/error.html");
				}
			});

			wxApi = WXAPIFactory.createWXAPI(this, APP_ID,true);
			wxApi.registerApp(APP_ID);
			// Copied so WXStaticInfo holds the chosen host even before any share call sets it
			// again.
			WXStaticInfo.BASE_URL = BASE_URL;
			//启动推送服务
			Intent i = new Intent(this, TuisongService.class);
	        startService(i);
		}
	}
	
	
	/**
	 * Accepts the portal domain itself or any subdomain of it. The host is lowercased with
	 * Locale.US so the comparison does not depend on locale-specific case rules. A host that
	 * merely ends with the domain text without a dot before it fails both tests. URLs with no
	 * host, such as "mailto:", return false.
	 */
	private static boolean isPortalHost(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("dealer-portal.example") || host.endsWith(".dealer-portal.example");
	}
	
	/**
	 * A network that is still connecting counts as connected. A null active network means none is
	 * available.
	 */
	public boolean isNetworkConnected() {  
	    // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）  
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();  
	    return ni != null && ni.isConnectedOrConnecting();  
	}
	

	/**
	 * Back with mode 0 and history goes back a page. Mode 2 loads BASE_URL + nextUrl. In mode 1, a
	 * press at t=5000 after exitTime 0 shows the toast and stores 5000; a press at 6500 is within
	 * 2000 ms and falls through to the default handling; a press at 7500 shows the toast again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isok=true;
		// Looks up the same WebContainer view that the browser field holds.
		WebView browser=(WebView)findViewById(R.id.WebContainer);
		if ((keyCode == KeyEvent.KEYCODE_BACK) && browser.canGoBack() && indexFlag==0) {
			browser.goBack();
			return isok;
		} else if((keyCode == KeyEvent.KEYCODE_BACK) && indexFlag==2){
			browser.loadUrl(BASE_URL+nextUrl);
			return isok;
		}else if((keyCode == KeyEvent.KEYCODE_BACK) && indexFlag==1){
			Long nowTime = new Date().getTime();   
            if( nowTime - exitTime > 2000){
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show(); 
                exitTime = nowTime;   
                return false;
            }
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread even
	 * when worker threads send the messages.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SYSTEM_EXCEPTION:
				// 系统异常
				dismissDialog();
				Toast.makeText(MainActivity.this, "系统异常", Toast.LENGTH_LONG).show();
				break;
			case BLUE_TOOTH_CONN_PREPARE:
				// 正在连接蓝牙设备...
				setProgressDialog(dialog, "", "正在连接蓝牙设备...");
				dialog.show();
				break;
			case BLUE_TOOTH_CONN_SUCCESS:
				// 连接蓝牙设备成功
				dismissDialog();
				Toast.makeText(MainActivity.this, "连接蓝牙设备成功", Toast.LENGTH_SHORT).show();
				break;
			case BLUE_TOOTH_CONN_FAILURE:
				// 连接蓝牙设备失败
				dismissDialog();
				// msg.obj must be an Integer for this code and for SIGN_DATA_FAILURE and
				// DO_BLUE_TOOTH_TRADE_FAILURE; any other type makes the cast throw.
				int errorCode = (Integer) msg.obj;
				String info = "连接蓝牙设备失败:s" + errorCode;
				Toast.makeText(MainActivity.this, info, Toast.LENGTH_SHORT).show();
				break;
			case BLUE_TOOTH_NEED_OPEN:
				// 打开蓝牙
				dismissDialog();
				// Kept in a field so the "yes" button can call OpenBT() on the same POS manager
				// after the dialog closes.
				instance = (POSManage) msg.obj;
				AlertDialog.Builder btOpenBuilder = new AlertDialog.Builder(MainActivity.this);
				btOpenBuilder.setTitle("打开蓝牙").setMessage("是否打开蓝牙？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								try {
									instance.OpenBT();
								} catch (Exception e) {
									Toast.makeText(MainActivity.this, "打开蓝牙失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
				btOpenBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				btOpenBuilder.show();
				break;
			case BLUE_TOOTH_NEED_PAIR:
				// 蓝牙配对
				dismissDialog();
				AlertDialog.Builder btPairBuilder = new AlertDialog.Builder(MainActivity.this);
				btPairBuilder.setTitle("匹配蓝牙设备").setMessage("您的手机未与蓝牙Pos机匹配，进行匹配？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(
										Settings.ACTION_BLUETOOTH_SETTINGS);
								startActivity(intent);
							}
						});
				btPairBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				btPairBuilder.show();
				break;
			case SIGN_DATA_PREPARE:
				// 正在签到...
				dismissDialog();
				setProgressDialog(dialog, "", "正在签到...");
				dialog.show();
				break;
			case SIGN_DATA_SUCCESS:
				// 签到成功
				dismissDialog();
				Toast.makeText(MainActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
				break;
			case SIGN_DATA_FAILURE:
				// 签到失败
				dismissDialog();
				int rCode = (Integer) msg.obj;
				info = "签到失败:R" + rCode;
				Toast.makeText(MainActivity.this, info, Toast.LENGTH_SHORT).show();
				break;
			case DO_TRADE_PREPARE:
				// 正在交易...
				dismissDialog();
				setProgressDialog(dialog, "", "正在交易...");
				dialog.show();
				break;
			case DO_TRADE_REQUEST_CARD:
				// 请在Pos机上刷卡
				dismissDialog();
				setProgressDialog(dialog, "", "请在Pos机上刷卡");
				dialog.show();
				break;
			case DO_TRADE_REQUEST_PIN:
				// 请在Pos机上输入密码
				dismissDialog();
				setProgressDialog(dialog, "", "请在Pos机上输入密码");
				dialog.show();
				break;
			case DO_TRADE_SUCCESS:
				
				// The progress dialog is left showing here; it is dismissed only when
				// DO_PRINT_TRADE_RESULT arrives. The session cookie captured in doOrderPay is
				// attached to the card data so the upload can send it.
				creditCard = (CreditCard) msg.obj;
				creditCard.setSessionID(getSessionID());
				//弹出手写面板，结束后上传交易记录
				WritePadDialog writeTabletDialog  = new WritePadDialog(MainActivity.this, myHandler, creditCard, new DialogListener() {
					@Override
					public void refreshActivity(Object object){
						// The signature bitmap is turned into Base64 JPEG text before the upload.
						// The upload runs on its own thread and posts the server's HTML back to
						// this handler.
						mSignBitmap = (Bitmap)object;
						creditCard.setSignPicData(createFile());
						new Thread(){
							public void run(){
								//上传交易记录
								String retHtml = sendTransactionInfo(creditCard);
								myHandler.obtainMessage(DO_PRINT_TRADE_RESULT, retHtml).sendToTarget();
							}
						}.start();
						
					}
				});
				// The signature pad cannot be cancelled, so every successful trade has to go
				// through signing before the record is sent.
				writeTabletDialog.setCancelable(false);
				writeTabletDialog.show();
				break;
			case DO_TRADE_FAILURE:
				// 交易失败
				creditCard = (CreditCard) msg.obj;
				String creditCardInStr = creditCard.getResult();
				//交易失败也上传交易记录
				new Thread(){
					public void run(){
						sendTransactionInfo(creditCard);
					}
				}.start();
				dismissDialog();
				Toast.makeText(MainActivity.this, creditCardInStr, Toast.LENGTH_LONG).show();
				// 转义后再放入JS字符串
				String escapedResult = String.valueOf(creditCardInStr).replace("\\", "\\\\").replace("'", "\\'");
				browser.loadUrl("javascript:failmsg('" +"支付失败，请重新支付！"+ "', '" +escapedResult+ "')");
				break;
			case DO_BLUE_TOOTH_TRADE_FAILURE:
				// 交易失败
				dismissDialog();
				errorCode = (Integer) msg.obj;
				info = "支付失败:s" + errorCode;
				Toast.makeText(MainActivity.this, info, Toast.LENGTH_LONG).show();
				break;
			case DO_PRINT_TRADE_RESULT:
				// 打印交易结果
				dismissDialog();
				String resultHtml = (String)msg.obj;
				// Using BASE_URL as the base URL makes relative links in the returned HTML resolve
				// against the portal.
				browser.loadDataWithBaseURL(BASE_URL,resultHtml,null,"UTF-8",null);
				break;
			default:
				break;
			}
		}
	};
	
	
	public class WebAppInterface {
		Context mContext;
		
		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
		    mContext = c;
		}
		
		//交易支付
		@JavascriptInterface
		public void doOrderPay(String userID, String shopID, String strMoney, String orderId){
			String strUserID;
			String strShopID;
			String strStoken;
			// Test-account mode replaces the operator, merchant and token with fixed test values.
			// Otherwise the page's user ID is used with the fixed merchant ID.
			if(chromeClient.isTestaccount()){
				//正式测试人员账号
				strUserID = "TEST_OPERATOR_ID";
				strShopID = "TEST_MERCHANT_ID";
				strStoken = "8081";
			}else{
				strUserID = userID;
				strShopID = "MERCHANT_ID";
				strStoken = "10004";
			}
			
			if(chromeClient.isTestamount()){
				// 测试金额：缩小10000倍
				Integer iPayText = Integer.parseInt(strMoney)/10000;
				strMoney = String.valueOf(iPayText);
			}
			
			//获取cookie信息
			CookieSyncManager.createInstance(MainActivity.this);   
			CookieManager cookieManager = CookieManager.getInstance();  
			setSessionID(cookieManager.getCookie(BASE_URL));
			
			//开始蓝牙通讯
			BlueToothPosThread blueToothThread = new BlueToothPosThread(strUserID, strShopID, strMoney, orderId, strStoken);
			blueToothThread.setContext(MainActivity.this);
			blueToothThread.setHandler(myHandler);
			blueToothThread.start();
			
		}
		
		//分享好友
		@JavascriptInterface
		public void share(String htmlurl, String picurl,String title,String remark,String cellphone){
			// The share details are stored statically in WXStaticInfo, where other code can read
			// them.
			WXStaticInfo.cellphone = cellphone;
			WXStaticInfo.shareurl = htmlurl;
			WXStaticInfo.picurl = picurl;
			WXStaticInfo.memo = remark;
			WXStaticInfo.BASE_URL = BASE_URL;
			WXStaticInfo.APP_ID = APP_ID;
			webpage.webpageUrl = htmlurl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = remark;
			ContentResolver resolver = getContentResolver();
			String save_url = Environment.getExternalStorageDirectory() + "/qualator/down.jpg";
			// A failed download is only printed. The steps below read whatever file is at that
			// fixed path, and a null stream leaves the thumbnail null.
			try {
				download(picurl,save_url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			File vFile = new File(save_url);
			Uri uri = Uri.fromFile(vFile);
			String small_url = compressImage(resolver, uri);
	      
			InputStream in = null;
			try{
				in = new FileInputStream(new File(small_url));
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}
			
			Bitmap thumb = BitmapFactory.decodeStream(in);
			
			// Sharing goes ahead without a thumbnail when the image cannot be decoded.
			if (thumb != null) {// 图片读不出时不带缩略图分享
				Bitmap thumbBmp = createBitmapThumbnail(thumb);
				msg.setThumbImage(thumbBmp);
			}
			// The current time in milliseconds serves as a unique transaction tag for each
			// request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			
			// Shows the two share targets. Their clicks go to MainActivity.onClick, which sends
			// the request prepared above.
			custom_dialog = new Dialog(MainActivity.this,R.style.custom_dialog);  
			custom_dialog.setCanceledOnTouchOutside(true);  
			Window win = custom_dialog.getWindow();  
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();  
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
			lp.x = 120;
			lp.y = 100;
			win.setAttributes(lp);  
			custom_dialog.setContentView(R.layout.custom_dialog);  
			custom_dialog.findViewById(R.id.share_wechat).setOnClickListener(MainActivity.this);  
			custom_dialog.findViewById(R.id.share_firends).setOnClickListener(MainActivity.this);  
			custom_dialog.show(); 
			
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			

		}
		
		@JavascriptInterface
		public void setPhone(String cellphone){
			// Only 11-character values are written. Each call overwrites phone.txt with the
			// ISO-8859-1 bytes of the number.
			if(cellphone!=null && cellphone.length()==11){
				FileOutputStream outStream = null;
				try {
					File file = new File(android.os.Environment.getExternalStorageDirectory() + "/qualator/phone.txt");
		            outStream = new FileOutputStream(file);
		            outStream.write(cellphone.getBytes(Charset.forName("ISO8859-1")));
					outStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
				}
			}
		}
		
		@JavascriptInterface
		public void setIndexFlag(String flag,String url){
			// Other flag values leave the mode unchanged, and url is stored only with flag "2".
			if(flag!=null && flag.equals("1")){
				indexFlag = 1;
			}
			if(flag!=null && flag.equals("2")){
				indexFlag = 2;
				nextUrl = url;
			}
		}	
		
	}
	
	/**
	 * Compresses the signature as JPEG at quality 70 and returns it Base64-encoded. DEFAULT flags
	 * add line breaks to the text. Returns null if compression throws an IOException.
	 */
	private String createFile() {
        ByteArrayOutputStream buffer = null;
		String signPictureData = null;
		try {
			String path = Environment.getExternalStorageDirectory() + File.separator;
			String paperFilePath = path + System.currentTimeMillis() + ".jpg";
				
			buffer = new ByteArrayOutputStream();        
			mSignBitmap.compress(Bitmap.CompressFormat.JPEG, 70, buffer);            
			buffer.flush();        
			buffer.close();        
			byte[] photo = buffer.toByteArray();        
			if (photo != null) {            
				//将图片的Byte信息，转换为字符串信息
				signPictureData = Base64.encodeToString(photo, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
            	try {           
					if (buffer != null) {                 
						buffer.close();            
					}        
		        } catch (IOException e ) {                 
					e.printStackTrace();
		        } 
		}
		return signPictureData; 
	}
	
	//上传交易订单信息到服务器，同时提交了sessionId
	private String sendTransactionInfo(CreditCard request){
		String responseText = null;
		if(request == null)
			return responseText;
		
		RequestParams params = new RequestParams();
		
		params.put("orderID", request.getOrderId());
		params.put("amount", request.getMoney());
		String strShopID = "";
		String strUserID = "";
		// Test modes tag the IDs; for example, merchant "M1" with test account and test site gives
		// "M1[测试][演示]", and operator "U1" with test account and test amount gives "U1[测试][低价]".
		if(chromeClient.isTestaccount()){
			strShopID = "[测试]";
			strUserID = "[测试]";
		}
		if(chromeClient.isTestamount()){
			strUserID += "[低价]";
		}
		if(chromeClient.isTestsite()){
			strShopID += "[演示]";
		}
		
		strShopID = request.getMercId()+strShopID;
		strUserID = request.getUserId()+strUserID;
		params.put("shopID", strShopID);
		params.put("operID", strUserID);
		params.put("macID",request.getKsn());
		params.put("transID",request.getLogNo());
		params.put("cardID",request.getAccount());
		String strResult = request.getResult();
		params.put("result", strResult);
		params.put("signPicData", request.getSignPicData());
		// Device identifiers are sent in the memo field, separated by newlines.
		String strDeviceID = "IMEI:"+getIMEI() +" \nANDROID ID:" + getAndroidId() + " \nSerialNumber:" + getSerialNumber()
				+ " \nSimSerialNumber:" + getSimSerialNumber();
		params.put("memo",strDeviceID);
		params.put("LogNoResponse",request.getLogNoResponse());
		params.put("xiaofeiResponse",request.getXiaofeiResponse());
		
		PaynetHttpClient transClient =  new PaynetHttpClient();
		transClient.setParams(params);
		String strUrl = BASE_URL  + "/batch1.1/index.php/Home/Pay/payment.html";
		transClient.setUrl(strUrl);
		transClient.executeTextHttpPort(request.getSessionID());
		responseText = transClient.getResponseText();
		
		return responseText;
	}	
	
	/**
	 * Reading the device ID requires the READ_PHONE_STATE permission and may return null.
	 */
	public String getIMEI(){
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei;
	}
	
	public String getAndroidId(){
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId;
	}
	
	public String getSimSerialNumber(){
	//SIM卡序列号
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String simSerialNumber = tm.getSimSerialNumber();
		return simSerialNumber;
	}
	
	public String getSerialNumber(){
		String serialNumber = Build.SERIAL;
		return serialNumber;
		
	}
	
	@Override
    public void onActivityResult(int requestCode,int resultCode,Intent returnedIntent)
    {
    	super.onActivityResult(requestCode, resultCode, returnedIntent);
    	// On success, the picked image is recompressed into chromeClient.image before being
    	// delivered. On cancel, null is delivered so the page's pending file request still
    	// completes.
    	switch(requestCode)
    	{
    	case WebChromeClientImpl.FILECHOOSER_RESULTCODE:
    		if(resultCode == RESULT_OK)
	    	{
	    		ContentResolver resolver = getContentResolver();
	    		chromeClient.compressImage(resolver, returnedIntent.getData());
	    		chromeClient.mUploadMessage.onReceiveValue(chromeClient.image);
	    	}
    		else
    		{
    			chromeClient.mUploadMessage.onReceiveValue(null);
    		}
    	}
    }
	
	public String getSessionID(){
		return sessionID;
	}
	
	public void setSessionID(String _sessionID){
		sessionID = _sessionID;
	}
	

	/**
	 * Always returns the fixed img.jpg path, even when decoding fails or an IOException occurs. In
	 * those cases the path may point to an earlier file or to nothing. Any old file is deleted
	 * first, and the bitmap is recycled after writing.
	 */
	public String compressImage(ContentResolver resolver, Uri uri) {
		 String small_url = android.os.Environment.getExternalStorageDirectory() + "/qualator/img.jpg";		
		 try
	     {
			 	Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, uri);
			 	//只做质量压缩节省存储空间，不进行分别率压缩
			 	if(photo != null)
				{	
					File nfile = new File(android.os.Environment.getExternalStorageDirectory() + "/qualator/", "img.jpg");
					if(nfile.exists())
						nfile.delete();
					FileOutputStream fos = new FileOutputStream(nfile);
					photo.compress(Bitmap.CompressFormat.JPEG, 50, fos);
					fos.flush();
					fos.close();
					photo.recycle();
				}
	    }
	    catch(IOException e)
	    {
	        e.printStackTrace();
	        Log.v("TAG",e.toString());
	    }
		 return small_url;
	}
	
	
	/**
	 * Copies the response in 1024-byte chunks into filename, replacing any existing file.
	 * Exceptions propagate to the caller.
	 */
	public static void download(String urlString, String filename) throws Exception {
		// 构造URL
		URL url = new URL(urlString);
		// 打开连接
		URLConnection con = url.openConnection();
		//输入流
		InputStream is = con.getInputStream();
		// 1K的数据缓冲
		byte[] bs = new byte[1024];
		// 读取到的数据长度
		int len;
		// 输出的文件流
		OutputStream os = new FileOutputStream(filename);
		// 开始读取
		while ((len = is.read(bs)) != -1) {
			os.write(bs, 0, len);
		}
		// 完毕，关闭所有链接
		os.close();
		is.close();
	}
	
	/**
	 * Scales to exactly 99x99 without keeping the aspect ratio: a 400x200 image gets factors
	 * 0.2475 and 0.495.
	 */
	public  Bitmap createBitmapThumbnail(Bitmap bitMap) {
		  int width = bitMap.getWidth();
		  int height = bitMap.getHeight();
		  // 设置想要的大小
		  int newWidth = 99;
		  int newHeight = 99;
		  // 计算缩放比例
		  float scaleWidth = ((float) newWidth) / width;
		  float scaleHeight = ((float) newHeight) / height;
		  // 取得想要缩放的matrix参数
		  Matrix matrix = new Matrix();
		  matrix.postScale(scaleWidth, scaleHeight);
		  // 得到新的图片
		  Bitmap newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height,
		               matrix, true);
		  return newBitMap;
		 }

	@Override
	public void onClick(View v) {
		 // Both buttons send the same static request. Only the scene differs: a chat session for
		 // one, the timeline for the other.
		 switch (v.getId()) {  
		 	case R.id.share_wechat: //模式1：微信聊天界面  
		 		req.scene = SendMessageToWX.Req.WXSceneSession;  		
				wxApi.sendReq(req);
				custom_dialog.dismiss(); 
		 		break;  
		 	
		 	case R.id.share_firends: //模式2：微信朋友圈  
		 		req.scene = SendMessageToWX.Req.WXSceneTimeline;  		
				wxApi.sendReq(req);
				custom_dialog.dismiss(); 
		 		break;
		 	default:
		 		break;
		 }
		
	}
}
