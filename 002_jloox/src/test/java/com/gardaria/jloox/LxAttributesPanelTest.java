/*
 * Drives the attributes panel through its Swing widgets as a user would. Modal color and file
 * choosers are answered by a polling timer. Each attribute is checked in the panel's getters, its
 * style and the listener log. setStyle fills the widgets from a component without notifying
 * listeners. The Lx helpers are also checked for how they classify and rebuild paints.
 */
package com.gardaria.jloox;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import javax.swing.*;
import org.junit.Test;

public class LxAttributesPanelTest {

  /**
   * The log is shared by every test, so each test clears it before the steps it checks.
   */
  static final StringBuilder log = new StringBuilder();

  static final LxAttributesListener REC = new LxAttributesListener() {
    public void apply(LxAttributesPanel p, int code) { log.append("apply" + code + " "); }
    public void lineColorChanged(LxAttributesPanel p) { log.append("color "); }
    public void lineDashesChanged(LxAttributesPanel p) { log.append("dashes "); }
    public void lineThicknessChanged(LxAttributesPanel p) { log.append("thickness "); }
    public void paintChanged(LxAttributesPanel p) { log.append("paint "); }
    public void transparencyChanged(LxAttributesPanel p) { log.append("transparency "); }
    public void lineArrowChanged(LxAttributesPanel p) { log.append("arrow "); }
  };

  /**
   * Searches the tree depth first for the nth component of the type. n is a copy in each call, so
   * matches found inside a child do not lower the count used for later siblings.
   */
  static Component find(Container c, Class type, int n) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k) && n-- == 0) return k;
      Component f = k instanceof Container ? find((Container) k, type, n) : null;
      if (f != null) return f;
    }
    return null;
  }

  /** Part i of the panel's row: colors, fills, thickness, dashes, arrows, transparency. */
  static Container part(LxAttributesPanel p, int i) {
    // The panel's first child holds the parts at even indices, so part i is its child 2*i.
    return (Container) ((Container) p.getComponent(0)).getComponent(2 * i);
  }

  static JComboBox box(LxAttributesPanel p, int part, int n) {
    return (JComboBox) find(part(p, part), JComboBox.class, n);
  }

  /** Answers the next modal dialog that holds a component of the type, as a user would. */
  static void answer(final Class type, final Consumer<Component> act) {
    final Timer t = new Timer(50, null);
    t.addActionListener(e -> {
      for (Window w : Window.getWindows()) {
        Component c = w.isShowing() && w instanceof JDialog ? find((Container) w, type, 0) : null;
        if (c != null) { t.stop(); act.accept(c); }
      }
    });
    t.start();
  }

  /**
   * Button 0 of the first part sets the line color and button 1 sets the fill color. The chooser
   * is confirmed with its default button.
   */
  static void pickColor(LxAttributesPanel p, int button, Color color) {
    answer(JColorChooser.class, c -> {
      ((JColorChooser) c).setColor(color);
      SwingUtilities.getRootPane(c).getDefaultButton().doClick();
    });
    ((JButton) find(part(p, 0), JButton.class, button)).doClick();
  }

  /**
   * Runs the body on the event thread and waits for it. An assertion failure comes back as an
   * exception from invokeAndWait, so the test still fails.
   */
  static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /**
   * The timeout ends the test if a chooser is never answered and the modal dialog blocks.
   */
  @Test(timeout = 60000)
  public void dialogPicksAndAppliesEveryAttribute() throws Exception {
    final File png = File.createTempFile("fill", ".png");
    BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
    // The pixel is read back later as 0xFF00FF00, because getRGB reports an opaque alpha.
    img.setRGB(0, 0, 0x00FF00);
    ImageIO.write(img, "png", png);
    onEdt(() -> {
      JDialog d = LxAttributesPanel.createDialog(null, null);
      try {
        assertEquals("Graphic attributes", d.getTitle());
        d.setVisible(true);
        LxAttributesPanel p = (LxAttributesPanel) d.getContentPane().getComponent(0);
        p.addAttributesListener(REC);
        log.setLength(0);
        pickColor(p, 0, Color.red);
        pickColor(p, 1, Color.yellow);
        assertEquals(Color.red, p.getLineColor());
        JComboBox fills = box(p, 1, 0);
        // In the fill box, index 0 gives no paint and 2 the plain fill color. Index 3 gives a
        // hatch pattern and 4 a gradient from the fill color to the line color. Index 5 is a
        // radial gradient and 6 an image texture picked from a file.
        fills.setSelectedIndex(2);
        assertEquals(Color.yellow, p.getPaint());
        fills.setSelectedIndex(0);
        assertNull(p.getPaint());
        fills.setSelectedIndex(3);
        assertEquals(Lx.HATCH_FILL, Lx.getFillPattern(p.getPaint()));
        BufferedImage tile = ((TexturePaint) p.getPaint()).getImage();
        // The hatch draws the line color (red) as foreground and the fill color (yellow) as
        // background. Pixel (7,0) is on the stroke and (0,0) is not.
        assertEquals(Color.red.getRGB(), tile.getRGB(7, 0)); // pattern 0 is "/"
        assertEquals(Color.yellow.getRGB(), tile.getRGB(0, 0));
        fills.setSelectedIndex(4);
        GradientPaint gp = (GradientPaint) p.getPaint();
        assertEquals(Color.yellow, gp.getColor1());
        assertEquals(Color.red, gp.getColor2());
        // Selecting index 6 opens a modal file chooser, so the answer is queued before the
        // selection.
        answer(JFileChooser.class, c -> {
          ((JFileChooser) c).setSelectedFile(png);
          ((JFileChooser) c).approveSelection();
        });
        fills.setSelectedIndex(6);
        Lx.JLooxTexturePaint tp = (Lx.JLooxTexturePaint) p.getPaint();
        // The texture keeps the file's URL as well as the loaded image.
        assertEquals(png.toURI().toString(), tp._image.toString());
        assertEquals(0xFF00FF00, tp.getImage().getRGB(0, 0));
        ((JSpinner) find(part(p, 2), JSpinner.class, 0)).setValue(3.0);
        box(p, 3, 0).setSelectedIndex(1);
        box(p, 4, 0).setSelectedIndex(6);
        ((JSlider) find(part(p, 5), JSlider.class, 0)).setValue(40);
        // Each change is reported once, in the order it was made.
        assertEquals("color paint paint paint paint paint thickness dashes arrow transparency ", log.toString());
        LxAbstractStyle s = p.getStyle();
        assertEquals(Color.red, s.getLineColor());
        assertSame(tp, s.getPaint());
        assertEquals(3f, s.getLineThickness(), 0);
        assertNotNull(s.getLineDashes());
        assertEquals(0.4f, s.getTransparency(), 1e-6);
        assertEquals(7, p.getLineArrow());
        log.setLength(0);
        ((JButton) find((Container) p.getComponent(1), JButton.class, 1)).doClick(); // Apply All
        assertEquals("apply240 color dashes thickness paint transparency arrow apply241 ", log.toString());
        ((JButton) find((Container) p.getComponent(1), JButton.class, 0)).doClick(); // Close
        assertFalse(d.isVisible());
      } finally {
        // Runs whether or not an assertion failed, so neither the dialog nor the temporary file
        // outlives the test.
        d.dispose();
        png.delete();
      }
    });
  }

  @Test
  public void setStyleShowsAComponentWithoutTellingListeners() throws Exception {
    onEdt(() -> {
      LxAttributesPanel p = new LxAttributesPanel();
      p.addAttributesListener(REC);
      log.setLength(0);
      LxLine line = new LxLine();
      line.setLineColor(Color.blue);
      line.setPaint(Lx.getFillPatternPaint(Lx.getFillPatternImage(1), Color.blue, Color.green));
      line.setLineThickness(2.5f);
      line.setLineDashes(new float[] { 1, 2 });
      line.setTransparency(0.25f);
      line.setLineArrow(12);
      // Arrow code 12 maps to box index 8. The pattern paint selects hatch (3) with pattern 1, and
      // its green background shows at pixel (1,0).
      p.setStyle(line);
      assertEquals(12, p.getLineArrow());
      assertEquals(8, box(p, 4, 0).getSelectedIndex());
      assertEquals(Color.blue, p.getLineColor());
      assertEquals(3, box(p, 1, 0).getSelectedIndex());
      assertEquals(1, box(p, 1, 1).getSelectedIndex());
      assertEquals(Color.green.getRGB(), ((TexturePaint) p.getPaint()).getImage().getRGB(1, 0));
      assertEquals(2.5f, p.getLineThickness(), 0);
      assertArrayEquals(new float[] { 1, 2 }, p.getLineDashes(), 0);
      assertEquals(0.25f, p.getTransparency(), 0);
      // a radial gradient keeps its info; a pattern with no background is the line fill
      Lx.GradientInfo info = new Lx.GradientInfo(1, Color.white, new Point2D.Double(5, 5), Color.black,
          new Point2D.Double(9, 5));
      // The panel keeps the same GradientInfo object and shows index 5.
      p.setPaint(Lx._getRadialGradientPaint(info));
      assertSame(info, ((Lx.JLooxRadialGradientPaint) p.getPaint())._info);
      assertEquals(5, box(p, 1, 0).getSelectedIndex());
      // A pattern with a null background is treated as a line fill, index 1.
      p.setPaint(Lx.getFillPatternPaint(Lx.getFillPatternImage(0), Color.red, null));
      assertEquals(1, box(p, 1, 0).getSelectedIndex());
      assertEquals(Lx.LINE_FILL, Lx.getFillPattern(p.getPaint()));
      // None of the setStyle or setPaint calls reached the listener.
      assertEquals("", log.toString());
    });
  }

  @Test
  public void lineFillHasNoBackgroundExceptPattern2() throws Exception {
    onEdt(() -> {
      LxAttributesPanel p = new LxAttributesPanel();
      box(p, 1, 0).setSelectedIndex(1);
      // A line fill has no background, so an uncovered pixel is fully transparent (0).
      assertEquals(0, ((TexturePaint) p.getPaint()).getImage().getRGB(0, 0));
      box(p, 1, 1).setSelectedIndex(2);
      // Pattern 2 brings a white background, which makes the paint a hatch rather than a line
      // fill.
      assertEquals(Color.white.getRGB(), ((TexturePaint) p.getPaint()).getImage().getRGB(1, 0));
      assertEquals(Lx.HATCH_FILL, Lx.getFillPattern(p.getPaint()));
    });
  }

  /**
   * Each kind of paint maps to its own fill category, and null maps to NO_FILL.
   */
  @Test
  public void fillPatternClassifiesPaints() throws Exception {
    Lx.GradientInfo info = new Lx.GradientInfo(0, Color.white, new Point2D.Double(), Color.black,
        new Point2D.Double(1, 1));
    BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
    assertEquals(Lx.NO_FILL, Lx.getFillPattern(null));
    assertEquals(Lx.FILL_FILL, Lx.getFillPattern(Color.red));
    assertEquals(Lx.BITMAP_FILL, Lx.getFillPattern(Lx.getFillPatternPaint(img, Color.red, null)));
    assertEquals(Lx.GRADIENT_FILL, Lx.getFillPattern(Lx._getGradientPaint(info)));
    // createTempFile leaves the file empty, so getImage must throw IOException when reading it.
    File bad = File.createTempFile("bad", ".png");
    try {
      Lx.getImage(bad.toURI().toURL());
      fail();
    } catch (java.io.IOException e) {
    } finally {
      bad.delete();
    }
  }
}
