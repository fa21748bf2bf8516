/*
 * Runs ServerIO against a one-shot local server and checks both the request it sends and the
 * SAData it fills. serve binds a free port and starts a thread that accepts one connection. The
 * thread reads a request sized from the FreqList frequency count, then writes the canned answer in
 * two parts with a pause between them, so the client has to read across partial segments. tearDown
 * closes the server and clears the FreqList and SSMsgParser singletons, so later tests rebuild
 * them.
 */
package data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

public class ServerIOTest {

	private ServerSocket server;
	private byte[] request;

	@After
	public void tearDown() throws Exception {
		server.close();
		FreqList.instance = null;
		SSMsgParser.instance = null;
	}

	/** Serve one connection: read one request, send the answer in two segments, then close. */
	private int serve(final ByteArrayOutputStream answer) throws Exception {
		server = new ServerSocket(0);
		new Thread(new Runnable() {
			public void run() {
				try {
					Socket socket = server.accept();
					DataInputStream in = new DataInputStream(socket.getInputStream());
					// Each request has a 5-byte header (type, length, count) plus 3 bytes per
					// frequency: 2 for MHz and 1 for bandwidth. Four frequencies make 17 bytes.
					request = new byte[5 + 3 * FreqList.instance().getRequestCt()];
					in.readFully(request);
					byte[] bytes = answer.toByteArray();
					// 300 bytes is less than one 642-byte sample, so the first sample arrives
					// split.
					socket.getOutputStream().write(bytes, 0, 300);
					socket.getOutputStream().flush();
					Thread.sleep(200);
					socket.getOutputStream().write(bytes, 300, bytes.length - 300);
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return server.getLocalPort();
	}

	@Test(timeout = 10000)
	public void scanCollectsOneSamplePerRequestedFrequency() throws Exception {
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// 2412 three times: the strongest sample wins; 2442 was not asked for
		answer.write(TestSamples.sample(2412, TestSamples.offloadBins(64, -70, -96), -16, -80, 0));
		answer.write(TestSamples.sample(2412, TestSamples.offloadBins(64, -40, -86), -6, -80, 0));
		answer.write(TestSamples.sample(2442, TestSamples.offloadBins(64, -50, -96), -16, -80, 0));
		answer.write(TestSamples.sample(2432, TestSamples.offloadBins(64, -60, -96), -16, -80, 0, new int[] {2, 2440, 2442}));
		answer.write(TestSamples.sample(2452, TestSamples.offloadBins(64, -80, -96), -16, -80, 0));
		answer.write(TestSamples.sample(2412, TestSamples.offloadBins(64, -50, -96), -16, -80, 0));
		answer.write(TestSamples.sample(2472, TestSamples.offloadBins(64, -75, -96), -16, -80, 0));
		ServerIO io = new ServerIO();
		io.connect("127.0.0.1", serve(answer));
		SAData data = new SAData();
		io.getData(data, true);

		// Type 3 follows getData's true flag. The length is 14 = 2 + 4 * 3 and the count is 4. The
		// entries are 2412, 2432, 2452 and 2472 MHz, each at 20 MHz.
		assertArrayEquals(new byte[] {3, 0, 14, 0, 4, 0x09, 0x6c, 20, 0x09, (byte) 0x80, 20,
				0x09, (byte) 0x94, 20, 0x09, (byte) 0xa8, 20}, request);
		int[] pixels = data.getPowerData();
		// Four frequencies of 64 bins give 256 pixels. The -40 dBm sample at 2412 outweighs the
		// -70 and -50 ones and is held as 40.
		assertEquals(40, pixels[0]);
		assertEquals(60, pixels[64]);
		assertEquals(80, pixels[128]);
		assertEquals(75, pixels[255]);
		// The type-2 entry on the 2432 sample is counted once under BLUETOOTH.
		assertEquals(1, data.getOccurrence(InterferenceType.BLUETOOTH, 4));
		io.disconnect();
	}

	@Test(timeout = 10000)
	public void scanResynchronizesOnTheSignature() throws Exception {
		FreqList.instance(5, 20, 0);
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// 100 zero bytes come before the first signature, so the reader must skip ahead to
		// 0xdeadbeef.
		answer.write(new byte[100]);
		for (int mhz = 5180; mhz <= 5240; mhz += 20) {
			// The level drops 10 dB per 20 MHz: -50 at 5180, -60 at 5200 and -80 at 5240, which is
			// pixel 192.
			answer.write(TestSamples.sample(mhz, TestSamples.offloadBins(64, -50 - (mhz - 5180) / 2, -96), -16, -80, 0));
		}
		ServerIO io = new ServerIO();
		io.connect("127.0.0.1", serve(answer));
		SAData data = new SAData();
		io.getData(data, false);

		// With getData's flag false, the request type is 1 rather than 3.
		assertEquals(1, request[0]);
		int[] pixels = data.getPowerData();
		assertEquals(50, pixels[0]);
		assertEquals(60, pixels[64]);
		assertEquals(80, pixels[192]);
		io.disconnect();
	}

	@Test(timeout = 10000, expected = EOFException.class)
	public void scanFailsWhenTheServerClosesBeforeAllFrequencies() throws Exception {
		// Only one sample answers four requested frequencies, so the reader hits the end of the
		// stream.
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		answer.write(TestSamples.sample(2412, TestSamples.offloadBins(64, -70, -96), -16, -80, 0));
		ServerIO io = new ServerIO();
		io.connect("127.0.0.1", serve(answer));
		io.getData(new SAData(), true);
	}
}
