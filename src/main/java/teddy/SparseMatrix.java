package teddy;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import umfpack.Umfpack;

/**
A sparse matrix data structure to be passed to a UMFPACK library.
*/

public class SparseMatrix {

/**
A sparse matrix, as a group of columns; each column holds cells sorted by row index.
*/
  List[] columns;

/**
The number of columns in matrix.
*/
  int n_columns;

/**
The number of rows in matrix.
*/
  int n_rows;

/**
@param _n_columns init column Size.
@param _n_rows init row Size.
*/
  public SparseMatrix( int _n_columns, int _n_rows )
  {
    n_columns = _n_columns;
    n_rows = _n_rows;
    columns = new ArrayList[n_columns];

    for ( int i=0; i<n_columns; i++ )
    {
      columns[i] = new ArrayList();
    }
  }

/**
@param column_number An index of the column to be added.
@param row_number An index of the row.
@param value A value to be added.
*/
  public void add( int column_number, int row_number, double value )
  {
    // Keeps each column sorted by row index. A repeated row sums into the existing cell:
    // add(0,3,1.5) twice leaves one cell holding 3.0.
    List column = columns[column_number];

    for ( int i=0; i<column.size(); i++ )
    {
      Cell cell = (Cell)(column.get(i));
      //  an existing cell accumulates the value
      if ( cell.index == row_number )
      {
        cell.value += value;
        return;
      }
      if ( cell.index > row_number )
      {
        cell = new Cell( row_number, value );
        column.add( i, cell );
        return;
      }
    }

    Cell cell = new Cell( row_number, value );
    column.add( cell );
  }

/**
@param matrix A matrix to be transposed.
@return A SparseMatrix transposed.
*/
  public static SparseMatrix transpose( SparseMatrix matrix )
  {
    // Dimensions are swapped. Source columns are visited in increasing i, so each new column is
    // filled in ascending index order without add().
    SparseMatrix new_matrix = new SparseMatrix( matrix.n_rows,
      matrix.n_columns );

    for ( int i=0; i<matrix.n_columns; i++ )
    {
      List column = matrix.columns[i];
      for ( int j=0; j<column.size(); j++ )
      {
        //  column " i " becomes row " i " of the cell's row column
        Cell cell = (Cell)(column.get(j));
        Cell new_cell = new Cell( i, cell.value );
        new_matrix.columns[cell.index].add( new_cell );
      }
    }

    return new_matrix;
  }

/**
@param matrix A sparse matrix to be multiplied with a vector.
@param vector A vector to be multiplied.
@return A multiplied result, an array of double.
*/
  public static double[] multiply( SparseMatrix matrix,
    double[] vector )
  {
    // result has n_columns entries. Entry i is the dot product of column i with vector, so vector
    // needs an entry for every stored row index.
    double[] result = new double[matrix.n_columns];

    for ( int i=0; i<matrix.n_columns; i++ )
    {
      List column = matrix.columns[i];
      for ( int j=0; j<column.size(); j++ )
      {
        // dot product of column i with the vector
        Cell cell = (Cell)(column.get(j));
        result[i] += cell.value * vector[cell.index];
      }
    }
    return result;
  }

/**
@param matrix A matrix.
@return A matrix multiplied between a transpose of the matrix and the matrix.
*/
  public static SparseMatrix tranpose_and_multiply( SparseMatrix matrix )
  {
    // After transposing, column i holds row i of the input. Entry (i,j) is therefore the dot
    // product of input rows i and j, giving a square matrix sized by the input's n_rows.
    matrix = transpose( matrix );
    SparseMatrix new_matrix = new SparseMatrix( matrix.n_columns,
      matrix.n_columns );

    for ( int i=0; i<new_matrix.n_columns; i++ )
    {
      // Replaces the list made by the constructor.
      new_matrix.columns[i] = new ArrayList();
      for ( int j=0; j<new_matrix.n_columns; j++ )
      {
        double value = multiply( matrix.columns[i], matrix.columns[j],
          matrix.n_rows );
        // Zero products are not stored. j increases, so each column stays sorted by index.
        if ( value != 0 )
          new_matrix.columns[i].add( new Cell( j, value ) );
      }
    }

    return new_matrix;
  }
  
/**
Static values for multiply process.
*/
  static double value;
  /**
   * Scratch state for the two-list merge below, overwritten on every call.
   */
  static int index0;
  static int index1;
  static int n0;
  static int n1;
  static Cell cell0;
  static Cell cell1;

/**
@param column0 One of the columns to be multiplied with.
@param column1 Another column to be multiplied with.
@param n_rows The number of rows forming a column of the matrix.
@return A value of multiplied.
*/
  public static double multiply( List column0, List column1, int n_rows )
  {
    // Sparse dot product done as a merge of two lists sorted by index. Both lists must be
    // non-empty, since the first cell of each is read at once. For example, {0:2, 3:1} and {3:4,
    // 5:1} give 4.
    value = 0.0;
    // Each counter points at the next unread cell, because cell 0 is already loaded.
    index0 = 1;    index1 = 1;
    cell0 = (Cell)(column0.get(0));
    cell1 = (Cell)(column1.get(0));
    n0 = column0.size();    n1 = column1.size();

    while( true )
    {
      //  move one (index0) if they have not intersection
      if ( cell0.index < cell1.index )
      {
        // The list with the smaller current index is exhausted, so no later index can match.
        if ( index0 == n0 ) 
          return value;
        cell0 = (Cell)(column0.get(index0++));
        continue;
      }

      //  move one (cell1) if they have not intersection
      while ( cell1.index < cell0.index )
      {
        if ( index1 == n1 ) 
          return value;
        cell1 = (Cell)(column1.get(index1++));
      }
      if ( cell0.index == cell1.index )
      {
        value += cell0.value * cell1.value;
        if ( index0 == n0 ) 
          return value;
        cell0 = (Cell)(column0.get(index0++));
        if ( index1 == n1 ) 
          return value;
        cell1 = (Cell)(column1.get(index1++));
      }
    }
  }
  
/**
@param umfpack A Umfpack object.
@param A A sparse matrix to be decomposed.
*/
  public static void factorize( Umfpack umfpack, SparseMatrix A )
  {
    // Builds compressed-column arrays. Ap[j] is where column j starts in Ai/Ax, and Ap[n] is the
    // cell count. Columns {0:a} and {0:b, 1:c} give Ap=[0,1,3], Ai=[0,0,1], Ax=[a,b,c]. Only n is
    // passed, so the matrix is taken as n by n.
    int n = A.n_columns;
    int []Ap = new int[n+1];
    Vector _Ai = new Vector();
    Vector _Ax = new Vector();
    for (int j=0; j<n; j++)
    {
      Ap[j] = _Ai.size();
      for (int i=0; i<A.columns[j].size(); i++)
      {
        Cell cell = (Cell)(A.columns[j].get(i));
        _Ai.addElement( new Integer(cell.index) );
        _Ax.addElement( new Double(cell.value) );
      }
    }
    Ap[n] = _Ai.size();
    int []Ai = new int[ _Ai.size() ];
    for ( int i=0; i< _Ai.size(); i++ )
    {
      Ai[i] = ((Integer)(_Ai.elementAt(i))).intValue();
    }
    
    double []Ax = new double[ _Ax.size() ];
    for ( int i=0; i< _Ax.size(); i++ )
    {
      Ax[i] = ((Double)(_Ax.elementAt(i))).doubleValue();
    }
    
    umfpack.factorize(n, Ap, Ai, Ax);
    
  }
}
