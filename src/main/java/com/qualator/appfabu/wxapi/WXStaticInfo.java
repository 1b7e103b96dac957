/*
 * Holds share details as process-wide static strings; constructing an instance overwrites the four
 * share fields for every reader of this class, while BASE_URL and APP_ID are left untouched.
 */
package com.qualator.appfabu.wxapi;

public class WXStaticInfo {

    public static String cellphone = "";
    public static String shareurl = "";
    public static String picurl = "";
    public static String memo = "";
    public static String BASE_URL = "";
    public static String APP_ID = "";


    public WXStaticInfo(String cellphone, String shareurl, String picurl, String memo) {
        WXStaticInfo.cellphone = cellphone;
        WXStaticInfo.shareurl = shareurl;
        WXStaticInfo.picurl = picurl;
        WXStaticInfo.memo = memo;
    }
}
