/*
 * Reads the grouping providers once, in the constructor, and turns parent ids into a map from each
 * parent node, or a private root node, to its children. All queries work from that map: child
 * lists are copied out, descendants are collected recursively, and crossing edges are found by
 * testing whether the other end of each member's edge lies outside the group. The hierarchy
 * reflects the parent ids as they were at construction; group status is asked of the stored
 * provider on each call.
 */
package y.layout.grouping;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.LayoutGraph;

/**
 * The group hierarchy of the visible nodes of a graph, as its {@link GroupingKeys#NODE_ID_DPKEY},
 * {@link GroupingKeys#PARENT_NODE_ID_DPKEY} and {@link GroupingKeys#GROUP_DPKEY} providers give it
 * when the grouping is created. Without an id provider each node is its own id; a node without a
 * parent id, or whose parent id names no visible node, is at the top level.
 */
public class Grouping {
  /** Stands for the top level; a node of a private graph, so never one of the grouped graph. */
  private final Node root = new Graph().createNode();
  /**
   * Maps each parent to its direct children in node-cursor order; nodes without children have no
   * entry.
   */
  private final Map<Node, NodeList> children = new HashMap<Node, NodeList>();
  private final DataProvider groupProvider;

  public Grouping(LayoutGraph graph) {
    groupProvider = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    DataProvider ids = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    DataProvider parentIds = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    Map<Object, Node> byId = new HashMap<Object, Node>();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // If two nodes share an id, the later one in cursor order is the one that parent ids resolve
      // to.
      byId.put(ids == null ? nc.node() : ids.get(nc.node()), nc.node());
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Object parentId = parentIds == null ? null : parentIds.get(nc.node());
      // A parent id that names no node, or a missing parent provider, puts the node under the
      // root.
      Node parent = parentId == null ? null : byId.get(parentId);
      children.computeIfAbsent(parent == null ? root : parent, k -> new NodeList()).add(nc.node());
    }
  }

  /** Whether the graph has all three providers that describe groups. */
  public static boolean isGrouped(Graph graph) {
    // The constructor works when any of these providers is missing; only this check requires all
    // three.
    return graph.getDataProvider(GroupingKeys.GROUP_DPKEY) != null
        && graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY) != null
        && graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY) != null;
  }

  /** The stand-in parent of the top-level nodes; it is not a node of the graph. */
  public Node getRoot() {
    return root;
  }

  /** A new list of the nodes directly in the group (the top-level nodes for the root). */
  public NodeList getChildren(Node group) {
    NodeList list = children.get(group);
    // Returns a copy that callers may change; an unknown group or a leaf gives an empty list.
    return list == null ? new NodeList() : new NodeList(list.iterator());
  }

  /** A new list of the nodes in the group at any depth, each group before its contents. */
  public NodeList getDescendants(Node group) {
    NodeList result = new NodeList();
    for (NodeCursor nc = getChildren(group).nodes(); nc.ok(); nc.next()) {
      result.add(nc.node());
      // The order is pre-order: for a group holding child group B, which holds C, and then child
      // D, the result is B, C, D.
      result.addAll(getDescendants(nc.node()));
    }
    return result;
  }

  public boolean isGroupNode(Node v) {
    // Returns false when the graph had no group provider at construction.
    return groupProvider != null && groupProvider.getBool(v);
  }

  /** The edges from outside the group into the group node or one of its descendants. */
  public EdgeList getEdgesGoingIn(Node group) {
    return crossingEdges(group, true);
  }

  /** The edges from the group node or one of its descendants to outside the group. */
  public EdgeList getEdgesGoingOut(Node group) {
    return crossingEdges(group, false);
  }

  private EdgeList crossingEdges(Node group, boolean in) {
    NodeList members = getDescendants(group);
    // The group node itself counts as inside, so edges among members are never reported.
    members.addFirst(group);
    Set<Object> inside = new HashSet<Object>(members);
    EdgeList result = new EdgeList();
    for (NodeCursor nc = members.nodes(); nc.ok(); nc.next()) {
      for (EdgeCursor ec = in ? nc.node().inEdges() : nc.node().outEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // A self-loop's opposite end is the node itself, so a self-loop never counts as crossing.
        if (!inside.contains(e.opposite(nc.node()))) {
          result.add(e);
        }
      }
    }
    return result;
  }

  /** Releases the hierarchy; the grouping must not be used afterwards. */
  public void dispose() {
    // After this, every getChildren and getDescendants call returns an empty list.
    children.clear();
  }
}
