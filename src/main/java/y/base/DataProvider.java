package y.base;

/**
 * Gives a value for a key, usually a node or an edge.
 */
public interface DataProvider {
  Object get(Object dataHolder);

  int getInt(Object dataHolder);

  boolean getBool(Object dataHolder);
}
