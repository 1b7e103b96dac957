/*
 * Fronts a card-reading POS device through one shared instance that picks a transport object for
 * FSK, PSK, audio or Bluetooth mode and sends every command through it. Each command method builds
 * a packet with Packet.CompositionPacket and sends it with thePOS.SendData. A reply shorter than 9
 * bytes becomes an error code; otherwise the status comes from the full reply, and on success that
 * reply is cached in a field that a matching getter later slices into a hex string, so each do...
 * call must come before its get... call. Transport events go through mEvents to a Handler and
 * dispatchEvent passes them to the StatusListener. Schema parameters read from an XML asset decide
 * how amounts, random numbers, extra data and password offsets are handled.
 */
package zenmeza.qpos.Controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenmeza.qposrcb.SB.TLVParser;

import zenmeza.qpos.PosAudio.QposAudio.QPOSFsk;
import zenmeza.qpos.PosAudio.QposAudio.QPOSPsk;
import zenmeza.qpos.PosAudio.XAudio.XPOSAudio;
import zenmeza.qpos.PosBlueTooth.DeviceBean;
import zenmeza.qpos.PosBlueTooth.POSBluetooth;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * POS管理器 类
 *
 */
public final class POSManage {

	
	/**
	 * 接口版本号
	 */
	private static final String mVersion = "1.1.1.16"; 

	/**
	 * 接口模式，FSK读卡模式
	 */
	public static final int FSKMODE = 0xa1; 
	
	/**
	 * 接口模式，PSK读卡模式
	 */
	public static final int PSKMODE = 0xa2; 

	/**
	 * 接口模式，音频读卡模式
	 */
	public static final int XAUDIOHMODE = 0xa3; 

	/**
	 * 接口模式，BLUETOOTH读卡模式
	 */
	public static final int BLUETOOTHMODE = 0xb1; 
	

	/**
	 * POS命令超时时间
	 */
	public static final int timeout = 8; 
	
	/**
	 * Mode of the current transport; it starts at 0 and DestroyMode sets it back to 0, so getPos
	 * accepts any of the four mode constants right after creation or teardown.
	 */
	private static int  pos_mode;

	/**
	 * Shared transport used by every command; each public command first checks it for null and
	 * returns 7684, false, null or an empty list when there is none.
	 */
	public static POS thePOS = null;// 具体实现类
	/**
	 * The single instance; getInstance(mode) creates it only when a transport could be built, and
	 * Destroy clears it.
	 */
	private static POSManage theCardReader = null;
	/**
	 * Context passed to the transport on registration; null until setListener succeeds and again
	 * after CancelListener.
	 */
	private Context mContext;// 上下文对象
	/**
	 * Receiver for events that dispatchEvent unpacks; while it is null every event is dropped.
	 */
	private StatusListener mStatusListener;// 状态侦听器
	
	
	/**
	 * 终端TID长度
	 * 默认Tid长度是10，也可以用setCorporationSchema()调整
	 */
	public static int Tidlength=10;  
	/**
	 * Static, so the debug choice survives changeReader and a new instance; dispatchEvent also
	 * reads it to decide whether traffic and timing events are forwarded.
	 */
	private static boolean isDebugModes=false;


	/**
	 * 
	 * 建立POS实例
	 * 通过工厂方法获取实例，保证只被实例化一次
	 * 
	 */
	private POSManage() {
		// Runs first so the first schema from the config file sets Tidlength, isRandom,
		// isTradeCent, ExtraEncoding and Pwdlength before any command is built; instance field
		// initializers have already run, so mArrConfiguration exists here.
		AnalysisFile();

		// Looper.myLooper() is null on a thread that never prepared a Looper, such as a plain
		// worker thread; in that case events need a dedicated thread with its own Looper.
		looper=Looper.myLooper();
		if (looper==null) {
			mSubThreadLooper = new SubThreadLooper();
	    	mSubThreadLooper.start();
	    	// Spins until the new thread has created its Handler; handler is volatile so this read
	    	// sees that write. Without the wait, an event arriving early would reach
	    	// handler.sendMessage in mEvents while handler is still null.
	    	while (handler==null) {
	    		Thread.yield();// 等待回调线程的Handler建立
	    	}
			
		}
		else
		{
			// The creating thread already has a Looper, so the Handler is bound to it and
			// callbacks run on that thread.
			MainThreadLooper();
		}

		// Reapplies the stored debug flag to the freshly chosen transport.
		setDebugMode(isDebugModes);
		// Connects the transport to mEvents so its events reach the handler; mContext is still
		// null at this point and a later setListener call registers again with the real context.
		if (thePOS!=null) {
			thePOS.setListener(mContext, mEvents);
		}
		
		}

	/**
	 * 
	 * 获取单例
	 * 
	 */
	public static synchronized POSManage getInstance() {
		
		// Returns null until getInstance(mode) has succeeded, and again after Destroy.
		return theCardReader;
	}
	
	/**
	 * 
	 * 获取单例
	 * 
	 * @param mode
	 */
	public static synchronized POSManage getInstance(int mode) {

		// Only the first successful call builds the instance; later calls return it unchanged
		// whatever mode they pass, so switching modes must go through changeReader. An unknown
		// mode such as 0x99 makes getPos return null, nothing is stored and null is returned.
		if (theCardReader==null) {
			POS temPOS=getPos(mode);
			if (temPOS!=null) {
				thePOS=temPOS;
				pos_mode=mode;
				theCardReader=new POSManage();
			}
		}
		return theCardReader;

	}
	
	/**
	 * 
	 * 切换POS模式：释放当前模式所占用的资源，并实例化新模式的POS
	 * 
	 * @param mode 
	 * POSManage.FSKMODE：切换到FSK模式
	 * POSManage.PSKMODE：切换到PSK模式
	 * POSManage.XAUDIOHMODE：切换到音频模式
	 * POSManage.BLUETOOTHMODE：切换到蓝牙模式
	 * @return 是否切换成功
	 */
	public boolean changeReader(int mode) {
		// Prints the requested mode to standard output on every call.
		System.out.println("mode:"+mode);
		boolean isSuc=false;
		// getPos returns null both for an unknown mode and for the mode already in use, so asking
		// for the current mode returns false and leaves the open transport untouched.
		POS temPOS=getPos(mode);
		if (temPOS!=null) {
			// Tears down the old transport and clears every cached reply before the new one is
			// assigned, so getters cannot parse a reply that came from the previous device.
			DestroyMode();
			thePOS=temPOS;
			// Set after DestroyMode, which had reset it to 0.
			pos_mode=mode;
			setDebugMode(isDebugModes);
			
			// The new transport gets the same context and event bridge as the old one, so an
			// existing StatusListener keeps receiving events without calling setListener again.
			thePOS.setListener(mContext, mEvents);
			
			isSuc=true;
		}
		
		return isSuc;
	}

	/**
	 * 
	 * 根据模式获取POS实例
	 * 
	 * @param mode 根据该模式实例化POS
	 * 
	 */
	private static POS getPos(int mode) {
		// Builds the transport for a mode: new objects for FSK, PSK and audio, the shared
		// Bluetooth instance for Bluetooth mode, and null for any other value.
		POS temPOS=null;
		// Skips building when the requested mode equals pos_mode, which is how changeReader
		// detects a switch to the same mode.
		if(!(pos_mode==mode)){
			if (mode==FSKMODE) {
				temPOS=new QPOSFsk();
			}
			else if (mode==PSKMODE) {
				temPOS=new QPOSPsk();
			}
			else if (mode==XAUDIOHMODE) {
				temPOS=new XPOSAudio();
			}
			else if (mode==BLUETOOTHMODE) {
				temPOS=POSBluetooth.getInstance();
			}
		}
		return temPOS;
	}
	
	
	
	/**
	 * 
	 * 获取当前模式
	 * 
	 */
	public int getMode()
	{
		return pos_mode;
	}

	/**
	 * 
	 * 设置调试模式:
	 * 
	 * @param isDebugMode 打开POS的DEBUG功能
	 * 
	 */
	public void setDebugMode(boolean isDebugMode)
	{
		// Stored statically so later transports and new instances pick the same flag up again in
		// the constructor and in changeReader.
		isDebugModes=isDebugMode;
		L.isOpenLog(isDebugMode);
		Lw.setWrite(isDebugMode);
		if (thePOS!=null) {
			thePOS.setDebugMode(0);
		}
		
	}
	
	
	/**
	 * 
	 * 设置Listener
	 * 
	 * @param mContexts 上下文环境
	 * @param mStatusListeners 状态响应侦听器
	 * 
	 * @return 是否设置成功
	 * 
	 */
	public boolean setListener(Context mContexts,StatusListener mStatusListeners)
	{
		boolean isSuc=false;
		// Rejects a null context or listener with false and keeps whatever was registered before.
		if ((mContexts==null)||(mStatusListeners==null)) {
			return isSuc;
		}
		else {
			mContext=mContexts;
			mStatusListener=mStatusListeners;
			if (thePOS!=null) {
				// The result is the transport's own registration result; with no transport the new
				// listener is still stored but false is returned.
				isSuc=thePOS.setListener(mContext, mEvents);
			}

		}	
		return isSuc;
	}

	
	/**
	 * 
	 * 注销Listener:清除listener,即把mContext和mStatusListener两个对象置空
	 * 
	 */
	public void CancelListener()
	{
		if (thePOS!=null) {
			// The transport is told first so it stops raising events before the local references
			// are cleared.
			thePOS.CancelListener();
		}
		// With both fields null, dispatchEvent discards every later event until setListener is
		// called again.
		mContext=null;
		mStatusListener=null;
	}
	
	/**
	 * 
	 * 关闭POS，并标记为停止运行
	 * 
	 */
	public void Close()
	{
		if (thePOS!=null) {
			// Closes the transport and marks it not running, but keeps the instance, the listener
			// and the cached replies, unlike Destroy.
			thePOS.Close();
			thePOS.isRunning=false;
		}

	}
	
	

	
	/**
	 * 
	 * 释放资源. 在调用DestroyMode()后，POS对象赋值为空，获取单例对象为空
	 * 
	 */
	public void Destroy()
	{
		// Releases the transport and caches first, then drops the transport so every command
		// returns 7684 from here on.
		DestroyMode();
		thePOS=null;
		// Only the private Looper thread needs stopping; when the Handler sits on the caller's own
		// Looper that Looper belongs to the caller and is left running.
		if (mSubThreadLooper!=null) {
			// quitSafely still delivers messages already due before it stops the loop, so events
			// queued before Destroy reach the listener; interrupt then wakes the thread in case it
			// is blocked.
			handler.getLooper().quitSafely();
			mSubThreadLooper.interrupt();
			mSubThreadLooper=null;
		}
		// Clearing the singleton makes getInstance() return null and lets getInstance(mode) build
		// a fresh instance with a new config parse and Looper setup.
		theCardReader=null;
	}
	

	/**
	 * 
	 * 释放当前模式的资源并清空缓存的应答数据
	 * 
	 */
	private void DestroyMode()
	{
		
		if (thePOS!=null) {
			// Releases the transport's own resources before the cached replies are dropped.
			thePOS.Destroy();
		}
		/**
		 *	清空相关资源 
		 */
		mTerminalInfo=null;
		mTradeInfo=null;
		mUID=null;
		mCPU0Version=null;
		mCPU1Version=null;
		mSwipeTest=null;
		mIcCardTest=null;
		mReversalInfo=null;
		mReversalFlag=null;
		mIcCardDataPwd=null;
		mIcCardScript=null;
		mIcCardBalance=null;
		mIcCardNum=null;
		// Reset to 0 so the next getPos call accepts every mode, including the one just torn down.
		pos_mode=0;
		

	}
	

	/**
	 * 
	 * 设备关闭
	 * 
	 * @return 关机成功返回0x0000，否则返回错误码
	 * 
	 */
	public int powerOff() {

		// 7684 is what every command in this class returns when no transport exists.
		int errcode = 7684;
		if (thePOS==null) {
			return errcode;
		}

		byte[] result=null;

		result = thePOS.powerOff();
		
		// The transport's reply bytes are read as a single integer status code.
		errcode = util.byteArrayToInt(result);
		
		return errcode;

	}


	
	
	/**
	 * 
	 * 获取当前API版本
	 * 
	 * @return 当前API版本
	 * 
	 */
	public String getSDKVersion() 
	{

		return mVersion;
	}
	
	
	/** 
	 * 
	 * 蓝牙专用接口
	 * 
	 */
	
	/**
	 * 
	 * 开启蓝牙适配器
	 * 
	 * @return true:适配器开启成功；false：适配器开启失败
	 * 
	 */
	public boolean OpenBT()
	{
		
		if (thePOS == null)
			return false;
		

		return thePOS.OpenBT();
	}

	/**
	 * 
	 * 判断蓝牙适配器是否可用
	 * 
	 * @return true:该适配器有效
	 * 
	 */
	public boolean isBTEnabled()
	{
		
		if (thePOS == null)
			return false;

		return thePOS.isBTEnabled();
	}
	
	/**
	 * 
	 * 获取本地蓝牙设备信息
	 * 
	 * @return 本地蓝牙设备，POS未实例化时为null
	 * 
	 */
	public DeviceBean getLocalBTDevice()
	{
		
		if (thePOS == null)
			return null;

		return thePOS.getLocalBTDevice();
	}
	
	/**
	 * 
	 * 设置远程设备连接的超时时间
	 * 
	 * @param timer 超时时间
	 * @return true:设置成功；false：设置失败
	 * 
	 */
	public boolean setConnectTimer(int timer)
	{
		
		if (thePOS == null)
			return false;

		return thePOS.setConnectTimer(timer);
	}
	
	/**
	 * 
	 * 获取蓝牙版本
	 * 
	 * @return POS未实例化时返回null，否则返回版本
	 * 
	 */
	public String getBTVersion()
	{
		
		if (thePOS == null)
			return null;

		return thePOS.getBTVersion();
	}
	
	/**
	 * 
	 * 蓝牙是否已经连接到远程设备
	 * 
	 * @return true:已经连接
	 * 
	 */
	public boolean isConnected()
	{
		
		if (thePOS == null)
			return false;

		// Only the single state value 8195 counts as connected; every other state the transport
		// reports yields false.
		return thePOS.getState() == 8195;// 已连接状态
	}
	
	/**
	 * 
	 * 关闭本地蓝牙适配器
	 * 
	 * @return true:关闭成功，false:关闭失败
	 * 
	 */
	public boolean closeBT(){
		if (thePOS == null)
			return false;

		return thePOS.CloseBT();
	}
	
	
	/**
	 * 
	 * 开始发现远程蓝牙设备，发现的设备通过RemoteBTDevice回调上报
	 * 
	 * @return true：操作成功
	 * 
	 */
	public boolean startBTDiscovery(){
		if (thePOS == null)
			return false;

		return thePOS.startBTDiscovery();
	}
	
	/**
	 * 
	 * 本地蓝牙适配器是否正在发现远程蓝牙设备
	 * 
	 * @return true：正在搜索
	 * 
	 */
	public boolean isBTDiscovering(){
		if (thePOS == null)
			return false;

		return thePOS.isBTDiscovering();
	}
	
	
	/**
	 * 
	 * 获取已绑定的蓝牙设备
	 * 
	 * @return 已绑定的蓝牙设备列表
	 * 
	 */
	public ArrayList<DeviceBean> getBTBondedDevices(){
		// Returns an empty list instead of null so callers can iterate without a null check.
		if (thePOS == null)
			return new ArrayList<DeviceBean>();

		return thePOS.getBTBondedDevices();
	}
	
	/**
	 * 
	 * 取消已绑定的蓝牙设备
	 * 
	 * @param Address:已绑定设备的地址
	 * @return true：操作成功
	 * 
	 */
	public boolean removeBonded(String Address){
		if (thePOS == null)
			return false;

		return thePOS.removeBonded(Address);
	}
	
	/**
	 * 
	 * 取消已绑定的所有蓝牙设备
	 * 
	 * @return true：操作成功
	 * 
	 */
	public boolean removeAllBonded(){
		if (thePOS == null)
			return false;

		return thePOS.removeAllBonded();
	}
	
	/**
	 * 
	 * 取消查找远程设备
	 * 
	 * @return true：操作成功
	 * 
	 */
	public boolean cancelBTDiscovery(){
		if (thePOS == null)
			return false;

		return thePOS.cancelBTDiscovery();
	}
	
	/**
	 * 
	 * 手动接收远程设备发送的连接请求
	 * 
	 * @param isAccept 手动接收远程设备发送的连接请求
	 * 
	 */
	public void setBTAccept(boolean isAccept){
		// Does nothing when no transport exists; there is no result to report.
		if (thePOS != null) {
			thePOS.setBTAccept(isAccept);
		}
	}
	
	/**
	 * 
	 * 连接指定的蓝牙设备
	 * 
	 * @param Address 用于连接蓝牙设备的地址
	 * @return true：操作成功
	 * 
	 */
	public boolean SetBlueToothAddress(String Address)
	{
		
		if (thePOS == null)
			return false;

		return thePOS.SetBlueToothAddress(Address);

	}
	
	
	
	@SuppressWarnings("unused")
	private void setCS(int CS) {
		// Forwards to the transport only when one exists.
		if (thePOS!=null) {
			thePOS.setCS(CS);
		}
	}

	@SuppressWarnings("unused")
	private void setCS(String els) {
		if (thePOS!=null) {
			thePOS.setCS(els);
		}
	}

	@SuppressWarnings("unused")
	private void setULpara(byte bytOne, byte bytTwo, byte bytThree,
			byte bytFour, byte bytFive, byte bytSix) {
		if (thePOS!=null) {
			thePOS.setULpara(bytOne, bytTwo, bytThree, bytFour, bytFive, bytSix);
		}
		
		
	}

	/**
	 * 
	 * 测试命令
	 * 
	 * @param isTrueCommands 是否带包头
	 * @param bStr 信息
	 * @param mode 校验模式，为-1时不校验应答命令
	 * 
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int TestComm(boolean isTrueCommands, byte[] bStr, int mode) {

		// Sends caller-supplied bytes with a 240-tick timeout (60 * 4) and returns 9985 for null
		// or empty input.
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		if (bStr == null || bStr.length == 0) {
			errcode = 9985;
			return errcode;
		}

		// Modes 2, 3 and 4 copy the first two bytes of bStr as the reply key below, so they need
		// at least two bytes.
		if(mode==3||mode==4||mode==2)
		{
			if (bStr.length < 2) {
				errcode = 9985;
				return errcode;
			}
		}
		
		// A result equal to the byte form of 9987 is how packet building reports rejected input;
		// that code is returned instead of sending.
		byte[] data = Packet.CompositionPacket(isTrueCommands, bStr, mode);
		if (Arrays.equals(data, util.IntToHex(9987)))// 数据域错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte[] key = new byte[2];
		// Mode 3 is used only for building the packet; for sending and reply matching it is
		// treated as mode 2. For example bStr {0x0a, 0x00, ...} with mode 3 is sent with key
		// {0x0a, 0x00} and mode 2.
		if (mode == 3) {
			mode = 2;
		}
		// With mode -1 the key stays two zero bytes, and per the javadoc the reply is not checked
		// against it.
		if (mode != -1) {
			System.arraycopy(bStr, 0, key, 0, key.length);
		}

		data = thePOS.SendData(data, 60 * 4, key, mode);

		// A reply shorter than 9 bytes cannot hold a packet header, so its bytes are read as an
		// error code; longer replies carry their status inside the packet.
		if (data.length < 9) {
			errcode = util.byteArrayToInt(data);
			return errcode;
		}
		errcode = Packet.getPacketStatus(data);

		return errcode;
	}

	
	/**
	 * 
	 * 多包处理
	 * 
	 * @return 0 是成功，否则失败
	 * 
	 */
	public int multiplePackageTest() {
		// Sends one 240-byte frame built by hand and counts it a success only if exactly 240 bytes
		// come back; a null reply or any other length yields 7682.
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}
		int RECV_LEN = 240;
		int SEND_LEN = 240;

		byte[] tempBuffer = new byte[SEND_LEN];
		// The first four bytes are fixed; bytes 4 to 239 are filled with a counter 1, 2, ... 236.
		tempBuffer[0] = (byte) 0x4d;
		tempBuffer[1] = (byte) 0x00;
		tempBuffer[2] = (byte) 0xec;
		tempBuffer[3] = (byte) 0xff;
		int m = 0;
		for (int j = 4; j < tempBuffer.length; j++) {
			m++;
			tempBuffer[j] = (byte) m;
		}

		// The checksum covers bytes 3 through 238, which is 240 - 3 - 1 = 236 bytes, and is
		// written into byte 239, replacing the counter value 236 that was there.
		byte[] data = new byte[tempBuffer.length - 3 - 1];
		System.arraycopy(tempBuffer, 3, data, 0, data.length);
		byte b = Packet.calCRC(data);
		tempBuffer[tempBuffer.length - 1] = b;

		// Raw send with a timeout of 8, no key and mode -1, so the frame goes out exactly as
		// built.
		byte[] packet = thePOS.SendData(tempBuffer, 8, null, -1);

		if (packet == null || packet.length != RECV_LEN) {
			errcode = 7682;
		} else {
			errcode = 0;
		}

		return errcode;
	}

	
	
	/**
	 * 
	 * 放弃请求，停止操作指令
	 * 
	 * @return 放弃请求，停止操作成功返回0x0000，否则返回错误码
	 * 
	 */
	public int giveupTest() {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		
		// Seven-byte payload: the five bytes set here, followed by two zero bytes left from the
		// array's default values.
		byte[] bStr = new byte[7];
		bStr[0] = (byte) 0xff;
		bStr[1] = (byte) 0x03;
		bStr[2] = (byte) 0x31;
		bStr[3] = (byte) 0x32;
		bStr[4] = (byte) 0x33;
		
		
		// The command byte is 0x88, or 0x08 in audio mode, the same pair of values the trade and
		// giveup methods use.
		byte DEVICE_ADDRESS=(byte) 0x88;
		
		if (pos_mode==XAUDIOHMODE) {
			DEVICE_ADDRESS=(byte) 0x08;
		}
			
		
		
		byte[] data = Packet.CompositionPacket(2,DEVICE_ADDRESS,8, bStr, 3);
		if (Arrays.equals(data, util.IntToHex(9987))) {
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		
	
		// An empty key with mode 2; a reply shorter than 9 bytes is read as an error code as
		// elsewhere.
		byte[] receBuffer = thePOS.SendData(data, 8, new byte[] {},2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		return errcode;
	}

	/**
	 * 
	 * 切换屏幕测试
	 *
	 * @return 0 是切换成功，否则失败
	 *
	 */
	public int doSwitchScreenTest() {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		// Packet with no payload, command pair 7 and 0xfd and a timeout of 56; the keyboard, swipe
		// and IC-card tests differ only in the second byte (0xfe, 0xff, 0xfc).
		byte[] data = Packet.CompositionPacket(7, 0xfd, 56, null, 2);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		// The same 56 is passed as the send timeout, giving the user time to react on the device.
		byte[] receBuffer = thePOS.SendData(data, 56, new byte[]{}, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);


		return errcode;
	}


	/**
	 * 
	 * 键盘测试
	 *
	 * @return 0 是测试成功，否则失败
	 *
	 */
	public int doKeyboardTest() {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		byte[] data = Packet.CompositionPacket(7, 0xfe, 56, null, 2);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte[] receBuffer = thePOS.SendData(data, 56, new byte[]{}, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);


		return errcode;
	}


	
	/**
	 * Full reply of the last successful doSwipeTest; cleared by DestroyMode.
	 */
	private byte[] mSwipeTest=null;

	/**
	 * 
	 * 设备刷卡测试
	 * 
	 * @return 0 是刷卡成功，否则失败
	 * 
	 */
	public int doSwipeTest() {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		byte[] data = Packet.CompositionPacket(7, 0xff, 56, null, 2);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte[] receBuffer = thePOS.SendData(data, 56, new byte[]{}, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		// Cached only on status 0, so a failed test keeps the previous good reply for
		// getSwipeTest.
		if (errcode==0) {
			mSwipeTest = receBuffer;
		}


		return errcode;
	}

	/**
	 * 
	 * 获取设备刷卡测试的卡信息
	 * 
	 * @return 设备刷卡测试的卡信息
	 * 
	 */
	public String getSwipeTest() {
		// Returns the hex of util.IntToHex(10001) when no reply is cached or slicing throws, so
		// callers get a string in every case.
		String SwipeTest = "";
		if (mSwipeTest==null) {
			SwipeTest=util.byteArray2Hex(util.IntToHex(10001));
		}
		else {
			try {
				// Byte 9 is the first byte after the 9-byte header and holds the data length; the
				// data is then taken from offset 1 relative to the data field, that is from byte
				// 10.
				int mSwipeTestLength = util.byteArrayToInt(mSwipeTest[9]);
				SwipeTest =util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mSwipeTest, 1, mSwipeTestLength));
			} catch (Exception e) {
				SwipeTest=util.byteArray2Hex(util.IntToHex(10001));
			}		
		}
		 return SwipeTest;
	}
	
	
	
	/**
	 * Full reply of the last successful doICCardTest; cleared by DestroyMode.
	 */
	private byte[] mIcCardTest=null;



	/**
	 * 
	 * 设备IC卡测试
	 * 
	 * @return 0 是IC卡测试成功，否则失败
	 * 
	 */
	public int doICCardTest() {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		byte[] data = Packet.CompositionPacket(7, 0xfc, 56, null, 2);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte[] receBuffer = thePOS.SendData(data, 56, new byte[]{}, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);
		
		if (errcode==0) {
			mIcCardTest = receBuffer;
		}
		return errcode;
	}
	
	
	/**
	 * 
	 * 获取IC卡测试的卡信息
	 * 
	 * @return IC卡测试的卡信息
	 * 
	 */
	public String getICCardTest() {
		String ICCardTest = "";
		if (mIcCardTest==null) {
			ICCardTest=util.byteArray2Hex(util.IntToHex(10001));
		}
		else {
			try {
				int mIcCardTestLength = util.byteArrayToInt(mIcCardTest[9]);
				// Same layout as the swipe test: a length byte at byte 9, followed by that many
				// bytes of data.
				ICCardTest =util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardTest, 1, mIcCardTestLength));

			} catch (Exception e) {
				ICCardTest=util.byteArray2Hex(util.IntToHex(10001));
			}		
		}
		
		 return ICCardTest;
	}
	
	
	/**
	 * Cached reply of doGetTerminalID; doTrade and doAgainTrade also store their successful
	 * non-audio replies here, so the TID and PID getters read whichever came last.
	 */
	private byte[] mTerminalInfo = null;


	/**
	 * 
	 * 获取TID等硬件信息
	 * 
	 * @return 0是获取成功，否则失败
	 * 
	 */
	public int doGetTerminalID() {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		// Built with mode 3 and sent below with mode 2 and the expected key {0x02, 0x00}.
		byte[] data = Packet.CompositionPacket(2, 0, 8, null, 3);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte[] receBuffer = thePOS.SendData(data, 8, new byte[] {(byte) 0x02, (byte) 0x00},2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);
		
		if (errcode==0) {
			mTerminalInfo = receBuffer;
		}
		return errcode;
	}
	
	/**
	 * 
	 * 获取TID
	 * 
	 * @return 设备的TID（十六进制数据）
	 * 
	 */
	public String getTerminalIDTid() {
		// Returns the TID as hex text, or the hex of 10001 when nothing is cached or slicing
		// throws.
		String mTid = "";
		try {
			
			if (mTerminalInfo == null) {
				mTid = util.byteArray2Hex(util.IntToHex(10001));
			} else {
			
				
				
				// The data field starts at byte 9 with one byte, then holds the 8-byte PID in
				// bytes 10 to 17, so the TID length sits at byte 18 and the TID starts at data
				// offset 10, byte 19.
				int TidLength = util.byteArrayToInt(mTerminalInfo[10 + 8]);// 8个字节的pid号
				
			String	 mTidbyt=util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTerminalInfo, 10, TidLength));
			 // Prints the raw TID hex to standard output on every call.
			 System.out.println(""+mTidbyt);	
				// The sliced TID bytes are turned into hex and then passed through util.ASCIItoHex
				// before being returned.
				mTid = util.ASCIItoHex(mTidbyt);
			}
		} catch (Exception e) {
			mTid = util.byteArray2Hex(util.IntToHex(10001));
		}
		
		
		return mTid;
	}
	
	/**
	 * 
	 * 获取PID
	 * 
	 * @return 设备的PID（十六进制数据）
	 * 
	 */
	public String getTerminalIDPid() {
		String mPid = "";
		
		try {
			if (mTerminalInfo == null) {
				mPid = util.byteArray2Hex(util.IntToHex(10001));
			} else {
				// The PID is the 8 bytes at data offset 1, bytes 10 to 17, matching the layout
				// getTerminalIDTid relies on.
				mPid = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTerminalInfo, 1, 8));
			}
		} catch (Exception e) {
			mPid = util.byteArray2Hex(util.IntToHex(10001));
		}
		
		return mPid;
	}
	

	/**
	 * 
	 * 签到
	 * 
	 * @param sn 签到数据（十六进制字符串）
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int doSignIn(String sn) {
		int errcode;

		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}
		// A null sign-in value is rejected with 9985; any other string goes to
		// util.HexStringToByteArray unchecked.
		if (sn == null) {
			errcode = 9985;
			return errcode;
		}
		byte[] data = Packet.CompositionPacket(13, 15, 8,
				util.HexStringToByteArray(sn), 3);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		// The reply is matched against key {0x0d, 0x0f}, the same pair used to build the packet.
		byte[] receBuffer = thePOS.SendData(data, 8, new byte[] { (byte) 0x0d, (byte) 0x0f }, 2); // 发送指令，直到成功与否，返回错误码

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		return errcode;
	}

	
	/**
	 * Full reply of the last successful doGetUID; cleared by DestroyMode.
	 */
	private byte[] mUID = null;

	
	/**
	 * 
	 * 获取UID
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int doGetUID() {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		
		byte[] data = Packet.CompositionPacket(10, 0, 8, null, 3);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte[] receBuffer = thePOS.SendData(data, 8,
				new byte[] { (byte) 0x0a, (byte) 0x00 }, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		if (errcode == 0)// 只有成功执行才会做记录操作
		{
			// Only a status-0 reply replaces the cache, so a failed call leaves the previous UID
			// readable.
			mUID = receBuffer;
		}

		return errcode;
	}

	
	/**
	 * 
	 * 获取UID（十六进制字符串）
	 * 
	 * @return UID（十六进制字符串）
	 * 
	 */
	public String getUID() {
		String mUIDs = "";
		if (mUID==null) {
			mUIDs=util.byteArray2Hex(util.IntToHex(10001));
		}

		else {

			try {
				// Slices the whole data field, from offset 0 for Packet.getDataFieldLength bytes.
				mUIDs=util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mUID, 0, Packet.getDataFieldLength(mUID)));
			} catch (Exception e) {
				mUIDs=util.byteArray2Hex(util.IntToHex(10001));
			}		
		}
		
		return mUIDs;
	}

	
	
	/**
	 * Full reply of the last successful doGetCPU0Version; cleared by DestroyMode.
	 */
	private byte[] mCPU0Version = null;

	
	/**
	 * 
	 * 获取CPU0版本号
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int doGetCPU0Version() {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		
		byte[] data = Packet.CompositionPacket(10, 1, 8, null, 3);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte[] receBuffer = thePOS.SendData(data, 8, new byte[] {},2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		if (errcode == 0)// 只有成功执行才会做记录操作
		{
			mCPU0Version = receBuffer;
		}

		return errcode;
	}


	/**
	 * 
	 * 获取CPU0版本号（字符串）
	 * 
	 * @return CPU0版本号（十六进制字符串）
	 * 
	 */
	public String getCPU0Version() {
		// This local hides the static SDK version field of the same name; it only holds the string
		// built here.
		String mVersion = "";
		if (mCPU0Version==null) {
			mVersion=util.byteArray2Hex(util.IntToHex(10001));
		}

		else {

			try {
				// Returns the whole data field as hex, the same slicing getUID uses.
				mVersion=util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mCPU0Version, 0, Packet.getDataFieldLength(mCPU0Version)));
			} catch (Exception e) {
				mVersion=util.byteArray2Hex(util.IntToHex(10001));
			}		
		}
		
		return mVersion;
	}

	
	/**
	 * Full reply of the last successful doGetCPU1Version; cleared by DestroyMode.
	 */
	private byte[] mCPU1Version = null;

	/**
	 * 
	 * 获取CPU1版本号
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int doGetCPU1Version() {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		
		
		// Differs from the CPU0 request only in the second command byte, 2 instead of 1.
		byte[] data = Packet.CompositionPacket(10, 2, 8, null, 3);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte[] receBuffer = thePOS.SendData(data, 8, new byte[] {}, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		if (errcode == 0)// 只有成功执行才会做记录操作
		{
			mCPU1Version = receBuffer;
		}

		return errcode;
	}

	/**
	 * 
	 * 获取CPU1版本号(字符串)
	 * 
	 * @return CPU1版本号(十六进制字符串)
	 * 
	 */
	public String getCPU1Version() {
		String mVersion = "";
		if (mCPU1Version==null) {
			mVersion=util.byteArray2Hex(util.IntToHex(10001));
		}
		else {

			try {
				mVersion=util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mCPU1Version, 0, Packet.getDataFieldLength(mCPU1Version)));
			} catch (Exception e) {
				mVersion=util.byteArray2Hex(util.IntToHex(10001));
			}		
		}
		
		return mVersion;
	}
	

	
	
	/**
	 * 
	 * 显示金额
	 * 
	 * @param money 金额数据，最长12字节
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int doGetShowBalance(String money) {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}
		// Blank, null or non-numeric amounts return 9985; the pattern allows digits with an
		// optional decimal part, so "12.50" passes and "12." or "-1" fail.
		if (money==null||money.trim().equals("")) {
			errcode = 9985;
			return errcode;
		}
		if (!money.matches("^[0-9]+(\\.[0-9]+)?$")) {
			errcode = 9985;
			return errcode;
		}
		
		byte[] tmpPamby = money.getBytes();
		// The amount is sent as ASCII text of at most 12 bytes: "123456789.12" (12 bytes) is
		// accepted, "1234567890.12" (13 bytes) is rejected.
		if (tmpPamby.length>12) {
			errcode = 9985;
			return errcode;
		}
		byte[] data = Packet.CompositionPacket(2, 0x99, 8, tmpPamby, 3);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte[] receBuffer = thePOS.SendData(data, 8, new byte[] {}, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		return errcode;
	}

	
	/**
	 * 
	 * 设备休眠
	 * 
	 * @param time 休眠时间，十六进制字符串，1或2字节
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int setSleepTime(String time) {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}
		if (time==null||time.trim().equals("")) {
			errcode = 9985;
			return errcode;
		}
		// Accepts exactly two or four hex digits, that is one or two bytes.
		if (!time.matches("^([0-9A-Fa-f]{2}){1,2}$")) {
			errcode = 9985;
			return errcode;
		}
		byte[] tmpPamby = util.HexStringToByteArray(time);
		byte[] Pamby = null;
		// The device always gets two bytes: one byte is widened with a zero high byte, so "3C"
		// becomes {0x00, 0x3C} and "012C" stays {0x01, 0x2C}.
		if (tmpPamby.length==1) {
			Pamby=new byte[]{0x00,tmpPamby[0]};
		}
		else {
			
			Pamby=new byte[]{tmpPamby[0],tmpPamby[1]};
		}

		
		byte[] data = Packet.CompositionPacket(9, 0x11, 8, Pamby, 3);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte[] receBuffer = thePOS.SendData(data, 8, new byte[] {(byte) 0x09,(byte) 0x11}, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		return errcode;
	}


	/**
	 * 
	 * 传递安全指令并验签
	 * 
	 * @param signs 安全指令字节，长度须为256的倍数
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int doSecurityCommand(byte[] signs) {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		// The signature block must be non-empty and a multiple of 256 bytes; anything else returns
		// 9985 before any packet is sent.
		if (signs == null || signs.length == 0 || (signs.length) % 256 != 0) {
			errcode = 9985;
			return errcode;
		}

		byte[] receBuffer = null;

		/*
		 * 循环向设备发送数据包，每包128字节
		 */

		int packets = signs.length / 128;

		// Each 256 bytes become two 128-byte packets, so 512 bytes give 4 packets. Each packet is
		// 130 bytes: a 2-byte index i * 8 followed by its 128-byte slice.
		for (int i = 0; i < packets; i++) {
			byte[] tempBuffer = new byte[130];
			int j = i * 8;
			// Uses the first two bytes of util.IntToHex(j) when it returns two or more, otherwise
			// a zero high byte followed by its single byte; for i = 0 to 3 the index values are 0,
			// 8, 16 and 24.
			if (util.IntToHex(j).length>1) {
				tempBuffer[0] = util.IntToHex(j)[0];// 如果为两位以上(包含2位)取第一位
				tempBuffer[1] = util.IntToHex(j)[1];// 如果为两位以上(包含2位)取第二位
			}
			else {
				tempBuffer[0]=0x00;
				tempBuffer[1]=util.IntToHex(j)[0];

			}

			System.arraycopy(signs, i * 128, tempBuffer, 2, 128);


			byte[] data = Packet.CompositionPacket(13, 0x00, 8, tempBuffer, 3);
			if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
			{
				errcode = util.byteArrayToInt(data);
				return errcode;
			}


			receBuffer = thePOS.SendData(data, 8,
					new byte[] { (byte) 0x0d, (byte) 0x00 }, 2,false,true); 

			if (receBuffer.length < 9) {
				errcode = util.byteArrayToInt(receBuffer);
				return errcode;
			}
			errcode = Packet.getPacketStatus(receBuffer);

			// Stops at the first packet whose status is not 0 and returns that status, so later
			// packets are never sent.
			if (errcode != 0) {
				return errcode;
			}
		}
		

		// After all slices are sent, a status query with second byte 0x03 must return 0 before the
		// final step runs.
		byte[] data = Packet.CompositionPacket(13, 0x03, 8, null, 3);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		receBuffer = thePOS.SendData(data, 8, new byte[] {}, 2,false,true);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		if (errcode != 0) {
			return errcode;
		}

		// The final step uses a four-fold timeout of 32, both in the packet and in the send.
		data = Packet.CompositionPacket(13, 0x01, 8 * 4, null, 3);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		receBuffer = thePOS.SendData(data, 8 * 4, new byte[] {}, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		return errcode;
	}

	
	/**
	 * 
	 * 获取传递安全指令并验签执行成功与否状态
	 * 
	 * @return 获取传递安全指令并验签执行成功与否状态
	 * 
	 */
	public int doSecurityCommandStatus() {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		// Sends the same 0x03 status query that doSecurityCommand runs after its data packets, on
		// its own.
		byte[] data = Packet.CompositionPacket(13, 0x03, 8, null, 3);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte[] receBuffer = thePOS.SendData(data, 8, new byte[] {}, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		return errcode;
	}
	

	
	/**
	 * Holds the two command bytes of the most recent trade request, set by doTrade, doAgainTrade
	 * and doSwipCard.
	 */
	private byte[] waitCommand = null;// 当前执行的工作命令
	
	/**
	 * 
	 * 收单机交易，同doTrade
	 * 
	 */
	public int doTradeUnit(String amount, int type, String random,
			String extra, int waitUserTimer) {
		return doTrade(amount, type, random, extra, waitUserTimer);
	}
	
	/**
	 * 
	 * 收单机交易
	 * 
	 * @param amount
	 *            交易金额
	 * @param type
	 *            交易类型，为1时附加当前时间
	 * @param random
	 *            随机数，3位数字
	 * @param extra
	 *            附加数据，按ExtraEncoding编码
	 * @param waitUserTimer
	 *            等待刷卡超时时间
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	public int doTrade(String amount, int type, String random,
			String extra, int waitUserTimer) {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		byte[] tmpPamby = new byte[]{};
		// A null or blank amount is allowed and sends an empty amount field with length 0.
		if (amount != null && !amount.toString().trim().equals("")) {
			// Strips leading zeros only when the whole string is digits, so "000" becomes "0" and
			// is rejected, while "12.5" is left unchanged and then fails the digits-only check.
			String tmpamount = amount.replaceAll("^0*([0-9]+)$", "$1");
			if (tmpamount.equals("0")) {
				errcode = 9985;
				return errcode;
			}
			if (!tmpamount.matches("^[0-9]+$")) {
				errcode = 9985;
				return errcode;
			}
			// When the schema does not count in cents, a decimal point goes two places from the
			// right: "5" becomes "0.05", "25" becomes "0.25" and "1234" becomes "12.34".
			if (!isTradeCent) {

				if (tmpamount != null && tmpamount.length() == 1) {
					tmpamount = "0.0" + tmpamount;
				} else if (tmpamount != null && tmpamount.length() == 2) {
					tmpamount = "0." + tmpamount;
				} else if (tmpamount != null && tmpamount.length() > 2) {
					tmpamount = tmpamount.substring(0, tmpamount.length() - 2)
							+ "." + tmpamount.substring(tmpamount.length() - 2,
									tmpamount.length());
				}
			}
			
			tmpPamby = tmpamount.trim().getBytes();
			if (tmpPamby.length>12) {
				errcode = 9985;
				return errcode;
			}
		}

		byte[] tmprandom = new byte[] {};
	
		// The random number is included only when the schema enables it and the trimmed value is
		// exactly three digits; any other value is dropped silently and sent as length 0.
		if (isRandom&&random != null) {

			if (random.trim().matches("^[0-9]{3}$")) {
				tmprandom = random.trim().getBytes();
			}

		}

		
		
		byte[] tmpextra = new byte[] {};
	
		if (extra!=null&&!extra.trim().equals("")&&extra.length()>0) {
	
				// An empty ExtraEncoding means the extra data is a hex string decoded to bytes;
				// "ASCII" and every other value send the trimmed text as raw bytes.
				if (ExtraEncoding.toString().equals("")) {
					tmpextra = util.HexStringToByteArray(extra.trim());// 无需在增加0x的标识位了
				}
				else if (ExtraEncoding.toString().equals("ASCII")) {
					tmpextra = extra.trim().getBytes();
				}
				else {
					tmpextra = extra.trim().getBytes();
				}

			

		}
		
	
		
		
		/*
		 * 拼接组装
		 */
		int randomlen=tmprandom.length;
		int amountlen=tmpPamby.length;
		int extralen=tmpextra.length;
		// Layout: type, random length, random, amount length, amount, extra length, extra; the 4
		// counts the type byte and the three length bytes. For type 1, one length byte and 6 time
		// bytes are appended, so random "123", amount "100" in cent mode and no extra give 3 + 3 +
		// 0 + 4 + 7 = 17 bytes.
		int totallen=randomlen+amountlen+extralen+4;
		if (type==1) {
			totallen=totallen+1+6;
		}
		
		byte[] totalbyby = new byte[totallen];
		totalbyby[0] =(byte) type;
		
		totalbyby[1] = (byte) randomlen;
		System.arraycopy(tmprandom, 0, totalbyby, 2, randomlen);
		
		totalbyby[randomlen+2] = (byte) amountlen;
		System.arraycopy(tmpPamby, 0, totalbyby, randomlen+3, amountlen);

		totalbyby[randomlen+3+amountlen] = (byte) extralen;
		System.arraycopy(tmpextra, 0, totalbyby, randomlen+4+amountlen, extralen);

		if (type==1) {

			SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
			totalbyby[totalbyby.length-1-6]=6;
			// The 12 digits of yyMMddHHmmss are read as hex, so each pair of digits becomes one
			// byte and the time fills the last 6 bytes after a length byte of 6.
			System.arraycopy(util.HexStringToByteArray(formatter.format(new Date())), 0, totalbyby,totalbyby.length-6, 6);// 末尾追加6字节的时间
			
		}

		
		
		byte DEVICE_TRADE=(byte) 0x88;
		
		// Audio mode uses 0x08 as the command byte instead of 0x88 and also expects 0x08 in the
		// reply key below.
		if (pos_mode==XAUDIOHMODE) {
			DEVICE_TRADE=(byte) 0x08;
		}
		
		waitCommand = new byte[] { (byte) 0x02, DEVICE_TRADE };
		byte[] data = Packet.CompositionPacket(2, DEVICE_TRADE, waitUserTimer, totalbyby, 3);

		
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误,直接返回值
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte DEVICE_TRADE_RESULT=0x00;
		
		if (pos_mode==XAUDIOHMODE) {
			DEVICE_TRADE_RESULT=(byte) 0x08;
		}

		// waitUserTimer serves both as the timeout inside the packet and as the send timeout.
		byte[] receBuffer = thePOS.SendData(data, waitUserTimer, new byte[] {(byte) 0x02, DEVICE_TRADE_RESULT}, 2,false,true);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);
		
		if (errcode==0) {// 成功后保存应答数据

			// In audio mode the trade reply already carries the card data: the transport is
			// stopped and the reply kept in mTradeInfo for waitUser. Other modes store it in
			// mTerminalInfo, and the card data arrives through waitUser.
			if (pos_mode==XAUDIOHMODE) {
				thePOS.Stop();
				mTradeInfo = receBuffer;
				errcode=0;
			}
			else {
				mTerminalInfo=receBuffer;
			}
		}

		return errcode;
	}

	
	/**
	 * 
	 * 收单机再次交易，同doAgainTrade
	 * 
	 */
	public int doAgainTradeUnit(String amount, int type, String random,
			String extra, int waitUserTimer) {
		return doAgainTrade(amount, type, random, extra, waitUserTimer);
	}
	
	/**
	 * 
	 * 收单机再次交易
	 * 
	 * @param amount
	 *            交易金额
	 * @param type
	 *            交易类型，为1时附加当前时间
	 * @param random
	 *            随机数，3位数字
	 * @param extra
	 *            附加数据，按ExtraEncoding编码
	 * @param waitUserTimer
	 *            等待刷卡超时时间
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	public int doAgainTrade(String amount, int type, String random,
			String extra, int waitUserTimer) {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}


		// Amount, random number and extra data follow exactly the same rules and layout as in
		// doTrade.
		byte[] tmpPamby = new byte[]{};
		if (amount != null && !amount.toString().trim().equals("")) {
			String tmpamount = amount.replaceAll("^0*([0-9]+)$", "$1");
			if (tmpamount.equals("0")) {
				errcode = 9985;
				return errcode;
			}
			if (!tmpamount.matches("^[0-9]+$")) {
				errcode = 9985;
				return errcode;
			}
			if (!isTradeCent) {

				if (tmpamount != null && tmpamount.length() == 1) {
					tmpamount = "0.0" + tmpamount;
				} else if (tmpamount != null && tmpamount.length() == 2) {
					tmpamount = "0." + tmpamount;
				} else if (tmpamount != null && tmpamount.length() > 2) {
					tmpamount = tmpamount.substring(0, tmpamount.length() - 2)
							+ "." + tmpamount.substring(tmpamount.length() - 2,
									tmpamount.length());
				}
			}

			tmpPamby = tmpamount.trim().getBytes();
			if (tmpPamby.length>12) {
				errcode = 9985;
				return errcode;
			}
		}

		byte[] tmprandom = new byte[] {};

		if (isRandom&&random != null) {

			if (random.trim().matches("^[0-9]{3}$")) {
				tmprandom = random.trim().getBytes();
			}

		}



		byte[] tmpextra = new byte[] {};

		if (extra!=null&&!extra.trim().equals("")&&extra.length()>0) {

				if (ExtraEncoding.toString().equals("")) {
					tmpextra = util.HexStringToByteArray(extra.trim());// 无需在增加0x的标识位了
				}
				else if (ExtraEncoding.toString().equals("ASCII")) {
					tmpextra = extra.trim().getBytes();
				}
				else {
					tmpextra = extra.trim().getBytes();
				}

		


		}

		/*
		 * 拼接组装
		 */
		int randomlen=tmprandom.length;
		int amountlen=tmpPamby.length;
		int extralen=tmpextra.length;
		int totallen=randomlen+amountlen+extralen+4;
		if (type==1) {
			totallen=totallen+1+6;
		}
		byte[] totalbyby = new byte[totallen];
		totalbyby[0] =(byte) type;

		totalbyby[1] = (byte) randomlen;
		System.arraycopy(tmprandom, 0, totalbyby, 2, randomlen);

		totalbyby[randomlen+2] = (byte) amountlen;
		System.arraycopy(tmpPamby, 0, totalbyby, randomlen+3, amountlen);

		totalbyby[randomlen+3+amountlen] = (byte) extralen;
		System.arraycopy(tmpextra, 0, totalbyby, randomlen+4+amountlen, extralen);

		if (type==1){

			SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
			totalbyby[totalbyby.length-1-6]=6;
			System.arraycopy(util.HexStringToByteArray(formatter.format(new Date())), 0, totalbyby,totalbyby.length-6, 6);// 末尾追加6字节的时间

		}


		// Differs from doTrade only in the command bytes: 0x89, or 0x09 in audio mode, with reply
		// key 0x00 or 0x09.
		byte DEVICE_TRADE=(byte) 0x89;
		
		if (pos_mode==XAUDIOHMODE) {
			DEVICE_TRADE=(byte) 0x09;
		}
		
		
		waitCommand = new byte[] { (byte) 0x02, DEVICE_TRADE };
		byte[] data = Packet.CompositionPacket(2, DEVICE_TRADE, waitUserTimer, totalbyby, 3);

		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误,直接返回值
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte DEVICE_TRADE_RESULT=0x00;
		
		if (pos_mode==XAUDIOHMODE) {
			DEVICE_TRADE_RESULT=(byte) 0x09;
		}
		
		byte[] receBuffer = thePOS.SendData(data, waitUserTimer, new byte[] {(byte) 0x02, DEVICE_TRADE_RESULT}, 2,false,true);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		if (errcode==0) {// 成功后保存应答数据
			
			if (pos_mode==XAUDIOHMODE) {
				thePOS.Stop();
				mTradeInfo = receBuffer;
				errcode=0;
			}
			else {
				mTerminalInfo=receBuffer;
			}
		}

		return errcode;
	}
	
	
	
	/**
	 * Full trade reply that cutCardData and the PBOC getters parse; written by waitUser,
	 * doSwipCardPwd and the audio branch of the trade methods.
	 */
	private byte[] mTradeInfo = null;// 交易全部信息报文，做数据保存用

	
	
	/**
	 * 
	 * 接收刷卡后应答报文
	 * 
	 * @param waitUserTimer 等待用户超时时间
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int waitUser(int waitUserTimer) {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}
		
		byte[] receBuffer;

		// In audio mode nothing is received here: the reply buffered by doTrade or doAgainTrade is
		// reused, so one of those must have succeeded first.
		if (pos_mode==XAUDIOHMODE) {
			receBuffer=mTradeInfo;
		}
		else {
			// Null data means nothing is sent and only a reply is awaited for up to waitUserTimer.
			receBuffer = thePOS.SendData(null, waitUserTimer, new byte[] {}, 2);//接收刷卡应答
		}
		
		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		if (errcode == 0) {// 成功后保存并解析交易数据
			mTradeInfo = receBuffer;
			// Parses the reply right away so the track, PIN, field 55 and MAC getters reflect this
			// trade.
			cutCardData();
		}

		return errcode;
	}
	
	/**
	 * 
	 * 放弃插卡
	 * 
	 * @return 写入结果
	 * 
	 */
	public int giveup() {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		
		// Builds the same packet as giveupTest: the five bytes set here followed by two zero
		// bytes.
		byte[] bStr = new byte[7];
		bStr[0] = (byte) 0xff;
		bStr[1] = (byte) 0x03;
		bStr[2] = (byte) 0x31;
		bStr[3] = (byte) 0x32;
		bStr[4] = (byte) 0x33;

		byte DEVICE_ADDRESS=(byte) 0x88;
		
		if (pos_mode==XAUDIOHMODE) {
			DEVICE_ADDRESS=(byte) 0x08;
		}
		
		
		byte[] data = Packet.CompositionPacket(2,DEVICE_ADDRESS,8, bStr, 3);
		if (Arrays.equals(data, util.IntToHex(9987))) {
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		
		// The packet is logged as hex on each call before it is written.
		String hexData=util.byteArray2Hex(data);
		
		
		Lw.WriteLog(mContext, "\u5199\u5165\u7684\u6570\u636e\uff1a"+hexData);
		
		L.e(""+hexData);
		
	
		// Writes the packet without waiting for a reply packet and returns the transport's write
		// result directly.
		errcode =thePOS.write(data, 2,8,true);
		
		return errcode;
	}

	
	/**
	 * 
	 * 获取银行IC卡PBOC交易过程55域
	 * 
	 * @return 银行IC卡PBOC交易过程55域
	 * 
	 */
	public String getPBOCTradeNo55() {
		String trade55 = "";
		if (mTradeInfo==null) {
			trade55 = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			
			try {
				// Byte 9 gives the length of the track block; skipping that block and Pwdlength
				// password bytes reaches a length byte for field 52, and after that field comes
				// the field 55 length.
				int trackLen = util.byteArrayToInt(mTradeInfo[9]);
				int trackLen2 = util.byteArrayToInt(mTradeInfo[9 + 1 + trackLen
						+ Pwdlength]);

				int data52_Len = trackLen2;
				int data55_Len = util.byteArrayToInt(mTradeInfo[9 + 1 + trackLen
						+ Pwdlength + 1 + data52_Len]);

				byte[] cardinfos = null;

				if (data55_Len > 0) {
					// Example with trackLen 20, Pwdlength 12 and a field 52 length of 8: the field
					// 55 length is at byte 9 + 1 + 20 + 12 + 1 + 8 = 51 and its data starts at
					// data offset 43, byte 52.
					cardinfos = Packet.getSkipHEADEROPCODE(mTradeInfo, 1
							+ trackLen + Pwdlength + 1 + data52_Len + 1,
							data55_Len);
				}

				trade55 = util.byteArray2Hex(cardinfos);
			} catch (Exception e) {
				trade55 =util.byteArray2Hex(util.IntToHex(10001));
			}		
		}
		
		return trade55;
	}	
	
	
	
	/**
	 * Full reply of the last successful doBankIcCardReversalInfo; cleared by DestroyMode.
	 */
	private byte[] mReversalInfo=null;
	
	
	
	/**
	 * 
	 * 查询银行IC卡冲正信息
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int doBankIcCardReversalInfo() {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		byte[] data = Packet.CompositionPacket(7, 0x00, 8, null, 3);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		// The reply is matched against key {0x07, 0x00}, the command pair of the request.
		byte[] receBuffer = thePOS.SendData(data, 8, new byte[] { (byte) 0x07, (byte) 0x00 }, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		if (errcode == 0)// 只有成功执行才会做记录操作
		{
			mReversalInfo = receBuffer;
		}

		return errcode;
	}
	
	
	/**
	 * 
	 * 返回查询信息
	 * 
	 * @return 银行IC卡冲正信息
	 * 
	 */
	public String getBankIcCardReversalInfo() {
		String mReversalInfos = "";
		if (mReversalInfo==null) {
			mReversalInfos=util.byteArray2Hex(util.IntToHex(10001));
		}

		else {
			try {
				// The length comes from Packet.getPacketData at data offset 0 and that many bytes
				// are taken from offset 1.
				mReversalInfos=util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mReversalInfo, 1, Packet.getPacketData(mReversalInfo, 0)));
			} catch (Exception e) {
				mReversalInfos=util.byteArray2Hex(util.IntToHex(10001));
			}		
		}
		
		return mReversalInfos;
	}
	
	
	
	/**
	 * Full reply of the last successful dorw_BankIcCardReversalFlag; cleared by DestroyMode.
	 */
	private byte[] mReversalFlag=null;
	
	/**
	 * 
	 * 银行IC卡冲正交易标识的读写
	 * 
	 * @param rw_flag 读写标识，true发送0x00，false发送0x01
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int dorw_BankIcCardReversalFlag(boolean rw_flag) {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}
		
		byte[] tmpPamby = new byte[1];
		// The one-byte payload is 0x00 for true and 0x01 for false.
		if (rw_flag) {
			tmpPamby[0] = 0x00;
		} else {
			tmpPamby[0] = 0x01;
		}

		byte[] data = Packet
				.CompositionPacket(
						7,
						1,
						8, tmpPamby, 3);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}
		
		byte[] receBuffer = thePOS.SendData(data, 8,new byte[] {},2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		if (errcode == 0)// 只有成功执行才会做记录操作
		{
			mReversalFlag = receBuffer;
		}

		return errcode;
	}
	
	
	
	/**
	 * 
	 * 获取银行IC卡冲正交易标识的读写结果
	 * 
	 * @return 银行IC卡冲正交易标识的读写结果
	 * 
	 */
	public String getrw_BankIcCardReversalFlag() {
		String mReversalFlags = "";
		if (mReversalFlag==null) {
			mReversalFlags=util.byteArray2Hex(util.IntToHex(10001));
		}

		else {
			try {
				// Returns the whole data field as hex, not just the flag byte.
				mReversalFlags=util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mReversalFlag, 0, Packet.getDataFieldLength(mReversalFlag)));
			} catch (Exception e) {
				mReversalFlags=util.byteArray2Hex(util.IntToHex(10001));
			}		
		}

		return mReversalFlags ;
	}
	

	
	/**
	 * Reply of the last successful doIcCardDataPwd; two getters slice it into field 55 data and
	 * PIN data.
	 */
	private byte[] mIcCardDataPwd=null;
	
	/**
	 * 
	 * 计算持卡人密码二次密文
	 * 
	 * @param Amount 交易金额，单位：元
	 * @param Transdate 交易日期，6位数字
	 * @param TransTime 交易时间，6位数字
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int doIcCardDataPwd(String Amount,String Transdate,String TransTime) {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}
		// The amount may be digits with up to two decimals or a bare fraction such as ".5"; dates
		// and times must be exactly six digits each.
		if (Amount==null||Amount.trim().equals("")||!Amount.trim().matches("^([0-9]+\\.?[0-9]{0,2}|\\.[0-9]{1,2})$")) {
			errcode = 9985;
			return errcode;
		}
		if (Transdate==null||Transdate.trim().equals("")||!Transdate.trim().matches("^[0-9]{6}$")) {
			errcode = 9985;
			return errcode;
		}
		if (TransTime==null||TransTime.trim().equals("")||!TransTime.trim().matches("^[0-9]{6}$")) {
			errcode = 9985;
			return errcode;
		}
		String tmpamount = Amount.trim() ;
		// Converts the amount to whole cents: ".5" becomes "0.5", then "0.50", then "050" and
		// finally "50". "12" and "12." both become "1200", and "3.4" becomes "340".
		if (tmpamount.lastIndexOf(".")==0) {
			tmpamount="0"+tmpamount;
		}
		
		if (tmpamount.lastIndexOf(".")==-1||(tmpamount.lastIndexOf(".")==tmpamount.length()-1)) {
			tmpamount=tmpamount+"00";
		}
		else {
			if (tmpamount.lastIndexOf(".")==tmpamount.length()-2) {
				tmpamount=tmpamount+"0";
			}
		}
		
		byte[] tmpPamby=tmpamount.replace(".", "").replaceAll("^0*([0-9]+)$", "$1").getBytes();
		// Six digits read as hex pack into 3 bytes each, two digits per byte.
		byte[] Pambydate = util.HexStringToByteArray(Transdate.trim());
		byte[] Pambytime = util.HexStringToByteArray(TransTime.trim());
		
		int Pambylength=tmpPamby.length;
		int PambylengthDate=Pambydate.length;
		int PambylengthTime=Pambytime.length;
		
		// Layout: amount length, amount in ASCII, one combined length byte (3 + 3 = 6), 3 date
		// bytes, 3 time bytes.
		int totallength=Pambylength+1+1+PambylengthDate+PambylengthTime;
		byte[] Pambytotal=new byte[totallength];
		Pambytotal[0]=(byte) Pambylength;
		System.arraycopy(tmpPamby, 0, Pambytotal, 1, Pambylength);
		Pambytotal[Pambylength+1]=(byte) (PambylengthDate+PambylengthTime);
		System.arraycopy(Pambydate, 0, Pambytotal, Pambylength+2, PambylengthDate);
		System.arraycopy(Pambytime, 0, Pambytotal, Pambylength+2+PambylengthDate, PambylengthTime);
		
		
		byte[] data = Packet.CompositionPacket(7, 0x02, 8, Pambytotal, 3);
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		// A timeout of 80 (8 * 10), longer than the 8 used by most commands.
		byte[] receBuffer = thePOS.SendData(data, 8*10, new byte[] { }, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		if (errcode == 0)// 只有成功执行才会做记录操作
		{
			mIcCardDataPwd = receBuffer;
		}

		return errcode;
	}	
	

	/**
	 * 
	 * 获取银行IC卡二次密文提取的PBOC交易信息
	 * 
	 * @return 获取银行IC卡二次密文提取的PBOC交易信息
	 * 
	 */
	public String getIcCardDataPwd55() {
		String mIcCardDataPwds = "";
		if (mIcCardDataPwd==null) {
			mIcCardDataPwds=util.byteArray2Hex(util.IntToHex(10001));
		}

		else {

			try {
				// The first block: its length at data offset 0 and its bytes from offset 1.
				mIcCardDataPwds=util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardDataPwd, 1, Packet.getPacketData(mIcCardDataPwd, 0)));
			} catch (Exception e) {
				mIcCardDataPwds=util.byteArray2Hex(util.IntToHex(10001));
			}		
		}

		return mIcCardDataPwds;
	}	
	

	/**
	 * 
	 * 获取银行IC卡二次密文提取的PIN信息
	 * 
	 * @return 获取银行IC卡二次密文提取的PIN信息
	 * 
	 */
	public String getIcCardDataPwdPin() {
		String mIcCardDataPwds = "";
		if (mIcCardDataPwd==null) {
			mIcCardDataPwds=util.byteArray2Hex(util.IntToHex(10001));
		}
		else {
			try {
				// The PIN block follows the first block: with a first length of 100, the PIN
				// length is at data offset 101 and the PIN starts at offset 102.
				mIcCardDataPwds =util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardDataPwd, Packet.getPacketData(mIcCardDataPwd, 0)+2, Packet.getPacketData(mIcCardDataPwd, Packet.getPacketData(mIcCardDataPwd, 0)+1)));
			} catch (Exception e) {
				mIcCardDataPwds=util.byteArray2Hex(util.IntToHex(10001));
			}		
		}
		
		return mIcCardDataPwds;
	}
	
	

	/**
	 * Full reply of the last successful doBankIcCardScript; cleared by DestroyMode.
	 */
	private byte[] mIcCardScript=null;
	
	/**
	 * 
	 * 银行IC卡脚本执行
	 * 
	 * @param index 脚本类型
	 * @param cardState 应答标识
	 * @param doPBOC_Getscript 脚本信息（十六进制字符串）
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int doBankIcCardScript(int index,int cardState,String doPBOC_Getscript) {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}
		// The script must be a non-blank hex string of even length, since each byte takes two
		// characters.
		if (doPBOC_Getscript==null||doPBOC_Getscript.trim().equals("")||doPBOC_Getscript.length()%2!=0) {
			errcode = 9985;
			return errcode;
		}
		
		byte[] scriptBytes = util.HexStringToByteArray(doPBOC_Getscript);
		// Payload: script index, card state, then the decoded script bytes.
		byte[] Pambytotal = new byte[scriptBytes.length + 2];
		Pambytotal[0]=(byte)index;
		Pambytotal[1]=(byte)cardState;
		System.arraycopy(scriptBytes, 0, Pambytotal, 2, scriptBytes.length);
		
		byte[] data = null;
		
		// Unlike most commands here, this packet is built with mode 2 instead of 3.
		data = Packet.CompositionPacket(2, 0x8b, 8, Pambytotal, 2);
		
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte[] receBuffer = thePOS.SendData(data, 8, new byte[] { }, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		if (errcode == 0)// 只有成功执行才会做记录操作
		{
			mIcCardScript = receBuffer;
		}

		return errcode;
	}	

	

	/**
	 * 
	 * 获取银行IC卡脚本执行结果
	 * 
	 * @return 银行IC卡脚本执行结果
	 * 
	 */
	public String getBankIcCardScript() {
		String mIcCardScripts = "";
		if (mIcCardScript==null) {
			mIcCardScripts=util.byteArray2Hex(util.IntToHex(10001));
		}

		else {
			try {
				mIcCardScripts=util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardScript, 1, Packet.getPacketData(mIcCardScript, 0)));
			} catch (Exception e) {
				mIcCardScripts=util.byteArray2Hex(util.IntToHex(10001));
			}		
		}

		return mIcCardScripts ;
	}	
	
	
	
	/**
	 * Full reply of the last successful doBankIcCardBalance; cleared by DestroyMode.
	 */
	private byte[] mIcCardBalance=null;
	
	/**
	 * 
	 * 银行IC卡余额查询
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int doBankIcCardBalance() {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}
	    
		byte[] data = Packet.CompositionPacket(7, 0x04, 8, null, 3);
       
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte[] receBuffer = thePOS.SendData(data, 8, new byte[] { }, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		if (errcode == 0)// 只有成功执行才会做记录操作
		{
			mIcCardBalance = receBuffer;
		}

		return errcode;
	}	
	
	
	
	/**
	 * 
	 * 获取银行IC卡余额查询信息
	 * 
	 * @return 获取银行IC卡余额查询信息
	 * 
	 */
	public String getBankIcCardBalance() {
		String mIcCardBalances = "";
		if (mIcCardBalance==null) {
			mIcCardBalances=util.byteArray2Hex(util.IntToHex(10001));
		}

		else {

			try {
				mIcCardBalances=util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardBalance, 1, Packet.getPacketData(mIcCardBalance, 0)));
			} catch (Exception e) {
				mIcCardBalances=util.byteArray2Hex(util.IntToHex(10001));
			}		
		}

		return mIcCardBalances;
	}	

	
	

	/**
	 * Full reply of the last successful doIcCardNum; cleared by DestroyMode.
	 */
	private byte[] mIcCardNum=null;
	
	/**
	 * 
	 * 读取IC卡卡号
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int doIcCardNum() {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}
	    
		byte[] data = Packet.CompositionPacket(7, 0x05, 8, null, 3);
       
		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}

		byte[] receBuffer = thePOS.SendData(data, 8, new byte[] { }, 2);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);

		if (errcode == 0)// 只有成功执行才会做记录操作
		{
			mIcCardNum = receBuffer;
		}

		return errcode;
	}	

	 
	/**
	 * 
	 * 获取IC卡卡号
	 * 
	 * @return 获取IC卡卡号
	 * 
	 */
	public String getIcCardNum() {
		String mIcCardNums = "";
		if (mIcCardNum==null) {
			mIcCardNums=util.byteArray2Hex(util.IntToHex(10001));
		}

		else {
			try {
				// The card number is read with its length at data offset 2 and its bytes from
				// offset 3, skipping the first two bytes of the data field.
				mIcCardNums=util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardNum, 3, Packet.getPacketData(mIcCardNum, 2)));
			} catch (Exception e) {
				mIcCardNums=util.byteArray2Hex(util.IntToHex(10001));
			}		
		}

		return mIcCardNums;
	}	
	
	
	/**
	 * 
	 * 获取IC卡卡号,不去除55域数据
	 * 
	 * @return 获取IC卡卡号,不去除55域数据
	 * 
	 */
	public String getIcCardNumNo55() {
		String mIcCardNums = "";
		if (mIcCardNum==null) {
			mIcCardNums=util.byteArray2Hex(util.IntToHex(10001));
		}

		else {

			try {
				
				// Reads the larger block whose length is at offset 0 and whose bytes start at
				// offset 1, so the data after the card number is kept.
				mIcCardNums=util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mIcCardNum, 1, Packet.getPacketData(mIcCardNum, 0)));
			} catch (Exception e) {
				mIcCardNums=util.byteArray2Hex(util.IntToHex(10001));
			}		
		}

		return mIcCardNums;
	}	
	
	
	

	
	/**
	 * 
	 * 设置DES密钥
	 *  
	 * @param key DES密钥
	 * 
	 * @return true:密钥设置成功
	 * 
	 */
	public boolean setDesKey(byte[] key)
	{
		
		// Refuses with false when no transport exists, although the key itself goes to Packet
		// rather than to the transport.
		if (thePOS == null)
			return false;

		return Packet.setDesKey(key);
	
	}
	
	
	
	private Looper looper=null;
	/**
	 * Volatile because it is written on the Looper thread while the constructor spins on it from
	 * another thread.
	 */
	private volatile Handler handler=null;


    @SuppressLint("HandlerLeak")
	private void MainThreadLooper()
	{
    	// A Handler built with no arguments binds to the current thread's Looper, so listener
    	// callbacks run on the thread that created the instance.
    	handler=new Handler(){

			@Override
			public void handleMessage(Message mg) {
				dispatchEvent(mg);
			}
    	};
	}


	 /**
     * 当前线程没有Looper时，另起一个带Looper的线程来分发回调事件
     */
    @SuppressLint("HandlerLeak")
	private class SubThreadLooper extends Thread
	{
		@Override
		public void run() {
	        // Gives this thread a message queue; Looper.loop then blocks here until Destroy quits
	        // the Looper.
	        Looper.prepare();
	        handler=new Handler(){

				@Override
				public void handleMessage(Message mg) {
					dispatchEvent(mg);
				}
	    	};
			Looper.loop();
		}
	}
	private SubThreadLooper mSubThreadLooper;
	
	/**
	 * Static lock shared by every instance; setEvent may be called from transport threads, and
	 * each message is built and posted under it.
	 */
	private static final byte[] eventLock=new byte[0];
	
	private Event mEvents=new Event() {
		
		@Override
		public void setEvent(int eventType, Object obj) {
			synchronized (eventLock) {
				// Message.obtain takes a message from the Android pool instead of allocating; the
				// event type goes in what and the payload in obj.
				Message event=Message.obtain();
				event.what=eventType;
				event.obj=obj;
				handler.sendMessage(event);
			}
		}
	};
	
	
	/**
	 * 分发事件：分发StatusListener中的事件数据
	 * @param event 传递的数据
	 */
	private void dispatchEvent(Message event)
	{
		try {
			
			// Runs on the handler thread; every event is dropped while no listener is registered.
			if (mStatusListener!=null) {
				switch (event.what) {
	
					case POS.POSStatus:// 状态
						mStatusListener.onStatus((Integer)event.obj);
						break;
	
	
					case POS.POSSendData:// 发送的数据
						// Sent and received data and timing events reach the listener only in
						// debug mode; status, plug and Bluetooth events are always delivered.
						if (isDebugModes) {
							mStatusListener.onSendData((String)event.obj);
						}
						break;
	
					case POS.POSReceiveData:// 接收的数据
						if (isDebugModes) {
							mStatusListener.onReceiveData((String)event.obj);
						}
						break;
	
					case POS.POSPlug:// 插拔
						mStatusListener.onPlug((Boolean)event.obj);
						break;
	
					case POS.LocalBTNameChanged:// 本地蓝牙名称改变
						mStatusListener.LocalBTNameChanged((String)event.obj);
						break;
	
	
					case POS.RemoteBTDevice:// 发现远程蓝牙设备
						mStatusListener.RemoteBTDevice((DeviceBean)event.obj);
						break;
	
	
	
					case POS.POSConnTimeConsuming:// 连接耗时
						if (isDebugModes) {
							mStatusListener.onConnTimeConsuming((Long)event.obj);
						}
						break;
	
	
					case POS.POSCommTimeConsuming:// 通信耗时
						if (isDebugModes) {
							mStatusListener.onCommTimeConsuming((Long)event.obj);
						}
						break;
	
					default:
						// Any other event type is passed on as a status, so its payload must be an
						// Integer.
						mStatusListener.onStatus((Integer)event.obj);
						break;
				}
				
					
			}
		} catch(Exception e) {
			// A null payload or a payload of the wrong type makes the cast throw; that is caught
			// and logged so one bad event cannot stop the Looper thread.
			L.e("\u56de\u8c03\u53d1\u751f\u5f02\u5e38\uff0c\u8fd9\u79cd\u60c5\u51b5\u53ea\u6709Event\u88ab\u7f6e\u7a7a\u6216\u8005obj\u5411\u4e0b\u8f6c\u578b\u9519\u8bef");
			e.printStackTrace();
		}

	}


	
	
	/**
	 * 
	 * 解析配置文件，读取各体系的参数，并默认使用第一个体系
	 * 
	 */
	private void AnalysisFile()
	{

		XmlPullParser xpp =null;
		InputStream inputStream=null;
		try {
			 // Loads the config from the classpath path /assets/QPOS3_0_config.xml with
			 // getResourceAsStream.
			 inputStream=getClass().getResourceAsStream("/assets/QPOS3_0_config.xml");

 	 		//　创建一个解析xml的工厂对象
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
 	 		factory.setNamespaceAware(true);
 	 		//　创建一个解析xml的对象
			 xpp= factory.newPullParser();

			xpp.setInput(inputStream, "UTF-8");

			// 获取事件
			int eventType = xpp.getEventType();
			// 直到文档结束
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG://出现了开始标签
					try {
						String tem = xpp.getName();
						// Each corporation element with a non-blank schema attribute becomes one
						// Configuration, in file order.
						if ("corporation".equals(tem))
						{
							String tempschema						=	xpp.getAttributeValue(null, "schema");
							String tempTidlength					=	xpp.getAttributeValue(null, "Tidlength");
							String tempisRandom					    =	xpp.getAttributeValue(null, "isRandom");
							String tempisTradeCent					=	xpp.getAttributeValue(null, "isTradeCent");
							String tempExtraEncoding				=	xpp.getAttributeValue(null, "ExtraEncoding");
							String tempPwdlength					=	xpp.getAttributeValue(null, "Pwdlength");

							if (tempschema!=null&&tempschema.trim().length()>0) {
								// A missing or non-numeric Tidlength or Pwdlength makes
								// Integer.valueOf throw and the inner catch skips only that entry;
								// a missing boolean attribute reads as false through
								// Boolean.valueOf.
								mArrConfiguration.add(new Configuration(tempschema,
										Integer.valueOf(tempTidlength),
										Boolean.valueOf(tempisRandom),
										Boolean.valueOf(tempisTradeCent),
										tempExtraEncoding,
										Integer.valueOf(tempPwdlength)
										));
							}


						}
					} catch (Exception e) {

					}

					break;
				}
				eventType = xpp.next();
			}
			// Applies the first schema. When no entry was read, get(0) throws and the outer catch
			// leaves the defaults in place: TID length 10, random and cents on, ASCII extra data,
			// password length 12.
			setCorporationSchema(mArrConfiguration.get(0).getSchema());
		} catch (Exception e) {
		} finally {
			try {
				// The stream is closed on every path, whether parsing succeeded or threw.
				if (inputStream!=null) {
					inputStream.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	
	/**
	 * Every schema read from the config file, in order; setCorporationSchema picks from this list.
	 */
	private ArrayList<Configuration> mArrConfiguration= new ArrayList<Configuration>();
	/**
	 * Name of the schema in use; empty until a schema is applied.
	 */
	private StringBuilder mSchema=new StringBuilder();
	
	
	/**
	 * 
	 * 获取所有的刷卡器体系
	 * 
	 * @return 所有的刷卡器体系
	 * 
	 */
	public ArrayList<String> getCorporationList()
	{
		// Returns a new list of schema names in file order, so changing it does not affect the
		// stored configurations.
		ArrayList<String> tmpArr=new ArrayList<String>();
		int num=mArrConfiguration.size();
		for (int i = 0; i < num; i++) {
			tmpArr.add(mArrConfiguration.get(i).getSchema());
		}
		return tmpArr;
	}
	
	/**
	 * 
	 * 设置当前刷卡器体系
	 * 
	 * @param schema 设置当前刷卡器体系
	 * @return 设置结果
	 * 
	 */
	public boolean setCorporationSchema(String schema)
	{
		boolean isSuc=false;
		if (schema!=null&&schema.trim().length()>0) {
			int num=mArrConfiguration.size();
			// Matching is exact and case-sensitive after trimming the argument; the first match
			// wins and a blank or unknown name returns false with nothing changed.
			String s=schema.trim();
			for (int i = 0; i < num; i++) {
				if (mArrConfiguration.get(i).getSchema().equals(s)) {
					mSchema.setLength(0);
					mSchema.append(mArrConfiguration.get(i).getSchema());
					// Tidlength is static, so choosing a schema changes it for the whole class;
					// the other values affect the next trade request and trade parsing.
					Tidlength=mArrConfiguration.get(i).getTidlength();
					isRandom=mArrConfiguration.get(i).isRandom();
					isTradeCent=mArrConfiguration.get(i).isTradeCent();
					Pwdlength=mArrConfiguration.get(i).getPwdlength();
					ExtraEncoding.setLength(0);
					ExtraEncoding.append(mArrConfiguration.get(i).getExtraEncoding());
					isSuc=true;
					// Prints the applied values to standard output each time a schema is set.
					System.out.println(""+mSchema.toString()+":"+Tidlength+":"+isRandom+":"+isTradeCent+":"+ExtraEncoding.toString()+":"+Pwdlength);
					break;
				}
			}

		}
		return isSuc;
	}
	
	/**
	 * 
	 * 获取当前使用的刷卡器体系schema
	 * 
	 * @return 当前使用的刷卡器体系schema
	 * 
	 */
	public String getCorporationSchema()
	{
		return mSchema.toString();
	}
	
	

	
	private final int Pidlength=8;
	
	/**
	 * 
	 * 截取交易信息：依次解析二磁道、三磁道、密码、55域、TID和MAC
	 * 偏移量相对于9字节的包头
	 * 
	 */
	private String cutCardData()
	{
		String s;
		if (mTradeInfo==null) {
			s=util.byteArray2Hex(util.IntToHex(10001));
		}
		else {
			// Byte 9 is the length of the whole track block, and byte 10 is the track 2 length
			// inside it; track 2 starts at byte 11.
			trackLen = util.byteArrayToInt(mTradeInfo[9]);
			L.d("1111111");
			trackLen2 = util.byteArrayToInt(mTradeInfo[10]);
			// With trackLen 40 and trackLen2 19, track 2 is bytes 11 to 29 and the track 3 length
			// is at byte 30; a track 3 length of 0 gives an empty string.
			trackLen3 = util.byteArrayToInt(mTradeInfo[10 + 1 + trackLen2]);

	
			trackTwo = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTradeInfo,1 + 1, trackLen2));
			if (trackLen3 == 0) {
				trackThree = "";
			} else {
				trackThree = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(
						mTradeInfo, 1 + 1 + trackLen2 + 1,
						trackLen3));
			}

			// The PIN length sits right after the track block, at byte 10 + trackLen; with
			// trackLen 40 that is byte 50, and an 8-byte PIN fills bytes 51 to 58.
			cardPinLen = util.byteArrayToInt(mTradeInfo[9 + 1 + trackLen]);
			cardPin = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTradeInfo,1+trackLen + 1, cardPinLen));

			// The field 55 length follows the PIN, at byte 59 in the same example; a length of 0
			// gives an empty string.
			data55_Len = util.byteArrayToInt(mTradeInfo[9 + 1 + trackLen + 1 +cardPinLen]);
			if (data55_Len == 0) {
				data55 = "";
			} else {
				data55 = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTradeInfo, 1 + trackLen + 1 +cardPinLen+ 1, data55_Len));
			}

			// After field 55 the parser skips 9 bytes (1 + 8) to reach the TID length, then skips
			// the TID to reach the MAC length, and the MAC bytes follow.
			tidLen= util.byteArrayToInt(mTradeInfo[9 + 1 + trackLen + 1 +cardPinLen+ 1 + data55_Len+ 1+8]);
			macLen= util.byteArrayToInt(mTradeInfo[9 + 1 + trackLen + 1 +cardPinLen+ 1 + data55_Len+ 1+8+1+tidLen]);
			mac = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTradeInfo, 1 + trackLen + 1 +cardPinLen+ 1 + data55_Len+1+8+1+tidLen+1, macLen));
			s=util.byteArray2Hex(mTradeInfo);
			
		}	
		return s;
	}
	

	
	/**
	 * Parsed trade results, set by cutCardData after a successful waitUser or doSwipCardPwd; they
	 * keep their old values until the next parse.
	 */
	private int tidLen;
	private int macLen;
	private String mac;
	/**
	 * 
	 * 交易解析结果：这些值由返回的数据而定
	 * 
	 */
	private String trackTwo;
	private int trackLen;
	private int trackLen2;
	private int trackLen3;
	private String trackThree;

	
	private int cardPinLen;
	private  String cardPin;
	private int data55_Len;
	private String data55;// 55域数据
	private int dataNo55_Len;
	private String dataNo55;

	
	/*
	 * 
	 * 扩展部分
	 * 
	 */
	
	/**
	 * 是否加入随机数
	 */
	private boolean isRandom=true;
	/**
	 * 是否以分为单位
	 */
	private boolean isTradeCent=true;
	/**
	 * BCD 码格式
	 */
	private final String BCD="";
	/**
	 *	ASCII 码格式
	 */
	private final String ASCII="ASCII";
	/**
	 * 附加数据的编码方式
	 */
	private StringBuilder ExtraEncoding=new StringBuilder(ASCII);
	
	/**
	 * 密码默认长度
	 */
	private int Pwdlength=12;
	
	private final int MAClength=8;
	
	
	
	/**
	 * 	刷卡返回的卡号数据
	 */
	byte[] mCardNum=null;

	
	/**
	 * 获取二磁道信息 */
	public String getTradeResultCardInfo() {
		// Returns the track 2 hex from the last parse, or null if no trade has been parsed yet.
		return trackTwo;
	}
	
	/**
	 * 获取MAC信息 */
	public String getTradeResultMacString() {
		return mac;
	}

	/**
	 * 提取三磁道信息 */
	public String getTradeResultCardInfoThree() {
		return trackThree;
	}

	
	
	/***
	 * 获取卡号
	 */
	public String getCardNum() {
		
		// Empty until a successful doSwipCard has cached a reply.
		String key = "";
		
		if (mCardNum != null) {
			// Reads the two bytes at offset -2, just before the data field, as the length, then
			// takes that many bytes from offset 0 and converts them with util.ASCIItoHex.
			int temp = util.byteArrayToInt(Packet.getSkipHEADEROPCODE(mCardNum, -2, 2));
			byte[] data = Packet.getSkipHEADEROPCODE(mCardNum, 0, temp);
			key = util.ASCIItoHex(util.byteArray2Hex(data));
		}
		return key;
	}
	

	/**
	 * 
	 * 刷卡结果密码
	 * 
	 */
	public String getTradeResultCardPwd() {
		return cardPin;
	}
	
	

	
	
	/**
	 * 提取PBOC返回信息 */
	public String getPBOCTradeMessage() 
	{
		// Drops the last 16 hex characters, 8 bytes, of field 55 and returns the rest; empty when
		// the trade had no field 55.
		return data55.equals("") ? "" : data55.substring(0, data55.length() - 16);
	}
	
	private String cardDate;
	private int cardDateLen;
	
	/**提取PBOC卡号有效期 */
	public String getCardExpire() {
		String s;
		if (data55.equals("")) {
			s = "";
		} else {
			// The expiry is taken as the last 4 hex characters, 2 bytes, of field 55.
			cardDate = data55.substring(data55.length() - 4);
			s = cardDate;
		}
		return s;
	}

	/**提取PBOC卡序号 */
	public String getCardSerialNumber() {
		String s = "";
		if (data55.equals("")) {
			s = "";
		} else {
			// Returns only the value of the TLV item tagged 5F34 found in the field 55 hex.
			s = TLVParser.getTLV(data55, "5F34", TLVParser.ONLY_VALUE);
		}
		return s;
	}

	
	
	/**
	 * 
	 * 	磁卡刷卡
	 * 
	 * @param amount
	 *            交易金额
	 * @param waitUserTimer
	 *            等待刷卡超时时间
	 * 
	 * @return 状态码，0为成功
	 */
	public int doSwipCard(String amount, int waitUserTimer) {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}

		byte[] tmpPamby = new byte[]{};
		if (amount != null && !amount.toString().trim().equals("")) {
			// Only digits are accepted here, and leading zeros are not stripped as in doTrade; the
			// decimal point is then inserted the same way when the schema does not count in cents.
			if (!amount.matches("^[0-9]+$")) {
				errcode = 9985;
				return errcode;
			}
			if (!isTradeCent) {

				if (amount != null && amount.length() == 1) {
					amount = "0.0" + amount;
				} else if (amount != null && amount.length() == 2) {
					amount = "0." + amount;
				} else if (amount != null && amount.length() > 2) {
					amount = amount.substring(0, amount.length() - 2)
							+ "." + amount.substring(amount.length() - 2,
							amount.length());
				}
			}


			tmpPamby = amount.trim().getBytes();
			if (tmpPamby.length>12) {
				errcode = 9985;
				return errcode;
			}
		
		}

		
		/*
		 * 拼接组装
		 */
		int amountlen=tmpPamby.length;
		// Layout: amount length, amount, length byte 6, then 6 time bytes, so the payload is the
		// amount length plus 8 bytes.
		int totallen=amountlen+1+1+6;

		byte[] totalbyby = new byte[totallen];
		
		totalbyby[0] = (byte) amountlen;
		System.arraycopy(tmpPamby, 0, totalbyby, 1, amountlen);

		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
		totalbyby[totalbyby.length-1-6]=6;
		System.arraycopy(util.HexStringToByteArray(formatter.format(new Date())), 0, totalbyby,totalbyby.length-6, 6);// 末尾追加6字节的时间


		// Command byte 0x8c, or 0x08 in audio mode; the same value is expected back in the reply
		// key.
		byte DEVICE_TRADE=(byte) 0x8c;

		if (pos_mode==XAUDIOHMODE) {
			DEVICE_TRADE=(byte) 0x08;
		}

		
		/*
		 * 组装交易一包数据
		 */

		waitCommand = new byte[] {(byte) 0x02, DEVICE_TRADE};
		byte[] data = Packet.CompositionPacket(2, DEVICE_TRADE, waitUserTimer, totalbyby, 3);

		if (Arrays.equals(data, util.IntToHex(9987)))// 入参错误
		{
			errcode = util.byteArrayToInt(data);
			return errcode;
		}
		
		
		byte DEVICE_TRADE_RESULT=(byte) 0x8c;
		
		if (pos_mode==XAUDIOHMODE) {
			DEVICE_TRADE_RESULT=(byte) 0x08;
		}

		byte[] receBuffer = thePOS.SendData(data, waitUserTimer, new byte[] {(byte) 0x02, DEVICE_TRADE_RESULT}, 2,false,true);

		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);
		
		if (errcode==0) {// 成功后保存卡号数据
			// Kept for getCardNum; the PIN and full card data come from a following doSwipCardPwd.
			mCardNum = receBuffer;
		}

		return errcode;
	}
	
	/**
	 * 
	 * 刷卡后接收密码数据
	 * 
	 * @param waitUserTimer 等待用户超时时间
	 * 
	 * @return 状态码，0为成功
	 * 
	 */
	public int doSwipCardPwd(int waitUserTimer) {
		int errcode;
		if (thePOS == null) {
			errcode = 7684;
			return errcode;
		}
		// Requests the data that follows a swipe with command 0x8d and no payload; it is meant to
		// run after a successful doSwipCard.
		byte[] data = Packet.CompositionPacket(2, 0x8d, waitUserTimer, null, 2);
		byte[] receBuffer = thePOS.SendData(data, waitUserTimer, new byte[] {}, 2);
		if (receBuffer.length < 9) {
			errcode = util.byteArrayToInt(receBuffer);
			return errcode;
		}
		errcode = Packet.getPacketStatus(receBuffer);
		if (errcode==0) {// 成功后保存并解析交易数据
			// Caches and parses the reply like waitUser, so the track, PIN, field 55 and MAC
			// getters reflect this swipe.
			mTradeInfo=receBuffer;
			cutCardData();
		}
		return errcode;
	}


	
	
}
