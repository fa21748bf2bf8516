package control;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

/**
 * A line border drawn on the selected sides only.
 */
public class SelectableLineBorder extends LineBorder {
	// sides, as bits
	private final static int TOP = 1;
	private final static int LEFT = 2;
	private final static int BOTTOM = 4;
	private final static int RIGHT = 8;

	private int sides;

	/**
	 * @param sides the sides to draw: TOP, LEFT, BOTTOM and RIGHT or'ed together
	 * @param color line color
	 * @param thickness line thickness in pixels
	 */
	public SelectableLineBorder(int sides, Color color, int thickness) {
		super(color, thickness);
		this.sides = sides;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		g.setColor(lineColor);
		if ((sides & TOP) != 0) {
			g.fillRect(x, y, width, thickness);
		}
		if ((sides & LEFT) != 0) {
			g.fillRect(x, y, thickness, height);
		}
		if ((sides & BOTTOM) != 0) {
			g.fillRect(x, y + height - thickness, width, thickness);
		}
		if ((sides & RIGHT) != 0) {
			g.fillRect(x + width - thickness, y, thickness, height);
		}
	}
}
