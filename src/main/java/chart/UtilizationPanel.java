/*
 * Draws a "Utilization" title and a utilization chart side by side in a grid layout, and hands
 * each new SAData to the chart. Its own painting adds the axes around the chart's current bounds.
 * Below the chart, each frequency from FreqList gets a tick at its response column, labelled with
 * its channel number. Left of the chart, eleven ticks run from 100% at the top down to 0 at the
 * bottom.
 */
package chart;

import data.FreqList;
import data.SAData;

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

public class UtilizationPanel extends JPanel {
	
	private ChartUtilizationPanel panel;
	private static final int tickSize = 5;
	private static final int gap = 3;

	/**
	 * Create the panel.
	 */
	public UtilizationPanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{108, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 237, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JLabel lblUtilization = new JLabel("Utilization");
		lblUtilization.setFont(new Font("Dialog", Font.BOLD, 14));
		GridBagConstraints gbc_lblUtilization = new GridBagConstraints();
		gbc_lblUtilization.insets = new Insets(0, 0, 5, 5);
		gbc_lblUtilization.gridx = 0;
		gbc_lblUtilization.gridy = 0;
		add(lblUtilization, gbc_lblUtilization);
		
		panel = new ChartUtilizationPanel();
		panel.setBackground(UIManager.getColor("InternalFrame.borderHighlight"));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		// The 26-pixel bottom inset leaves space under the chart for the tick marks and channel
		// labels that paintComponent draws there.
		gbc_panel.insets = new Insets(6, 6, 26, 0);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 1;
		gbc_panel.gridy = 1;
		add(panel, gbc_panel);
	}

	public ChartUtilizationPanel getPanel() {
		return panel;
	}
	
	public void updateData(SAData data) {
		panel.updateData(data);
    }
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		final Graphics2D g2 = (Graphics2D)g;
		g2.setFont(new JLabel().getFont());
		FontMetrics fm = g2.getFontMetrics();
		
		int x, y, yb, labelWidth, xb;
		String label;
		
		// yb is the chart's bottom edge in this panel's coordinates. Ticks hang below it, and each
		// label's baseline sits a further gap plus leading and ascent lower, so the text starts
		// just under the tick.
		yb = panel.getBounds().y+panel.getBounds().height;
		for (int idx = 0; idx < FreqList.instance().getXAxisFreqListCt(); idx++) {
			int mhz = FreqList.instance().getXAxisFreq(idx);
			x = getX(mhz, panel.getBounds().x, panel.getBounds().width);
			g2.draw(new Line2D.Double(x, yb, x, yb + tickSize));
			label = String.valueOf(FreqList.instance().mhzToIEEEChanel(mhz));
			labelWidth = fm.charsWidth(label.toCharArray(), 0, label.length());
			// Subtracting half the label width centres the channel number on its tick.
			xb = (int)Math.round(x - labelWidth/2.0d);
			g2.drawString(label, xb, yb + tickSize + gap + fm.getLeading() + fm.getAscent());
		}
		
		xb = panel.getBounds().x-tickSize;
		// With a chart height of 237, dh is 23.7. So i=0 sits at the top edge labelled "100(%)",
		// i=5 at top+119 (118.5 rounded) labelled 50, and i=10 at the bottom edge labelled 0.
		float dh = (float)panel.getBounds().height / 10.0f;
		for (int i=0; i<=10; i++) {
			y = Math.round(panel.getBounds().y + (float)i * dh);
			g2.draw(new Line2D.Double(xb, y, xb+tickSize, y));
			label = Integer.toString((10-i)*10);
			if (i==0) label += "(%)";
			labelWidth = fm.charsWidth(label.toCharArray(), 0, label.length());
			// Labels are right-aligned a gap's width left of the tick, and the baseline offset
			// roughly centres the text on the tick's y.
			int labelX = Math.round(xb - gap - labelWidth);
			g2.drawString(label, labelX, y + fm.getHeight()/2 - fm.getDescent());
		}
	}
	
	/**
	 * The fraction is the frequency's response index over the response count, scaled to the chart
	 * width: index 30 of 120 on a 400-pixel chart puts the tick 100 pixels right of the chart's
	 * left edge.
	 */
	private int getX(int mhz, int xOffset, int width) {
		// at the channel's columns
		double d = FreqList.instance().getResponseIdx(mhz) / (double)FreqList.instance().getResponseCt();
		return xOffset + (int)Math.round(d*width);
	}

}
