/*
 * Decorates the placer of the node where a group is anchored. It delegates all placement, then
 * computes the group's box from where the members ended up and adds it to the returned subtree
 * shape. Before delegating, it records each child shape's origin, so it can measure how far the
 * inner placer moved each child subtree. The padded bounds are stored in the shared shapes map
 * under the group node, relative to the root's position. An enclosing group's GroupPlacer reads
 * them there as a nested group.
 */
package y.layout.tree;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;

/**
 * Wraps the placer of the node that a group is anchored at. The subtree shape it returns keeps
 * room for the group's bounds: its members' boxes, and those of the groups nested in it, with
 * the group's insets around them.
 */
class GroupPlacer implements NodePlacer {
  private final NodePlacer inner;
  private final Node group;
  private final NodeList members;
  /**
   * Holds SubtreeShape values for nodes and Rectangle2D values for placed groups; the code tells
   * them apart by type.
   */
  private final NodeMap shapes;
  /**
   * For a group node, the node whose position its stored bounds are relative to.
   */
  private final NodeMap groupAnchors;
  private final Insets insets;

  /**
   * @param shapes the placed subtree shapes by node; the bounds of each placed group are kept
   *     here too, relative to its anchor
   */
  GroupPlacer(NodePlacer inner, Node group, NodeList groupDescendants, NodeMap shapes, NodeMap groupAnchors,
      Insets insets) {
    this.inner = inner;
    this.group = group;
    this.members = groupDescendants;
    this.shapes = shapes;
    this.groupAnchors = groupAnchors;
    // Null insets count as zero on every side.
    this.insets = insets == null ? new Insets(0, 0, 0, 0) : insets;
  }

  /** The wrapped placer. */
  NodePlacer getWrappedPlacer() {
    return inner;
  }

  public Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root) {
    return inner.createProcessor(layouter, graph, root);
  }

  public void determineChildConnectors(Node parent, DataMap connectorMap) {
    inner.determineChildConnectors(parent, connectorMap);
  }

  public GenericTreeLayouter.SubtreeShape placeSubtree(DataProvider shapeCreator, DataProvider shapeGetter,
      LayoutGraph graph, Node root, byte connectorSide) {
    // Child origins before the inner placer moves them; the difference afterwards is each child
    // subtree's move.
    Map<Node, YPoint> before = new HashMap<Node, YPoint>();
    for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      GenericTreeLayouter.SubtreeShape child = (GenericTreeLayouter.SubtreeShape) shapes.get(e.target());
      before.put(e.target(), new YPoint(child.getOriginX(), child.getOriginY()));
    }
    GenericTreeLayouter.SubtreeShape shape = inner.placeSubtree(shapeCreator, shapeGetter, graph, root, connectorSide);

    Rectangle2D bounds = null;
    for (NodeCursor nc = members.nodes(); nc.ok(); nc.next()) {
      Node member = nc.node();
      Rectangle2D box = null;
      // A member in the graph gives its own node box. A member outside it counts only if a
      // Rectangle2D is stored for it, shifted by its anchor's current position. Any other member
      // is skipped.
      if (graph.contains(member)) {
        YPoint p = position(graph, root, member, before);
        box = new Rectangle2D.Double(p.x, p.y, graph.getWidth(member), graph.getHeight(member));
      } else if (shapes.get(member) instanceof Rectangle2D) {
        Rectangle2D rel = (Rectangle2D) shapes.get(member);
        YPoint p = position(graph, root, (Node) groupAnchors.get(member), before);
        box = new Rectangle2D.Double(rel.getX() + p.x, rel.getY() + p.y, rel.getWidth(), rel.getHeight());
      }
      if (box != null) {
        // The first box becomes the accumulator, and Rectangle2D.add grows it to the union.
        if (bounds == null) {
          bounds = box;
        } else {
          bounds.add(box);
        }
      }
    }
    if (bounds != null) {
      // Example: union (10, 20, 100, 50) with insets left 3, top 5, right 3, bottom 5 becomes (7,
      // 15, 106, 60).
      bounds.setRect(bounds.getX() - insets.left, bounds.getY() - insets.top,
          bounds.getWidth() + insets.left + insets.right, bounds.getHeight() + insets.top + insets.bottom);
      shape.addBoundsToShape(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
      NodeLayout rootLayout = graph.getNodeLayout(root);
      // Stored relative to the root's top-left, so the value stays usable after later placers move
      // this subtree.
      shapes.set(group, new Rectangle2D.Double(bounds.getX() - rootLayout.getX(),
          bounds.getY() - rootLayout.getY(), bounds.getWidth(), bounds.getHeight()));
    }
    return shape;
  }

  /**
   * Where a node of the root's subtree stands now. A placer moves only the nodes of the
   * subtrees it places, not their descendants, so each ancestor's move is added.
   */
  private YPoint position(LayoutGraph graph, Node root, Node node, Map<Node, YPoint> before) {
    double x = graph.getX(node);
    double y = graph.getY(node);
    for (Node a = node; a != root; ) {
      a = a.firstInEdge().source();
      if (a == root) {
        break;
      }
      GenericTreeLayouter.SubtreeShape s = (GenericTreeLayouter.SubtreeShape) shapes.get(a);
      YPoint origin = before.get(a);
      x += origin != null ? s.getOriginX() - origin.x : s.dx;
      y += origin != null ? s.getOriginY() - origin.y : s.dy;
    }
    return new YPoint(x, y);
  }
}
