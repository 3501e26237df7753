/*
 * Builds DataMap, NodeMap and EdgeMap instances. The hashed ones share one HashMap-backed class
 * that keys by equals and hashCode. The index map views an int array through each node's index.
 */
package y.util;

import java.util.HashMap;
import java.util.Map;

import y.base.DataMap;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeMap;

/**
 * Factories for data maps.
 */
public class Maps {
  private Maps() {
  }

  /**
   * A map keyed by equal objects (nodes and edges by themselves); it answers 0, false or null
   * for unset keys.
   */
  public static DataMap createHashedDataMap() {
    return new HashedMap();
  }

  public static NodeMap createHashedNodeMap() {
    return new HashedMap();
  }

  public static EdgeMap createHashedEdgeMap() {
    return new HashedMap();
  }

  /** A node map that reads and writes data[node.index()]. */
  public static NodeMap createIndexNodeMap(final int[] data) {
    // The array must be longer than every node index used. get boxes the int, set accepts any
    // Number and truncates it with intValue, and boolean access throws.
    return new NodeMap() {
      public Object get(Object v) {
        return Integer.valueOf(getInt(v));
      }

      public int getInt(Object v) {
        return data[((Node) v).index()];
      }

      public boolean getBool(Object v) {
        throw new UnsupportedOperationException();
      }

      public void set(Object v, Object value) {
        setInt(v, ((Number) value).intValue());
      }

      public void setInt(Object v, int value) {
        data[((Node) v).index()] = value;
      }

      public void setBool(Object v, boolean value) {
        throw new UnsupportedOperationException();
      }
    };
  }

  private static class HashedMap implements NodeMap, EdgeMap {
    /**
     * Values are stored as objects; setInt and setBool box them, so get then returns an Integer or
     * a Boolean.
     */
    private final Map<Object, Object> map = new HashMap<Object, Object>();

    public Object get(Object key) {
      return map.get(key);
    }

    public int getInt(Object key) {
      Object o = map.get(key);
      // Unset keys give 0; a stored value that is not a Number throws ClassCastException.
      return o == null ? 0 : ((Number) o).intValue();
    }

    public boolean getBool(Object key) {
      // Only a stored Boolean.TRUE counts as true; unset keys and any other value give false.
      return Boolean.TRUE.equals(map.get(key));
    }

    public void set(Object key, Object value) {
      map.put(key, value);
    }

    public void setInt(Object key, int value) {
      map.put(key, Integer.valueOf(value));
    }

    public void setBool(Object key, boolean value) {
      map.put(key, Boolean.valueOf(value));
    }
  }
}
