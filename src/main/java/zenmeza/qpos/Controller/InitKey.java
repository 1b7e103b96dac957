/*
 * Sends key and identifier data to the connected POS terminal and returns an integer status. Each
 * string-taking method rejects null, blank or odd-length hex text with 9985. It then builds a
 * packet with Packet.CompositionPacket from a command pair and returns 9987 if the builder
 * produced that code. It returns 7684 when POSManage.thePOS is null, and otherwise sends the
 * packet through POS.SendData with verify mode 4. getTerminalPublicKey reads the response cached
 * by a successful doPKIInitConf, so that call must come first.
 */
package zenmeza.qpos.Controller;

import java.util.Arrays;

/**
 * 初始化密钥相关工具类
 *
 */
public final class InitKey {
	/**
	 * Whole response of the last doPKIInitConf call that returned status 0, shared statically by
	 * all callers and left unchanged by failed calls.
	 */
	private static byte[] mTerminalPublicKey=null;
	/**
	 * PKI方式初始化配置相关参数
	 * */
	public static int doPKIInitConf(String keydata){
		// Length is counted after trimming, so "0A1B" (4 digits) passes while "ABC" (3 digits) or
		// "   " returns 9985.
		if(keydata==null||keydata.trim().length()==0||keydata.trim().length()%2!=0)
			return 9985;
		byte[]xor = Packet.CompositionPacket(0x0B, 0x01, 0x0,util.HexStringToByteArray(keydata),4);
		// If the builder returned the encoded 9987 code instead of a packet, that code is decoded
		// back to an int and returned.
		if (Arrays.equals(xor, util.IntToHex(9987))) {
			return util.byteArrayToInt(xor);
		}
		if (POSManage.thePOS == null)
			return 7684;
		// Waits up to 40 seconds, and the empty verify array makes POS skip the command-byte
		// match, so any reply passing the other checks is accepted.
		xor = POSManage.thePOS.SendData(xor,40,new byte[]{},4);
		// Replies under 9 bytes are encoded status codes from POS, such as 9990 on timeout, so
		// they are decoded rather than parsed as packets.
		if (xor.length < 9)
			return util.byteArrayToInt(xor);
		int STATE=Packet.getPacketStatus(xor);
		if (STATE == 0) {
			mTerminalPublicKey = xor;
		}
		return STATE;
	}
	/**
	 * 获取终端公钥信息
	 * */
	public static String getTerminalPublicKey(){
		// Before any successful doPKIInitConf, this returns the hex of the encoded 10001 code
		// instead of key data.
		if(mTerminalPublicKey==null){
			return util.byteArray2Hex(util.IntToHex(10001));
		}else{
			// Extracts a slice of the cached response through Packet.getSkipHEADEROPCODE with 22
			// and 128, then hex-encodes it.
			return util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTerminalPublicKey, 22, 128));
		}
	}
	/**
	 * 发送TCK密钥
	 * */
	public static int doSetTCK(String keydata){
		if(keydata==null||keydata.trim().length()==0||keydata.trim().length()%2!=0)
			return 9985;
		byte[]xor = Packet.CompositionPacket(0x88, 0x03, 0x0,util.HexStringToByteArray(keydata),4);
		if (Arrays.equals(xor, util.IntToHex(9987))) {
			return util.byteArrayToInt(xor);
		}
		if (POSManage.thePOS == null)
			return 7684;
		// Bytes 0x88, 0x03 are the expected reply command, so POS discards replies with other
		// command bytes and keeps reading until the 16-second timeout.
		xor = POSManage.thePOS.SendData(xor,16,new byte[]{(byte)0x88,0x03},4);
		return (xor.length < 9) ?util.byteArrayToInt(xor): Packet.getPacketStatus(xor);
	}
	/**
	 * 发送认证公钥
	 * */
	public static int doSetServerPubKey(String keydata){
		if(keydata==null||keydata.trim().length()==0||keydata.trim().length()%2!=0)
			return 9985;
		byte[]xor = Packet.CompositionPacket(0x88, 0x08, 0x0,util.HexStringToByteArray(keydata),4);
		if (Arrays.equals(xor, util.IntToHex(9987))) {
			return util.byteArrayToInt(xor);
		}
		if (POSManage.thePOS == null)
			return 7684;
		xor = POSManage.thePOS.SendData(xor,40,new byte[]{(byte)0x88,0x08},4);
		return (xor.length < 9) ?util.byteArrayToInt(xor): Packet.getPacketStatus(xor);
	}
	/**
	 * 发送PIN key
	 * */
	public static int doSetPINKEY(String keydata){
		if(keydata==null||keydata.trim().length()==0||keydata.trim().length()%2!=0)
			return 9985;
		byte[]xor = Packet.CompositionPacket(0x88, 0x01, 0x0,util.HexStringToByteArray(keydata),4);
		if (Arrays.equals(xor, util.IntToHex(9987))) {
			return util.byteArrayToInt(xor);
		}
		if (POSManage.thePOS == null)
			return 7684;
		xor = POSManage.thePOS.SendData(xor,16,new byte[]{(byte)0x88,0x01},4);
		return (xor.length < 9) ?util.byteArrayToInt(xor): Packet.getPacketStatus(xor);
	}
	/**
	 * 发送MAC KEY
	 * */
	public static int doSetMACKEY(String keydata){
		if(keydata==null||keydata.trim().length()==0||keydata.trim().length()%2!=0)
			return 9985;
		byte[]xor = Packet.CompositionPacket(0x88, 0x02, 0x0,util.HexStringToByteArray(keydata),4);
		if (Arrays.equals(xor, util.IntToHex(9987))) {
			return util.byteArrayToInt(xor);
		}
		if (POSManage.thePOS == null)
			return 7684;
		xor = POSManage.thePOS.SendData(xor,16,new byte[]{(byte)0x88,0x02},4);
		return (xor.length < 9) ?util.byteArrayToInt(xor): Packet.getPacketStatus(xor);
	}
	/**
	 * 发送终端号TID
	 * */
	public static int doSetTerminal(String keydata){	
		if(keydata==null||keydata.trim().length()==0||keydata.trim().length()%2!=0)
			return 9985;
		// When POSManage.Tidlength is 5, a fixed 40-digit string (20 bytes) is sent instead of
		// keydata, although the checks above still ran on the caller's value.
		keydata=(POSManage.Tidlength==5?"1234567890123456789012345678901234567890":keydata);
		byte[]xor= Packet.CompositionPacket(0x88, 0x05, 0x0, util.HexStringToByteArray(keydata),4);
		if (Arrays.equals(xor, util.IntToHex(9987))) {
			return util.byteArrayToInt(xor);
		}
		if (POSManage.thePOS == null)
			return 7684;
		xor = POSManage.thePOS.SendData(xor,16,new byte[]{(byte)0x88,(byte) 0x05},4);
		return (xor.length < 9) ?util.byteArrayToInt(xor): Packet.getPacketStatus(xor);
	}
	/**
	 * 发送BANKID
	 * */
	public static int doSetBANKID(String keydata){
		if(keydata==null||keydata.trim().length()==0||keydata.trim().length()%2!=0)
			return 9985;
		byte[]xor = Packet.CompositionPacket(0x88, 0x04, 0x0,util.HexStringToByteArray(keydata),4);
		if (Arrays.equals(xor, util.IntToHex(9987))) {
			return util.byteArrayToInt(xor);
		}
		if (POSManage.thePOS == null)
			return 7684;
		xor = POSManage.thePOS.SendData(xor,16,new byte[]{(byte)0x88,0x04},4);
		return (xor.length < 9) ?util.byteArrayToInt(xor): Packet.getPacketStatus(xor);
	}
	/**
	 * 发送证书PSAMid
	 * */
	public static int doSetPSAMid(String keydata){
		if(keydata==null||keydata.trim().length()==0||keydata.trim().length()%2!=0)
			return 9985;
		byte[]xor = Packet.CompositionPacket(0x88, 0x06, 0x0,util.HexStringToByteArray(keydata),4);
		if (Arrays.equals(xor, util.IntToHex(9987))) {
			return util.byteArrayToInt(xor);
		}
		if (POSManage.thePOS == null)
			return 7684;
		xor = POSManage.thePOS.SendData(xor,16,new byte[]{(byte)0x88,0x06},4);
		return (xor.length < 9) ?util.byteArrayToInt(xor): Packet.getPacketStatus(xor);
	}
	/**
	 * 发送工作密钥相关模式
	 * */
	public static int doSetWorkMode(String keydata){
		if(keydata==null||keydata.trim().length()==0||keydata.trim().length()%2!=0)
			return 9985;
		byte[]xor = Packet.CompositionPacket(0x88, 0x07, 0x0,util.HexStringToByteArray(keydata),4);
		if (Arrays.equals(xor, util.IntToHex(9987))) {
			return util.byteArrayToInt(xor);
		}
		if (POSManage.thePOS == null)
			return 7684;
		xor = POSManage.thePOS.SendData(xor,16,new byte[]{(byte)0x88,0x07},4);
		return (xor.length < 9) ?util.byteArrayToInt(xor): Packet.getPacketStatus(xor);
	}
	/**
	 * 工作密钥更新成功后,清除初始化密钥和密钥索引
	 * */
	public static int doTwoBoot(){
		// Takes no input, so there is no 9985 check, and the packet carries no payload.
		byte[]xor = Packet.CompositionPacket(0x02, (byte) 0xF2, 0x0,null,4);
		if (Arrays.equals(xor, util.IntToHex(9987))) {
			return util.byteArrayToInt(xor);
		}
		if (POSManage.thePOS == null)
			return 7684;
		// Waits up to 32 seconds and accepts any command bytes in the reply.
		xor = POSManage.thePOS.SendData(xor,32,new byte[]{},4);
		return (xor.length < 9) ?util.byteArrayToInt(xor): Packet.getPacketStatus(xor);
	}
}
