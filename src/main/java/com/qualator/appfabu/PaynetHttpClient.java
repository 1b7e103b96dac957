/*
 * Posts form parameters to a URL through one synchronous HTTP client shared by every instance, and
 * repeats the post until a reply succeeds. Callers set the URL and parameters and then call
 * execute for a JSON reply or executeTextHttpPort for a text reply sent with a cookie. They then
 * read getExecuteResult and getResponse or getResponseText. Each post runs to completion before it
 * returns, and its handler writes the result fields on the calling thread, so both calls block and
 * belong on a background thread.
 */
package com.qualator.appfabu;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class PaynetHttpClient {
	/**
	 * Holds 0 after a successful reply. Otherwise it holds -1, or the HTTP status when a JSON post
	 * fails.
	 */
	private int executeResult;
	private JSONObject response;
	private String responseText;
	private String url;
	private RequestParams params;
	/**
	 * Static, so the timeout and the headers set through any instance apply to every instance's
	 * requests.
	 */
	private static SyncHttpClient mHttpc = new SyncHttpClient();
    private static final int MAX_RETRY_COUNT = 5;


	public void setParams(RequestParams params) {
		this.params = params;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public int getExecuteResult() {
		return this.executeResult;
	}
	
	public JSONObject getResponse() {
		return this.response;
	}
	
	public String getResponseText() {
		return responseText;
	}
	
	public void execute() {
		mHttpc.setTimeout(30000);
		if(this.params != null) {
			Log.i("QualaTor","REQUEST[" + this.url + "]: " + this.params.toString());
		}
		// Starts at -1 so that the loop below repeats until a handler stores 0.
		executeResult = -1;
		// Allows up to six posts. retry counts down from 5 to 0, and the loop stops once retry
		// falls below 0 or a post succeeds.
		int retry = MAX_RETRY_COUNT;
		do {
			mHttpc.post(this.url, this.params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// A failing try records the HTTP status here, or -1 when no answer came
					// (status 0); a failure with a body that is not JSON leaves -1 or the last status.
					executeResult = (statusCode != 0) ? statusCode : -1;
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject res) {
					try {
						executeResult = 0;
						response = res;
						if(PaynetHttpClient.this.response != null) {
							Log.i("QualaTor","RESPONSE[" + PaynetHttpClient.this.url + "]: " +  response.toString());
						}
					} catch (Exception ex) {
						response.optString("msg");
						executeResult = -1;
					}
				}

				@Override
				public void onRetry(int retryNo) {
				}
			});
			try {
				// The 5 s pause runs before the loop test, so it also follows a successful post.
				// Six failing tries add at least 30 s of pauses on top of their timeouts.
				Thread.sleep(5000);
			} catch(Exception ex) {}
			retry--;
		} while(retry >= 0 && executeResult != 0);
	}
	
	public void executeTextHttpPort(String sid) {
		mHttpc.setTimeout(30000);
		// The cookie is set on the client that all instances share, not on this one request.
		mHttpc.addHeader("Cookie",sid);
		
		if(this.params != null) {
			Log.i("QualaTor","REQUEST[" + this.url + "]: " + this.params.toString());
		}
		int retry = MAX_RETRY_COUNT;
		do {
			mHttpc.post(this.url, this.params,new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String res) {
					try {
						executeResult = 0;
						responseText = res;
						if(PaynetHttpClient.this.responseText != null) {
							Log.i("QualaTor","RESPONSE[" + PaynetHttpClient.this.url + "]: " +  responseText);
						}
					} catch (Exception ex) {
						response.optString("msg");
						executeResult = -1;
					}
				}

				@Override
				public void onRetry(int retryNo) {}

				@Override
				public void onFailure(int statusCode, Header[] headers,String responseBody, Throwable error) {
					// Any failure gives -1, whatever its status, and the loop tries again while
					// tries remain.
					executeResult = -1;
				}
			});
			try {
				Thread.sleep(5000);
			} catch(Exception ex) {}
			retry--;
		} while(retry >= 0 && executeResult != 0);
	}
}
