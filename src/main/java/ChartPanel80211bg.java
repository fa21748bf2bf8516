import chart.Spectrogram;

import control.ColorMap;

import data.AppSettings;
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

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * Panel that houses the spectrogram for 80211 b/g
 */
public class ChartPanel80211bg extends JPanel
{

    // layout constants
    private static final int tickSize = 5;      // plot tick size in pixels
    private static final int gap = 3;      // gap between tick  and the label in pixels.
    /**
     * Reserves room below the spectrogram for the ticks and channel labels drawn in
     * paintComponent. It is used as the spectrogram's bottom inset, so changing the tick size or
     * font needs a matching change here.
     */
    private static final int xAxisHeight =      // height of x axis
            11 + new JLabel("180 [sec]").getPreferredSize().height;
    private static final int dutyWidth = 100;      // width of dutyFactor panel

    // units constants
    private static final String UNITS_FREQ = "Frequency";
    private static final String UNITS_CHAN = "Channel";

    private Spectrogram spectrogram;                // spectrogram component
    private JComboBox unitsCombo;                   // units combo box

    /**
     * Constructor
     */
    public ChartPanel80211bg()
    {
        // Not opaque, so the parent's background shows through around the spectrogram and axis
        // labels.
        setOpaque(false);
        // Create gui components
        JLabel specLabel = new JLabel("Spectrogram");
        specLabel.setFont(specLabel.getFont().deriveFont(Font.BOLD, 14));
        JLabel colorMapLabel = new JLabel("Level (dBm):");
        ColorMapIndicator colorMapIndicator = new ColorMapIndicator(new ColorMap());

        spectrogram = new Spectrogram();

        // Layout
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Column 0 is fixed at 108 pixels and only the title sits in it. The y-axis labels are
        // painted to the left of the spectrogram and fall into this column.
        gridBagLayout.columnWidths = new int[]
        {
            108, 0, 0, 0
        };
        setLayout(gridBagLayout);
        add(specLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 6, 0,
                0), 0, 0));
        add(colorMapLabel, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 6, 0,
                0), 0, 0));
        add(colorMapIndicator, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 6, 0,
                6), 0, 0));
        // The spectrogram spans columns 1 to 3 in row 1. Its bottom inset leaves the strip where
        // the x axis is painted.
        add(spectrogram, new GridBagConstraints(1, 1, 3, 1, 0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6,
                xAxisHeight, 0), 0, 0));

    }

    public Spectrogram getSpectrogram()
    {
        return spectrogram;
    }

    public void updateData(SAData data)
    {
        spectrogram.updateData(data);

    }

    public void reset()
    {
        spectrogram.reset();

    }

    /**
     * Draw tick marks and labels for the axes around the spectrogram.  The labels
     * are painted by this outer panel, which hosts the spectrogram.
     */
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        // Uses a default label's font so the axis text matches the rest of the labels.
        g2.setFont(new JLabel().getFont());
        FontMetrics metrics = g2.getFontMetrics();

        // ---- x axis ----
        int axisWidth = spectrogram.getBounds().width;
        int xTickY = spectrogram.getBounds().y + spectrogram.getBounds().height;

        int channelCt = FreqList.instance().getXAxisFreqListCt();

        for (int idx = 0; idx < channelCt; idx++)
        {
            // Frequencies are turned into channel numbers, and getX turns them back into MHz to
            // place the tick.
            int channel = FreqList.instance().mhzToIEEEChanel(FreqList.instance().getXAxisFreq(idx));
            int x = getX(channel, spectrogram.getBounds().x, axisWidth);
            g2.draw(new Line2D.Double(x, xTickY, x, xTickY + tickSize));

            String label = String.valueOf(channel);
            int labelWidth = metrics.charsWidth(label.toCharArray(), 0, label.length());
            // Centres the label horizontally on its tick.
            int labelX = (int) Math.round(x - labelWidth / 2.0);

            g2.drawString(label, labelX, xTickY + tickSize + gap + metrics.getLeading() + metrics.getAscent());
        }

        // ---- y axis ----
        axisWidth = spectrogram.getBounds().height;

        int yTickX = spectrogram.getBounds().x - tickSize;
        int numMinutes = AppSettings.instance().getBufferSize();

        // Ticks fall every 30 seconds, or every 15 seconds for a one-minute buffer. For a 3-minute
        // buffer there are 6 segments, and ticks are labelled 30 to 150 sec. The top and bottom
        // edges get no tick.
        int numSegments = numMinutes * 2;
        if (numMinutes == 1)
        {
            numSegments = 4;
        }
        // Integer division, so any leftover pixels end up below the last tick.
        int segmentWidth = axisWidth / numSegments;
        int value = 0;

        for (int i = 1; i < numSegments; i++)
        {
            int y = spectrogram.getBounds().y + i * segmentWidth;
            g2.draw(new Line2D.Double(yTickX, y, yTickX + tickSize, y));

            if(numMinutes == 1)
            {
                value = value + 15;
            }
            else
            {
                value = value + 30;
            }
            String label = value + " sec";
            int labelWidth = metrics.charsWidth(label.toCharArray(), 0, label.length());
            int labelX = Math.round(yTickX - gap - labelWidth);
            // Centres the text vertically on the tick.
            g2.drawString(label, labelX, y + metrics.getHeight() / 2 - metrics.getDescent());
        }
    }

    /**
     * Calculate the y pixel location for a given frequency
     * @param freq frequency in Mhz
     * @param yOffset offset in pixels
     * @param height the total number of pixels
     * @return pixel location
     */
    private int getYFreq(int freq, int yOffset, int height)
    {
        int minFreq = FreqList.instance().getMinBGFreq();
        int maxFreq = FreqList.instance().getMaxBGFreq();
        // Gives the frequency's position within the b/g range, from 0 at the minimum to 1 at the
        // maximum.
        double ratio = (double) (freq - minFreq) / (maxFreq - minFreq);

        // Subtracted from the bottom because screen y grows downward, so the minimum frequency
        // lands at yOffset + height.
        return yOffset + height - (int) Math.round(ratio * height);
    }

    /**
     * Calculate the x pixel location for a given channel number
     * @param channel as defined by the standard
     * @param xOffset offset in pixels
     * @param width the total number of pixels
     * @return pixel location
     */
    protected int getX(int channel, int xOffset, int width)
    {
        int minFreq = FreqList.instance().getMinBGFreq();
        int maxFreq = FreqList.instance().getMaxBGFreq();
        // Channel centre frequencies are 5 MHz apart from 2412 MHz: channel 1 is 2412, channel 6
        // is 2437 and channel 13 is 2472.
        int mhz = 2412 + 5 * (channel - 1);
        // Channel 14 breaks the 5 MHz spacing, so it is set directly instead of the 2477 the
        // formula would give.
        if (channel == 14)
        {
            mhz = 2484;
        }
        double ratio = (double) (mhz - minFreq) / (maxFreq - minFreq);

        return xOffset + (int) Math.round(ratio * width);
    }

}
