package com.evterel.dms.BleService;

/**
 * Builds the command frames written to the logger, in the form FMSUpDataPro reads:
 * 7E 7E | command u16 LE | length u32 LE | payload[length] | 7D 7D, with no checksum.
 *
 * A command code is its reply code without the high nibble: the logger answers command N with
 * 0x8000|N on success, 0x9000|N on error (0xA011 while a reset is still running), and after
 * 0x0001 it streams 0xB001 readings. Strings are written in the platform charset, the one
 * FMSUpDataPro's new String(byte[]) reads them back with.
 */
public class FMSDownDataPro {

	public FMSDownDataPro()
	{
	}

	// 0x0001 -> 0x8001 then 0xB001 stream (start), 0x0002 -> 0x8002 (stop)
	public byte[] FMS_getRealTimeData(boolean start)
	{
		return makePacket(start ? 0x0001 : 0x0002, new byte[0]);
	}

	// 0x0003 -> 0x8003 (saved log records)
	public byte[] FMS_getSaveLogData()
	{
		return makePacket(0x0003, new byte[0]);
	}

	// 0x0011 -> 0x8011 (0xA011 in progress)
	public byte[] FMS_resetLogData()
	{
		return makePacket(0x0011, new byte[0]);
	}

	// 0x0026 -> 0x8026; payload [0] u8 status (0 stop, 1 start)
	public byte[] FMS_setLoggingStatus(int status)
	{
		return makePacket(0x0026, new byte[] {(byte) status});
	}

	// 0x002A -> 0x802A; payload = name bytes (read back by 0x804A)
	public byte[] FMS_setProductName(String productName)
	{
		return makePacket(0x002A, productName.getBytes());
	}

	// 0x002B -> 0x802B; payload = number bytes (read back by 0x804B)
	public byte[] FMS_setProductNumber(String productNumber)
	{
		return makePacket(0x002B, productNumber.getBytes());
	}

	// 0x0046 -> 0x8046 (logging status)
	public byte[] FMS_getLoggingStatus()
	{
		return makePacket(0x0046, new byte[0]);
	}

	// 0x004B -> 0x804B (product serial number)
	public byte[] FMS_getProductNumber()
	{
		return makePacket(0x004B, new byte[0]);
	}

	// 0x0057 -> 0x8057 (app config, the layout FMS_setAppConfig writes)
	public byte[] FMS_getAppConfig()
	{
		return makePacket(0x0057, new byte[0]);
	}

	/**
	 * 0x0036 -> 0x8036. The 56-byte payload is the 0x8057 layout: [0..19] device name (NUL padded),
	 * [20..21] interval, [22..34] FW version (left 0, the logger's own), [35..42] max/min temp
	 * (s16, 1/100 C), max/min RH (u16, 1/100 %), [43..50] the same four pre-alarm limits,
	 * [51..54] active time u32, [55] time zone. The delay and current time have no field there.
	 */
	public byte[] FMS_setAppConfig(String deviceName, int interval, int delay,
			int maxTemp, int minTemp, int maxHumid, int minHumid,
			int preMaxTemp, int preMinTemp, int preMaxHumid, int preMinHumid,
			int activeTime, int currentTime, int timezone)
	{
		byte[] payload = new byte[56];
		byte[] name = deviceName.getBytes();
		System.arraycopy(name, 0, payload, 0, Math.min(name.length, 20));
		putValue(payload, 20, interval, 2);
		putValue(payload, 35, maxTemp, 2);
		putValue(payload, 37, minTemp, 2);
		putValue(payload, 39, maxHumid, 2);
		putValue(payload, 41, minHumid, 2);
		putValue(payload, 43, preMaxTemp, 2);
		putValue(payload, 45, preMinTemp, 2);
		putValue(payload, 47, preMaxHumid, 2);
		putValue(payload, 49, preMinHumid, 2);
		putValue(payload, 51, activeTime, 4);
		payload[55] = (byte) timezone;
		return makePacket(0x0036, payload);
	}

	private static byte[] makePacket(int command, byte[] payload)
	{
		byte[] packet = new byte[payload.length + 10];
		packet[0] = 0x7E;
		packet[1] = 0x7E;
		putValue(packet, 2, command, 2);
		putValue(packet, 4, payload.length, 4);
		System.arraycopy(payload, 0, packet, 8, payload.length);
		packet[packet.length - 2] = 0x7D;
		packet[packet.length - 1] = 0x7D;
		return packet;
	}

	// little endian
	private static void putValue(byte[] dst, int offset, int value, int size)
	{
		for (int i = 0; i < size; i++)
		{
			dst[offset + i] = (byte) (value >> (8 * i));
		}
	}
}
