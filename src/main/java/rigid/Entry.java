/*
 * Holds one coefficient value together with the row it belongs to.
 */
package rigid;

// coefficients
class Entry{
    int row;
    double value;
    Entry( int row, double value ){
	this.row = row;
	this.value = value;
    }
}
