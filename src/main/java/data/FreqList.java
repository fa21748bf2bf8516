package data;

import java.util.ArrayList;
import java.util.List;

/**
 * The frequencies of a scan: the requests sent to the scan server, the response
 * columns that their bins fill and the channels of the chart axes.
 */
public class FreqList {

	/**
	 * A 20 MHz request returns 64 bins of 312.5 kHz, since 64 × 312500 Hz = 20 MHz. Wider requests
	 * scale the count, e.g. 40 MHz → 128.
	 */
	private final static int BINS_PER_20MHZ = 64;
	private final static int RESPONSE_BW = 312500;	// width of one bin in Hz

	// 5 GHz channels of each sub-band (requestRange 0 to 3)
	private final static int[][] CHANNELS_5G = {
		{36, 40, 44, 48},
		{52, 56, 60, 64},
		{100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 144},
		{149, 153, 157, 161, 165}
	};

	/**
	 * The field is public so tests can clear it. Once it is set, the arguments of instance(...)
	 * are ignored.
	 */
	public static FreqList instance;
	private boolean is5G;
	private int requestBW;
	private List<Integer> requestFreqs = new ArrayList<Integer>();
	private List<Integer> xAxisFreqs = new ArrayList<Integer>();

	public static FreqList instance(int band, int bandwidth, int range) {
		if (instance == null) {
			instance = new FreqList(band, bandwidth, range);
		}
		return instance;
	}

	public static FreqList instance() {
		if (instance == null) {
			// The default is 2.4 GHz, 20 MHz requests, the whole band.
			instance = new FreqList(2, 20, -1);
		}
		return instance;
	}

	/**
	 * @param band 5 for 5 GHz, any other value for 2.4 GHz
	 * @param bandwidth bandwidth of each request in MHz
	 * @param range 5 GHz sub-band, -1 for the whole band
	 */
	public FreqList(int band, int bandwidth, int range) {
		is5G = (band == 5);
		requestBW = bandwidth;
		if (is5G) {
			// A 40 MHz request covers 2 channels. Channels left over at the end of a sub-band are
			// not requested, e.g. 165 in sub-band 3.
			int chanPerRqst = bandwidth / 20;
			for (int r = 0; r < CHANNELS_5G.length; r++) {
				if (range != -1 && range != r) {
					continue;
				}
				int[] chans = CHANNELS_5G[r];
				// each request covers chanPerRqst channels side by side
				for (int i = 0; i + chanPerRqst <= chans.length; i += chanPerRqst) {
					// The request is centred between the first and last channel it covers, e.g. 36
					// and 40 → 5190 MHz.
					requestFreqs.add(5000 + 5 * (chans[i] + chans[i + chanPerRqst - 1]) / 2);
					for (int j = i; j < i + chanPerRqst; j++) {
						xAxisFreqs.add(5000 + 5 * chans[j]);
					}
				}
			}
		} else {
			// Requests tile 2402..2482 MHz: 20 MHz gives 2412, 2432, 2452, 2472, and 40 MHz gives
			// 2422, 2462.
			for (int mhz = 2402 + bandwidth / 2; mhz + bandwidth / 2 <= 2482; mhz += bandwidth) {
				requestFreqs.add(mhz);
			}
			for (int ch = 1; ch <= 13; ch++) {
				// The axis always lists channels 1 to 13 (2412..2472 MHz), whatever the request
				// bandwidth.
				xAxisFreqs.add(2407 + 5 * ch);
			}
		}
	}

	public boolean is5GFreqList() {
		return is5G;
	}

	public int getRequestCt() {
		return requestFreqs.size();
	}

	public int getRequestFreq(int i) {
		return requestFreqs.get(i);
	}

	/**
	 * Every request has the same bandwidth.
	 */
	public int getRequestBW(int i) {
		return requestBW;
	}

	public int getRequestFreqIdx(int mhz) {
		return requestFreqs.indexOf(mhz);
	}

	private int getBinsPerRequest() {
		return BINS_PER_20MHZ * requestBW / 20;
	}

	public int getResponseCt() {
		return getRequestCt() * getBinsPerRequest();
	}

	/**
	 * @return width of a response column in Hz
	 */
	public int getResponseBW() {
		return RESPONSE_BW;
	}

	/**
	 * @param i response column
	 * @return centre frequency of the column in Hz
	 */
	public long getResponseFreq(int i) {
		int rqst = i / getBinsPerRequest();
		// The long multiplication is needed because 2402 × 1000000 exceeds the int range. For
		// example, column 0 → 2402000000 + 156250 Hz.
		long lowHz = (getRequestFreq(rqst) - requestBW / 2) * 1000000L;
		return lowHz + (i % getBinsPerRequest()) * (long) RESPONSE_BW + RESPONSE_BW / 2;
	}

	/**
	 * @param mhz frequency in MHz
	 * @return the response column that starts at or holds the frequency, or -1
	 */
	public int getResponseIdx(int mhz) {
		for (int i = 0; i < getRequestCt(); i++) {
			int lowMHz = getRequestFreq(i) - requestBW / 2;
			if (mhz >= lowMHz && mhz < lowMHz + requestBW) {
				// Example: 2412 MHz → (2412 - 2402) × 1000000 / 312500 = column 32. A request's
				// upper edge is exclusive, so 2482 gives -1.
				return i * getBinsPerRequest() + (int) ((mhz - lowMHz) * 1000000L / RESPONSE_BW);
			}
		}
		return -1;
	}

	public int getMinBGFreq() {
		return getRequestFreq(0) - requestBW / 2;
	}

	public int getMaxBGFreq() {
		return getRequestFreq(getRequestCt() - 1) + requestBW / 2;
	}

	public int getXAxisFreqListCt() {
		return xAxisFreqs.size();
	}

	/**
	 * @param i channel of the channel axis
	 * @return its centre frequency in MHz
	 */
	public int getXAxisFreq(int i) {
		return xAxisFreqs.get(i);
	}

	public int mhzToIEEEChanel(int mhz) {
		if (mhz < 5000) {
			// 2.4 GHz channel n is at 2407 + 5n MHz.
			return (mhz - 2407) / 5;
		}
		return (mhz - 5000) / 5;
	}
}
