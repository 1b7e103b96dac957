package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's web-page object: WeChat is not part of this build.
 */
public class WXWebpageObject {
	public String webpageUrl;
}
