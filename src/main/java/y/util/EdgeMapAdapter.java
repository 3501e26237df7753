/*
 * Adds EdgeMap's setters to DataProviderAdapter, all throwing UnsupportedOperationException, so a
 * subclass can implement only the reads or writes it needs.
 */
package y.util;

import y.base.EdgeMap;

/**
 * An edge map whose every method is unsupported; subclasses override those they answer.
 */
public class EdgeMapAdapter extends DataProviderAdapter implements EdgeMap {
  public void set(Object dataHolder, Object value) {
    throw new UnsupportedOperationException();
  }

  public void setInt(Object dataHolder, int value) {
    throw new UnsupportedOperationException();
  }

  public void setBool(Object dataHolder, boolean value) {
    throw new UnsupportedOperationException();
  }
}
