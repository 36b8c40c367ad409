/*
 * Sorts a Navigator in place by quicksort over index positions, using only its isBefore
 * comparisons and swap.
 */
package unnamed;

public final class QuickSorter {

  private Navigator items;

  private QuickSorter(Navigator array) {
    super();
    this.items = array;
  }

  public static void sort(Navigator items) {
    // A navigator with no array needs no sorting.
    if(items == null || !items.hasArray()) return;
    QuickSorter sorter = new QuickSorter(items);
    // Sorts indexes 0 to size()-1.
    sorter.quickSort(0, sorter.items.size()-1);
  }

  /**
   * Hoare partition around the element at index l: i and j move inward until an out-of-order pair
   * is found and swapped. The left part recurses while the loop continues on the right part, so
   * recursion grows on one side only.
   */
  private void quickSort(int left, int right) {
    while (left < right) {
      int l = left;
      int r = right;
      int i = l - 1;
      int j = r + 1;
      while (i < j) {
        do {
          ++i;
          if(!items.isBefore(i, l)) {
            break;
          }
          else {
            continue;
          }
        } while (true);
        do {
          --j;
          if(!items.isBefore(l, j)) {
            break;
          }
          else {
            continue;
          }
        } while (true);
        if (i < j) {
          items.swap(i, j);
        } else {
          break;
        }
      }

      int split = j;
      quickSort(l, split);
      left = split + 1;
    }
  }
}
