/*
 * Turns mouse and key events on the 3D frame into sketch-based modelling steps. A left-button drag
 * becomes a stroke that creates a Model, draws a surface line, extrudes, cuts or marks seams. A
 * right-button drag rotates, slides or zooms. mousePressed picks the model under the cursor and
 * sets operation_status, mouseDragged dispatches on that value, and mouseReleased finishes the
 * gesture, with finishStroke classifying a drawn stroke. The fields stroke, pickedModel,
 * operation_status (one gesture) and ongoing_operation (spans gestures, such as a pending
 * extrusion) are shared. A Timer calls tick to inflate the picked model while it is on; initialize
 * or clear must create it before any press, since mousePressed calls timer.turn_off.
 */
package sweater;

import edu.cmu.cs.stage3.alice.scenegraph.Transformable;
import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.PickInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pattern.DrawPanel;
import pattern.Graphics2;
import pattern.Piece;

import teddy.CameraInterface;
import teddy.CleanStroke;
import teddy.Edge;
import teddy.Face;
import teddy.Inflate;
import teddy.Polyhedron;
import teddy.StrokeAnalyzer;
import teddy.SurfacePath;
import teddy.Vector3;
import teddy.Vertex;
import teddy.Vertex2D;

import timer.Timer;
import timer.TimerCaller;

public class Sweater implements MouseListener, MouseMotionListener, KeyListener, TimerCaller
{
    /**
     * Screen points of the current stroke in drawing order. startStroke and clear_stroke replace
     * it with a new list instead of emptying it, so a list already handed on keeps its points.
     */
    public  List      stroke       = new ArrayList();                  // list of java.awt.Point
    /**
     * Last finished stroke, kept by clear_stroke so that again() can build a model from it a
     * second time.
     */
    private List      temp_stroke  = new ArrayList();

    private boolean modelingMode         = true;
    private boolean deformingMode        = false;
    private boolean clearStroke          = true;
    private boolean renderingPieceNumbers = false;
    /**
     * pullMode, eyeMode and noseMode steer left-button presses in mousePressed and the cursor
     * choice in mouseMoved. modelingMode, deformingMode and stuffedMode are only read and written
     * through their accessors in this class.
     */
    private boolean pullMode             = false;
    private boolean eyeMode              = false;
    private boolean noseMode             = false;
    private boolean stuffedMode          = true;

    /**
     * Moves the stroke into temp_stroke rather than dropping it. The new empty list stops
     * paintOverlay from drawing the red line.
     */
    private void clear_stroke() {
        temp_stroke = stroke;
        stroke = new ArrayList();
    }
    
    /**
     * One-shot flags set around direct paintOverlay calls. The caller resets do_not_paint_laser
     * right after the paint, while paintOverlay resets do_not_paint_label itself after skipping
     * the label once.
     */
    boolean do_not_paint_laser = false;
    boolean do_not_paint_label = false;

    public Font     font =  new Font( "Helvetica", Font.PLAIN, 36);
    
    /**
     * Draws the stroke as 6-pixel red segments between consecutive points, so n points give n-1
     * segments and 0 or 1 points draw nothing. On top it draws the laser tag, optional piece
     * numbers, the operation label, notices, decorations and suggestions, in that order.
     */
    public void paintOverlay( Graphics g) {
        g.setColor( Color.red);
        for ( int i = 0; i < stroke.size() - 1; i++) {
            Point p0 = (Point) stroke.get( i);
            Point p1 = (Point) stroke.get( i+1);
            Graphics2.drawWideLine( g, p0.x, p0.y, p1.x, p1.y, 6.0); 
        }

        if  (stroke.size() > 2 && models.size() > 0 ) {
            Point p = (Point) stroke.get( 0);
            Point q = (Point) stroke.get( stroke.size() - 1);
            StrokeAnalyzer.getLength_Points( stroke, false);
        }
        if ( laser && !do_not_paint_laser) g.drawString( "LASER", 10, 20);

        if ( renderingPieceNumbers == true) paint_patch_numbers( g);
        // The label is skipped for a single paint only; clearing the flag here makes the next
        // paint show it again.
        if ( do_not_paint_label== false) {
            paint_lable( g);
        } else {
            do_not_paint_label = false;
        }
        paint_notice( g);

        Decorations.paint( g);
        Suggestion.paintSuggestions( g);
    }
    
    public void repaint() {
        jaliceFrame.repaint();
    }

    /**
     * Both notices are cleared by initialize_notice at every mouse press, so a notice stays on
     * screen until the next press.
     */
    boolean cross_notice     = false;
    boolean cannot_undo_notice = false;

    CameraInterface camera;

    /**
     * Holds NONE, POP, CUT or FILLET, or any value given to setOngoingOperation. Unlike
     * operation_status it outlives a gesture: POP set by a closed surface line waits for the next
     * stroke, which becomes the extrusion profile, or for a click that ends it.
     */
    private int ongoing_operation;

    /**
     * Both texts go to the same spot at y = 600, so when both flags are set they are drawn over
     * each other.
     */
    private void paint_notice( Graphics g) {
    	g.setColor( Color.red);
        g.setFont( font);
        if ( cross_notice == true) {
            g.drawString( "draw stroke again", 20, 600);
        } 
        if ( cannot_undo_notice == true) {
            g.drawString( "can not undo", 20, 600);
        } 
    }

    private void paint_lable( Graphics g) {
    	g.setColor( Color.black);
        g.setFont( font);
        g.drawString( get_label(), 20, 50);
    }
    
    /**
     * Draws each patch's piece id at the screen position of the patch's centre face. Faces that
     * TmpCamera reports as not front-facing are skipped, so ids on the far side stay hidden.
     * Returns at once with no picked model or no patches.
     */
    private void paint_patch_numbers( Graphics g) {
	g.setColor( Color.MAGENTA);
        g.setFont( font);
	
	if ( pickedModel == null) return;
	if ( pickedModel.patches == null) return;
	
	for ( int i = 0; i < pickedModel.patches.size(); i++) {
	    Polyhedron patch = (Polyhedron)pickedModel.patches.get( i);
	    Piece piece = patch.piece;
	    int number = piece.id;
	    
	    Face center_face = patch.get_center_face();
	    Vertex center = center_face.get_center();
	    Vector3 normal = center_face.normal;

	    TmpCamera camera = new TmpCamera( pickedModel);
	    if ( camera.front_facing( center, normal)) {
		// The centre vertex is turned into an Alice vector in model coordinates, then projected to
		// screen pixels relative to modelVehicle and cut to int for drawString.
		edu.cmu.cs.stage3.math.Vector3 vec = pickedModel.teddyVertex_to_jaliceVector3( center);
		vec = jaliceFrame.local_coords_to_screen_coords( vec, pickedModel.modelVehicle);
		g.drawString( number + "", (int)vec.x, (int)vec.y);
	    }
	}
    }
    
    /**
     * Maps ongoing_operation to the label text drawn at the top left. Any value outside the four
     * cases gives the empty string.
     */
    private String get_label() {
        String label = "";
        switch ( ongoing_operation) {
        case NONE:        label = "";break;
        case POP:         label = "EXTRUSION";break;
        case CUT:         label = "CUT";break;
        case FILLET:      label = "FILLET";break;
        }
        return label;
    }

    /**
     * These codes share numbers with the operation_status codes further down (POP = 1 as DRAWING,
     * CUT = 2 as ROTATING), so a number's meaning depends on which field holds it.
     */
    private final int  POP = 1;
    private final int  CUT = 2;
    private final int  FILLET = 3;

    private void initialize_notice() {
        cross_notice     = false;
        cannot_undo_notice = false;
    }

    /**
     * List of Model in the scene. Index 0 plays a special part: delete refuses it, getPickedModel
     * falls back to it, and a chosen suggestion hides it.
     */
    private List models = new ArrayList();  // java.util.List list<Model>

    /**
     * Stops the inflation timer so the mesh holds still under the pen, then starts a new list with
     * the press point.
     */
    private void startStroke( Point p) {
        jaliceFrame.setCursor( Cursors.brushCursor);
        timer.turn_off();      
        stroke = new ArrayList();
        extendStroke( p);
    }

    /**
     * Appends the point and repaints the overlay at once, with the laser tag and label hidden. The
     * label flag is left set for paintOverlay to clear.
     */
    private void extendStroke( Point p) {
        stroke.add( p);
        do_not_paint_laser = true;
        do_not_paint_label = true;
        jaliceFrame.paintOverlay();
        do_not_paint_laser = false;
    }
    
    int R = 20;
    /**
     * Model that a pending POP or CUT applies to. drawSurfaceLine and draw_cut_line set it, and
     * extrude reads it on the following stroke.
     */
    public Model targetModel;
    
    /**
     * Checks run in a fixed order. A self-crossing stroke only raises the notice. Fewer than 5
     * points counts as a click at the first point, so a 3-point drag is a click. A pending POP
     * makes the stroke an extrusion profile for targetModel. Otherwise picking along the stroke
     * chooses the operation. The frame is locked from the start to the unlock at the end.
     */
    private void finishStroke( MouseEvent mouseEvent) {
	jaliceFrame.setCursor( Cursors.defaultCursor);
	jaliceFrame.lock();
        if ( CleanStroke.isCrossStroke_forPoints( stroke)) {
	    System.out.println( "cross!");
            cross_notice = true;
        } else if ( stroke.size() < 5) {
	    click( (Point) stroke.get( 0));
	} else if ( ongoing_operation == POP) {
	    extrude( targetModel);
	    AdjustmentInputStroke.setInputVertices( targetModel);
	    timer.turn_on();
        } else {
            Suggestion.clearSuggestions();
	    pickedModel = pick_during_stroke_and_set_mode( stroke);
	    // Dispatches on the status that pick_during_stroke_and_set_mode has just set.
	    switch ( operation_status) {
	    case DRAWING:
		extrude_one_stroke( pickedModel);
		AdjustmentInputStroke.setInputVertices( pickedModel);		
		break;
	    case CUT:
                draw_cut_line( pickedModel);
                pickedModel.removeSurfaceLine();
		cut( pickedModel);
		AdjustmentInputStroke.setInputVertices( pickedModel);
		timer.turn_on();
                break;
            case GENERATE:
                generate( stroke);
                timer.turn_on();
                break;
	    // An open stroke falls through into DRAW_SEAM_LINE: the red line is removed and the same
	    // stroke is applied as a dart line. A closed stroke breaks out, leaving the red loop and
	    // the pending POP.
	    case DRAW_SURFACE_LINE:	
		boolean loop = drawSurfaceLine( pickedModel);
		if ( loop == true) break;
		operation_status  = DRAW_SEAM_LINE;
		pickedModel.removeSurfaceLine();
	    case DRAW_SEAM_LINE:	
		// Shift marks the mesh edges the path runs along as seams. Without Shift the mesh is
		// remeshed along the path.
		if ( ( mouseEvent.getModifiers() & MouseEvent.SHIFT_MASK) != 0) {
		    draw_darts_line_on_edge(pickedModel);
		} else {
		    draw_darts_line( pickedModel);
		}
		Flattening.flattening_update( pickedModel);
		Inflate.update_target_length( pickedModel);
		break;
            default:
		break;
            }
        }
        
	// With clearStroke off the stroke stays on screen after the operation.
	if ( clearStroke == true) clear_stroke();
	
	jaliceFrame.unlock();
    }
    /**
     * Side in pixels of the square that trashbox places near the lower right corner.
     */
    private int  TRASH_SIZE = 50;

    public static int inflation_mode;
    static final int ROTUND = 0;
    static final int PLATE  = 1;

    /**
     * The square's corner sits 1.2 × 50 = 60 pixels in from the right and bottom, which leaves a
     * 10-pixel margin. In an 800×600 component it is (740, 540, 50, 50).
     */
    private Rectangle trashbox() {
        Dimension size = jaliceFrame.awtComponent.getSize();
        return new Rectangle( (int)(size.width  - TRASH_SIZE*1.2), 
                              (int)(size.height - TRASH_SIZE*1.2), TRASH_SIZE, TRASH_SIZE);
    }

    /**
     * Restores no geometry here. It resets the picked polyhedron's target lengths through Inflate,
     * clears both state fields and restarts the timer. pickedModel must not be null, since it is
     * dereferenced.
     */
    public void undo () {
            timer.turn_off();
            clear_stroke();
            Inflate.set_target_length( pickedModel.polyhedron);
            ongoing_operation = NONE;
            operation_status  = NONE;
            jaliceFrame.repaint();
            timer.turn_on();
    }

    public void pushUndo () {
        Undo.pushUndo();
    }

    /**
     * Builds a new model from the last finished stroke, which clear_stroke stored in temp_stroke.
     */
    public void again() {
        generate( temp_stroke);
    }
    
    private void extrude_one_stroke( Model model) {
        ExtrusionOneStroke.extrude_one_stroke( model, stroke);
    }

    /**
     * The model's stored surface path, the closed red loop, is the base and the current stroke is
     * the profile. Flattening, the model update and target lengths are refreshed before inflate
     * toggles the timer. The timer is off at this point because startStroke turned it off.
     */
    private void extrude( Model model) {
	if ( model == null)  return;
	model.removeSurfaceLine();
	model.extrude( model.getSurfacePath(), stroke);
	Flattening.flattening_update( model);
	model.update();
	Inflate.update_target_length( model);
	inflate();
	ongoing_operation = NONE;
	operation_status = NONE;
	pickedModel = targetModel;
    }

    /**
     * A stroke whose ends lie within 20 pixels counts as closed and has its direction normalised.
     * For example, ends at (100,100) and (110,112) are about 15.6 apart, so the stroke is a loop.
     * The path is projected onto the model, stored and shown in red. Returns whether the stroke
     * was closed.
     */
    private boolean drawSurfaceLine( Model pickedModel) {
	boolean loop = false;
	if ( Vertex2D.distance( (Point)stroke.get( 0), 
				(Point)stroke.get( stroke.size() - 1)) < 20) {
	    loop = true;
	    stroke = Model.adjust_stroke_direction( stroke);
	}

	SurfacePath surfacePath = pickedModel.getSurfacePath( stroke, loop);
	
	pickedModel.setSurfacePath( surfacePath);
	
	pickedModel.addSurfaceLine( surfacePath, SurfaceLine.RED);

	// The path is read back from the model, so the loop test uses what the model stored. A stored
	// loop makes POP pending with this model as target.
	surfacePath = pickedModel.getSurfacePath();
	if ( surfacePath.loop == true) {
	    ongoing_operation = POP;
	    targetModel = pickedModel;
	}
	// Marks the render target dirty so the new red line is drawn.
	jaliceFrame.renderTarget.markDirty();
	return loop;
    }

    /**
     * The path is forced to be a loop whatever the stroke's ends are. In finishStroke the red line
     * is removed right after and cut runs straight away.
     */
    private void draw_cut_line( Model pickedModel) {
	SurfacePath surfacePath = pickedModel.getSurfacePathForCut( stroke, false);
	surfacePath.loop = true;
	pickedModel.setSurfacePath( surfacePath);
	pickedModel.addSurfaceLine( surfacePath, SurfaceLine.RED);
	ongoing_operation = CUT;
	targetModel = pickedModel;
        jaliceFrame.repaint();
    }

    /**
     * Builds an open path from the stroke and remeshes it into the model without closing it. This
     * also ends any ongoing operation.
     */
    private void draw_darts_line( Model model) {
	// stroke から SurfacePath を作る
	SurfacePath surfacePath = model.getSurfacePath( stroke, false);
	model.setSurfacePath( surfacePath);
	model.remesh_no_loop( model.getSurfacePath());
	model.update();
	ongoing_operation = NONE;
    }
    
    /**
     * Only path points that lie on an existing edge mark that edge as a seam. The mesh is not
     * remeshed, and the path is not stored on the model.
     */
    private void draw_darts_line_on_edge( Model model) {
	// stroke から SurfacePath を作る
	SurfacePath surfacePath = model.getSurfacePath( stroke, false);
	for  ( int i = 0; i < surfacePath.size(); i++) {
	    boolean onEdge = surfacePath.onEdge( i);
	    if ( onEdge) {
		Edge edge = surfacePath.getEdge( i);
		edge.seam = true;
	    }
	}
	model.update();
    }
    
    /**
     * Finds the first patch that contains the model vertex picked at p. If no patch has it, an
     * empty Polyhedron is used. The piece is handed to the 2D pattern panel as dragged_piece so
     * the panel shows it.
     */
    private void highlight_piece( Point p) {  
	// p が乗っている piece を強調する
	pickedModel = pickModel( p);
	
	Vertex v = pickedModel.pickVertex( p);
	Polyhedron pickedPatch = new Polyhedron();
	for ( int i = 0; i < pickedModel.patches.size(); i++) {
	    Polyhedron patch = (Polyhedron)pickedModel.patches.get( i);
	    if ( patch.include_vertex( v) == true) {
		pickedPatch = patch;
		break;
	    }
	}
	
	DrawPanel panel = DrawPanel.getInstance();
	DrawPanel.dragged_piece = pickedPatch.piece;
	panel.repaint();
    }

    /**
     * Same patch search as highlight_piece, but returns when p hits no model. The patch boundary
     * is also traced before the panel is updated.
     */
    private void highlight_seam( Point p) {
	pickedModel = pickModel( p);
	if ( pickedModel == null) return;

	Vertex v = pickedModel.pickVertex( p);
	Polyhedron pickedPatch = new Polyhedron();
	for ( int i = 0; i < pickedModel.patches.size(); i++) {
	    Polyhedron patch = (Polyhedron)pickedModel.patches.get( i);
	    if ( patch.include_vertex( v) == true) {
		pickedPatch = patch;
		break;
	    }
	}
	
	List boundary_points = PatchGenerater.trace_boundary( pickedPatch);
	for ( int i = 0; i < boundary_points.size(); i++) {
	    Vertex vertex = (Vertex)boundary_points.get( i);
	}

	DrawPanel panel = DrawPanel.getInstance();
	DrawPanel.dragged_piece = pickedPatch.piece;
	panel.repaint();
    }
    
    /**
     * True only when the first point and every interior point hit a model; the last point is not
     * tested, so a 10-point stroke checks points 0 to 8. With no models it returns false.
     * pickedVisual and pickedModel are set from the first point as a side effect.
     */
    private boolean check_stroke( List s) {
	boolean ret_val = false;
	if ( models.size() == 0) {
	    ret_val = false;
	} else {
	    Point p = (Point) s.get( 0);
	    Visual visual = pickedVisual = pickVisual( p.x, p.y);  
	    pickedModel   = pickModel( pickedVisual);
	    if ( pickedModel == null) {
		ret_val = false;
	    } else {
		ret_val = true;
		for ( int i = 1; i < s.size() - 1; i++) {
		    p = (Point)s.get( i);
		    visual          = pickVisual( p.x, p.y);
		    Model model     = pickModel( visual);
		    if ( model == null) ret_val = false;
		}
		return ret_val;
	    }
	}
	return ret_val;
    }
    
    /**
     * Last picked visual, the transformable moved by rotate and slide, and the model most commands
     * act on.
     */
    private Visual pickedVisual;
    private Transformable pickedVehicle;
    private Model pickedModel;
    /**
     * Code of the current gesture, from the NONE to DRAW_SEAM_LINE list. mousePressed sets it, and
     * mouseDragged and mouseReleased dispatch on it.
     */
    int operation_status;
    
    /**
     * Sets operation_status from where the stroke lies. With no models it is GENERATE. If the
     * start misses every model it ends as NONE, though the later points are still searched for
     * pickedModel. If the start hits a model it ends as DRAW_SURFACE_LINE. These three are the
     * only outcomes.
     */
    private Model pick_during_stroke_and_set_mode( List s) {
	operation_status = NONE;
	if ( models.size() == 0) {
	    operation_status = GENERATE;
	    pickedModel = null;
	} else {
	    Point p = (Point) s.get( 0);
	    Visual visual = pickedVisual = pickVisual( p.x, p.y);  
	    pickedModel   = pickModel( pickedVisual);
	    
	    if ( pickedModel == null) {
		pickedModel = pick_during_stroke( s);
		if ( pickedModel == null) {
		    operation_status = NONE;
		} else {
		    operation_status = CUT;
		}
		operation_status = NONE;
	    } else {
		for ( int i = 1; i < s.size() - 1; i++) {
		    p = (Point) s.get( i);
		    visual   = pickVisual( p.x, p.y);
		    Model model     = pickModel( visual);
		    if ( model == null)   operation_status          = DRAWING;
		}
		operation_status          = NONE;
		p = (Point)s.get( s.size() - 1);
		visual          = pickVisual( p.x, p.y);
		pickModel( visual);
		if ( operation_status == NONE) operation_status=DRAW_SURFACE_LINE;
	    }
	}
	return pickedModel;
    }
    
    /**
     * Used when a click confirms a closed POP loop: remeshes the loop into the mesh, reflattens
     * with ABF, resets target lengths and removes the red line.
     */
    private void remeshDrawLine_and_Flattening( Model model) {
	model.remesh( model.getSurfacePath());
	model.update();
	Flattening.ABF( model, true);	
	Inflate.update_target_length( model);
	model.removeSurfaceLine();
    }
    
    /**
     * Applies the stroke as an open dart line, updates flattening and target lengths, then removes
     * the surface line.
     */
    private void drawDartsLine_and_Flattening( Model model) {
	draw_darts_line( model);
	Flattening.flattening_update( model);
	Inflate.update_target_length( model);
	model.removeSurfaceLine();
    }
    
    /**
     * Scans from index 1 to the last point and stops at the first point over a model; index 0 is
     * skipped. Sets pickedVisual and pickedModel on the way, and returns null when no point hits.
     */
    private Model pick_during_stroke( List s) {
	if ( models.size() == 0) return null;
	for ( int i = 1; i < s.size(); i++) {
	    Point p = (Point) s.get( i);
	    pickedVisual = pickVisual( p.x, p.y);  
	    pickedModel   = pickModel( pickedVisual);
	    if ( pickedModel != null) break;
	}
	return pickedModel;
    }
    
    /**
     * Handles a short stroke. With POP pending, a closed loop is remeshed in and flattened instead
     * of extruded, while an open path pushes an undo state and drops the line; both end POP.
     * FILLET only drops the line. With no picked model nothing happens.
     */
    private void click( Point p) {
	System.out.println( "click");
	if ( pickedModel != null) {
	    if ( ongoing_operation == POP) {
		SurfacePath surfacePath = pickedModel.getSurfacePath();
		System.out.println( "surfacePath" + surfacePath);
		if ( surfacePath == null) return;
		if ( surfacePath.loop == true) {
		    System.out.println( "loop");
		    remeshDrawLine_and_Flattening( pickedModel);
		} else {
		    pushUndo();
		    pickedModel.removeSurfaceLine();
		}
		ongoing_operation = NONE;
		targetModel       = null;
	    } else if ( ongoing_operation == FILLET) { 
		pickedModel.removeSurfaceLine();
	    	ongoing_operation = NONE;
		targetModel       = null;
	    }
	}
    }
    
    /**
     * Works on pickedModel; finishStroke passes that same model as the argument. Cuts along the
     * stored closed path, updates flattening for the cut, refreshes target lengths and toggles
     * inflation.
     */
    private void cut( Model model) {
	SurfacePath surfacePath = pickedModel.getSurfacePath();
	pickedModel.laplacian_cut( surfacePath);
	Flattening.flattening_update_for_cut( pickedModel);
	pickedModel.update();
	Inflate.update_target_length( pickedModel);
	inflate();
	ongoing_operation = NONE;
    }
    
    /**
     * Remeshes pickedModel along its stored path and ends the ongoing operation.
     */
    private void remesh( Model model) {
	SurfacePath surfacePath = pickedModel.getSurfacePath();
	pickedModel.laplacian_remesh( surfacePath);
	pickedModel.update();
	ongoing_operation = NONE;
    }
    
    /**
     * Removes the line from the model that owns it. A left press on a red line triggers this.
     */
    private void deleteSurfaceLine( SurfaceLine surfaceLine) {
        surfaceLine.model.removeSurfaceLine( surfaceLine);
	repaint();
    }
    
    /**
     * Builds a model from the stroke in the frame's scene. If it has no polyhedron, nothing is
     * added. Otherwise it joins the list, becomes the picked model, is flattened and gets fresh
     * target lengths before inflate toggles the timer.
     */
    void generate( List stroke) {
        Model model = new Model( stroke, jaliceFrame.scene); // 新たに Model を生成
	if ( model == null ||  model.polyhedron == null)  return;
	AdjustmentInputStroke.setInputVertices( model);
        models.add( model);
        model.modelVehicle.setParent( jaliceFrame.scene);
        pickedModel = model;
	Flattening.flatteningForGenerate( pickedModel);
	pickedModel.update();
	Inflate.update_target_length( pickedModel);	
	inflate();
    }

    /**
     * Deletes every model and resets picking, snap targets and zoom scale to 1.0. The old timer is
     * turned off before a new one with no caller replaces it, so its ticks stop.
     */
    public void clear() {
	for ( int i = 0; i < models.size(); i++) {
	    Model model = (Model)models.get( i);
	    model.delete();
	}
        models = new ArrayList();
        stroke = new ArrayList();
        pickedModel = null;
        ongoing_operation = NONE;
        SnapTarget.set_snap_targets( new ArrayList());
        inflating = false;
	jaliceFrame.scale = 1.0;
	jaliceFrame.update_camera();
	timer.turn_off();
	timer = new Timer( null, 100);
    }

    void convert() {
	inflating = false;
    }

    boolean inflating = false;

    /**
     * Marks an edge as a seam when the cosine between its two face normals lies in (-0.8, 0.8), an
     * angle of about 37° to 143°. Faces at 90° (cos 0) get a seam; nearly flat neighbours (cos
     * 0.95) do not. The line display is then rebuilt and painted.
     */
    public void makeSeams() {
	if ( pickedModel == null) return;
	Polyhedron h = pickedModel.polyhedron;
	for ( int i = 0; i < h.edges.size(); i++) {
	    Edge edge = h.edges( i);
	    Vector3 r_normal = edge.right_face.normal;
	    Vector3 l_normal = edge.left_face.normal;

	    double angle = Vertex.cos( r_normal, l_normal);
	    if ( angle > -0.8 && angle < 0.8) {
		edge.seam = true;
	    }
	}
	pickedModel.setLineArray();
	do_not_paint_laser = true;
	jaliceFrame.paintOverlay();
	do_not_paint_laser = false;
    }
    
    public void drift() {
        if ( pickedModel == null)      return;
        pickedModel.drift();
    }

    /**
     * Stops the timer first so inflation does not run while the mesh is rebuilt.
     */
    public void remesh() {
	if ( pickedModel == null)      return;
	timer.turn_off();
	pickedModel.remesh();
    }

    /**
     * Subdivides the picked model, then reflattens it with ABF.
     */
    public void divide() {
	if ( pickedModel == null)      return;
	pickedModel.divide();
	Flattening.ABF( pickedModel, true);
    }

    /**
     * Toggles inflation. turn_on(this) registers this object so tick runs every period, while a
     * call with the timer on stops it. Callers after startStroke start it because the stroke
     * turned it off.
     */
    public void inflate() {
        if ( timer.on)   timer.turn_off();
        else             timer.turn_on( this);
    }
    
    /**
     * Runs four inflation steps at once, without the timer.
     */
    public void inflate_debug() {
        if ( pickedModel == null)    return;
	for ( int i = 0; i < 4; i++) pickedModel.inflate();
    }

    /**
     * Timer callback: one inflation step on the picked model, then one step of auto-rotation, if
     * active.
     */
    public void tick() {
        if ( pickedModel  == null) return;
	pickedModel.inflate();
	auto_rotation();
    }

    public void style() {
        if ( pickedModel  != null) pickedModel.style();
    }
    
    public boolean laser  = false;

    /**
     * Flips the laser flag and mirrors it onto the 2D DrawPanel so both views agree.
     */
    public void laser() {
        set_laser( !laser);
	jaliceFrame.repaint();
    }

    public void set_laser( boolean _laser) {
        laser = _laser;
	DrawPanel panel = DrawPanel.getInstance();
	panel.laser = laser;
	panel.repaint();
    }

    /**
     * The first model in the list cannot be deleted. Others are removed from the scene and the
     * list, and picking is cleared.
     */
    public void delete() {
        if      ( pickedModel == null)         return;
        else if ( pickedModel == models.get( 0))  return;
        else {
            pickedModel.delete();
            models.remove( pickedModel);
            pickedModel = null;
        }
    }
    
    public void texture() {
        if ( pickedModel == null)  return;
        pickedModel.setTextureEnabled( !pickedModel.isTextureEnabled());
    }

    /**
     * Only the picked model is written, even when several exist. A write failure is thrown.
     */
    public void save() throws IOException {
        // No dialog opens when there are no models. A cancelled dialog returns a null file, so
        // nothing is written.
        if ( models.size() == 0)    return;

	FileDialog fileDialog = new FileDialog( jaliceFrame, "Save Model", FileDialog.SAVE);
 	// Set directory
 	fileDialog.setDirectory( ".\\data");   
 	fileDialog.setFile( "*.obj");
 	fileDialog.setVisible(true);
 	// Select a file
 	if ( fileDialog.getFile() != null) {
	    String filename = fileDialog.getDirectory() + fileDialog.getFile();
	    ObjFile.save( getPickedModel(), filename);
        }
 	fileDialog.dispose();
    }

    /**
     * Asks for a file and passes the full path to load(String); cancelling loads nothing.
     */
    public void load() {
	FileDialog fileDialog = new FileDialog( jaliceFrame, "Load Model", FileDialog.LOAD);
 	// Set directory
 	fileDialog.setDirectory( ".\\data");   
 	fileDialog.setFile( "*.obj");
 	fileDialog.setVisible(true);
 	// Select a file
 	if ( fileDialog.getFile() != null) {
	    String filename = fileDialog.getDirectory() + fileDialog.getFile();
	    load( filename);
	}
 	fileDialog.dispose();
    }
    
    
    /**
     * Existing models are deleted once the file is read, so a load replaces the scene; a file that
     * cannot be read leaves it as it is. Inflate is initialised for the loaded mesh before it joins
     * the list.
     */
    public void load( String filename) {

	Model model = ObjFile.load( filename);    // 新たに Model を生成
	if ( model == null) return;

	for ( int i = 0; i < models.size(); i++) {
	    ((Model)models.get( i)).delete();
	}
	models = new ArrayList();
        
	Inflate.init( model.polyhedron);
	
	models.add( model);
        model.modelVehicle.setParent( jaliceFrame.scene);

        pickedModel = model;
	
	// Flattening and the line array are rebuilt before update so the new mesh shows its pieces and
	// seams.
	Flattening.ABF( pickedModel, true);
	pickedModel.setLineArray();
	
	pickedModel.update();
	
	// Paints the overlay at once with the laser tag hidden, as in makeSeams.
	do_not_paint_laser = true;
        jaliceFrame.paintOverlay();
	do_not_paint_laser = false;
    } 
    
    /**
     * Moves the vehicle to the scene origin, rotates it about camera-relative Y and X axes, then
     * puts it back, so it turns in place. The angle is -dx/100 and -dy/100: a 100-pixel drag right
     * gives -1.0 about Y.
     */
    private void rotate( int x, int y) {                // 回転
	edu.cmu.cs.stage3.math.Vector3 pos = pickedVehicle.getPosition( jaliceFrame.scene);
	pickedVehicle.setPosition( new edu.cmu.cs.stage3.math.Vector3(), jaliceFrame.scene);
	pickedVehicle.rotate( edu.cmu.cs.stage3.math.Vector3.Y_AXIS, -(x - prev_x)/100.0, jaliceFrame.cameraVehicle);
	pickedVehicle.rotate( edu.cmu.cs.stage3.math.Vector3.X_AXIS, -(y - prev_y)/100.0, jaliceFrame.cameraVehicle);
	pickedVehicle.setPosition( pos, jaliceFrame.scene);
        prev_x = x;
        prev_y = y;
    }

    /**
     * An angle of 360 means idle. start_auto_rotation resets it to 0, and each tick adds 10 and
     * turns the picked model by 10/360 × 2π ≈ 0.1745, so a full turn takes 36 ticks.
     */
    static double auto_rotation_angle = 360.0;
    static double auto_rotation_speed = 10.0;

    static void start_auto_rotation() {
	auto_rotation_angle = 0.0;
    }

    void auto_rotation() {
	if ( auto_rotation_angle >= 360.0)   return;
	auto_rotation_angle += auto_rotation_speed;
	pickedVehicle = getPickedModel().modelVehicle;
	edu.cmu.cs.stage3.math.Vector3 pos = pickedVehicle.getPosition( jaliceFrame.scene);
	pickedVehicle.setPosition( new edu.cmu.cs.stage3.math.Vector3(), jaliceFrame.scene);
	pickedVehicle.rotate( edu.cmu.cs.stage3.math.Vector3.Y_AXIS,auto_rotation_speed/360.0 * 2*Math.PI, jaliceFrame.scene);
	pickedVehicle.setPosition( pos, jaliceFrame.scene);
    }

    /**
     * Rotates each model in place about camera axes, like rotate. pickedModel and pickedVehicle
     * are left on the last model in the list.
     */
    private void all_rotate( int x, int y) {                // 回転
	for ( int i = 0; i < models.size(); i++) {
	    pickedModel = (Model)models.get( i);
	    pickedVehicle = pickedModel.modelVehicle;
	    edu.cmu.cs.stage3.math.Vector3 pos = pickedVehicle.getPosition( jaliceFrame.scene);
	    pickedVehicle.setPosition( new edu.cmu.cs.stage3.math.Vector3(), jaliceFrame.scene);
	    pickedVehicle.rotate( edu.cmu.cs.stage3.math.Vector3.Y_AXIS, -(x - prev_x)/100.0, jaliceFrame.cameraVehicle);
	    pickedVehicle.rotate( edu.cmu.cs.stage3.math.Vector3.X_AXIS, -(y - prev_y)/100.0, jaliceFrame.cameraVehicle);
	    pickedVehicle.setPosition( pos, jaliceFrame.scene);
	}
        prev_x = x;
        prev_y = y;
    }
    
    /**
     * Projects the current and previous mouse points onto a plane through the vehicle's position,
     * with the first vector of the camera's orientation as normal. Translating by their difference
     * keeps the object under the cursor in that plane.
     */
    private void slide( Point p) {        // 平行移動
        edu.cmu.cs.stage3.math.Vector3 base   = pickedVehicle.getPosition( jaliceFrame.scene);
        edu.cmu.cs.stage3.math.Vector3 normal = jaliceFrame.cameraVehicle.getOrientation( jaliceFrame.scene)[0];
        normal.normalize();
        Plane plane = new Plane( base, normal);
        edu.cmu.cs.stage3.math.Vector3 pos      = plane.project( p);
        edu.cmu.cs.stage3.math.Vector3 prev_pos = plane.project( new Point( prev_x, prev_y));
        edu.cmu.cs.stage3.math.Vector3 vec = edu.cmu.cs.stage3.math.Vector3.subtract( pos, prev_pos);
        pickedVehicle.translate( vec, jaliceFrame.scene);
        prev_x = p.x;
        prev_y = p.y;
    }

    /**
     * Same plane projection as slide for each model. pickedModel and pickedVehicle are left on the
     * last model.
     */
    private void all_slide( Point p) {        // 平行移動
	for ( int i = 0; i < models.size(); i++) {
	    pickedModel = (Model)models.get( i);
	    pickedVehicle = pickedModel.modelVehicle;
	    edu.cmu.cs.stage3.math.Vector3 base   = pickedVehicle.getPosition( jaliceFrame.scene);
	    edu.cmu.cs.stage3.math.Vector3 normal = jaliceFrame.cameraVehicle.getOrientation( jaliceFrame.scene)[0];
	    normal.normalize();
	    Plane plane = new Plane( base, normal);
	    edu.cmu.cs.stage3.math.Vector3 pos      = plane.project( p);
	    edu.cmu.cs.stage3.math.Vector3 prev_pos = plane.project( new Point( prev_x, prev_y));
	    edu.cmu.cs.stage3.math.Vector3 vec = edu.cmu.cs.stage3.math.Vector3.subtract( pos, prev_pos);
	    pickedVehicle.translate( vec, jaliceFrame.scene);
	}
        prev_x = p.x;
        prev_y = p.y;
    }
    
    boolean prev_timer_on;

    /**
     * Saves whether inflation was running, then stops it for the drag.
     */
    private void start_sliding( Point p) {
        prev_timer_on = timer.on;
        timer.turn_off();
    }

    private void finish_sliding() {
    }

    private void start_rotating() {
        prev_timer_on = timer.on;
        timer.turn_off();
    } 

    private void finish_rotating() {
    }

    public void start_zooming( Point p) {
    }
    
    /**
     * Scale is multiplied by 1.02^(-dy): a 10-pixel drag up gives about ×1.219, 10 down about
     * ×0.820. The camera is then updated.
     */
    public void zooming( Point p) {
	jaliceFrame.scale *= Math.pow( 1.02, -(p.y - prev_y));
	jaliceFrame.update_camera();
        prev_x = p.x;
        prev_y = p.y;
    } 

    public void finish_zooming( Point p) {
    } 

    /**
     * Returns the first visual of the pick result, or null when nothing pickable lies under (x,
     * y).
     */
    public Visual pickVisual( int x, int y) {
	PickInfo pickInfo = jaliceFrame.renderTarget.pick( x, y, true, true);
        if ( pickInfo == null)    return null;    // no pickable objects there
	Visual[] visuals = pickInfo.getVisuals();
	if ( visuals == null)     return null;
	if ( visuals.length == 0) return null;
	return visuals[0];
    }  

    /**
     * Tests the picked visuals in pick order against each model's main visual only, not its patch
     * visuals.
     */
    public Model pickModel( Point p) {
	PickInfo pickInfo = jaliceFrame.renderTarget.pick( p.x, p.y, true, true);
        if ( pickInfo == null)  return null;
	Visual[] visuals = pickInfo.getVisuals();
	if ( visuals == null)   return null;
	for ( int i = 0; i < visuals.length; i++) {
	    for ( int j = 0; j < models.size(); j++) {
		Model model = (Model)models.get( j);
		if ( model.modelVisual == visuals[ i]) return model;
	    }
	}
	return null;
    }

    /**
     * Uses only the first picked visual, but matches it against patch visuals as well as each
     * model's main visual.
     */
    public Model pickModel( int x, int y) {
	Visual pickedVisual = pickVisual( x, y);
	System.out.println( "models size in pickedModel" + models.size());
	for ( int i = 0; i < models.size(); i++) {
	    Model model = (Model) models.get( i);
	    if ( model.modelVisual == pickedVisual) return model;
	    for ( int j = 0; j < model.patchVisuals.size(); j++) {
		if ( model.patchVisuals.get( j) == pickedVisual) return model;
	    }
	}
	return null;
    }

    /**
     * Matches a visual already picked against main and patch visuals; null when no model owns it.
     */
    public Model pickModel( Visual pickedVisual) {
	for ( int i = 0; i < models.size(); i++) {
	    Model model = (Model) models.get( i);
	    if ( model.modelVisual == pickedVisual) return model;
	    for ( int j = 0; j < model.patchVisuals.size(); j++) {
		if ( model.patchVisuals.get( j) == pickedVisual) return model;
	    }
	}
	return null;
    }
    
    /**
     * Only the first picked visual is compared with each model's surface-line visuals.
     */
    public SurfaceLine pickSurfaceLine( Point p) {
	PickInfo pickInfo = jaliceFrame.renderTarget.pick( p.x, p.y, true, true);
        if ( pickInfo == null)    return null;    // no pickable objects there
	Visual[] visuals = pickInfo.getVisuals();
	if ( visuals == null)     return null;    // no pickable objects there
	for ( int i = 0; i < models.size(); i++) {
	    Model model = (Model)models.get( i);
	    List surfaceLines = model.getSurfaceLines();
	    for ( int j = 0; j < surfaceLines.size(); j++) {
		SurfaceLine surfaceLine = (SurfaceLine)surfaceLines.get( j);
		if ( surfaceLine.lineVisual == visuals[0]) return surfaceLine;
	    }
	}
	return null;
    }
    
    /**
     * Midpoint of the axis-aligned box around the vertices. The min starts at MAX_VALUE and the
     * max at -MAX_VALUE, so the first vertex sets both. Vertices with x at -1 and 3 give a centre
     * x of 1, and no vertices give the origin.
     */
    private Vertex center_of_bbox( Model model) {
        double x_min = Double.MAX_VALUE;
        double x_max = -Double.MAX_VALUE;
        double y_min = Double.MAX_VALUE;
        double y_max = -Double.MAX_VALUE;
        double z_min = Double.MAX_VALUE;
        double z_max = -Double.MAX_VALUE;
        Polyhedron h = model.polyhedron;
        for ( int i = 0; i < h.vertices.size(); i++) {
            Vertex v = (Vertex)h.vertices.get( i);
            if ( v.x < x_min) x_min = v.x;
            if ( v.x > x_max) x_max = v.x;
            if ( v.y < y_min) y_min = v.y;
            if ( v.y > y_max) y_max = v.y;
            if ( v.z < z_min) z_min = v.z;
            if ( v.z > z_max) z_max = v.z;
        }
        return new Vertex( (x_min + x_max)/2,
                           (y_min + y_max)/2,
                           (z_min + z_max)/2);
    }
    
    // Property
    static boolean instant_mode = false;  // instant modeling を行うか否か 
    static boolean sharp_edge   = false;  // 境界を保持するか否か

    /**
     * Shared 3D frame, assigned from outside; picking, painting, cursors and file dialogs all go
     * through it.
     */
    public static JaliceFrame jaliceFrame;
    
    public static String renderername;
    /**
     * Set by the constructor to the latest instance.
     */
    public static Sweater sweater;
    /**
     * Null until initialize or clear creates it.
     */
    Timer timer;
    
    public Sweater() {
        sweater = this;
    }
    
    /**
     * Loads the image in full first, since the cursor needs it; jaliceFrame must already be set.
     */
    public Cursor init_cursor( String filename, Point hotSpot){
	return Toolkit.getDefaultToolkit().createCustomCursor( loadImage( filename), hotSpot, "");
    }

    /**
     * Waits on a MediaTracker until the image is loaded, so the image returned is ready for use.
     */
    protected Image loadImage( String pathname) {
	Image image = jaliceFrame.getToolkit().getImage( pathname);
	if ( image != null) {
	    MediaTracker mt = new MediaTracker( jaliceFrame);
	    try {
		mt.addImage( image, 0);
		mt.waitForAll();
	    } catch (InterruptedException e) {}
	}
	return image;
    }
    

    public void setClearStroke(boolean clearStroke) {
        this.clearStroke = clearStroke;
    }
    public void setDeformingMode(boolean deformingMode) {
        this.deformingMode = deformingMode;
    }
    public void setModelingMode(boolean modelingMode) {
        this.modelingMode = modelingMode;
    }
    public void setStuffedMode(boolean stuffedMode) {
        this.stuffedMode = stuffedMode;
    }
    public boolean isClearStroke() {
        return clearStroke;
    }
    public boolean isDeformingMode() {
        return deformingMode;
    }
    public boolean isModelingMode() {
        return modelingMode;
    }
    public boolean isStuffedMode() {
        return stuffedMode;
    }
    public boolean isRenderingPieceNumbers() {
	return renderingPieceNumbers;	
    }
    public void setRenderinPieceNumbers( boolean renderingPieceNumbers) {
	this.renderingPieceNumbers = renderingPieceNumbers;
    }
    /**
     * Stores the list passed in, not a copy.
     */
    public void setModels( List _models) {
	models = _models;	
    }
    /**
     * Returns the live list, so changes by the caller affect picking.
     */
    public List getModels() {
	return models;	
    }
    /**
     * When nothing is picked, it falls back to the first model and keeps it as the picked model.
     */
    public Model getPickedModel() {
	if ( pickedModel == null && models.size() != 0) pickedModel = (Model)models.get( 0);
	return pickedModel;	
    }
    public void setPickedModel( Model _model) {
	pickedModel = _model;
    }
    public Transformable getPickedVehicle() {
	return pickedVehicle;
    }
    public void setPickedVehicle( Transformable _pickedVehicle) {
	pickedVehicle = _pickedVehicle;
    }
    public void setPullMode( boolean _pullMode) {
	pullMode = _pullMode;
    }
    public boolean isPullMode() {
	return pullMode;
    }
    public void setOngoingOperation( int _operation) {
	ongoing_operation = _operation;
    }
    public int getOngoingOperation() {
	return ongoing_operation;
    }
    public boolean isEyeMode() {
	return eyeMode;
    }
    public void setEyeMode( boolean _eyeMode) {
	eyeMode = _eyeMode;
    }
    public void setNoseMode( boolean _noseMode) {
	noseMode = _noseMode;
    }
    public boolean isNoseMode() {
	return noseMode;
    }
    
    /**
     * Creates the timer with no caller; inflate() supplies this object when it turns the timer on.
     */
    public void initialize() {
	timer = new Timer( null, 100);
    }
    
    
    // Event Listener
    
    public void mouseClicked(  MouseEvent mouseEvent) {
    }
    
    public void mouseEntered(  MouseEvent mouseEvent) {
    }
    
    public void mouseExited(   MouseEvent mouseEvent) {
    }
    
    /**
     * Cursor priority: eye mode, nose mode, pull mode (pull cursor over a snap target), middle
     * button (eraser), snap target (red brush), otherwise the default cursor.
     */
    public void mouseMoved(    MouseEvent mouseEvent) {
	Point p = mouseEvent.getPoint();
	if ( isEyeMode() == true) {
	    jaliceFrame.setCursor( Cursors.eyeCursor);
	} else if ( isNoseMode() == true) {
	    jaliceFrame.setCursor( Cursors.noseCursor);
	} else if ( isPullMode() == true) {
	    if  ( SnapTarget.grab_snap_target( p) == true) {
		jaliceFrame.setCursor( Cursors.pullCursor);
	    } else {
		jaliceFrame.setCursor( Cursors.defaultCursor);
	    }
	} else if ( ( mouseEvent.getModifiers() & MouseEvent.BUTTON2_MASK) != 0) {    
	    jaliceFrame.setCursor( Cursors.eraserCursor);
	} else if ( SnapTarget.grab_snap_target( p) == true) {
	    jaliceFrame.setCursor( Cursors.brushRedCursor);
	} else {
	    jaliceFrame.setCursor( Cursors.defaultCursor);
	}
    }

    /**
     * Gesture codes for operation_status. mouseDragged and mouseReleased act on a subset and
     * ignore the rest.
     */
    final int  NONE                  = 0;
    final int  DRAWING               = 1;
    final int  ROTATING              = 2;
    final int  SLIDING               = 3;
    final int  PULLING               = 4;
    final int  PINNING               = 5;
    final int  ZOOMING               = 6;
    final int  CUTTING               = 7;
    final int  ERASING               = 8;
    final int  ALLSLIDING            = 9;
    final int  ALLROTATING           = 10;
    final int  SEAMING               = 11;
    final int  HIGHLIGHT_PIECE       = 12;
    final int  FLATTING              = 13;
    final int  MODELING              = 14;
    final int  EXTRUSION             = 16;
    final int  SEAM_ON_EDGE          = 17;
    final int  SEAMING_BY_CLICK      = 18;
    final int  DEFORMING             = 19;
    final int  GENERATE              = 20;
    final int  DRAW_SURFACE_LINE     = 21 ;
    final int  SEAM_ERASING          = 22;
    final int  ADDING_PARTS          = 23;
    final int  DECORATION            = 24;
    final int  DRAW_SEAM_LINE        = 25;

    /**
     * Last mouse position, set on press and updated by the drag handlers, so each drag step works
     * on the change from the previous point.
     */
    int prev_x, prev_y;

    /**
     * Debug print. SEAM_ON_EDGE, DECORATION and DRAW_SEAM_LINE print "other".
     */
    private void print_operation_status() {
	switch ( operation_status) {
	case NONE:             System.out.println( "NONE");break;
	case DRAWING:          System.out.println( "DRAWING");break;
	case ROTATING:         System.out.println( "ROTATING");break;
	case SLIDING:          System.out.println( "SLIDING");break;
	case PULLING:          System.out.println( "PULLING");break;
	case PINNING:          System.out.println( "PINNING");break;
	case ZOOMING:          System.out.println( "ZOOMING");break;
	case CUTTING:          System.out.println( "CUTTING");break;
	case ERASING:          System.out.println( "ERASING");break;
	case ALLSLIDING:       System.out.println( "ALLSLIDING");break;
	case ALLROTATING:      System.out.println( "ALLROTATING");break;
	case SEAMING:          System.out.println( "SEAMING");break;
	case HIGHLIGHT_PIECE:  System.out.println( "HIGHLIGHT_PIECE");break;
	case FLATTING:         System.out.println( "FLATTING");break;
	case MODELING:         System.out.println( "MODELING");break;
	case EXTRUSION:        System.out.println( "EXTRUSION");break;
	case SEAMING_BY_CLICK: System.out.println( "SEAMING_BY_CLICK");break;
	case DEFORMING:        System.out.println( "DEFORMING");break;
	case GENERATE:         System.out.println( "GENERATE");break;
	case DRAW_SURFACE_LINE: System.out.println( "DRAW_SURFACE_LINE");break;
	case SEAM_ERASING:     System.out.println( "SEAM_ERASING");break;
	case ADDING_PARTS:     System.out.println( "ADDING_PARTS");break;
	default:               System.out.println( "other");break;
	}
    }
    
    /**
     * Dispatches each drag on operation_status. Codes with no case, such as NONE or DECORATION,
     * ignore drags.
     */
    public void mouseDragged( MouseEvent mouseEvent) {
        Point p = mouseEvent.getPoint();
        switch( operation_status) {
	case DRAWING           : extendStroke( p);break;
        case ROTATING          : rotate( mouseEvent.getX(), mouseEvent.getY());break;
        case SLIDING           : slide( p);break;
        case PULLING           : case PINNING: 
	    Pull.pulling_for_piece( p);break;
        case ZOOMING           : zooming( p);break;
	case ERASING           : Eraser.extendErasing( p);break;
        case ALLSLIDING        : all_slide( p);break;
        case ALLROTATING       : all_rotate( mouseEvent.getX(), mouseEvent.getY());break;
        case SEAMING           : break;
	case SEAM_ERASING      : Eraser.extendSeamErasing( p);    break;
	case ADDING_PARTS      : AddingParts.extendStroke( p); break;
        }
    }
    
    /**
     * A release on a suggestion first swaps models: the first model is hidden and the list is
     * replaced by one holding only the suggested model. The gesture is then finished according to
     * operation_status.
     */
    public void mouseReleased( MouseEvent mouseEvent) {
	Point p = mouseEvent.getPoint();

	if ( Suggestion.pressSuggestion( p) == true) {
	    Suggestion s = Suggestion.currentSuggestion;
	    pickedModel = (Model)models.get( 0);
	    pickedModel.hide();
	    pickedModel = s.getModel();
	    Flattening.flattening_update( pickedModel);
	    Inflate.update_target_length( pickedModel);
	    DrawPanel.getInstance().repaint();
	    
	    models = new ArrayList();
	    models.add( pickedModel);
	    pickedModel.show();
	}

        switch ( operation_status) {
        case DRAWING  : 
	    finishStroke( mouseEvent); 
	    operation_status = NONE; 
	    break;
        case ROTATING : 
        case ALLROTATING:
	    finish_rotating(); 
	    operation_status = NONE; 
	    break;
        case SLIDING : 
        case ALLSLIDING : 
	    finish_sliding();  
	    operation_status = NONE; 
	    break;
        case PULLING : 
	    Suggestion.clearSuggestions();
	    Pull.finish_pulling_for_piece( );
	    operation_status = NONE; 
	    timer.turn_on(); 
	    break;
        case PINNING : 
	    break;
        case ZOOMING : 
	    finish_zooming( p);
	    operation_status = NONE; 
	    break;
        case SEAMING : 
	    break;
        // ERASING, SEAM_ERASING and ADDING_PARTS keep their operation_status here, unlike DRAWING
        // or ROTATING.
        case ERASING : 
	    Eraser.finishErasing();
            break;
        case SEAM_ERASING : 
	    Eraser.finishSeamErasing();
	    break;
	case ADDING_PARTS : 
	    AddingParts.finishStroke( p);
	    break;
	default: break;
        }
	// After any release, snap targets are recomputed for the picked model and the cursor is reset.
	SnapTarget.update_onscreen_snap_targets( pickedModel);
	jaliceFrame.setCursor( Cursors.defaultCursor);
	repaint();

    } 
    
    /**
     * Clears notices, stops inflation, records the press point and picks the model under it. The
     * right button zooms at the 20-pixel right edge, slides a model with Shift, rotates it
     * otherwise, and slides all models off a model. Other buttons check, in order: delete a
     * surface line, pull, decorate, erase with the middle button, add parts, or start a stroke.
     */
    public void mousePressed( MouseEvent mouseEvent) {
        initialize_notice();
        repaint();
	if ( ongoing_operation != POP) pickedModel = null;
	timer.turn_off();
	Point p = mouseEvent.getPoint();
	prev_x = p.x;
	prev_y = p.y;
	Visual visual = pickedVisual = pickVisual( p.x, p.y);  
	pickedModel   = pickModel( visual);
	
	if ( ( mouseEvent.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
	    // right edge of the window zooms
	    if ( p.x > jaliceFrame.awtComponent.getSize().width - 20) {
		operation_status = ZOOMING;
		start_zooming( p);
	    } else {
		if ( pickedModel != null) {
		    if ( ( mouseEvent.getModifiers() & MouseEvent.SHIFT_MASK) != 0) {
			operation_status = SLIDING;
			pickedVehicle = pickedModel.modelVehicle;
			start_sliding( p);
		    } else {
			operation_status = ROTATING;
			// Rotation acts on the parent of the picked visual, which need not be modelVehicle.
			pickedVehicle = (Transformable)visual.getParent();
			start_rotating();
			// Empties the stroke so the overlay shows no leftover line while rotating.
			stroke = new ArrayList();

		    }
		} else {
		    operation_status = ALLSLIDING;
		    start_sliding( p);
		}
	    }
	} else {
	    SurfaceLine surfaceLine = pickSurfaceLine( p);
	    if ( surfaceLine != null) {
		deleteSurfaceLine( surfaceLine);
	    } else if ( pullMode == true && ongoing_operation == NONE && SnapTarget.grabbed_snap_target != null) {
		operation_status = PULLING;
		Pull.start_pulling_for_piece( p);
	    } else if ( eyeMode == true || noseMode == true) {
		// With no model under the press the event ends here, and operation_status keeps its
		// previous value.
		if ( pickedModel == null) return;
 		operation_status   = DECORATION;
		pickedModel.setDecoration( p);
	    } else if ( ( mouseEvent.getModifiers() & MouseEvent.BUTTON2_MASK) != 0) {
		operation_status = ERASING;
		Eraser.startErasing( p);
	    } else if ( ongoing_operation == NONE && SnapTarget.grabbed_snap_target != null) {
		operation_status = ADDING_PARTS;
		jaliceFrame.setCursor( Cursors.brushCursor);
		AddingParts.startStroke( p);
	    } else {
		operation_status = DRAWING;
		startStroke( p);
	    }
	}
    }
    
    public void keyPressed( KeyEvent e) {
        if      ( e.getKeyCode() == KeyEvent.VK_SPACE) style();
	else if ( e.getKeyCode() == KeyEvent.VK_S) {
	    DrawPanel.getInstance().piecesSmoothing();
	    DrawPanel.getInstance().repaint();
	} else if ( e.getKeyCode() == KeyEvent.VK_SHIFT) {
	    
	} else if ( e.getKeyCode() == KeyEvent.VK_P) {
	    Inflate.pressure = !Inflate.pressure;
	} else if ( e.getKeyCode() == KeyEvent.VK_A) {
	    AdjustmentInputStroke.setAdjust( !AdjustmentInputStroke.isAdjust());
	} else if ( e.getKeyCode() == KeyEvent.VK_R) {
	    stroke = new ArrayList();
	    start_auto_rotation();
	} else if ( e.getKeyCode() == KeyEvent.VK_I) {
	    Inflate.update_target_length( getPickedModel());
	    inflate();
	}

    }

    /**
     * Any key release resets the cursor to the default.
     */
    public void keyReleased( KeyEvent e) {
	jaliceFrame.setCursor( Cursors.defaultCursor);
    }

    public void keyTyped( KeyEvent e) {
    }

}
