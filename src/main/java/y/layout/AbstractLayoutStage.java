/*
 * Gives layout stages a settable core layouter and a helper that runs it, so a subclass can do its
 * own work before and after the core.
 */
package y.layout;

/**
 * A {@link LayoutStage} that keeps its core layouter; subclasses decide what to do around it.
 */
public abstract class AbstractLayoutStage implements LayoutStage {
  private Layouter coreLayouter;

  public Layouter getCoreLayouter() {
    return coreLayouter;
  }

  public void setCoreLayouter(Layouter layouter) {
    coreLayouter = layouter;
  }

  /** Runs the core layouter on the graph, if there is one. */
  protected void doCoreLayout(LayoutGraph graph) {
    // With no core set, the stage's own work still runs, but no core layout happens.
    if (coreLayouter != null) {
      coreLayouter.doLayout(graph);
    }
  }
}
