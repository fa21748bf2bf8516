package chart;

import control.ColorMap;

import java.awt.Color;
import java.awt.image.IndexColorModel;
import java.util.List;

/**
 * Color model for drawing the spectrogram.
 *
 */
public class SpectrogramColorModel extends IndexColorModel {
  // Color information
  private static byte[] r;
  private static byte[] g;
  private static byte[] b;
  static {
    // Get the color list
    ColorMap cmap = new ColorMap();
    List<Color> colorList = cmap.getColors();
    // Set up the r, g, and b arrays
    r = new byte[102];
    g = new byte[102];
    b = new byte[102];
    // Go through color list, backwards
    for(int i=0; i<100; i++) {
      Color c = colorList.get(colorList.size() - i - 1);
      r[i] = (byte)c.getRed();
      g[i] = (byte)c.getGreen();
      b[i] = (byte)c.getBlue();
    }
    // Do the special colors
    r[100] = g[100] = b[100] = (byte)0; // Black
    r[101] = g[101] = b[101] = (byte)255; // White
  }
  
  // Use the color information
  public SpectrogramColorModel() {
    super(8, 102, r, g, b);
  }
}
