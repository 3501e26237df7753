package y.layout.tree;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;

/**
 * Places a subtree that actually consists only of a leaf node with the appropriate insets 
 * depending on the relative position.
 * It also has the capability to respect a configured port-constraint.
 */
public class LeafPlacer implements NodePlacer {

  /* (non-Javadoc)
   * @see y.layout.tree.NodePlacer#createProcessor(y.layout.tree.GenericTreeLayouter, y.layout.LayoutGraph, y.base.Node)
   */
  public Processor createProcessor(final GenericTreeLayouter layouter,final LayoutGraph graph, final Node node)  {
    return null;
  }

  /* (non-Javadoc)
   * @see y.layout.tree.NodePlacer#determineChildConnectors(y.base.Node, y.base.DataMap)
   */
  public void determineChildConnectors(final Node node, final DataMap connectorMap) {
  }

  /* (non-Javadoc)
   * @see y.layout.tree.NodePlacer#placeSubtree(y.base.DataProvider, y.base.DataProvider, y.layout.LayoutGraph, y.base.Node, byte)
   */
  public GenericTreeLayouter.SubtreeShape placeSubtree(final DataProvider shapes, final DataProvider portConstraints,
      final LayoutGraph graph, final Node rootNode, final byte rootNodeSide) {
    // create a shape for the root node...
    final GenericTreeLayouter.SubtreeShape rootNodeShape = (GenericTreeLayouter.SubtreeShape) shapes.get(rootNode);

    // initialize a contour...
    final RotatedSubtree pBoundsContour = new RotatedSubtree(AbstractRotatableNodePlacer.Matrix.DEFAULT, rootNodeShape);
    // place the bounds...
    final ConnectorLayout.NodeConnectors rootPlacement = new ConnectorLayout.NodeConnectors(pBoundsContour, pBoundsContour);
    // The connector shape is updated before any connector move and again after the final one.
    pBoundsContour.updateConnectorShape();

    // Only the first in-edge is consulted; a root without one gets ANY, which matches none of the
    // side cases below, so only the place step runs.
    final Edge edge = rootNode.firstInEdge();
    PortConstraint pc = null;
    if(edge == null) {
      pc = PortConstraint.create(PortConstraint.ANY);
    } else {
      pc = PortConstraint.getTPC(graph,edge);
      // A null result from getTPC falls back to ANY so that pc.getSide() below never dereferences
      // null.
      if(pc == null) {
        pc = PortConstraint.create(PortConstraint.ANY);
      }
    }
    switch (rootNodeSide) {
      // A rootNodeSide outside 0..3 skips every connector move; the connector shape is then only
      // updated, its values assigned and its original shape returned.
      case 0: {
        switch(pc.getSide()) {
        case PortConstraint.WEST:
          rootPlacement.connectRight(0, true);
          break;
        case PortConstraint.EAST:
          rootPlacement.connectLeft(0, true);
          break;
        case PortConstraint.SOUTH:
          rootPlacement.connectTop(0, true);
          rootPlacement.connectLeft(0, true);
          break;
        }
        // place to the left -> center of parent node...
        rootPlacement.finish0(1);
      }
      // The break sits outside the case block's braces but still ends the case; without it case 0
      // would fall into case 1.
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
          rootPlacement.connectBottom(0,true);
          break;
        }    
        // place to the right -> center of parent node...
        rootPlacement.finish1(1);
      }
      break;
      case 2: {
        // place below -> to the left border of parent node...
        switch(pc.getSide()) {

        case PortConstraint.NORTH:
          rootPlacement.connectBottom(0, true);
          rootPlacement.connectRight(1, true);
          break;
        case PortConstraint.WEST:
          rootPlacement.connectRight(0, true);
          break;
        case PortConstraint.EAST:
          rootPlacement.connectLeft(0, true);
          break;
        }
        rootPlacement.finish2(1);
      }
      break;
      case 3: {
        // place above -> to the right border of parent node...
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

    // Update the connector shape once more after the moves, since assignValues and
    // getOriginalShape follow directly.
    pBoundsContour.updateConnectorShape();
    pBoundsContour.assignValues();

    return pBoundsContour.getOriginalShape();
  }

}
