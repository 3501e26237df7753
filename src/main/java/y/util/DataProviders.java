/*
 * Creates data providers; the constant one overrides only get, so getInt and getBool still throw
 * UnsupportedOperationException.
 */
package y.util;

import y.base.DataProvider;

/**
 * Factories for data providers.
 */
public class DataProviders {
  private DataProviders() {
  }

  /** A provider that answers the given value for every key. */
  public static DataProvider createConstantDataProvider(final Object value) {
    return new DataProviderAdapter() {
      public Object get(Object dataHolder) {
        return value;
      }
    };
  }
}
