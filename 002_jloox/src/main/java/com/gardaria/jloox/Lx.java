package com.gardaria.jloox;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/** Settings and helpers shared by the whole package: the action processor, the default line
 * arrow and the fill paints. */
public final class Lx {

  /** Fill codes, as getFillPattern gives them: no fill, the pattern in the line color alone, the
   * fill color, the pattern in the line color over the fill color, an image, a gradient. */
  public static final int NO_FILL = 0;

  public static final int LINE_FILL = 1;

  public static final int FILL_FILL = 2;

  public static final int HATCH_FILL = 3;

  public static final int BITMAP_FILL = 14;

  public static final int GRADIENT_FILL = 15;

  /** Called around every LxAbstractAction. preprocessing returns false to veto the action;
   * postprocessing follows an action that ran. The class is the action's declaring class (null
   * for a top-level or anonymous action class). */
  public interface ActionProcessor {

    boolean preprocessing(LxAbstractAction action, Class declaringClass, ActionEvent event);

    void postprocessing(LxAbstractAction action, Class declaringClass, ActionEvent event);
  }

  private static ActionProcessor _action_processor;

  private static final int _default_line_arrow = 0;

  /** Pattern masks, 8 x 8, one byte a row, high bit on the left. */
  private static final int[][] PATTERNS = {
      { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80 }, // diagonal /
      { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 }, // diagonal \
      { 0x81, 0x42, 0x24, 0x18, 0x18, 0x24, 0x42, 0x81 }, // cross
      { 0xFF, 0x00, 0x00, 0x00, 0xFF, 0x00, 0x00, 0x00 }, // horizontal
      { 0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88 }  // vertical
  };

  private static final BufferedImage[] _pattern_images = new BufferedImage[PATTERNS.length];

  /** Images read by getImage, by URL. */
  private static final Hashtable _images = new Hashtable();

  private Lx() {
  }

  public static ActionProcessor getActionProcessor() {
    return _action_processor;
  }

  /** Sets the processor that every action consults (null for none). */
  public static void setActionProcessor(ActionProcessor processor) {
    _action_processor = processor;
  }

  /** The line arrow of new paths outside a graph. */
  public static int getDefaultLineArrow() {
    return _default_line_arrow;
  }

  /** Returns the fill code of a paint (see NO_FILL...GRADIENT_FILL). A texture that no pattern
   * made counts as an image, any other paint that is not a color as a gradient. */
  public static int getFillPattern(Paint paint) {
    if (paint == null) {
      return NO_FILL;
    }
    if (paint instanceof Color) {
      return FILL_FILL;
    }
    if (paint instanceof JLooxPatternPaint) {
      return ((JLooxPatternPaint) paint)._bg == null ? LINE_FILL : HATCH_FILL;
    }
    return (paint instanceof TexturePaint) ? BITMAP_FILL : GRADIENT_FILL;
  }

  /** Returns the pattern image of the index: black where the pattern is drawn, transparent
   * elsewhere. The same image object on every call. */
  public static synchronized Image getFillPatternImage(int index) {
    if (_pattern_images[index] == null) {
      BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
      for (int y = 0; y < 8; y++) {
        for (int x = 0; x < 8; x++) {
          if ((PATTERNS[index][y] & (0x80 >> x)) != 0) {
            img.setRGB(x, y, 0xFF000000);
          }
        }
      }
      _pattern_images[index] = img;
    }
    return _pattern_images[index];
  }

  /** Returns the number of pattern images. */
  static int _getFillPatternCount() {
    return PATTERNS.length;
  }

  /** Returns a texture of the image over bg (none when null). A pattern image is drawn in fg; an
   * image read by getImage gives a JLooxTexturePaint that keeps its URL. */
  public static Paint getFillPatternPaint(Image img, Color fg, Color bg) {
    int w = img.getWidth(null);
    int h = img.getHeight(null);
    BufferedImage tile = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = tile.createGraphics();
    if (bg != null) {
      g.setColor(bg);
      g.fillRect(0, 0, w, h);
    }
    Rectangle2D anchor = new Rectangle2D.Double(0, 0, w, h);
    for (int i = 0; i < PATTERNS.length; i++) {
      if (img == _pattern_images[i]) {
        g.dispose();
        for (int y = 0; y < h; y++) {
          for (int x = 0; x < w; x++) {
            if (_pattern_images[i].getRGB(x, y) != 0) {
              tile.setRGB(x, y, fg.getRGB());
            }
          }
        }
        return new JLooxPatternPaint(tile, anchor, i, fg, bg);
      }
    }
    g.drawImage(img, 0, 0, null);
    g.dispose();
    for (Enumeration e = _images.keys(); e.hasMoreElements();) {
      URL url = (URL) e.nextElement();
      if (_images.get(url) == img) {
        return new JLooxTexturePaint(tile, anchor, url);
      }
    }
    return new TexturePaint(tile, anchor);
  }

  /** Reads the image at the URL (once; later calls give the same image). */
  public static Image getImage(URL url) throws IOException {
    Image img = (Image) _images.get(url);
    if (img == null) {
      img = ImageIO.read(url);
      if (img == null) {
        throw new IOException("not an image: " + url);
      }
      _images.put(url, img);
    }
    return img;
  }

  /** Returns the linear gradient of the info. */
  static Paint _getGradientPaint(GradientInfo info) {
    return new JLooxGradientPaint(info);
  }

  /** Returns the radial gradient of the info. */
  static Paint _getRadialGradientPaint(GradientInfo info) {
    return new JLooxRadialGradientPaint(info);
  }

  /** A gradient: type 0 linear from point 1 to point 2, type 1 radial around point 1 out to
   * point 2; color 1 at point 1, color 2 at point 2 (graph units). */
  public static class GradientInfo implements Serializable {

    int _type;

    Color _color1;

    Color _color2;

    Point2D _p1;

    Point2D _p2;

    public GradientInfo(int type, Color color1, Point2D p1, Color color2, Point2D p2) {
      _type = type;
      _color1 = color1;
      _p1 = p1;
      _color2 = color2;
      _p2 = p2;
    }
  }

  /** A texture made from a pattern image, in fg over bg (bg null: no background). */
  public static class JLooxPatternPaint extends TexturePaint {

    final int _index;

    final Color _fg;

    final Color _bg;

    JLooxPatternPaint(BufferedImage tile, Rectangle2D anchor, int index, Color fg, Color bg) {
      super(tile, anchor);
      _index = index;
      _fg = fg;
      _bg = bg;
    }
  }

  /** A texture made from the image at a URL. */
  public static class JLooxTexturePaint extends TexturePaint {

    /** The URL of the image. */
    final URL _image;

    JLooxTexturePaint(BufferedImage tile, Rectangle2D anchor, URL image) {
      super(tile, anchor);
      _image = image;
    }
  }

  /** A cyclic linear gradient. */
  public static class JLooxGradientPaint extends GradientPaint {

    final GradientInfo _info;

    JLooxGradientPaint(GradientInfo info) {
      super(info._p1, info._color1, info._p2, info._color2, true);
      _info = info;
    }
  }

  /** A reflected radial gradient (RadialGradientPaint is final, so this one wraps it). */
  public static class JLooxRadialGradientPaint implements Paint {

    final GradientInfo _info;

    private final RadialGradientPaint _paint;

    JLooxRadialGradientPaint(GradientInfo info) {
      _info = info;
      _paint = new RadialGradientPaint(info._p1, (float) Math.max(info._p1.distance(info._p2), 1),
          new float[] { 0, 1 }, new Color[] { info._color1, info._color2 },
          RadialGradientPaint.CycleMethod.REFLECT);
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                      AffineTransform xform, RenderingHints hints) {
      return _paint.createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    public int getTransparency() {
      return _paint.getTransparency();
    }
  }
}
// end of class
