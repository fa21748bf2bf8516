/*
 * Runs an applet that reads its parameters, configures the FreqList and SSMsgParser singletons and
 * builds a status bar, ScanStart/ScanStop items and four stacked chart panels in a scroll pane. It
 * then asks a ConnectDialog for a ServerIO connection. While a connection is held, a background
 * thread requests a keep-alive page every ten seconds, and it stops once serverAccess no longer
 * refers to that connection. startTest starts a reader thread that repeatedly fills a shared
 * SAData from the server and passes a copy of it to every panel on the Swing event thread.
 * stopTest sets the volatile canceled flag and disconnects; the reader thread reacts to that flag
 * by reconnecting.
 */
import chart.UtilizationPanel;

import data.FreqList;
import data.SAData;
import data.SSMsgParser;
import data.ServerIO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Applet holding the current connection, the chart panels and the scan threads; buildSAApplet must
 * run before any method that touches the labels, menu items or panels.
 */
@SuppressWarnings("serial")
public class SAApplet extends JApplet {

    /**
     * Current connection, or null when disconnected; keep-alive loops compare it by identity with
     * the connection they were started for, so replacing or clearing it ends them.
     */
    private ServerIO serverAccess;
    private ChartPanel80211bg panel80211bg;
    private ChartPanel80211a panel80211a;
    private SAData data;
    private JMenuItem mntmScanstart;
    private JMenuItem mntmScanstop;
    private Label serverLabel;
    /**
     * Volatile because stopTest writes it on the event thread while the reader thread started by
     * startTest reads it.
     */
    private volatile boolean canceled;
    private String serverIP;
    private AmplitudePanel panelAmplitude;
    private InterferencePanel panelInterference;
    private UtilizationPanel panelUtilization;
    private JScrollBar scrollBar;
    private JScrollPane scrollPane;
    private JLabel lblStatus;
    /**
     * Path appended to the host when building the keep-alive URL.
     */
    private String KEEP_ALIVE_PAGE = "/utilities/keep_spectrumalive.asp";
    /**
     * Raw applet parameter strings; each is null when the page does not supply it.
     */
    private String serverPort;
    private String httpPort;
    private String requestBand;
    private String requestBandwidth;
    private String requestRange;
    private String isLegacy;
    private String parserVersion;



    /**
     * Creates the whole UI and a fresh SAData and returns this; it queries FreqList, so the
     * singleton must already be configured, as init does beforehand.
     */
    public SAApplet buildSAApplet() {
        data = new SAData();

        JPanel panel = new JPanel();
        FlowLayout flowLayout = (FlowLayout) panel.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);

        getContentPane().add(panel, BorderLayout.SOUTH);

        lblStatus = new JLabel("Status:");
        lblStatus.setForeground(Color.GRAY);
        panel.add(lblStatus);

        serverLabel = new Label("Disconnected");
        serverLabel.setForeground(new Color(255, 200, 0));
        panel.add(serverLabel);

        Panel panel_top_1 = new Panel();
        getContentPane().add(panel_top_1, BorderLayout.NORTH);
        mntmScanstart = new JMenuItem("ScanStart");
        mntmScanstart.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
            	// Scanning starts only when a connection exists and reports itself connected.
            	if (serverAccess != null && serverAccess.isconnected()) {
            		startTest();
            	}
            }
        });
        mntmScanstart.setIcon(new ImageIcon(SAApplet.class.getResource("/images/start.png")));
        panel_top_1.add(mntmScanstart);

        mntmScanstop = new JMenuItem("ScanStop");
        mntmScanstop.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
            	if (serverAccess != null && serverAccess.isconnected()) {
            		stopTest();
            	}
            }
        });
        mntmScanstop.setIcon(new ImageIcon(SAApplet.class.getResource("/images/stop.png")));
        panel_top_1.add(mntmScanstop);

        JPanel main_panel = new JPanel();

        GridBagLayout gbl_main_panel = new GridBagLayout();
        // One 890-pixel column and four rows of about 222 pixels; the trailing zero-size entry
        // with weight Double.MIN_VALUE takes any extra space, so the zero-weight chart cells keep
        // their sizes.
        gbl_main_panel.columnWidths = new int[]{890, 0};
        gbl_main_panel.rowHeights = new int[]{222, 223, 222, 222, 0};
        gbl_main_panel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
        gbl_main_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        main_panel.setLayout(gbl_main_panel);
        // Only one of panel80211a and panel80211bg is created and the other stays null, so every
        // later use must repeat this same FreqList test.
        if (FreqList.instance().is5GFreqList()) {
	        panel80211a = new ChartPanel80211a();
	        GridBagConstraints gbc_panel80211a = new GridBagConstraints();
	        gbc_panel80211a.insets = new Insets(0, 0, 5, 0);
	        gbc_panel80211a.fill = GridBagConstraints.BOTH;
	        gbc_panel80211a.gridx = 0;
	        gbc_panel80211a.gridy = 0;
	        main_panel.add(panel80211a, gbc_panel80211a);
        } else {
        	panel80211bg = new ChartPanel80211bg();
	        GridBagConstraints gbc_panel80211bg = new GridBagConstraints();
	        gbc_panel80211bg.insets = new Insets(0, 0, 5, 0);
	        gbc_panel80211bg.fill = GridBagConstraints.BOTH;
	        gbc_panel80211bg.gridx = 0;
	        gbc_panel80211bg.gridy = 0;
	        main_panel.add(panel80211bg, gbc_panel80211bg);
        }

        panelAmplitude = new AmplitudePanel();

        panelAmplitude.setOpaque(false);
        GridBagConstraints gbc_panelAmplitude = new GridBagConstraints();
        gbc_panelAmplitude.insets = new Insets(0, 0, 5, 0);
        gbc_panelAmplitude.fill = GridBagConstraints.BOTH;
        gbc_panelAmplitude.gridx = 0;
        gbc_panelAmplitude.gridy = 1;
        main_panel.add(panelAmplitude, gbc_panelAmplitude);

        panelUtilization = new UtilizationPanel();
        GridBagConstraints gbc_panelUtilization = new GridBagConstraints();
        gbc_panelUtilization.fill = GridBagConstraints.BOTH;
        gbc_panelUtilization.insets = new Insets(0, 0, 5, 0);
        gbc_panelUtilization.gridx = 0;
        gbc_panelUtilization.gridy = 2;
        main_panel.add(panelUtilization, gbc_panelUtilization);

        panelInterference = new InterferencePanel();
        GridBagConstraints gbc_panelInterference = new GridBagConstraints();
        gbc_panelInterference.fill = GridBagConstraints.BOTH;
        gbc_panelInterference.gridx = 0;
        gbc_panelInterference.gridy = 3;
        main_panel.add(panelInterference, gbc_panelInterference);
        panelInterference.getLabel_panel().setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
        panelInterference.getLabel_panel().setBackground(UIManager.getColor("List.background"));


        scrollPane = new JScrollPane(main_panel);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        scrollBar = scrollPane.getVerticalScrollBar();
        // Value 0, visible extent 900, range 0 to 1500: the view shows 900 of 1500 units, and each
        // 500 increment scrolls one third of the range.
        scrollBar.setValues(0, 900, 0, 1500);
        scrollBar.setUnitIncrement(500);
        scrollBar.setBlockIncrement(500);


        return this;
    }

    @Override
    public void init() {
    	// Each parameter is null when absent; the numeric ones are parsed below with
    	// Integer.parseInt, which throws NumberFormatException on non-numeric text and ends init.
    	serverIP = getParameter("serverIP");
    	serverPort = getParameter("serverPort");
    	httpPort = getParameter("httpPort");
    	requestBand = getParameter("requestBand");
    	requestBandwidth = getParameter("requestBandwidth");
    	requestRange = getParameter("requestRange");
    	isLegacy = getParameter("isLegacy");
    	parserVersion = getParameter("parserVersion");
    	// The singletons are configured only when band, bandwidth and isLegacy are all present;
    	// requestRange is optional and defaults to -1.
    	if (requestBand != null && requestBandwidth != null && isLegacy != null) {
    		int range = -1;
    		if (requestRange != null) {
    			range = Integer.parseInt(requestRange);
    		}
    		FreqList.instance(Integer.parseInt(requestBand), Integer.parseInt(requestBandwidth), range);
    		// The parser takes a version argument only when parserVersion is supplied.
    		if (parserVersion != null) {
    			SSMsgParser.instance (Integer.parseInt(isLegacy), Integer.parseInt(parserVersion));
     		} else {
     			SSMsgParser.instance (Integer.parseInt(isLegacy));
     		}
     	}
    	// The UI is built before reconnect, because reconnect and disconnect update serverLabel
    	// and the menu items.
    	buildSAApplet();
        setSize(914, 1500);
        setVisible(true);
        reconnect();
    }

    @Override
    public void destroy() {
        // System.exit ends the whole JVM, not just this applet.
        System.exit(0);
    }

    @Override
    public void stop() {
        // stopTest already disconnects, so this disconnect finds serverAccess null and only resets
        // the labels and menu items.
        stopTest();
        disconnect();
    }

    /**
     * Calls stop() inside AccessController.doPrivileged, so permission checks during the stop end
     * at this class's protection domain rather than also checking its callers.
     */
    public void killApplet(){
	      AccessController.doPrivileged( new PrivilegedAction() {
	         public Object run()
	         {
		        stop();
	            return null;
	         }
	      });
	   }

    /**
     * Shows the dialog and asks it to connect; a non-null connection becomes serverAccess and gets
     * its own keep-alive thread.
     */
    public void reconnect() {
        ConnectDialog dlg = new ConnectDialog(this);
        dlg.setVisible(true);
        dlg.connectServer();
        if (dlg.getConnection() != null) {
            serverAccess = dlg.getConnection();
            serverLabel.setText("Connected");
            serverLabel.setForeground(Color.BLUE);
            // Keep the web session alive while connected
            final ServerIO connection = serverAccess;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                    	if (httpPort != null) {
                    		System.out.println("httpPort = " + httpPort);
                    	}
                    	String httpserver = getCodeBase().getHost();
                    	if (serverIP != null && ! (serverIP.isEmpty())) {
                    		httpserver = serverIP;
                    	} 
                    	String urltext = "http://" + httpserver + KEEP_ALIVE_PAGE;
                        if (httpPort != null && ! (httpPort.isEmpty())) {
                        	urltext = "http://" + httpserver + ":" + httpPort + KEEP_ALIVE_PAGE;
                        }
                        URL url = new URL(urltext);
                        while(serverAccess == connection) {
                            HttpURLConnection keepAlive = (HttpURLConnection) url.openConnection();
                            // Calling getResponseCode forces the request to be sent; the response
                            // body is never read.
                            keepAlive.getResponseCode();
                            keepAlive.disconnect();
                            try {
								Thread.sleep(10000L);
							} catch (Exception se) {
								se.printStackTrace();
							}

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                stopTest();
                                disconnect();
                                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            }
                        });
                    }
                }
            }).start();
        } else {
            // When the dialog yields no connection, both scan items stay disabled.
            mntmScanstart.setEnabled(false);
            mntmScanstop.setEnabled(false);
        }
    }

    public void disconnect() {
        // Errors from the server's disconnect are printed and ignored so the UI state below is
        // still reset.
        try {
			if (serverAccess != null) {
				serverAccess.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Clearing the field also ends any keep-alive loop bound to the old connection.
        serverAccess = null;
        mntmScanstart.setEnabled(false);
        mntmScanstop.setEnabled(false);
        serverLabel.setText("Disconnected");
        serverLabel.setForeground(new Color(255, 200, 0));
    }

    public void stopTest() {
        // The wait cursor stays until the reader thread sees canceled and restores it, or until an
        // error path resets it.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        canceled = true;
        disconnect();
    }

    public String getserverIP() {
    	return serverIP;
    }

    public void startTest() {
        // Clears the cancel flag before the reader thread starts, so a stop left over from an
        // earlier scan does not end this one at once.
        canceled = false;
        mntmScanstart.setEnabled(false);
        mntmScanstop.setEnabled(true);
        if (FreqList.instance().is5GFreqList()) {
	        panel80211a.reset();
        } else {
        	panel80211bg.reset();
        }
        panelAmplitude.reset();
        panelInterference.reset();
        repaint();
        // Each scan gets a new SAData, which the reader thread refills on every pass.
        data = new SAData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        try {
                            // Because stopTest sets serverAccess to null, a later call here can
                            // throw, which leads into the catch below.
                            serverAccess.getData(data, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    stopTest();
                                    disconnect();
                                }
                            });
                            if (!canceled) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                                    }
                                });
                                return;
                            }
                        }
                        // After a stop, the reader thread itself calls reconnect, which shows the
                        // dialog, and then re-enables ScanStart on the event thread.
                        if (canceled) {
                            System.out.println("Canceled.");
                            reconnect();
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    mntmScanstart.setEnabled(true);
                                    mntmScanstop.setEnabled(false);
                                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                                }
                            });
                            return;
                        }
                        // The copy gives the panels a snapshot, since the next getData call
                        // overwrites data while the event thread is still drawing.
                        final SAData dataCopy = new SAData(data);
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (FreqList.instance().is5GFreqList()) {
	       		                    panel80211a.updateData(dataCopy);
	       	                    } else {
	       	                    	panel80211bg.updateData(dataCopy);
	                            }
                                panelAmplitude.updateData(dataCopy);
                                panelInterference.updateData(dataCopy);
                                panelUtilization.updateData(dataCopy);
                                repaint();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Takes a connection made by the caller, shows it as connected and enables ScanStart; its
     * keep-alive thread ends once serverAccess no longer refers to server.
     */
    public void showConnectedStatus(final ServerIO server) {
        serverAccess = server;
        serverLabel.setText("Connected");
        serverLabel.setForeground(Color.BLUE);
        mntmScanstart.setEnabled(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while(serverAccess == server) {
                    	// This URL always uses the code-base host and default port, ignoring
                    	// serverIP and httpPort, and is rebuilt on every pass.
                    	String urltext = "http://" + getCodeBase().getHost() + KEEP_ALIVE_PAGE;
                        URL url = new URL(urltext);
                        HttpURLConnection keepAlive = (HttpURLConnection) url.openConnection();
                        keepAlive.getResponseCode();
                        keepAlive.disconnect();
                        try {
							Thread.sleep(10000L);
						} catch (Exception se) {
							se.printStackTrace();
						}
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            stopTest();
                            disconnect();
                            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    });
                }
            }
        }).start();
    }
    
    /**
     * These getters return the raw parameter strings, which are null when the page omits them.
     */
    public String getServerPort() {
    	return serverPort;
    }
    
    public String getHttpPort() {
    	return httpPort;
    }
    
    public String getRequestBand() {
    	return requestBand;
    }

}
