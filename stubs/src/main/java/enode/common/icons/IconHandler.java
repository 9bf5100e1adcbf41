// Stand-in for the host platform API: the host's own icons. The art is not available, so each
// icon is a blank (transparent) placeholder of the asked size.
package enode.common.icons;

import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;

public enum IconHandler {
    Warning,
    Lock;

    public ImageIcon newSize(int width, int height) {
        return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }
}
