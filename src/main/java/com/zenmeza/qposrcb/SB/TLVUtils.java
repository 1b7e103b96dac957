/*
 * Stateless static helpers for a payment client. They cover hex and byte conversion, unsigned byte
 * reading for TLVParser, message digests, and regex checks for phone numbers, amounts, names,
 * passwords and six-digit codes. Other helpers format dates, mask card numbers, pad passwords,
 * build URL query strings and read streams into text. UTF8_BOM is the only field, so the methods
 * can be called in any order.
 */
package com.zenmeza.qposrcb.SB;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TLVUtils {

    /**
     * 取得手机号的供应商
     *
     * @return 供应商的ID
     */
    public static String getMobileType(String mobile) {
        // Returns "" when the first three digits are in none of the lists; the lists are checked
        // in order, giving "1", "2" or "3".
        String Str = "";
        // Strips a leading "0" or "+860" prefix up to the first zero, or a "+86" prefix; the number
        // must then have at least three characters or substring throws.
        if (mobile.startsWith("0") || mobile.startsWith("+860")) {
            mobile = mobile.substring(mobile.indexOf("0") + 1, mobile.length());
        } else if (mobile.startsWith("+86")) {
            mobile = mobile.substring(3);
        }
        List<String> chinaUnicom = Arrays.asList("130", "131", "132", "152", "155", "156", "185", "186");
        List<String> chinaMobile1 = Arrays.asList("134", "135", "136", "137", "138", "139", "150", "151", "158", "159", "187", "188");
        List<String> chinaMobile2 = Arrays.asList("133", "153", "180", "189");

        // Example: "+8613812345678" becomes "13812345678", and its prefix "138" is in the second
        // list, so the result is "2".
        boolean bolChinaUnicom = chinaUnicom.contains(mobile.substring(0, 3));
        boolean bolChinaMobile1 = chinaMobile1.contains(mobile.substring(0, 3));
        boolean bolChinaMobile2 = chinaMobile2.contains(mobile.substring(0, 3));

        if (bolChinaUnicom) {
            Str = "1";
            System.out.println("??????");
        } else if (bolChinaMobile1) {
            Str = "2";
            System.out.println("??????");
        } else if (bolChinaMobile2) {
            Str = "3";
            System.out.println("??????");
        }
        return Str;
    }

    private static final String UTF8_BOM = "\uFEFF";

    public static String getParam(Map<String, String> mMap) {
        // Builds "?k1=v1&k2=v2" in the map's iteration order, skipping entries whose value is
        // null. Values are URL-encoded with the platform default charset; keys are not encoded.
        StringBuffer mStringBuffer = new StringBuffer("");
        mStringBuffer.append("?");
        Set<Map.Entry<String, String>> mSet = mMap.entrySet();
        Iterator<Map.Entry<String, String>> mIterator = mSet.iterator();
        while (mIterator.hasNext()) {
            Map.Entry<String, String> entry = mIterator.next();
            if (entry.getValue() != null) {
                mStringBuffer.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue().toString())).append("&");
            }
        }
        String param = mStringBuffer.toString();
        // Drops the trailing "&". When the map is empty or every value is null, this removes the
        // "?" itself and the result is "".
        return param.substring(0, param.length() - 1);
    }

    /**
     * 验证金额是否都0至1000之间
     */
    public static boolean isMoneyRight1000(String mStr) {
        boolean isTo1000 = false;
        // Accepts either 0 or an integer without a leading zero, optionally followed by a dot and
        // up to two decimals. So "1000.00" and "5." pass, while "012" and "1000.01" fail.
        Pattern pattern = Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$"); // 金额格式，最多两位小数
        Matcher match = pattern.matcher(mStr);
        if (match.matches() == false) {
            isTo1000 = false;
        } else {
            if (Double.parseDouble(mStr) > 1000) {
                isTo1000 = false;
            } else {
                isTo1000 = true;
            }
        }
        return isTo1000;
    }

    /**
     * 返回格式化的当前时间
     */
    public static String getFormatDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy???MM???dd??? HH:mm");
        String time = sdf.format(new Date());
        return time;
    }

    /**
     * 返回格式化的当前时间
     */
    public static String getFormatDate2() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = sdf.format(new Date());
        return time;
    }

    /**
     * 将yyyyMMdd格式的日期转为长日期格式
     */
    public static String getFormatOrderDate(String date) {
        // The long date style follows the JVM's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date dat = null;
        try {
            dat = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String day_first = DateFormat.getDateInstance(DateFormat.LONG).format(dat);
        return day_first;
    }

    /**
     * 返回格式化的当前日期 yyMMdd
     */
    public static String getYYMMDD() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Formats a four-digit year, then drops the two century digits to get a yyMMdd string.
        String time = sdf.format(new Date()).substring(2);
        return time;
    }

    public static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        if (bts == null) {
            return des;
        }
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF makes negative bytes unsigned; for example, byte -97 gives "9f".
            // Single hex digits are zero-padded, so 5 gives "05".
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }


    /**
     * @param digest  需要摘要的数据
     * @param encName 摘要算法，为空时使用MD5
     */
    public static byte[] digestEncrypt(byte[] digest, String encName) {
        MessageDigest md = null;
        byte[] result = null;
        try {
            // A null or empty algorithm name falls back to MD5; an unknown name prints a message
            // and returns null.
            if (encName == null || encName.equals("")) {
                encName = "MD5";
            }
            md = MessageDigest.getInstance(encName);
            md.update(digest);
            result = md.digest();
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Invalid algorithm.");
            return result;
        }
        return result;
    }

    /**
     * 过滤出数字
     */
    public static String filterUnNumber(String str) {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Removes every non-digit, for example "138-1234 5678" becomes "13812345678"; null input
        // throws.
        return m.replaceAll("").trim();
    }

    /**
     * 验证手机号是否正确
     *
     * @return true 正确 false 错误
     */
    public static boolean isMobileRight(String mobile) {
        String reg = "^[1]([345789][0-9]{1}|59|58|88|89)[0-9]{8}$";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(mobile);
        // find with anchors behaves like a full match: 11 digits starting with 1 and a second
        // digit of 3, 4, 5, 7, 8 or 9.
        return m.find();
    }

    /**
     * 将16进制字符串转换为字节数组
     *
     * @return byte[]
     */
    public static byte[] hex2Bytes(String hexStr) {
        hexStr = hexStr.toUpperCase();
        int len = (hexStr.length() + 1) / 2;
        byte[] bs = new byte[len];
        int p = 0, i, ch;
        for (i = 0; i < hexStr.length(); i++) {
            // Subtracting '0' maps digits to 0-9, and the extra 7 maps 'A'-'F' to 10-15. Example:
            // "9F02" gives 0x9F, 0x02.
            ch = hexStr.charAt(i) - 48;
            if (ch > 9) {
                ch -= 7;
            }
            // Even positions fill the high nibble and odd positions the low nibble. An odd-length
            // string leaves the last low nibble zero, so "ABC" gives AB C0.
            if (i % 2 == 0) {
                bs[p] = (byte) ((ch << 4) | (bs[p] & 0xF));
            } else {
                bs[p] = (byte) ((bs[p] & 0xF0) | ch);
                p++;
            }
        }
        return bs;
    }

    /**
     * 读取流内容为字符串，并去掉开头的BOM
     *
     * @throws IOException
     */
    public static String readStream(InputStream stream) throws IOException
    {
        // Decodes with the platform default charset. Every line is re-terminated with "\r\n", so
        // any non-empty stream yields text that ends with "\r\n".
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder b = new StringBuilder();
        try {
            String line = reader.readLine();
            while (line != null) {
                b.append(line).append("\r\n");
                line = reader.readLine();
            }
        } finally {
            reader.close();
        }
        String json = b.toString();
        // A BOM at the start of the stream decodes to one leading character, which is stripped
        // here.
        if (json.startsWith(UTF8_BOM)) {
            json = json.substring(1);
        }
        return json;
    }

    /**
     * 格式化字符串 以4位分隔，并将第11至14位替换为*
     */
    public static String formitString444(String before) {
        StringBuffer afterStr = new StringBuffer("");
        // Inserts a space before every fourth character, which also gives the result a leading
        // space.
        for (int i = 0; i < before.length(); i++) {
            if (i % 4 == 0) {
                afterStr.append(" ").append(before.charAt(i));
            } else {
                afterStr.append(before.charAt(i));
            }
        }
        // Masks positions 11-14 of the spaced string; for example, "6222021234567890" gives " 6222
        // 0212 **** 7890". Input shorter than 9 characters makes the spaced string too short, and
        // replace then throws.
        afterStr.replace(11, 15, "****");
        return afterStr.toString();
    }

    /**
     *
     * 描述：格式化银行卡号，以4位分隔，倒数第2至第6位显示为*
     */
    public static String formatBankCardNumber(String bankcardNumber) {
        StringBuffer afterStr = new StringBuffer();
        for (int i = 0; i < bankcardNumber.length(); i++) {
            if (i % 4 == 0) {
                afterStr.append(" ");
                // Masks index i only when length - 7 < i < length - 1, which hides the five
                // characters before the last one. A 16-digit card gives " 6222 0212 34** ***0".
                if(i>bankcardNumber.length()-7&&i<bankcardNumber.length()-1){
                    afterStr.append("*");
                }else{
                    afterStr.append(bankcardNumber.charAt(i));
                }
            }else{
               if(i>bankcardNumber.length()-7&&i<bankcardNumber.length()-1){
                   afterStr.append("*");
               }else{
                   afterStr.append(bankcardNumber.charAt(i));
               }
            }
        }
        return afterStr.toString();
    }


    /**
     * 验证姓名是否正确
     *
     * @return true 正确 false 错误
     */
    public static boolean nameIsRight(String name) {
        // The whole name must be 2 to 6 characters in the range U+4E00 to U+9FA5.
        Pattern pattern1 = Pattern.compile("([\u4e00-\u9fa5]{2,6})");
        Matcher matcher1 = pattern1.matcher(name);
        return matcher1.matches();
    }


    public static String dateFormat(String time, String oldformat, String newformat) {
        Date d = new Date();
        SimpleDateFormat sd = new SimpleDateFormat(oldformat);
        try {
            // If parsing fails, d keeps the current time, so the current moment is formatted in
            // the new pattern.
            d = sd.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new SimpleDateFormat(newformat).format(d);
    }

    /**
     * 获取交易状态
     */
    public static String tradeStatus(String status) {
        String result = "";
        // Codes 0-11 and 99 have labels and any other number yields ""; a non-numeric status
        // throws NumberFormatException.
        switch (Integer.parseInt(status)) {
            case 0:
                result = "?????????";
                break;
            case 1:
                result = "????????????";
                break;
            case 2:
                result = "???????????????";
                break;
            case 3:
                result = "???????????????";
                break;
            case 4:
                result = "???????????????";
                break;
            case 5:
                result = "????????????";
                break;
            case 6:
                result = "????????????";
                break;
            case 7:
                result = "???????????????";
                break;
            case 8:
                result = "????????????";
                break;
            case 9:
                result = "????????????";
                break;
            case 10:
                result = "????????????";
                break;
            case 11:
                result = "????????????";
                break;
            case 99:
                result = "??????";
                break;
        }
        return result;
    }

    /**
     * 在密码前置长度
     */
    public static String formatPassStr(String pass) {

        StringBuffer passStr = new StringBuffer("");
        int length = pass.length();
        // Writes a two-digit length prefix and then pads with "F" until password plus padding
        // reach 30 characters. Example: "123456" gives "06123456" followed by 24 F. A password
        // over 30 characters gets no padding.
        if (length >= 10) {
            passStr.append(length);
        } else {
            passStr.append("0").append(length);
        }
        passStr.append(pass);
        for (int i = 0; i < 30 - length; i++) {
            passStr.append("F");
        }
        return passStr.toString();
    }


    //从倒数第index位起将length位替换为*
    public static String hideLastFourNum(String str, int index, int length) {
        StringBuilder sf = new StringBuilder(str);
        for (int i = 0; i < length; i++) {
            // Overwrites length characters starting index characters from the end. Example:
            // "13812345678" with index 8 and length 4 gives "138****5678". index must not exceed
            // the string length, and length must not exceed index.
            sf.replace(str.length() - index + i, str.length() - index + i + 1, "*");
        }
        return sf.toString();
    }

    /**
     * 将字符串转化为数字
     */
    public static int parseInt(String mStr) {
        int result = 0;
        // Null or "" gives 0; any other non-numeric text throws NumberFormatException.
        if (mStr != null && !mStr.equals("")) {
            result = Integer.parseInt(mStr);
        }
        return result;
    }

    /**
     * 将字符串转化为数字
     */
    public static double parseDouble(String mStr) {
        double result = 0;
        // Null or "" gives 0.0; any other unparsable text throws NumberFormatException.
        if (mStr != null && !mStr.equals("")) {
            result = Double.parseDouble(mStr);
        }
        return result;
    }

    /**
     * 将byte转为无符号整数(0-255)
     */
    public static int getByteBiggerThen100(byte byteData) {
        int i = byteData;
        // Converts a signed byte to 0-255; for example, (byte) 0x9F is -97 and becomes 159.
        // TLVParser reads its length bytes this way.
        if (byteData < 0) {
            i = i + 256;
        }
        return i;
    }

    /**
     * Ascii转十六进制字符串
     */
    public static String AsciiToHex(char ch) {
        int i = ch;
        // Gives lower-case hex with no padding: 'A' gives "41" and '\n' gives "a".
        String str = Integer.toString(i, 16);
        return str;
    }

    /**
     * 字节转ASCII
     */
    public static String byteToAscii(byte[] bt) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bt.length; i++) {
            // The byte-to-char cast sign-extends, so bytes above 0x7F become chars from U+FF80 to
            // U+FFFF, not their Latin-1 characters.
            sb.append((char) bt[i]);
        }
        return sb.toString();
    }


    /**验证是否为6至16位且同时包含数字和字母
     */
    public static boolean pwdIsRight(String passWord){
        // The lookaheads reject strings that are all digits or all letters, and only ASCII letters
        // and digits are allowed.
        Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
        Matcher m = p.matcher(passWord);
        return m.matches();
    }

    /**验证是否为6位数字
     */
    public static boolean identifyIsRight(String identify){
        // Requires exactly six ASCII digits and nothing else.
        Pattern p = Pattern.compile("^[0-9]{6}$");
        Matcher m = p.matcher(identify);
        return m.matches();
    }
}
