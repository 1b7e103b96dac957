/*
 * Callbacks for POS events: status codes, data sent and received, plug changes, local Bluetooth
 * name changes, discovered devices, and connection and communication durations.
 */
package zenmeza.qpos.Controller;

import zenmeza.qpos.PosBlueTooth.DeviceBean;

/**
 * 状态侦听器 - POS status listener
 *
 */
public interface StatusListener {
	public void onStatus(int status);

	public void onSendData(String data);

	public void onReceiveData(String data);

	public void onPlug(boolean isPlugin);

	public void LocalBTNameChanged(String name);

	public void RemoteBTDevice(DeviceBean device);

	public void onConnTimeConsuming(long time);

	public void onCommTimeConsuming(long time);
}
