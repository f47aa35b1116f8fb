package com.gardaria.example;

import com.gardaria.gis.LxGisData;
import com.gardaria.gis.LxGisGroup;
import com.gardaria.gis.LxGisLayer;
import com.gardaria.gis.LxGisPoint;
import com.gardaria.gis.LxGisPolyline;
import com.gardaria.gis.LxGisText;
import com.gardaria.gis.LxGisTransformation;
import com.gardaria.gis.LxGisWorldBounds;
import com.gardaria.gis.jloox.LxGisLxOverview;
import com.gardaria.gis.jloox.LxGisLxView;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLink;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.layout.LxCircularLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A small map under a graph: five stations joined by links, laid out on a circle over the map,
 * in a map view inside a scroll pane, with an overview beside it.
 */
public class MapWithGraph {
  public static void main(String[] args) {
    SwingUtilities.invokeLater(MapWithGraph::show);
  }

  static void show() {
    // The map, in kilometres with y up: land, a river and two towns.
    LxGisData map = new LxGisData(6, new LxGisWorldBounds.Double(0, 0, 400, 300), 3, 1, 8);
    int land = layer(map, "land", new Color(215, 235, 200));
    int river = layer(map, "river", new Color(60, 120, 220));
    int towns = layer(map, "towns", Color.darkGray);
    map.addObject(new LxGisPolyline.Double(new double[] {10, 390, 370, 200, 30},
                                           new double[] {20, 10, 280, 290, 250}, LxGisPolyline.FILLED_POLY), land, 0);
    map.addObject(new LxGisPolyline.Double(new double[] {20, 120, 210, 300, 380},
                                           new double[] {150, 170, 130, 160, 120}, LxGisPolyline.OPENED_POLY), river, 0);
    map.addObject(new LxGisPoint.Double(120, 220), towns, 0);
    map.addObject(new LxGisText(126, 222, "North Town"), towns, 0);
    map.addObject(new LxGisPoint.Double(290, 70), towns, 0);
    map.addObject(new LxGisText(296, 72, "South Town"), towns, 0);

    // The view shows one kilometre as two pixels at zoom 1, north up.
    LxGisLxView view = new LxGisLxView();
    view.setData(map);
    LxGisTransformation t = new LxGisTransformation(2, 0, 0);
    t.setScaleY(-2);
    t.setTextScaleX(2);
    t.setTextScaleY(-2);
    t.setDoubleScreenOffsetY(600);
    view.setTransformation(t);

    // The graph: five stations joined in a ring (links under the stations), laid out on a circle.
    LxGraph graph = new LxGraph();
    view.setGraph(graph);
    LxCircularLayout layout = new LxCircularLayout(graph, new Rectangle2D.Double(150, 120, 500, 360));
    layout.setVisible(false);
    LxRectangle[] stations = new LxRectangle[5];
    for (int i = 0; i < stations.length; i++) {
      stations[i] = new LxRectangle(graph, new Rectangle2D.Double(0, 0, 40, 24));
      stations[i].setPaint(new Color(255, 200, 80));
      stations[i].setLineColor(Color.black);
      layout.add(stations[i]);
    }
    for (int i = 0; i < stations.length; i++)
      graph.add(new LxLink(null, stations[i], stations[(i + 1) % stations.length]), 0);
    layout.run();

    LxGisLxOverview overview = new LxGisLxOverview();
    overview.setPreferredSize(new Dimension(200, 150));
    overview.setAutoFitView(true);
    overview.setView(view);

    JScrollPane scroll = new JScrollPane(view);
    scroll.setPreferredSize(new Dimension(500, 400));
    JFrame frame = new JFrame("Map with graph");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(scroll, BorderLayout.CENTER);
    frame.getContentPane().add(overview, BorderLayout.EAST);
    frame.pack();
    frame.setVisible(true);
  }

  static int layer(LxGisData map, String name, Color color) {
    LxGisLayer layer = new LxGisLayer(name, 1);
    layer.addGroup(new LxGisGroup(color));
    return map.addLayer(layer);
  }
}
