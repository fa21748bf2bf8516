package data;

import java.util.Arrays;
import java.util.List;

/**
 * One scan history: the spectrogram image, newest row first, and the seconds of
 * the last minute in which each interference type was seen on each channel.
 */
public class SAData {

	/**
	 * Levels are absolute dBm, so larger is weaker. Scan levels are clamped here, which keeps them
	 * below NO_DATA.
	 */
	private final static int MAX_LEVEL = 100;	// -100 dBm and below: black
	private final static int NO_DATA = 101;	// no scan yet: white

	private int colCt;
	private int rowCt;
	private int filledRows;
	private int[] powerData;
	private int chanCt;
	// per type and channel: seen since the last checkAllTimer
	private boolean[] seen;
	// per type and channel: 60 slots, each holding the second it was last seen in
	private long[] seenSeconds;
	// per type and channel: seconds of the last minute in which it was seen
	private int[] occurrences;

	public SAData() {
		colCt = FreqList.instance().getResponseCt();
		rowCt = AppSettings.instance().getBufferSizeScans();
		powerData = new int[colCt * rowCt];
		Arrays.fill(powerData, NO_DATA);
		chanCt = FreqList.instance().getXAxisFreqListCt();
		seen = new boolean[InterferenceType.values().length * chanCt];
		seenSeconds = new long[seen.length * 60];
		occurrences = new int[seen.length];
	}

	/**
	 * Copies every array, so the copy does not follow later scans or timers of the original.
	 */
	public SAData(SAData other) {
		colCt = other.colCt;
		rowCt = other.rowCt;
		filledRows = other.filledRows;
		powerData = other.powerData.clone();
		chanCt = other.chanCt;
		seen = other.seen.clone();
		seenSeconds = other.seenSeconds.clone();
		occurrences = other.occurrences.clone();
	}

	/**
	 * @return spectrogram image, a level index of SpectrogramColorModel per pixel
	 */
	public int[] getPowerData() {
		return powerData;
	}

	/**
	 * Add a scan to the history.
	 * @param bins per requested frequency, the levels of its bins in |dBm|
	 * @param numDeltas number of scan slots that the scan took
	 */
	public void addScanData(List<short[]> bins, int numDeltas) {
		// Capping keeps the shift length below from going negative.
		numDeltas = Math.min(numDeltas, rowCt);
		// Moves older rows down by numDeltas rows. Rows pushed past rowCt are dropped.
		System.arraycopy(powerData, 0, powerData, numDeltas * colCt, (rowCt - numDeltas) * colCt);
		// Example: 256 columns / 4 requests = 64 columns per request.
		int colsPerRqst = colCt / bins.size();
		for (int rqst = 0; rqst < bins.size(); rqst++) {
			short[] rqstBins = bins.get(rqst);
			for (int col = 0; col < colsPerRqst; col++) {
				// spread the sample's bins over the request's columns
				int level = Math.abs(rqstBins[col * rqstBins.length / colsPerRqst]);
				powerData[rqst * colsPerRqst + col] = Math.min(level, MAX_LEVEL);
			}
		}
		// Repeats the new row so a scan that took several slots fills all of them. With numDeltas
		// 1 or 0, only row 0 is written.
		for (int row = 1; row < numDeltas; row++) {
			System.arraycopy(powerData, 0, powerData, row * colCt, colCt);
		}
		// Only filled rows count towards getDuty.
		filledRows = Math.min(filledRows + numDeltas, rowCt);
	}

	/**
	 * @return per column, the percentage of the history at or above the threshold
	 */
	public int[] getDuty() {
		int[] duty = new int[colCt];
		// The threshold is negative dBm. "At or above", e.g. -80 dBm, means an absolute level of
		// 80 or less.
		int maxLevel = -AppSettings.instance().getThreshold();
		for (int row = 0; row < filledRows; row++) {
			for (int col = 0; col < colCt; col++) {
				if (powerData[row * colCt + col] <= maxLevel) {
					duty[col]++;
				}
			}
		}
		for (int col = 0; col < colCt; col++) {
			// The max avoids division by zero before any scan, when every duty is 0.
			duty[col] = 100 * duty[col] / Math.max(filledRows, 1);
		}
		return duty;
	}

	/**
	 * Mark an interference type as seen, or not, on the channels that its range overlaps.
	 */
	public void setInterference(InterferenceType type, int minMHz, int maxMHz, boolean detected) {
		for (int chan = 0; chan < chanCt; chan++) {
			int mhz = FreqList.instance().getXAxisFreq(chan);
			// a channel spans 10 MHz on either side of its centre
			if (minMHz < mhz + 10 && maxMHz > mhz - 10) {
				seen[type.ordinal() * chanCt + chan] = detected;
			}
		}
	}

	public void checkAllTimer() {
		checkAllTimer(System.currentTimeMillis());
	}

	/**
	 * Count, per type and channel, the seconds of the last minute in which it was seen.
	 * @param now time in ms
	 */
	void checkAllTimer(long now) {
		long second = now / 1000;
		for (int i = 0; i < seen.length; i++) {
			if (seen[i]) {
				// One slot per second of the minute. The flag is cleared, so a type counts again
				// only if set again before the next call.
				seenSeconds[i * 60 + (int) (second % 60)] = second;
				seen[i] = false;
			}
			occurrences[i] = 0;
			for (int slot = i * 60; slot < i * 60 + 60; slot++) {
				// older seconds expire
				if (seenSeconds[slot] > second - 60) {
					occurrences[i]++;
				}
			}
		}
	}

	/**
	 * @return seconds of the last minute in which the type was seen on the channel
	 */
	public int getOccurrence(InterferenceType type, int chan) {
		return occurrences[type.ordinal() * chanCt + chan];
	}
}
