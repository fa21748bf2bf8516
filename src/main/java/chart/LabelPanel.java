/*
 * Builds a fixed legend: a bold heading on top, then five rows, each pairing a colored swatch with
 * the name of one interference type. The swatches are empty JLabels filled with a solid background
 * color, placed in grid column 1, and their names go in column 2. The panel holds no data and
 * reacts to no events, so the legend changes only by editing the colors or text here.
 */
package chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel that marks each color with its label.
 *
 */
public class LabelPanel extends JPanel {
  /**
   * Column 0 holds no component of its own, so its 29-pixel width serves only as a left indent for
   * the swatches below the heading.
   */
  public LabelPanel() {
    setBackground(Color.WHITE);
    GridBagLayout gridBagLayout = new GridBagLayout();
    // The fourth width and the trailing Double.MIN_VALUE weight form an empty extra column, and
    // likewise for the extra row, which takes any spare space so the legend stays packed at the
    // top left instead of spreading out.
    gridBagLayout.columnWidths = new int[] {29, 27, 124, 0};
    // Row 0 sizes to the heading, and rows 1 to 5 are each at least 25 pixels tall, which sets the
    // height of every swatch.
    gridBagLayout.rowHeights = new int[] {0, 25, 25, 25, 25, 25, 0};
    gridBagLayout.columnWeights = new double[] {0.0, 0.0, 0.0, Double.MIN_VALUE};
    gridBagLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
    setLayout(gridBagLayout);
    
    JLabel lblInterferenceType = new JLabel("Interference Type");
    lblInterferenceType.setFont(new Font("Dialog", Font.BOLD, 14));
    lblInterferenceType.setHorizontalAlignment(SwingConstants.CENTER);
    GridBagConstraints gbc_lblInterferenceType = new GridBagConstraints();
    // Spanning all three columns lets the heading sit centered over both the indent and the swatch
    // and name columns.
    gbc_lblInterferenceType.gridwidth = 3;
    gbc_lblInterferenceType.insets = new Insets(0, 0, 5, 5);
    gbc_lblInterferenceType.gridx = 0;
    gbc_lblInterferenceType.gridy = 0;
    add(lblInterferenceType, gbc_lblInterferenceType);
    
    // Bluetooth
    JLabel label = new JLabel("");
    label.setIgnoreRepaint(true);
    // A JLabel is not opaque by default, so without this the background color is never painted and
    // the empty swatch would be invisible.
    label.setOpaque(true);
    label.setBackground(new Color(153, 67, 255));
    GridBagConstraints gbc_label = new GridBagConstraints();
    // An empty label has almost no preferred size, so filling both ways stretches the swatch to
    // its full 27 by 25 pixel cell.
    gbc_label.fill = GridBagConstraints.BOTH;
    gbc_label.insets = new Insets(0, 0, 5, 5);
    gbc_label.gridx = 1;
    gbc_label.gridy = 1;
    add(label, gbc_label);
    JLabel lblBluetooth = new JLabel("Bluetooth");
    lblBluetooth.setIgnoreRepaint(true);
    lblBluetooth.setBackground(Color.WHITE);
    GridBagConstraints gbc_lblBluetooth = new GridBagConstraints();
    // The name column is the last one, so it gets only the 5-pixel bottom gap and no right gap.
    gbc_lblBluetooth.insets = new Insets(0, 0, 5, 0);
    gbc_lblBluetooth.gridx = 2;
    gbc_lblBluetooth.gridy = 1;
    add(lblBluetooth, gbc_lblBluetooth);
    
    // Microwave
    JLabel label_1 = new JLabel("");
    label_1.setIgnoreRepaint(true);
    label_1.setOpaque(true);
    label_1.setBackground(new Color(255, 67, 80));
    GridBagConstraints gbc_label_1 = new GridBagConstraints();
    gbc_label_1.fill = GridBagConstraints.BOTH;
    gbc_label_1.insets = new Insets(0, 0, 5, 5);
    gbc_label_1.gridx = 1;
    gbc_label_1.gridy = 2;
    add(label_1, gbc_label_1);
    JLabel lblMicrowave = new JLabel("Microwave");
    lblMicrowave.setIgnoreRepaint(true);
    GridBagConstraints gbc_lblMicrowave = new GridBagConstraints();
    gbc_lblMicrowave.insets = new Insets(0, 0, 5, 0);
    gbc_lblMicrowave.gridx = 2;
    gbc_lblMicrowave.gridy = 2;
    add(lblMicrowave, gbc_lblMicrowave);
    
    // Cordless Phone
    JLabel label_2 = new JLabel("");
    label_2.setBackground(new Color(255, 149, 67));
    label_2.setIgnoreRepaint(true);
    label_2.setOpaque(true);
    GridBagConstraints gbc_label_2 = new GridBagConstraints();
    gbc_label_2.fill = GridBagConstraints.BOTH;
    gbc_label_2.insets = new Insets(0, 0, 5, 5);
    gbc_label_2.gridx = 1;
    gbc_label_2.gridy = 3;
    add(label_2, gbc_label_2);
    JLabel lblCordlessPhone = new JLabel("Cordless Phone");
    lblCordlessPhone.setIgnoreRepaint(true);
    GridBagConstraints gbc_lblCordlessPhone = new GridBagConstraints();
    gbc_lblCordlessPhone.insets = new Insets(0, 0, 5, 0);
    gbc_lblCordlessPhone.gridx = 2;
    gbc_lblCordlessPhone.gridy = 3;
    add(lblCordlessPhone, gbc_lblCordlessPhone);
    
    // Tone
    JLabel label_3 = new JLabel("");
    label_3.setIgnoreRepaint(true);
    label_3.setOpaque(true);
    label_3.setBackground(new Color(66, 255, 149));
    GridBagConstraints gbc_label_3 = new GridBagConstraints();
    gbc_label_3.fill = GridBagConstraints.BOTH;
    gbc_label_3.insets = new Insets(0, 0, 5, 5);
    gbc_label_3.gridx = 1;
    gbc_label_3.gridy = 4;
    add(label_3, gbc_label_3);
    JLabel lblTone = new JLabel("Tone");
    lblTone.setIgnoreRepaint(true);
    GridBagConstraints gbc_lblTone = new GridBagConstraints();
    gbc_lblTone.insets = new Insets(0, 0, 5, 0);
    gbc_lblTone.gridx = 2;
    gbc_lblTone.gridy = 4;
    add(lblTone, gbc_lblTone);
    
    // Other
    JLabel label_4 = new JLabel("");
    label_4.setIgnoreRepaint(true);
    label_4.setOpaque(true);
    label_4.setBackground(new Color(67, 174, 255));
    GridBagConstraints gbc_label_4 = new GridBagConstraints();
    gbc_label_4.fill = GridBagConstraints.BOTH;
    gbc_label_4.insets = new Insets(0, 0, 5, 5);
    gbc_label_4.gridx = 1;
    gbc_label_4.gridy = 5;
    add(label_4, gbc_label_4);
    JLabel lblOther = new JLabel("Other");
    lblOther.setIgnoreRepaint(true);
    // The last row uses default constraints, so it has no bottom gap below it.
    GridBagConstraints gbc_lblOther = new GridBagConstraints();
    gbc_lblOther.gridx = 2;
    gbc_lblOther.gridy = 5;
    add(lblOther, gbc_lblOther);
  }
}
