package com.gardaria.jloox;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Reads and writes the parts of the JLX format, the package's own binary
 * format: ints, doubles, booleans, strings and double arrays as
 * DataOutputStream writes them, end-of-part marks that a reader checks, and
 * references to other components of the graph (their index in it).
 * <p>
 * While a graph is read, components that refer to others add a
 * PostProcessing; these run once every component is in the graph.
 **/
public final class LxSaveUtils {

  /** The mark that ends a part. */
  private static final int END_OF_PART = 0x4a4c5845;

  /** The post-processings of the graph being read. */
  private static Vector _postProcessings = new Vector();

  private LxSaveUtils() {
  }

  /** Work done after the whole graph is read. */
  public static abstract class PostProcessing {
    public abstract void run() throws IOException;
  }

  public static void addPostProcessing(PostProcessing p) {
    _postProcessings.add(p);
  }

  public static int readInt(InputStream in) throws IOException {
    return new DataInputStream(in).readInt();
  }

  public static double readDouble(InputStream in) throws IOException {
    return new DataInputStream(in).readDouble();
  }

  public static boolean readBoolean(InputStream in) throws IOException {
    return new DataInputStream(in).readBoolean();
  }

  /** Reads a string, which may be null. */
  public static String readString(InputStream in) throws IOException {
    return readBoolean(in) ? new DataInputStream(in).readUTF() : null;
  }

  /** @exception IOException if the stream is not at an end of part */
  public static void readEndOfPart(InputStream in) throws IOException {
    if (readInt(in) != END_OF_PART) {
      throw new IOException("JLX: end of part expected");
    }
  }

  /** Reads a reference written by writeReference (null for none). */
  public static String readReference(InputStream in) throws IOException {
    return readString(in);
  }

  /**
   * Reads a double array, which may be null.
   * 
   * @param length
   *          the expected length, or 0 for any
   **/
  public static double[] readDoubleArray(InputStream in, int length) throws IOException {
    int n = readInt(in);
    if (n < 0) {
      return null;
    }
    if (length > 0 && n != length) {
      throw new IOException("JLX: " + length + " values expected, not " + n);
    }
    double[] a = new double[n];
    for (int i = 0; i < n; i++) {
      a[i] = readDouble(in);
    }
    return a;
  }

  public static void writeInt(OutputStream out, int v) throws IOException {
    new DataOutputStream(out).writeInt(v);
  }

  public static void writeDouble(OutputStream out, double v) throws IOException {
    new DataOutputStream(out).writeDouble(v);
  }

  public static void writeBoolean(OutputStream out, boolean v) throws IOException {
    new DataOutputStream(out).writeBoolean(v);
  }

  public static void writeString(OutputStream out, String s) throws IOException {
    writeBoolean(out, s != null);
    if (s != null) {
      new DataOutputStream(out).writeUTF(s);
    }
  }

  public static void writeEndOfPart(OutputStream out) throws IOException {
    writeInt(out, END_OF_PART);
  }

  /** Writes a reference to the component (none when it is null or in no graph). */
  public static void writeReference(OutputStream out, LxComponent c) throws IOException {
    LxAbstractGraph g = (c == null) ? null : c.getGraph();
    writeString(out, (g == null) ? null : String.valueOf(g._indexOf(c)));
  }

  public static void writeDoubleArray(OutputStream out, double[] a) throws IOException {
    writeInt(out, (a == null) ? -1 : a.length);
    for (int i = 0; a != null && i < a.length; i++) {
      writeDouble(out, a[i]);
    }
  }

  /** Returns the component of the graph the reference names, or null. */
  public static LxComponent getComponentByReference(LxAbstractGraph graph, String ref) {
    if (graph == null || ref == null) {
      return null;
    }
    LxComponent[] all = graph.getComponents();
    int i = Integer.parseInt(ref);
    return (i >= 0 && i < all.length) ? all[i] : null;
  }

  /** Starts reading a graph; returns what finishReading must restore. */
  static Vector _startReading() {
    Vector saved = _postProcessings;
    _postProcessings = new Vector();
    return saved;
  }

  /** Runs the post-processings added since _startReading. */
  static void _runPostProcessings() throws IOException {
    for (int i = 0; i < _postProcessings.size(); i++) {
      ((PostProcessing) _postProcessings.get(i)).run();
    }
  }

  static void _finishReading(Vector saved) {
    _postProcessings = saved;
  }
}
// end of class
