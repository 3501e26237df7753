package y.base;

/**
 * A cursor over a sequence: ok() tells whether it points at an element.
 */
public interface YCursor {
  boolean ok();

  void next();

  void prev();

  void toFirst();

  void toLast();

  Object current();
}
