/*
 * Turns an integer RSSI reading into a display colour by scaling it onto an ordered palette.
 * Readings from -100 up toward 0 map linearly onto palette positions. Any reading whose position
 * falls outside the list yields a configurable fallback colour. The constructor installs a
 * built-in 100-entry gradient, and callers may replace either the palette or the fallback at any
 * time.
 */
package control;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ColorMap {
	/**
	 * Ordered palette: lower indices serve weaker (more negative) readings and higher indices
	 * serve stronger ones.
	 */
	private List<Color> colors;
	/**
	 * Returned by getColor whenever the computed index lies outside the palette.
	 */
	private Color defaultColor;
	
	public ColorMap() {
		// Mid grey is the fallback until setDefaultColor replaces it.
		defaultColor = new Color(125, 125, 125);
		setColors(defaultColors());
	}

	public void setDefaultColor(Color defaultColor) {
		this.defaultColor = defaultColor;
	}

	public Color getDefaultColor() {
		return defaultColor;
	}

	/**
	 * Keeps the caller's list itself, so later edits to that list change lookups; an empty list
	 * makes every lookup return the fallback.
	 */
	public void setColors(List<Color> colors) {
		this.colors = colors;
	}

	public List<Color> getColors() {
		return colors;
	}
	
	/**
	 * Scales rssi so that -100 lands on index 0 and 0 lands one past the end; with the 100-entry
	 * default, -50 gives 0.5 × 100 = index 50 and -1 gives index 99.
	 */
	public Color getColor(int rssi) {
		int ncolors = colors.size();
		double d = (rssi + 100) / 100.0d;
		// Rounds to the nearest index; with 10 colours, -37 gives 0.63 × 10 = 6.3, which becomes
		// index 6.
		int idx = (int)Math.round(ncolors * d);
		// Readings of 0 or above, or low enough to round below zero (such as -101, which gives
		// -1), fall outside the list and get the fallback.
		if (idx < 0 || idx >= colors.size())
			return defaultColor;
		return colors.get(idx);
	}
	
	/**
	 * Builds 100 colours that run from dark blue through blue, cyan, yellow and orange to red and
	 * dark red, so index 0 is the weakest reading.
	 */
	private List<Color> defaultColors() {
		List<Color> colors = new ArrayList<Color>();
		colors.add(new Color( 0, 0, 143));
		colors.add(new Color( 0, 0, 168));
		colors.add(new Color( 0, 0, 156));
		colors.add(new Color( 0, 0, 172));
		colors.add(new Color( 0, 0, 190));
		colors.add(new Color( 0, 0, 192));
		colors.add(new Color( 0, 0, 203));
		colors.add(new Color( 0, 0, 217));
		colors.add(new Color( 0, 0, 224));
		colors.add(new Color( 0, 0, 234));
		colors.add(new Color( 0, 1, 247));
		colors.add(new Color( 0, 0, 255));
		colors.add(new Color( 0, 10, 255));
		colors.add(new Color( 0, 22, 254));
		colors.add(new Color( 0, 31, 255));
		colors.add(new Color( 0, 41, 255));
		colors.add(new Color( 0, 52, 255));
		colors.add(new Color( 0, 62, 255));
		colors.add(new Color( 0, 72, 255));
		colors.add(new Color( 0, 82, 255));
		colors.add(new Color( 0, 92, 255));
		colors.add(new Color( 0, 102, 255));
		colors.add(new Color( 0, 113, 255));
		colors.add(new Color( 0, 123, 255));
		colors.add(new Color( 0, 133, 255));
		colors.add(new Color( 0, 143, 255));
		colors.add(new Color( 0, 154, 255));
		colors.add(new Color( 0, 164, 255));
		colors.add(new Color( 0, 174, 255));
		colors.add(new Color( 0, 184, 255));
		colors.add(new Color( 0, 194, 255));
		colors.add(new Color( 0, 204, 255));
		colors.add(new Color( 0, 215, 255));
		colors.add(new Color( 0, 225, 255));
		colors.add(new Color( 0, 235, 254));
		colors.add(new Color( 1, 247, 255));
		colors.add(new Color( 0, 255, 255));
		colors.add(new Color( 10, 255, 245));
		colors.add(new Color( 22, 254, 233));
		colors.add(new Color( 31, 255, 224));
		colors.add(new Color( 41, 255, 214));
		colors.add(new Color( 52, 255, 203));
		colors.add(new Color( 62, 255, 193));
		colors.add(new Color( 72, 255, 183));
		colors.add(new Color( 82, 255, 173));
		colors.add(new Color( 92, 255, 162));
		colors.add(new Color( 102, 255, 152));
		colors.add(new Color( 113, 255, 142));
		colors.add(new Color( 123, 255, 132));
		colors.add(new Color( 133, 255, 122));
		colors.add(new Color( 143, 255, 112));
		colors.add(new Color( 154, 255, 101));
		colors.add(new Color( 164, 255, 91));
		colors.add(new Color( 174, 255, 81));
		colors.add(new Color( 184, 255, 70));
		colors.add(new Color( 194, 255, 61));
		colors.add(new Color( 204, 255, 50));
		colors.add(new Color( 215, 255, 40));
		colors.add(new Color( 225, 255, 30));
		colors.add(new Color( 235, 254, 20));
		colors.add(new Color( 247, 255, 8));
		colors.add(new Color( 255, 255, 0));
		colors.add(new Color( 255, 245, 1));
		colors.add(new Color( 254, 233, 1));
		colors.add(new Color( 255, 224, 0));
		colors.add(new Color( 255, 214, 0));
		colors.add(new Color( 255, 203, 0));
		colors.add(new Color( 255, 193, 0));
		colors.add(new Color( 255, 183, 0));
		colors.add(new Color( 255, 173, 0));
		colors.add(new Color( 255, 162, 0));
		colors.add(new Color( 255, 152, 0));
		colors.add(new Color( 255, 142, 0));
		colors.add(new Color( 255, 132, 0));
		colors.add(new Color( 255, 122, 0));
		colors.add(new Color( 255, 112, 0));
		colors.add(new Color( 255, 101, 0));
		colors.add(new Color( 255, 91, 0));
		colors.add(new Color( 255, 81, 0));
		colors.add(new Color( 255, 70, 0));
		colors.add(new Color( 255, 61, 0));
		colors.add(new Color( 255, 50, 0));
		colors.add(new Color( 255, 40, 0));
		colors.add(new Color( 255, 30, 0));
		colors.add(new Color( 254, 20, 0));
		colors.add(new Color( 255, 8, 0));
		colors.add(new Color( 255, 0, 0));
		colors.add(new Color( 245, 1, 0));
		colors.add(new Color( 234, 1, 0));
		colors.add(new Color( 224, 0, 0));
		colors.add(new Color( 213, 0, 0));
		colors.add(new Color( 204, 0, 0));
		colors.add(new Color( 194, 0, 0));
		colors.add(new Color( 180, 0, 0));
		colors.add(new Color( 175, 0, 0));
		colors.add(new Color( 166, 0, 0));
		colors.add(new Color( 145, 0, 0));
		colors.add(new Color( 145, 0, 0));
		colors.add(new Color( 146, 0, 0));
		colors.add(new Color( 83, 0, 0));
		return colors;
	}
}
