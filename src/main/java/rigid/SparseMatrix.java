/*
 * Accumulates an n × n sparse matrix as n column lists of Entry kept in ascending row order, then
 * exports it as UMFPACK's compressed-column arrays.
 */
package rigid;

import java.util.Vector;

public class SparseMatrix
{
	int n;
	Vector[] columns;

	SparseMatrix(int n)
	{
		this.n = n;
		columns = new Vector[n];
		for(int i=0;i<n;i++)
			columns[i] = new Vector();
	}

	/**
	 * Zero values are dropped, and repeated adds to one (row, column) sum into one entry, e.g. 1.5
	 * then −0.5 gives 1.0.
	 */
	public void add(int row,int col_index,double value)
	{
		if(value==0) return;

		Vector column = columns[col_index];
		for(int i=0;i<column.size();i++){
			Entry entry = (Entry)column.elementAt(i);
			if(row <entry.row){
				column.insertElementAt(new Entry(row,value),i);
				return;
			}else if(row == entry.row){
				entry.value += value;
				return;
			}
		}

		column.addElement(new Entry(row,value));
	}

	/**
	 * Ap[i] is column i's first index in Ai and Ax, and Ap[n] is the total: column sizes 2, 0, 1
	 * give Ap = {0, 2, 2, 3}.
	 */
	Object[] get_umfpack_matrix()
	{
		int n_of_entries = 0;
		for(int i=0;i<n;i++) 
			n_of_entries += columns[i].size();
		int[] Ap = new int[n+1];
		int[] Ai = new int[n_of_entries];
		double[] Ax = new double[n_of_entries];
		int index = 0;
		for(int i=0;i<n;i++){
			Ap[i] = index;
			Vector column = columns[i];
			for(int j=0;j<column.size();j++){
				Entry entry = (Entry)column.elementAt(j);
				Ai[index] = entry.row;
				Ax[index] = entry.value;
				index++;
			}
		}
		Ap[n] = index;
		Object[] result = new Object[3];
		result[0] = Ap;
		result[1] = Ai;
		result[2] = Ax;
		return result;
	}
}
