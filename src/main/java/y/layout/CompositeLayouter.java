/*
 * Lets a LayoutStage be used as a plain Layouter by setting its core once, at construction, and
 * forwarding both calls to the stage.
 */
package y.layout;

/**
 * A {@link LayoutStage} wrapped around a core layouter: the stage gets the core as its core
 * layouter and does the work.
 */
public class CompositeLayouter implements Layouter {
  private final LayoutStage stage;

  public CompositeLayouter(LayoutStage stage, Layouter core) {
    this.stage = stage;
    // This changes the stage itself, so a stage shared by several composites runs the core of the
    // composite built last.
    stage.setCoreLayouter(core);
  }

  public boolean canLayout(LayoutGraph graph) {
    return stage.canLayout(graph);
  }

  public void doLayout(LayoutGraph graph) {
    stage.doLayout(graph);
  }
}
