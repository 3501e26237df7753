/*
 * Keeps its own copy of a point list and hands out cursors over it, each new cursor starting at
 * the first point.
 */
package y.geom;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of points.
 */
public class YPointPath {
  private final List<YPoint> points;

  public YPointPath(List<YPoint> points) {
    // Copies the list, so later changes to the caller's list do not show here.
    this.points = new ArrayList<YPoint>(points);
  }

  public YPointCursor points() {
    return new YPointCursor() {
      int i;

      public boolean ok() {
        return i < points.size();
      }

      public void next() {
        i++;
      }

      public YPoint point() {
        // Past the end, this throws IndexOutOfBoundsException from the list.
        return points.get(i);
      }
    };
  }
}
