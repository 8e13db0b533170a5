package teddy;

/** One entry of a SparseMatrix column: its row and value. */
public class Cell {
	public int index;
	public double value;

	public Cell(int index, double value) {
		this.index = index;
		this.value = value;
	}
}
