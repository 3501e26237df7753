package y.base;

/**
 * A cursor over a snapshot of elements: changes to the source after its creation do not
 * disturb it.
 */
class ArrayCursor implements NodeCursor, EdgeCursor {
  private final Object[] elements;
  private int pos;

  ArrayCursor(Object[] elements) {
    this.elements = elements;
  }

  public boolean ok() {
    return pos >= 0 && pos < elements.length;
  }

  public void next() {
    pos++;
  }

  public void prev() {
    pos--;
  }

  public void toFirst() {
    pos = 0;
  }

  public void toLast() {
    pos = elements.length - 1;
  }

  public Object current() {
    return elements[pos];
  }

  public Node node() {
    return (Node) elements[pos];
  }

  public Edge edge() {
    return (Edge) elements[pos];
  }
}
