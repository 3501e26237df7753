package y.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.util.Maps;

/**
 * A directed graph. Nodes and edges stay in creation order; their indices are their positions
 * among the visible elements and are renumbered after every change. A hidden element is in no
 * cursor, count or adjacency until it is unhidden.
 */
public class Graph {
  private final List<Node> nodeList = new ArrayList<Node>();
  private final List<Edge> edgeList = new ArrayList<Edge>();
  private final Map<Object, DataProvider> providers = new HashMap<Object, DataProvider>();
  private int nextId;
  private boolean dirty;

  public Node createNode() {
    Node v = new Node(this, nextId++);
    v.index = nodeList.size();
    nodeList.add(v);
    return v;
  }

  public Edge createEdge(Node source, Node target) {
    Edge e = new Edge(this, nextId++, source, target);
    e.index = edgeList.size();
    edgeList.add(e);
    source.out.add(e);
    target.in.add(e);
    return e;
  }

  /** Removes the node with its edges. */
  public void removeNode(Node v) {
    for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
      removeEdge(ec.edge());
    }
    if (!v.hidden) {
      nodeList.remove(v);
    }
    v.graph = null;
    dirty = true;
  }

  public void removeEdge(Edge e) {
    if (!e.hidden) {
      unlink(e);
    }
    e.graph = null;
  }

  public void reverseEdge(Edge e) {
    changeEdge(e, e.target, e.source);
  }

  /** Gives the edge a new source and target; it becomes their last out- and in-edge. */
  public void changeEdge(Edge e, Node newSource, Node newTarget) {
    e.source.out.remove(e);
    e.target.in.remove(e);
    e.source = newSource;
    e.target = newTarget;
    newSource.out.add(e);
    newTarget.in.add(e);
  }

  /** Hides the node with its edges. */
  public void hide(Node v) {
    for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
      hide(ec.edge());
    }
    nodeList.remove(v);
    v.hidden = true;
    dirty = true;
  }

  public void hide(Edge e) {
    if (!e.hidden) {
      unlink(e);
      e.hidden = true;
    }
  }

  public void unhide(Node v) {
    if (v.hidden) {
      v.hidden = false;
      nodeList.add(insertionPoint(nodeList, v.id), v);
      dirty = true;
    }
  }

  /** Puts the edge back; its end nodes must be visible. */
  public void unhide(Edge e) {
    if (e.hidden) {
      e.hidden = false;
      edgeList.add(insertionPoint(edgeList, e.id), e);
      e.source.out.add(e);
      e.target.in.add(e);
      dirty = true;
    }
  }

  private void unlink(Edge e) {
    edgeList.remove(e);
    e.source.out.remove(e);
    e.target.in.remove(e);
    dirty = true;
  }

  private static int insertionPoint(List<?> list, int id) {
    int lo = 0;
    int hi = list.size();
    while (lo < hi) {
      int mid = (lo + hi) >>> 1;
      Object o = list.get(mid);
      if ((o instanceof Node ? ((Node) o).id : ((Edge) o).id) < id) {
        lo = mid + 1;
      } else {
        hi = mid;
      }
    }
    return lo;
  }

  void renumber() {
    if (dirty) {
      dirty = false;
      for (int i = 0; i < nodeList.size(); i++) {
        nodeList.get(i).index = i;
      }
      for (int i = 0; i < edgeList.size(); i++) {
        edgeList.get(i).index = i;
      }
    }
  }

  public boolean contains(Node v) {
    return v.graph == this && !v.hidden;
  }

  public boolean contains(Edge e) {
    return e.graph == this && !e.hidden;
  }

  public NodeCursor nodes() {
    return new ArrayCursor(nodeList.toArray());
  }

  public EdgeCursor edges() {
    return new ArrayCursor(edgeList.toArray());
  }

  /** The visible nodes in index order. */
  public Node[] getNodeArray() {
    renumber();
    return nodeList.toArray(new Node[0]);
  }

  public Edge[] getEdgeArray() {
    renumber();
    return edgeList.toArray(new Edge[0]);
  }

  public Node firstNode() {
    return nodeList.isEmpty() ? null : nodeList.get(0);
  }

  public Edge firstEdge() {
    return edgeList.isEmpty() ? null : edgeList.get(0);
  }

  public int nodeCount() {
    return nodeList.size();
  }

  public int edgeCount() {
    return edgeList.size();
  }

  public int N() {
    return nodeCount();
  }

  public int E() {
    return edgeCount();
  }

  public boolean isEmpty() {
    return nodeList.isEmpty();
  }

  public NodeMap createNodeMap() {
    return Maps.createHashedNodeMap();
  }

  public EdgeMap createEdgeMap() {
    return Maps.createHashedEdgeMap();
  }

  public void disposeNodeMap(NodeMap map) {
  }

  public void disposeEdgeMap(EdgeMap map) {
  }

  public DataProvider getDataProvider(Object key) {
    return providers.get(key);
  }

  public void addDataProvider(Object key, DataProvider provider) {
    providers.put(key, provider);
  }

  public void removeDataProvider(Object key) {
    providers.remove(key);
  }
}
