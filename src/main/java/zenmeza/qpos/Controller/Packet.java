/*
 * Builds and checks framed byte packets for a device link. Each frame starts with a mark byte, a
 * two-byte big-endian length and a protocol version byte. The command form then adds three opcode
 * bytes and a two-byte payload length before the payload. The verify option picks the trailer:
 * none, a 1-byte CRC or XOR, or a 4-byte MAC plus a CRC byte. The same option must be passed to
 * VerifyValid when a packet is received. The MAC uses a static DES key, and setDesKey replaces it
 * for every later call.
 */
package zenmeza.qpos.Controller;

import zenmeza.qpos.Record.L;

import java.util.Arrays;

public final class Packet {
    public final static int OPCODE_LEN=5;
    public final static int HEADER_LEN=4;
    public final static int TAILER_LEN=5;
    /**
     * Header (4 bytes) plus opcode (5 bytes); HEADEROPCODE_LEN has the same value and is used as
     * the payload offset.
     */
    public final static int HEADTAILER_LEN=9;
    public final static int HEADEROPCODE_LEN=9;
    /**
     * Any option other than 2, 3 or 4 adds no trailer and skips every check in VerifyValid.
     */
    public final static int NO_Verify_NO_LENGTH = -1;
    public final static int CRC_Verify = 2;
    public final static int MAC_CRC_Verify = 3;
    public final static int XOR_Verify =4;
    private final static byte HEADER_MARK = 0x4D;
    private final static byte ProtocolVersion = 0;
    /**
     * Packs cmd, codeMethod and codeMethodDescription as single bytes, so values above 255 keep
     * only their low byte.
     */
    public static byte[] CompositionPacket(int cmd, int codeMethod,int codeMethodDescription
            ,byte[] xmlFileLength ,int verifyLengthOption){
        L.e("TCK length:"+ DES_KEY.length);
        int datalen=0;
        boolean haspacket = false;
        if(xmlFileLength!=null && xmlFileLength.length > 0){
            datalen=xmlFileLength.length;
            haspacket = true;
        }
        int checklen = 0;
        if (verifyLengthOption == MAC_CRC_Verify){
            checklen = 5;//4 bytes MAC + 1 byte CRC
        }
        else if(verifyLengthOption == CRC_Verify || verifyLengthOption == XOR_Verify)
            checklen++;//1 byte CRC or XOR
        // Example: 3 payload bytes with CRC_Verify give 9+3+1 = 13 bytes; the trailer bytes stay
        // zero until filled below.
        byte[] j = new byte[HEADTAILER_LEN+datalen+checklen];
        j[0] = HEADER_MARK;
        // Counts everything after the 4-byte header; for the example, 5+3+1 = 9 gives 0x00 0x09,
        // which BaseValidLength checks.
        j[1]= (byte) ((datalen+OPCODE_LEN+checklen)/256);
        j[2]= (byte) ((datalen+OPCODE_LEN+checklen)%256);
        j[3]= ProtocolVersion;
        j[4]= (byte) cmd;
        j[5]= (byte) codeMethod;
        j[6]= (byte) codeMethodDescription;
        // Payload length only, big-endian, read back by ValidLength and getDataFieldLength.
        j[7]= (byte) (datalen/256);
        j[8]= (byte) (datalen%256);
        if(haspacket)System.arraycopy(xmlFileLength, 0, j, 9, datalen);
        if (verifyLengthOption == MAC_CRC_Verify) {
            // The MAC is computed while the trailer is still zero, and the CRC is computed after
            // the MAC is copied in, so the CRC covers the MAC.
            byte[] mymac = calMAC(j);
            if(mymac==null || mymac.length<4){
                // On MAC failure, the result of util.IntToHex(9987) is returned in place of a
                // packet.
                j=util.IntToHex(9987);
                return j;
            }
            L.e("MAC:"+util.byteArray2Hex(mymac));
            System.arraycopy(mymac, 0,j, j.length-5, 4);//4 BYTES MAC
            j[j.length-1] = calCRC(j);
        }else if(verifyLengthOption == CRC_Verify)
            j[j.length-1] = calCRC(j);
        else if(verifyLengthOption == XOR_Verify)
            j[j.length-1] = XorByteStream(j,0,j.length);
        L.e("组包结果："+ util.byteArray2Hex(j));
        return j;
    }
    /**
     * Header-only variant: no opcode bytes, and the length field counts payload plus trailer. When
     * isSOP is false, the input is returned untouched.
     */
    public static byte[] CompositionPacket(boolean isSOP,byte[] xmlFileLength,int verifyLengthOption){
        if(isSOP){//组包
            int datalen=0;
            boolean haspacket = false;
            if(xmlFileLength!=null && xmlFileLength.length > 0){
                datalen=xmlFileLength.length;
                haspacket = true;
            }
            int checklen = 0;
            if (verifyLengthOption == MAC_CRC_Verify){
                checklen = 5;//4 bytes MAC + 1 byte CRC
            }
            else if(verifyLengthOption == CRC_Verify ||verifyLengthOption == XOR_Verify)
                checklen++;//1 byte CRC or XOR
            byte[] j = new byte[HEADER_LEN+datalen+checklen];
            j[0] = HEADER_MARK;
            j[1]= (byte) ((datalen+checklen)/256);
            j[2]= (byte) ((datalen+checklen)%256);
            j[3]= ProtocolVersion;
            if(haspacket)System.arraycopy(xmlFileLength, 0, j, HEADER_LEN, datalen);
            if (verifyLengthOption == MAC_CRC_Verify) {
                byte[] mymac = calMAC(j);
                if(mymac==null || mymac.length<4){
                    j=util.IntToHex(9987);
                    return j;
                }
                L.e("MAC:"+util.byteArray2Hex(mymac));
                System.arraycopy(mymac, 0,j, j.length-5, 4);//4 BYTES MAC
                j[j.length-1] = calCRC(j);
            }else if(verifyLengthOption == CRC_Verify)
                j[j.length-1] = calCRC(j);
            else if(verifyLengthOption == XOR_Verify)
                j[j.length-1] = XorByteStream(j,0,j.length);
            L.e("组包结果："+ util.byteArray2Hex(j));
            return j;
        }
        return xmlFileLength;
    }
    /**
     * Checks that the array length equals 4 plus the length field at bytes 1–2; the 13-byte
     * example gives 4+9 = 13 and passes.
     */
    public static boolean BaseValidLength(byte[] packet){
        if(packet==null || packet.length<(HEADTAILER_LEN))
            return false;
        int len = HEADTAILER_LEN - OPCODE_LEN
                 + util.byteArrayToInt(packet[1])*256 + util.byteArrayToInt(packet[2]);
        L.e("pack length："+len);
        if(packet.length==len){
            return true;
        }
        else
            return false;
    }
    public static boolean ValidLength(byte[] packet){
        boolean mValid = false;
        if(BaseValidLength(packet) && packet[0]==HEADER_MARK) {
            // Payload length plus 9 may be at most the array length; the trailer makes the real
            // length larger, so this uses >= rather than ==.
            int len = HEADTAILER_LEN
                    + util.byteArrayToInt(packet[7]) * 256 + util.byteArrayToInt(packet[8]);
            L.e("pack data length："+len);
                if (packet.length >= len)
                    mValid = true;
        }
        return mValid;
    }
    /**
     * Returns bytes 4 and 5, the cmd and codeMethod slots.
     */
    public static byte[] Command(byte[] packet){
        byte[] command = new byte[2];
        System.arraycopy(packet, 4, command, 0, command.length);
        return command;
    }
    public static byte[] VerifyValid(byte[] packets, int verifyLengthOption){
        switch (verifyLengthOption){
            // MAC_CRC_Verify falls through so both the MAC and the CRC must match; the first
            // failure returns its own IntToHex code.
            case MAC_CRC_Verify:
                if (!validMAC(packets)){
                    return util.IntToHex(9992);
                }
                //no break needed, continue to check CRC
            case CRC_Verify:
                if (!validCRC(packets)){
                    return util.IntToHex(9993);
                }
                break;
            case XOR_Verify:
                if (!validXOR(packets)){
                    return util.IntToHex(10000);
                }
                break;
        }
        // Also reached when the option matches no case.
        return util.IntToHex(0);
    }
    private static boolean validMAC(byte[] packets){
        boolean isValid = false;
        byte[] temp_mac = calMAC(packets);
        byte[] mac = new byte[4];
        byte[] mac2 = new byte[4];
        // The sent MAC sits just before the final CRC byte; only the first 4 bytes of the computed
        // block are compared.
        System.arraycopy(packets,packets.length - 5, mac, 0, 4);
        System.arraycopy(temp_mac,0, mac2, 0, 4);
        if (Arrays.equals(mac, mac2)){
            L.e("MAC OK in received Packet");
            isValid = true;
        }
        else{
            L.e("MAC Error in received Packet!!Should be : " + util.byteArray2Hex(temp_mac) + "~~Instead of: " + util.byteArray2Hex(mac));
        }
        return isValid;
    }
    private static byte[] DES_KEY = util.HexStringToByteArray("8888888888888888");
    private static byte[] calMAC(byte[] packets){//计算MAC
        // Takes packet length minus 8 bytes starting at the version byte, ending just before the
        // 4-byte MAC slot. Example: 21 bytes gives 13, padded with 3 zeros to 16.
        final int dataLen = packets.length - HEADTAILER_LEN+1;
        // A length that is already a multiple of 8 gets a full 8 zero bytes; zeros do not change
        // the XOR fold.
        final int padding_len = 8 - dataLen%8;
        final int temp_len = dataLen + padding_len;
        byte[] temp = new byte[temp_len];
        for (int i = 0; i < dataLen; i++){
            temp[i] = packets[i+3];
        }
        for (int i = dataLen; i < temp_len;i++){
            temp[i] = 0x00;
        }
        byte[] temp2 = new byte[8];
        // Folds the padded block into 8 bytes by XOR, and that single block is DES-encrypted.
        for (int i = 0; i < temp_len; i++){
            temp2[i % 8] = (byte) (temp2[i % 8] ^ temp[i]);
        }
        byte[] mac = DES.encrypt(DES_KEY,temp2);
        return mac;
    }
    private static boolean validXOR(byte[] packets){//检查XOR校验是否正确
        boolean isValid = false;
        byte packet_xor = packets[packets.length - 1];
        // The stored XOR byte is zeroed for the computation and put back afterwards, so the array
        // holds its original bytes again on return.
        packets[packets.length-1] = 0;
        byte temp_xor = XorByteStream(packets,0,packets.length);
        packets[packets.length-1] = packet_xor;
        if (packet_xor == temp_xor){
            L.e("XOR OK in received Packet");
            isValid = true;
        }
        else{
            L.e("XOR Error in received Packet!!Should be : " + (int)packet_xor + "~~Instead of: " + (int)temp_xor);
        }
        return isValid;
    }
    private static byte XorByteStream(byte[] b,int startPos,int Len){
        byte bRet=(byte) 0;
        for(int i=0;i<Len;i++){
            bRet=(byte) (bRet^b[startPos+i]);
        }
        return bRet;
    }
    private static boolean validCRC(byte[] packets) {
        boolean isRight;
        byte crc = calCRC(packets);
        byte crc2 = packets[packets.length - 1];
        if (crc == crc2) {
            L.e("CRC OK in received Packet");
            isRight = true;
        }
        else{
            L.e("CRC Error in received Packet, should be:" + (int) crc + " instead of " + (int) crc2);
            isRight = false;
        }
        return isRight;
    }
    /**
     * XOR of every byte except the last, which holds the check byte itself.
     */
    public static byte calCRC(byte[]p){
        final int len = p.length - 1;
        byte crcbyte = p[0];
        for(int i = 1; i< len; i++){
            crcbyte = (byte)(p[i]^crcbyte);
        }
        return crcbyte;
    }
    public static int getDataFieldLength(byte[] packet){
        if(ValidLength(packet))
        return util.byteArrayToInt(packet[7])*256 + util.byteArrayToInt(packet[8]);
        return 0;
    }
    public static byte[] getSkipHEADEROPCODE(byte[] packet,int index,int len){
        byte[] ret;
        // Index counts from the start of the payload, so index 0 reads byte 9; an out-of-range
        // request gets util.IntToHex(9991) instead.
        if(index + len +HEADEROPCODE_LEN <= packet.length){
            ret = new byte[len];
            System.arraycopy(packet, index+HEADEROPCODE_LEN, ret,0,ret.length);
        }
        else{
            L.e("GetByte Packet len Overflow");
            ret = util.IntToHex(9991);
        }
        return ret;
    }
    /**
     * Reads byte 6, the codeMethodDescription slot on sent packets, with no length check.
     */
    public static int getPacketStatus(byte[] packet){

        return util.byteArrayToInt(packet[6]);
    }
    public static int getPacketData(byte[] packet,int index){
        return util.byteArrayToInt(packet[index+HEADEROPCODE_LEN]);
    }
    /**
     * An 8-byte array is kept as the key itself. A 16-byte array is folded by XORing byte i with
     * byte i+8. Other lengths return false and leave the key unchanged.
     */
    public static boolean setDesKey(byte[] KEY) {
        if (KEY == null){
            L.e("start TCK:null");
            return false;
        }
        else{
            L.e("start TCK length:" + KEY.length);
        }
        if(KEY.length == 8){
            DES_KEY = KEY;
        }else if(KEY.length == 16){
            byte[] lol = new byte[8];
            for(int i = 0 ; i< 8; i++){
                lol[i] =(byte) (KEY[i] ^ KEY[i + 8]);
            }
            DES_KEY = lol;
        }else{
            L.e("TCK length error !");
            return false;
        }
        L.e("Current TCK length:" + DES_KEY.length);
        return true;
    }
}
