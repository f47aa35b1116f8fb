package com.gardaria.jloox;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A component drawn with graphic attributes: line colour, fill paint (null
 * for none), line thickness, dashes (null for a solid line) and transparency
 * (0 opaque to 1 invisible).
 **/
public class LxElement extends LxComponent {

  /** How far from a line, in graph units, a point still hits it. */
  private static final float HIT_WIDTH = 4;

  private Color _lineColor = Color.black;

  private Paint _paint;

  private float _lineThickness = 1;

  private float[] _lineDashes;

  private float _transparency;

  public LxElement() {
  }

  public Color getLineColor() {
    return _lineColor;
  }

  public void setLineColor(Color c) {
    _lineColor = c;
    _changed();
  }

  public Paint getPaint() {
    return _paint;
  }

  public void setPaint(Paint p) {
    _paint = p;
    _changed();
  }

  public float getLineThickness() {
    return _lineThickness;
  }

  public void setLineThickness(float t) {
    Rectangle2D r = getStrokedBounds2D();
    _lineThickness = t;
    fireComponentMorphed(r);
  }

  public float[] getLineDashes() {
    return _lineDashes;
  }

  public void setLineDashes(float[] d) {
    _lineDashes = d;
    _changed();
  }

  public float getTransparency() {
    return _transparency;
  }

  public void setTransparency(float t) {
    _transparency = t;
    _changed();
  }

  /** Returns a new style holding the attributes of the element. */
  public LxAbstractStyle getStyle() {
    LxAbstractStyle s = new LxStyle();
    s.setLineColor(_lineColor);
    s.setPaint(_paint);
    s.setLineThickness(_lineThickness);
    s.setLineDashes(_lineDashes);
    s.setTransparency(_transparency);
    return s;
  }

  /** Fills the shape when there is a paint, then draws its line. */
  public void paint(Graphics2D g) {
    _paintShape(g, getShape(), true);
  }

  /** Tells whether (x,y) lies near the line, or inside when there is a paint. */
  public boolean contains(double x, double y) {
    return _hits(getShape(), x, y, _paint != null);
  }

  /** Returns the bounds grown by what the line (and arrow heads) cover. */
  public Rectangle2D getStrokedBounds2D() {
    Rectangle2D r = getBounds2D();
    double m = _lineThickness / 2 + ((this instanceof LxArrowElement) ? 4 : 0);
    r.setRect(r.getX() - m, r.getY() - m, r.getWidth() + 2 * m, r.getHeight() + 2 * m);
    return r;
  }

  /** Tells the views that the element changed from the old stroked bounds. */
  public void fireComponentMorphed(Rectangle2D oldBounds) {
    _changed();
  }

  /**
   * Gives the element the default attributes of the graph; the graph holds
   * none besides the line arrow, which arrowed elements take.
   **/
  protected void applyAttributes(LxAbstractGraph graph) {
  }

  /** Called by subclass constructors once they are set up. */
  void _postInitialize() {
  }

  /** Returns the stroke of the line, its width and dashes divided by scale. */
  BasicStroke _getStroke(double scale) {
    float w = (float) (_lineThickness / scale);
    if (_lineDashes == null) {
      return new BasicStroke(w);
    }
    float[] d = new float[_lineDashes.length];
    for (int i = 0; i < d.length; i++) {
      d[i] = (float) (_lineDashes[i] / scale);
    }
    return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, d, 0);
  }

  /**
   * Fills the shape with the paint (when fill is set and there is one), then
   * draws its line; when the view asks lines not to follow the zoom
   * (LxAbstractView.KEY_ZOOM_LINES false), the line keeps its width in pixels.
   **/
  void _paintShape(Graphics2D g, Shape s, boolean fill) {
    if (_transparency > 0) {
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
          Math.max(0, 1 - _transparency)));
    }
    if (fill && _paint != null) {
      g.setPaint(_paint);
      g.fill(s);
    }
    if (_lineColor != null) {
      g.setColor(_lineColor);
      double scale = 1;
      if (Boolean.FALSE.equals(g.getRenderingHint(LxAbstractView.KEY_ZOOM_LINES))
          && g.getTransform().getScaleX() > 0) {
        scale = g.getTransform().getScaleX();
      }
      g.setStroke(_getStroke(scale));
      g.draw(s);
    }
  }

  /** Tells whether (x,y) lies near the line of the shape, or inside it when inside is set. */
  boolean _hits(Shape s, double x, double y, boolean inside) {
    if (inside && s.contains(x, y)) {
      return true;
    }
    return new BasicStroke(Math.max(_lineThickness, HIT_WIDTH)).createStrokedShape(s).contains(x, y);
  }

  /** Writes the element; of the paints, those that Lx made are kept. */
  public void saveAsJLX(OutputStream out) throws IOException {
    super.saveAsJLX(out);
    _writeColor(out, _lineColor);
    _writePaint(out, _paint);
    LxSaveUtils.writeDouble(out, _lineThickness);
    double[] d = null;
    if (_lineDashes != null) {
      d = new double[_lineDashes.length];
      for (int i = 0; i < d.length; i++) {
        d[i] = _lineDashes[i];
      }
    }
    LxSaveUtils.writeDoubleArray(out, d);
    LxSaveUtils.writeDouble(out, _transparency);
    LxSaveUtils.writeEndOfPart(out);
  }

  public void readFromJLX(InputStream in, String version) throws IOException {
    super.readFromJLX(in, version);
    _lineColor = _readColor(in);
    _paint = _readPaint(in);
    _lineThickness = (float) LxSaveUtils.readDouble(in);
    double[] d = LxSaveUtils.readDoubleArray(in, 0);
    _lineDashes = null;
    if (d != null) {
      _lineDashes = new float[d.length];
      for (int i = 0; i < d.length; i++) {
        _lineDashes[i] = (float) d[i];
      }
    }
    _transparency = (float) LxSaveUtils.readDouble(in);
    LxSaveUtils.readEndOfPart(in);
  }

  /** Writes a colour, or none. */
  private static void _writeColor(OutputStream out, Color c) throws IOException {
    LxSaveUtils.writeBoolean(out, c != null);
    LxSaveUtils.writeInt(out, (c == null) ? 0 : c.getRGB());
  }

  private static Color _readColor(InputStream in) throws IOException {
    boolean some = LxSaveUtils.readBoolean(in);
    int rgb = LxSaveUtils.readInt(in);
    return some ? new Color(rgb, true) : null;
  }

  /**
   * Writes the paint as a fill code (HATCH_FILL for any pattern), then what
   * rebuilds it through Lx; a paint that Lx did not make is written as NO_FILL.
   **/
  private static void _writePaint(OutputStream out, Paint p) throws IOException {
    if (p instanceof Color) {
      LxSaveUtils.writeInt(out, Lx.FILL_FILL);
      _writeColor(out, (Color) p);
    } else if (p instanceof Lx.JLooxPatternPaint) {
      Lx.JLooxPatternPaint pattern = (Lx.JLooxPatternPaint) p;
      LxSaveUtils.writeInt(out, Lx.HATCH_FILL);
      LxSaveUtils.writeInt(out, pattern._index);
      _writeColor(out, pattern._fg);
      _writeColor(out, pattern._bg);
    } else if (p instanceof Lx.JLooxTexturePaint) {
      LxSaveUtils.writeInt(out, Lx.BITMAP_FILL);
      LxSaveUtils.writeString(out, ((Lx.JLooxTexturePaint) p)._image.toString());
    } else if (p instanceof Lx.JLooxGradientPaint || p instanceof Lx.JLooxRadialGradientPaint) {
      Lx.GradientInfo info = (p instanceof Lx.JLooxGradientPaint) ? ((Lx.JLooxGradientPaint) p)._info
          : ((Lx.JLooxRadialGradientPaint) p)._info;
      LxSaveUtils.writeInt(out, Lx.GRADIENT_FILL);
      LxSaveUtils.writeInt(out, info._type);
      _writeColor(out, info._color1);
      _writeColor(out, info._color2);
      LxSaveUtils.writeDoubleArray(out, new double[] { info._p1.getX(), info._p1.getY(), info._p2.getX(), info._p2.getY() });
    } else {
      LxSaveUtils.writeInt(out, Lx.NO_FILL);
    }
  }

  private static Paint _readPaint(InputStream in) throws IOException {
    switch (LxSaveUtils.readInt(in)) {
    case Lx.FILL_FILL:
      return _readColor(in);
    case Lx.HATCH_FILL:
      Image pattern = Lx.getFillPatternImage(LxSaveUtils.readInt(in));
      Color fg = _readColor(in);
      return Lx.getFillPatternPaint(pattern, fg, _readColor(in));
    case Lx.BITMAP_FILL:
      return Lx.getFillPatternPaint(Lx.getImage(new URL(LxSaveUtils.readString(in))), null, null);
    case Lx.GRADIENT_FILL:
      int type = LxSaveUtils.readInt(in);
      Color c1 = _readColor(in);
      Color c2 = _readColor(in);
      double[] p = LxSaveUtils.readDoubleArray(in, 4);
      Lx.GradientInfo info = new Lx.GradientInfo(type, c1, new Point2D.Double(p[0], p[1]), c2, new Point2D.Double(p[2], p[3]));
      return (type == 0) ? Lx._getGradientPaint(info) : Lx._getRadialGradientPaint(info);
    default:
      return null;
    }
  }
}
// end of class
