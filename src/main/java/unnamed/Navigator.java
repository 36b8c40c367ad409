/*
 * Abstracts an indexed sequence by size, order test and swap, enough for an in-place sort.
 */
package unnamed;

public interface Navigator
{
	int size();

	boolean hasArray();
	
	boolean isBefore(int i, int j);

	void swap(int i, int j);

}
