/*
 * Draws a color map as a horizontal strip of equal-width colored blocks along the panel's bottom,
 * outlined in black, with the labels -100, -75, -50, -25 and 0 across the top. The constructor
 * fixes the strip size and reserves room for one row of labels, and paintComponent reads the map's
 * colors again on every repaint.
 */
import control.ColorMap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ColorMapIndicator extends JPanel
{
    private ColorMap colorMap;
    private Dimension boxSize;
    private int gap;

    /**
     * Constructor
     * @param colorMap color map to display
     */
    public ColorMapIndicator(ColorMap colorMap)
    {
        this.colorMap = colorMap;
        boxSize = new Dimension(200, 10);
        gap = 1;
        // Height is strip plus gap plus one label's height, so the labels fit above the strip.
        setPreferredSize(new Dimension(boxSize.width, boxSize.height + gap
                + new JLabel("-80").getPreferredSize().height));
        setMinimumSize(getPreferredSize());
    }

    public void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        Dimension size = getSize();
        List<Color> colors = colorMap.getColors();

        // Draw boxes
        double x = 0;
        // Blocks are split as doubles, so 200 px over 8 colors gives 25 px each without rounding
        // drift.
        double blockWidth = (double) size.width / colors.size();

        for (int i = 0; i < colors.size(); i++)
        {
            g2.setColor(colors.get(i));
            // The extra 1 px up keeps the outline's bottom edge inside the panel.
            g2.fill(new Rectangle2D.Double(x, size.height - boxSize.height - 1,
                    blockWidth, boxSize.height));
            x += blockWidth;
        }
        g2.setColor(Color.black);
        g2.draw(new Rectangle2D.Double(0, size.height - boxSize.height - 1, size.width - 1,
                boxSize.height));

        // Draw Labels
        g2.setColor((Color) UIManager.get("Label.foreground"));
        g2.setFont(new JLabel().getFont());
        FontMetrics metrics = g2.getFontMetrics();

        g2.drawString("-100", 0, metrics.getAscent());

        int w = metrics.charsWidth("-75".toCharArray(), 0, 3);
        // Centers the text on the quarter mark: at 200 px wide with 18 px of text, x = 50 - 9 =
        // 41.
        g2.drawString("-75", (int) Math.round(size.width * .25 - w / 2.0), metrics.getAscent());

        w = metrics.charsWidth("-50".toCharArray(), 0, 3);
        g2.drawString("-50", (int) Math.round(size.width * .5 - w / 2.0), metrics.getAscent());

        w = metrics.charsWidth("-25".toCharArray(), 0, 3);
        g2.drawString("-25", (int) Math.round(size.width * .75 - w / 2.0), metrics.getAscent());

        w = metrics.charsWidth("0".toCharArray(), 0, 1);
        // Right-aligns "0" so it ends at the panel's right edge.
        g2.drawString("0", size.width - w, metrics.getAscent());

    }

}
