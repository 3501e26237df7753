/*
 * An immutable value that pairs a side code with a strong flag, plus lookups that read an edge's
 * constraint from the graph's source or target provider.
 */
package y.layout;

import y.base.DataProvider;
import y.base.Edge;

/**
 * The side of its node at which an edge end must lie. A strong constraint also keeps the end
 * point where it is.
 */
public class PortConstraint {
  /**
   * The side codes are distinct powers of two, with ANY as zero.
   */
  public static final byte ANY = 0;
  public static final byte NORTH = 1;
  public static final byte SOUTH = 2;
  public static final byte EAST = 4;
  public static final byte WEST = 8;

  private final byte side;
  private final boolean strong;

  private PortConstraint(byte side, boolean strong) {
    this.side = side;
    this.strong = strong;
  }

  /** A weak constraint. */
  public static PortConstraint create(byte side) {
    return create(side, false);
  }

  public static PortConstraint create(byte side, boolean strong) {
    // Each call makes a new instance, and nothing limits the side to the listed codes.
    return new PortConstraint(side, strong);
  }

  /** The constraint of the source end, or null. */
  public static PortConstraint getSPC(LayoutGraph graph, Edge e) {
    return get(graph, PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, e);
  }

  /** The constraint of the target end, or null. */
  public static PortConstraint getTPC(LayoutGraph graph, Edge e) {
    return get(graph, PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, e);
  }

  private static PortConstraint get(LayoutGraph graph, Object key, Edge e) {
    DataProvider dp = graph.getDataProvider(key);
    // Null when the graph has no provider for the key; otherwise whatever the provider gives for
    // the edge, cast to PortConstraint, which may itself be null.
    return dp == null ? null : (PortConstraint) dp.get(e);
  }

  public byte getSide() {
    return side;
  }

  public boolean isStrong() {
    return strong;
  }

  /**
   * These tests compare by equality, so each holds only when the side is exactly that one code.
   */
  public boolean isAtEast() {
    return side == EAST;
  }

  public boolean isAtSouth() {
    return side == SOUTH;
  }

  public boolean isAtWest() {
    return side == WEST;
  }
}
