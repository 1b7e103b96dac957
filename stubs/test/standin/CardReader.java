package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the QPOS Bluetooth card reader, a device that is not part of this build. It sits
 * at the other end of the RFCOMM socket, reads each request packet (0x4D, two length bytes, a
 * version byte, then that many bytes) and answers with one packet: 0x4D, the length, 0, the
 * command and code, a status byte, two data-length bytes, the data and the XOR of all bytes
 * before it. Its card, ids and versions are what a run sets; it keeps the keys it is sent.
 */
public class CardReader extends Thread {
	public String pid = "5051000000000001";
	public String tid = "12345678";
	public String uid = "00112233445566778899";
	public String cpu0Version = "0300";
	public String cpu1Version = "0301";
	public String cardNumber = "6222020000000001";
	public String track2 = "6222020000000001d2512201";
	public String track3 = "";
	public String pinBlock = "1122334455667788";
	/** 55 field: TLV data, then 8 bytes ending with the card's expiry (YYMM). */
	public String data55 = "9f2608a1b2c3d4e5f607085f3401019a031512010000000000002512";
	public String mac = "a1b2c3d4";
	public String publicKey = repeat("ab", 128);
	public String balance = "000000010000";
	public int reversalFlag = 1;

	/** Keys and settings it was sent, by command and code in hex ("0d0f" is sign-in). */
	public final Map<String, String> received = Collections.synchronizedMap(new HashMap<String, String>());
	public final List<byte[]> requests = Collections.synchronizedList(new ArrayList<byte[]>());
	/** Status to answer a command with, by command << 8 | code. */
	public final Map<Integer, Integer> errorStatus = Collections.synchronizedMap(new HashMap<Integer, Integer>());
	/** Commands left unanswered. */
	public final Set<Integer> silent = Collections.synchronizedSet(new HashSet<Integer>());

	private final DataInputStream in;
	private final OutputStream out;
	private volatile boolean running = true;

	public CardReader(InputStream requests, OutputStream answers) {
		in = new DataInputStream(requests);
		out = answers;
		setDaemon(true);
	}

	public void close() {
		running = false;
	}

	@Override
	public void run() {
		try {
			while (running) {
				if (in.available() < 4) {
					Thread.sleep(10);
					continue;
				}
				byte[] packet = new byte[4];
				in.readFully(packet);
				int len = ((packet[1] & 0xFF) << 8) + (packet[2] & 0xFF);
				byte[] whole = new byte[4 + len];
				System.arraycopy(packet, 0, whole, 0, 4);
				in.readFully(whole, 4, len);
				requests.add(whole);
				answer(whole);
			}
		} catch (Exception e) {
			running = false;
		}
	}

	private void answer(byte[] p) throws IOException {
		if ((p[3] & 0xFF) == 0xFF) {
			out.write(p); // multiple-package test: echoed whole
			return;
		}
		int cmd = p[4] & 0xFF;
		int code = p[5] & 0xFF;
		int key = cmd << 8 | code;
		int dataLen = ((p[7] & 0xFF) << 8) + (p[8] & 0xFF);
		byte[] data = new byte[Math.max(0, Math.min(dataLen, p.length - 9))];
		System.arraycopy(p, 9, data, 0, data.length);
		received.put(String.format("%02x%02x", cmd, code), hex(data));
		if (key == 0x0A03 || silent.contains(key)) {
			return; // power off is sent without waiting for an answer
		}
		Integer status = errorStatus.get(key);
		boolean trade = (key == 0x0288 || key == 0x0289) && data.length > 0 && data[0] != (byte) 0xFF;
		if (status != null) {
			send(cmd, trade ? 0 : code, status, new byte[0]);
			return;
		}
		if (trade) {
			send(cmd, 0x00, 0, new byte[0]);
			send(0x02, 0x8d, 0, cardAnswer());
			return;
		}
		send(cmd, code, 0, dataFor(key, data));
	}

	private byte[] dataFor(int key, byte[] request) {
		byte[] card55 = bytes(data55.substring(0, data55.length() - 16));
		switch (key) {
		case 0x0200:
			return concat(new byte[] { 8 }, bytes(pid), prefixed(tid.getBytes(StandardCharsets.US_ASCII)));
		case 0x0A00:
			return bytes(uid);
		case 0x0A01:
			return bytes(cpu0Version);
		case 0x0A02:
			return bytes(cpu1Version);
		case 0x028C:
			return cardNumber.getBytes(StandardCharsets.US_ASCII);
		case 0x028D:
			return cardAnswer();
		case 0x0700:
			return prefixed(card55);
		case 0x0701:
			byte[] flag = new byte[] { (byte) reversalFlag };
			if (request.length > 0 && request[0] == 1) {
				reversalFlag = 0;
			}
			return flag;
		case 0x0702:
			return concat(prefixed(card55), prefixed(bytes(pinBlock)));
		case 0x0704:
			return prefixed(bytes(balance));
		case 0x0705:
			byte[] number = bytes(cardNumber);
			return prefixed(concat(new byte[] { 0x5A, (byte) number.length }, number, card55));
		case 0x028B:
			return prefixed(java.util.Arrays.copyOfRange(request, 2, request.length));
		case 0x07FF:
			return prefixed(bytes(track2));
		case 0x07FC:
			return prefixed(card55);
		case 0x0B01:
			return concat(new byte[22], bytes(publicKey));
		default:
			return new byte[0];
		}
	}

	/** The card answer cutCardData reads: tracks, PIN block, 55 field, PID, TID and MAC. */
	private byte[] cardAnswer() {
		byte[] tracks = concat(prefixed(bytes(track2)), prefixed(bytes(track3)));
		return concat(prefixed(tracks), prefixed(bytes(pinBlock)), prefixed(bytes(data55)),
				new byte[] { 8 }, bytes(pid), prefixed(tid.getBytes(StandardCharsets.US_ASCII)), prefixed(bytes(mac)));
	}

	private void send(int cmd, int code, int status, byte[] data) throws IOException {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		int len = 5 + data.length + 1;
		packet.write(new byte[] { 0x4D, (byte) (len >> 8), (byte) len, 0, (byte) cmd, (byte) code, (byte) status,
				(byte) (data.length >> 8), (byte) data.length });
		packet.write(data);
		byte xor = 0;
		for (byte b : packet.toByteArray()) {
			xor ^= b;
		}
		packet.write(xor);
		out.write(packet.toByteArray());
		out.flush();
	}

	private static byte[] prefixed(byte[] data) {
		return concat(new byte[] { (byte) data.length }, data);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			all.write(part, 0, part.length);
		}
		return all.toByteArray();
	}

	public static byte[] bytes(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	public static String hex(byte[] data) {
		StringBuilder s = new StringBuilder();
		for (byte b : data) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}

	private static String repeat(String s, int n) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < n; i++) {
			all.append(s);
		}
		return all.toString();
	}
}
