/*
 * Checks FreqList's frequency plans for both bands: the request centres, the channel axis, the
 * mapping between response columns and frequencies, and the band edges. The requests and channels
 * helpers turn a FreqList into plain lists for comparison. Most tests construct FreqList directly;
 * the first goes through the singleton and clears it first.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FreqListTest {

	private static List<Integer> requests(FreqList freqs) {
		List<Integer> mhz = new ArrayList<Integer>();
		for (int i = 0; i < freqs.getRequestCt(); i++) {
			mhz.add(freqs.getRequestFreq(i));
		}
		return mhz;
	}

	private static List<Integer> channels(FreqList freqs) {
		List<Integer> chans = new ArrayList<Integer>();
		for (int i = 0; i < freqs.getXAxisFreqListCt(); i++) {
			chans.add(freqs.mhzToIEEEChanel(freqs.getXAxisFreq(i)));
		}
		return chans;
	}

	@Test
	public void band24At20MHzCoversTheBandWithFourRequests() {
		// Cleared so instance() builds its default of 2.4 GHz at 20 MHz.
		FreqList.instance = null;
		FreqList freqs = FreqList.instance();
		assertFalse(freqs.is5GFreqList());
		// The first centre is 2402 + 10 = 2412, and the loop steps by 20 while centre + 10 stays
		// at or below 2482.
		assertEquals(Arrays.asList(2412, 2432, 2452, 2472), requests(freqs));
		assertEquals(20, freqs.getRequestBW(3));
		assertEquals(2, freqs.getRequestFreqIdx(2452));
		assertEquals(-1, freqs.getRequestFreqIdx(2437));
		assertEquals(2402, freqs.getMinBGFreq());
		assertEquals(2482, freqs.getMaxBGFreq());
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13), channels(freqs));
		// 64 columns of 312.5 kHz per request, spliced in request order
		assertEquals(256, freqs.getResponseCt());
		assertEquals(312500, freqs.getResponseBW());
		// Column 0 runs from 2402 MHz, so its centre lies half a bin higher: 2402000000 + 156250.
		assertEquals(2402156250L, freqs.getResponseFreq(0));
		assertEquals(2422156250L, freqs.getResponseFreq(64));
		// Column 255 is bin 63 of the request at 2472: 2462000000 + 63 * 312500 + 156250.
		assertEquals(2481843750L, freqs.getResponseFreq(255));
		// (2412 - 2402) MHz / 312.5 kHz = 32.
		assertEquals(32, freqs.getResponseIdx(2412));
		// Each request's upper edge is excluded, so 2482 falls in no request.
		assertEquals(-1, freqs.getResponseIdx(2482));
	}

	@Test
	public void band24At40MHzUsesTwoWideRequests() {
		FreqList freqs = new FreqList(2, 40, -1);
		// Centres 2422 and 2462; the next, 2502, would pass 2482.
		assertEquals(Arrays.asList(2422, 2462), requests(freqs));
		assertEquals(40, freqs.getRequestBW(0));
		// Two requests of 128 bins each.
		assertEquals(256, freqs.getResponseCt());
		// Column 128 starts the second request: 2442000000 + 156250.
		assertEquals(2442156250L, freqs.getResponseFreq(128));
		assertEquals(2402, freqs.getMinBGFreq());
		assertEquals(2482, freqs.getMaxBGFreq());
	}

	@Test
	public void band5WholeAt20MHzRequestsEachChannel() {
		FreqList freqs = new FreqList(5, 20, -1);
		assertTrue(freqs.is5GFreqList());
		List<Integer> chans = Arrays.asList(36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116,
				120, 124, 128, 132, 136, 140, 144, 149, 153, 157, 161, 165);
		assertEquals(chans, channels(freqs));
		assertEquals(chans.size(), freqs.getRequestCt());
		assertEquals(5180, freqs.getRequestFreq(0));
		assertEquals(5825, freqs.getRequestFreq(24));
		assertEquals(25 * 64, freqs.getResponseCt());
		// columns follow the requests, not the spectrum: 100 comes right after 64
		assertEquals(5490156250L, freqs.getResponseFreq(8 * 64));
		// 5500 MHz lies 10 MHz into request 8, which is 32 columns in.
		assertEquals(8 * 64 + 32, freqs.getResponseIdx(5500));
	}

	@Test
	public void band5At40MHzPairsTheChannelsOfTheSubBand() {
		FreqList freqs = new FreqList(5, 40, 3);
		// (149 + 153) / 2 = 151 gives 5755 and (157 + 161) / 2 = 159 gives 5795; 165 has no
		// partner and is left out.
		assertEquals(Arrays.asList(5755, 5795), requests(freqs));
		assertEquals(Arrays.asList(149, 153, 157, 161), channels(freqs));
		assertEquals(256, freqs.getResponseCt());
		// (36 + 40) / 2 = 38 gives 5190 and (44 + 48) / 2 = 46 gives 5230.
		assertEquals(Arrays.asList(5190, 5230), requests(new FreqList(5, 40, 0)));
		assertEquals(Arrays.asList(5260, 5280, 5300, 5320), requests(new FreqList(5, 20, 1)));
		assertEquals(12, new FreqList(5, 20, 2).getRequestCt());
	}
}
