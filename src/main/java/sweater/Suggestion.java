/*
 * Captures a model's rendered image as a thumbnail and shows it as a textured quad in the scene.
 * It keeps a screen rectangle so clicks can pick it. The constructor shows the model, takes the
 * offscreen image and hides the model again. add_thumbnail_to_scenegraph registers the suggestion
 * in the static list, builds and places the quad by its list position, and projects two corners to
 * get the rectangle. pressSuggestion hit-tests those rectangles, paintSuggestions outlines them,
 * and clearSuggestions detaches them all.
 */
package sweater;

import edu.cmu.cs.stage3.alice.scenegraph.Appearance;
import edu.cmu.cs.stage3.alice.scenegraph.Color;
import edu.cmu.cs.stage3.alice.scenegraph.FillingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.IndexedTriangleArray;
import edu.cmu.cs.stage3.alice.scenegraph.ReferenceFrame;
import edu.cmu.cs.stage3.alice.scenegraph.Scene;
import edu.cmu.cs.stage3.alice.scenegraph.ShadingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.TextureMap;
import edu.cmu.cs.stage3.alice.scenegraph.Transformable;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex3d;
import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class Suggestion {					
	/**
	 * a screen shot image of displaying model, organized in a plane, 
	 * arranged in a grid with specified width and height.
	 * 
	 */

	////////////////////////
	//data: constants
	////////////////////////
	static final double WIDTH = 0.40;
	/**
	 * The quad is WIDTH by HEIGHT in the vehicle's local x and z.
	 */
	static final double HEIGHT = 0.40;
	static final int PREVIEW_FRAME = 20;
	static final int margin = 2; 
	private Model model;
	private Component awtComponent;
	private Image thumbnailImage; 
    private Rectangle bbox; //bounding box computed in screen coordinates



	/**
	 * Set by pressSuggestion and outlined in red by paintSuggestions.
	 */
	static Suggestion currentSuggestion = null;
	Suggestion prevSuggestion = null;

	Suggestion(Model _model) {
		model = _model;
		// The image is taken while the model is shown, then the model is hidden again.
		model.show();
		thumbnailImage = Sweater.jaliceFrame.getOffscreenImage();
		model.hide();
	}

	void add_thumbnail_to_scenegraph() {
		// Added to the list first, so the count read in addToScenegraph includes this suggestion.
		// The box is computed after placement because it projects through the vehicle.
		suggestions.add(this);
		addToScenegraph(Sweater.jaliceFrame.scene);
		setBoundingBox();
		show();
	}

	public final Color GROUND_COLOR = new Color(1.0F, 1.0F, 1.0F);
	/**
	 * A white base color carries the thumbnail as its diffuse map. The geometry is built once per
	 * instance and kept.
	 */
	private void createGroundVisual() {
		suggestionVisual = new Visual();
		suggestionAppearance = new Appearance();
		suggestionAppearance.setDiffuseColor(GROUND_COLOR);
		suggestionAppearance.setOpacity(1.0);
		suggestionAppearance.setFillingStyle(FillingStyle.SOLID);
		suggestionAppearance.setShadingStyle(ShadingStyle.NONE);
		suggestionVisual.setFrontFacingAppearance(suggestionAppearance);
		TextureMap thumbnail = new TextureMap();
		thumbnail.setImage(thumbnailImage);
		suggestionAppearance.setDiffuseColorMap(thumbnail);
		if (suggestionITA == null) {
			suggestionITA = create_suggestionITA();
		}
		suggestionVisual.setGeometry(suggestionITA);
	}

	private void output_imagefile() {
		// The cast requires the thumbnail to be a BufferedImage.
		BufferedImage bufferedImage = (BufferedImage) thumbnailImage;
		File file = new File("hello.png"); 
		try {
			ImageIO.write(bufferedImage, "png", file);
		} catch (IOException e) {
			System.out.println(""+e);
		}
	}

	/**
	 * Unit flags for the quad's four corners as x, y, z. y is 0 in each row, so the quad lies in
	 * the xz plane.
	 */
	int[][] suggestion_data = {
		{0,0,0},
		{1,0,0},
		{1,0,1},
		{0,0,1},
	};

	Transformable suggestionVehicle;
	Visual suggestionVisual;
	Appearance suggestionAppearance;
	IndexedTriangleArray suggestionITA; 
	Vector3[] bounds;
	

	public static boolean TEXTURE_ENABLED = true;
	/**
	 * Builds the quad as triangles 0-1-2 and 0-2-3 with normal +y. u is 1 - x and v is z, so
	 * corner 1 sits at (0.4, 0, 0) with uv (0, 0). The corner positions are also kept in bounds
	 * for the screen box.
	 */
	public IndexedTriangleArray create_suggestionITA() {
		//	geometry
		IndexedTriangleArray suggestionITA = new IndexedTriangleArray();
		Vertex[] suggestionVertices = new Vertex[4];
		bounds = new Vector3[4];
		for( int i = 0; i < 4; i++ ) {
			suggestionVertices[ i ] = new Vertex( 19 );
			bounds[i] = new Vector3(suggestion_data[i][0]*WIDTH, 0.0, suggestion_data[i][2]*HEIGHT);
			suggestionVertices[ i ].setXYZ( bounds[i] );
			suggestionVertices[ i ].setIJK( new Vector3(0.0, 1.0, 0.0) );
			suggestionVertices[ i ].setU( 1 - suggestion_data[i][0] );
			suggestionVertices[ i ].setV( suggestion_data[i][2] );
		}
		int[] suggestionIndices = {0, 1, 2, 0, 2, 3};
		suggestionITA.setVertices( (Vertex3d[]) (Object) suggestionVertices );
		suggestionITA.setIndices( suggestionIndices );
		return suggestionITA;
	}

	public Image getThumbnailImage() {
		return thumbnailImage;
	}

	/**
	 * Does nothing until addToScenegraph has created the vehicle.
	 */
	public void show() {
		if( suggestionVehicle != null ) {
			suggestionVisual.setParent( suggestionVehicle );	
		}
	}

	public void delete() {
		if( suggestionVehicle != null ) {
			suggestionVehicle.setParent( null );
		}
	}

	/**
	 * The first call builds the visual and places it at x = 0.5 - 0.5N, where N is this
	 * suggestion's list index. N = 0 gives 0.5 and N = 2 gives -0.5, so each later thumbnail sits
	 * 0.5 further left. Later calls only reparent the vehicle.
	 */
	public void addToScenegraph( Scene parent ) {
		if( suggestionVehicle == null ) {
			createGroundVisual();
			suggestionVehicle = new Transformable();
			suggestionVehicle.setParent( parent );
			//base here should be including WIDTH
			int N = suggestions.size()-1; 
			Vector3 base = new Vector3(0.5-0.5*N, -1.0, 0.0);
			System.out.println("base "+base);
			setPosition(base, parent);
		} else {
			suggestionVehicle.setParent( parent );
		}
	}

	public void removeFromScenegraph() {
		if( suggestionVehicle != null ) {
			suggestionVehicle.setParent( null );
		}
	}

	public Transformable getVehicle() {
		return suggestionVehicle;
	}

	public void setPosition( Vector3 base, ReferenceFrame parent ) {
		suggestionVehicle.setPosition( base, parent );
		Vector3 normal = new Vector3(0.0, 0.0, 1.0);
		Vector3 head = new Vector3(0.0, 1.0, 0.0);
		// Orients the vehicle with the given head and normal vectors.
		suggestionVehicle.setOrientation( head, normal, parent);
	}

	public void setBoundingBox() {
        if (bounds == null) 
            return;
        // Corners 0 and 2 are opposite on the quad. Using min and abs yields the same rectangle
        // whichever way the projection flips the axes.
        Vector3 b0 = Sweater.jaliceFrame.local_coords_to_screen_coords(bounds[0], getVehicle());
        Vector3 b2 = Sweater.jaliceFrame.local_coords_to_screen_coords(bounds[2], getVehicle());
        Rectangle bbox = new Rectangle((int)Math.min(b0.x, b2.x), (int)Math.min(b0.y, b2.y), (int)Math.abs(b2.x-b0.x), (int)Math.abs(b0.y-b2.y));
        setBoundingBox(bbox);
	}

	public void setBoundingBox(Rectangle bbox) {
		this.bbox = bbox;
	}

	public Rectangle getBoundingBox() {
		return bbox;
	}

	public static List suggestions = new ArrayList();
	/**
	 * The last suggestion in list order whose box contains the point wins. A miss sets
	 * currentSuggestion to null.
	 */
	public static boolean pressSuggestion(Point p) {
        Suggestion suggestion = null;
        for (int i = 0; i < suggestions.size(); ++i) {
            Suggestion s = (Suggestion) suggestions.get(i);
            Rectangle bbox = s.getBoundingBox();
            if (bbox.contains(p)) {
                suggestion = s;
            }
        }
        currentSuggestion = suggestion;
        if (suggestion == null) 
        	return false;
        return true;
	}

	/**
	 * Detaches each quad and replaces the list. currentSuggestion is left as it was.
	 */
	public static void clearSuggestions() {
		for (int i = 0; i < suggestions.size(); ++i) {
			Suggestion s = (Suggestion) suggestions.get(i);
			s.removeFromScenegraph();
		}
		suggestions = new ArrayList();
	}

	public static void paintSuggestions(Graphics g) {
        for (int i = 0; i < suggestions.size(); ++i) {
            Suggestion s = (Suggestion) suggestions.get(i);
            java.awt.Color col; 
            if (s == Suggestion.currentSuggestion) {
                col = java.awt.Color.RED;
            } else {
                col = java.awt.Color.white;
            }
            if (s.bbox != null) {
                g.setColor(col);
				// Two nested rectangles give a two-pixel outline. Suggestions without a box are
				// skipped.
				g.drawRect(s.bbox.x-1, s.bbox.y-1, s.bbox.width, s.bbox.height);
				g.drawRect(s.bbox.x, s.bbox.y, s.bbox.width-2, s.bbox.height-2);
			}
        }
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model _model) {
		model = _model;
	}
}
