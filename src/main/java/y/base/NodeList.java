package y.base;

import java.util.Iterator;

/**
 * A list of nodes.
 */
public class NodeList extends YList {
  public NodeList() {
  }

  public NodeList(Node v) {
    add(v);
  }

  public NodeList(NodeCursor c) {
    super(c);
  }

  public NodeList(Iterator it) {
    super(it);
  }

  public NodeCursor nodes() {
    return new ArrayCursor(toArray());
  }

  public Node firstNode() {
    return (Node) first();
  }

  public Node lastNode() {
    return (Node) last();
  }

  /** Removes and returns the first node. */
  public Node popNode() {
    return (Node) pop();
  }

  public Node[] toNodeArray() {
    return (Node[]) toArray(new Node[size()]);
  }
}
