/*
 * Hooks around the whole placement; preProcess may rewrite the per-node placer, port assignment
 * and comparator maps.
 */
package y.layout.tree;

import y.base.DataMap;

/**
 * Runs before the placement, where it may change the placers, port assignments and child
 * comparators of nodes, and after it.
 */
public interface Processor {
  void preProcess(DataMap nodePlacers, DataMap portAssignments, DataMap childComparators);

  void postProcess();
}
