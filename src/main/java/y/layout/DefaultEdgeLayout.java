/*
 * Stores an edge's bends in a list and its two end points as offsets from the node centers; a new
 * layout has no bends and zero offsets.
 */
package y.layout;

import java.util.ArrayList;
import java.util.List;

import y.geom.YPoint;

/**
 * A plain edge layout: no bends and both ends at the node centers until they are set.
 */
public class DefaultEdgeLayout implements EdgeLayout {
  /**
   * Bends in path order from source to target; an index outside 0..pointCount()-1 throws from the
   * list.
   */
  private final List<YPoint> points = new ArrayList<YPoint>();
  /**
   * ORIGIN as an offset puts the end at the node center.
   */
  private YPoint sourcePoint = YPoint.ORIGIN;
  private YPoint targetPoint = YPoint.ORIGIN;

  public int pointCount() {
    return points.size();
  }

  public YPoint getPoint(int index) {
    return points.get(index);
  }

  public void setPoint(int index, double x, double y) {
    // Stores a new point in place of the old one, since YPoint is immutable.
    points.set(index, new YPoint(x, y));
  }

  public void addPoint(double x, double y) {
    points.add(new YPoint(x, y));
  }

  public void clearPoints() {
    points.clear();
  }

  public YPoint getSourcePoint() {
    return sourcePoint;
  }

  public YPoint getTargetPoint() {
    return targetPoint;
  }

  public void setSourcePoint(YPoint p) {
    sourcePoint = p;
  }

  public void setTargetPoint(YPoint p) {
    targetPoint = p;
  }
}
