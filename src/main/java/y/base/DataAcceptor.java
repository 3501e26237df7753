package y.base;

/**
 * Takes a value for a key, usually a node or an edge.
 */
public interface DataAcceptor {
  void set(Object dataHolder, Object value);

  void setInt(Object dataHolder, int value);

  void setBool(Object dataHolder, boolean value);
}
