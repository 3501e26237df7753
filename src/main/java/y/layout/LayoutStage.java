/*
 * Pairs a Layouter with a settable core, so stages can be chained around another layouter.
 */
package y.layout;

/**
 * A {@link Layouter} that does its work around a core layouter.
 */
public interface LayoutStage extends Layouter {
  Layouter getCoreLayouter();

  void setCoreLayouter(Layouter layouter);
}
