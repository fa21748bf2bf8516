/*
 * Decodes fixed-size spectral-scan frames and turns their raw FFT bin magnitudes into power
 * values. parseSSMsg wraps a byte array in a big-endian ByteBuffer, and SSMsg, SpectralSampleData,
 * InterfSrcRsp and InterfRsp then consume it in strict field order, so each read relies on every
 * earlier one taking exactly its width. The power formula and the RSSI-to-dBm rule are chosen from
 * the parser version and legacy flag of the shared static instance, whose settings are fixed by
 * whichever instance() call runs first. A static wildcard-aware byte search is also provided for
 * finding frame markers.
 */
package data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SSMsgParser {

	// parser versions
	private static final int VERSION_UNKNOWN = 0;
	private static final int VERSION_AR9300 = 2;
	private static final int VERSION_AR5416 = 1;
	private static final int VERSION_OFFLOAD = 4;
	
	private final static int MAX_SAMP_LENGTH=4096;
	/**
	 * Bytes in one frame: a 15-byte header plus 627 bytes of sample data (55 for scalar fields and
	 * classifier parameters, 2 for the bin count, 512 bins, 52 for the interference list, 2 for
	 * the noise floor and 4 for the channel width) give 642, so changing any read width or fixed
	 * count means changing this as well.
	 */
	private final static int SPE_UNIT_PKT_SIZE=642;
	
	/**
	 * Returns the offset of the first match of pattern in data[start, stop), or -1 if there is
	 * none or either array is null, using Knuth-Morris-Pratt so i only moves forward; a pattern
	 * byte equal to '*' matches any data byte. For pattern ABC in xxABC, j reaches 3 at i=4 and
	 * the result is 4-3+1=2.
	 */
	public static int indexOf(byte[] data, int start, int stop, byte[] pattern) {
	    if (data == null || pattern == null) return -1;

	    int i = start;
	    int j = 0;
	    int[] failure = computeFailure(pattern);

	    while (i < stop) {
	        while (j > 0 && pattern[j] != '*' && pattern[j] != data[i]) {
	            j = failure[j - 1];
	        }
	        if (pattern[j] == '*' || pattern[j] == data[i]) {
	            j++;
	        }
	        if (j == pattern.length) {
	            return i - pattern.length + 1;
	        }
	        i++;
	    }
	    return -1;
	}

	/**
	 * Builds the prefix table, where failure[i] is the length of the longest proper prefix of
	 * pattern[0..i] that is also its suffix; for ABAB it is [0,0,1,2]. Here '*' is compared as an
	 * ordinary byte.
	 */
	private static int[] computeFailure(byte[] pattern) {
	    int[] failure = new int[pattern.length];

	    int j = 0;
	    for (int i = 1; i < pattern.length; i++) {
	        while (j > 0 && pattern[j] != pattern[i]) {
	            j = failure[j - 1];
	        }
	        if (pattern[j] == pattern[i]) {
	            j++;
	        }
	        failure[i] = j;
	    }

	    return failure;
	}

	/**
	 * One five-byte interference entry: an unsigned type byte and unsigned 16-bit lower and upper
	 * frequency bounds, masked so large values stay positive.
	 */
	protected class InterfRsp {
		private short interf_type;
		private int interf_min_freq;
		private int interf_max_freq;
		public InterfRsp (ByteBuffer buf) {
			 interf_type = (short) (buf.get()  & 0xff);
			 interf_min_freq = buf.getShort() & 0xffff;
			 interf_max_freq = buf.getShort() & 0xffff;
		}
		public short getInterf_type() {
			return interf_type;
		}
		public int getInterf_min_freq() {
			return interf_min_freq;
		}
		public int getInterf_max_freq() {
			return interf_max_freq;
		}
		@Override
		public String toString() {
			return "InterfRsp [interf_type=" + interf_type
					+ ", interf_min_freq=" + interf_min_freq
					+ ", interf_max_freq=" + interf_max_freq + "]";
		}
	}

	protected class InterfSrcRsp {
		private final int MAX_INTERF = 10;

		private int count;

		private InterfRsp[] interf;

		public InterfSrcRsp(ByteBuffer buf) {
			count = buf.getShort() & 0xffff;
			if (count > MAX_INTERF)
				count = MAX_INTERF;
			interf = new InterfRsp[count];
			// The count is clamped to ten, but all ten five-byte slots are always read, so the
			// list consumes 52 bytes and the fields after it stay aligned; with a count of 3,
			// three entries are kept and seven are read and thrown away.
			for (int i = 0; i < MAX_INTERF; i++) {
				if (i < count) {
					interf[i] = new InterfRsp(buf);
				} else {
					new InterfRsp(buf);
				}
			}
		}		
		public InterfRsp[] getInterf() {
			return interf;
		}
		@Override
		public String toString() {
			return "InterfSrcRsp [MAX_INTERF=" + MAX_INTERF + ", count="
					+ count + ", interf=" + Arrays.toString(interf) + "]";
		}
	}

	/**
	 * Spectral sample for one frame. Its constructor reads every field in wire order and then
	 * rewrites the RSSI values and the bins in place, so the getters return converted values, not
	 * raw ones.
	 */
	private class SpectralSampleData {
		private class SpectralClassifierPara {
			private int spectral_20_40_mode;
			private int spectral_dc_index;
			private int spectral_dc_in_mhz;
			private int upper_chan_in_mhz;
			private int lower_chan_in_mhz;
			public SpectralClassifierPara(ByteBuffer buf) {
				spectral_20_40_mode = buf.getInt();
				spectral_dc_index = buf.getInt();
				spectral_dc_in_mhz = buf.getInt();
				upper_chan_in_mhz = buf.getInt();
				lower_chan_in_mhz = buf.getInt();
			}
			@Override
			public String toString() {
				return "SpectralClassifierPara [spectral_20_40_mode="
						+ spectral_20_40_mode + ", spectral_dc_index="
						+ spectral_dc_index + ", spectral_dc_in_mhz="
						+ spectral_dc_in_mhz + ", upper_chan_in_mhz="
						+ upper_chan_in_mhz + ", lower_chan_in_mhz="
						+ lower_chan_in_mhz + "]";
			}
		}
		private final int MAX_SPECTRAL_CHAINS = 3;

		private final int MAX_NUM_BINS = 512;

		private short spectral_data_len;
		private short spectral_rssi;
		private byte spectral_combined_rssi;
		private byte spectral_upper_rssi;
		private byte spectral_lower_rssi;
		private byte[] spectral_chain_ctl_rssi;
		private byte[] spectral_chain_ext_rssi;
		private short spectral_max_scale;
		private short spectral_bwinfo;
		private int spectral_tstamp;
		private short spectral_max_index;
		private short spectral_max_mag;
		private short spectral_max_exp;
		private int spectral_last_tstamp;
		private short spectral_upper_max_index;
		private short spectral_lower_max_index;
		private short spectral_nb_upper;
		private short spectral_nb_lower;
		private SpectralClassifierPara spectralClassPara;
		private int bin_pwr_count;
		private short[] bin_pwr;
		private InterfSrcRsp interf_list;
		
		private short noise_floor;
		private long ch_width;
		public SpectralSampleData(ByteBuffer buf) {
			spectral_data_len = buf.getShort();
			spectral_rssi = buf.getShort();
			spectral_combined_rssi = buf.get();
			spectral_upper_rssi = buf.get();
			spectral_lower_rssi = buf.get();
			spectral_chain_ctl_rssi = new byte[MAX_SPECTRAL_CHAINS];
			spectral_chain_ext_rssi = new byte[MAX_SPECTRAL_CHAINS];
			for (int i = 0; i < MAX_SPECTRAL_CHAINS; i++) {
				spectral_chain_ctl_rssi[i] = buf.get();
			}
			for (int i = 0; i < MAX_SPECTRAL_CHAINS; i++) {
				spectral_chain_ext_rssi[i] = buf.get();
			}
			spectral_max_scale = (short) (buf.get() & 0xff);
			spectral_bwinfo = buf.getShort();
			spectral_tstamp = buf.getInt();
			spectral_max_index = buf.getShort();
			spectral_max_mag = buf.getShort();
			spectral_max_exp = (short)(buf.get() & 0xff);
			spectral_last_tstamp = buf.getInt();
			spectral_upper_max_index = buf.getShort();
			spectral_lower_max_index = buf.getShort();
			spectral_nb_upper = (short)(buf.get() & 0xff);
			spectral_nb_lower = (short)(buf.get() & 0xff);
			spectralClassPara = new SpectralClassifierPara(buf);
			bin_pwr_count = buf.getShort() & 0xffff;
			bin_pwr = new short[bin_pwr_count];
			// Exactly 512 bin bytes are consumed whatever bin_pwr_count says, which keeps later
			// fields at fixed offsets; each kept bin is an unsigned magnitude from 0 to 255.
			for (int i = 0; i < MAX_NUM_BINS; i++) {
				if (i < bin_pwr_count) {
					bin_pwr[i] = (short)(buf.get() & 0xff);
				} else {
					// skip unused bin
					buf.get();
				}
			}
			interf_list = new InterfSrcRsp(buf);
			noise_floor=buf.getShort();
			ch_width = buf.getInt() & 0xffffffffL;
			// convert to DBM
			spectral_combined_rssi = convert_to_dbm(spectral_combined_rssi);
			spectral_upper_rssi = convert_to_dbm(spectral_upper_rssi);
			spectral_lower_rssi = convert_to_dbm(spectral_lower_rssi);
			
			// convert raw data
			if (SSMsgParser.instance.getParserVersion() != VERSION_UNKNOWN) {
				switch (SSMsgParser.instance.getParserVersion()) {
					case VERSION_AR9300:
						convert_raw_data_ar9300();
						break;
					case VERSION_AR5416:
						convert_raw_data_ar5416();
						break;
					case VERSION_OFFLOAD:
						convert_raw_data_offload();
						break;
					default:
						convert_raw_data_ar9300();
						break;
				}
			} else {
				if (SSMsgParser.instance.getIsLegacy() == 1) {
					convert_raw_data_ar9300();	
				} else {
					convert_raw_data_offload();
				}			
			}
		}
		/**
		 * Turns a raw RSSI byte into dBm. VERSION_AR5416 subtracts 96 and every other case adds
		 * noise_floor, so raw 20 with a noise floor of -95 gives -75. The sum is narrowed back to
		 * a byte, so only results in -128..127 come back unchanged.
		 */
		private byte convert_to_dbm(byte input)
		{
			short ret = input;
			if (SSMsgParser.instance.getParserVersion() != VERSION_UNKNOWN) {
				switch (SSMsgParser.instance.getParserVersion()) {
					case VERSION_AR5416:
						ret -= 96;
						break;
					default:
						ret += noise_floor;
						break;
				}
			} else {
				if (SSMsgParser.instance.getIsLegacy() == 1) {
					ret += noise_floor;
				} else {
					ret += noise_floor;
				}
			}
			return (byte)ret;
		}
		
		/**
		 * Power per bin is 20*log10(bin/max_mag), plus the lower RSSI for bins 0..63 and the upper
		 * RSSI above that, floored at -100 and stored as its magnitude. Bin 10 with max_mag 100
		 * and a lower RSSI of -60 gives 20*(1-2)-60 = -80, which is stored as 80.
		 */
		private void convert_raw_data_ar5416() {
			for (int i=0; i<bin_pwr_count; i++) {
				float pwr_f;
				int cal_mag;
				
				cal_mag = spectral_max_mag;
				//Prevent a -infinity
				if (bin_pwr[i] == 0) {
					bin_pwr[i] = 1;
				}else if (bin_pwr[i] == 0xFF) {
					// A bin of 255, the largest unsigned byte, is replaced with 100 before the log
					// is taken.
					bin_pwr[i] = 100;
				}
				// max_mag is the divisor inside the log, so zero is lifted to 1 for the same
				// reason zero bins are.
				if (cal_mag == 0) cal_mag = 1;
				pwr_f = bin_pwr[i];
				pwr_f *= cal_mag;
				
				//pwr_f = 20log(bin_power / mag) + rssi
				pwr_f = (float) Math.log10(bin_pwr[i]);
				pwr_f -= (float) Math.log10(cal_mag);
				pwr_f *=20;
				if (i <=63) {
					pwr_f += spectral_lower_rssi;
				} else {
					pwr_f += spectral_upper_rssi;
				}
				if (pwr_f < -100)
					pwr_f = -100;
				bin_pwr[i] = (short) Math.abs(pwr_f);
				
			}
		}
		
		/**
		 * Power per bin is 20*log10(bin) plus the dBm RSSI of chain 0, using the control chain for
		 * bins 0..63 and the extension chain above, floored at -100 and stored as its magnitude.
		 * The chain RSSI bytes are left raw by the constructor, so convert_to_dbm is applied here
		 * for each bin. Bin 100 with raw RSSI 30 and noise floor -95 gives 40 + (-65) = -25,
		 * stored as 25.
		 */
		private void convert_raw_data_offload() {
			for (int i=0; i<bin_pwr_count; i++) {
				float pwr_f;
				
				//Prevent a -infinity
				if (bin_pwr[i] == 0) bin_pwr[i] = 1;
				pwr_f = bin_pwr[i];
				pwr_f = (float) (20 * Math.log10(pwr_f));
				int rssi = 0;
				if (i <= 63) {
					rssi = convert_to_dbm(spectral_chain_ctl_rssi[0]);
				} else {
					rssi = convert_to_dbm(spectral_chain_ext_rssi[0]);
				}
				pwr_f +=rssi;
				
				// The cast truncates toward zero, so -25.7 becomes -25 before the floor and the
				// sign are applied.
				bin_pwr[i] = (short) pwr_f;
				if (bin_pwr[i] < -100)
					bin_pwr[i] = -100;
				bin_pwr[i] = (short) Math.abs(bin_pwr[i]);
			}
		}
	
		/**
		 * Power per bin relative to the total energy of its half. The first pass sums the squares
		 * of the bins scaled by 2 to the power spectral_max_exp, with bins 0..63 going into the
		 * lower total and the rest into the upper. The second pass computes rssi + 10*log10(bin
		 * squared) - 10*log10(total), using the raw chain RSSI byte, then floors at -100 and
		 * stores the magnitude. With exponent 0, lower bins 10 and 20 (total 500) and RSSI -50,
		 * bin 20 gives -50 + 26.02 - 26.99, truncated to -50, stored as 50.
		 */
		private void convert_raw_data_ar9300() {
			int datasquaresum;
			int datasquaresumUpper = 0;
			int datasquaresumLower = 0;
			for (int i=0; i<bin_pwr_count; i++) {
				int sample = bin_pwr[i] << spectral_max_exp;
				sample *= sample;
				
				if (i < 64)
					datasquaresumLower += sample;
				else
					datasquaresumUpper += sample;
			}
			for (int i=0; i<bin_pwr_count; i++) {
				datasquaresum = 0;
				float rssi = 0;
				int sample = bin_pwr[i];
				if (sample == 0) {
					sample = 1;
				}
				//datasquaresum is the total power in the lower or upper half for an extension channel and the whole 
				//fft for a 20MHz channel
				if (FreqList.instance().getRequestBW(0) == 40) {
					if (i < 64) {
						rssi = spectral_chain_ctl_rssi[0];
						datasquaresum = datasquaresumLower;
					} else {
						rssi = spectral_chain_ext_rssi[0];
						datasquaresum = datasquaresumUpper;
					}
				} else {
					//20MHz Sample
					datasquaresum = datasquaresumLower;
					rssi = spectral_chain_ctl_rssi[0];
				}
				float base = sample;
				base *= sample;
				bin_pwr[i] = (short) (rssi + 10* Math.log10(base) - 10 * Math.log10(datasquaresum));
				//Clamp to -100 dBm min
				if (bin_pwr[i] < -100)
					bin_pwr[i] = -100;
				bin_pwr[i] = (short) Math.abs(bin_pwr[i]);
			}
		}

		public short[] getBin_pwr() {
			return bin_pwr;
		}

		public InterfSrcRsp getInterf_list() {
			return interf_list;
		}

		@Override
		public String toString() {
			return "SpectralSampleData [MAX_SPECTRAL_CHAINS="
					+ MAX_SPECTRAL_CHAINS + ", MAX_NUM_BINS=" + MAX_NUM_BINS
					+ ", spectral_data_len=" + spectral_data_len
					+ ", spectral_rssi=" + spectral_rssi
					+ ", spectral_combined_rssi=" + spectral_combined_rssi
					+ ", spectral_upper_rssi=" + spectral_upper_rssi
					+ ", spectral_lower_rssi=" + spectral_lower_rssi
					+ ", spectral_chain_ctl_rssi="
					+ Arrays.toString(spectral_chain_ctl_rssi)
					+ ", spectral_chain_ext_rssi="
					+ Arrays.toString(spectral_chain_ext_rssi)
					+ ", spectral_max_scale=" + spectral_max_scale
					+ ", spectral_bwinfo=" + spectral_bwinfo
					+ ", spectral_tstamp=" + spectral_tstamp
					+ ", spectral_max_index=" + spectral_max_index
					+ ", spectral_max_mag=" + spectral_max_mag
					+ ", spectral_max_exp=" + spectral_max_exp
					+ ", spectral_last_tstamp=" + spectral_last_tstamp
					+ ", spectral_upper_max_index="
					+ spectral_upper_max_index + ", spectral_lower_max_index="
					+ spectral_lower_max_index + ", spectral_nb_upper="
					+ spectral_nb_upper + ", spectral_nb_lower="
					+ spectral_nb_lower + ", spectralClassPara="
					+ spectralClassPara + ", bin_pwr_count=" + bin_pwr_count
					+ ", bin_pwr=" + Arrays.toString(bin_pwr) + ", interf_list="
					+ interf_list + ", noise_floor=" + noise_floor
					+ ", ch_width=" + ch_width + "]";
		}
		public byte getSpectral_combined_rssi() {
			return spectral_combined_rssi;
		}		

		
	}

	protected class SSMsg {
		ByteBuffer sampDataBuf;
		private int pkt_length;
		private long signature;
		private int freq;
		private int freq_loading;
		private short cw_interferer;
		private short[] macAddr;
		private SpectralSampleData ss_data;

		/**
		 * Reads in big-endian order a 32-bit signature kept unsigned in a long, 16-bit frequency
		 * and loading values, a one-byte CW interferer value and six address bytes, then passes
		 * the buffer on to SpectralSampleData. Relative reads past the end throw
		 * BufferUnderflowException, so the array must hold a full frame.
		 */
		private SSMsg parseSampData(byte[] samp_data) {
			pkt_length = samp_data.length;
			sampDataBuf = ByteBuffer.wrap(samp_data);
			sampDataBuf.order(ByteOrder.BIG_ENDIAN);
			if (isSamp_data()) {
				signature = sampDataBuf.getInt() & 0xffffffffL;
				freq = sampDataBuf.getShort() & 0xffff;
				freq_loading = sampDataBuf.getShort() & 0xffff;
				cw_interferer = (short) (sampDataBuf.get() & 0xff);
				macAddr = new short[6];
				for (int i = 0; i < macAddr.length; i++) {
					macAddr[i] = (short) (sampDataBuf.get() & 0xff);
				}
				ss_data = new SpectralSampleData(sampDataBuf);
				return this;
			}
			return this;
		}
	
		private boolean isSamp_data() {
			return true;
		}
	
		public long getSampSignature() {
			return this.signature;
		}
		
		public int getFreq() {
			return this.freq;
		}
		
		public short[] getBin_pwr() {
			return this.ss_data.getBin_pwr();
		}
		
		public InterfSrcRsp getInterf_list() {
			return this.ss_data.getInterf_list();
		}
		public byte getCombinedRssi() {
			return this.ss_data.getSpectral_combined_rssi();
		}
		@Override
		public String toString() {
			return "SSMsg [sampDataBuf=" + sampDataBuf + ", pkt_length="
					+ pkt_length + ", signature="
					+ String.format("0x%07x",signature) + ", freq=" + freq
					+ ", freq_loading=" + freq_loading + ", cw_interferer="
					+ cw_interferer + ", macAddr=" + Arrays.toString(macAddr)
					+ ", ss_data=" + ss_data + "]";
		}

	}

	/**
	 * Shared parser read by SpectralSampleData while decoding. The first instance() overload to
	 * run creates it, and later calls return it unchanged and ignore their arguments.
	 */
	public static SSMsgParser instance; 
	private int isLegacy;
	private int parserVersion;
	
	public static SSMsgParser instance(int isLegacy) {
		if (instance == null) {
			instance = new SSMsgParser(isLegacy);
		}
		return instance;
	}
	
	public static SSMsgParser instance(int isLegacy, int parserVersion) {
		
		if (instance == null) {
			instance = new SSMsgParser(isLegacy, parserVersion);
		}
		return instance;
	}

	/**
	 * With no arguments the legacy flag defaults to 0, which selects the offload conversion when
	 * the version is unknown.
	 */
	public static SSMsgParser instance() {
		if (instance == null) {
			instance = new SSMsgParser(0);
		}
		return instance;
	}	

	public SSMsgParser(int isLegacy) {
		this.isLegacy = isLegacy;
		this.parserVersion = VERSION_UNKNOWN;
	}
	
	public SSMsgParser(int isLegacy, int parserVersion) {
		this.isLegacy = isLegacy;
		setParserVersion(parserVersion);
	}	

	/**
	 * Only the four known codes are stored as given; any other value, such as 3, becomes
	 * VERSION_UNKNOWN.
	 */
	private void setParserVersion(int parserVersion) {
		switch (parserVersion) {
			case VERSION_AR9300:
			case VERSION_AR5416:
			case VERSION_OFFLOAD:
			case VERSION_UNKNOWN:
				this.parserVersion = parserVersion;
				break;
			default:
				this.parserVersion = VERSION_UNKNOWN;
				break;
		}
	}


	/**
	 * Each call builds a new SSMsg bound to this parser, yet the decoding settings still come from
	 * the static instance.
	 */
	public SSMsg parseSSMsg(byte[] samp_data) {
		return new SSMsg().parseSampData(samp_data);
	}


	public int getIsLegacy() {
		return isLegacy;
	}
	
	public int getParserVersion() {
		return parserVersion;
	}
	public static int getSpeUnitPktSize() {
		return SPE_UNIT_PKT_SIZE;
	}



}
