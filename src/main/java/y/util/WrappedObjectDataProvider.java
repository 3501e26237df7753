/*
 * Lays a node or edge map over whatever provider a graph already has under one key, so that values
 * can be written for some elements while every other element still reads the earlier value. The
 * constructor registers the view at once. Reads choose a source per element through source. Writes
 * record the element and store into the own map. The wrapper has to be disposed to hand the key
 * and the map back to the graph.
 */
package y.util;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.NodeMap;

/**
 * Registers under a key of a graph a map that answers from its own values first (null included, once written) and from the
 * provider registered before otherwise; {@link #dispose()} puts that provider back.
 */
public class WrappedObjectDataProvider {
  private final Graph graph;
  private final Object key;
  private final DataProvider earlier;
  private final DataMap map;
  private final boolean nodes;
  /**
   * Compares by identity, so distinct but equal elements are tracked apart; nothing ever removes
   * from it, so an element stays with the own map once written.
   */
  private final Set<Object> written = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
  private final DataMap view = new DataMap() {
    public Object get(Object o) {
      return source(o).get(o);
    }

    public int getInt(Object o) {
      return source(o).getInt(o);
    }

    public boolean getBool(Object o) {
      return source(o).getBool(o);
    }

    public void set(Object o, Object value) {
      written.add(o);
      map.set(o, value);
    }

    public void setInt(Object o, int value) {
      written.add(o);
      map.setInt(o, value);
    }

    public void setBool(Object o, boolean value) {
      written.add(o);
      map.setBool(o, value);
    }
  };

  private WrappedObjectDataProvider(Graph graph, Object key, boolean nodes) {
    this.graph = graph;
    this.key = key;
    this.nodes = nodes;
    this.map = nodes ? graph.createNodeMap() : graph.createEdgeMap();
    // The earlier provider is read before the view is registered on the next line; in the other
    // order it would capture the view itself, and every fallback read would call back into the
    // view.
    this.earlier = graph.getDataProvider(key);
    graph.addDataProvider(key, view);
  }

  public static WrappedObjectDataProvider wrapUsingNodeMap(Graph graph, Object key) {
    return new WrappedObjectDataProvider(graph, key, true);
  }

  public static WrappedObjectDataProvider wrapUsingEdgeMap(Graph graph, Object key) {
    return new WrappedObjectDataProvider(graph, key, false);
  }

  private DataProvider source(Object o) {
    // An element not yet written reads from the earlier provider; once written, or when the key
    // had no provider before, it reads from the own map.
    return written.contains(o) || earlier == null ? map : earlier;
  }

  public Object get(Object o) {
    return view.get(o);
  }

  /** The registered map: writes go to its own values, reads fall back to the earlier provider. */
  public DataMap getDataMapView() {
    return view;
  }

  /**
   * Returns the same object as getDataMapView.
   */
  public DataProvider getWrappingProvider() {
    return view;
  }

  /** Registers the earlier provider again, or none if there was none. */
  public void dispose() {
    // The earlier provider is registered again before the map is released, so the key never refers
    // to the view once dispose returns.
    if (earlier != null) {
      graph.addDataProvider(key, earlier);
    } else {
      graph.removeDataProvider(key);
    }
    if (nodes) {
      graph.disposeNodeMap((NodeMap) map);
    } else {
      graph.disposeEdgeMap((EdgeMap) map);
    }
  }
}
