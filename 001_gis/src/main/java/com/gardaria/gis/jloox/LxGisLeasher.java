package com.gardaria.gis.jloox;

import com.gardaria.gis.LxGisViewChangedEvent;
import com.gardaria.gis.LxGisViewChangedListener;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLine;
import com.gardaria.jloox.LxAbstractPolyline;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxAncestorEvent;
import com.gardaria.jloox.LxAncestorListener;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxPathElement;
import com.gardaria.jloox.LxSaveUtils;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * LxGisLeasher leashes components to one another so that their positions
 * follow the zoom-factor of an LxGisLxView. You can leash any number of
 * components with the same leasher.
 * <p>
 * Example:
 * <blockquote><pre>
 * // We have an instance of LxGisLxView in variable view.
 * // We create a leasher to handle all our leashes.
 * LxGisLeasher leasher = new LxGisLeasher(view);
 *
 * // We have two vectors named line1 and line2 which belong to this view's
 * // graph.
 * leasher.leashVectors(line1, line2, 10);
 * </pre></blockquote>
 * Leashing two vectors together keeps a projection distance between them.
 * "10" above is that projection distance in pixels. When the view's
 * zoom-factor grows beyond the factor at which the real distance between the
 * components reaches the projection distance, the components keep their
 * original positions.
 * <p>
 * If the two vectors selected for leashing don't have the same number of
 * points, the {@link LxGisLeasher#leashVectors leashVectors()} method will fail.
 * <p>
 * You can also leash a scalar object to a vector. The scalar object is then
 * kept near the closest point or segment of the vector, while the vector
 * component position is not changed.
 * <p>
 * A "contiguous" function is also provided, accepting two paths. Their
 * nearest extremities are replaced by the middle point between them.
 */
public class LxGisLeasher extends LxAbstractRectangle {
    /**
     * Any change in the ancestor chain re-runs the view search, unless a view was set explicitly.
     */
    private final LxAncestorListener _ancestorListener = new LxAncestorListener() {
        public void ancestorAdded(LxAncestorEvent event) {
            setViewGraph(getGraph());
        }

        public void ancestorMoved(LxAncestorEvent event) {
            setViewGraph(getGraph());
        }

        public void ancestorRemoved(LxAncestorEvent event) {
            setViewGraph(getGraph());
        }
    };
    private final LxGisViewChangedListener _viewListener = new LxGisViewChangedListener() {
        public void viewChanged(LxGisViewChangedEvent event) {
            // Only events with this ID move the components; other view events are ignored.
            if (event.getID() == LxGisViewChangedEvent.ZOOM_FACTOR_CHANGED)
                updatePositions();
        }
    };
    /**
     * Maps each leashed component to its LeashData. A leashVectors pair has two entries, one per
     * component.
     */
    private final Hashtable _leashDatas = new Hashtable();

    private LxGisLxView _view = null;
    /**
     * True once setView receives a non-null view. setViewGraph then leaves the view alone.
     */
    private boolean _userSetView = false;

    public LxGisLeasher() {
        setVisible(false);
        addAncestorListener(_ancestorListener);
    }

    public LxGisLeasher(LxAbstractGraph graph) {
        super(graph);
        setVisible(false);
        setViewGraph(graph);
        addAncestorListener(_ancestorListener);
    }

    /**
     * Constructor with a view passed. The leasher is added to the view's graph
     * and uses that view.
     */
    public LxGisLeasher(LxGisLxView view) {
        // view must not be null; its graph becomes this component's graph.
        super(view.getGraph());
        setVisible(false);
        setView(view);
        addAncestorListener(_ancestorListener);
    }

    /**
     * Replaces all current leashes with the ones read from the stream.
     */
    public void readFromJLX(InputStream inputStream, String version) throws IOException {
        super.readFromJLX(inputStream, version);
        // Read the leash datas.
        _leashDatas.clear();
        // Must read exactly what saveAsJLX writes, in the same order.
        final int componentCount = LxSaveUtils.readInt(inputStream);
        LxSaveUtils.readEndOfPart(inputStream);
        final String componentRefs[] = new String[componentCount];
        final String leashedRefs[] = new String[componentCount];
        final int typeOrientations[] = new int[componentCount];
        final double centers[][] = new double[componentCount][];
        final double deltas[][] = new double[componentCount][];
        final double zoomThresholds[][] = new double[componentCount][];
        for (int i = 0; i < componentCount; ++i) {
            componentRefs[i] = LxSaveUtils.readReference(inputStream);
            leashedRefs[i] = LxSaveUtils.readReference(inputStream);
            typeOrientations[i] = LxSaveUtils.readInt(inputStream);
            if ((typeOrientations[i] & LeashData.ORIENTATION_MASK) == LeashData.DIRECT) {
                centers[i] = LxSaveUtils.readDoubleArray(inputStream, 0);
                deltas[i] = LxSaveUtils.readDoubleArray(inputStream, 0);
                zoomThresholds[i] = LxSaveUtils.readDoubleArray(inputStream, 0);
            }
            LxSaveUtils.readEndOfPart(inputStream);
        }
        // Component references are resolved in a post-processing step rather than here. The arrays
        // read above are captured for it.
        LxSaveUtils.addPostProcessing(new LxSaveUtils.PostProcessing() {
            private final LxGisLeasher leasher = LxGisLeasher.this;

            public void run() throws IOException {
                final LxAbstractGraph graph = leasher.getGraph();
                // Add the parts
                final LxComponent components[] = new LxComponent[componentCount];
                final LxComponent leashedComponents[] = new LxComponent[componentCount];
                for (int i = 0; i < componentCount; ++i) {
                    components[i] = LxSaveUtils.getComponentByReference(graph, componentRefs[i]);
                    leashedComponents[i] = LxSaveUtils.getComponentByReference(graph, leashedRefs[i]);
                }
                // Now all components are at their place add the datas into the
                // hashtable. First add the direct leashes.
                for (int i = 0; i < componentCount; ++i) {
                    // Direct leashes must be in the table before the opposed pass runs. Hashtable
                    // enumeration on save gives no order between the two entries of a pair.
                    if ((typeOrientations[i] & LeashData.ORIENTATION_MASK) == LeashData.DIRECT)
                        _leashDatas.put(components[i], new LeashData(components[i], leashedComponents[i], typeOrientations[i], centers[i], deltas[i], zoomThresholds[i]));
                }
                // Then add the inverse leashes. get the corresponding direct leashes.
                for (int i = 0; i < componentCount; ++i) {
                    if ((typeOrientations[i] & LeashData.ORIENTATION_MASK) == LeashData.OPPOSED) {
                        // The partner of an opposed entry is its leashed component, whose direct
                        // entry holds the shared arrays. Without that entry the opposed leash is
                        // dropped.
                        final LeashData directData = (LeashData) _leashDatas.get(leashedComponents[i]);
                        if (directData != null)
                            _leashDatas.put(components[i], new LeashData(components[i], leashedComponents[i], typeOrientations[i], directData.centers, directData.deltas, directData.zoomThresholds));
                    }
                }
                // Set the view so that it is taken into account.
                setViewGraph(graph);
            }
        });
    }

    public void saveAsJLX(OutputStream outputStream) throws IOException {
        super.saveAsJLX(outputStream);
        // save the leash datas.
        LxSaveUtils.writeInt(outputStream, _leashDatas.size());
        // Layout per entry, which readFromJLX must mirror: component reference, leashed reference,
        // typeOrientation, then centers, deltas and thresholds only for DIRECT entries, then an
        // end-of-part marker.
        LxSaveUtils.writeEndOfPart(outputStream);
        for (Enumeration enumeration = _leashDatas.elements(); enumeration.hasMoreElements();) {
            final LeashData leashData = (LeashData) enumeration.nextElement();
            LxSaveUtils.writeReference(outputStream, leashData.component);
            LxSaveUtils.writeReference(outputStream, leashData.leashedComponent);
            LxSaveUtils.writeInt(outputStream, leashData.typeOrientation);
            // OPPOSED entries write no arrays. On load they take them from their DIRECT partner,
            // so the pair again shares one set of arrays.
            if ((leashData.typeOrientation & LeashData.ORIENTATION_MASK) == LeashData.DIRECT) {
                LxSaveUtils.writeDoubleArray(outputStream, leashData.centers);
                LxSaveUtils.writeDoubleArray(outputStream, leashData.deltas);
                LxSaveUtils.writeDoubleArray(outputStream, leashData.zoomThresholds);
            }
            LxSaveUtils.writeEndOfPart(outputStream);
        }
    }

    /**
     * Returns the current view the leashed components are using. If no
     * view has been set, this method returns the first view found
     * that is an LxGisLxView in the graph to which this object was
     * added.
     *
     * @return a valid object or null it no graph has been assigned or
     *         no view in that graph is an instance of LxGisLxView.
     */
    public LxGisLxView getView() {
        return _view;
    }

    /**
     * Sets the view to use to listen to position changes.
     * Setting a non-null view causes the position of all
     * leashed components to be updated.
     *
     * @param view the view or null to unset the current one
     */
    public void setView(LxGisLxView view) {
        // null returns to the automatic choice: the next ancestor change or load picks the graph's
        // first LxGisLxView again.
        if (view == null) {
            _userSetView = false;
            if (_view != null) {
                _view.removeLxGisViewListener(_viewListener);
                _view = null;
            }
        } else {
            // A non-null view sticks, and ancestor changes no longer replace it.
            _userSetView = true;
            // Setting the same view again does nothing, not even an update.
            if (_view != view) {
                if (_view != null)
                    _view.removeLxGisViewListener(_viewListener);
                _view = view;
                _view.addLxGisViewListener(_viewListener);
                updatePositions(_view.getZoomFactor());
            }
        }
    }

    /**
     * Updates all leashed component positions according to the view's
     * current zoom-factor, if a view is set.
     */
    public void updatePositions() {
        if (_view != null)
            updatePositions(_view.getZoomFactor());
    }

    /**
     * Updates all leased components positions according to the view's current
     * zoom-level.
     */
    public void updatePositions(double zoomFactor) {
        // For each leashData, retrieve the list of double forming a point,
        // get the corresponding zoom value and use it to get the new point.
        // Now that we have the whole table of points, just move the vectors
        // to those points.
        for (Enumeration enumeration = _leashDatas.elements(); enumeration.hasMoreElements();)
            ((LeashData) enumeration.nextElement()).updatePositions(zoomFactor);
    }

    /**
     * Leashes two vectors. The vectors must have the same number of points.
     * Separation between vectors is deduced from their current location.
     */
    public void leashVectors(LxComponent component1, LxComponent component2, double projectionDistance) {
        // A component can hold only one entry in the table, so neither side may already be
        // leashed, whether by leashVectors or as the scalar of leashScalarToVector.
        if (_leashDatas.get(component1) != null || _leashDatas.get(component2) != null)
            throw new IllegalArgumentException("Component is already leashed");
        // Get the datas in array according to type.
        int type1, type2;
        double datas1[], datas2[];
        // Coordinates are flattened as x, y pairs: a line gives 4 values, a polyline 2 per point,
        // anything else its center as one point.
        if (component1 instanceof LxAbstractLine) {
            type1 = LeashData.LINE;
            final LxAbstractLine line = (LxAbstractLine) component1;
            datas1 = new double[4];
            final Point2D point1 = line.getPoint1();
            final Point2D point2 = line.getPoint2();
            datas1[0] = point1.getX();
            datas1[1] = point1.getY();
            datas1[2] = point2.getX();
            datas1[3] = point2.getY();
        } else if (component1 instanceof LxAbstractPolyline) {
            type1 = LeashData.POLYLINE;
            final LxAbstractPolyline polyline = (LxAbstractPolyline) component1;
            final int pointCount = polyline.getPointCount();
            datas1 = new double[pointCount << 1];
            int index = 0;
            for (int i = 0; i < pointCount; ++i) {
                final Point2D point = polyline.getPoint(i);
                datas1[index++] = point.getX();
                datas1[index++] = point.getY();
            }
        } else {
            type1 = LeashData.SYMETRICAL_POINT;
            datas1 = new double[2];
            datas1[0] = component1.getCenterX();
            datas1[1] = component1.getCenterY();
        }
        if (component2 instanceof LxAbstractLine) {
            // The second component's entry is OPPOSED, so it is rebuilt as center - delta.
            type2 = LeashData.LINE | LeashData.OPPOSED;
            final LxAbstractLine line = (LxAbstractLine) component2;
            datas2 = new double[4];
            final Point2D point1 = line.getPoint1();
            final Point2D point2 = line.getPoint2();
            datas2[0] = point1.getX();
            datas2[1] = point1.getY();
            datas2[2] = point2.getX();
            datas2[3] = point2.getY();
        } else if (component2 instanceof LxAbstractPolyline) {
            type2 = LeashData.POLYLINE | LeashData.OPPOSED;
            final LxAbstractPolyline polyline = (LxAbstractPolyline) component2;
            final int pointCount = polyline.getPointCount();
            datas2 = new double[pointCount << 1];
            int index = 0;
            for (int i = 0; i < pointCount; ++i) {
                final Point2D point = polyline.getPoint(i);
                datas2[index++] = point.getX();
                datas2[index++] = point.getY();
            }
        } else {
            type2 = LeashData.SYMETRICAL_POINT | LeashData.OPPOSED;
            datas2 = new double[2];
            datas2[0] = component2.getCenterX();
            datas2[1] = component2.getCenterY();
        }
        // Only the number of values has to match, so a line can be leashed to a two-point
        // polyline, or a one-point polyline to a plain component.
        if (datas1.length != datas2.length)
            throw new IllegalArgumentException("Cannot leash objects which don't have the same number of points.");
        // Now we have the coordinates of both vector components. Let's compute
        // and store the averages, distances of leashing and zoomFactorLimits.
        final int dotCount = datas1.length >> 1;
        // centerDatas holds the midpoint of each pair of matching points and deltaDatas half of
        // point1 - point2. So center + delta is the first component and center - delta the second.
        final double centerDatas[] = new double[datas1.length];
        final double deltaDatas[] = new double[datas1.length];
        final double zoomThresholds[] = new double[dotCount];
        double xNormal1 = 0;
        double yNormal1 = 0;
        double xNormal2 = 0;
        double yNormal2 = 0;
        double xNextCenter = 0;
        double yNextCenter = 0;
        double distance = 0;
        int u = 0;
        for (int i = 0; i < dotCount; ++i) {
            // The normal of the previous segment moves into the first slot. For the first point
            // both slots get the next segment's normal. For the last point, which has no next
            // segment, both keep the last segment's normal.
            xNormal1 = xNormal2;
            yNormal1 = yNormal2;
            final double xCenter;
            final double yCenter;
            if (i == 0) {
                // Compute the average center datas.
                xCenter = (datas1[u] + datas2[u]) * 0.5;
                yCenter = (datas1[u + 1] + datas2[u + 1]) * 0.5;
            } else {
                // Reuse the center computed in the previous step.
                xCenter = xNextCenter;
                yCenter = yNextCenter;
            }
            // The delta is the half difference.
            final double xDelta = (datas1[u] - datas2[u]) * 0.5;
            final double yDelta = (datas1[u + 1] - datas2[u + 1]) * 0.5;
            // Compute the unit normal of the segment joining this center
            // to the next one.
            if (i != dotCount - 1) {
                // The center of the next pair is computed here and reused as this pair's center on
                // the next pass.
                xNextCenter = (datas1[u + 2] + datas2[u + 2]) * 0.5;
                yNextCenter = (datas1[u + 3] + datas2[u + 3]) * 0.5;
                // The orthogonal vector on each segment
                final double xOrtho = yCenter - yNextCenter;
                // The segment direction (dx, dy) turned a quarter turn gives (-dy, dx). Dividing
                // by its length makes it a unit normal.
                final double yOrtho = xNextCenter - xCenter;
                final double invOrthoLength = 1.0 / Math.sqrt(xOrtho * xOrtho + yOrtho * yOrtho);
                xNormal2 = xOrtho * invOrthoLength;
                yNormal2 = yOrtho * invOrthoLength;
                if (i == 0) {
                    xNormal1 = xNormal2;
                    yNormal1 = yNormal2;
                }
            }
            // Average the delta projected on the normals of the adjoining segments.
            distance = dotCount == 1
                    ? Math.sqrt(xDelta * xDelta + yDelta * yDelta)
                    : 0.5 * (Math.abs(xDelta * xNormal1 + yDelta * yNormal1) + Math.abs(xDelta * xNormal2 + yDelta * yNormal2));
            // Now just deduce the zoomFactorLimit.
            final double zoomThreshold = distance == 0.0 ? 0.0 : projectionDistance / distance;
            // Set the values in arrays.
            zoomThresholds[i] = zoomThreshold;
            // The leash distance of a point is the length of its delta when there is a single
            // point. Otherwise it is the average size of the delta along the normals on both
            // sides, so an offset along the center line does not count. The threshold is
            // projectionDistance / distance, and 0 (the point keeps its place) when the distance is zero.
            centerDatas[u] = xCenter;
            centerDatas[u + 1] = yCenter;
            deltaDatas[u] = xDelta;
            deltaDatas[u + 1] = yDelta;
            u += 2;
        }
        // OK. We have all the datas available. Create the leashDatas.
        final LeashData leashData1 = new LeashData(component1, component2, type1, centerDatas, deltaDatas, zoomThresholds);
        // Both entries share centerDatas, deltaDatas and zoomThresholds; only the orientation bit
        // differs.
        final LeashData leashData2 = new LeashData(component2, component1, type2, centerDatas, deltaDatas, zoomThresholds);
        // Store the leashDatas.
        _leashDatas.put(component1, leashData1);
        _leashDatas.put(component2, leashData2);
        // Lock the components.
        component1.setLocked(true);
        // Both components stay locked while leashed. unleashComponent unlocks only the component
        // it is given.
        component2.setLocked(true);
        // If a view is set, update the leash.
        if (_view != null) {
            final double zoomFactor = _view.getZoomFactor();
            leashData1.updatePositions(zoomFactor);
            leashData2.updatePositions(zoomFactor);
        }
    }

    /**
     * Leashes a scalar object to a vector. Only the scalar object will be moved
     * when the view's zoom-factor changes. The vector object never changes
     * position through this call.
     * <p>
     * The projection distance between objects is, like in
     * {@link LxGisLeasher#leashVectors LxGisLeasher.leashVectors()}, deduced from
     * the objects current position.
     * <p>
     * In the case the vector to which the scalar is leashed has previously
     * been leashed to another vector, the nearest position is computed from
     * the centers of that leash.
     * <p>
     * <b>Warning:</b> the zoom factor limit for that vector component
     * won't change, whatever scalar is leashed to it.
     */
    public void leashScalarToVector(LxComponent scalar, LxComponent vector, double projectionDistance) {
        // Only the scalar gets a table entry. The vector may already be leashed and its entry is
        // left untouched.
        if (_leashDatas.get(scalar) != null)
            throw new IllegalArgumentException("Scalar component is already leashed");
        final double xScalar = scalar.getCenterX();
        final double yScalar = scalar.getCenterY();
        // Here we just have to find the nearest segment. We have to find the
        // last leashData to find out which component exactly was leashed
        // to the vector in case it was already leashed (and we don't lose
        // that information).
        int nbPoints;
        double datas[];
        // find it out.
        final LeashData leashData = (LeashData) _leashDatas.get(vector);
        // Lines and polylines are read point by point only when zoomable. Otherwise the vector
        // counts as its center alone.
        final boolean zoomable = vector.isZoomable();
        boolean closed = false;
        // For an already leashed vector the search runs over the pair's midpoints, not the
        // vector's current points, and never over a closing segment.
        if (leashData != null) {
            // That means the vector component was already leashed. Fetch the points.
            nbPoints = leashData.zoomThresholds.length;
            // We don't care about the exact type of the vector (polyline or line).
            // We will just recompute the shortest distance. The behaviour will be
            // dicatated by the zoomFactorLimit.
            datas = leashData.centers;
        } else {
            // Find out the type and fill the datas.
            if (vector instanceof LxAbstractLine && zoomable) {
                nbPoints = 2;
                datas = new double[4];
                final LxAbstractLine line = (LxAbstractLine) vector;
                final Point2D point1 = line.getPoint1();
                final Point2D point2 = line.getPoint2();
                datas[0] = point1.getX();
                datas[1] = point1.getY();
                datas[2] = point2.getX();
                datas[3] = point2.getY();
            } else if (vector instanceof LxAbstractPolyline && zoomable) {
                final LxAbstractPolyline polyline = (LxAbstractPolyline) vector;
                // Only a polyline read here can be closed.
                closed = polyline.isClosed();
                nbPoints = polyline.getPointCount();
                datas = new double[nbPoints << 1];
                int index = 0;
                for (int i = 0; i < nbPoints; ++i) {
                    final Point2D point = polyline.getPoint(i);
                    datas[index++] = point.getX();
                    datas[index++] = point.getY();
                }
            } else {
                nbPoints = 1;
                datas = new double[2];
                datas[0] = vector.getCenterX();
                datas[1] = vector.getCenterY();
            }
        }
        // Retrieve the nearest point and the nearest segment to the scalar component.
        int nearestPoint = -1;
        // Distances to points are kept squared. nearestPoint is a value index, twice the point
        // number.
        double minDistance = Double.MAX_VALUE;
        int nearestSegment1 = -1, nearestSegment2 = -1;
        double minSegmentDistance = Double.MAX_VALUE;
        int u = 0;
        for (int i = 0; i < nbPoints; ++i) {
            // Find the distance from the scalar to this point.
            final double distance = (xScalar - datas[u]) * (xScalar - datas[u]) + (yScalar - datas[u + 1]) * (yScalar - datas[u + 1]);
            if (distance < minDistance) {
                nearestPoint = u;
                minDistance = distance;
            }
            u += 2;
        }
        // Now retrieve the nearest segment.
        u = 0;
        // A segment counts only when the foot of the perpendicular from the scalar falls on it,
        // with 0 <= projection <= length. minSegmentDistance is the perpendicular length.
        for (int i = 0; i < nbPoints - 1; ++i) {
            final double xSegment1 = datas[u];
            final double ySegment1 = datas[u + 1];
            final double xSegment2 = datas[u + 2] - xSegment1;
            final double ySegment2 = datas[u + 3] - ySegment1;
            final double segmentLength = Math.sqrt(xSegment2 * xSegment2 + ySegment2 * ySegment2);
            // The cross product over the length gives the perpendicular distance, and the dot
            // product over the length gives the foot's position along the segment. A zero-length
            // segment yields NaN, which fails every comparison below, so it is never chosen.
            final double ortho = Math.abs((xSegment2 * (yScalar - ySegment1) - ySegment2 * (xScalar - xSegment1)) / segmentLength);
            final double footPosition = (xSegment2 * (xScalar - xSegment1) + ySegment2 * (yScalar - ySegment1)) / segmentLength;
            if (footPosition >= 0 && footPosition <= segmentLength && ortho < minSegmentDistance) {
                nearestSegment1 = u;
                nearestSegment2 = u + 2;
                minSegmentDistance = ortho;
            }
            u += 2;
        }
        // If the component is closed we just have to try the distance between
        // the scalar and the closing segment.
        if (closed) {
            // After the loop u indexes the last point, so this tests the segment from the last
            // point back to the first.
            final double xSegment1 = datas[u];
            final double ySegment1 = datas[u + 1];
            final double xSegment2 = datas[0] - xSegment1;
            final double ySegment2 = datas[1] - ySegment1;
            final double segmentLength = Math.sqrt(xSegment2 * xSegment2 + ySegment2 * ySegment2);
            final double ortho = Math.abs((xSegment2 * (yScalar - ySegment1) - ySegment2 * (xScalar - xSegment1)) / segmentLength);
            final double footPosition = (xSegment2 * (xScalar - xSegment1) + ySegment2 * (yScalar - ySegment1)) / segmentLength;
            if (footPosition >= 0 && footPosition <= segmentLength && ortho < minSegmentDistance) {
                nearestSegment1 = u;
                nearestSegment2 = 0;
                minSegmentDistance = ortho;
            }
        }
        // Create the leashData from scalar to vector
        final LeashData leashData1 = new LeashData(scalar, vector, LeashData.ASSYMETRICAL_POINT, new double[2], new double[2], new double[1]);
        // Store the scalar leashData in the datas table.
        _leashDatas.put(scalar, leashData1);
        // Lock the component
        scalar.setLocked(true);
        // Find out which point to leash to. We have the minimum segment distance
        // and anchor point distance. Whicever is minimum the scalar is leashed
        // either to the segment (minSegmentDistance) or to the point
        // (minDistance).
        if (minSegmentDistance * minSegmentDistance < minDistance) {
            // leash the scalar to the nearest segment
            final double xSegment1 = datas[nearestSegment1];
            // Segment case: the center is the foot of the perpendicular and the delta runs from it
            // to the scalar, so zooming out pushes the scalar straight away from the segment.
            final double ySegment1 = datas[nearestSegment1 + 1];
            final double xSegment2 = datas[nearestSegment2] - xSegment1;
            final double ySegment2 = datas[nearestSegment2 + 1] - ySegment1;
            final double sizeInv = 1.0 / Math.sqrt(xSegment2 * xSegment2 + ySegment2 * ySegment2);
            final double ortho = Math.abs((xSegment2 * (yScalar - ySegment1) - ySegment2 * (xScalar - xSegment1)) * sizeInv);
            final double footPosition = (xSegment2 * (xScalar - xSegment1) + ySegment2 * (yScalar - ySegment1)) * sizeInv;
            // Set the point
            final double xPoint = footPosition * (xSegment2 * sizeInv);
            final double yPoint = footPosition * (ySegment2 * sizeInv);
            final double xVector1 = xPoint + xSegment1;
            final double yVector1 = yPoint + ySegment1;
            // Set the leashed vector.
            final double xVector2 = xScalar - xVector1;
            final double yVector2 = yScalar - yVector1;
            // calculate the maximum zoom-factor. (Where the projection
            // distance grows again.)
            final double distance = Math.sqrt(xVector2 * xVector2 + yVector2 * yVector2);
            // Example: a scalar 4 units from its anchor with a projection distance of 10 gets a
            // threshold of 2.5.
            final double zoomThreshold = distance == 0.0 ? 0.0 : projectionDistance / distance;
            // Fill the leashData.
            leashData1.centers[0] = xVector1;
            leashData1.centers[1] = yVector1;
            leashData1.deltas[0] = xVector2;
            leashData1.deltas[1] = yVector2;
            leashData1.zoomThresholds[0] = zoomThreshold;
        } else {
            // Use the point. Set the leashed vector.
            // The corresponding vector position before the scalar's vector.
            final double xVector1Temp = datas[nearestPoint];
            // Point case: the center is the nearest point and the delta runs from it to the
            // scalar. When no segment qualified, minSegmentDistance is still MAX_VALUE and this
            // branch is taken.
            final double yVector1Temp = datas[nearestPoint + 1];
            // Create the distance to that point.
            final double xVector2Temp = xScalar - xVector1Temp;
            final double yVector2Temp = yScalar - yVector1Temp;
            final double distance = Math.sqrt(xVector2Temp * xVector2Temp + yVector2Temp * yVector2Temp);
            // Compute the zoom factor threshold.
            final double zoomThreshold = distance == 0.0 ? 0.0 : projectionDistance / distance;
            // Now set the leashData.
            leashData1.centers[0] = xVector1Temp;
            leashData1.centers[1] = yVector1Temp;
            leashData1.deltas[0] = xVector2Temp;
            leashData1.deltas[1] = yVector2Temp;
            leashData1.zoomThresholds[0] = zoomThreshold;
        }
        // If a view is set, update the position.
        if (_view != null)
            leashData1.updatePositions(_view.getZoomFactor());
    }

    /**
     * Returns the component to which the given component is leashed.
     *
     * @return the leashed component, or null if the given component is not leashed.
     * @see LxGisLeasher#leashScalarToVector
     * @see LxGisLeasher#leashVectors
     */
    public LxComponent getLeashedComponent(LxComponent component) {
        final LeashData leashData = (LeashData) _leashDatas.get(component);
        if (leashData == null)
            return null;
        else
            return leashData.leashedComponent;
    }

    /**
     * Tells whether the given component is leashed or not.
     */
    public boolean isComponentLeashed(LxComponent component) {
        return _leashDatas.get(component) != null;
    }

    /**
     * Unleash the given component, moving it back to its original position.
     *
     * @throws IllegalArgumentException if the component is not leashed.
     */
    public void unleashComponent(LxComponent component) {
        // Only this component's entry is removed. The partner of a leashVectors pair keeps its
        // entry and its lock.
        final LeashData leashData = (LeashData) _leashDatas.get(component);
        if (leashData == null)
            throw new IllegalArgumentException("Component is not leashed");
        // Do not forget to unlock the previously locked component and to
        // retrieve its original position, which we get by using the maximum
        // value of double as zoom factor.
        leashData.moveToOriginalPosition();
        // Unlock.
        component.setLocked(false);
        // Finally remove the leashData of the component.
        _leashDatas.remove(component);
    }

    /**
     * Makes the two specified components contiguous. As a result,
     * their extremities nearest to one another are both replaced
     * by the middle point between them.
     *
     * @param component1 the first one to be fused with component2
     * @param component2 the second one to be fused with component1
     */
    public void makeContiguous(LxPathElement component1, LxPathElement component2) {
        // get the component path segment count.
        final int lastSegment1 = component1.getPathSegmentCount() - 1;
        // Index of the last segment. With a single segment, start and end data come from the same
        // segment.
        final int lastSegment2 = component2.getPathSegmentCount() - 1;
        final float[] startSegment1 = component1.getPathSegmentData(0);
        final float[] endSegment1 = component1.getPathSegmentData(lastSegment1);
        final float[] startSegment2 = component2.getPathSegmentData(0);
        final float[] endSegment2 = component2.getPathSegmentData(lastSegment2);
        // Find out the absolute position of those components
        final float centerX1 = (float) component1.getCenterX();
        final float centerY1 = (float) component1.getCenterY();
        final float centerX2 = (float) component2.getCenterX();
        final float centerY2 = (float) component2.getCenterY();
        // Segment data holds offsets from the component center, so the center is added to get
        // absolute positions.
        final float xStart1 = startSegment1[0] + centerX1;
        final float yStart1 = startSegment1[1] + centerY1;
        final float xEnd1 = endSegment1[0] + centerX1;
        final float yEnd1 = endSegment1[1] + centerY1;
        final float xStart2 = startSegment2[0] + centerX2;
        final float yStart2 = startSegment2[1] + centerY2;
        final float xEnd2 = endSegment2[0] + centerX2;
        final float yEnd2 = endSegment2[1] + centerY2;
        // now compute the distances between them..
        final float[] distances = new float[4];
        // Squared distances, indexed so that bit 0 picks the end of component1 and bit 1 the end
        // of component2: 0 is start-start, 1 end-start, 2 start-end, 3 end-end.
        distances[0] = (xStart1 - xStart2) * (xStart1 - xStart2) + (yStart1 - yStart2) * (yStart1 - yStart2);
        distances[1] = (xEnd1 - xStart2) * (xEnd1 - xStart2) + (yEnd1 - yStart2) * (yEnd1 - yStart2);
        distances[2] = (xStart1 - xEnd2) * (xStart1 - xEnd2) + (yStart1 - yEnd2) * (yStart1 - yEnd2);
        distances[3] = (xEnd1 - xEnd2) * (xEnd1 - xEnd2) + (yEnd1 - yEnd2) * (yEnd1 - yEnd2);
        // Retrieve the minimum distance.
        int minIndex = 0;
        float min = distances[0];
        // The strict comparison keeps the lowest index on ties, so equal distances favour starts.
        for (int i = 1; i < 4; ++i) {
            if (distances[i] < min) {
                min = distances[i];
                minIndex = i;
            }
        }
        // Now compute the median position along the respective axis.
        float xCenter = 0;
        float yCenter = 0;
        if ((minIndex & 1) != 0) {
            xCenter += xEnd1;
            yCenter += yEnd1;
        } else {
            xCenter += xStart1;
            yCenter += yStart1;
        }
        if ((minIndex & 2) != 0) {
            xCenter += xEnd2;
            yCenter += yEnd2;
        } else {
            xCenter += xStart2;
            yCenter += yStart2;
        }
        // The resulting point should be at a halved distance. Multiply
        // x and y by 0.5 to get that point. Our point is at an absolute
        // position.
        xCenter *= 0.5f;
        // Example: extremities at (0, 0) and (4, 2) both move to (2, 1).
        yCenter *= 0.5f;
        // Now replace one extremity of each of the components by the
        // resulting point. First set the point in component1.
        // According to which is the nearest segment extremity, we compute
        // the position.
        if ((minIndex & 1) != 0) {
            // The last point is chosen.
            switch (endSegment1.length) {
                // Only the first pair is replaced, given as an absolute position; any further
                // values of the segment are passed back as read. A length other than 2, 4 or 6
                // leaves the segment unchanged.
                case 2:
                    component1.replacePath(xCenter, yCenter, lastSegment1);
                    break;
                case 4:
                    component1.replacePath(xCenter, yCenter, endSegment1[2], endSegment1[3], lastSegment1);
                    break;
                case 6:
                    component1.replacePath(xCenter, yCenter, endSegment1[2], endSegment1[3], endSegment1[4], endSegment1[5], lastSegment1);
                    break;
            }
        } else {
            // The first point is chosen.
            switch (startSegment1.length) {
                case 2:
                    component1.replacePath(xCenter, yCenter, 0);
                    break;
                case 4:
                    component1.replacePath(xCenter, yCenter, startSegment1[2], startSegment1[3], 0);
                    break;
                case 6:
                    component1.replacePath(xCenter, yCenter, startSegment1[2], startSegment1[3], startSegment1[4], startSegment1[5], 0);
                    break;
            }
        }
        // The extremity has been replaced. Now the second component.
        if ((minIndex & 2) != 0) {
            // The last point is chosen.
            switch (endSegment2.length) {
                case 2:
                    component2.replacePath(xCenter, yCenter, lastSegment2);
                    break;
                case 4:
                    component2.replacePath(xCenter, yCenter, endSegment2[2], endSegment2[3], lastSegment2);
                    break;
                case 6:
                    component2.replacePath(xCenter, yCenter, endSegment2[2], endSegment2[3], endSegment2[4], endSegment2[5], lastSegment2);
                    break;
            }
        } else {
            // The first point is chosen.
            switch (startSegment2.length) {
                case 2:
                    component2.replacePath(xCenter, yCenter, 0);
                    break;
                case 4:
                    component2.replacePath(xCenter, yCenter, startSegment2[2], startSegment2[3], 0);
                    break;
                case 6:
                    component2.replacePath(xCenter, yCenter, startSegment2[2], startSegment2[3], startSegment2[4], startSegment2[5], 0);
                    break;
            }
        }
    }

    /**
     * Reverses the input path order.
     */
    public void reverseOrder(LxPathElement path) {
        // Retrieve the center point.
        final float xCenter = (float) path.getCenterX();
        // The center is read once, before any segment changes, since every offset below is
        // relative to it.
        final float yCenter = (float) path.getCenterY();
        // Retrieve all path segment datas.
        final int segmentCount = path.getPathSegmentCount();
        // All segments are copied first, because replacing in place would overwrite segments not
        // yet read.
        final float pathDatas[][] = new float[segmentCount][];
        for (int i = 0; i < segmentCount; ++i)
            pathDatas[i] = path.getPathSegmentData(i);
        // Now set them again in reverse order adding the center coordinates.
        int inputIndex = 0;
        // inputIndex counts up while outputIndex counts down, so segment i gets the data of
        // segment count - 1 - i. The first pair is made absolute and any further values are copied
        // unchanged.
        for (int outputIndex = segmentCount - 1; outputIndex >= 0; ++inputIndex, --outputIndex) {
            final float[] datas = pathDatas[outputIndex];
            switch (datas.length) {
                case 2:
                    path.replacePath(xCenter + datas[0], yCenter + datas[1], inputIndex);
                    break;
                case 4:
                    path.replacePath(xCenter + datas[0], yCenter + datas[1], datas[2], datas[3], inputIndex);
                    break;
                case 6:
                    path.replacePath(xCenter + datas[0], yCenter + datas[1], datas[2], datas[3], datas[4], datas[5], inputIndex);
                    break;
            }
        }
    }

    /**
     * Find the first view in the graph that is an instance of LxGisLxView,
     * set it as a leashed view and add a listener to it to process position
     * changes.
     */
    private final void setViewGraph(LxAbstractGraph graph) {
        // If the user set a view explicitly, do not change the view.
        if (_userSetView)
            return;
        // The current view is always released first, so a graph with no LxGisLxView, or no graph
        // at all, leaves the leasher without a view.
        if (_view != null) {
            _view.removeLxGisViewListener(_viewListener);
            _view = null;
        }
        if (graph == null)
            return;
        // Only the first LxGisLxView in the graph's view order is used.
        for (int i = 0; i < graph.getViewCount(); ++i) {
            final LxAbstractView view = graph.getView(i);
            if (view instanceof LxGisLxView) {
                _view = (LxGisLxView) view;
                _view.addLxGisViewListener(_viewListener);
                updatePositions(_view.getZoomFactor());
                break;
            }
        }
    }

    /**
     * Internal class that keeps things tied together in a LxGisLeasher.
     */
    private static final class LeashData implements Serializable {
        /**
         * Bit 0 holds the orientation and bits 1 and 2 the component type. A typeOrientation is
         * one type constant ORed with one orientation constant, so LINE | DIRECT is 0.
         */
        public static final int DIRECT = 0x00;
        public static final int OPPOSED = 0x01;
        public static final int ORIENTATION_MASK = OPPOSED;

        public static final int LINE = 0x00;
        public static final int POLYLINE = 0x02;
        public static final int SYMETRICAL_POINT = 0x04;
        public static final int ASSYMETRICAL_POINT = 0x06;
        public static final int TYPE_MASK = ASSYMETRICAL_POINT;

        public final LxComponent component;
        public final LxComponent leashedComponent;
        public final int typeOrientation;
        public final double centers[];
        public final double deltas[];
        public final double zoomThresholds[];
        public final double points[];

        public LeashData() {
            component = null;
            leashedComponent = null;
            typeOrientation = 0;
            centers = deltas = zoomThresholds = points = null;
        }

        /**
         * The arrays are kept by reference. leashVectors passes the same three arrays to both
         * entries of a pair, and loading does the same.
         */
        public LeashData(LxComponent component, LxComponent leashedComponent, int typeOrientation, double centers[], double deltas[], double zoomThresholds[]) {
            this.component = component;
            this.leashedComponent = leashedComponent;
            this.typeOrientation = typeOrientation;
            this.centers = centers;
            this.deltas = deltas;
            this.zoomThresholds = zoomThresholds;
            // points is scratch space for this entry alone, sized like centers: two values per
            // point.
            this.points = new double[centers.length];
        }

        /**
         * Double.MAX_VALUE exceeds every finite threshold, so every factor is +1 or -1 and the
         * recorded original coordinates come back.
         */
        public final void moveToOriginalPosition() {
            updatePositions(Double.MAX_VALUE);
        }

        /**
         * Moves the component to suit the given zoom factor. Each coordinate becomes center +
         * delta * factor. Above that point's threshold the factor is +1 or -1, which restores the
         * original position. Below it the factor is threshold / zoom with that sign, so the offset
         * from the center grows as the view zooms out, and its length times the zoom factor stays
         * at the projection distance.
         */
        public final void updatePositions(double zoomFactor) {
            // OPPOSED entries share the arrays of their DIRECT partner. The negative sign gives
            // center - delta, which is the partner's original coordinates.
            final double multiplier = (typeOrientation & ORIENTATION_MASK) == DIRECT ? 1.0 : -1.0;
            final double invZoomFactor = multiplier / zoomFactor;
            // LINE needs four values, POLYLINE one pair per point, and both point types use only a
            // single center.
            final int itype = typeOrientation & TYPE_MASK;
            int index = zoomThresholds.length << 1;
            // For each thresholdZoomFactor
            for (int i = zoomThresholds.length - 1; i >= 0; --i) {
                final double thresholdZoomFactor = zoomThresholds[i];
                // Worked example: two lines at y = 0 and y = 2 give centers at y = 1, deltas of -1
                // and a distance of 1. With a projection distance of 10 the threshold is 10. At
                // zoom 5 the factor is 10 / 5 = 2, so the direct line moves to y = -1 and the
                // opposed one to y = 3. That offset of 2, times 5, is 10 again.
                final double deltaFactor = zoomFactor > thresholdZoomFactor ? multiplier : thresholdZoomFactor * invZoomFactor;
                // Interpolate
                points[--index] = centers[index] + deltas[index] * deltaFactor;
                // The left-hand index is decremented before centers[index] and deltas[index] are
                // read, so this line and the one above each read and write the same slot. The y
                // value of a point is filled first, then its x, walking from the last point down
                // to the first.
                points[--index] = centers[index] + deltas[index] * deltaFactor;
            }
            if (itype == LINE) {
                final LxAbstractLine line = (LxAbstractLine) component;
                line.setPoint1(points[0], points[1]);
                line.setPoint2(points[2], points[3]);
            } else if (itype == POLYLINE) {
                final LxAbstractPolyline polyline = (LxAbstractPolyline) component;
                polyline.setPoints(points);
            } else {
                // Points are moved by their center.
                component.setCenter(points[0], points[1]);
            }
        }
    }
}
