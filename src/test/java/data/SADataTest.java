/*
 * Checks SAData's scan history and interference counts against the default 2.4 GHz plan of 256
 * columns. The tests cover how addScanData shifts and fills rows, how a request's bins are spread
 * over its columns, that a copy is independent, how getDuty depends on the shared threshold, and
 * how checkAllTimer ages the seen seconds. The scan helper builds requests whose bins all hold one
 * level.
 */
package data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class SADataTest {

	private static final int COLS = 256;	// 2.4 GHz, 20 MHz

	/** One scan: per request, count bins at the given |dBm| levels. */
	private static List<short[]> scan(int count, int... levels) {
		List<short[]> bins = new ArrayList<short[]>();
		for (int level : levels) {
			short[] rqst = new short[count];
			// The levels are stored as given, so a negative one exercises the absolute value in
			// addScanData.
			Arrays.fill(rqst, (short) level);
			bins.add(rqst);
		}
		return bins;
	}

	@After
	public void resetThreshold() {
		AppSettings.instance().setThreshold(-80);
	}

	@Test
	public void historyShiftsOlderRowsDownAndFillsTheNewOnes() {
		SAData data = new SAData();
		int[] pixels = data.getPowerData();
		assertEquals(COLS * AppSettings.instance().getBufferSizeScans(), pixels.length);
		// 101 is the value of a pixel before any scan.
		assertEquals(101, pixels[0]);

		// The first scan fills rows 0 and 1; the second takes 1 row, which moves them to rows 1
		// and 2.
		data.addScanData(scan(64, 40, 50, 60, 70), 2);
		data.addScanData(scan(64, 90, 120, -30, 0), 1);
		// newest row first, each request in its own 64 columns, levels clamped to 0..100
		assertEquals(90, pixels[0]);
		// 120 is clamped to 100.
		assertEquals(100, pixels[64]);
		// -30 is stored as 30.
		assertEquals(30, pixels[128]);
		assertEquals(0, pixels[192]);
		// the older scan moved down by one row and holds its two rows
		assertEquals(40, pixels[COLS]);
		assertEquals(70, pixels[2 * COLS + 255]);
		// Only three rows were written, so row 3 still holds the initial 101.
		assertEquals(101, pixels[3 * COLS]);
	}

	@Test
	public void binsOfAnotherCountAreSpreadOverTheRequestColumns() {
		SAData data = new SAData();
		// 32 bins over 64 columns: column c reads bin c * 32 / 64, so columns 2 and 3 read bin 1,
		// which is set to 60 below.
		List<short[]> bins = scan(32, 50, 50, 50, 50);
		bins.get(0)[1] = 60;
		data.addScanData(bins, 1);
		int[] pixels = data.getPowerData();
		assertEquals(50, pixels[1]);
		assertEquals(60, pixels[2]);
		assertEquals(60, pixels[3]);
		assertEquals(50, pixels[4]);
	}

	@Test
	public void copyDoesNotFollowTheOriginal() {
		SAData data = new SAData();
		data.addScanData(scan(64, 40, 40, 40, 40), 1);
		SAData copy = new SAData(data);
		data.addScanData(scan(64, 80, 80, 80, 80), 1);
		assertEquals(40, copy.getPowerData()[0]);
		assertEquals(80, data.getPowerData()[0]);
	}

	@Test
	public void dutyIsTheShareOfTheHistoryAtOrAboveTheThreshold() {
		SAData data = new SAData();
		// With no rows filled the divisor falls back to 1, so duty is 0.
		assertEquals(0, data.getDuty()[0]);
		data.addScanData(scan(64, 80, 85, 40, 100), 3);
		data.addScanData(scan(64, 90, 60, 40, 100), 1);
		int[] duty = data.getDuty();
		// Column 0 holds 80 three times and 90 once; with the limit at 80, 3 of 4 rows count,
		// which gives 75.
		assertEquals(75, duty[0]);		// -80 dBm is at the threshold
		// Only the row with 60 counts: 1 of 4 is 25.
		assertEquals(25, duty[64]);
		assertEquals(100, duty[128]);
		assertEquals(0, duty[192]);
		AppSettings.instance().setThreshold(-100);
		// At -100 the limit becomes 100, so a level of 100 counts too.
		assertEquals(100, data.getDuty()[192]);
	}

	@Test
	public void interferenceCountsTheSecondsOfTheLastMinute() {
		SAData data = new SAData();
		// start / 1000 is a multiple of 60, so the first second lands in slot 0.
		long start = 1_800_000_000_000L;
		// bluetooth at 2440-2442 MHz overlaps channels 5 to 8 (2432 to 2447 MHz)
		for (int second = 0; second < 3; second++) {
			// Two marks within the same second write the same slot, so each second counts once: 3
			// after three seconds.
			data.setInterference(InterferenceType.BLUETOOTH, 2440, 2442, true);
			data.checkAllTimer(start + second * 1000);
			data.setInterference(InterferenceType.BLUETOOTH, 2440, 2442, true);
			data.checkAllTimer(start + second * 1000 + 500);
		}
		// Index 3 is channel 4 at 2427 MHz, whose span ends at 2437, below 2440.
		assertEquals(0, data.getOccurrence(InterferenceType.BLUETOOTH, 3));
		assertEquals(3, data.getOccurrence(InterferenceType.BLUETOOTH, 4));
		assertEquals(3, data.getOccurrence(InterferenceType.BLUETOOTH, 7));
		// Index 8 is 2452 MHz, and 2442 does not exceed its lower edge of 2442.
		assertEquals(0, data.getOccurrence(InterferenceType.BLUETOOTH, 8));
		assertEquals(0, data.getOccurrence(InterferenceType.MICROWAVE, 5));

		// a scan that does not see it again adds nothing; a minute later the seconds expire
		data.checkAllTimer(start + 30000);
		// The copy carries the counts as they stand.
		assertEquals(3, new SAData(data).getOccurrence(InterferenceType.BLUETOOTH, 5));
		data.checkAllTimer(start + 60000);
		// At +60 s the slot holding start's second is no longer newer than second - 60, so it
		// expires and two remain.
		assertEquals(2, data.getOccurrence(InterferenceType.BLUETOOTH, 5));
		data.checkAllTimer(start + 62000);
		assertEquals(0, data.getOccurrence(InterferenceType.BLUETOOTH, 5));

		// not detected: cleared before the timers run
		data.setInterference(InterferenceType.TONE, 2412, 2412, true);
		// Setting false clears the mark before checkAllTimer records it, so index 0 (2412 MHz)
		// never counts.
		data.setInterference(InterferenceType.TONE, 2412, 2412, false);
		data.checkAllTimer(start + 63000);
		assertEquals(0, data.getOccurrence(InterferenceType.TONE, 0));
	}
}
