package y.base;

/**
 * A cell of a {@link YList}. A removed cell keeps its neighbours, so a walk can go on from it.
 */
public class ListCell {
  Object info;
  ListCell pred;
  ListCell succ;

  ListCell(Object info) {
    this.info = info;
  }

  public Object getInfo() {
    return info;
  }

  public ListCell succ() {
    return succ;
  }
}
