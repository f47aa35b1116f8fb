package com.gardaria.jloox.layout.hierarchical;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * A layered layout of a Graph, in its top-to-bottom frame: the layers follow the links from the
 * root, the order within each layer is chosen to cross fewer links, and the nodes are then placed
 * with the spacings.
 */
public class Hierarchical {

  /** Between two layers (V) and between two nodes of a layer (H). */
  private double _vSpacing = 10, _hSpacing = 10;

  public void setVSpacing(double v) {
    _vSpacing = v;
  }

  public void setHSpacing(double h) {
    _hSpacing = h;
  }

  /**
   * Lays the graph out. Returns null, or a message when the graph has fewer than two nodes, or has
   * a cycle and no root. With a root, a link that closes a cycle is left out of the layering.
   */
  public String compute(Graph g) {
    Graph.Node[] nodes = g.nodes;
    if (nodes.length < 2)
      return "A hierarchical layout must have at least two nodes.";

    // Depth first from the root, then from the nodes not reached yet. order gets the nodes so that
    // every kept link goes forward, pre the nodes in the order they were reached.
    Vector order = new Vector(), pre = new Vector();
    boolean cycles = g.root != null && visit(g.root, order, pre);
    for (int i = 0; i < nodes.length; i++)
      if (nodes[i].state == 0)
        cycles |= visit(nodes[i], order, pre);
    if (cycles && g.root == null)
      return "The graph contains cycles.";

    // Longest path layering: each node lies one layer below the lowest of its predecessors.
    for (int i = 0; i < order.size(); i++) {
      Graph.Node n = (Graph.Node) order.get(i);
      for (int j = 0; j < n.down.size(); j++) {
        Graph.Node m = (Graph.Node) n.down.get(j);
        m.layer = Math.max(m.layer, n.layer + 1);
      }
    }

    // The layers; a link that spans several layers gets a dummy node in each layer it crosses.
    Vector layers = new Vector();
    for (int i = 0; i < pre.size(); i++) {
      Graph.Node n = (Graph.Node) pre.get(i);
      addToLayer(layers, n);
      Vector down = n.down;
      n.down = new Vector();
      for (int j = 0; j < down.size(); j++) {
        Graph.Node m = (Graph.Node) down.get(j), a = n;
        while (m.layer > a.layer + 1) {
          Graph.Node d = new Graph.Node();
          d.layer = a.layer + 1;
          addToLayer(layers, d);
          connect(a, d);
          a = d;
        }
        connect(a, m);
      }
    }
    Vector[] l = (Vector[]) layers.toArray(new Vector[layers.size()]);

    // Barycentre sweeps down and up; the order with the fewest crossings is kept.
    number(l);
    int best = crossings(l);
    Vector[] bestOrder = copy(l);
    for (int pass = 0; pass < 8 && best > 0; pass++) {
      for (int i = 1; i < l.length; i++)
        sort(l[i], true);
      for (int i = l.length - 2; i >= 0; i--)
        sort(l[i], false);
      int c = crossings(l);
      if (c < best) {
        best = c;
        bestOrder = copy(l);
      }
    }
    l = bestOrder;

    // Coordinates: layers _vSpacing apart, nodes _hSpacing apart along each layer.
    double top = 0, widest = 0;
    double[] widths = new double[l.length];
    for (int i = 0; i < l.length; i++) {
      double band = 0, cursor = 0;
      for (int j = 0; j < l[i].size(); j++) {
        Graph.Node n = (Graph.Node) l[i].get(j);
        band = Math.max(band, n.h);
        n.x = cursor + 0.5 * n.w;
        cursor += n.w + _hSpacing;
      }
      for (int j = 0; j < l[i].size(); j++)
        ((Graph.Node) l[i].get(j)).y = top + 0.5 * band;
      top += band + _vSpacing;
      widths[i] = cursor - _hSpacing;
      widest = Math.max(widest, widths[i]);
    }
    for (int i = 0; i < l.length; i++) {
      // each layer centred on the widest one
      for (int j = 0; j < l[i].size(); j++)
        ((Graph.Node) l[i].get(j)).x += 0.5 * (widest - widths[i]);
      if (g.straightenPaths && i > 0) {
        // each node as near the mean of its predecessors as the spacing allows
        for (int j = 0; j < l[i].size(); j++) {
          Graph.Node n = (Graph.Node) l[i].get(j);
          if (!n.up.isEmpty()) {
            n.x = 0;
            for (int k = 0; k < n.up.size(); k++)
              n.x += ((Graph.Node) n.up.get(k)).x / n.up.size();
          }
        }
        place(l[i]);
      }
    }
    return null;
  }

  /**
   * Moves the nodes of a layer, in their order and _hSpacing apart at least, so that the sum of
   * the squares of their moves from the wanted places (their x) is the least: neighbours that
   * would come too close are joined in a block, placed at the mean of what its nodes want.
   */
  private void place(Vector layer) {
    int n = layer.size(), top = -1;
    int[] start = new int[n], count = new int[n];
    double[] sum = new double[n], off = new double[n];
    for (int i = 0; i < n; i++) {
      top++;
      start[top] = i;
      count[top] = 1;
      sum[top] = ((Graph.Node) layer.get(i)).x;
      while (top > 0) {
        Graph.Node last = (Graph.Node) layer.get(start[top] - 1);
        Graph.Node first = (Graph.Node) layer.get(start[top]);
        double gap = off[start[top] - 1] + 0.5 * (last.w + first.w) + _hSpacing;
        if (sum[top - 1] / count[top - 1] + gap <= sum[top] / count[top])
          break;
        for (int j = start[top]; j <= i; j++)
          off[j] += gap;
        sum[top - 1] += sum[top] - gap * count[top];
        count[top - 1] += count[top];
        top--;
      }
    }
    for (int b = 0; b <= top; b++)
      for (int j = start[b]; j < (b < top ? start[b + 1] : n); j++)
        ((Graph.Node) layer.get(j)).x = sum[b] / count[b] + off[j];
  }

  /** Depth-first search; answers whether a link leads back into the search path (a cycle). */
  private boolean visit(Graph.Node n, Vector order, Vector pre) {
    boolean cycles = false;
    n.state = 1;
    pre.add(n);
    for (int i = 0; i < n.out.size(); i++) {
      Graph.Node m = (Graph.Node) n.out.get(i);
      if (m.state == 1) {
        cycles = true;
        continue;
      }
      n.down.add(m);
      if (m.state == 0)
        cycles |= visit(m, order, pre);
    }
    n.state = 2;
    order.add(0, n);
    return cycles;
  }

  private static void addToLayer(Vector layers, Graph.Node n) {
    while (layers.size() <= n.layer)
      layers.add(new Vector());
    ((Vector) layers.get(n.layer)).add(n);
  }

  private static void connect(Graph.Node a, Graph.Node b) {
    a.down.add(b);
    b.up.add(a);
  }

  private static void number(Vector[] l) {
    for (int i = 0; i < l.length; i++)
      number(l[i]);
  }

  private static void number(Vector layer) {
    for (int j = 0; j < layer.size(); j++)
      ((Graph.Node) layer.get(j)).pos = j;
  }

  private static Vector[] copy(Vector[] l) {
    Vector[] c = new Vector[l.length];
    for (int i = 0; i < l.length; i++)
      c[i] = new Vector(l[i]);
    return c;
  }

  /** Orders a layer by the mean position of each node's neighbours above (up) or below. */
  private static void sort(Vector layer, boolean up) {
    for (int j = 0; j < layer.size(); j++) {
      Graph.Node n = (Graph.Node) layer.get(j);
      Vector nb = up ? n.up : n.down;
      n.key = n.pos;
      if (!nb.isEmpty()) {
        n.key = 0;
        for (int k = 0; k < nb.size(); k++)
          n.key += ((Graph.Node) nb.get(k)).pos;
        n.key /= nb.size();
      }
    }
    Collections.sort(layer, new Comparator() {
      public int compare(Object a, Object b) {
        return Double.compare(((Graph.Node) a).key, ((Graph.Node) b).key);
      }
    });
    number(layer);
  }

  /** Counts the pairs of links that cross between neighbouring layers. */
  private static int crossings(Vector[] l) {
    int count = 0;
    for (int i = 0; i + 1 < l.length; i++) {
      Vector from = new Vector(), to = new Vector();
      for (int j = 0; j < l[i].size(); j++) {
        Graph.Node n = (Graph.Node) l[i].get(j);
        for (int k = 0; k < n.down.size(); k++) {
          from.add(Integer.valueOf(n.pos));
          to.add(Integer.valueOf(((Graph.Node) n.down.get(k)).pos));
        }
      }
      for (int a = 0; a < from.size(); a++)
        for (int b = 0; b < a; b++) {
          int df = ((Integer) from.get(a)).compareTo((Integer) from.get(b));
          int dt = ((Integer) to.get(a)).compareTo((Integer) to.get(b));
          if (df * dt < 0)
            count++;
        }
    }
    return count;
  }
}
