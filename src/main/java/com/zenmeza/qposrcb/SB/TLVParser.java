/*
 * Extracts one tag's data from a buffer of concatenated tag-length-value records, given either as
 * hex text or as bytes. The String overload converts hex to bytes through TLVUtils, calls the byte
 * overload and turns the result back into lower-case hex. The byte overload gets the raw value
 * from getTLValue and then wraps it according to the mode: value only, one length byte plus value,
 * or tag plus length byte plus value. getTLValue walks the records from the start. It treats a
 * first byte whose low five bits are all ones as a two-byte tag, and it reads each length as one
 * unsigned byte.
 */
package com.zenmeza.qposrcb.SB;

public class TLVParser {

    public static final int ALLTLV = 2;
    public static final int LENGTH_VALUE = 1;
    public static final int ONLY_VALUE = 0;


    /**
     * @param datas    解析数据，不包含外层tag
     * @param tag      解析标识
     * @param tlv_mode 返回数据格式模式
     *                 0 只返回值数据
     *                 1 返回长度+值数据
     *                 2 返回tlv整体数据
     * @return tlv 格式数据
     */
    public static final String getTLV(String datas, String tag,
                                      int tlv_mode) {
        return TLVUtils
                .bytes2Hex(getTLV(TLVUtils.hex2Bytes(datas), TLVUtils.hex2Bytes(tag),
                        tlv_mode));
    }

    /**
     * @param datas    解析数据，不包含外层tag
     * @param tag      解析标识
     * @param tlv_mode 返回数据格式模式
     *                 0 只返回值数据
     *                 1 返回长度+值数据
     *                 2 返回tlv整体数据
     * @return tlv 格式数据
     */
    public static final byte[] getTLV(byte[] datas, byte[] tag,
                                      int tlv_mode) {
        byte[] rtData = null;
        // Null or empty input comes back unchanged, so the hex overload yields "" for it.
        if (datas == null || datas.length == 0) {
            return datas;
        }

        // In this mode a missing tag gives an empty array, and a null or empty tag gives null.
        if (tlv_mode == ONLY_VALUE) {
            return getTLValue(datas, tag);
        }
        byte[] vData = getTLValue(datas, tag);
        // getTLValue returns null only for a null or empty tag; a tag that is not found comes back
        // as an empty array, so the other modes still build output for it.
        if (vData == null) {
            return rtData;
        }

        // Example: a 3-byte value gives 4 bytes, 03 followed by the value; a tag that is not found
        // gives the single byte 00. Any mode other than 0, 1 or 2 leaves rtData null.
        if (tlv_mode == LENGTH_VALUE) {
            int i=vData == null ? 0 : vData.length;
            rtData = new byte[(++i)];
            // 长度只占一个字节
            rtData[0] = (byte) (vData == null ? 0 : vData.length);
            System.arraycopy(vData, 0, rtData, 1, vData == null ? 0
                    : vData.length);
        }
        if (tlv_mode == ALLTLV) {
            // Example: tag 9F02 with a 6-byte value gives 2 + 1 + 6 = 9 bytes: 9F 02 06 and then
            // the value.
            int i=tag.length + 1;
            rtData = new byte[(vData == null ? 0 : vData.length)
                    + i];
            System.arraycopy(tag, 0, rtData, 0, tag.length);
            // 长度只占一个字节
            rtData[tag.length] = (byte) (vData == null ? 0 : vData.length);
            System.arraycopy(vData, 0, rtData, tag.length + 1, vData == null ? 0
                    : vData.length);
        }
        return rtData;
    }

    /**
     * 根据Tag查找对应的值数据，未找到时返回空数组
     */
    private static byte[] getTLValue(byte[] datas, byte[] tag) {
        byte[] resultDates = null;
        if (datas == null || datas.length <= 0 || tag == null
                || tag.length <= 0)
            return resultDates;
        boolean flag = true;
        int datasIndex = 0;
        // Stops while at least two bytes remain, so each record's header read (tag and length, or
        // a two-byte tag's length at index + 2) stays inside the array.
        while (flag && datasIndex < datas.length - 1 - 1) {
            // 低5位全为1表示两字节tag
            if ((datas[Math.abs(datasIndex)] & 0x1f) == (byte) 0x1f) {
                // In a two-byte-tag record the length is the third byte, and the value starts
                // right after it.
                int relLenFlag = TLVUtils.getByteBiggerThen100(datas[datasIndex + 2]);
                // When a one-byte tag is searched, two-byte records are skipped whole: three
                // header bytes plus the value.
                if (tag.length < 2) {
                    datasIndex = datasIndex + 3 + relLenFlag;
                } else {
                    if (datas[datasIndex] == tag[0]
                            && datas[datasIndex + 1] == tag[1]) {
                        // The value is copied only when all of it is present; a truncated match
                        // still ends the search, and the result is then empty.
                        if (datas.length >= datasIndex + 2 + 1 + relLenFlag) {
                            byte[] resultDatesTemp = new byte[relLenFlag];
                            for (int i = 0; i < relLenFlag; i++) {
                                resultDatesTemp[i] = datas[datasIndex + 2 + 1 + i];
                            }
                            resultDates = resultDatesTemp;
                        }
                        flag = false;
                    } else {
                        datasIndex = datasIndex + 3 + relLenFlag;
                    }
                }
            } else {
                // When a two-byte tag is searched, one-byte-tag records are skipped as two header
                // bytes plus the value.
                if (tag.length == 2) {
                    datasIndex = datasIndex + 2 +
                            TLVUtils.getByteBiggerThen100(datas[datasIndex + 1]);
                } else {
                    // Example: data 5A 02 11 22 9F 02 01 05 with tag 9F02. At index 0, 0x5A has
                    // low bits 0x1A, so the search skips to index 4. There, 0x9F has low bits
                    // 0x1F, the length is 1 and the tag matches, so the result is 05.
                    if (datas[datasIndex] == tag[0]) {
                        int relLenFlag = TLVUtils.getByteBiggerThen100(datas[datasIndex + 1]);
                        if (datas.length >= datasIndex + 2 + relLenFlag) {
                            byte[] resultDatesTemp = new byte[relLenFlag];
                            for (int i = 0; i < relLenFlag; i++) {
                                resultDatesTemp[i] = datas[datasIndex + 2 + i];
                            }
                            resultDates = resultDatesTemp;
                        }
                        flag = false;
                    } else {
                        datasIndex = datasIndex + 2 +
                                TLVUtils.getByteBiggerThen100(datas[datasIndex + 1]);
                    }
                }
            }
        }
        // Callers get an empty array rather than null whenever the search ran but found nothing.
        if (resultDates == null) {
            resultDates = new byte[0];
        }
        return resultDates;
    }

}
