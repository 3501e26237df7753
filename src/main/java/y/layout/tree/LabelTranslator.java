/*
 * Reserves room for labels in a node's subtree shape. addNodeLabels adds each node label's box at
 * its place beside the node. placeEdgeLabels stacks the in-edge's labels outward from the shape's
 * connector and writes their positions back. A missing provider or entry adds nothing.
 */
package y.layout.tree;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;

/**
 * Integrated labeling: makes room for the labels of a node and of its in-edge in the node's
 * subtree shape.
 */
class LabelTranslator {
  private final Node node;
  private final LayoutGraph graph;

  LabelTranslator(Node node, LayoutGraph graph) {
    this.node = node;
    this.graph = graph;
  }

  private LabelLayoutData[] labels(Object key, Object owner) {
    DataProvider dp = graph.getDataProvider(key);
    // Without a registered provider this gives null, which the callers' loops treat as no labels.
    return dp == null ? null : (LabelLayoutData[]) dp.get(owner);
  }

  /**
   * Adds the boxes of the node's labels to the shape.
   */
  void addNodeLabels(GenericTreeLayouter.SubtreeShape shape) {
    LabelLayoutData[] labels = labels(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY, node);
    NodeLayout nl = graph.getNodeLayout(node);
    for (int i = 0; labels != null && i < labels.length; i++) {
      LabelLayoutData l = labels[i];
      // Label coordinates are relative to the node's top-left here, so the node's position is
      // added.
      shape.addBoundsToShape(nl.getX() + l.getX(), nl.getY() + l.getY(), l.getWidth(), l.getHeight());
    }
  }

  /**
   * Puts the labels of the node's in-edge in a row beside the shape's connector, on the side
   * where the edge arrives, and adds them to the shape. Their locations are set relative to the
   * node's upper-left corner.
   */
  void placeEdgeLabels(GenericTreeLayouter.SubtreeShape shape, byte connectorSide, double distance) {
    Edge in = node.firstInEdge();
    LabelLayoutData[] labels = in == null ? null : labels(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, in);
    NodeLayout nl = graph.getNodeLayout(node);
    double x = shape.getConnectorX();
    double y = shape.getConnectorY();
    for (int i = 0; labels != null && i < labels.length; i++) {
      LabelLayoutData l = labels[i];
      // Labels sit left of the connector only for side 3 and above it only for side 0; otherwise
      // they go right of it and below it.
      double lx = connectorSide == 3 ? x - distance - l.getWidth() : x + distance;
      double ly = connectorSide == 0 ? y - distance - l.getHeight() : y + distance;
      // the next label goes beyond this one, away from the subtree
      if (connectorSide == 0) {
        y = ly;
      } else if (connectorSide == 2) {
        y = ly + l.getHeight();
      } else {
        // Along x for sides 1 and 3; e.g. side 1, x 100, distance 5 and widths 20 and 30 put the
        // labels at x 105 and 130.
        x = connectorSide == 3 ? lx : lx + l.getWidth();
      }
      l.setLocation(lx - nl.getX(), ly - nl.getY());
      shape.addBoundsToShape(lx, ly, l.getWidth(), l.getHeight());
    }
  }
}
