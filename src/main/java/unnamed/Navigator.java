package unnamed;

public interface Navigator
{
	int getIndex();

	boolean hasNext();
	
	boolean canMove(int nextIndex, int moveSelectionHint);

	void moveTo(int newIndex, int moveSelectionHint);

}
