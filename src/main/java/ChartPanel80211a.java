import data.FreqList;

/**
 *
 * Panel that houses the spectrogram for 80211 a
 */
public class ChartPanel80211a extends ChartPanel80211bg
{

    /**
     * Calculate the pixel location along an axis for a given channel number,
     * at that channel's columns
     * @param channel as defined by the standard
     * @param yOffset offset in pixels
     * @param height the total number of pixels
     * @return pixel location
     */
    protected int getY(int channel, int yOffset, int height)
    {
        int column = FreqList.instance().getResponseIdx(5000 + 5 * channel);
        double ratio = (double) column / FreqList.instance().getResponseCt();

        return yOffset + (int) Math.round(ratio * height);
    }

}
