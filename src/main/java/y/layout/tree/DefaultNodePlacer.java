/*
 * Lays a node's child subtrees side by side one gap below it. The row is then shifted so that its
 * outermost connectors are centered on the port of the first out-edge. Every edge gets one bend on
 * a horizontal bus halfway into the gap. Afterwards connectToParent leads the subtree's own
 * connector out to the side where the parent's edge arrives. placeBelow is the hook a subclass
 * overrides to choose each child's vertical position.
 */
package y.layout.tree;

import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.base.Node;
import y.geom.BorderLine;
import y.geom.YPoint;

/**
 * The default placer for inner nodes: the children's subtrees lie in a row below their parent,
 * centered under it, and the edges run through a bus between them.
 */
public class DefaultNodePlacer extends AbstractRotatableNodePlacer {
  public DefaultNodePlacer() {
    this(Matrix.DEFAULT);
  }

  public DefaultNodePlacer(Matrix modificationMatrix) {
    super(modificationMatrix);
  }

  protected RotatedSubtree layoutSubtree(Node root, byte connectorSide) {
    RotatedSubtree result = createSubtree(root);
    if (root.outDegree() > 0) {
      // Running right outline of the subtrees placed so far; each new subtree is pushed one gap
      // right of it and then merged into it.
      BorderLine right = null;
      List<RotatedSubtree> children = new ArrayList<RotatedSubtree>();
      for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        RotatedSubtree st = childSubtree(e.target());
        placeBelow(root, e.target(), result, st);
        if (right == null) {
          right = st.getBorderLine(1).createCopy(false, false);
        } else {
          st.placeMinX(right, gap);
          st.mergeMaxX(right);
        }
        children.add(st);
      }
      // center the row of connectors under the port of the first edge
      YPoint port = getPortPoint(root.firstOutEdge());
      // Example: port x 50 with first and last connectors at 10 and 70 gives dx = 50 - 40 = 10.
      double dx = port.x - (children.get(0).connectorX() + children.get(children.size() - 1).connectorX()) / 2;
      // the edges turn in the gap above the row, so each reaches its child's connector straight
      double busY = result.maxY() + gap / 2;
      int i = 0;
      for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        RotatedSubtree st = children.get(i++);
        st.moveX(dx);
        ConnectorLayout.EdgeConnector connector = createConnector(e, st);
        // The anchor sits on the bus straight below the edge's start. One horizontal-first bend
        // therefore routes anchor, then (connector x, busY), then the connector, and the anchor is
        // the last point added.
        connector.setAnchor(new ConnectorLayout.Anchor(new YPoint(connector.getStart(0), busY)));
        connector.bendHorizontal(1);
        connector.route();
        // Merged only after routing, so the result also covers the route that route() added to the
        // child's outline.
        result.mergeWith(st);
      }
    }
    // Also runs for leaves, whose result holds only the node itself.
    connectToParent(root, connectorSide, result);
    return result;
  }

  /** Puts the child's subtree one gap below the root. */
  protected void placeBelow(Node root, Node child, RotatedSubtree rootShape, RotatedSubtree childShape) {
    // In layoutSubtree the root shape holds only the root's node at this point, so every child's
    // top lands one gap below the node.
    childShape.placeMinY(new BorderLine(rootShape.maxY()), gap);
  }

  /**
   * Leads the connector out of the node on the side its port constraint names, around the
   * subtree when that side faces away from the arriving side, and to the arriving side. An edge
   * arriving from the children's side (2) goes round the subtree too: out of the node on the far
   * side unless a port constraint names one, past the subtree's side and to the arriving side.
   */
  private void connectToParent(Node root, byte connectorSide, RotatedSubtree result) {
    // A node without an in-edge has no parent side to reach.
    if (root.firstInEdge() == null) {
      return;
    }
    ConnectorLayout.NodeConnectors nc = createNodeConnectors(root, result);
    byte pcSide = portConstraint(root).getSide();
    int portSide = -1;
    // portSide ends as the index whose SIDES entry equals the constraint's side, or stays -1 when
    // none matches.
    for (int i = 0; i < SIDES.length; i++) {
      portSide = SIDES[i] == pcSide ? i : portSide;
    }
    // Side 2 is where the children lie, so an edge arriving there must go round them; a leaf has
    // nothing to go round.
    boolean fromChildren = connectorSide == 2 && root.outDegree() > 0;
    if (portSide >= 0) {
      connect(nc, portSide, 0);
    } else if (fromChildren) {
      connect(nc, 0, 0);
    }
    // Example: connectorSide 0 with a port on side 2 leaves the node at the bottom, detours past
    // side 1 of the subtree and then reaches the top.
    if (portSide == (connectorSide + 2) % 4 || fromChildren) {
      // With fromChildren and a left or right port side, the detour keeps that side; otherwise it
      // takes side 1 for a top or bottom arrival and side 0 for a left or right one.
      connect(nc, fromChildren && portSide % 2 == 1 ? portSide : connectorSide % 2 == 0 ? 1 : 0, 1);
    }
    connect(nc, connectorSide, 1);
    result.updateConnectorShape();
  }

  /** To side 0 top, 1 right, 2 bottom or 3 left of box 0 (the node) or 1 (the subtree). */
  private static void connect(ConnectorLayout.NodeConnectors nc, int side, int box) {
    // Each side maps to the NodeConnectors call named for where the box lies relative to the
    // connector, always with DISTANCE clearance; e.g. side 0, the top, uses connectBottom.
    switch (side) {
      case 0:
        nc.connectBottom(box, true);
        break;
      case 1:
        nc.connectLeft(box, true);
        break;
      case 2:
        nc.connectTop(box, true);
        break;
      default:
        nc.connectRight(box, true);
        break;
    }
  }
}
