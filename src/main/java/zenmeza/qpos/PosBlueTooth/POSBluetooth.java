/*
 * Bluetooth implementation of POS as a singleton. It opens an RFCOMM socket to a reader's address
 * and writes command packets straight to it. A background thread collects replies into a shared
 * buffer, and read() cuts whole packets out of that buffer. The state is 8195 after a successful
 * connect and 8192 after close or a dropped link, and each change goes to setEvent as a POSStatus
 * event. setListener registers a broadcast receiver that turns discovery results and local name
 * changes into events; CancelListener removes it.
 */
package zenmeza.qpos.PosBlueTooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.POS;
import zenmeza.qpos.Record.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * 蓝牙POS，经RFCOMM串口收发数据包
 * Bluetooth POS, sends and receives packets over an RFCOMM serial link
 *
 */
public class POSBluetooth extends POS {
	/**
	 * The standard Serial Port Profile UUID, which selects the reader's serial service on the
	 * remote device.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static POSBluetooth mPOSBluetooth = null;

	private Context mContext;
	private volatile BluetoothSocket mSocket;
	private String mAddress;
	private int mState = 8192;
	/**
	 * Seconds that SetBlueToothAddress waits for the socket to connect.
	 */
	private int mConnectTimer = 10;
	/**
	 * 已收到未读取的数据 - bytes received and not yet read
	 */
	private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();

	private final BroadcastReceiver mBTListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				setEvent(RemoteBTDevice, new DeviceBean(device.getName(), device.getAddress(), device.getBondState(), device.getType()));
			} else if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(intent.getAction())) {
				setEvent(LocalBTNameChanged, intent.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME));
			}
		}
	};

	private POSBluetooth() {
	}

	private static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	public static synchronized POSBluetooth getInstance() {
		if (mPOSBluetooth == null) {
			mPOSBluetooth = new POSBluetooth();
		}
		return mPOSBluetooth;
	}

	@Override
	public boolean setListener(Context mContexts, Event mEvents) {
		boolean isSuc = super.setListener(mContexts, mEvents);
		if (isSuc) {
			// Unregistering first keeps the receiver from being registered twice and releases the
			// previous context before the new one is stored.
			unregister();
			mContext = mContexts;
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
			mContext.registerReceiver(mBTListener, filter);
		}
		return isSuc;
	}

	@Override
	public void CancelListener() {
		unregister();
		super.CancelListener();
	}

	private void unregister() {
		if (mContext != null) {
			try {
				// unregisterReceiver throws when the receiver is not registered with that context;
				// the failure is only logged, and mContext is still cleared.
				mContext.unregisterReceiver(mBTListener);
			} catch (Exception e) {
				L.e("蓝牙注销广播异常！");
			}
			mContext = null;
		}
	}

	private void setState(int state) {
		// Events fire only on a real change, so repeated Close calls report the disconnect once.
		if (mState != state) {
			mState = state;
			setEvent(POSStatus, state);
		}
	}

	@Override
	public int getState() {
		// A link that dropped without Close is noticed here: the stored 8195 is demoted to 8192
		// once the socket reports itself disconnected.
		if (mState == 8195 && !mSocket.isConnected()) {
			setState(8192);
		}
		return mState;
	}

	@Override
	protected int Start() {
		// Reconnects to the last address used when not connected; with no address yet, it only
		// reports the current state.
		if (getState() != 8195 && mAddress != null) {
			SetBlueToothAddress(mAddress);
		}
		return getState();
	}

	@Override
	protected void Stop() {
		synchronized (mReceived) {
			mReceived.reset();
		}
	}

	@Override
	public void Close() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				L.e("蓝牙关闭异常");
			}
		}
		setState(8192);
	}

	@Override
	protected int write(byte[] packets, int verify_mode, int timeout, boolean isGive) {
		try {
			// Any failure, including having no socket yet, is caught and reported as 9986; 0 means
			// the bytes were flushed.
			mSocket.getOutputStream().write(packets);
			mSocket.getOutputStream().flush();
			return 0;
		} catch (Exception e) {
			return 9986;
		}
	}

	/**
	 * 取出一个完整数据包：0x4D、两字节长度、版本号，再跟长度所示的字节；未收全时返回空数组
	 */
	@Override
	protected byte[] read() {
		synchronized (mReceived) {
			byte[] data = mReceived.toByteArray();
			if (data.length < 4) {
				return new byte[0];
			}
			// Worked case: 4D 00 05 followed by nine more bytes gives len 4 + 5 = 9, so nine bytes
			// are returned and three stay buffered for the next call.
			int len = 4 + ((data[1] & 0xFF) << 8) + (data[2] & 0xFF);
			if (data.length < len) {
				return new byte[0];
			}
			mReceived.reset();
			mReceived.write(data, len, data.length - len);
			return Arrays.copyOf(data, len);
		}
	}

	/**
	 * 连接后持续接收数据的线程 - Keeps receiving while the link is up
	 */
	private final class ReceiveThread extends Thread {
		private final BluetoothSocket socket;

		ReceiveThread(BluetoothSocket socket) {
			this.socket = socket;
			// Daemon, so a blocked read does not keep the process alive.
			setDaemon(true);
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			try {
				InputStream input = socket.getInputStream();
				int len;
				// The loop stops once this socket has been replaced in mSocket, when read returns
				// end of stream, or when read throws because the socket was closed. The socket
				// check runs only between reads.
				while (socket == mSocket && (len = input.read(buffer)) > 0) {
					synchronized (mReceived) {
						mReceived.write(buffer, 0, len);
					}
				}
			} catch (IOException e) {
				L.e("蓝牙接收结束");
			}
		}
	}

	@Override
	public boolean SetBlueToothAddress(String address) {
		if (!BluetoothAdapter.checkBluetoothAddress(address) || !isBTEnabled()) {
			return false;
		}
		// Closing first drops any previous link, which also ends its receive thread.
		Close();
		mAddress = address;
		try {
			final BluetoothSocket socket = adapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
			// connect() blocks, so it runs on its own thread, and join bounds the wait to
			// mConnectTimer seconds. On a timeout the socket is closed, which aborts a pending
			// connect, and false is returned.
			Thread connect = new Thread() {
				@Override
				public void run() {
					try {
						socket.connect();
					} catch (IOException e) {
						L.e("蓝牙连接失败");
					}
				}
			};
			connect.start();
			connect.join(mConnectTimer * 1000L);
			if (!socket.isConnected()) {
				socket.close();
				return false;
			}
			// mSocket must be assigned before the receive thread starts, because the thread's loop
			// exits as soon as its socket differs from mSocket. Stop then discards bytes left from
			// an earlier link.
			mSocket = socket;
			Stop();
			new ReceiveThread(socket).start();
			setState(8195);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean setConnectTimer(int outtime) {
		if (outtime <= 0) {
			return false;
		}
		mConnectTimer = outtime;
		return true;
	}

	@Override
	public boolean OpenBT() {
		return adapter().enable();
	}

	@Override
	public boolean CloseBT() {
		return adapter().disable();
	}

	@Override
	public boolean isBTEnabled() {
		return adapter() != null && adapter().isEnabled();
	}

	@Override
	public DeviceBean getLocalBTDevice() {
		return new DeviceBean(adapter().getName(), adapter().getAddress(), 0, 0);
	}

	@Override
	public ArrayList<DeviceBean> getBTBondedDevices() {
		ArrayList<DeviceBean> devices = new ArrayList<DeviceBean>();
		for (BluetoothDevice device : adapter().getBondedDevices()) {
			devices.add(new DeviceBean(device.getName(), device.getAddress(), device.getBondState(), device.getType()));
		}
		return devices;
	}

	@Override
	public boolean removeBonded(String address) {
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		return adapter().getRemoteDevice(address).removeBond();
	}

	@Override
	public boolean removeAllBonded() {
		// &= keeps removing after a failure and reports false if any removal failed; with no
		// bonded devices it returns true.
		boolean isSuc = true;
		for (BluetoothDevice device : adapter().getBondedDevices()) {
			isSuc &= device.removeBond();
		}
		return isSuc;
	}

	@Override
	public boolean startBTDiscovery() {
		return adapter().startDiscovery();
	}

	@Override
	public boolean cancelBTDiscovery() {
		return adapter().cancelDiscovery();
	}

	@Override
	public boolean isBTDiscovering() {
		return adapter().isDiscovering();
	}

	@Override
	public void setBTAccept(boolean isAccept) {
		// Accepting makes the adapter discoverable as well as connectable; otherwise it stays
		// connectable but hidden from scans.
		adapter().setScanMode(isAccept ? BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE
				: BluetoothAdapter.SCAN_MODE_CONNECTABLE);
	}
}
