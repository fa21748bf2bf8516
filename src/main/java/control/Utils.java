/*
 * Loads a named image from the classpath "/images/" folder through a lazily fetched shared
 * Toolkit, printing its URL, or returns null when the resource is missing.
 */
package control;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

public class Utils {
    private static Toolkit tk;
    public Utils() {
    }
    
    public static Image getImage(String name) {
        if (tk == null)
            tk = Toolkit.getDefaultToolkit();
        URL imgUrl = Utils.class.getResource("/images/" + name);
        if (imgUrl == null) {
              return null;
            }
        System.out.print(imgUrl.toString());
        return tk.getImage(imgUrl);
    }

}
