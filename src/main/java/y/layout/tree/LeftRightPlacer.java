package y.layout.tree;

import java.util.Comparator;

import y.base.DataMap;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.geom.BorderLine;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;

/**
 * Places the child nodes alternately on both sides of their parent node; the last child
 * may be placed at the bottom.
 */
public class LeftRightPlacer extends AbstractRotatableNodePlacer {

  // is the last child node placed to the bottom of its parents
  private boolean placeLastOnBottom = true;
  
  /**
   * Creates an instance of LeftRightPlacer with default node to node distance.
   */
  public LeftRightPlacer() {
    this(Matrix.DEFAULT);
  }
  
  /**
   * Creates an instance of LeftRightPlacer with default node to node distance and given orientation matrix.
   * @see Matrix
   */
  public LeftRightPlacer(Matrix orientationMatrix) {
    super(orientationMatrix);
  }
  
  /* (non-Javadoc)
   * @see y.layout.tree.AbstractRotatableNodePlacer#determineChildConnectors(y.base.Node, y.base.DataMap)
   */
  public void determineChildConnectors(final Node root,
      final DataMap portConstraints) {
    // The layoutGraph field is set only for this call and cleared in finally, even if connectorFor
    // throws.
    layoutGraph = (LayoutGraph)root.getGraph();
    try {
      Edge e;
      // number of children -1 are the array indices
      int n = root.outDegree() - 1;
      int i = 0;
      boolean left = true;

      // iterate through all the children
      for (e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        final Node target = e.target();
        
        // place to the left/to the right
        int side = 0;

        // the last child is placed at the bottom
        if ((i == n) && placeLastOnBottom) {
          side = 0;
        }
        else if (left) {
          side = 1;
        }
        // alternate left and right side for the following children
        else {
          side = 3;
        }
        // Toggling on the last child is harmless because the loop ends there.
        left = !left;
        
        // populate DataMap
        portConstraints.setInt(target, connectorFor((byte) side));
        ++i;
      }
    } finally {
      this.layoutGraph = null;
    }
  }
  
  /* (non-Javadoc)
   * @see y.layout.tree.AbstractRotatableNodePlacer#computeSide(y.base.Node)
   */
  protected byte computeSide(Node node) {
    // Sides are assigned in determineChildConnectors; reaching this method is treated as an error.
    throw new IllegalStateException("Should not be called");
  }
  
  /* (non-Javadoc)
   * @see y.layout.tree.AbstractRotatableNodePlacer#shapeSubtree(y.base.Node, byte)
   */
  protected Contour shapeSubtree(Node rootNode, byte side) {
    // parentBounds collects the merged children, while pBoundsContour keeps the root's own bounds
    // and supplies the width for the quarter lines.
    Contour parentBounds = createContour(rootNode);
    Contour pBoundsContour = createContour(rootNode);

    if (rootNode.outDegree() == 0) {
      // place the node in the given position
      applyPortConstraints(rootNode, side, parentBounds);
      return pBoundsContour;
    }

    Edge outE = rootNode.firstOutEdge();

    if (outE == null) {
      return parentBounds;
    }
    
    YPoint startPort = getPortPoint(outE);

    // some boundaries which are used for placing the child
    // nodes on the left and on the right side of the parent.
    BorderLine topQuarterLine =
      new BorderLine(-Double.MAX_VALUE,
                     Double.MAX_VALUE,
                     pBoundsContour.getWidth() + nodeDistance / 2.0d);
    // Both quarter lines lie at root width plus half nodeDistance, e.g. width 30 and nodeDistance
    // 20 give 40; dividing by 2.0d keeps the half for odd distances.
    BorderLine bottomQuarterLine =
      new BorderLine(-Double.MAX_VALUE,
                     Double.MAX_VALUE,
                     pBoundsContour.getWidth() + nodeDistance / 2.0d);

    // Both lines run through the x of the first out-edge's port; left children attach to topLine,
    // right children attach from bottomLine.
    BorderLine topLine =
      new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, startPort.getX());
    BorderLine bottomLine =
      new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, startPort.getX());

    boolean left = true;
    // Like n above, this is the last index, so the bottom child is the final out-edge.
    int numOfChildren = rootNode.outDegree() - 1;
    int i = 0;

    // for all target nodes of the parent...
    for (final EdgeCursor ec = rootNode.outEdges(); ec.ok(); ec.next(), i++) {
      outE = ec.edge();
      Node targetNode = outE.target();

      // create for each child node a contour.
      Contour childContour = createChildContour(targetNode);

      // place the last child to the bottom side
      if ((i == numOfChildren) && placeLastOnBottom) {
        // set both ends on the same x-offset
        childContour.setOffset(startPort.getX() - childContour.getOffset());

        // adjust the y-position
        childContour.setPosition(Math.min(childContour.getExtent(0,
                                                                 topQuarterLine),
                                          childContour.getExtent(0,
                                                                 bottomQuarterLine))
          - nodeDistance);

        // In every branch the connection is created before normalize and applied after it.
        final ContourOps.Connection c = createConnection(outE, childContour);
        childContour.normalize();
        c.apply();
      }
      else if (left) {
        childContour.attachTo(topLine, nodeDistance);
        final ContourOps.Connection c = createConnection(outE, childContour);
        c.connectLeft(0);
        childContour.normalize();
        childContour.extendTo(topQuarterLine, nodeDistance);
        c.apply();

        // move as far as possible...
        childContour.moveAlong(topQuarterLine);
        // Alternation changes only for side children, so the bottom child does not shift it.
        left = !left;
      }
      else {
        childContour.attachFrom(bottomLine, nodeDistance);
        final ContourOps.Connection c = createConnection(outE, childContour);
        c.connectRight(0);
        childContour.normalize();
        childContour.extendTo(bottomQuarterLine, nodeDistance);
        c.apply();
        // move as far as possible...
        childContour.moveAlong(bottomQuarterLine);
        left = !left;
      }

      // merge all together...
      parentBounds.merge(childContour);
    }
    
    //adapt the position based on the port-constraint (if any)
    applyPortConstraints(rootNode, side, parentBounds);
    
    return parentBounds;
  }
  
  // consider the port-constraints...
  // port constraint sides: 1 = north, 2 = south, 4 = east, 8 = west
  private void applyPortConstraints(final Node node, final byte side, final Contour pcContour) {
    // Without an in-edge the contour is left untouched and not normalized.
    if(node.firstInEdge() == null) {return;}
    final PortConstraint pc = getPortConstraint(node);
    final ContourOps.Placement rootPlacement = createPlacement(node,pcContour);
    // Side values outside 0..3 only reach the final normalize.
    switch (side) {
      case 0: {
        switch(pc.getSide()) {
        case 2:
          rootPlacement.alignBottom(0, true);
          rootPlacement.alignRight(0, true);
          break;
        case 4:
          rootPlacement.alignRight(0, true);
          break;
        case 8:
          rootPlacement.alignLeft(0, true);
          break;
        }
      }
      break;
      case 1: {
        switch(pc.getSide()) {
        case 1:
          rootPlacement.alignTop(0, true);
          break;
        case 2:
          rootPlacement.alignBottom(0, true);
          break;
        case 8:
          rootPlacement.alignLeft(0, true);
          rootPlacement.alignTop(1, true);
          break;
        }
      }
      break;
      case 2: {
        switch(pc.getSide()) {
        case 1:
          rootPlacement.alignTop(0, true);
          rootPlacement.alignLeft(1, true);
          break;
        case 2:
          rootPlacement.alignBottom(0, true);
          rootPlacement.alignRight(1, true);
          break;
        case 8:
          rootPlacement.alignLeft(1, true);
          break;
        // Side 2 is the only case with a default branch: any other port side, ANY included, still
        // aligns right with index 1.
        default:
            rootPlacement.alignRight(1, true);  
        }    
      }
      break;
      case 3: {
        switch(pc.getSide()) {
        case 1:
          rootPlacement.alignTop(0, true);
          break;
        case 2:
          rootPlacement.alignBottom(0, true);
          break;
        case 4:
          rootPlacement.alignRight(0, true);
          rootPlacement.alignTop(0, true);
          break;
        }        
      }
      break;
    }
    pcContour.normalize();
  }

  /**
   * Returns whether the last child shall be placed at the bottom edge.
   */
  public boolean isPlaceLastOnBottom() {
    return placeLastOnBottom;
  }

  /**
   * Configures whether the last child shall be placed at the bottom edge.
   */
  public void setPlaceLastOnBottom(boolean placeLastOnBottom) {
    this.placeLastOnBottom = placeLastOnBottom;
  }
  
  public Comparator createComparator() {
    return null;
  }
}
