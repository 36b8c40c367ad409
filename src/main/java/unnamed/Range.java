/*
 * Mutable start and end index pair, both zero initially.
 */
package unnamed;

final class Range {

  public int start = 0;
  public int end = 0;

  public Range(ColumnCardList columnCardList) {
    super();
  }

}
