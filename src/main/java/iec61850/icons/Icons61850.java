/*
 * Loads a PNG icon from the classpath next to Icons61850, falling back to a blank 10x10 image when
 * the resource is missing. The image is optionally scaled and wrapped in ImageIconExt, whose
 * newSize can rescale it again.
 */
package iec61850.icons;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class Icons61850
{
  public static ImageIconExt getIcon(String iconName) //.....construct an ImageIcon with icon name......
  {
    return getIcon(iconName,-1,-1);
  }
  public static ImageIconExt getIcon(String iconName, int width, int height)
  {
  
    Image image=null;
    // A name such as "Save" resolves to "ZSave-Icon.png" relative to this class's package.
    String fileName="Z"+iconName+"-Icon.png";

    if(null != Icons61850.class.getResource(fileName))
    {
      image=Toolkit.getDefaultToolkit().getImage(Icons61850.class.getResource(fileName));
    }
    
    if(null == image)//.... if failed, construct an empty icon
    {
       image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
    }

    // A non-positive side is passed as -1 so getScaledInstance keeps the aspect ratio, e.g. (32,
    // 0) gives width 32 with a proportional height.
    if( (width>0) || (height>0) )    
    {  
      image = image.getScaledInstance(width>0 ? width : -1,height>0 ? height : -1, Image.SCALE_SMOOTH);
    }
    
    return new ImageIconExt(image);
  }
   
 public static class ImageIconExt extends ImageIcon
 {
    public ImageIconExt(Image image) { super(image); }
    
    public ImageIcon newSize(int width, int height)
    {
      if( (width <=0) && (height <=0) ) // no size given: keep this icon
      {
        return this;
      }
      return new ImageIcon(this.getImage().getScaledInstance(width>0 ? width : -1, height>0 ? height : -1, Image.SCALE_SMOOTH));
    }
 }
 

}
