/*
 * Shows an enlarged part of a spectrogram image, with one column per buffered scan and one row per
 * response. The pixels array is shared with an animated MemoryImageSource, so writing into it and
 * calling newPixels refreshes the image. setDataArea picks the region in image coordinates, and
 * painting scales that region to fill the panel. Until a non-null region is set, only the
 * background is painted.
 */
package chart;

import control.SAColors;

import data.AppSettings;
import data.FreqList;
import data.SAData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.MemoryImageSource;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class ZoomArea extends JPanel {
	private MemoryImageSource imgSrc;
	private int[] pixels;
	private Image img;
	private int rowCt;
	private int colCt;
	private Rectangle visibleRect;
	
	public ZoomArea() {
		visibleRect = null;
		// The image is declared as colCt by rowCt with a scan width of colCt, so this array is
		// expected to hold at least rowCt times colCt values.
		pixels = new SAData().getPowerData();
		
		rowCt = FreqList.instance().getResponseCt();
		colCt = AppSettings.instance().getBufferSizeScans();
		imgSrc = new MemoryImageSource(colCt, rowCt, 
				new SpectrogramColorModel(), pixels, 0, colCt);
		// Animation has to be on for the later newPixels calls to reach img.
		imgSrc.setAnimated(true);
		img = Toolkit.getDefaultToolkit().createImage(imgSrc);

		setPreferredSize(new Dimension(200, 200));
		
        setOpaque(true);
        setBackground(Color.white);
        setBorder(new LineBorder(SAColors.lightGray));
	}
	
	/**
	 * Rebuilds the buffer and image from the current response count and scan buffer size, leaving
	 * the selected region unchanged.
	 */
	public void reset() {
		pixels = new SAData().getPowerData();
		rowCt = FreqList.instance().getResponseCt();
		colCt = AppSettings.instance().getBufferSizeScans();
		imgSrc = new MemoryImageSource(colCt, rowCt, 
				new SpectrogramColorModel(), pixels, 0, colCt);
		imgSrc.setAnimated(true);
		img = Toolkit.getDefaultToolkit().createImage(imgSrc);

	}
	
	public void setDataArea(Rectangle r) {
		visibleRect = r;
		repaint();
	}
	
	public void updateData(SAData newData) {
		int[] powerData = newData.getPowerData();
		// Values are copied into the existing array because imgSrc keeps a reference to it;
		// swapping in powerData would leave the image showing the old values. powerData must be at
		// least pixels.length long.
		for (int i=0; i<pixels.length; i++) {
			pixels[i] = powerData[i];
		}
		imgSrc.newPixels(0, 0, colCt, rowCt);
	}

	@Override
	public void paintComponent(Graphics g) {
	    final Graphics2D g2 = (Graphics2D)g;
	    Rectangle r = getBounds();
	    g2.setColor(getBackground());
	    g2.fillRect(0, 0, r.width, r.height);
	    
	    if (visibleRect != null) {
		    AffineTransform tx = new AffineTransform();
		    // For a 200 by 200 panel and a 50 by 100 region at (10,20), the scale is 4 by 2 after
		    // a shift of (-10,-20). Image point (10,20) lands at the panel origin and (60,120) at
		    // (200,200).
		    tx.scale(r.width / (double)visibleRect.width, r.height / (double)visibleRect.height);
		    tx.translate(-visibleRect.x, -visibleRect.y);
		    g2.transform(tx);
		    g2.drawImage(img, 0, 0, null);
		    try {
				// Applying the inverse restores the original transform, so later painting on the
				// same Graphics, such as the border, is not scaled.
				g2.transform(tx.createInverse());
			} catch (NoninvertibleTransformException e) {
			}
	    }

	}
}
