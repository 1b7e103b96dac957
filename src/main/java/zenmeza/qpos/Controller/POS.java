package zenmeza.qpos.Controller;

import android.content.Context;

import zenmeza.qpos.PosBlueTooth.DeviceBean;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * POS基类，数据收发由通信线程执行，调用方等待其结果
 * POS base class, data is sent and received by a communications thread while the caller waits for its result
 * 
 */

@SuppressWarnings("unused")
public abstract class POS {
	protected volatile boolean isRunning = false;

	private Event mEvent;

	private Context mContext;
	/**
	 * 设置监听类及上下文 - Set up listener class context
	 * 
	 * @param mContext
	 * @param mEvent
	 * @return 是否成功
	 */
	public boolean setListener(Context mContext, Event mEvent) {
		this.mEvent = mEvent;
		if (mContext == null || mEvent == null)
			return false;
		this.mContext = mContext;
		return true;
	}
	/**
	 * 设置事件 - Set Event
	 * @param what 
	 * @param obj 
	 */
	protected void setEvent(int what, Object obj) {
		try {
			if (this.mEvent != null)
				this.mEvent.setEvent(what, obj);
		} catch (Exception e) {

		}

	}
	/**
	 * 注销监听事件 - Deregistration events listener
	 * 
	 */

	public void CancelListener() {
		this.mContext = null;

		this.mEvent = null;
	}

	public final static int SleepTime = 100;

	/**
	 * POS状态 參看POSManage - POS status  Look POSManage
	 */
	public static final int POSSendData = 3074;
	public static final int POSReceiveData = 3075;
	public static final int POSStatus = 3073;
	public static final int RemoteBTDevice = 3078;
	public static final int LocalBTNameChanged = 3077;
	public static final int POSPlug = 3076;
	public static final int POSConnTimeConsuming = 3079;
	public static final int POSCommTimeConsuming=3080;
	
	
	// 下面的全都是需要子类实现的方法
	/**
	 * 以下都是POS控制，因此需要子类实现
	 * The following are the POS control, so need to be implemented by subclasses
	 * 
	 */
	protected int Start() {
		return 8195;
	}

	protected void Reset() {

	}

	protected void Stop() {

	}

	public void Close() {
	}

	public void Destroy() {
		this.CancelListener();
		this.Close();
	}
	
	protected void startSwipeCard() {
	}
	
	protected void cancelSwipeCard() {
	}

	/**
	 * 底层写入与读取 - Bottom write and read
	 */
	protected int write(byte[] packets, int verify_mode, int timeout, boolean isGive) {
		return 9986;
	}

	protected byte[] read() {
		return new byte[0];
	}

	public byte[] powerOff() {
		byte[] arraydata = Packet.CompositionPacket(0x0a, 0x03, 0x0a, null,
				3);
		
		String msg = util.byteArray2Hex(arraydata);
		Lw.WriteLog(mContext, "写入的数据：" + msg);
		L.e("" + msg);
		return this.SendData(arraydata, 0x08, new byte[] {}, 3,
				true, false);
	}

	// 蓝牙功能
	/**
	 * 设置连接定时器时间 - Set the connection timer timer
	 * 
	 * @param outtime
	 *            超时的时间 - Timeout time
	 * @return 是否成功 - Whether success or not
	 */
	public boolean setConnectTimer(int outtime) {
		return false;
	}

	/**
	 * 打开本地蓝牙设备 - Open the local Bluetooth device
	 * 
	 * @return 是否打开成功 - Whether or not to open success
	 */
	public boolean OpenBT() {
		return false;
	}

	/**
	 * 获取本地蓝牙设备 - Get the local Bluetooth device
	 * 
	 * @return 本地设备信息 - local device info
	 */
	public DeviceBean getLocalBTDevice() {
		return new DeviceBean("", "", 0, 0);
	}

	/**
	 * 获取POS连接的类型 - Get qpos connection type
	 * 
	 * @return 连接状态 - connection state
	 */
	public int getState() {
		return 8192;
	}

	/***
	 * 蓝牙是否被打开 - Are the Bluetooth been opened
	 * 
	 * @return 是否被打开 - Whether to open
	 */
	public boolean isBTEnabled() {
		return false;
	}

	/***
	 * 获取蓝牙版本 - Get Bluetooth version
	 * 
	 * @return 蓝牙后台版本 - Bluetooth background version
	 */
	public String getBTVersion() {
		return "";
	}

	/***
	 * 关闭本地蓝牙 - Close local bluetooth
	 * 
	 * @return 是否关闭 - Whether to close
	 */
	public boolean CloseBT() {
		return false;
	}

	/***
	 * 取消蓝牙搜索 - Cancel Bluetooth search
	 * 
	 * @return 是否关闭 - Whether to close
	 */
	public boolean cancelBTDiscovery() {
		return false;
	}

	/***
	 * 开始蓝牙搜索 - Start Bluetooth search
	 * 
	 * @return 是否开始执行 - Whether to start execution
	 */
	public boolean startBTDiscovery() {
		return false;
	}

	/***
	 * 蓝牙是否在搜索中 - Bluetooth is in search
	 */
	public boolean isBTDiscovering() {
		return false;
	}

	/***
	 * 获取蓝牙配对的设备列表 - Bluetooth to obtain a list of paired devices
	 * 
	 * @return 设备列表 - device list
	 */
	public ArrayList<DeviceBean> getBTBondedDevices() {
		return new ArrayList<DeviceBean>();
	}

	/**
	 * 取消配对 - cancel pairing
	 * 
	 * @param address
	 */
	public boolean removeBonded(String address) {
		return false;
	}

	/***
	 * 取消所有配对 - Cancel all pairing
	 */
	public boolean removeAllBonded() {
		return false;
	}

	/***
	 * 设置是否可被其他设备搜到 - Set whether to be other devices is found
	 */
	public void setBTAccept(boolean isAccept) {
	}

	/**
	 * 连接远程设备 -Connect to remote devices
	 * 
	 * @return 是否执行 - Whether to perform
	 */
	public boolean SetBlueToothAddress(String address) {
		return false;
	}

	// 设置debug模式
	public void setDebugMode(int mode) {

	}

	public void setCS(int i) {
	}

	public void setCS(String model) {
	}

	public void setULpara(byte w0, byte w1, byte w2, byte d0, byte d1, byte d2) {
	}

	
	// -------------------------------------------------------------
	/**
	 * 发送数据基础类 - Send data base class
	 * 
	 * @param arraydata
	 *            发送数据 - send data
	 */
	public final byte[] SendData(byte[] arraydata,int timeout,byte[] verify,int verify_MODE){
		return SendData(arraydata,timeout,verify,verify_MODE,true);
	}

	/**
	 * 发送数据基础类 - Send data base class
	 * 
	 * @param arraydata
	 *            发送数据 - send data
	 */
	public final byte[] SendData(byte[] arraydata,int timeout,byte[] verify,int verify_MODE,boolean isStop)
	{
		return SendData(arraydata,timeout,verify,verify_MODE,isStop, true);
	}
	
	public final byte[] SendData(byte[] arraydata,int timeout,byte[] verify,int verify_MODE,boolean isStop,boolean isResponse) {
		synchronized (this) {
			if(this.isRunning)
				return util.IntToHex(7681);
			
			this.isRunning = true;		
		}
		CommunicationsThread mCommunicationsThread=null;
		try {
			long oldtime = System.nanoTime();
			int StartStatus=this.Start();
			setEvent(POSConnTimeConsuming, (System.nanoTime() - oldtime) / 1000000);			
			if(StartStatus!=8195){
				this.Stop();
				this.isRunning = false;
				return util.IntToHex(StartStatus);
			}
			
			this.result = 9990;
			this.response = util.IntToHex(9990);
			oldtime = System.nanoTime();
			mCommunicationsThread = new CommunicationsThread(arraydata,Thread.currentThread(),timeout,verify,verify_MODE,isStop,isResponse);
			mCommunicationsThread.start();
			synchronized (Thread.currentThread()) {
				if (!mCommunicationsThread.done)
					Thread.currentThread().wait(timeout * 1000);
			}
			setEvent(POSCommTimeConsuming, (System.nanoTime() - oldtime) / 1000000);	
			if (mCommunicationsThread != null) {
				if (this.result == 9990
						&& mCommunicationsThread.isAlive()) {
					this.Close();
					mCommunicationsThread.interrupt();
					L.e("");
				}
				mCommunicationsThread = null;
			}
			
			this.isRunning = false;
			return this.response;
			
		} catch (Exception e) {
			e.printStackTrace();
			if (mCommunicationsThread != null) {
				if (this.result == 9990
						&& mCommunicationsThread.isAlive()) {
					this.Close();
					mCommunicationsThread.interrupt();
				}
			}
			this.Stop();
			this.isRunning = false;
			return util.IntToHex(7682);
		}
	}

	private final class CommunicationsThread extends Thread {
		private Thread mThread;
		private byte[] arraydata;
		private int timeout;
		private byte[] verify;
		private int verify_MODE;
		private boolean isStop;
		private boolean isResponse;
		private boolean done;

		public CommunicationsThread(byte[] arraydata, Thread mThread,int timeout,byte[] verify,int verify_MODE,boolean isStop,boolean isResponse) {
			this.mThread = mThread;
			this.arraydata = arraydata;
			this.timeout = timeout;
			this.verify=verify;
			this.verify_MODE=verify_MODE;
			this.isStop = isStop;
			this.isResponse = isResponse;
		}

		@Override
		public void run() {
			try {
				if (arraydata != null && arraydata.length > 0) {
					String msg = util.byteArray2Hex(arraydata);
					setEvent(POSSendData, msg);
					Lw.WriteLog(mContext, "写入的数据长度：" + arraydata.length);
					L.e("Length:"+msg.length());
					result = write(arraydata, verify_MODE, timeout, false);
				}else{
					result =0;
					startSwipeCard();
				}
					
				if (result == 0 && this.isResponse) {
					response = ReceiveData(timeout,verify,verify_MODE);
					setStop((response.length < 9) ? false
							: (response[6] == 0 ? true : false), isStop);
				} else if (result == 9990) {
					response = util.IntToHex(result);
				} else {
					response = util.IntToHex(result);
					setStop((result != 0) ? false : true, isStop);
				}
			} catch (Exception e) {
				if(interrupted())
				{
					result = 9989;
					response = util.IntToHex(result);
				}else{
					result = 9986;
					response = util.IntToHex(result);
				}
				L.e("");
			} finally {
				synchronized (mThread) {
					done = true;
					mThread.notifyAll();
				}
			}
		}

		private final byte[] ReceiveData(int timeout,byte[] verify,int verify_MODE) {
			byte[] backData = null;
			boolean ins = false;
			int j = 0;
			int outline = timeout * 10;
			while (!ins) {
				backData = receiveCommand(verify,verify_MODE);
				if (backData != null && backData.length > 0) {
					ins = true;
					break;
				}
				j++;
				// 超时
				if (j > outline) {
					backData = util.IntToHex(9990);
					L.e("Receive time out");
					break;
				}
				// 休眠
				if (!sleep_ms(SleepTime)) {
					backData = util.IntToHex(9989);
					break;
				}
			}
			cancelSwipeCard();
			String msg = util.byteArray2Hex(backData);
			setEvent(POSReceiveData, msg);
			Lw.WriteLog(mContext, "读取的数据长度：" + backData.length);
			L.e("Length:" + msg.length());
			return backData;
		}
		private final byte[] receiveCommand(byte[] bCommand,int VLNumber) {
			byte[] hb = read();
			if (hb == null || hb.length == 0) {
				return null;
			}
			L.e("Verify:" + hb.length);
			//检验数据正确性
			if(VLNumber!=-1){
				if(!Packet.ValidLength(hb)){
					if(util.byteArrayToInt(hb)==9988)
						return hb;
					return util.IntToHex(9991);
				}
				
				if (hb[6] != 0x0)
					return hb;
				
				if(bCommand.length > 0 && !Arrays.equals(Packet.Command(hb), bCommand))
					return null;
				
				byte[]status=Packet.VerifyValid(hb,VLNumber);
				if(!Arrays.equals(status, util.IntToHex(0)))
					return status;
			}
			return hb;
		}
	}
	
	protected final boolean sleep_ms(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			return false;
		}
		return this.isRunning;
	}

	private final void setStop(boolean isTrue, boolean isStop) {
		if (isTrue && !isStop) {
			Reset();
		} else {
			Stop();
		}
	}

	// 命令结果
	public volatile byte[] response;

	private volatile int result = 9990;
}
