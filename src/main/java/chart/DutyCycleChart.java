/*
 * Draws a panel of horizontal bars, one for each non-zero entry of the duty array. Each bar is
 * placed vertically by its response frequency within the background frequency range, is as tall as
 * the response bandwidth, and is as wide as its duty percentage of the panel. Mouse motion picks
 * an index from the pointer's height, which highlights that bar and labels its percentage at the
 * right edge. Leaving the panel clears the selection.
 */
package chart;

import control.SAColors;
import control.SelectableLineBorder;

import data.FreqList;
import data.SAData;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

public class DutyCycleChart extends JPanel {
  // Colors
  private static final Color FILL_COLOR = new Color(0, 0, 143);
  private static final Color SELECTED_COLOR = new Color(255, 132, 0);
  // Data
  private int[] dutyData = new SAData().getDuty();
  /**
   * Index of the highlighted bar, or -1 when the pointer is outside the panel.
   */
  private int selectedIdx = -1;
  
  public DutyCycleChart() {
    setOpaque(true);
    setBackground(Color.white);
    setBorder(new SelectableLineBorder(15, SAColors.lightGray, 1));
    MouseHandler handler = new MouseHandler();
    addMouseListener(handler);
    addMouseMotionListener(handler);
  }
  
  public void reset() {
    dutyData = new SAData().getDuty();
  }
  
  public void updateData(SAData data) {
    dutyData = data.getDuty();
  }
  
  public int getSelectedValue() {
    // With no selection this returns 0, not an array entry.
    if(selectedIdx < 0) { return 0; }
    return dutyData[selectedIdx];
  }
  
  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    Rectangle bounds = getBounds();
    g2.setColor(getBackground());
    g2.fillRect(0, 0, bounds.width, bounds.height);
    
    long minFreq = FreqList.instance().getMinBGFreq();
    long maxFreq = FreqList.instance().getMaxBGFreq();
    
    // Draw lines
    double freq, bw, y, height, w;
    int duty;
    for(int i=0; i<dutyData.length; i++) {
      duty = dutyData[i];
      // A zero duty draws nothing, so such entries leave gaps.
      if(duty == 0) { continue; }
      // Get coordinates and size
      freq = FreqList.instance().getResponseFreq(i) / 1E6;
      bw = (FreqList.instance().getResponseBW() / 1E6);
      y = bounds.height * (freq - minFreq) / (maxFreq - minFreq);
      height = bounds.height * bw / (maxFreq - minFreq);
      // This uses int arithmetic, so the result is truncated: width 250 and duty 33 give 8250/100
      // = 82.
      w = (bounds.width * duty) / 100;
      // Draw the line
      if(i == selectedIdx) {
        g2.setColor(SELECTED_COLOR);
      } else {
        g2.setColor(FILL_COLOR);
      }
      g2.fill(new Rectangle2D.Double(0, y - (height / 2d), w, height));
    }
    // Draw text
    if(selectedIdx >= 0) {
      g2.setColor(Color.black);
      g2.setFont(new JLabel().getFont());
      FontMetrics metrics = g2.getFontMetrics();
      String label = dutyData[selectedIdx] + "%";
      int labelWidth = metrics.charsWidth(label.toCharArray(), 0, label.length());
      // Compute position
      freq = FreqList.instance().getResponseFreq(selectedIdx) / 1E6;
      y = bounds.height * (freq - minFreq) / (maxFreq - minFreq);
      // Ensure that the data plot is inside the bounds (even if we have to get ugly)
      y = Math.max(y, (metrics.getHeight()/2) + metrics.getLeading());
      y = Math.min(y, (bounds.height - metrics.getHeight()/2) - metrics.getLeading());
      // Draw text
      g2.drawString(label, (bounds.width - labelWidth) - 3,
          (int)Math.round((y + (metrics.getHeight()/2d)) - metrics.getDescent()));
    }
  }
  
  private class MouseHandler extends MouseInputAdapter {
    @Override
    public void mouseExited(MouseEvent e) {
      selectedIdx = -1;
      repaint();
    }
    @Override
    public void mouseMoved(MouseEvent e) {
      int y = e.getY();
      // The pointer height maps linearly over the whole array, not by frequency: 100 entries,
      // height 200, y 50 gives index 25.
      selectedIdx = (dutyData.length * y) / getBounds().height;
      repaint();
    }
  }
}
