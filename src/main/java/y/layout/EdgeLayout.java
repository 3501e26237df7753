/*
 * Defines the mutable storage of an edge path, which LayoutGraph reads to convert end points
 * between offsets and absolute coordinates.
 */
package y.layout;

import y.geom.YPoint;

/**
 * The path of an edge: its bends, and its end points relative to the centers of its end nodes.
 */
public interface EdgeLayout {
  int pointCount();

  /**
   * The index runs from 0 to pointCount()-1, in order from source to target.
   */
  YPoint getPoint(int index);

  void setPoint(int index, double x, double y);

  void addPoint(double x, double y);

  void clearPoints();

  YPoint getSourcePoint();

  YPoint getTargetPoint();

  void setSourcePoint(YPoint p);

  void setTargetPoint(YPoint p);
}
