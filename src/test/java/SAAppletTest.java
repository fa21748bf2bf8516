/*
 * Runs SAApplet end to end against two local servers: a ServerSocket that plays the scan server
 * and an HTTP server that answers the keep-alive path. setUp clears the shared singletons and
 * serves the HTTP port through params, and the applet reads params through its stub, so each test
 * fills params before startApplet. Counters shared with the server threads record connections,
 * answered requests and ended connections. Every Swing call goes through onEdt, waitFor polls a
 * condition until it holds, and the charts are compared by their painted pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import chart.ChartUtilizationPanel;
import chart.Spectrogram;

import com.sun.net.httpserver.HttpServer;

import data.AppSettings;
import data.FreqList;
import data.SSMsgParser;
import data.TestSamples;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SAAppletTest {

	private ServerSocket scanServer;
	private HttpServer httpServer;
	/**
	 * Incremented once per socket accepted by the scan server.
	 */
	private final AtomicInteger connections = new AtomicInteger();
	/**
	 * Incremented once per fully sent answer; its parity also picks the next answer's level.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	/**
	 * Incremented when an answering thread ends because its socket failed or closed.
	 */
	private final AtomicInteger closed = new AtomicInteger();
	/**
	 * scanServerClosingStopsTheScan closes the first of these from the server side.
	 */
	private final List<Socket> sockets = new ArrayList<Socket>();
	/**
	 * The stub's getParameter reads this map, so entries put before startApplet decide the
	 * applet's band, bandwidth and ports.
	 */
	private final Map<String, String> params = new HashMap<String, String>();
	private SAApplet applet;
	private JFrame frame;

	@Before
	public void setUp() throws Exception {
		// FreqList.instance() keeps the first instance it builds, so it is cleared here to let the
		// applet build one from this test's params; SSMsgParser.instance is cleared as well.
		FreqList.instance = null;
		SSMsgParser.instance = null;
		// AppSettings is a singleton that lives across tests, and scan24GHz changes its threshold.
		AppSettings.instance().setThreshold(-80);	// the threshold the applet starts with
		// Port 0 lets the system pick a free port, which getAddress reports back.
		httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		httpServer.createContext("/utilities/keep_spectrumalive.asp", exchange -> {
			// A length of -1 sends the 200 status with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		httpServer.start();
		params.put("httpPort", String.valueOf(httpServer.getAddress().getPort()));
	}

	@After
	public void tearDown() throws Exception {
		if (applet != null) {
			onEdt(() -> { applet.stop(); frame.dispose(); return null; });
		}
		if (scanServer != null) {
			scanServer.close();
		}
		httpServer.stop(0);
	}

	/** The access point's scan server: each request is answered with a sample per frequency, at -50 dBm every other time. */
	private void startScanServer(int port) throws Exception {
		// Port 0 picks a free port; connectDialogRetriesUntilTheServerAnswers passes a fixed one
		// to reopen the port the applet first failed on.
		scanServer = new ServerSocket(port);
		params.put("serverPort", String.valueOf(scanServer.getLocalPort()));
		// The accept loop ends when tearDown closes scanServer and accept throws.
		new Thread(() -> {
			while (true) {
				try {
					Socket socket = scanServer.accept();
					sockets.add(socket);
					connections.incrementAndGet();
					// Each connection is answered on its own thread, so a reconnect is accepted
					// while an older socket is still open.
					new Thread(() -> answer(socket)).start();
				} catch (Exception e) {
					return;
				}
			}
		}).start();
	}

	private void answer(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				// Request header: a byte and a short that are ignored, then the number of
				// frequency entries, each a 2-byte MHz value and a 1-byte bandwidth.
				in.readUnsignedByte();
				in.readUnsignedShort();
				int count = in.readUnsignedShort();
				// Even answers carry -50 dBm and odd ones -90 dBm, so successive scans differ and
				// the charts keep changing.
				int level = requests.get() % 2 == 0 ? -50 : -90;
				for (int i = 0; i < count; i++) {
					int mhz = in.readUnsignedShort();
					int bw = in.readUnsignedByte();
					// 64 * bw / 20 gives 64 bins at 20 MHz and 128 at 40 MHz, the bins per request
					// that FreqList uses.
					out.write(TestSamples.sample(mhz, TestSamples.offloadBins(64 * bw / 20, level, -96),
							-16, -80, 0, new int[] {2, mhz - 1, mhz + 1}));
				}
				out.flush();
				// Counted only after the flush, so requests > 0 means at least one full answer has
				// been sent.
				requests.incrementAndGet();
			}
		} catch (Exception e) {
			closed.incrementAndGet();
		}
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
		List<T> result = new ArrayList<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				// A lambda cannot assign a local variable, so the result is carried out in the
				// list, and checked exceptions are wrapped to pass through invokeAndWait.
				result.add(call.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get(0);
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 seconds), then asserts once more so that a
	 * timeout fails the test.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !onEdt(condition); i++) {
			Thread.sleep(50);
		}
		assertTrue(onEdt(condition));
	}

	/** Start the applet as the host does: with its stub, in a window, then init(). */
	private void startApplet() throws Exception {
		applet = new SAApplet();
		// The document and code base point at the local HTTP server, which serves the keep-alive
		// path.
		final URL codeBase = new URL("http://127.0.0.1:" + params.get("httpPort") + "/");
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return codeBase; }
			public URL getCodeBase() { return codeBase; }
			public String getParameter(String name) { return params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		onEdt(() -> {
			frame = new JFrame();
			// Holds up to the original comment's reason: without focus there is no blinking caret
			// to change the painted pixels between compares.
			frame.setFocusableWindowState(false);	// no focus: no blinking caret in what the charts show
			frame.add(applet);
			frame.setSize(914, 1000);
			frame.setVisible(true);
			// init runs on the EDT after the frame is showing, and validate then lays the charts
			// out so they have a size to paint.
			applet.init();
			frame.validate();
			return null;
		});
	}

	/**
	 * Depth first, so components come back in tree order; status and paintCharts rely on this
	 * order.
	 */
	private static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	private String status() {
		// The first AWT Label in the tree is taken to be the connection status.
		return find(applet, Label.class).get(0).getText();
	}

	private AbstractButton button(Container root, String text) {
		for (AbstractButton b : find(root, AbstractButton.class)) {
			if (b.getText().equals(text)) {
				return b;
			}
		}
		// Fails the test and names the button text that was not found.
		throw new AssertionError(text);
	}

	private static void click(Component c) {
		// A click at (5, 5) with a click count of 1, dispatched straight to the component without
		// going through the event queue.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
	}

	/** What each chart shows now: its pixels. */
	private List<int[]> paintCharts() {
		// The order Spectrogram, amplitude, utilization, interference fixes the index of each
		// chart in the lists that are compared.
		List<JComponent> charts = new ArrayList<JComponent>();
		charts.addAll(find(applet, Spectrogram.class));
		charts.addAll(find(applet, AmplitudePanel.class));
		charts.addAll(find(applet, ChartUtilizationPanel.class));
		charts.addAll(find(applet, ChartInterferencePanel.class));
		List<int[]> pixels = new ArrayList<int[]>();
		for (JComponent chart : charts) {
			// The chart must already be laid out, because BufferedImage rejects a zero width or
			// height.
			BufferedImage img = new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB);
			chart.paint(img.getGraphics());
			pixels.add(img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth()));
		}
		return pixels;
	}

	/** What each chart shows, once the spectrogram's image has been produced. */
	private List<int[]> charts() throws Exception {
		// The pixels from the first paint are dropped; only the paint after the pause is returned.
		onEdt(() -> paintCharts());
		Thread.sleep(200);
		return onEdt(() -> paintCharts());
	}

	private void scanFillsAllFourChartsThenStopReconnects() throws Exception {
		startScanServer(0);
		startApplet();
		assertEquals("Connected", onEdt(() -> status()));
		List<int[]> before = charts();
		// Exactly one of each of the four charts is present.
		assertEquals(4, before.size());

		onEdt(() -> { click(button(applet, "ScanStart")); return null; });
		// however many scans that takes, each chart changes
		waitFor(() -> {
			List<int[]> after = paintCharts();
			for (int i = 0; i < 4; i++) {
				if (Arrays.equals(before.get(i), after.get(i))) {
					return false;
				}
			}
			return true;
		});

		onEdt(() -> { click(button(applet, "ScanStop")); return null; });
		waitFor(() -> button(applet, "ScanStart").isEnabled() && !button(applet, "ScanStop").isEnabled());
		// One connection comes from init and one more after ScanStop, which the test expects to
		// reconnect.
		assertEquals(2, connections.get());
		assertEquals("Connected", onEdt(() -> status()));
	}

	@Test
	public void scan24GHz() throws Exception {
		params.put("requestBand", "2");
		params.put("requestBandwidth", "20");
		params.put("isLegacy", "0");
		scanFillsAllFourChartsThenStopReconnects();
		// 2402 to 2482 MHz in 20 MHz steps gives 2412, 2432, 2452 and 2472.
		assertEquals(4, FreqList.instance().getRequestCt());
		assertEquals(1, find(applet, ChartPanel80211bg.class).size());
		// the utilization spinner sets the threshold
		onEdt(() -> { find(applet, JSpinner.class).get(0).setValue(-100); return null; });
		assertEquals(-100, AppSettings.instance().getThreshold());
	}

	@Test
	public void scan5GHz() throws Exception {
		params.put("requestBand", "5");
		params.put("requestBandwidth", "40");
		params.put("requestRange", "0");
		params.put("isLegacy", "0");
		params.put("parserVersion", "4");
		scanFillsAllFourChartsThenStopReconnects();
		// Sub-band 0 at 40 MHz pairs 36 with 40 and 44 with 48, which gives two requests.
		assertEquals(2, FreqList.instance().getRequestCt());
		assertEquals(1, find(applet, ChartPanel80211a.class).size());
	}

	@Test
	public void keepAliveFailureDisconnects() throws Exception {
		startScanServer(0);
		// The HTTP server is stopped before start, so the keep-alive request fails.
		httpServer.stop(0);
		startApplet();
		waitFor(() -> status().equals("Disconnected"));
		assertFalse(onEdt(() -> button(applet, "ScanStart").isEnabled()));
		assertEquals(Cursor.DEFAULT_CURSOR, (int) onEdt(() -> applet.getCursor().getType()));
		// The scan socket must be closed from the applet side, which ends the answering thread.
		waitFor(() -> closed.get() == 1);
	}

	@Test
	public void scanServerClosingStopsTheScan() throws Exception {
		startScanServer(0);
		startApplet();
		onEdt(() -> { click(button(applet, "ScanStart")); return null; });
		waitFor(() -> requests.get() > 0);
		// Closing the server side makes the applet's next read fail.
		sockets.get(0).close();
		// the scan thread ends, and the cursor that stopTest set is restored
		waitFor(() -> !button(applet, "ScanStop").isEnabled() && applet.getCursor().getType() == Cursor.DEFAULT_CURSOR);
	}

	private ConnectDialog failedDialog() throws Exception {
		// A port is reserved and released, so that nothing is listening when the applet tries to
		// connect.
		ServerSocket free = new ServerSocket(0);
		params.put("serverPort", String.valueOf(free.getLocalPort()));
		free.close();
		startApplet();
		return onEdt(() -> {
			ConnectDialog newest = null;
			// Keeps the last showing ConnectDialog in the window list.
			for (Window w : Window.getWindows()) {
				if (w instanceof ConnectDialog && w.isShowing()) {
					newest = (ConnectDialog) w;
				}
			}
			return newest;
		});
	}

	@Test
	public void connectDialogRetriesUntilTheServerAnswers() throws Exception {
		ConnectDialog dialog = failedDialog();
		waitFor(() -> find(dialog, JLabel.class).get(0).getText().equals("Unable to connect Server IP 127.0.0.1"));
		assertEquals("Disconnected", onEdt(() -> status()));

		// Reopens the same port, so the dialog's retry reaches the new server.
		startScanServer(Integer.parseInt(params.get("serverPort")));
		onEdt(() -> {
			// The asserts run in the same EDT call as the click, so the connection is expected to
			// be made synchronously.
			click(button(dialog, "Connect"));
			assertEquals("Connected", status());
			assertTrue(button(applet, "ScanStart").isEnabled());
			return null;
		});
		assertFalse(dialog.isShowing());
		// Only the retry got through; the first attempt found no server.
		assertEquals(1, connections.get());
	}

	@Test
	public void connectDialogDetachCloses() throws Exception {
		ConnectDialog dialog = failedDialog();
		onEdt(() -> { click(button(dialog, "Detach")); return null; });
		// Not displayable means the dialog was disposed, not only hidden.
		assertFalse(dialog.isDisplayable());
	}

	@Test
	public void killAppletStopsAndDisconnects() throws Exception {
		startScanServer(0);
		startApplet();
		assertEquals("Connected", onEdt(() -> status()));
		// killApplet is expected to drop the connection at once, with no reconnect.
		onEdt(() -> { applet.killApplet(); return null; });
		assertEquals("Disconnected", onEdt(() -> status()));
		assertFalse(onEdt(() -> button(applet, "ScanStart").isEnabled()));
		waitFor(() -> closed.get() == 1);
	}
}
