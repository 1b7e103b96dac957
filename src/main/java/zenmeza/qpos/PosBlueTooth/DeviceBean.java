/*
 * Holds a Bluetooth device's name, address, bond state and type, fixed at construction; only the
 * name and address can be read back.
 */
package zenmeza.qpos.PosBlueTooth;

/**
 * 蓝牙设备信息 - Bluetooth device information
 *
 */
public class DeviceBean {
	private String name;
	private String address;
	private int bondState;
	private int type;

	public DeviceBean(String name, String address, int bondState, int type) {
		this.name = name;
		this.address = address;
		this.bondState = bondState;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
