package data;

import java.nio.ByteBuffer;

/**
 * Builds 642-byte sample messages as the scan server sends them.
 */
public class TestSamples {

	/**
	 * @param mhz frequency
	 * @param bins raw bin values
	 * @param rssi every rssi byte: combined, upper, lower and the chains
	 * @param noiseFloor noise floor
	 * @param maxMag max magnitude
	 * @param interf interference entries: type, min MHz, max MHz
	 */
	public static byte[] sample(int mhz, int[] bins, int rssi, int noiseFloor, int maxMag, int[]... interf) {
		// The fields written add up to 642 bytes; a smaller packet size makes put throw
		// BufferOverflowException, and a larger one leaves trailing zeros.
		ByteBuffer buf = ByteBuffer.allocate(SSMsgParser.getSpeUnitPktSize());
		buf.putInt(0xdeadbeef).putShort((short) mhz).putShort((short) 0).put((byte) 0).put(new byte[6]);
		buf.putShort((short) bins.length).putShort((short) 0);
		for (int i = 0; i < 9; i++) {
			buf.put((byte) rssi);
		}
		buf.put((byte) 0).putShort((short) 0).putInt(0).putShort((short) 0).putShort((short) maxMag).put((byte) 0);
		buf.putInt(0).putInt(0).putShort((short) 0).put(new byte[20]);
		buf.putShort((short) bins.length);
		// Bins past 512 are dropped, and the byte cast keeps only the low 8 bits, so 255 is the
		// largest value that survives.
		for (int i = 0; i < 512; i++) {
			buf.put((byte) (i < bins.length ? bins[i] : 0));
		}
		buf.putShort((short) interf.length);
		// Ten entry slots are always written; unused ones are zero.
		for (int i = 0; i < 10; i++) {
			int[] entry = i < interf.length ? interf[i] : new int[3];
			buf.put((byte) entry[0]).putShort((short) entry[1]).putShort((short) entry[2]);
		}
		buf.putShort((short) noiseFloor).putInt(20);
		return buf.array();
	}

	/** Raw bins that the offload conversion reads as level dBm, where rssi + noise floor is base dBm. */
	public static int[] offloadBins(int count, int level, int base) {
		int[] bins = new int[count];
		// The cast truncates: level -70 over base -96 gives 10^1.3 = 19.95, so 19, which reads
		// back as -70.4.
		java.util.Arrays.fill(bins, (int) Math.pow(10, (level - base) / 20.0));
		return bins;
	}
}
