/*
 * Holds a shared light grey colour constant for use elsewhere.
 */
package control;

import java.awt.Color;

public class SAColors {
    public final static Color lightGray = new Color(200, 200, 200);
}
