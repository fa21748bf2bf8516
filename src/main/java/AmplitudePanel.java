/*
 * Draws the newest scan as a level line across the response columns, with channel ticks below it
 * and dBm ticks to its left. The constructor lays out a bold title and an inner chart panel.
 * updateData takes the first row of an SAData history into levels, reset clears it, and both
 * repaint. The inner panel draws the line from levels, and this panel's paintComponent draws the
 * axes outside the inner panel's bounds. Both take their column count from the FreqList singleton,
 * so the line and the ticks line up only while that singleton stays the same.
 */
import control.SAColors;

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
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 *
 * Panel on main dialog that houses the amplitude chart: the newest scan's level per column
 */
public class AmplitudePanel extends JPanel
{

    // layout constants
    private static final int tickSize = 5;      // plot tick size in pixels
    private static final int gap = 3;      // gap between tick and the label in pixels

    private JPanel panel;                   // chart component
    /**
     * Values come from SAData clamped to 0..100, so a value maps straight to a share of the panel
     * height; null means there is nothing to draw.
     */
    private int[] levels;                   // newest scan, |dBm| per column

    /**
     * Constructor
     */
    public AmplitudePanel()
    {
        // The 108-pixel first column and the chart's 26-pixel bottom inset leave the space outside
        // the chart where paintComponent draws the y labels and the channel labels.
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{108, 0, 0};
        gridBagLayout.rowHeights = new int[]{0, 237, 0};
        gridBagLayout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
        setLayout(gridBagLayout);

        JLabel lblAmplitude = new JLabel("Amplitude");
        lblAmplitude.setFont(new Font("Dialog", Font.BOLD, 14));
        add(lblAmplitude, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

        // The anonymous subclass reads the enclosing levels field on every paint, so updateData
        // and reset only need to repaint.
        panel = new JPanel()
        {
            public void paintComponent(Graphics g)
            {
                super.paintComponent(g);
                // True before the first updateData and after reset.
                if (levels == null)
                {
                    return;
                }
                g.setColor(Color.BLUE);
                // Each step joins a column to the next, so the loop stops one short, and an array
                // of zero or one level draws nothing. Example: with 256 columns on a 512 by 200
                // panel, level 50 at column 32 becomes the point (64, 100).
                for (int col = 0; col < levels.length - 1; col++)
                {
                    // a line from here to the next, 0 dBm at the top, -100 dBm at the bottom
                    g.drawLine(col * getWidth() / levels.length, levels[col] * getHeight() / 100,
                            (col + 1) * getWidth() / levels.length, levels[col + 1] * getHeight() / 100);
                }
            }
        };
        panel.setBackground(Color.WHITE);
        panel.setBorder(new LineBorder(SAColors.lightGray));
        add(panel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 26, 0), 0, 0));
    }

    public void reset()
    {
        levels = null;
        repaint();
    }

    public void updateData(SAData data)
    {
        // SAData keeps its newest row first, so copying getResponseCt values takes exactly that
        // row, and the copy is not changed by later shifts of the history.
        levels = Arrays.copyOf(data.getPowerData(), FreqList.instance().getResponseCt());
        repaint();
    }

    /**
     * Draw tick marks and labels for the axes around the chart.
     */
    public void paintComponent(Graphics g)
    {
        // Clears the background before the ticks are drawn over it.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setFont(new JLabel().getFont());
        FontMetrics metrics = g2.getFontMetrics();
        FreqList freqs = FreqList.instance();

        // ---- x axis: the channels, at their columns ----
        int xTickY = panel.getBounds().y + panel.getBounds().height;
        for (int idx = 0; idx < freqs.getXAxisFreqListCt(); idx++)
        {
            int mhz = freqs.getXAxisFreq(idx);
            // Example: at 2.4 GHz and 20 MHz, channel 1 is 2412 MHz, column 32 of 256, so its tick
            // sits an eighth of the way across the chart.
            int x = panel.getBounds().x + panel.getBounds().width * freqs.getResponseIdx(mhz) / freqs.getResponseCt();
            g2.draw(new Line2D.Double(x, xTickY, x, xTickY + tickSize));

            // Example: 2412 MHz gives (2412 - 2407) / 5 = 1.
            String label = String.valueOf(freqs.mhzToIEEEChanel(mhz));
            int labelWidth = metrics.charsWidth(label.toCharArray(), 0, label.length());
            // The label is centred on the tick, with its top placed a gap below the tick's end.
            g2.drawString(label, Math.round(x - labelWidth / 2.0f), xTickY + tickSize + gap + metrics.getLeading() + metrics.getAscent());
        }

        // ---- y axis: -100 to 0 dBm ----
        int yTickX = panel.getBounds().x - tickSize;
        // Eleven ticks split the height into ten 10 dB steps, from 0 dBm at i = 0 down to -100 dBm
        // at i = 10, the same scale the line uses.
        for (int i = 0; i <= 10; i++)
        {
            int y = panel.getBounds().y + i * panel.getBounds().height / 10;
            g2.draw(new Line2D.Double(yTickX, y, yTickX + tickSize, y));

            // Only the top label carries the unit: "0(dBm)", then "-10" down to "-100".
            String label = (-10 * i) + (i == 0 ? "(dBm)" : "");
            int labelWidth = metrics.charsWidth(label.toCharArray(), 0, label.length());
            // The label is right-aligned a gap to the left of the tick, and half the font height
            // minus the descent centres it on the tick.
            g2.drawString(label, yTickX - gap - labelWidth, y + metrics.getHeight() / 2 - metrics.getDescent());
        }
    }

}
