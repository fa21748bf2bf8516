/*
 * Stand-in for the access point, a device that is not rebuilt here. It serves what the
 * applet needs from the access point on this machine:
 * - the spectral-scan server on TCP port 8001: each request is answered with one 642-byte
 *   sample per requested frequency, its bins computed from a scene file for the offload
 *   conversion (isLegacy=0), so that the applet reads back the scene's levels;
 * - the web server on port 80: the JNLP beside this file, the applet jar from target/ and
 *   the keep-alive page /utilities/keep_spectrumalive.asp.
 *
 * Run from the checkout's root: java stubs/AccessPointStandIn.java stubs/scene.txt
 *
 * The scene file has one signal a line: centre MHz, width MHz, level dBm, duty %, and
 * optionally its interference type (microwave, bluetooth, phone, tone or other).
 */

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AccessPointStandIn {

	private static final int SCAN_PORT = 8001;
	private static final int HTTP_PORT = 80;
	private static final int PKT_SIZE = 642;
	private static final int NOISE_FLOOR = -96;		// sample's noise floor field
	private static final int CHAIN_RSSI = 0;		// with the noise floor: bins are relative to -96 dBm
	private static final int NOISE_DBM = -95;		// level of the bins that no signal covers
	private static final int DWELL_MS = 5;			// time the radio stays on a frequency
	private static final List<String> TYPES = List.of("microwave", "bluetooth", "phone", "tone", "other");

	private static final List<double[]> signals = new ArrayList<double[]>();	// centre, width, level, duty, type code
	private static final Random random = new Random();

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(Path.of(args[0]))) {
			String[] f = line.trim().split("\\s+");
			if (f.length < 4 || f[0].startsWith("#")) {
				continue;
			}
			int type = f.length > 4 ? TYPES.indexOf(f[4]) + 1 : 0;
			signals.add(new double[] {Double.parseDouble(f[0]), Double.parseDouble(f[1]),
					Double.parseDouble(f[2]), Double.parseDouble(f[3]), type});
		}

		HttpServer http = HttpServer.create(new InetSocketAddress(HTTP_PORT), 0);
		http.createContext("/", exchange -> {
			String name = Path.of(exchange.getRequestURI().getPath()).getFileName().toString();
			Path file = name.endsWith(".jar") ? Path.of("target", name) : Path.of("stubs", name);
			byte[] body = "OK".getBytes();
			int status = 200;
			if (!exchange.getRequestURI().getPath().equals("/utilities/keep_spectrumalive.asp")) {
				status = Files.isRegularFile(file) ? 200 : 404;
				body = status == 200 ? Files.readAllBytes(file) : "Not found".getBytes();
			}
			if (exchange.getRequestMethod().equals("HEAD")) {
				exchange.sendResponseHeaders(status, -1);
			} else {
				exchange.sendResponseHeaders(status, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		http.start();

		ServerSocket server = new ServerSocket(SCAN_PORT);
		System.out.println("Access point stand-in: scan server on port " + SCAN_PORT + ", web server on port " + HTTP_PORT);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	/** Answer the requests of one connection until it closes. */
	private static void serve(Socket socket) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				int rqstType = in.readUnsignedByte();
				in.readUnsignedShort();		// value length
				int count = in.readUnsignedShort();
				int[] mhz = new int[count];
				int[] bw = new int[count];
				for (int i = 0; i < count; i++) {
					mhz[i] = in.readUnsignedShort();
					bw[i] = in.readUnsignedByte();
				}
				// the signals that are on in this answer
				List<double[]> on = new ArrayList<double[]>();
				for (double[] s : signals) {
					if (random.nextDouble() * 100 < s[3]) {
						on.add(s);
					}
				}
				for (int i = 0; i < count; i++) {
					Thread.sleep(DWELL_MS);
					out.write(sample(mhz[i], bw[i], on, rqstType == 3));
				}
				out.flush();
			}
		} catch (Exception e) {
			System.out.println("Connection closed: " + e);
		}
	}

	/** One sample message for a frequency of mhz and bw MHz. */
	private static byte[] sample(int mhz, int bw, List<double[]> on, boolean detect) {
		int binCt = 64 * bw / 20;
		double low = mhz - bw / 2.0;
		ByteBuffer buf = ByteBuffer.allocate(PKT_SIZE);
		buf.putInt(0xdeadbeef).putShort((short) mhz).putShort((short) 0).put((byte) 0);
		buf.put(new byte[] {0, 3, 0x7f, 0, 0, 1});			// MAC
		buf.putShort((short) binCt).putShort((short) 0);		// data length, rssi
		buf.put(new byte[3]);						// combined, upper, lower rssi
		for (int i = 0; i < 6; i++) {
			buf.put((byte) CHAIN_RSSI);				// control and extension chains
		}
		buf.put((byte) 0).putShort((short) bw);				// max scale, bw info
		buf.putInt((int) System.currentTimeMillis()).putShort((short) 0).putShort((short) 1).put((byte) 0);
		buf.putInt((int) System.currentTimeMillis()).putShort((short) 0).putShort((short) 0).put((byte) 0).put((byte) 0);
		buf.put(new byte[20]);						// classifier values
		buf.putShort((short) binCt);
		for (int i = 0; i < 512; i++) {
			double binMHz = low + (i + 0.5) * bw / binCt;
			double level = NOISE_DBM + random.nextInt(5);
			for (double[] s : on) {
				if (Math.abs(binMHz - s[0]) <= s[1] / 2) {
					level = Math.max(level, s[2]);
				}
			}
			// offload conversion: level = chain rssi + noise floor + 20 log10(bin)
			long bin = (long) Math.pow(10, (level - CHAIN_RSSI - NOISE_FLOOR) / 20);
			buf.put(i < binCt ? (byte) Math.max(1, Math.min(255, bin)) : 0);
		}
		List<double[]> interf = new ArrayList<double[]>();
		for (double[] s : on) {
			if (detect && s[4] > 0 && interf.size() < 10 && s[0] - s[1] / 2 < low + bw && s[0] + s[1] / 2 > low) {
				interf.add(s);
			}
		}
		buf.putShort((short) interf.size());
		for (int i = 0; i < 10; i++) {
			double[] s = i < interf.size() ? interf.get(i) : new double[5];
			buf.put((byte) s[4]).putShort((short) Math.round(s[0] - s[1] / 2)).putShort((short) Math.round(s[0] + s[1] / 2));
		}
		buf.putShort((short) NOISE_FLOOR).putInt(bw);
		return buf.array();
	}
}
