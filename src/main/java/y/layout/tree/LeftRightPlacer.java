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
      final DataMap connectorMap) {
    // The layoutGraph field is set only for this call and cleared in finally, even if connectorIndex
    // throws.
    layoutGraph = (LayoutGraph)root.getGraph();
    try {
      Edge e;
      // number of children -1 are the array indices
      int lastIndex = root.outDegree() - 1;
      int i = 0;
      boolean left = true;

      // iterate through all the children
      for (e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        final Node target = e.target();
        
        // place to the left/to the right
        int side = 0;

        // the last child is placed at the bottom
        if ((i == lastIndex) && placeLastOnBottom) {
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
        connectorMap.setInt(target, connectorIndex((byte) side));
        ++i;
      }
    } finally {
      this.layoutGraph = null;
    }
  }
  
  /* (non-Javadoc)
   * @see y.layout.tree.AbstractRotatableNodePlacer#connectorSide(y.base.Node)
   */
  protected byte connectorSide(Node node) {
    // Sides are assigned in determineChildConnectors; reaching this method is treated as an error.
    throw new IllegalStateException("Should not be called");
  }
  
  /* (non-Javadoc)
   * @see y.layout.tree.AbstractRotatableNodePlacer#layoutSubtree(y.base.Node, byte)
   */
  protected RotatedSubtree layoutSubtree(Node rootNode, byte side) {
    // parentBounds collects the merged children, while pBoundsContour keeps the root's own bounds
    // and supplies the bottom for the quarter lines.
    RotatedSubtree parentBounds = createSubtree(rootNode);
    RotatedSubtree pBoundsContour = createSubtree(rootNode);

    if (rootNode.outDegree() == 0) {
      // place the node in the given position
      applyPortConstraints(rootNode, side, parentBounds);
      return parentBounds;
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
                     pBoundsContour.maxY() + gap / 2.0d);
    // Both quarter lines lie half a gap below the root, e.g. a root bottom at 30 and gap
    // 20 give 40; dividing by 2.0d keeps the half for odd distances.
    BorderLine bottomQuarterLine =
      new BorderLine(-Double.MAX_VALUE,
                     Double.MAX_VALUE,
                     pBoundsContour.maxY() + gap / 2.0d);

    // Both lines run through the x of the first out-edge's port; left children attach to leftLine,
    // right children attach from rightLine.
    BorderLine leftLine =
      new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, startPort.getX());
    BorderLine rightLine =
      new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, startPort.getX());

    boolean left = true;
    // The last index, so the bottom child is the final out-edge.
    int lastIndex = rootNode.outDegree() - 1;
    int i = 0;

    // for all target nodes of the parent...
    for (final EdgeCursor ec = rootNode.outEdges(); ec.ok(); ec.next(), i++) {
      outE = ec.edge();
      Node targetNode = outE.target();

      // create for each child node a contour.
      RotatedSubtree childContour = childSubtree(targetNode);

      // place the last child to the bottom side
      if ((i == lastIndex) && placeLastOnBottom) {
        // set both ends on the same x-offset
        childContour.moveX(startPort.getX() - childContour.connectorX());

        // adjust the y-position
        childContour.moveUp(Math.min(childContour.distanceInDirection(0,
                                                                 topQuarterLine),
                                          childContour.distanceInDirection(0,
                                                                 bottomQuarterLine))
          - gap);

        // In every branch the connector is created before updateConnectorShape and routed after it.
        final ConnectorLayout.EdgeConnector c = createConnector(outE, childContour);
        childContour.updateConnectorShape();
        c.route();
      }
      else if (left) {
        childContour.placeMaxX(leftLine, gap);
        final ConnectorLayout.EdgeConnector c = createConnector(outE, childContour);
        c.connectLeft(0);
        childContour.updateConnectorShape();
        childContour.placeMinY(topQuarterLine, gap);
        c.route();

        // move as far as possible...
        childContour.mergeMaxY(topQuarterLine);
        // Alternation changes only for side children, so the bottom child does not shift it.
        left = !left;
      }
      else {
        childContour.placeMinX(rightLine, gap);
        final ConnectorLayout.EdgeConnector c = createConnector(outE, childContour);
        c.connectRight(0);
        childContour.updateConnectorShape();
        childContour.placeMinY(bottomQuarterLine, gap);
        c.route();
        // move as far as possible...
        childContour.mergeMaxY(bottomQuarterLine);
        left = !left;
      }

      // merge all together...
      parentBounds.mergeWith(childContour);
    }
    
    //adapt the position based on the port-constraint (if any)
    applyPortConstraints(rootNode, side, parentBounds);
    
    return parentBounds;
  }
  
  // consider the port-constraints...
  private void applyPortConstraints(final Node node, final byte side, final RotatedSubtree pcContour) {
    // Without an in-edge the contour is left untouched and its connector shape not updated.
    if(node.firstInEdge() == null) {return;}
    final PortConstraint pc = portConstraint(node);
    final ConnectorLayout.NodeConnectors rootPlacement = createNodeConnectors(node,pcContour);
    // Side values outside 0..3 only reach the final updateConnectorShape.
    switch (side) {
      case 0: {
        switch(pc.getSide()) {
        case PortConstraint.SOUTH:
          rootPlacement.connectTop(0, true);
          rootPlacement.connectLeft(0, true);
          break;
        case PortConstraint.EAST:
          rootPlacement.connectLeft(0, true);
          break;
        case PortConstraint.WEST:
          rootPlacement.connectRight(0, true);
          break;
        }
        rootPlacement.finish0(1);
      }
      break;
      case 1: {
        switch(pc.getSide()) {
        case PortConstraint.NORTH:
          rootPlacement.connectBottom(0, true);
          break;
        case PortConstraint.SOUTH:
          rootPlacement.connectTop(0, true);
          break;
        case PortConstraint.WEST:
          rootPlacement.connectRight(0, true);
          rootPlacement.connectBottom(1, true);
          break;
        }
        rootPlacement.finish1(1);
      }
      break;
      case 2: {
        switch(pc.getSide()) {
        case PortConstraint.NORTH:
          rootPlacement.connectBottom(0, true);
          rootPlacement.connectRight(1, true);
          break;
        case PortConstraint.SOUTH:
          rootPlacement.connectTop(0, true);
          rootPlacement.connectLeft(1, true);
          break;
        case PortConstraint.WEST:
          rootPlacement.connectRight(1, true);
          break;
        // Side 2 is the only case with a default branch: any other port side, ANY included, still
        // puts the connector right of box 1.
        default:
            rootPlacement.connectLeft(1, true);  
        }    
        rootPlacement.finish2(1);
      }
      break;
      case 3: {
        switch(pc.getSide()) {
        case PortConstraint.NORTH:
          rootPlacement.connectBottom(0, true);
          break;
        case PortConstraint.SOUTH:
          rootPlacement.connectTop(0, true);
          break;
        case PortConstraint.EAST:
          rootPlacement.connectLeft(0, true);
          rootPlacement.connectBottom(0, true);
          break;
        }        
        rootPlacement.finish3(1);
      }
      break;
    }
    pcContour.updateConnectorShape();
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
