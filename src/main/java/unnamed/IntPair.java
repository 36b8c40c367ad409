/*
 * Holds two public, mutable int values, both starting at zero.
 */
package unnamed;

final class IntPair
{
	public int first = 0;
	public int second = 0;
	
	public IntPair(FisheyeCarousel carousel)
	{
	}
}
