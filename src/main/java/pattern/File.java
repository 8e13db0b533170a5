/*
 * Reads and writes the .ptn text format. Each piece is written by Piece.save and read back by the
 * Piece(BufferedReader) constructor, after a line "piece". A "connectors" header follows, then one
 * line per connector end giving two seam numbers. The Frame overloads wrap the filename versions
 * in a file dialog. Seams are numbered by walking the pieces, and the seams in each piece, in list
 * order. Saving and loading rely on that same order, so a seam number maps back to the same seam.
 */
package pattern;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public
class File {
  static public void save(Frame frame, List pieces) throws IOException
  {
    // pop file save dialog
    FileDialog fileDialog = new FileDialog(frame, "Save Model", FileDialog.SAVE);
    // Starts in the current directory and suggests the *.ptn name pattern.
    fileDialog.setDirectory(".\\");
    fileDialog.setFile("*.ptn");
    fileDialog.setVisible(true);
    // A null file name means the dialog was cancelled, and nothing is written.
    if (fileDialog.getFile() != null) {
      String filename =
          new StringBuffer(String.valueOf(fileDialog.getDirectory())).append(fileDialog.getFile()).
          toString();
      save(pieces, filename);
    }
    fileDialog.dispose();
  }

  static public List load(Frame frame) {
    List pieces = null;
    // pop file Load dialog
    FileDialog fileDialog = new FileDialog(frame, "Load Model", FileDialog.LOAD);
    fileDialog.setDirectory(".\\");
    fileDialog.setFile("shirt.ptn");
    fileDialog.setFile("*.ptn");
    fileDialog.setVisible(true);
    if (fileDialog.getFile() != null) {
      String filename = new
          StringBuffer(String.valueOf(fileDialog.getDirectory())).append(fileDialog.getFile()).
          toString();
      pieces = load(filename);
    }
    fileDialog.dispose();
    // Null when cancelled. load(String) itself never returns null.
    return pieces;
  }

  // ***************** Save/Load  PTN file
  static public void save(List pieces, String filename) throws IOException
  {
    // I/O errors reach the caller; the file is closed either way.
    BufferedWriter out = new BufferedWriter(new FileWriter(filename));
    try {
      for(int i=0;i<pieces.size();i++)
      {
          Piece piece = (Piece)pieces.get(i);
          piece.save(out);
      }
      // save connectores 
      save_connectors(pieces, out);
      out.flush();
    }
    finally {
      out.close();
    }
  }

  static public List load(String filename)
  {
    Piece piece;
    List pieces = new ArrayList();
    
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader(filename));
      String line;
      // The loop stops at the first line that is not "piece". That line is the "connectors" header
      // written by save, and it is consumed here, so load_connectors starts at the number pairs.
      while ((line = in.readLine())!=null && line.equals("piece")) {
       piece = new Piece(in);
	pieces.add(piece);
      }
      // load connectors 
      load_connectors(pieces, in);      
    }
    catch (IOException e) {
      // Only IOException is caught here. The pieces read so far are still returned.
      System.out.print("IO Error " + e);
    }
    finally {
      try { if (in != null) in.close(); } catch (IOException e) {}
    }
    return pieces;
  }
	// seams are numbered consecutively across all pieces
    static public void save_connectors(List pieces, BufferedWriter out) throws IOException
    {
        Piece piece;
            
        out.write("connectors");
        out.newLine();

	// Example: pieces with 2 and 3 seams get numbers 0–1 and 2–4.
	Hashtable seam_number = new Hashtable(); // hashtable of seam numbers
	int n = 0;		
	for(int i=0;i<pieces.size();i++)
	{
	    piece = (Piece)pieces.get(i);
	    for(int j=0;j<piece.seams.size();j++)
	    {
		    Seam seam = (Seam)piece.seams.get(j);
     		    seam_number.put(seam, new Integer(n++));		
	    }
    	}
	
	for(int i=0;i<pieces.size();i++) // TRAVERSE PIECES
	{
	    piece = (Piece)pieces.get(i);
		for(int j=0;j<piece.seams.size();j++) // TRAVERSE SEAMS IN PIECE
	    {
		     Seam seam = (Seam)piece.seams.get(j);
		     Connector connector;
		     // Each connector is written twice, once from each of its seams, for example "1 3" and
		     // "3 1". On load, the second line builds a connector on the same two seams, which
		     // deletes the first, so one connector per pair remains.
		     if((connector = seam.getConnector()) != null)
		     {            
           		  out.write(seam_number.get(seam) + " " +
                        seam_number.get(connector.get_opposite_seam(seam)));
           		  out.newLine(); 
     		  }
        	}
    	}  
    }
    static public void load_connectors(List pieces, BufferedReader in) throws IOException
    {
        String line;
        StringTokenizer tok; 

	// Built in the same order as the numbering in save_connectors, so index n is the seam saved as
	// n.
	Vector seams = new Vector();

	Piece piece;
	Seam seam;
		
	for(int i=0;i<pieces.size();i++)
	{
	    piece = (Piece)pieces.get(i);
    	    for(int j=0;j<piece.seams.size();j++)
            {
                seam = (Seam)piece.seams.get(j);
                seams.addElement(seam);            
            }
        }	
        do
        {
            line = in.readLine();
			// End of file ends the section. Every line before that must hold two integers, or
			// tokenizing or parsing throws.
			if(line == null) return;                        
            {

                tok = new StringTokenizer(line);
                int n0 = new Integer(tok.nextToken()).intValue();
                int n1 = new Integer(tok.nextToken()).intValue();
            
                // A number outside the range of seams throws from elementAt.
                Seam seam0 = (Seam)seams.elementAt(n0);
                Seam seam1 = (Seam)seams.elementAt(n1);
                // The constructor registers the connector on both seams and in
                // DrawPanel.connectores, so the object need not be kept.
                new Connector(seam0,seam1);

            }
        }
        while(true);
    }
}
