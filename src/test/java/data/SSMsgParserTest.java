/*
 * Checks how SSMsgParser turns the raw bins of one 642-byte sample into power values under each
 * conversion, and how it reads the header and interference entries. Every conversion test parses
 * the same message MSG. firstBins sets the shared SSMsgParser.instance to the parser under test
 * and returns its first four bins. resetParser clears that instance after each test.
 */
package data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class SSMsgParserTest {

	// bins 20, 0 (read as 1), 255, then 10
	private static final int[] BINS = new int[64];
	static {
		java.util.Arrays.fill(BINS, 10);
		BINS[0] = 20;
		BINS[1] = 0;
		BINS[2] = 255;
	}
	/**
	 * The message is at 2412 MHz, with 40 in every rssi byte, a noise floor of -110 and a max
	 * magnitude of 100.
	 */
	private static final byte[] MSG = TestSamples.sample(2412, BINS, 40, -110, 100);

	@After
	public void resetParser() {
		SSMsgParser.instance = null;
	}

	private short[] firstBins(SSMsgParser parser) {
		SSMsgParser.instance = parser;
		short[] bins = parser.parseSSMsg(MSG).getBin_pwr();
		return new short[] {bins[0], bins[1], bins[2], bins[3]};
	}

	/**
	 * Bin 20 gives 26.02 + 40 - 110 = -43.98 dBm, which the expected array holds as 43.
	 */
	@Test
	public void offloadConvertsByLog10OverChainRssiAndNoiseFloor() {
		// 20 log10(bin) + 40 - 110
		assertArrayEquals(new short[] {43, 70, 21, 50}, firstBins(new SSMsgParser(0, 4)));
	}

	/**
	 * Bin 20 gives 20 log10(0.2) - 56 = -69.98, held as 69.
	 */
	@Test
	public void ar5416ConvertsAgainstMaxMagnitudeAndLowerRssi() {
		// 20 log10(bin / 100) + 40 - 96, 255 read as 100
		assertArrayEquals(new short[] {69, 96, 56, 76}, firstBins(new SSMsgParser(0, 1)));
	}

	/**
	 * The squares sum to about 71526, or 48.55 dB, so bin 20 gives 40 + 26.02 - 48.55 = 17.47,
	 * held as 17.
	 */
	@Test
	public void ar9300ConvertsAgainstTheSampleTotalPower() {
		// 40 + 10 log10(bin^2) - 10 log10(sum of bin^2)
		assertArrayEquals(new short[] {17, 8, 39, 11}, firstBins(new SSMsgParser(0, 2)));
	}

	@Test
	public void withoutParserVersionIsLegacyChoosesTheConversion() {
		// The one-argument form with 1 matches version 2, and with 0 matches version 4.
		assertArrayEquals(firstBins(new SSMsgParser(0, 2)), firstBins(new SSMsgParser(1)));
		assertArrayEquals(firstBins(new SSMsgParser(0, 4)), firstBins(new SSMsgParser(0)));
		// an unknown version falls back to isLegacy
		assertArrayEquals(firstBins(new SSMsgParser(0, 4)), firstBins(new SSMsgParser(0, 7)));
	}

	@Test
	public void readsHeaderAndInterferenceEntries() {
		SSMsgParser.instance = new SSMsgParser(0);
		SSMsgParser.SSMsg msg = SSMsgParser.instance.parseSSMsg(
				TestSamples.sample(5180, BINS, 40, -110, 100, new int[] {2, 5170, 5175}, new int[] {4, 5181, 5181}));
		assertEquals(0xdeadbeefL, msg.getSampSignature());
		assertEquals(5180, msg.getFreq());
		// -70 is the rssi of 40 plus the noise floor of -110.
		assertEquals(-70, msg.getCombinedRssi());
		SSMsgParser.InterfRsp[] interf = msg.getInterf_list().getInterf();
		assertEquals(2, interf.length);
		assertEquals(2, interf[0].getInterf_type());
		assertEquals(5170, interf[0].getInterf_min_freq());
		assertEquals(5175, interf[0].getInterf_max_freq());
		assertEquals(4, interf[1].getInterf_type());
	}
}
