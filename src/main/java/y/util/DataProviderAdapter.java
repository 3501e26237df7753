/*
 * Base for providers that answer only some lookups: every accessor throws
 * UnsupportedOperationException until a subclass overrides it.
 */
package y.util;

import y.base.DataProvider;

/**
 * A data provider whose every method is unsupported; subclasses override those they answer.
 */
public class DataProviderAdapter implements DataProvider {
  public Object get(Object dataHolder) {
    throw new UnsupportedOperationException();
  }

  public int getInt(Object dataHolder) {
    throw new UnsupportedOperationException();
  }

  public boolean getBool(Object dataHolder) {
    throw new UnsupportedOperationException();
  }
}
