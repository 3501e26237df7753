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

  public NodeList(Iterator it) {
    super(it);
  }

  public NodeCursor nodes() {
    return new ArrayCursor(toArray());
  }

  public Node firstNode() {
    return (Node) first();
  }

  /** Removes and returns the first node. */
  public Node popNode() {
    return (Node) pop();
  }
}
