package chart;

import control.SAColors;

import data.AppSettings;
import data.FreqList;
import data.SAData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.MemoryImageSource;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

/**
 * The spectrogram enables plotting of a signal's power versus time (number of scans)
 * versus frequency.
 * 
 */
public class Spectrogram extends JPanel {
  // Colors
  private static final Color SELECTED_LINE_COLOR = Color.white;
  private static final Color SELECTED_AREA_COLOR = new Color(255, 255, 255, 100);
  // Dimensions
  private static final int ZOOM_WIDTH = 40;
  private static final int ZOOM_HEIGHT = 40;
  // Image data
  private MemoryImageSource imgSrc;
  private int[] pixels;
  private Image img;
  private int rowCt;
  private int colCt;
  // State
  private int selectedX;
  private int selectedY;
  // Event listeners
  private List<ChangeListener> listeners = new ArrayList<ChangeListener>();
  
  /**
   * Create a chart.
   */
  public Spectrogram() {
    // Set up the image
    pixels = new SAData().getPowerData();
    colCt = FreqList.instance().getResponseCt();
    rowCt = AppSettings.instance().getBufferSizeScans();
    imgSrc = new MemoryImageSource(colCt, rowCt, new SpectrogramColorModel(),
        pixels, 0, colCt);
    imgSrc.setAnimated(true);
    img = Toolkit.getDefaultToolkit().createImage(imgSrc);
    selectedX = -1;
    selectedY = -1;
    setOpaque(false);
    setBackground(Color.white);
    setBorder(new LineBorder(SAColors.lightGray));
  }
  
  /**
   * Add a change listener to be notified when the mouse rolls over a new point.
   * 
   * @param l The {@link ChangeListener} that is being added
   */
  public void addRolloverChangeListener(ChangeListener l) {
    listeners.add(l);
  }
  
  /**
   * Remove a change listener
   * 
   * @param l The {@link ChangeListener} that is being removed
   */
  public void removeRolloverChangeListener(ChangeListener l) {
    listeners.remove(l);
  }
  
  /**
   * Reset the view to its original state with a blank {@link SAData} object.
   */
  public void reset() {
    // Set up the image
    pixels = new SAData().getPowerData();
    colCt = FreqList.instance().getResponseCt();
    rowCt = AppSettings.instance().getBufferSizeScans();
    imgSrc = new MemoryImageSource(colCt, rowCt, new SpectrogramColorModel(),
        pixels, 0, colCt);
    imgSrc.setAnimated(true);
    img = Toolkit.getDefaultToolkit().createImage(imgSrc);
  }
  
  /**
   * Update this panel with new data.
   * 
   * @param data The new data
   */
  public void updateData(SAData data) {
    int[] powerData = data.getPowerData();
    for(int i=0; i<pixels.length; i++) {
      pixels[i] = powerData[i];
    }
    imgSrc.newPixels(0, 0, colCt, rowCt);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
   */
  public void paintComponent(Graphics g) {
    // Setup
    Graphics2D g2 = (Graphics2D)g;
    Rectangle bounds = getBounds();
    g2.setColor(getBackground());
    g2.fillRect(0, 0, bounds.width, bounds.height);
    int rows = AppSettings.instance().getBufferSizeScans();
    int cols = FreqList.instance().getResponseCt();
    
    // Draw image
    AffineTransform scaleTransform = new AffineTransform();
    scaleTransform.scale(bounds.width / (double)cols, bounds.height / (double)rows);
    g2.transform(scaleTransform);
    g2.drawImage(img, 0, 0, null);
    try {
      g2.transform(scaleTransform.createInverse());
    } catch (NoninvertibleTransformException e) {}
    
    // Draw zoom area
    if(selectedX >= 0 && selectedY >= 0) {
      g2.setColor(SELECTED_LINE_COLOR);
      g2.drawLine(  0, selectedY, selectedX - (ZOOM_WIDTH/2), selectedY);
      g2.drawLine(selectedX + (ZOOM_WIDTH/2), selectedY, bounds.width, selectedY);
      g2.drawLine(selectedX, 0, selectedX, selectedY - (ZOOM_HEIGHT/2));
      g2.drawLine(selectedX, selectedY + (ZOOM_HEIGHT/2), selectedX, bounds.height);
      g2.setColor(SELECTED_AREA_COLOR);
      g2.fillRect(selectedX - (ZOOM_WIDTH/2), selectedY - (ZOOM_HEIGHT/2),
          ZOOM_WIDTH, ZOOM_HEIGHT);
      g2.setColor(SELECTED_LINE_COLOR);
      g2.drawRect(selectedX - (ZOOM_WIDTH/2), selectedY - (ZOOM_HEIGHT/2),
          ZOOM_WIDTH, ZOOM_HEIGHT);
    }
  }
  
  /**
   * Get the area to zoom in on
   * 
   * @return A {@link Rectangle} defining the selected area
   */
  public Rectangle getDataArea() {
    if(selectedX >= 0 && selectedY >= 0) {
      // Get selected rectangle
      Rectangle bounds = getBounds();
      double xorig = selectedX - (ZOOM_WIDTH/2d);
      xorig = Math.max(xorig, 0);
      double yorig = selectedY - (ZOOM_HEIGHT/2d);
      yorig = Math.max(yorig, 0);
      double worig = ZOOM_WIDTH;
      worig = Math.min(worig, (bounds.width - xorig));
      double horig = ZOOM_HEIGHT;
      horig = Math.min(horig, (bounds.height - yorig));
      // Scale it
      int x = (int)Math.round(colCt * xorig / bounds.width);
      int y = (int)Math.round(rowCt * yorig / bounds.height);
      int w = (int)Math.round(colCt * worig / bounds.width);
      int h = (int)Math.round(rowCt * horig / bounds.height);
      // Return it
      return new Rectangle(x, y, w, h);
    } else {
      return null;
    }
  }
  
  /**
   * The mouse handler for this class
   */
  private class MouseHandler extends MouseInputAdapter {
    @Override
    public void mouseExited(MouseEvent e) {
      selectedX = -1;
      selectedY = -1;
      repaint();
      // Transmit event
      ChangeEvent ce = new ChangeEvent(Spectrogram.this);
      for(ChangeListener l : listeners) {
        l.stateChanged(ce);
      }
    }
    @Override
    public void mouseMoved(MouseEvent e) {
      selectedX = e.getX();
      selectedY = e.getY();
      repaint();
      // Transmit event
      ChangeEvent ce = new ChangeEvent(Spectrogram.this);
      for(ChangeListener l : listeners) {
        l.stateChanged(ce);
      }
    }
  }
}
