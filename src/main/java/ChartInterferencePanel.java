/*
 * Draws a bar chart with one bar per x-axis channel, stacked from the bottom with one coloured
 * segment per interference type. The constructor calls reset, which sizes the count table from
 * FreqList. updateData copies per-type, per-channel counts from SAData and repaints.
 * paintComponent scales each count so that 60 fills the panel height.
 */
import chart.InterferenceColorModel;

import data.FreqList;
import data.InterferenceType;
import data.SAData;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 *
 * Interference chart: per channel a bar of the occurrences per minute, stacked by type
 */
public class ChartInterferencePanel extends JPanel
{
    private static final int rowCt = 60;            // occurrences per minute
    private static final InterferenceColorModel colorModel = new InterferenceColorModel();

    private int[][] occurrences;                    // per type and channel

    public ChartInterferencePanel()
    {
        reset();
    }

    public void reset()
    {
        occurrences = new int[InterferenceType.values().length][FreqList.instance().getXAxisFreqListCt()];
        repaint();
    }

    public void updateData(SAData data)
    {
        for (InterferenceType type : InterferenceType.values())
        {
            for (int chan = 0; chan < occurrences[type.ordinal()].length; chan++)
            {
                occurrences[type.ordinal()][chan] = data.getOccurrence(type, chan);
            }
        }
        repaint();
    }

    public int getRowCt()
    {
        return rowCt;
    }

    public int getColCt()
    {
        // One more column than there are channels, so the bars sit on ticks 1..n and stay clear of
        // the edges.
        return FreqList.instance().getXAxisFreqListCt() + 1;
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // Half a column wide: a width of 400 with 9 columns gives 44 / 2 = 22 px.
        int barWidth = getWidth() / getColCt() / 2;
        for (int chan = 0; chan < getColCt() - 1; chan++)
        {
            // bar centred on the channel's tick, stacked from the bottom
            int x = getWidth() * (chan + 1) / getColCt() - barWidth / 2;
            int y = getHeight();
            for (InterferenceType type : InterferenceType.values())
            {
                // Integer scaling: a count of 30 at a height of 300 gives 150 px, half the panel.
                int height = occurrences[type.ordinal()][chan] * getHeight() / rowCt;
                y -= height;
                g.setColor(new Color(colorModel.getRGB(type.ordinal())));
                g.fillRect(x, y, barWidth, height);
            }
        }
    }

}
