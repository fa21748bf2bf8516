/*
 * Builds an 8-bit indexed colour model whose six palette entries are filled by the static
 * initializer before the constructor passes the shared r, g and b arrays to IndexColorModel.
 */
package chart;

import java.awt.image.IndexColorModel;

/**
 * Color model for drawing the interference chart.
 * 
 */
public class InterferenceColorModel extends IndexColorModel {
  // Color information
  private static byte[] r = new byte[6];
  private static byte[] g = new byte[6];
  private static byte[] b = new byte[6];
  static {
    // The order of the blocks fixes each pixel value, from Bluetooth at 0 to Mixed at 5.
    int i = 0;
    // Bluetooth
    r[i] = (byte)153;
    g[i] = (byte)67;
    b[i] = (byte)255;
    i++;
    // Microwave
    r[i] = (byte)255;
    g[i] = (byte)67;
    b[i] = (byte)80;
    i++;
    // Cordless phone
    r[i] = (byte)255;
    g[i] = (byte)149;
    b[i] = (byte)67;
    i++;
    // Tone
    r[i] = (byte)67;
    g[i] = (byte)255;
    b[i] = (byte)149;
    i++;
    // Other
    r[i] = (byte)67;
    g[i] = (byte)174;
    b[i] = (byte)255;
    i++;
    // Mixed
    r[i] = (byte)255;
    g[i] = (byte)255;
    b[i] = (byte)255;
    i++;
  }
  
  public InterferenceColorModel() {
    // Bit depth 8, with only six defined colours.
    super(8, 6, r, g, b);
  }
}
