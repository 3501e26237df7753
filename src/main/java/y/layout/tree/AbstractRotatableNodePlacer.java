/*
 * Gives tree node placers a fixed working frame with the children below the root, and uses a
 * Matrix to turn sides, ports and shapes between that frame and the real layout. placeSubtree
 * stores the graph and the two shape providers in fields, calls the subclass's layoutSubtree,
 * writes the result back, and clears the fields in a finally block. So the protected helpers that
 * read those fields work only inside that call; layoutGraph is also set inside
 * determineChildConnectors. Direction encodes the four box sides as unit vectors indexed top,
 * right, bottom, left, in the same order as SIDES. The matrix maps from the working frame to the
 * real one, and its transpose maps back.
 */
package y.layout.tree;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;

/**
 * A node placer that works in its own frame, where the children lie below the root (+y). The
 * modification matrix turns that frame into the real one, so one placer gives rotated and
 * mirrored layouts too.
 */
public abstract class AbstractRotatableNodePlacer implements NodePlacer {
  /** The port constraint sides by border index: top, right, bottom, left. */
  static final byte[] SIDES = {PortConstraint.NORTH, PortConstraint.EAST, PortConstraint.SOUTH, PortConstraint.WEST};

  /**
   * Fixed at construction; every conversion in this class goes through it.
   */
  private final Matrix matrix;

  /** The graph being laid out, set during placeSubtree. */
  protected LayoutGraph layoutGraph;

  /** The distance between subtrees and between a node and its children. */
  protected double gap = 20;

  /**
   * Both are set only while placeSubtree runs and are null otherwise.
   */
  private DataProvider shapeCreator;
  private DataProvider shapeGetter;

  protected AbstractRotatableNodePlacer(Matrix modificationMatrix) {
    this.matrix = modificationMatrix;
  }

  public Matrix getModificationMatrix() {
    return matrix;
  }

  public Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root) {
    return null;
  }

  /**
   * Stores for each child the real side of {@link #connectorSide(Node)}.
   */
  public void determineChildConnectors(Node parent, DataMap connectorMap) {
    // The cast needs the parent to belong to a LayoutGraph. Setting the field lets overrides of
    // connectorSide read the graph, and the finally block clears it even when one of them throws.
    layoutGraph = (LayoutGraph) parent.getGraph();
    try {
      for (Edge e = parent.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        // Under DEFAULT every child gets index 0, the top. Under ROT90 the top (0, -1) turns into
        // (1, 0), so the index is 1, the right side.
        connectorMap.setInt(e.target(), connectorIndex(connectorSide(e.target())));
      }
    } finally {
      layoutGraph = null;
    }
  }

  /**
   * The side, in this placer's frame, where the edge from the parent arrives at the child's
   * subtree: by default the top, since the children lie below the parent.
   */
  protected byte connectorSide(Node child) {
    // The result is a side index from 0 to 3 in the working frame.
    return 0;
  }

  /**
   * Turns a side of this placer's frame into the real one.
   */
  protected int connectorIndex(byte side) {
    // Uses the matrix itself, which goes from the working frame to the real one; placeSubtree uses
    // the transpose for the opposite way.
    return Direction.fromIndex(side).transform(matrix).toIndex();
  }

  /**
   * Lays out the subtree in this placer's frame; the edge from the parent arrives at the
   * given side of it.
   */
  protected abstract RotatedSubtree layoutSubtree(Node root, byte connectorSide);

  /**
   * Lays out the subtree in this placer's frame, writes the result back and sets the bends of
   * the edges to the children from the children's target points.
   */
  public GenericTreeLayouter.SubtreeShape placeSubtree(DataProvider shapeCreator, DataProvider shapeGetter,
      LayoutGraph graph, Node root, byte connectorSide) {
    // These are the fields the protected helpers read; they are set before layoutSubtree runs and
    // cleared in finally even when it throws.
    this.layoutGraph = graph;
    this.shapeCreator = shapeCreator;
    this.shapeGetter = shapeGetter;
    try {
      // The caller's side is a real one, so the transpose turns it into the working frame: under
      // ROT90 the real right side, index 1, becomes the top, index 0.
      byte side = (byte) Direction.fromIndex(connectorSide).transform(matrix.getTransform()).toIndex();
      RotatedSubtree subtree = layoutSubtree(root, side);
      // The working-frame result is applied before the edges to the children are rebuilt.
      subtree.assignValues();
      for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        EdgeLayout el = graph.getEdgeLayout(e);
        // Old bends are dropped, so the edge holds only the points the child's shape gives for its
        // target end.
        el.clearPoints();
        ((GenericTreeLayouter.SubtreeShape) shapeGetter.get(e.target())).appendTargetPoints(el);
      }
      return subtree.getOriginalShape();
    } finally {
      this.layoutGraph = null;
      this.shapeCreator = null;
      this.shapeGetter = null;
    }
  }

  /** The node's own new shape in this placer's frame. */
  protected RotatedSubtree createSubtree(Node node) {
    // This and childSubtree read providers that are set only during placeSubtree.
    return new RotatedSubtree(matrix, (GenericTreeLayouter.SubtreeShape) shapeCreator.get(node));
  }

  /** The placed subtree of a child in this placer's frame. */
  protected RotatedSubtree childSubtree(Node child) {
    return new RotatedSubtree(matrix, (GenericTreeLayouter.SubtreeShape) shapeGetter.get(child));
  }

  /** The source port of the edge in this placer's frame. */
  protected YPoint getPortPoint(Edge e) {
    YPoint p = layoutGraph.getSourcePointAbs(e);
    // The absolute point is turned as a vector about the origin with the transpose: under ROT90
    // the point (30, 10) becomes (10, -30).
    Direction d = Direction.of(p.x, p.y).transform(matrix.getTransform());
    return new YPoint(d.get(0), d.get(1));
  }

  /**
   * The port constraint of the node's in-edge with its side in this placer's frame; ANY when
   * there is none.
   */
  protected PortConstraint portConstraint(Node node) {
    // Only the first in-edge is looked at.
    Edge in = node.firstInEdge();
    PortConstraint pc = in == null ? null : PortConstraint.getTPC(layoutGraph, in);
    // Looks up the real side in SIDES. A constraint whose side is none of the four sides, or no
    // constraint at all, falls through to ANY.
    for (int i = 0; pc != null && i < SIDES.length; i++) {
      if (SIDES[i] == pc.getSide()) {
        // The transpose turns the index into the working frame, and the strength is kept: a strong
        // constraint on the real east side under ROT90 becomes a strong one on the north side in
        // the working frame.
        int side = Direction.fromIndex(i).transform(matrix.getTransform()).toIndex();
        return PortConstraint.create(SIDES[side], pc.isStrong());
      }
    }
    return PortConstraint.create(PortConstraint.ANY);
  }

  /** Routes the edge from its source port to the child's connector. */
  protected ConnectorLayout.EdgeConnector createConnector(Edge e, RotatedSubtree child) {
    // The port goes through getPortPoint, so this works only during placeSubtree.
    return new ConnectorLayout.EdgeConnector(getPortPoint(e), child);
  }

  /** Moves the connector of the node's subtree out of the node's box or the subtree's. */
  protected ConnectorLayout.NodeConnectors createNodeConnectors(Node node, RotatedSubtree subtree) {
    // The node's own box is wrapped as a shape and brought into the working frame like the
    // subtree, so the two share one frame.
    GenericTreeLayouter.SubtreeShape box = new GenericTreeLayouter.SubtreeShape(node, layoutGraph.getNodeLayout(node));
    return new ConnectorLayout.NodeConnectors(new RotatedSubtree(matrix, box), subtree);
  }

  /**
   * A signed permutation matrix that turns a placer's frame into the real one.
   */
  public static final class Matrix {
    /**
     * The identity: the working frame is the real one.
     */
    public static final Matrix DEFAULT = new Matrix(1, 0, 0, 1);
    /** Children to the left of the parent. */
    public static final Matrix ROT90 = new Matrix(0, -1, 1, 0);
    /** Children above the parent. */
    public static final Matrix ROT180 = new Matrix(-1, 0, 0, -1);
    /** Children to the right of the parent. */
    public static final Matrix ROT270 = new Matrix(0, 1, -1, 0);
    /** Left and right swapped. */
    public static final Matrix MIR_HOR = new Matrix(-1, 0, 0, 1);
    /** Children above the parent, left and right kept. */
    public static final Matrix MIR_VERT = new Matrix(1, 0, 0, -1);

    /**
     * Row-major entries. The constructor is private, so every matrix is one of the constants or a
     * transpose of one, with exactly one entry of 1 or -1 in each row and each column.
     */
    final double m00;
    final double m01;
    final double m10;
    final double m11;

    private Matrix(double m00, double m01, double m10, double m11) {
      this.m00 = m00;
      this.m01 = m01;
      this.m10 = m10;
      this.m11 = m11;
    }

    /** The inverse, which is the transpose. */
    public Matrix getTransform() {
      // For these matrices the transpose is the inverse: ROT90 (0, -1, 1, 0) gives (0, 1, -1, 0),
      // the same entries as ROT270 but in a new object.
      return new Matrix(m00, m10, m01, m11);
    }

    /** Row k. */
    public Direction getRow(int k) {
      // Any k other than 0 gives row 1.
      return k == 0 ? Direction.of(m00, m01) : Direction.of(m10, m11);
    }
  }

  /**
   * A 2-vector; the four unit directions stand for the sides of a box.
   */
  public static final class Direction {
    public static final Direction MIN_Y = new Direction(0, -1);
    public static final Direction MAX_X = new Direction(1, 0);
    public static final Direction MAX_Y = new Direction(0, 1);
    public static final Direction MIN_X = new Direction(-1, 0);
    public static final Direction NONE = new Direction(0, 0);

    /**
     * The position in this array is the border index, in the same order as SIDES.
     */
    private static final Direction[] BY_INDEX = {MIN_Y, MAX_X, MAX_Y, MIN_X};

    private final double x;
    private final double y;

    private Direction(double x, double y) {
      this.x = x;
      this.y = y;
    }

    public static Direction of(double x, double y) {
      return new Direction(x, y);
    }

    /** The direction of border index 0 top, 1 right, 2 bottom, 3 left. */
    public static Direction fromIndex(int index) {
      // Indices outside 0 to 3 throw ArrayIndexOutOfBoundsException.
      return BY_INDEX[index];
    }

    /** The border index of a side direction, the inverse of {@link #fromIndex(int)}. */
    public int toIndex() {
      for (int i = 0; i < BY_INDEX.length; i++) {
        // Compares by value, so a direction computed by transform, such as (1, 0), matches MAX_X.
        if (equals(BY_INDEX[i])) {
          return i;
        }
      }
      // Only the four unit sides have an index; NONE or a scaled direction ends up here.
      throw new IllegalStateException("Not a side: " + this);
    }

    public Direction transform(Matrix m) {
      // Multiplies the matrix by the column vector: MAX_Y (0, 1) under ROT90 gives (-1, 0), which
      // is MIN_X, so children below the root in the working frame end up to its left.
      return new Direction(m.m00 * x + m.m01 * y, m.m10 * x + m.m11 * y);
    }

    public double get(int k) {
      return k == 0 ? x : y;
    }

    /** The sign of the sum of the components. */
    public double getSign() {
      // Gives +1 for MAX_X and MAX_Y, -1 for MIN_X and MIN_Y, and 0 for NONE.
      return Math.signum(x + y);
    }

    public Direction times(double d) {
      return new Direction(x * d, y * d);
    }

    public boolean equals(Object o) {
      // Primitive == treats -0.0 and 0.0 as equal, and transform can produce -0.0, as in -1 * 0.
      return o instanceof Direction && ((Direction) o).x == x && ((Direction) o).y == y;
    }

    public int hashCode() {
      // Adding 0.0 turns -0.0 into 0.0, so directions that equals accepts as equal also get the
      // same hash.
      return Double.hashCode(x + 0.0) * 31 + Double.hashCode(y + 0.0);
    }

    public String toString() {
      return "(" + x + ", " + y + ")";
    }
  }
}
