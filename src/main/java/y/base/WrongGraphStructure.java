package y.base;

/**
 * Thrown when a graph does not have the structure an algorithm needs.
 */
public class WrongGraphStructure extends RuntimeException {
  public WrongGraphStructure(String message) {
    super(message);
  }
}
