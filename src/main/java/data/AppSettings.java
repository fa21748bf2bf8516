package data;

/**
 * Settings shared by the scan history and the charts.
 */
public class AppSettings {

	private final static int SCAN_SLOT_MS = 20;	// one history row per 20 ms slot
	private final static int BUFFER_SIZE = 1;	// minutes

	private static AppSettings instance;
	private int threshold = -80;	// dBm

	public static AppSettings instance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	/**
	 * @return length of the history in minutes
	 */
	public int getBufferSize() {
		return BUFFER_SIZE;
	}

	/**
	 * @return number of history rows, one per scan slot
	 */
	public int getBufferSizeScans() {
		return BUFFER_SIZE * 60 * 1000 / SCAN_SLOT_MS;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
}
