package y.layout.tree;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Node;
import y.layout.LayoutGraph;

/**
 * Places the subtree of a node whose children's subtrees are placed already.
 */
public interface NodePlacer {
  /**
   * A processor that runs before and after the whole layout, or null.
   */
  Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root);

  /**
   * Stores for each child of the node the side of the child's subtree where the edge from the
   * node arrives: 0 top, 1 right, 2 bottom, 3 left.
   */
  void determineChildConnectors(Node parent, DataMap connectorMap);

  /**
   * Places the node's children's subtrees around it and returns the node's subtree shape.
   * @param shapeCreator creates a new shape for a node
   * @param shapeGetter gives the placed shape of a child
   * @param connectorSide the side of the subtree where the edge from the parent arrives
   */
  GenericTreeLayouter.SubtreeShape placeSubtree(DataProvider shapeCreator, DataProvider shapeGetter,
      LayoutGraph graph, Node root, byte connectorSide);
}
