/*
 * Represents a text label anchored at a world point and drawn into a view with a font derived for
 * the view's scale and rotation. Derived fonts are kept in a static cache that all labels share.
 * updateBounds turns font metrics into a world-space box, moving _x/_y from the anchor to a box
 * corner. draw places the string at the anchor that updateBounds stored in _xo/_yo. resetBounds
 * and reProject return to the original position so the box is computed again, and serialization
 * stores only the original anchor, text, font and rotation.
 */
package com.gardaria.gis;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public class LxGisText implements LxGisComponent, LxGisWorldBounds, LxGisAdjustableComponent, LxGisReprojectable {
  /**
   * Cache key that pairs a sizer object with a base font; equality and hash use both, so the same
   * font under a different sizer is a separate entry.
   */
  class FontData {

    public FontData(Object fs, Font f) {
      this._fs = fs;
      this._f = f;
    }

    public boolean equals(Object obj) {
      if (obj == null || !(obj instanceof FontData)) {
        return false;
      } else {
        FontData fd = (FontData) obj;

        return _fs.equals(fd._fs) && _f.equals(fd._f);
      }
    }

    public int hashCode() {
      return _fs.hashCode() + _f.hashCode();
    }

    final Object _fs;
    final Font _f;
  }

  /**
   * Written as the first byte of the serialized form; readObject reads it and discards it.
   */
  static final byte _version = 1;
  public static Font DEFAULT_FONT = new Font("Arial", Font.PLAIN, 10);
  private Font _font = DEFAULT_FONT;
  private float _fontRotation = 0.0f;
  /**
   * getFont(LxGisView) returns null when the scaled font size falls below this value; zero or less
   * turns the check off.
   */
  private int _pointSizeLimit = 3;
  /**
   * _x/_y start as the anchor and become the box corner after updateBounds; _xo/_yo then hold the
   * anchor, and _xoriginal/_yoriginal keep the position given at construction or read.
   */
  double _x = 0.0, _y = 0.0, _w, _h, _xo, _yo, _xoriginal = 0,
          _yoriginal = 0;
  String _string;
  Object _id =
      null, _status =
      null;
  /**
   * Compares version strings character by character, not numerically.
   */
  static boolean java2 =
      System.getProperty("java.version").compareTo("1.2") >= 0;
  /**
   * Shared by every label and keyed by FontData; numFonts counts the entries added.
   */
  static Hashtable fontCache = new Hashtable();
  static Object fs = null;
  static int numFonts = 0;


  public LxGisText() {
    // This exact pair marks the anchor as not yet captured; updateBounds tests for it.
    this._xo = -1234.0;
    this._yo = -4321.0;
    this._w = 0;
    this._h = 0;
  }

  public LxGisText(double x, double y, String text) {
    this._string = text;
    this._x = x;
    this._y = y;
    this._xoriginal = x;
    this._yoriginal = y;
    this._xo = -1234.0;
    this._yo = -4321.0;
    this._w = 0;
    this._h = 0;
  }

  public LxGisText(double x, double y, String text, Font font, double rotation) {
    this._string = text;
    this._x = x;
    this._y = y;
    this._xoriginal = x;
    this._yoriginal = y;
    this._xo = -1234.0;
    this._yo = -4321.0;
    this._w = 0;
    this._h = 0;
    this._font = font;
    this._fontRotation = (float) rotation;
  }

  public Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

  public Object getID() {
    return _id;
  }

  public void setID(Object id) {
    _id = id;
  }

  public Object getStatus() {
    return _status;
  }

  public void setStatus(Object status) {
    _status = status;
  }

  /**
   * Returns the smallest squared distance to the box's four edges, so a point inside is not zero;
   * for a box at (0,0) of size 10x4, point (5,1) gives 1, from the edge y=0.
   */
  public double getDistance(LxGisWorldPoint wp) {
    double d1, d2, d3, d4;
    double wx = wp.getX(), wy = wp.getY();

    d1 = Line2D.ptSegDistSq(_x, _y, _x + _w, _y, wx, wy);
    d2 = Line2D.ptSegDistSq(_x, _y + _h, _x + _w, _y + _h, wx, wy);
    d3 = Line2D.ptSegDistSq(_x, _y, _x, _y + _h, wx, wy);
    d4 = Line2D.ptSegDistSq(_x + _w, _y, _x + _w, _y + _h, wx, wy);
    return Math.min(Math.min(Math.min(d1, d2), d3), d4);
  }

  public LxGisWorldBounds getBounds() {
    return this;
  }

  public void draw(LxGisView c) {
    Graphics g;
    LxGisTransformation t = c.getTransformation();
    int deltaX, deltaY;

    t.setWorldPoint(_xo, _yo);
    deltaX = t.getScreenX();
    deltaY = t.getScreenY();

    Font font = getFont(c);
    // A null font means the text is too small at this scale, so nothing is drawn.
    if (font == null) {
      return;
    }

    g = c.getGisGraphics();
    Color oldColor = null;
    {
      // A Color status tints the text, and the previous colour is restored after drawing.
      Object status = getStatus();
      if (status instanceof java.awt.Color) {
        Color color = (Color) status;
        oldColor = g.getColor();
        g.setColor(color);
      }
    }

    g.setFont(font);
    g.drawString(_string, deltaX, deltaY);

    if (oldColor != null) {
      g.setColor(oldColor);
    }
  }

  /**
   * @return true if the _w and the _h fields have been initialized yet, false otherwise
   */
  public boolean boundsUpdated() {
    return (_w != 0 || _h != 0);
  }

  public boolean updateBounds(LxGisGroup g, LxGisView v) {
    Font f = getFont();

    if (f != null) {
      // Measures the base font with the view's metrics; the derived screen font is not used here.
      return updateBounds(v.getFontMetrics(f), getFontRotation(), v);
    }

    return false;
  }

  public void resetBounds() {
    _w = 0;
    _h = 0;
    _x = _xoriginal;
    _y = _yoriginal;
    _xo = -1234.0;
    _yo = -4321.0;
  }

  /**
   * Returns false when the box is already computed or a text scale is zero, which avoids a
   * division by zero.
   */
  boolean updateBounds(FontMetrics fm, double fontRotation, LxGisView bv) {
    if (_w != 0 || _h != 0) {
      return false;
    } // no need to update
    double textWidth = fm.stringWidth(_string);
    double ascent = fm.getMaxAscent(), descent = fm.getMaxDescent();
    boolean invert = false;

    if (bv != null) {
      if (bv.getTransformation().getTextScaleX() == 0 ||
              bv.getTransformation().getTextScaleY() == 0) {
        return false;
      }
      // Screen pixel sizes are divided by the text scale to give world units.
      textWidth /= bv.getTransformation().getTextScaleX();
      ascent /= bv.getTransformation().getTextScaleY();
      descent /= bv.getTransformation().getTextScaleY();
      // A negative Y text scale flips the sign of sinR, so offsets run the other way.
      invert = bv.getTransformation().getTextScaleY() < 0;
    }

    double textHeight = ascent + descent;
    // Box of rotated text: w = W|cos| + H|sin| and h = W|sin| + H|cos|; width 20 and height 10
    // give 20x10 at rotation 0 and 10x20 at a quarter turn.
    double cosR = Math.abs(Math.cos(fontRotation));
    double sinR = Math.abs(Math.sin(fontRotation));

    if (invert) {
      sinR = -sinR;
    }

    // we need to determine _x and _y correctly
    if (_xo == -1234.0 && _yo == -4321.0) {
      // Only the first computation captures the anchor; later ones reuse it.
      _xo = _x;
      _yo = _y;

      // Brings rotations above -2π into [0, 2π); the quadrant chooses which box corner lies
      // relative to the anchor. For rotation 0 the first branch gives _x = anchor and _y = anchor
      // - ascent.
      double rd = (6.2831852 + fontRotation) % 6.2831852;

      if (rd >= 0 && rd <= 1.5707963) {
        _x = _xo - descent * sinR;
        _y = _yo - ascent * cosR;
      } else if (rd > 1.5707963 && rd <= 3.1415926) {
        _x = _xo - descent * sinR - textWidth * cosR;
        _y = _yo - descent * cosR;
      } else if (rd > 3.1415926 && rd <= 4.7123889000000005) {
        _x = _xo - ascent * sinR - textWidth * cosR;
        _y = _yo - descent * cosR - textWidth * sinR;
      } else {
        _x = _xo - ascent * sinR;
        _y = _yo - ascent * cosR - textWidth * sinR;
      }
    }

    _w = textWidth * cosR + textHeight * sinR;
    _h = textWidth * sinR + textHeight * cosR;

    return true;
  }

  public double getX() {
    return _x;
  }

  public double getY() {
    return _y;
  }

  public double getWidth() {
    return _w;
  }

  public double getHeight() {
    return _h;
  }

  // -------- Serialization interface -----------------------------------------

  /**
   * Registers this class under the tag "ITO".
   */
  public static void registerClass() {
    // Lets LxGisSerializer map the tag to this class.
    LxGisSerializer.registerClass("ITO", LxGisText.class);
  }

  /**
   * Reads fields in the same order writeObject writes them, then resets the box so it is
   * recomputed.
   */
  public void readObject(ObjectInputStream in) throws IOException,
          ClassNotFoundException, InstantiationException,
          IllegalAccessException {
    Font font;
    float fontRotation;

    in.readByte();
    _xoriginal = in.readDouble();
    _yoriginal = in.readDouble();
    _x = _xoriginal;
    _y = _yoriginal;
    _xo = -1234.0;
    _yo = -4321.0;
    _w = 0;
    _h = 0;
    _string = (String) in.readObject();
    font = (Font) in.readObject();
    fontRotation = in.readFloat();
    setFont(font);
    setFontRotation(fontRotation);
  }

  /**
   * Stores the original anchor, not the shifted box corner.
   */
  public void writeObject(ObjectOutputStream out) throws IOException {
    out.writeByte(_version);
    out.writeDouble(_xoriginal);
    out.writeDouble(_yoriginal);
    out.writeObject(_string);
    out.writeObject(_font);
    out.writeFloat(_fontRotation);
  }

  public void setFontRotation(double r) {
    _fontRotation = (float) r;
  }

  public void setFontRotation(float r) {
    _fontRotation = r;
  }

  public double getFontRotation() {
    return (double) _fontRotation;
  }

  public void setFont(Font f) {
    _font = f;
  }

  public Font getFont() {
    return _font;
  }

  /**
   * Returns null when there is no base font or it would render below the size limit. Otherwise it
   * builds a sizer for this rotation and scale, looks it up in the cache, and derives and stores a
   * font on a miss. With size 10, effective scale 0.2 and limit 3, 2 < 3 gives null.
   */
  public Font getFont(LxGisView c) {
    Font f = null;
    Object fontData = null;
    Font df = getFont();

    if (df == null) {
      return null;
    }

    LxGisTransformation t = c.getTransformation();
    double scaleX = t.getScaleX() / t.getTextScaleX();
    double scaleY = t.getScaleY() / t.getTextScaleY();

    if (java2) {
      if (_pointSizeLimit > 0) {
        if (df.getSize() * Math.abs(scaleX) < _pointSizeLimit) {
          return null;
        }
      }

      Graphics g = c.getGisGraphics();
      if (g != null && g instanceof Graphics2D) {
        // alfaX ends as the largest magnitude among the graphics transform's scale and shear
        // terms, so zoom in the Graphics2D also counts toward the size check.
        double alfaX = Math.abs(((Graphics2D) g).getTransform().getScaleX());
        double alfaY = Math.abs(((Graphics2D) g).getTransform().getScaleY());
        double betaX = Math.abs(((Graphics2D) g).getTransform().getShearX());
        double betaY = Math.abs(((Graphics2D) g).getTransform().getShearY());

        if (alfaX < alfaY) {
          alfaX = alfaY;
        }
        if (betaX < betaY) {
          betaX = betaY;
        }
        if (alfaX < betaX) {
          alfaX = betaX;
        }

        if (_pointSizeLimit > 0) {
          if (df.getSize() * Math.abs(scaleX * alfaX) < _pointSizeLimit) {
            return null;
          }
        }
      }

      // Each call takes a new sizer: the cache key keeps it, so a key keeps the transform it was made for.
      fs = new FontSizer();
      (((FontSizer) fs)).reset();
      (((FontSizer) fs)).rotate(getFontRotation());

      (((FontSizer) fs)).scale(Math.abs(scaleX + 0.005),
              Math.abs(scaleY + 0.005));

      fontData = new FontData(fs, df);

      f = (Font) fontCache.get(fontData);
    }

    // When java2 is false no key is built, and the base font is returned unchanged.
    if (f == null) {
      if (java2) {
        f = ((FontSizer) fs).deriveFont(df);

        fontCache.put(fontData, f);

        numFonts++;
      } else {
        f = df;
      }
    }

    return f;
  }

  public void setPointSizeLimit(int pointSizeLimit) {
    _pointSizeLimit = pointSizeLimit;
  }

  public int getPointSizeLimit() {
    return _pointSizeLimit;
  }

  public String getText() {
    return _string;
  }

  public void setText(String s) {
    _string = s;
  }

  /**
   * Inverse-projects the original anchor from the source projection and projects it into the
   * target. Reusing temp as output is fine because inputs are read first; resetting makes the next
   * updateBounds start from the new anchor.
   */
  public void reProject(LxGisProjection lgpFrom, LxGisProjection lgpTo) {
    Point2D.Double temp = new Point2D.Double();

    lgpFrom.inverseProject(_xoriginal, _yoriginal, temp);
    lgpTo.project(temp.getX(), temp.getY(), temp);

    _xoriginal = temp.getX();
    _yoriginal = temp.getY();

    resetBounds();
  }

}
