package y.base;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked list of {@link ListCell}s.
 */
public class YList extends AbstractList {
  private ListCell first;
  private ListCell last;
  private int size;

  public YList() {
  }

  public YList(Iterator it) {
    while (it.hasNext()) {
      add(it.next());
    }
  }

  public YList(YCursor c) {
    for (; c.ok(); c.next()) {
      add(c.current());
    }
  }

  public int size() {
    return size;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public boolean add(Object o) {
    insertAfter(o, last);
    return true;
  }

  public boolean addAll(Collection c) {
    for (Object o : c.toArray()) {
      add(o);
    }
    return !c.isEmpty();
  }

  public void addLast(Object o) {
    insertAfter(o, last);
  }

  public void addFirst(Object o) {
    insertAfter(o, null);
  }

  /** Inserts at the front. */
  public void push(Object o) {
    addFirst(o);
  }

  private ListCell insertAfter(Object o, ListCell ref) {
    ListCell c = new ListCell(o);
    c.pred = ref;
    c.succ = ref == null ? first : ref.succ;
    if (c.succ == null) {
      last = c;
    } else {
      c.succ.pred = c;
    }
    if (ref == null) {
      first = c;
    } else {
      ref.succ = c;
    }
    size++;
    modCount++;
    return c;
  }

  /** Unlinks the cell; the cell still answers its old neighbours. */
  public Object removeCell(ListCell c) {
    if (c.pred == null) {
      first = c.succ;
    } else {
      c.pred.succ = c.succ;
    }
    if (c.succ == null) {
      last = c.pred;
    } else {
      c.succ.pred = c.pred;
    }
    size--;
    modCount++;
    return c.info;
  }

  public ListCell firstCell() {
    return first;
  }

  public ListCell succCell(ListCell c) {
    return c.succ;
  }

  public ListCell predCell(ListCell c) {
    return c.pred;
  }

  public Object getInfo(ListCell c) {
    return c.info;
  }

  public ListCell findCell(Object o) {
    for (ListCell c = first; c != null; c = c.succ) {
      if (o == null ? c.info == null : o.equals(c.info)) {
        return c;
      }
    }
    return null;
  }

  public Object first() {
    if (first == null) {
      throw new NoSuchElementException();
    }
    return first.info;
  }

  public Object last() {
    if (last == null) {
      throw new NoSuchElementException();
    }
    return last.info;
  }

  /** Removes and returns the first element. */
  public Object pop() {
    return removeCell(first);
  }

  /** Removes and returns the last element. */
  public Object popLast() {
    return removeCell(last);
  }

  public void reverse() {
    for (ListCell c = first; c != null; c = c.pred) {
      ListCell t = c.succ;
      c.succ = c.pred;
      c.pred = t;
    }
    ListCell t = first;
    first = last;
    last = t;
  }

  public void clear() {
    first = last = null;
    size = 0;
    modCount++;
  }

  public Object get(int index) {
    return cellAt(index).info;
  }

  public Object set(int index, Object o) {
    ListCell c = cellAt(index);
    Object old = c.info;
    c.info = o;
    return old;
  }

  public void add(int index, Object o) {
    insertAfter(o, index == size ? last : cellAt(index).pred);
  }

  public Object remove(int index) {
    return removeCell(cellAt(index));
  }

  private ListCell cellAt(int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("Index: " + index);
    }
    ListCell c = first;
    for (int i = 0; i < index; i++) {
      c = c.succ;
    }
    return c;
  }

  public int indexOf(Object o) {
    int i = 0;
    for (ListCell c = first; c != null; c = c.succ, i++) {
      if (o == null ? c.info == null : o.equals(c.info)) {
        return i;
      }
    }
    return -1;
  }

  public void sort(Comparator comp) {
    Object[] a = toArray();
    Arrays.sort(a, comp);
    int i = 0;
    for (ListCell c = first; c != null; c = c.succ) {
      c.info = a[i++];
    }
    modCount++;
  }

  public Iterator iterator() {
    return new Iterator() {
      ListCell next = first;
      ListCell lastReturned;

      public boolean hasNext() {
        return next != null;
      }

      public Object next() {
        if (next == null) {
          throw new NoSuchElementException();
        }
        lastReturned = next;
        next = next.succ;
        return lastReturned.info;
      }

      public void remove() {
        removeCell(lastReturned);
      }
    };
  }

  public YCursor cursor() {
    return new ArrayCursor(toArray());
  }
}
