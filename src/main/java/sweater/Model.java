/*
 * Holds one editable 3D model, which is a teddy Polyhedron plus the jalice scene-graph nodes that
 * draw it, and runs the sketch edits on it: inflate, cut, extrude, remesh, subdivide and surface
 * lines. Most edits change the polyhedron through a teddy routine and then call setITA. setITA
 * sizes one Visual/IndexedTriangleArray per patch, fills them with positions, normals and texture
 * coordinates, and rebuilds the boundary and seam lines. Every visual hangs under modelVehicle, so
 * moving or detaching that node moves or hides the whole model. Screen strokes become surface
 * paths through a TmpCamera built from this model.
 */
package sweater;

import edu.cmu.cs.stage3.alice.scenegraph.Appearance;
import edu.cmu.cs.stage3.alice.scenegraph.Color;
import edu.cmu.cs.stage3.alice.scenegraph.Container;
import edu.cmu.cs.stage3.alice.scenegraph.FillingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.IndexedTriangleArray;
import edu.cmu.cs.stage3.alice.scenegraph.LineArray;
import edu.cmu.cs.stage3.alice.scenegraph.Scene;
import edu.cmu.cs.stage3.alice.scenegraph.ShadingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.TextureMap;
import edu.cmu.cs.stage3.alice.scenegraph.Transformable;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex3d;
import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pattern.DrawPanel;
import pattern.Piece;

import teddy.CameraInterface;
import teddy.CleanStroke;
import teddy.Edge;
import teddy.Face;
import teddy.Inflate;
import teddy.Inflation;
import teddy.LaplacianCut;
import teddy.LaplacianExtrusion;
import teddy.LaplacianRemesh;
import teddy.PatchVertex;
import teddy.Polyhedron;
import teddy.Remesh;
import teddy.Skin;
import teddy.StuffInflation;
import teddy.SurfacePath;
import teddy.Vector2;
import teddy.Vertex;
import teddy.Vertex2D;

///////////////////////////////////////////////////////////
//model for sweater
///////////////////////////////////////////////////////////
public class Model {

    //color
	private final static Color BODY_COLOR = new Color(1.0, 1.0, 1.0);// Color.WHITE;
    private final static Color BODY_COLOR_ACTIVE = new Color(1.0, 1.0, 1.0);//Color.YELLOW;
    /**
     * Components are given on the 0–255 scale and divided by 255 because Color takes 0.0–1.0; the
     * cast keeps 180/255 from being integer division, which would give 0.
     */
    private final static Color CLOTH_COLOR = new Color((double)180/255, (double)213/255, 1.0);
    private final static Color CLOTH_COLOR_GREEN = new Color((double)128/255, (double)215/255, (double)128/255);
    /**
     * Used only as the back-face colour that set_cloth_color installs when REVERSE_SIDE_ENABLED is
     * true.
     */
    private final static Color REVERSE_COLOR = new Color((double)96/255, (double)96/255, (double)196/255);
    /**
     * BLACK and WHITE are used by set_color_from_piece for pieces whose AWT colour is black or
     * white.
     */
    private final static Color BLACK = new Color((float)0/255, (float)0/255, (float)0/255);
    private final static Color WHITE = new Color((float)255/255, (float)255/255, (float)255/255);

    //model option
	private boolean TEXTURE_ENABLED=true;
    /**
     * Read only by set_cloth_color; changing it has no effect until that method runs again.
     */
    private boolean REVERSE_SIDE_ENABLED=false;//表裏の区別の仕様

	//model geometry
    public List patches = new ArrayList(); //PolyhedronのArrayList
    /**
     * Filled by make_vertex_pairs and searched linearly by get_opposite_vertex_from_vertex_pairs;
     * edge_pairs is filled by make_edge_pairs from these pairs.
     */
    public List vertex_pairs = new ArrayList();
    public List edge_pairs = new ArrayList();
    
    //others
    HashMap modelVisuals = new HashMap();
    /**
     * Holds the Eye and Nose objects that setDecoration creates.
     */
    private List decorations = new ArrayList(); //  eye or nose for puppet mode

    //temporal
    List stroke; //currently used when inflating a stroke
	private SurfacePath surfacePath; //付け根
    private List stuffs;
    /**
     * Mean of the projected stroke points; the inflating constructor moves modelVehicle here so
     * the origin-centred mesh appears where the stroke was drawn.
     */
    Vector3 center; //生成するモデルの位置

	//--------------------------------
	//constructer
    //--------------------------------
	public Model(){
        //jalice objects
        modelVehicle = new Transformable();
        // Builds the chain Transformable → Visual → IndexedTriangleArray with a solid, smoothly
        // shaded appearance; the vehicle has no parent, so nothing shows until show() or another
        // setParent call.
        modelVisual = new Visual();
        modelVisual.setParent(modelVehicle);
        modelITA = new IndexedTriangleArray();
        modelVisual.setGeometry(modelITA);
        modelAppearance = new Appearance();
        modelVisual.setFrontFacingAppearance(modelAppearance);
        modelAppearance.setDiffuseColor(BODY_COLOR);
        modelAppearance.setFillingStyle(FillingStyle.SOLID);
        modelAppearance.setShadingStyle(ShadingStyle.SMOOTH);
        // Loads the default texture only when TEXTURE_ENABLED is true.
        initialize_texture();
	}

	Model(Polyhedron polyhedron){
		this();
		// No geometry is pushed to the scene graph here; copy() calls update() afterwards to fill
		// it.
		this.polyhedron = polyhedron;
	}
    
	//Modelオブジェクトのコンストラクタ 引数はインフレーションストローク
	Model(List inputStroke, Scene scene) {
        
		//generate polyhedron
		this(scene);
		// The order matters: clean the stroke with the loop flag set, project and recentre it
		// (which also sets center), then inflate it into a closed mesh.
		inputStroke = CleanStroke.clean(inputStroke, 30, 60, true);
		stroke = screen_coords_to_model_coords(inputStroke);
		polyhedron = Inflation.generate(stroke);

		// When inflation fails, the model is left with a null polyhedron, no stuffs, no position
		// and no texture; callers can detect this through getPolyhedron().
		if(polyhedron == null) return;

		stuffs = StuffInflation.init(polyhedron);
        
		// The position is given relative to the scene, so the mesh, which was built around the
		// origin, lands at the stroke's centroid.
		modelVehicle.setPosition( center, scene);
		initialize_texture();
	}
    
    
    //--------------------------------
	//constructer
    //--------------------------------
    //jaliceシーングラフを初期化　引数はmodelVehicleの親に設定されるオブジェクト
	Model(Container parent) {
        //jalice objects
        modelVehicle = new Transformable();
        // Same node chain as Model(), but attached to the given parent and without loading a
        // texture; the inflating constructor loads the texture itself afterwards.
        modelVehicle.setParent(parent);

        modelVisual = new Visual();
        modelVisual.setParent(modelVehicle);

        //jaliceの描画用オブジェクトを設定
        modelITA = new IndexedTriangleArray();
        modelVisual.setGeometry(modelITA);
        modelAppearance = new Appearance();
        modelVisual.setFrontFacingAppearance(modelAppearance);

        modelAppearance.setDiffuseColor(BODY_COLOR);
        modelAppearance.setFillingStyle(FillingStyle.SOLID);
        modelAppearance.setShadingStyle(ShadingStyle.SMOOTH);
	}

	Model(double[][] vertices, int[] indices){
		this();
		polyhedron = new Polyhedron(vertices, indices);

		//テクスチャ設定
		initialize_texture();

		// update() creates the patch visuals and fills their geometry, so the mesh is visible
		// right after construction.
		update();
	}
    

	void show() {
        // Attaches the model to the global frame's scene; hide() detaches it, and neither call
        // touches the geometry.
        modelVehicle.setParent(Sweater.jaliceFrame.scene);
    }

    void hide() {
        modelVehicle.setParent(null);
    }

    //パッチの表示とコントロールカーブを更新
	public void update(){
		// All patch visuals are first detached, then reattached to modelVehicle; afterwards the
		// control curves are rebuilt before setITA pushes the geometry.
		System.out.println("Model.update");

		//消す
		for(int i=0; i<patchVisuals.size(); i++) {
			((Visual)patchVisuals.get(i)).setParent(null);
		}
		//描く
		for(int i=0; i<patchVisuals.size(); i++) {
			((Visual)patchVisuals.get(i)).setParent(modelVehicle);
		}

		updateControlCurves();
		setITA();
	}

	//旧Model.update
	public void update_old(){
        // Unlike update(), this throws away the patch visuals and builds new ones through
        // init_patches, each with its own piece-coloured appearance.
        init_patches();
        updateControlCurves();
		System.out.println("curves"+curves.size());
        setITA();
	}

	//Inflationで作った線の位置調整
	public List screen_coords_to_model_coords(List stroke){
		// Each Vertex2D is projected onto the plane z = 0 through the origin, and any point whose
		// projection is null is dropped. The input Vertex2D objects are modified in place: their x
		// and y are overwritten with plane coordinates and then shifted.
		List list = new ArrayList();
		center = new Vector3();

		Plane plane = new Plane(new Vector3(0,0,0), new Vector3(0,0,1));
		for(int i=0; i<stroke.size(); i++){
			Vertex2D p = (Vertex2D)stroke.get(i);
			Vector3 pos = plane.project(p.point());

			if(pos != null) {
				center.add(pos);
				p.x = pos.x;
				p.y = pos.y;
				list.add(p);
			}

		}

		//list has strokeのカメラで見たときの2次元座標(スクリーンと比例関係になっている)
		center.multiply(1.0/list.size());

		//中心が原点に来るように移動
		Vector2 centerVector2 = new Vector2(-center.x, -center.y);
		// Continuing the example, the points become (-1,-1), (1,-1) and (0,2), so inflation builds
		// the mesh around the origin.
		for(int i=0; i<list.size(); i++){
			Vertex2D v = (Vertex2D)list.get(i);
			v.add(centerVector2);
		}

		return list;
	}
    
	//モデルを膨らます
    private static int inflate_count = 0; //モデルを膨らませる回数
    private static final int MAX_INFLATE = 30; //最大回数 これを超えると始めから引いていた線に近づくように修正が入る
    
    //0に戻す
    public static void inflate_count_initialize(){
	    inflate_count = 0;
        // Setting the best value to Double.MAX_VALUE makes any value measured afterwards compare
        // as nearer.
        AdjustmentInputStroke.nearest_evaluate_value = Double.MAX_VALUE;
    }
    
	public void _inflate(){
		// One step: refresh the target lengths, inflate once, pull the mesh toward the input
		// stroke, then redraw. Unlike inflate(), it neither counts steps nor keeps the centre
		// fixed.
		Inflate.update_target_length(this);
		Inflate.inflate(polyhedron);
		AdjustmentInputStroke.adjustment_to_input_stroke(this);
		setITA();
	}
    
    /**
     * Set once smoothing has run, so inflate() smooths the pattern pieces at most once per model;
     * no shown code resets it.
     */
    boolean pieceSmoothed = false;

	//モデルを膨らませる
    public void inflate(){
	    // center of fixed points 初めの状態からモデルの中心位置を特定
        Vertex before_v = polyhedron.get_center();
        
        //膨らませた数を計算
	    inflate_count ++;
		//max_inflateの回数値を超えたらスムージングを行う。
		if(inflate_count > MAX_INFLATE && !AdjustmentInputStroke.nearest_input_stroke(this) && !pieceSmoothed ) {
			// 初めから引いていた線に近づくように修正する
			DrawPanel.getInstance().piecesSmoothing();
			DrawPanel.getInstance().repaint();
            pieceSmoothed = true;
			//ターゲットのlengthを新しくupdate
			Inflate.update_target_length(this);
		}
		// The centre is measured before and after the step, and the difference is applied to every
		// vertex, so inflating never drifts the model.
		Inflate.inflate(polyhedron);
		//polyhedronの中心と動かしたpolyhedronの中心を比べる
		Vertex after_v = polyhedron.get_center();
		//動かした位置を初めの位置に合わせる
		polyhedron.move_all(teddy.Vector3.subtract(before_v, after_v));    
        //現在描写されているITAをポリゴンの設定し直し
		setITA();

	}

    public void set_cloth_color(){
        // With texture on, the body is light blue so the texture is tinted; without texture it is
        // green.
        if( TEXTURE_ENABLED ) base_color = CLOTH_COLOR;
        else base_color = CLOTH_COLOR_GREEN;
        modelAppearance.setDiffuseColor( base_color );   
        if( REVERSE_SIDE_ENABLED ){
            // reverse_side
            Appearance reverseAppearance = new Appearance();
            // Each call with reverse-side drawing on creates a new back-facing appearance and
            // replaces the previous one.
            modelVisual.setBackFacingAppearance(reverseAppearance);
            reverseAppearance.setFillingStyle(FillingStyle.SOLID);
            reverseAppearance.setShadingStyle(ShadingStyle.SMOOTH);
            reverseAppearance.setDiffuseColor(REVERSE_COLOR);

            System.out.println("reverse_side");
        }
    }   

    //----------------------------------------
	//テクスチャー系
    //----------------------------------------
	public void loadTexture() {
        //FileDialogはフォルダの選択とかできる
        FileDialog fileDialog = new FileDialog(Sweater.jaliceFrame,"Load Texture", FileDialog.LOAD);
        // The dialog starts in the texture folder beside the working directory and filters for
        // .jpg files; setVisible blocks until it closes, because an AWT FileDialog is modal.
        fileDialog.setDirectory(".\\texture");
        fileDialog.setFile("*.jpg");
        fileDialog.setVisible(true);
        // getFile() is null when the user cancels, and then the texture stays as it is.
        if(fileDialog.getFile()!=null) {
            String filename = (fileDialog.getDirectory() + fileDialog.getFile());
            setTexture(filename);
        }
        fileDialog.dispose();
    }
    
    private void setTexture( String filename ) {
        // Replaces only the image on the current map, so every appearance sharing modelTextureMap
        // shows the new texture.
        modelTextureMap.setImage(Sweater.jaliceFrame.getToolkit().getImage(filename));
    }
    
    public void setTexture( Image image ) {
        modelTextureMap.setImage( image );
    }
    
    /**
     * Shared by modelAppearance, by textured piece appearances and by setStyleSmooth.
     * initialize_texture replaces the object, so appearances built earlier keep the old map.
     */
    TextureMap modelTextureMap = new TextureMap();
    public CameraInterface camera;
    Transformable modelVehicle;
    Visual modelVisual;
    Appearance modelAppearance;
    IndexedTriangleArray modelITA;
    public void initialize_texture(){  
        // A new map is created on each call, then installed as the diffuse map of modelAppearance
        // only.
        if( TEXTURE_ENABLED ){
			//新しいtextureMapを作成
            modelTextureMap = new TextureMap();
			//テクスチャーのセット
            modelTextureMap.setImage( Sweater.jaliceFrame.getToolkit().getImage("texture\\CHECK_big.png") );
            modelAppearance.setDiffuseColorMap( modelTextureMap );
        }
    }
    
    public static Image loadImage_awt( String filename){
		// The frame's AWT component serves only as the MediaTracker's observer, and waitForAll
		// blocks until the image has loaded.
		Component panel = Sweater.jaliceFrame.awtComponent;
        Image image = Toolkit.getDefaultToolkit().getImage(filename);
        if (image != null) {
            MediaTracker mt = new MediaTracker(panel);
            try {
                mt.addImage(image, 0);
                // On interruption the wait is abandoned silently, and the image is returned in
                // whatever load state it has reached.
                mt.waitForAll();
            } catch (InterruptedException e) {
            }
        }
        return image;
    }

	public void laplacian_cut(SurfacePath path){
		LaplacianCut.cut(polyhedron, path);
	    // Cut and remesh change the mesh topology, so setITA rebuilds every array afterwards.
	    setITA();
	}

	public void laplacian_remesh(SurfacePath path){
		LaplacianRemesh.remesh_no_hole_cut(polyhedron, path);
	    setITA();
	}

	public void remesh_no_loop(SurfacePath path){
		// This method, remesh(SurfacePath) and extrude do not call setITA; the caller must redraw
		// to see their change.
		Remesh.remesh_no_loop(polyhedron, path);
	}

    public void divide() {
        // divide, drift and remesh each run one Skin pass over the whole polyhedron, then redraw.
        Skin.subdivide(polyhedron);
        setITA();
    }
    
    public void drift() {
        Skin.drift(polyhedron);
        setITA();
    }
    
    public void remesh() {
        Skin.refine(polyhedron);
        setITA();
    }

    public void cut(List stroke) {
        // The stroke is turned into an open path, because false is passed as the loop flag, and
        // then cut along it.
        SurfacePath surfacePath = getSurfacePath(stroke, false);
        LaplacianCut.cut(polyhedron, surfacePath);
        setITA();
    }
    
    //-----------------------------------
    //decoration
    //-----------------------------------
    void setDecoration(Point p){
		// The nearest mesh vertex under the screen point receives an Eye or a Nose according to
		// the current mode; in any other mode no 3D decoration is made.
		Vertex v = pickVertex(p);

        if(Sweater.sweater.isEyeMode()){
            Eye eye = new Eye(v);
            decorations.add(eye);
        } else if(Sweater.sweater.isNoseMode()){
            Nose nose = new Nose(v);
            decorations.add(nose);
        }

        //a vertex can be included to multiple patches including child_patches such as eyes
        for(int i=0; i<v.child_vertices.size(); i++){
            Vertex child_v = (Vertex)v.child_vertices.get(i);
            // Each child's pattern coordinate is added to its piece's decoration list, so the 2D
            // pattern panel shows the mark on every piece that shares this vertex.
            Vertex2D patternCoord = child_v.getPatternCoord();
            Piece piece = patternCoord.piece;
            System.out.println("piece in set_pin"+piece);
            List piece_decorations = piece.getDecorations();
            piece_decorations.add(patternCoord);
        }       
        
		//ピンの位置を再描写
		DrawPanel.getInstance().repaint();
    }

	//------------------------------
	//live editing
	//------------------------------
    public void extrude(SurfacePath path, List stroke){
		TmpCamera camera = new TmpCamera(this);
		// Cleaned as an open stroke; the first and last points are then removed, so at least two
		// points must survive cleaning.
		stroke = CleanStroke.clean(stroke, 30,50, false);
		stroke.remove(0);
		stroke.remove(stroke.size()-1);

		LaplacianExtrusion.extrude(polyhedron, path, stroke, camera);
    }

	public void remesh(SurfacePath path){
		LaplacianRemesh.remesh_no_hole_extrusion(polyhedron, path);
	}

	//------------------------------
	//delete this object
	//------------------------------
	boolean deleted = false;
	public void delete() {
		// Repeated calls do nothing; only the scene-graph node is detached, and the polyhedron
		// stays reachable.
		if(deleted) return;
		deleted = true;
		if(modelVehicle != null){
			modelVehicle.setParent( null );
		}
	}

    //------------------------------
	//style
    //------------------------------
	private final int SMOOTH=1;
	private final int WIREFRAME=0;
	private int style=WIREFRAME;
    public void style() {
        // Acts as a toggle keyed on the shading style: any style other than FLAT switches to
        // wireframe, and FLAT switches back to smooth.
        if( modelAppearance.getShadingStyle()!=ShadingStyle.FLAT ) {
            setStyleWireframe();
        } else {
            setStyleSmooth();
        }
    }
    private void setStyleWireframe(){
        style=WIREFRAME;
        // Wireframe drops the texture map and draws black, flat-shaded lines.
        setFillingStyle(FillingStyle.WIREFRAME);
        modelAppearance.setDiffuseColorMap(null);
        modelAppearance.setDiffuseColor(Color.BLACK);
        modelAppearance.setShadingStyle(ShadingStyle.FLAT);
    }
    private void setStyleSmooth(){
        style=SMOOTH;
        // Smooth restores white diffuse colour with the current modelTextureMap, so a map replaced
        // since the model was built is used here.
        setStyle(ShadingStyle.SMOOTH);
        setFillingStyle(FillingStyle.SOLID);
        modelAppearance.setDiffuseColor(Color.WHITE);
        modelAppearance.setDiffuseColorMap( modelTextureMap );
    }
    private void setStyle(ShadingStyle s){ modelAppearance.setShadingStyle(s); }
    private void setFillingStyle(FillingStyle s){ modelAppearance.setFillingStyle(s); }
    public ShadingStyle getStyle() { return modelAppearance.getShadingStyle(); }
    
    /**
     * Set by set_cloth_color; it starts as the plain white body colour.
     */
    Color base_color = BODY_COLOR;

	    //-------------------------------------
	    //シーングラフを生成
	    //-------------------------------------
    private List surfaceLines = new ArrayList();
	Polyhedron polyhedron;

    // surface stroke
    public void addSurfaceLine(List stroke, boolean laser) {
		// A front line is always added; laser strokes also get a second line built with on_back
		// set.
		addSurfaceLine_main(stroke, false);
		if(laser){
			addSurfaceLine_main(stroke, true);
		}
    }

	//レーザー系の線を引くときにon_backをtrueとする
    public void addSurfaceLine_main( List stroke, boolean on_back ) {
        // on_back is handed to getSurfacePath as its loop argument, so it decides both how the
        // stroke is cleaned and the loop flag of the path.
        SurfacePath surfacePath = getSurfacePath(stroke, on_back);
        SurfaceLine surfaceLine = new SurfaceLine( this, surfacePath );
        surfaceLine.lineVisual.setParent( modelVehicle );
        surfaceLines.add( surfaceLine );
    }
    
    // surface path
    public void addSurfaceLine(SurfacePath surfacePath) {
        SurfaceLine surfaceLine = new SurfaceLine( this, surfacePath );
        surfaceLine.lineVisual.setParent( modelVehicle );
        surfaceLines.add( surfaceLine );
    }
    
    // surface path with the given color
    public void addSurfaceLine(SurfacePath surfacePath, Color color) {
        // This line goes into the single surfaceLine field, not into surfaceLines, so only
        // removeSurfaceLine() can remove it, and a later call replaces the reference.
        surfaceLine = new SurfaceLine(this, color);
        // For a null or empty path the line object is still created and stored, but it is never
        // attached to modelVehicle.
        if(surfacePath == null || surfacePath.size() == 0){
            return;
        }
        for(int i=0; i<surfacePath.size(); i++){
            Vector3 normal = teddyVector3_to_jaliceVector3( surfacePath.getNormal(i) );
            Vector3 pos = teddyVertex_to_jaliceVector3( surfacePath.getVertex(i) );
            surfaceLine.addPoint(pos, normal);
        }
        // A closed path repeats its first point at the end so that the drawn line closes.
        if(surfacePath.loop){
            // loop the line
            Vector3 normal = teddyVector3_to_jaliceVector3( surfacePath.getNormal(0) );
            Vector3 pos = teddyVertex_to_jaliceVector3( surfacePath.getVertex(0) );
            surfaceLine.addPoint(pos, normal);
        }
        surfaceLine.lineVisual().setParent( modelVehicle );
    }

    public void removeSurfaceLine(SurfaceLine surfaceLine){
        surfaceLine.delete();
        surfaceLines.remove(surfaceLine);
    }
    public void removeSurfaceLine() {
        surfaceLine.delete();
        surfaceLines.remove(surfaceLine);
   }  
 
    /**
     * Cleaned with coarse spacing and forced counter-clockwise before it is mapped onto the
     * surface through a camera built from this model.
     */
    public SurfacePath getSurfacePathForCut(List stroke, boolean loop) {
        stroke = CleanStroke.clean(stroke, 30, 60, loop);
        stroke = Inflation.counter_clockwise(stroke);      
        TmpCamera camera = new TmpCamera(this);        
        return new SurfacePath(polyhedron, stroke, camera, loop);
    }

    public SurfacePath getSurfacePathForExtrusion(List stroke, boolean loop) {
        // Finer cleaning than for cuts; when nothing is left, null is returned instead of a path.
        stroke = CleanStroke.clean(stroke, 5, 10, loop);
		if(stroke.size() == 0){
			return null;
		}
        stroke = Inflation.counter_clockwise(stroke);      
        TmpCamera camera = new TmpCamera(this);  
        return new SurfacePath(polyhedron, stroke, camera,  loop);
    }

    public SurfacePath getSurfacePath(List stroke, boolean loop) {
        // Unlike the other builders, this one does not change the direction of the stroke.
        stroke = CleanStroke.clean(stroke, 30, 60, loop);
        TmpCamera camera = new TmpCamera(this);        
        return new SurfacePath(polyhedron, stroke, camera, loop);
    }
    
    public SurfacePath getSurfacePathForDrawSeamLine(List stroke, boolean loop) {
        // The end vertices are picked from the raw first and last screen points before cleaning,
        // so the seam line starts and ends exactly where the stroke did.
        Vertex startV = pickVertex((Point)stroke.get(0) );
        Vertex endV = pickVertex((Point)stroke.get(stroke.size()-1));
        stroke = CleanStroke.clean(stroke, 10, 20, loop);
        stroke = Inflation.counter_clockwise(stroke);      
        TmpCamera camera = new TmpCamera(this);        
        return new SurfacePath(polyhedron, stroke, camera, loop, true, startV, endV );
    }
    
    public Vertex pickVertex(Point p) {
        // The vertex nearest the screen point is found through a camera built from the model's
        // current state, so each call picks against the current position.
        TmpCamera camera = new TmpCamera(this);
        return SurfacePath.pickVertex(polyhedron, p, camera);
    }

    public Vertex getVertex_onFace(Point p){
        TmpCamera camera = new TmpCamera(this);
        return SurfacePath.getVertex_onFace(polyhedron, p, camera);
    }

	public Vertex3d teddyVertex_to_jaliceVertex(Vertex v) {
		// The texture coordinate is taken straight from the vertex's x and y, which gives a planar
		// mapping seen from the z axis.
		Vertex3d vertex = new Vertex3d(19);
		vertex.position.set(v.x, v.y, v.z);
		vertex.normal.set(v.normal.x, v.normal.y, v.normal.z);
        vertex.textureCoordinate0.set((float)v.x, (float)v.y);
		return vertex;
	}

	/**
	 * Unlike the Vertex3d overload, the normal is supplied by the caller, and the texture
	 * coordinates come from the vertex's own u and v.
	 */
	public edu.cmu.cs.stage3.alice.scenegraph.Vertex teddyVertex_to_jaliceVertex(Vertex v, teddy.Vector3 normal) {
		edu.cmu.cs.stage3.alice.scenegraph.Vertex vertex = new edu.cmu.cs.stage3.alice.scenegraph.Vertex(19);
        vertex.setXYZ( new Vector3(v.x, v.y, v.z) );
        vertex.setIJK( new Vector3(normal.x, normal.y, normal.z)  );
        vertex.setV(v.v);
        vertex.setU(v.u);
		return vertex;
	}

	public Vector3 teddyVertex_to_jaliceVector3(Vertex v) {
		return new Vector3(v.x, v.y, v.z);
	}

	public Vector3 teddyVector3_to_jaliceVector3(teddy.Vector3 v) {
		return new Vector3(v.x, v.y, v.z);
	}

    public Vertex jaliceVector3_to_teddyVertex(Vector3 v) {
		return new Vertex(v.x, v.y, v.z);
    }

    /**
     * Despite its name, it returns a teddy Vertex just like jaliceVector3_to_teddyVertex.
     */
    public Vertex jaliceVector3_to_teddyVector3(Vector3 v) {
		return new Vertex(v.x, v.y, v.z);
    }
    
	//IndexedTriangleArrayをセットする
    public void setITA() {
        // The patch visuals are resized to match patches first, because setClothITA reads
        // patchITAs.get(i) for every patch.
        prepare_patchITA_and_patchVisuals();
        setClothITA();
    }
    
    /**
     * Draws a single polyhedron into modelITA instead of per-patch arrays; it uses the vertices'
     * own u and v without rescaling.
     */
    public void setITA_old( Polyhedron h ) {
        //--------------------------------------
		//get current vertex and face information
        //--------------------------------------
        edu.cmu.cs.stage3.alice.scenegraph.Vertex[] vertices = new edu.cmu.cs.stage3.alice.scenegraph.Vertex[h.vertices.size()];
        int[] indices = new int[h.faces.size()*3];
        //--------------------------------------
		//glVertex3fv()に対応
        //--------------------------------------
		//3次元の点をセット
		for (int j=0; j<h.vertices.size(); j++) {
            Vertex v = h.vertices(j);
			vertices[j] = teddyVertex_to_jaliceVertex(v, v.get_normal() );
            vertices[j].setU( v.u ); //for texture
            vertices[j].setV( v.v );
		}
        //--------------------------------------
		//three index for the three vertices of the triangle
        //--------------------------------------
		for (int j=0; j<h.faces.size(); j++) {
            Face f = (Face)h.faces.get(j);
			// Each face uses its vertices' index fields as positions in the vertex array, so index
			// must equal the vertex's place in h.vertices.
			indices[j*3+0] = f.get_vertex(0).index;
			indices[j*3+1] = f.get_vertex(1).index;
			indices[j*3+2] = f.get_vertex(2).index;
		}
        
        //--------------------------------------
		//preparing jalice framework
        //--------------------------------------
        modelITA.setVertices((Vertex3d[])(Object)vertices);
        modelITA.setIndices(indices);
        setLineArray();
        Sweater.jaliceFrame.repaint();
    }

    /**
     * A null patch list skips the whole redraw, including the line array and the repaint.
     */
    public void setClothITA() {
		//patchが出来てないときにreturn
        if(patches == null) return;

        for(int i=0; i<patches.size(); i++){
            Polyhedron patch = (Polyhedron)patches.get(i);
            //--------------------------------------
			//get current vertex and face information
            //--------------------------------------
            edu.cmu.cs.stage3.alice.scenegraph.Vertex[] vertices = new edu.cmu.cs.stage3.alice.scenegraph.Vertex[patch.vertices.size()];
            int[] indices = new int[patch.faces.size()*3];
            //--------------------------------------
			//glVertex3fv()に対応
            //--------------------------------------
			//3次元の点をセット
			for (int j=0; j<patch.vertices.size(); j++) {
				PatchVertex v = (PatchVertex)patch.vertices(j);
				vertices[j] = teddyVertex_to_jaliceVertex(v.position, v.position.get_normal() );
				// Patch u and v are mapped from [-2,2] to [0,1]: u = -2 gives 0, u = 0 gives 0.5
				// and u = 2 gives 1.
				vertices[j].setU( (v.u + 2.0)/4.0 ); //for texture
				vertices[j].setV( (v.v + 2.0)/4.0 );
			}
            //--------------------------------------
			//three index for the three vertices of the triangle
            //--------------------------------------
			for (int j=0; j<patch.faces.size(); j++) {
				Face f = (Face)patch.faces.get(j);
				indices[j*3+0] = f.get_vertex(0).index;
				indices[j*3+1] = f.get_vertex(1).index;
				indices[j*3+2] = f.get_vertex(2).index;
			}

			// This relies on patchITAs having at least patches.size() entries, which
			// prepare_patchITA_and_patchVisuals ensures when called through setITA.
			IndexedTriangleArray pi = (IndexedTriangleArray)patchITAs.get(i);
            //--------------------------------------
			//preparing jalice framework
            //--------------------------------------
            pi.setVertices((Vertex3d[])(Object)vertices);
            pi.setIndices(indices);
        }
        // Boundary and seam lines are rebuilt after the patches, then the frame repaints once.
        setLineArray();
        Sweater.jaliceFrame.repaint();
    }
    
    private Appearance set_color_from_piece(Piece piece){
		Appearance pieceAppearance = new Appearance();
		// Colours are compared by reference, so only the exact AWT BLACK and WHITE constants give
		// flat black or white; any other colour, including an equal copy, gets the textured body
		// colour.
		if( piece.color == java.awt.Color.BLACK ){
			pieceAppearance.setDiffuseColor( BLACK );
            pieceAppearance.setDiffuseColorMap( null );
		}else if( piece.color == java.awt.Color.WHITE ){
			pieceAppearance.setDiffuseColor( WHITE );
            pieceAppearance.setDiffuseColorMap( null );
		}else{
			pieceAppearance.setDiffuseColor(BODY_COLOR);
            pieceAppearance.setDiffuseColorMap( modelTextureMap );
		}
		return pieceAppearance;
    }
    
    public void init_patches(){
		//patchVisuals, patchITAを初期化する
        remove_patchITA_and_patchVisuals();
        patchITAs = new ArrayList();
        patchVisuals = new ArrayList();
        for(int i=0; i<patches.size(); i++){
            Polyhedron patch = (Polyhedron)patches.get(i);
			//pieceのカラーを参照し、Appearanceをセットする
			Appearance pieceAppearance = set_color_from_piece(patch.piece);

			IndexedTriangleArray patchITA = new IndexedTriangleArray();
            Visual patchVisual = new Visual();
            patchVisual.setParent( modelVehicle ); 
            patchVisual.setGeometry( patchITA );
            patchVisual.setFrontFacingAppearance( pieceAppearance );

            patchITAs.add(patchITA);
            patchVisuals.add(patchVisual);
        }
    }
    
    void remove_patchITA_and_patchVisuals(){
		// Removes from the end so that the two parallel lists stay aligned index by index.
		while(patchITAs.size()>0){
			Visual patchVisual = (Visual)patchVisuals.get(patchVisuals.size()-1);
			patchVisual.setParent(null);
			
			patchITAs.remove(patchITAs.size()-1);
			patchVisuals.remove(patchVisuals.size()-1);
		}
    }
    
    List patchITAs = new ArrayList();
    List patchVisuals = new ArrayList();
    
	void prepare_patchITA_and_patchVisuals(){
		//足りない分を追加
        while( patchITAs.size() < patches.size() ){
            IndexedTriangleArray patchITA = new IndexedTriangleArray();
            Visual patchVisual = new Visual();
            patchVisual.setParent( modelVehicle ); 
            patchVisual.setGeometry( patchITA );
            patchVisual.setFrontFacingAppearance( modelAppearance );

            patchITAs.add(patchITA);
            patchVisuals.add(patchVisual);
        }
        //余分な分を削除する
		while( patchITAs.size() > patches.size() ){
			Visual patchVisual = (Visual)patchVisuals.get( patchVisuals.size() - 1 );
			patchVisual.setParent(null);
			
			patchITAs.remove( patchITAs.size() - 1 );
			patchVisuals.remove( patchVisuals.size() - 1 );            
        }
    }
    
    LineArray lineArray;
    Visual lineVisual;
    Appearance lineAppearance;
    
    private SurfaceLine surfaceLine;
    
    /**
     * A fresh Visual and LineArray are built on each call, and the previous line visual is
     * detached first so old lines do not pile up.
     */
    public void setLineArray() {
        // remove existing lines 
        if (lineVisual != null) {
            lineVisual.setParent(null);
        }
        
        // set up Visual Object
        lineVisual = new Visual();
        lineVisual.setParent(modelVehicle);
        lineAppearance = new Appearance();
        lineVisual.setFrontFacingAppearance(lineAppearance);
        lineAppearance.setDiffuseColor(new Color(0.0f, 0.0f, 0.0f));
        
        // set vertices
        lineArray = new LineArray();
        lineVisual.setGeometry(lineArray);

        List lines = new ArrayList();
        setLineArray( polyhedron, lines );
            
        // Each edge contributes two consecutive vertices, its start at 2i and its end at 2i+1.
        edu.cmu.cs.stage3.alice.scenegraph.Vertex[] vertices = new edu.cmu.cs.stage3.alice.scenegraph.Vertex[lines.size()*2];     
        for (int i=0; i<lines.size(); i++) {
            Edge edge = (Edge)lines.get(i);          
            vertices[i*2 ] = new edu.cmu.cs.stage3.alice.scenegraph.Vertex( 19 );
            vertices[i*2+1] = new edu.cmu.cs.stage3.alice.scenegraph.Vertex( 19 ); 
            Vertex  v = edge.start;
            // The offset along the normal is multiplied by 0.0, so each line vertex sits exactly
            // at the mesh vertex.
            vertices[i*2 ] = teddyVertex_to_jaliceVertex( 
                            Vertex.translate( v, teddy.Vector3.multiply(v.get_normal(),0.0)), v.get_normal());            
            v = edge.end;
            vertices[i*2+1] = teddyVertex_to_jaliceVertex( 
                            Vertex.translate( v, teddy.Vector3.multiply(v.get_normal(),0.0)), v.get_normal());             
        }
        lineArray.setVertices((Vertex3d[])(Object)vertices);
    }    
    
    private void setLineArray(Polyhedron polyhedron, List lines){
        for(int i=0; i<polyhedron.edges.size(); i++ ){
            Edge edge = polyhedron.edges(i);
            // An edge is drawn when it lacks a face on either side, which makes it an open
            // boundary, or when it is marked as a seam; child polyhedrons are searched
            // recursively.
            if( edge.left_face == null || edge.right_face == null || edge.seam) //境界または縫い目のedgeにlineをセットする
                lines.add(edge);
        }
        for(int i=0; i<polyhedron.child_polyhedrons.size(); i++){
            setLineArray((Polyhedron)polyhedron.child_polyhedrons.get(i), lines);
        }
    }
    
    //------------------------------------------------
	//　ストローク方向のチェック
	//　符号付き面積が負のときストロークをリバースする
    //------------------------------------------------
    public static List adjust_stroke_direction(List stroke){
		//面積計算
		double total_area=0.0;
		Point prev = (Point)stroke.get(stroke.size()-1);
		for(int i=0; i<stroke.size(); i++){
			Point next = (Point)stroke.get(i);
			// Example: for (0,0), (1,0), (1,1), (0,1), only the closing step from (1,1) to (0,1)
			// is nonzero, (1+1)*(0-1) = -2, so the total is negative and the stroke is reversed.
			total_area += (prev.y + next.y) * (next.x - prev.x);
			prev = next;
		}

		if(total_area<0.0) return Util.reverse(stroke);
		else return stroke;
    }

	/**
	 * A new camera is built on every call, so it reflects the model's state at that moment.
	 */
	public TmpCamera get_camera(){
		return new TmpCamera(this);
	}
    
    //--------------------------------
	//copy
    //--------------------------------
    private static List cloneCurveList(List curveList, Model model, Polyhedron polyhedron) {
        List result = new ArrayList(curveList.size());
        Iterator iter = curveList.iterator();
        while(iter.hasNext()) {
            // Each curve is copied against the clone and its polyhedron, so the copied curves
            // refer to the new mesh.
            result.add(((ControlCurve)iter.next()).copy(model, polyhedron));
        }
        return result;
    }

    public Model copy() {
        // These maps are filled by polyhedron.copy with old-to-new elements, and the patch copies
        // below use them to point at the same new vertices, edges and faces.
        HashMap vertices_old_and_new = new HashMap();
        HashMap edges_old_and_new = new HashMap();
        HashMap faces_old_and_new = new HashMap();
        
        // clone polyhedron
        Model clone = new Model(polyhedron.copy(vertices_old_and_new, edges_old_and_new, faces_old_and_new));
        
        // clone jalice structure
        clone.modelVehicle.setTransformation(modelVehicle.getTransformation(null), null);
        
        // clone control curves
        clone.curves = cloneCurveList(curves, clone, clone.polyhedron);
        
        // clone patches
        clone.patches = new ArrayList(patches.size());
        for (int i=0; i<patches.size(); i++) {
            Polyhedron patch = (Polyhedron) patches.get(i);
            Polyhedron new_patch = patch.copy_for_patch(vertices_old_and_new, edges_old_and_new, faces_old_and_new);
            // Each copied patch gets a new pattern piece built from its own geometry.
            new_patch.piece = Piece.create_piece_from_polyhedron(new_patch);
            clone.patches.add(new_patch);
        }

        // update() rebuilds the control curves from the seam edges, so the curves copied above are
        // replaced by fresh ones.
        clone.update();
       
        
        // check integrity of clone
        clone.getPolyhedron().check_consistent();
            
        return clone;
    }


    //--------------------------------
	//control curve : for crease and seamline
    //--------------------------------
    public void updateControlCurves( ){
		//すべてのcurveの線を削除する
         for( int i=0; i<curves.size(); i++ ) {
            ControlCurve curve = (ControlCurve)curves.get(i);
            curve.surfaceLine.delete();
        }
        curves = new ArrayList();
		updateControlCurves( polyhedron );
    }

    private void updateControlCurves( Polyhedron polyhedron ) {
        // The visited array is local to each polyhedron and is shared with
        // extend_and_get_surfacePath, so seam edges marked there start no second curve; child
        // polyhedrons get their own pass.
        boolean[] visited = new boolean[polyhedron.edges.size()];
        for(int i=0; i<polyhedron.edges.size(); i++){
            Edge edge = polyhedron.edges(i);
            if( edge.seam == true && visited[i] == false){
                SurfacePath path = SurfacePath.extend_and_get_surfacePath(edge, visited);             
                addControlCurve(path); 
            }
        }
        for(int i=0; i<polyhedron.child_polyhedrons.size(); i++){
            updateControlCurves((Polyhedron)polyhedron.child_polyhedrons.get(i));
        }
    }

    List curves = new ArrayList();

    void addControlCurve(SurfacePath surfacePath) {
         curves.add(new ControlCurve(this, surfacePath));
    }

	//ある頂点が内側なのか外側なのかのチェック
    public boolean isInsideModel(Vertex vertex){
        // Returns false as soon as any face reports the vertex outside; a mesh with no faces
        // reports every vertex as inside.
        for(int i=0; i<polyhedron.faces.size(); i++ ){
            Face face = polyhedron.faces(i);
            boolean  isInside = face.inSide(vertex);
            if( isInside == false ) return false;
        }
        return true;
    }    
	
    List make_vertex_pairs(List base_vertices){
		List new_base_vertices = new ArrayList();
		for(int i=0; i<base_vertices.size(); i++){
			Vertex base_vertex = (Vertex)base_vertices.get(i);
			// Each base vertex is copied, and the original and its copy are recorded as a pair;
			// the copies are returned in the same order as the input.
			Vertex new_base_vertex = base_vertex.copy();
			new_base_vertices.add(new_base_vertex);

			VertexPair vertexPair = new VertexPair(base_vertex, new_base_vertex);
			vertex_pairs.add(vertexPair);
		}
		return new_base_vertices;
    }

    void make_edge_pairs(List base_edges){
		for(int i=0; i<base_edges.size(); i++){
			Edge edge = (Edge)base_edges.get(i);
			Vertex opposite_start = get_opposite_vertex_from_vertex_pairs(edge.start);
			Vertex opposite_end = get_opposite_vertex_from_vertex_pairs(edge.end);
			// Both endpoints must already be in vertex_pairs and their opposites must share an
			// edge; otherwise the lookup returns null here.
			Edge opposite_edge = opposite_start.get_common_edge(opposite_end);
			
			edge_pairs.add(new EdgePair(edge, opposite_edge));
		}
    }

    Vertex get_opposite_vertex_from_vertex_pairs(Vertex v){
		// Works in both directions: given either member of a pair, it returns the other, using the
		// first pair that matches.
		for(int i=0; i<vertex_pairs.size(); i++){
			VertexPair vertexPair = (VertexPair)vertex_pairs.get(i);
			if(vertexPair.child == v)return vertexPair.parent;
			if(vertexPair.parent == v)return vertexPair.child;
		}
		return null;
    }

	public Polyhedron getPolyhedron() {
		return polyhedron;
	}
	public List getStuffs() {
		return stuffs;
	}

	public void setStuffs(List newStuffs) {
		stuffs = newStuffs;
	}
	public void setSurfacePath(SurfacePath newSurfacePath) {
		surfacePath = newSurfacePath;
	}

	public SurfacePath getSurfacePath() {
		return surfacePath;
	}
	public void setSurfaceLine(SurfaceLine newSurfaceLine) {
		surfaceLine = newSurfaceLine;
	}

	public SurfaceLine getSurfaceLine() {
		return surfaceLine;
	}
	public void setSurfaceLines(List newSurfaceLines) {
		surfaceLines = newSurfaceLines;
	}

	public List getSurfaceLines() {
		return surfaceLines;
	}
	public Transformable getModelVehicle() {
		return modelVehicle;
	}

	public void setModelVehicle(Transformable newModelVehicle) {
		// Only the reference changes; visuals already attached stay under the previous vehicle.
		modelVehicle = newModelVehicle;
	}
    public void setTextureEnabled( boolean textureEnabled ) {
        // Takes effect the next time initialize_texture or set_cloth_color runs.
        TEXTURE_ENABLED = textureEnabled;
    }

    public boolean isTextureEnabled() {
        return TEXTURE_ENABLED;
    }
    public void setReverseSideEnabled( boolean reverseSideEnabled ) {
        REVERSE_SIDE_ENABLED = reverseSideEnabled;
    }
 
    public boolean isReverseSideEnabled() {
        return REVERSE_SIDE_ENABLED;
    }
	
    public List getPatches() {
        return patches;
    }

    public void setPatches(List patches) {
        // The visual lists are resized to the new patch count only on the next setITA or update.
        this.patches = patches;
    }

    public List getDecorations() {
        return decorations;
    }

    public void setDecorations(List decorations) {
        this.decorations = decorations;
    }

}
