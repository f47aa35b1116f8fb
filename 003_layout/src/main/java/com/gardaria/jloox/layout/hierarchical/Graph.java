package com.gardaria.jloox.layout.hierarchical;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Vector;

/**
 * The directed graph a hierarchical layout works on: the components are its nodes and each link
 * is an edge from the component of its first handle to the component of its second one.
 * Hierarchical.compute places the nodes in a top-to-bottom frame, where y runs across the layers
 * and x along them; adjustObjects turns that frame to the chosen direction and moves the components.
 */
public class Graph {

  /** A node: a component, or a dummy (no component) where a link crosses a layer. */
  static class Node {
    LxComponent component;
    /** Extent along the layer (w) and across it (h), in the top-to-bottom frame. */
    double w, h;
    /** The nodes the links of this node lead to. */
    Vector out = new Vector();
    /** Neighbours in the layer above and in the layer below. */
    Vector up = new Vector(), down = new Vector();
    /** state: 0 unvisited, 1 on the search path, 2 done. */
    int layer, state, pos;
    double x, y, key;
  }

  /** 0 top to bottom, 1 bottom to top, 2 left to right, 3 right to left. */
  final int direction;
  final boolean straightenPaths;
  Node[] nodes;
  Node root;

  /**
   * @param direction 0 top to bottom, 1 bottom to top, 2 left to right, 3 right to left
   * @param straightenPaths whether nodes are moved under their predecessors so links run straight
   */
  public Graph(int direction, boolean straightenPaths) {
    this.direction = direction;
    this.straightenPaths = straightenPaths;
  }

  /**
   * Builds the nodes from the components (links among them are skipped) and the edges from the
   * links; links may be null, and links with an end outside the components are ignored. leafs is
   * not used. root, which may be null, is the node the layers start from.
   */
  public void initAlgorithm(LxComponent[] components, LxAbstractLink[] links, Vector leafs,
                            LxComponent root) {
    boolean across = direction == 2 || direction == 3;
    HashMap map = new HashMap();
    Vector v = new Vector();
    for (int i = 0; i < components.length; i++) {
      LxComponent c = components[i];
      if (c instanceof LxAbstractLink)
        continue;
      Node n = new Node();
      n.component = c;
      n.w = across ? c.getHeight() : c.getWidth();
      n.h = across ? c.getWidth() : c.getHeight();
      map.put(c, n);
      v.add(n);
    }
    nodes = (Node[]) v.toArray(new Node[v.size()]);
    if (links != null)
      for (int i = 0; i < links.length; i++) {
        Node a = (Node) map.get(links[i].getHandle1().getComponent());
        Node b = (Node) map.get(links[i].getHandle2().getComponent());
        if (a != null && b != null && a != b)
          a.out.add(b);
      }
    this.root = (Node) map.get(root);
  }

  /**
   * Moves the components to the places compute gave them, turned to the direction. With
   * alignment 1 the drawing is centred in box; otherwise its upper left corner is set h to the
   * right of and v below the box's upper left corner.
   */
  public void adjustObjects(Rectangle2D box, int alignment, double h, double v, Vector leafs) {
    double[] sx = new double[nodes.length];
    double[] sy = new double[nodes.length];
    double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
    double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < nodes.length; i++) {
      Node n = nodes[i];
      switch (direction) {
        case 1: sx[i] = n.x; sy[i] = -n.y; break;
        case 2: sx[i] = n.y; sy[i] = n.x; break;
        case 3: sx[i] = -n.y; sy[i] = n.x; break;
        default: sx[i] = n.x; sy[i] = n.y;
      }
      double w = 0.5 * n.component.getWidth(), hh = 0.5 * n.component.getHeight();
      minX = Math.min(minX, sx[i] - w);
      maxX = Math.max(maxX, sx[i] + w);
      minY = Math.min(minY, sy[i] - hh);
      maxY = Math.max(maxY, sy[i] + hh);
    }
    double dx, dy;
    if (alignment == 1) {
      dx = box.getCenterX() - 0.5 * (minX + maxX);
      dy = box.getCenterY() - 0.5 * (minY + maxY);
    } else {
      dx = box.getX() + h - minX;
      dy = box.getY() + v - minY;
    }
    for (int i = 0; i < nodes.length; i++)
      nodes[i].component.setCenter(sx[i] + dx, sy[i] + dy);
  }
}
