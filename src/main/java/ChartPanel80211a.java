import data.FreqList;

/**
 *
 * Panel that houses the spectrogram for 80211 a
 */
public class ChartPanel80211a extends ChartPanel80211bg
{

    /**
     * Calculate the x pixel location for a given channel number,
     * at that channel's columns
     * @param channel as defined by the standard
     * @param xOffset offset in pixels
     * @param width the total number of pixels
     * @return pixel location
     */
    protected int getX(int channel, int xOffset, int width)
    {
        // Channel n is at 5000 + 5n MHz, e.g. 36 → 5180. The column index is used because columns
        // follow the requests, not the spectrum.
        int column = FreqList.instance().getResponseIdx(5000 + 5 * channel);
        double ratio = (double) column / FreqList.instance().getResponseCt();

        return xOffset + (int) Math.round(ratio * width);
    }

}
