package chart;

import data.AppSettings;
import data.FreqList;
import data.SAData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel with a line drawn for the duty cycle and a JSpinner to indicate the
 * background threshold.
 * 
 */
public class ChartUtilizationPanel extends JPanel {
  private int rowCt;
  /**
   * Read once when the panel is built. The duty array is sized from it and scaleX divides by it,
   * so a later change to the response count is not picked up here.
   */
  private int colCt = FreqList.instance().getResponseCt();
  // The duty data, where each element is a percentage
  private int[] duty;

  public ChartUtilizationPanel() {
    // Duty values are percentages, so 100 rows map 0..100 onto the full panel height.
    rowCt = 100;
    duty = new int[colCt];
    Arrays.fill(duty, 0);
    
    setBorder(new LineBorder(Color.LIGHT_GRAY));
    setBackground(UIManager.getColor("InternalFrame.borderHighlight"));
    GridBagLayout gridBagLayout = new GridBagLayout();
    gridBagLayout.columnWidths = new int[] {0, 49, 0, 0};
    gridBagLayout.rowHeights = new int[] {0, 0, 0};
    gridBagLayout.columnWeights = new double[] {0.0, 0.0, 0.0, Double.MIN_VALUE};
    gridBagLayout.rowWeights = new double[] {0.0, 0.0, Double.MIN_VALUE};
    setLayout(gridBagLayout);
    
    // SpinnerNumberModel throws IllegalArgumentException when the stored threshold lies outside
    // -100..0, so construction fails instead of clamping the value.
    JSpinner spinner = new JSpinner(new SpinnerNumberModel(
        AppSettings.instance().getThreshold(), -100, 0, 5));
    spinner.setOpaque(false);
    spinner.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        JSpinner spinner = (JSpinner)e.getSource();
        // The model was built from ints, so the value is an Integer and this cast holds.
        AppSettings.instance().setThreshold((Integer)spinner.getValue());
        repaint();
      }
    });
    
    JLabel lblThreshold = new JLabel("Threshold:");
    GridBagConstraints gbc_lblThreshold = new GridBagConstraints();
    gbc_lblThreshold.anchor = GridBagConstraints.EAST;
    gbc_lblThreshold.insets = new Insets(0, 0, 0, 5);
    gbc_lblThreshold.gridx = 0;
    gbc_lblThreshold.gridy = 1;
    add(lblThreshold, gbc_lblThreshold);
    GridBagConstraints gbc_spinner = new GridBagConstraints();
    gbc_spinner.insets = new Insets(0, 0, 0, 5);
    gbc_spinner.fill = GridBagConstraints.BOTH;
    gbc_spinner.gridx = 1;
    gbc_spinner.gridy = 1;
    add(spinner, gbc_spinner);
    JLabel lblDbm = new JLabel("dBm");
    GridBagConstraints gbc_lblDbm = new GridBagConstraints();
    gbc_lblDbm.gridx = 2;
    gbc_lblDbm.gridy = 1;
    add(lblDbm, gbc_lblDbm);
  }
  
  public void updateData(SAData data) {
    // Does not repaint; the caller must trigger a repaint to show the new data.
    duty = data.getDuty();
  }
  
  public void paintComponent(Graphics g) {
    // Setup
    Graphics2D g2 = (Graphics2D)g;
    Rectangle bounds = getBounds();
    g2.setColor(getBackground());
    g2.fillRect(0, 0, bounds.width, bounds.height);
    
    // Draw grid
    g2.setColor(Color.LIGHT_GRAY);
    // Nine lines, one per 10%; the 0% and 100% edges fall on the border.
    for(int i=1; i<10; i++) {
      g2.drawLine(0, scaleY(i*10), bounds.width, scaleY(i*10));
    }

    // Draw chart
    float[] fractions = {0f, 0.25f, 0.5f, 0.75f, 1f};
    Color[] colors = {new Color(83, 0, 0), new Color(255, 122, 0),
        new Color(133, 255, 122), new Color(  0, 133, 255), new Color(0, 0, 143)};
    // The gradient runs from top to bottom of the panel, so a segment's color follows its height:
    // dark red near 100% duty, dark blue near 0%.
    LinearGradientPaint gradient = new LinearGradientPaint(0f, 0f, 0f, bounds.height, fractions, colors);
    g2.setPaint(gradient);
    // Each pass joins a point to the next, so fewer than two values draw nothing. Duty is
    // subtracted from rowCt so that 100% lands at the top, where y is 0.
    for(int col=0; col < duty.length-1; col++) {
      // Draw a line from here to the next
      g2.drawLine(scaleX(col), scaleY(rowCt - duty[col]),
          scaleX(col + 1), scaleY(rowCt - duty[col + 1]));
    }
  }
  
  /**
   * Transform an X-position into a pixel value for drawing.
   * 
   * @param x The X-position, of imaginary units
   * @return The corresponding pixel value when drawing
   */
  public int scaleX(int x) {
    // Multiplying before dividing keeps the precision of narrow columns. For example, width 500,
    // colCt 250 and x 10 give round(5000 / 250) = 20.
    return Math.round((float)(x * getBounds().width) / colCt);
  }
  
  /**
   * Transform a Y-position into a pixel value for drawing.
   * 
   * @param y The Y-position, of imaginary units
   * @return The corresponding pixel value when drawing
   */
  public int scaleY(int y) {
    // For example, height 200, rowCt 100 and y 30 give pixel 60.
    return Math.round((float)(y * getBounds().height) / rowCt);
  }
}
