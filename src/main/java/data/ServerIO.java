/*
 * Talks to a spectral-scan server over TCP. It sends a request listing the frequencies held in
 * FreqList, reads fixed-size frames until one has arrived for every requested frequency, and
 * passes the gathered bin powers and interference reports to an SAData. Both request frames are
 * built once in the constructor, so FreqList must hold its request list by then, and connect must
 * run before getData or disconnect. Frames are decoded through the shared SSMsgParser instance,
 * and a frame that fails the signature check is realigned by searching for a six-byte marker.
 */
package data;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServerIO
{
	private static final int PORT = 8001;
	
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;
	
	private byte[] interferenceRqst;
	private byte[] normalRqst;
	
	private int current_chan = 3;
	private long change_chan_time = 0;
	static int send_once = 0;
	static int send_count = 0;
	
	public ServerIO() {
		buildRequestMsg();
	}
	// a helper object to handle socket management
	
	public void connect(String address) throws Exception
	{
		socket = new Socket(address, PORT);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}
	
	public void connect(String address, int port) throws Exception
	{
		socket = new Socket(address, port);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}
	
	public void disconnect() throws Exception
	{
		in.close();
		out.close();
		socket.close();
	}
	
	public boolean isconnected() {
		return socket.isConnected();
	}
	
	/**
	 * Blocks until every requested frequency has produced a frame, and frames for other
	 * frequencies are dropped. A closed stream ends the wait with an EOFException from readFully.
	 */
	public void getData(SAData data, boolean detectInterference) throws Exception {
		long startTime = System.currentTimeMillis();
		if (detectInterference) {
			out.write(interferenceRqst);
			out.flush();
			
		} else {
			out.write(normalRqst);
			out.flush();
		}

		List<short[]> powerData = new ArrayList<short[]>();
		boolean[] isReceived = new boolean[FreqList.instance().getRequestCt()];
		
		int total_count = 0;
		Arrays.fill(isReceived, false);
		int i;
		short[][] power = new short[isReceived.length][];
		SSMsgParser.SSMsg[] strongestMsg = new SSMsgParser.SSMsg[isReceived.length];
		while (true) {
			byte[] b_buffer = new byte[SSMsgParser.getSpeUnitPktSize()];
			in.readFully(b_buffer,0,b_buffer.length);
			SSMsgParser.SSMsg msg = SSMsgParser.instance().parseSSMsg(b_buffer);
			if (msg.getSampSignature() != 0xdeadbeefL) {
				// resynchronize on the packet signature
				byte signature[] = { (byte)0xde, (byte)0xad, (byte)0xbe, (byte)0xef, (byte)0x14, (byte)0x3c};
				// The first four marker bytes equal the signature tested above. If the marker is
				// found at pos, the bytes from pos onward move to the front and pos more bytes are
				// read to fill the frame: for pos 100, bytes 100..641 land at 0..541 and the new
				// 100 bytes at 542..641.
				byte resynced[] = new byte[SSMsgParser.getSpeUnitPktSize()];
				int pos = SSMsgParser.indexOf(b_buffer, 0, b_buffer.length, signature);
				if (pos != -1) {
					for (int i1 = pos, j = 0; i1 < b_buffer.length; i1++) {
						resynced[j++] = b_buffer[i1];
					}
					b_buffer = new byte[pos];
					in.readFully(b_buffer,0,b_buffer.length);
					for (int i1 = SSMsgParser.getSpeUnitPktSize() - pos, j = 0; j < b_buffer.length; i1++) {
						resynced[i1] = b_buffer[j];
						j++;
					}
					msg = SSMsgParser.instance().parseSSMsg(resynced);
				} else {
					// No marker was found, so the whole frame is dropped and the next full frame
					// is read.
					continue;
				}
			}
			int freq = msg.getFreq();
			int idx_freq = FreqList.instance().getRequestFreqIdx(freq);
			if (idx_freq != -1) {			// requested freq
				// The first frame for a frequency counts toward completion. Later frames replace
				// it only when their combined RSSI is strictly higher, so power holds the
				// strongest frame's bins.
				if (!isReceived[idx_freq]) {
					total_count++;
					isReceived[idx_freq] = true;
					strongestMsg[idx_freq] = msg;
				} else if (strongestMsg[idx_freq].getCombinedRssi() < msg.getCombinedRssi()) {
					strongestMsg[idx_freq] = msg;
				}
				power[idx_freq] = strongestMsg[idx_freq].getBin_pwr();
				// Interference comes from every frame of a requested frequency, not only the
				// strongest one; type codes 1 to 5 map to InterferenceType values and other codes
				// are ignored.
				SSMsgParser.InterfSrcRsp ifsrsp = msg.getInterf_list();
				SSMsgParser.InterfRsp[] rspList = ifsrsp.getInterf();
				int intCt = rspList.length;
				for (i = 0; i < intCt; i++) {
					SSMsgParser.InterfRsp interRspEle = rspList[i];
					int intType = interRspEle.getInterf_type();
					int minfreq = interRspEle.getInterf_min_freq();
					int maxfreq = interRspEle.getInterf_max_freq();
					if (intType == 1) {
						data.setInterference(InterferenceType.MICROWAVE, minfreq, maxfreq, true);					
					}else if (intType == 2){
						data.setInterference(InterferenceType.BLUETOOTH, minfreq, maxfreq, true);
					}else if (intType == 3) {
						data.setInterference(InterferenceType.PHONE, minfreq, maxfreq, true);
					}else if (intType == 4) {
						data.setInterference(InterferenceType.TONE, minfreq, maxfreq, true);
					}else if (intType == 5) {
						data.setInterference(InterferenceType.OTHER, minfreq, maxfreq, true);
					}
				}
				
				// Powers are added in request order, and the return waits for the next 20 ms
				// boundary after startTime. For 47 ms elapsed: modulus 7, a 13 ms sleep, numDeltas
				// 60/20 = 3. An exact multiple still sleeps a full 20 ms.
				if (total_count == isReceived.length) { // splice all frequencies
					for (i = 0; i < isReceived.length; i++) {
						powerData.add(power[i]);
					}
					long endTime = System.currentTimeMillis();
					long modulus = (endTime - startTime) % 20;
					Thread.sleep(20 - modulus);
					endTime = endTime + (20 - modulus);
					int numDeltas = (int)Math.round((endTime - startTime) / 20.0);
					data.addScanData(powerData, numDeltas);
					data.checkAllTimer();
					return;
				}
			}
		}
		
	}
	
	/**
	 * Both frames share one layout and differ only in the first byte, 3 for interference and 1 for
	 * normal. After that come a big-endian 16-bit length covering the count and the entries (2 + 3
	 * per frequency), a 16-bit count, and a three-byte entry for each frequency; two frequencies
	 * give a length of 8 and an 11-byte frame.
	 */
	private void buildRequestMsg() {
		FreqList freqs = FreqList.instance();
		int valueSize = 2 + freqs.getRequestCt() * 3;
		interferenceRqst = new byte[5 + freqs.getRequestCt() * 3];
		interferenceRqst[0] = 3;
		interferenceRqst[1] = (byte)((valueSize >>> 8) & 0xff);
		interferenceRqst[2] = (byte)(valueSize & 0xff);
		interferenceRqst[3] = (byte)((freqs.getRequestCt() >>> 8) & 0xff);
		interferenceRqst[4] = (byte)(freqs.getRequestCt() & 0xff);
		int offset = 5; 
		for (int i = 0; i < freqs.getRequestCt(); i++) {
			addEntry(interferenceRqst, offset, freqs.getRequestFreq(i), freqs.getRequestBW(i));
			offset += 3;
		}
		normalRqst = new byte[5 + freqs.getRequestCt() * 3];
		normalRqst[0] = 1;
		normalRqst[1] = (byte)((valueSize >>> 8) & 0xff);
		normalRqst[2] = (byte)(valueSize & 0xff);
		normalRqst[3] = (byte)((freqs.getRequestCt() >>> 8) & 0xff);
		normalRqst[4] = (byte)(freqs.getRequestCt() & 0xff);
		offset = 5;
		for (int i = 0; i < freqs.getRequestCt(); i++) {
			addEntry(normalRqst, offset, freqs.getRequestFreq(i), freqs.getRequestBW(i));
			offset += 3;
		}		
	}
	
	/**
	 * Frequency is written as a big-endian 16-bit value and bandwidth as one byte, keeping only
	 * its low 8 bits.
	 */
	private void addEntry(byte[] rqst, int offset, int freq, int bw) {
		rqst[offset] = (byte)((freq >>> 8) & 0xff);
		rqst[offset + 1] = (byte)(freq & 0xff);
		rqst[offset + 2] = (byte)bw;		
	}
}
