/*
 * Computes the convex hull of a list of YPoints: it sorts them, builds a lower and an upper chain
 * of strict turns in one shared array, then copies the used prefix without repeats.
 */
package y.geom;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import y.base.YList;

/**
 * Geometric algorithms.
 */
public class Geom {
  private Geom() {
  }

  /**
   * The corner points of the convex hull of the given YPoints, each once. The walk starts at
   * the lowest of the points with the smallest x and goes first toward larger y.
   */
  public static YList calcConvexHull(YList points) {
    List<YPoint> p = new ArrayList<YPoint>(points);
    p.sort(Comparator.comparingDouble((YPoint q) -> q.x).thenComparingDouble(q -> q.y));
    // Each chain holds at most n points plus the point it shares with the other chain, so 2n+1
    // slots are enough.
    YPoint[] hull = new YPoint[2 * p.size() + 1];
    int k = 0;
    // Andrew's monotone chain; a chain keeps only strict turns, so collinear points drop out
    for (int pass = 0; pass < 2; pass++) {
      int start = k;
      for (int j = 0; j < p.size(); j++) {
        YPoint q = p.get(pass == 0 ? j : p.size() - 1 - j);
        // The middle point is popped unless the three points give a strictly negative cross
        // product, so straight runs and turns the wrong way both drop out.
        while (k >= start + 2 && cross(hull[k - 2], hull[k - 1], q) >= 0) {
          k--;
        }
        hull[k++] = q;
      }
      // The last point of a chain is also the first of the next one, so it is dropped; for the
      // square (0,0),(0,1),(1,0),(1,1) the passes leave k=4 and the hull (0,0),(0,1),(1,1),(1,0).
      k--;
    }
    YList result = new YList();
    // On empty input k ends at -2, so nothing is copied; for one point k ends at 0, and the
    // minimum of one keeps that point.
    for (int i = 0; i < Math.max(k, Math.min(1, p.size())); i++) {
      if (!result.contains(hull[i])) {
        result.add(hull[i]);
      }
    }
    return result;
  }

  /**
   * Twice the signed area of triangle o, a, b; it is positive when b lies left of the ray from o
   * to a with y pointing up.
   */
  private static double cross(YPoint o, YPoint a, YPoint b) {
    return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
  }
}
