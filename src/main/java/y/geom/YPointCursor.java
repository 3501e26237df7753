/*
 * A forward-only cursor: check ok before reading point, then call next to advance.
 */
package y.geom;

/**
 * A cursor over points.
 */
public interface YPointCursor {
  boolean ok();

  void next();

  YPoint point();
}
