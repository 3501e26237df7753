package y.base;

/**
 * A map that can be read and written.
 */
public interface DataMap extends DataProvider, DataAcceptor {
}
