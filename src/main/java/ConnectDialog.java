/*
 * Hosts the connection step between the applet and its server: a status label, an indeterminate
 * progress bar and two buttons. Pressing Connect calls connectServer, which builds a new ServerIO,
 * picks a host and an optional port from the parent applet, and connects. Only a connected
 * ServerIO is passed to the parent through showConnectedStatus. Every failure is reported in the
 * status label and leaves the dialog open for another try. The serverAccess field holds the
 * outcome of the most recent attempt, and the Detach button also reads it.
 */
import data.ServerIO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class ConnectDialog extends JDialog 
{
	// GUI
	private final JPanel contentPanel = new JPanel();
	/**
	 * Rebuilt by each connectServer call; null before the first attempt and after any attempt that
	 * threw.
	 */
	private ServerIO serverAccess = null;
	private SAApplet parent = null;
	private JLabel lblStatus = null;

	/**
	 * Create the dialog.
	 */
	public ConnectDialog(SAApplet parent)
	{
		this.parent = parent;
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setFocusCycleRoot(true);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		// Three fixed columns, with the status label and progress bar in the middle one; the
		// trailing zero-width column takes the leftover weight.
		gbl_contentPanel.columnWidths = new int[]{172, 266, 148, 0};
		gbl_contentPanel.rowHeights = new int[]{15, 0, 33, 0, 37, 0, 0};
		gbl_contentPanel.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_contentPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		contentPanel.setLayout(gbl_contentPanel);
		
			// connectServer resets the label to this same text before each attempt, so a retry
			// clears an earlier red or pink failure message.
			lblStatus = new JLabel("Connect to the server..." + parent.getCodeBase().getHost());
			lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
			GridBagConstraints gbc_lblStatus = new GridBagConstraints();
			gbc_lblStatus.insets = new Insets(0, 0, 5, 5);
			gbc_lblStatus.gridx = 1;
			gbc_lblStatus.gridy = 2;
			contentPanel.add(lblStatus, gbc_lblStatus);
			
			JProgressBar progressBar = new JProgressBar();
			progressBar.setForeground(new Color(0, 153, 255));
			// Indeterminate mode animates without end because the progress of a connection is not
			// measured.
			progressBar.setIndeterminate(true);
			GridBagConstraints gbc_progressBar = new GridBagConstraints();
			gbc_progressBar.fill = GridBagConstraints.BOTH;
			gbc_progressBar.insets = new Insets(0, 0, 5, 5);
			gbc_progressBar.gridx = 1;
			gbc_progressBar.gridy = 4;
			contentPanel.add(progressBar, gbc_progressBar);
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("Connect");
				okButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) 
					{	
						try 
						{
							// Only a live connection reaches the parent applet; a failed attempt
							// leaves the dialog showing with the reason in the status label.
							connectServer();
							if(serverAccess.isconnected())
							{
								ConnectDialog.this.parent.showConnectedStatus(serverAccess);
							}
						}
						catch (Exception se) 
						{
							se.printStackTrace();
							serverAccess = null;	//otherwise will get exception if retry
							lblStatus.setForeground(Color.RED);
							lblStatus.setText("Unable to connect Server IP" 
						       								+ ConnectDialog.this.parent.getCodeBase().getHost());
							setCursor(new Cursor (Cursor.DEFAULT_CURSOR));
						}
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Detach");
				cancelButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						try 
						{
							// With a live connection, Detach only disconnects and keeps the dialog
							// open; with no connection it hides and disposes the dialog.
							if(serverAccess != null && serverAccess.isconnected())
							{
								serverAccess.disconnect();
							}
							else
							{
								setVisible(false);
								dispose();
							}
						} 
						catch (Exception de) 
						{
							de.printStackTrace();
							serverAccess = null; //otherwise will get exception if retry
							lblStatus.setForeground(Color.RED);
							lblStatus.setText("Unable to connect Server IP" 
     								+ ConnectDialog.this.parent.getserverIP());
							setCursor(new Cursor (Cursor.DEFAULT_CURSOR));
						}
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}
	
	public void connectServer()
	{
		lblStatus.setText("Connect to the server..." + parent.getCodeBase().getHost());
		serverAccess = new ServerIO();
		// The dialog is shown before connecting so that the status text and progress bar can be
		// seen during the attempt.
		setVisible(true);	//display dialog
		
		try
		{
			System.out.println ("host: " + parent.getCodeBase().getHost());
			
			if(parent.getServerPort() == null || parent.getServerPort().isEmpty())
			{
			}
			else
			{
				System.out.println ("port: " +  parent.getServerPort());
			}
			// an explicitly configured server IP takes precedence over the code base host
			String serverip = parent.getCodeBase().getHost();
			if(parent.getserverIP() != null && !parent.getserverIP().isEmpty())
			{
				serverip = parent.getserverIP();
				System.out.println ("serverip: " +  serverip);
			}
			
			// An absent or empty port uses the single-argument connect. Otherwise the port text is
			// parsed, and a non-numeric value throws NumberFormatException, which the catch below
			// reports as a connection failure.
			if(parent.getServerPort() == null || parent.getServerPort().isEmpty())
			{
				serverAccess.connect(serverip);
			}
			else
			{
				serverAccess.connect(serverip, Integer.valueOf(parent.getServerPort()));
			}
			// On success the dialog closes itself; on a plain failure it stays visible with a pink
			// message so Connect can be pressed again.
			if(serverAccess.isconnected())
 			{
				lblStatus.setText("Connect Successfully");
				lblStatus.setForeground(Color.BLUE);
 				setVisible(false);	//hide dialog
 				dispose();
 			}
 			else
 			{
 				lblStatus.setForeground(Color.PINK);
 				lblStatus.setText("Connect to Server " + parent.getCodeBase().getHost() + " fail");
 			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			serverAccess = null; //otherwise will get exception if try again after exception
			// The label and cursor updates are queued on the Swing event dispatch thread through
			// invokeLater.
			SwingUtilities.invokeLater(new Runnable() 
			{
				public void run() 
				{
					lblStatus.setForeground(Color.RED); 
					lblStatus.setText("Unable to connect Server IP " 
   								+ parent.getCodeBase().getHost());
   					setCursor(new Cursor (Cursor.DEFAULT_CURSOR));
				}
			});		
		}
	}
	/**
	 * Null until an attempt has been made, and after any attempt that threw.
	 */
	public ServerIO getConnection()
	{
		return serverAccess;
	}
	
}
