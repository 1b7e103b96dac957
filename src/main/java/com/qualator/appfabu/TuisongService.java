/*
 * Runs a background poll for pending messages and shows each one as a system notification.
 * onCreate raises the volatile flag and starts a thread in getRequest. That thread reads a phone
 * value from external storage, asks the server for messages every 30 s and hands each message
 * string to tuisong. onDestroy lowers the flag, and the poll loop notices within about a second
 * while it waits. tuisong takes each notification id from a static counter, so no notification
 * replaces an earlier one.
 */
package com.qualator.appfabu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuisongService extends Service {

	public final static String ACTION = "com.example.tuisong.TuisongService";  
	private static final String TAG = "TuisongService";
	/**
	 * Shared by the main thread and the poll thread. It is volatile so that the poll loop sees the
	 * change made in onDestroy.
	 */
	private static volatile boolean flag = false;
    public WebChromeClientImpl chromeClient; 
    private static int index = 0;

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "ServiceDemo onBind");
		// Returning null means that clients cannot bind; the service only runs when it is started.
		return null;
	}

	@Override
	public void onCreate() {
		Log.v(TAG, "ServiceDemo onCreate");
	    // The thread policy covers only the calling thread, not the poll thread started below. The
	    // VM policy covers the whole process, and with penaltyDeath a leaked SQLite or closable
	    // object ends the process.
	    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
	    .detectDiskReads()
	    .detectDiskWrites()
	    .detectNetwork()
	    .penaltyLog()
	    .build());
	    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
	    .detectLeakedSqlLiteObjects()
	    .detectLeakedClosableObjects()
	    .penaltyLog()
	    .penaltyDeath()
	    .build());
		flag = true;
		new Thread() {
			public void run() {
				getRequest();	
			}
		}.start();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The poll thread ends once it sees false. During its wait that takes at most one 1 s
		// sleep, and longer if it is inside a request. The 1.5 s pause gives the waiting case time
		// to finish.
		flag = false;
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	 
	/**
	 * Polls every 30 s while flag is true, on the thread started in onCreate. A request that fails
	 * with an IOException is dropped, and the next pass polls again.
	 */
	public String getRequest() 
	{
		// BASE_URL is never set back. Once a pass finds no TestSite file, every later pass uses
		// the production host.
		String BASE_URL = "http://test.dealer.example";
		while(true == flag)
		{
			try 
			{
				// without the TestSite marker file the production server is used
				String testsite = Environment.getExternalStorageDirectory() + "/qualator/TestSite";
				File testfile = new File(testsite);
				if(!testfile.exists())
				{
					BASE_URL = "http://www.dealer.example";
				}
				
				String url = BASE_URL+"/batch1.1/index.php/Home/User/tSendInfomation/phone/";
				
				String res = "";
				// All lines of phone.txt are read as ISO-8859-1 and joined with no separator. The
				// result is appended unchanged to the URL path.
				File file = new File(Environment.getExternalStorageDirectory() + "/qualator/phone.txt");  
				if(file.exists())
				{
					try {  
						InputStreamReader read = new InputStreamReader(
						        new FileInputStream(file),"ISO8859-1");  
						BufferedReader bufferedReader = new BufferedReader(read);  
						String lineTxt = null;  
						while((lineTxt = bufferedReader.readLine()) != null){  
						    res += lineTxt;  
						}  
						read.close();    
					} catch (Exception e) 
				    {  
				        e.printStackTrace();  
				    }
				}
				// A value under 11 characters, including a missing or unreadable file, skips the
				// request but not the 30 s wait.
				if(res.length() > 10)
				{
					try {
						HttpGet httpRequest =new HttpGet(url+res);
						HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
						String strResult =EntityUtils.toString(httpResponse.getEntity());
						Log.v(TAG,strResult);
						Log.v(TAG,""+httpResponse.getStatusLine().getStatusCode());
						// Only a 200 reply with a non-empty JSON body whose status is "OK"
						// produces notifications, one for each element of info. Any JSON error
						// drops the whole reply.
						if (httpResponse.getStatusLine().getStatusCode() == 200)
						{
							if(null != strResult && !strResult.equals(""))
							{
								try {
									JSONObject jsonObj = new JSONObject(strResult);
									if(jsonObj.getString("status").equals("OK"))
									{
										JSONArray info = jsonObj.getJSONArray("info");
										for (int i = 0; i < info.length(); i++)
										{
											tuisong(info.getString(i));
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					} catch (IOException e) {
						// 网络出错时本轮不取，下一轮再取
						e.printStackTrace();
					}
				}
				// Thirty 1 s sleeps, instead of a single 30 s sleep, let the loop notice a cleared
				// flag within about a second.
				int i = 0;
				while(true == flag && i < 30)
				{
					i++;
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				// An interrupt only cuts the current wait short; the loop carries on while flag is
				// true.
				e.printStackTrace();
			}	
		}
		return "";
	}
	
	public void tuisong(String result)
	{
	    NotificationManager mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.qualator_logo, "您有新的通知", System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context. SINGLE_TOP reuses
        // MainActivity when it is already on top.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(this.getApplicationContext(), "车库宝", result , pendingIntent);
        notification.icon = R.drawable.qualator_logo_small;
        // AUTO_CANCEL removes the notification when it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        // Each call uses the next id, so notifications pile up instead of replacing one another.
        // The counter is static and restarts at 0 only in a new process.
        mNM.notify(index, notification);
        index ++;
	}
}
