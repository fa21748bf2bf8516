/*
 * Lays out the interference chart between a bold title and a legend panel, and paints the chart's
 * axes itself, outside the chart's own bounds. Both axes are derived from the chart panel's
 * current bounds and its row and column counts. The x axis puts one tick per x-axis frequency from
 * FreqList and labels it with its IEEE channel number. The y axis labels about every tenth row
 * with a count that falls going down, and adds an "Occurrence/min" caption at the top. reset and
 * updateData pass straight through to the chart panel.
 */
import chart.LabelPanel;

import data.FreqList;
import data.SAData;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Line2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * 
 * Panel on main dialog that houses the interference chart
 */

public class InterferencePanel extends JPanel {

	/**
	 * The chart whose bounds and row and column counts position every tick that paintComponent
	 * draws.
	 */
	private ChartInterferencePanel panel;
	private LabelPanel label_panel;
	
	// layout constants
	private static final int tickSize = 5;		// plot tick size  in pixels
	private static final int gap = 3;			// gap between tick and the label in pixels

	
	/**
	 * Constructor
	 */
	public InterferencePanel() 
	{
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Column 1 takes all extra width, so the chart grows with the panel between a 108-pixel
		// title column and a 170-pixel legend column; row 1 is at least 237 pixels tall.
		gridBagLayout.columnWidths = new int[]{108,0, 170, 0};
		gridBagLayout.rowHeights = new int[]{0, 237, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JLabel lblInterference = new JLabel("Interference");
		lblInterference.setFont(new Font("Dialog", Font.BOLD, 14));
		GridBagConstraints gbc_lblInterference = new GridBagConstraints();
		gbc_lblInterference.insets = new Insets(0, 0, 5, 5);
		gbc_lblInterference.gridx = 0;
		gbc_lblInterference.gridy = 0;
		add(lblInterference, gbc_lblInterference);
		
		panel = new ChartInterferencePanel();
		panel.setBackground(Color.WHITE);
		GridBagConstraints gbc_panel = new GridBagConstraints();
		// The 26-pixel bottom inset leaves room under the chart for the ticks and channel labels
		// painted by this panel.
		gbc_panel.insets = new Insets(6, 6, 26, 5);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 1;
		gbc_panel.gridy = 1;
		add(panel, gbc_panel);
		
		label_panel = new LabelPanel();
		// Paint messages from the operating system are ignored for the legend, so it repaints only
		// when the program asks it to.
		label_panel.setIgnoreRepaint(true);
		label_panel.setBackground(UIManager.getColor("List.background"));
		GridBagConstraints gbc_lable_panel = new GridBagConstraints();
		gbc_lable_panel.insets = new Insets(6, 6, 26, 0);
		gbc_lable_panel.fill = GridBagConstraints.BOTH;
		gbc_lable_panel.gridx = 2;
		gbc_lable_panel.gridy = 1;
		add(label_panel, gbc_lable_panel);
	}
	
	public void reset() 
	{
		panel.reset();
	}

	public void updateData(SAData data) 
	{
		panel.updateData(data);
	}

	public ChartInterferencePanel getInterferencePanel() 
	{
		return panel;
	}
	/**
	 * Return the label panel
	 * @return label panel
	 */
	public LabelPanel getLabel_panel() 
	{
		return label_panel;
	}
	
	public void paintComponent(Graphics g) 
	{
		int rowCt = panel.getRowCt();
		int colCt = panel.getColCt();

		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		g2.setFont(new JLabel().getFont());
		FontMetrics metrics = g2.getFontMetrics();

		// ---- x axis ----
				
		int xTickY = panel.getBounds().y + panel.getBounds().height;

		for(int channel_idx=0; channel_idx < FreqList.instance().getXAxisFreqListCt(); channel_idx++) 
		{
			int channel_ieee = FreqList.instance().mhzToIEEEChanel(FreqList.instance().getXAxisFreq(channel_idx));
					
			// Tick idx sits at the right edge of column idx+1, e.g. width 400 and colCt 20 put idx
			// 0 at 20 pixels and idx 1 at 40 pixels from the chart's left edge.
			int x = panel.getBounds().x + panel.getBounds().width*(channel_idx+1)/colCt;
	    	g2.draw(new Line2D.Double(x, xTickY, x, xTickY + tickSize));
	    			    
			String label = String.valueOf(channel_ieee);
			int labelWidth = metrics.charsWidth(label.toCharArray(), 0, label.length());
			int labelX = (int)Math.round(x - labelWidth/2.0);
			// The baseline is placed so the top of the text starts gap pixels below the end of the
			// tick.
			g2.drawString (label, labelX, xTickY + tickSize + gap + metrics.getLeading() + metrics.getAscent());
	    }
		
		// ---- y axis ----
		int yTickX = panel.getBounds().x - tickSize;

		float segmentWidth = (float)panel.getBounds().height / rowCt;
		
		// Integer division, e.g. rowCt 61 gives a step of 6, so rows 6, 12, …, 60 are labelled 55,
		// 49, …, 1.
		int yaxis_label_step = (rowCt-1)/10;	//label roughly every tenth row
		for (int i = 1 ; i < rowCt ; i++ )
		{
			if(i%yaxis_label_step != 0)
			{
				//only label the selected rows
				continue;
			}
			
			int y = Math.round(panel.getBounds().y + i*segmentWidth);
	    	g2.draw(new Line2D.Double(yTickX, y, yTickX + tickSize, y));
				
	    	// Labels count down from the top, so the row nearest the chart's bottom edge gets the
	    	// smallest value.
	    	String label = Integer.toString (rowCt - i );
			int labelWidth = metrics.charsWidth(label.toCharArray(), 0, label.length());
			int labelX = Math.round(yTickX - gap - labelWidth);
			// Half the font height minus the descent centres the text vertically on the tick.
			g2.drawString (label, labelX, y + metrics.getHeight()/2 - metrics.getDescent());
		}
		
		g2.setFont(new Font("Dialog", Font.BOLD, 11));	
		metrics = g2.getFontMetrics();
		String label = "Occurrence/min";
		int labelWidth = metrics.charsWidth(label.toCharArray(), 0, label.length());
		int labelX = Math.round(yTickX - gap - labelWidth);
		// The caption is right-aligned with the tick labels and centred vertically on the chart's
		// top edge.
		g2.drawString (label, labelX, panel.getBounds().y + metrics.getHeight()/2 - metrics.getDescent());
	}

}
