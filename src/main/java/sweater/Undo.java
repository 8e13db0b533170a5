package sweater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Undo {

    static private List stored_models = new ArrayList();
    static private int index = 0;
    static private boolean prev_status_is_pushUndo = false;
    static public JaliceFrame jaliceFrame;

    /**
     * Snapshots a copy of the picked model in memory and as undo/temp<index>.obj; index counts up
     * from 0. A file that cannot be written is reported and the copy in memory kept.
     */
    static public void pushUndo() {
	System.out.println("pushUndo");
	Model pickedModel = Sweater.sweater.getPickedModel();
	Model storedModel = pickedModel.copy();
	System.out.println("storedModel " + storedModel);
	stored_models.add(storedModel);
	try {
	    ObjFile.save( storedModel , "undo/temp"+index+".obj");
	} catch ( IOException e) {
	    e.printStackTrace();
	}
	index++;
	prev_status_is_pushUndo = true;
    }

}
