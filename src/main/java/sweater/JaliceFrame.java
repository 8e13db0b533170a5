/*
 * Builds an AWT window around an Alice scene graph and an on-screen renderer, and hands input and
 * overlay drawing to a Sweater target. The constructor only sets up the window. windowOpened then
 * builds the scene, camera and lights, and creates the renderer, the render area, the button bar
 * and the menu bar, in that order, before calling target.initialize. After every render, rendered
 * draws the target's overlay on the render target's offscreen graphics. Helper methods convert
 * points between screen, camera and scene coordinates through the render target. Others render a
 * separate offscreen copy for images, printing and a small preview.
 */
package sweater;

import edu.cmu.cs.stage3.alice.scenegraph.AmbientLight;
import edu.cmu.cs.stage3.alice.scenegraph.Background;
import edu.cmu.cs.stage3.alice.scenegraph.Camera;
import edu.cmu.cs.stage3.alice.scenegraph.Color;
import edu.cmu.cs.stage3.alice.scenegraph.DirectionalLight;
import edu.cmu.cs.stage3.alice.scenegraph.IndexedTriangleArray;
import edu.cmu.cs.stage3.alice.scenegraph.OrthographicCamera;
import edu.cmu.cs.stage3.alice.scenegraph.ReferenceFrame;
import edu.cmu.cs.stage3.alice.scenegraph.Scene;
import edu.cmu.cs.stage3.alice.scenegraph.TextureMap;
import edu.cmu.cs.stage3.alice.scenegraph.Transformable;
import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.OffscreenRenderTarget;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.OnscreenRenderTarget;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.PickInfo;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.RenderTarget;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.Renderer;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.RendererInfo;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.event.RenderTargetEvent;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.event.RenderTargetListener;
import edu.cmu.cs.stage3.math.Matrix33;
import edu.cmu.cs.stage3.math.Vector3;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.vecmath.Vector3d;

public class JaliceFrame extends Frame implements WindowListener, RenderTargetListener, ComponentListener {
	static public final Color BACKGROUND_COLOR = new Color( 1.0f, 1.0f, 1.0f );
	static public final Color SUN_COLOR = new Color( 1.0, 1.0, 1.0 );
	static public final Color AMBIENT_COLOR = new Color( 0.5, 0.5, 0.5 );

	public RendererInfo rendererInfo;

	public OnscreenRenderTarget renderTarget;

	public MouseListener mouseListener;

	public MouseMotionListener mouseMotionListener;

	/**
	 * Receives the render area's mouse, motion and key events and the frame's key events, and
	 * draws every overlay.
	 */
	public Sweater target;

	public Scene scene;

	public Transformable cameraVehicle;

	public Visual groundVisual;

	/**
	 * Publishes this frame through the static Sweater.jaliceFrame so other classes can reach it;
	 * the scene and renderer are built later, in windowOpened.
	 */
	public JaliceFrame(RendererInfo rendererInfo, Sweater target) {
		this.rendererInfo = rendererInfo;
		this.target = target;
		Sweater.jaliceFrame = this;

		this.setTitle("Plushie");
		addWindowListener(this);
		addComponentListener(this);
		setLayout(new BorderLayout());

		Dimension dim = new Dimension(512,720);
		setSize(dim);
	}

	public Color pickedColor = null;
	/**
	 * While set to something other than groundVisual, simulate spins this visual's parent on every
	 * call.
	 */
	public Visual pickedVisual = null;
	/**
	 * Starts at the construction time in milliseconds; simulate overwrites it on each call.
	 */
	public double prevTime = System.currentTimeMillis();

	/**
	 * Reads vertices.bin and then indices.bin into ita through the static loaders. If the first
	 * file is missing, the second is not read. Errors are printed, not thrown.
	 */
	public void loadITA(IndexedTriangleArray ita, String dirname) {
		try {
			try (InputStream is = new FileInputStream(dirname + "/vertices.bin")) {
				ita.setVertices(IndexedTriangleArray.loadVertices(is));
			}
			try (InputStream is = new FileInputStream(dirname + "/indices.bin")) {
				ita.setIndices(IndexedTriangleArray.loadIndices(is));
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}


	/**
	 * Sets the scene and cameraVehicle fields but only returns the camera, which windowOpened
	 * stores. The camera hangs under cameraVehicle, so moving or pointing the vehicle moves the
	 * view.
	 */
	public Camera initSceneGraph() {
		scene = new Scene();
		cameraVehicle = new Transformable();
		cameraVehicle.setParent(scene);

		Camera camera;
		camera = new edu.cmu.cs.stage3.alice.scenegraph.OrthographicCamera();
		double l = 1.5;
		camera.setParent(cameraVehicle);

		Background background = new Background();
		background.setColor(BACKGROUND_COLOR);
		scene.setBackground(background);

		AmbientLight ambientLight = new AmbientLight();
		ambientLight.setParent(scene);
		ambientLight.setColor(AMBIENT_COLOR);

		Transformable sunVehicle = new Transformable();
		sunVehicle.setParent(scene);

		DirectionalLight sunLight = new DirectionalLight();
		sunLight.setColor(SUN_COLOR);
		sunLight.setParent(sunVehicle);
		// The sun's direction comes from the orientation of its parent vehicle, not from the light
		// itself.
		sunVehicle.setOrientation(new Vector3(-1.0,-1.0,0.8),Vector3.Y_AXIS,null);

		cameraVehicle.setPosition(new Vector3(0.0,0.0,-4.0),null);
		// Placed at z = -4 and aimed at the scene origin with Y up.
		cameraVehicle.pointAt(scene,new Vector3(0.0,0.0,0.0),Vector3.Y_AXIS,scene);


		return camera;
	}




	/**
	 * Half-extent passed to the orthographic camera plane by update_camera; e.g. 1.0 gives bounds
	 * of -1 and 1.
	 */
	public double scale = 1.0;
	public Camera camera;
	Renderer renderer;
	public Component awtComponent;
	public RenderTarget m_offscreenRenderTarget;
	public RenderTarget m_offscreenRenderTarget_small;

	/**
	 * Does nothing for non-orthographic cameras; it runs on every resize and once in initRenderer,
	 * so the view follows scale.
	 */
	public void update_camera(){
		if(camera instanceof OrthographicCamera)
			((OrthographicCamera)camera).setPlane(Double.NaN,-scale,Double.NaN,scale);
	}



	public void componentHidden(ComponentEvent e) {
	}
	public void componentMoved(ComponentEvent e) {
	}
	public void componentShown(ComponentEvent e) {
	}
	public void componentResized(ComponentEvent e) {
		update_camera();
	}


	/**
	 * Stops automatic re-rendering until unlock is called; both lock and unlock do nothing before
	 * initRenderer has created a target.
	 */
	public void lock() {
		if (renderTarget!=null)
			renderTarget.setUpdateIsAutomatic(false);
	}

	public void unlock() {
		if (renderTarget!=null)
			renderTarget.setUpdateIsAutomatic(true);
	}

	public void windowActivated(WindowEvent windowEvent)       {}
	public void windowClosed(WindowEvent windowEvent)          {}
	/**
	 * Closing the window ends the whole program.
	 */
	public void windowClosing(WindowEvent windowEvent)         { System.exit(0); }
	public void windowDeactivated(WindowEvent windowEvent)     {}
	public void windowDeiconified(WindowEvent windowEvent)     {}
	public void windowIconified(WindowEvent windowEvent)       {}




	/**
	 * The order matters: initRenderer needs the camera from initSceneGraph, and target.initialize
	 * runs only after the render area exists.
	 */
	public void windowOpened(WindowEvent windowEvent)          {
		camera = initSceneGraph();
		initRenderer(camera);

		Cursors.init_cursors();

		target.initialize();

	}


	public Vector3 getCameraPosition(ReferenceFrame reference){
		return cameraVehicle.getPosition(reference);
	}

	/**
	 * Row 2 of the vehicle's axes, i.e. its local z axis expressed in reference.
	 */
	public Vector3 getCameraDirection(ReferenceFrame reference){
		Matrix33 axes = cameraVehicle.getAxes(reference);
		return axes.getRow(2);
	}


	/**
	 * Rotates the picked visual's parent about Z by the elapsed time, e.g. prevTime 1000 and
	 * currTime 1016 give a 16-unit turn. A non-positive dt skips the turn, but prevTime is still
	 * updated. The parent is cast to Transformable.
	 */
	public void simulate(double currTime) {
		double dt = currTime - prevTime;
		if (dt>0) {
			if(pickedVisual != null && pickedVisual != groundVisual){
				Transformable trans = (Transformable)pickedVisual.getParent();
				trans.rotate(Vector3.Z_AXIS,dt,null);
			}
		}

		prevTime = currTime;
	}

	public void cleared( RenderTargetEvent renderEvent ){
	}
	/**
	 * The offscreen graphics come from the target that fired the event; paint disposes them after
	 * drawing.
	 */
	public void rendered( RenderTargetEvent renderEvent ){

		RenderTarget renderTarget = (RenderTarget)renderEvent.getSource();
		paint(renderTarget.getOffscreenGraphics());
	}
	public void swapped( RenderTargetEvent renderEvent ){
	}



	/**
	 * Disposes g after drawing, so callers must not use it again.
	 */
	public void paint(Graphics g) {
		target.paintOverlay(g);
		g.dispose();
	}

	/**
	 * Draws straight onto the on-screen component instead of waiting for a render.
	 */
	public void paintOverlay() {
		Graphics g = renderTarget.getAWTComponent().getGraphics();
		target.paintOverlay(g);
		g.dispose();
	}

	/**
	 * Replaces AWT repainting with marking the render target dirty, so a new render and overlay
	 * follow; does nothing before initRenderer.
	 */
	public void repaint()
	{
		if (renderTarget!=null)
			renderTarget.markDirty();
	}

	/**
	 * Creates the renderer by reflection; if that fails, renderer stays null and no render area,
	 * buttons or menus are added. Otherwise it lays out the render component in the centre and
	 * buttons in the south, wires input to target, applies the camera plane, and only then
	 * attaches the camera and this listener.
	 */
	public void initRenderer(Camera camera){
		Class cls = rendererInfo.getRendererClass();
		renderer = null;
		try {
			renderer = (Renderer)cls.newInstance();
		} catch (IllegalAccessException iae) {
			iae.printStackTrace();
		} catch (InstantiationException ie) {
			ie.printStackTrace();
		}
		if (renderer!=null) {
			renderTarget = renderer.createHeavyweightOnscreenRenderTarget();
			// For this renderer type, the first device of the first display driver is chosen
			// explicitly.
			if (renderer instanceof edu.cmu.cs.stage3.alice.scenegraph.renderer.directx7renderer.Renderer)
				renderTarget.setDisplayDevice(renderer.getDisplayDrivers()[0].getFirstDevice(false));
			awtComponent = renderTarget.getAWTComponent();
			this.add("Center", awtComponent);

			awtComponent.addMouseListener(target);
			awtComponent.addMouseMotionListener(target);
			awtComponent.addKeyListener(target);

			Buttons buttons = new Buttons(target);
			this.add("South", buttons);
			this.setMenuBar(new MyMenuBar(target));
			this.invalidate();
			this.doLayout();
			awtComponent.doLayout();
			buttons.doLayout();

			update_camera();

			renderTarget.addCamera(camera);
			renderTarget.addRenderTargetListener(this);
			this.addKeyListener(target);
		}
	}



	/**
	 * Renders one frame through the same camera into a temporary target the size of the frame,
	 * then releases it and returns the image; needs a renderer from initRenderer.
	 */
	public Image getOffscreenImage(){
		OffscreenRenderTarget offscreenRenderTarget = renderer.createOffscreenRenderTarget();
        offscreenRenderTarget.addCamera(camera);

        offscreenRenderTarget.setSize(getWidth(), getHeight());
        offscreenRenderTarget.clearAndRenderOffscreen();
        Image offscreenImage = offscreenRenderTarget.getOffscreenImage();
        offscreenRenderTarget.release();
        return offscreenImage;
	}

	/**
	 * Like loadITA but creates the array itself; a read error leaves it with only vertices, or
	 * empty, and it is still returned.
	 */
	public IndexedTriangleArray loadIndexedTriangleArray(String dirname) {
		IndexedTriangleArray ita = new IndexedTriangleArray();
		try {
			try (InputStream is = new FileInputStream(new File(dirname + "/vertices.bin"))) {
				ita.setVertices(IndexedTriangleArray.loadVertices(is));
			}
			try (InputStream is = new FileInputStream(new File(dirname + "/indices.bin"))) {
				ita.setIndices(IndexedTriangleArray.loadIndices(is));
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return ita;
	}


	public TextureMap loadTextureMap(String dirname) {

		Toolkit toolkit = this.getToolkit();
		Image image = toolkit.getImage(dirname + "/texture.jpg");
		// getImage loads asynchronously, and a width of -1 means it is not yet known, so this
		// yields until the width is known or loading has failed.
		while (image.getWidth(this)==-1&&(checkImage(image,this)&(ERROR|ABORT))==0) {
			Thread.yield();
		}
		TextureMap textureMap = new TextureMap();
		textureMap.setImage(image);
		return textureMap;
	}

	/**
	 * Picks at pixel (x, y) and returns a result only when visual is among the hits. Its index n
	 * selects the matching local point and face; e.g. hits [ground, model] with visual = model
	 * give n = 1, local position 1 and faces[1]. Returns null when nothing is hit.
	 */
	public VisualPickInfo visualPick(Visual visual, int x, int y) {
		PickInfo pickInfo = renderTarget.pick(x,y,true,true);
		Visual[] visuals = pickInfo.getVisuals();
		if (visuals!=null&&visuals.length>0) {
			int n;
			for (n=0;n<visuals.length&&visuals[n]!=visual;n++);
			// the requested visual was not among the picked ones
			if (n==visuals.length)
				return null;
			int[] faces = pickInfo.getSubElements();
			Vector3d localPt = pickInfo.getLocalPosition(n);
			Vector3 _localPt = new Vector3(localPt.x,localPt.y,localPt.z);
			return new VisualPickInfo(visual,_localPt,faces[n]);
		} else {
			return null;
		}
	}

	/**
	 * Moves the point into the camera vehicle's frame, which serves as camera space because the
	 * camera has no transform of its own here, then projects it to the viewport.
	 */
	public Vector3 local_coords_to_screen_coords(Vector3 localPt,ReferenceFrame targetVehicle){
		Vector3 cameraPt = targetVehicle.transformTo(localPt,cameraVehicle);

		Vector3d v = renderTarget.transformFromCameraToViewport(cameraPt,camera);
		return new Vector3(v.x,v.y,v.z);
	}


	public Vector3 scene_coords_to_screen_coords(Vector3 localPt){
		return local_coords_to_screen_coords(localPt, scene);
	}

	public Vector3 screen_coords_to_scene_coords(Point p){
		return screen_coords_to_local_coords(p.x,p.y, scene);
	}

	public Vector3 screen_coords_to_local_coords(Point p, ReferenceFrame reference){
		return screen_coords_to_local_coords(p.x,p.y, reference);
	}

	/**
	 * A null reference means the scene. The screen point is unprojected at a fixed viewport depth
	 * into camera space, then moved into reference.
	 */
	public Vector3 screen_coords_to_local_coords(double x, double y, ReferenceFrame reference){
		if(reference==null)
			reference = scene;

		Vector3 viewportPt = new Vector3(x,y, 0.97);
		Vector3d cameraPt = renderTarget.transformFromViewportToCamera(viewportPt,camera);

		return cameraVehicle.transformTo(cameraPt, reference);
	}

	/**
	 * Converts frames by placing a temporary Transformable at v in current, reading its position
	 * in target, then detaching it from the scene.
	 */
	public Vector3 change_coords(Vector3 v, ReferenceFrame current, ReferenceFrame target){

		Transformable dammy = new Transformable();
		dammy.setParent(scene);
		dammy.setPosition(v, current);

		Vector3 w = dammy.getPosition(target);
		dammy.setParent(null);
		return w;
	}


	/**
	 * Pauses automatic updates while it renders a frame-sized offscreen image and draws it, plus
	 * the overlay, into g. It also saves the render, without the overlay, as hello.png in the
	 * working directory, and only prints a write error. Updates resume at the end.
	 */
	public void print(Graphics g){

		renderTarget.setUpdateIsAutomatic(false);

		OffscreenRenderTarget offscreenRenderTarget = renderer.createOffscreenRenderTarget();
		offscreenRenderTarget.addCamera(camera);

		offscreenRenderTarget.setSize(getWidth(), getHeight());
		System.out.println("this.getWidth "+getWidth()+"this.getHeight "+getHeight());
		offscreenRenderTarget.clearAndRenderOffscreen();
		Image offscreenImage = offscreenRenderTarget.getOffscreenImage();

		g.drawImage(offscreenImage, 0, 0, null);
		target.paintOverlay(g);



        // The offscreen Image is copied into an RGB BufferedImage, the form ImageIO.write accepts.
        java.awt.image.BufferedImage bufferedImage = new java.awt.image.BufferedImage(getWidth(), getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        Graphics g2 = bufferedImage.getGraphics();
        g2.drawImage(offscreenImage, 0, 0, null);
        g2.dispose();
        File file = new File("hello.png");
        try {
	        ImageIO.write(bufferedImage, "png", file);
	    }catch (IOException e) {
	        System.out.println("" + e);
	    }

		offscreenRenderTarget.release();
		renderTarget.setUpdateIsAutomatic(true);
	}

	/**
	 * Returns at once before a render target exists. It renders at a tenth of the frame size
	 * (512×720 gives 51×72), fills a 100×100 square at the origin in g's current colour, copies
	 * the render into a new texture map, and then draws the overlay.
	 */
	public void paintSuggestionBox(Graphics g){
		if(renderTarget==null)return;
		renderTarget.setUpdateIsAutomatic(false);

		OffscreenRenderTarget offscreenRenderTarget = renderer.createOffscreenRenderTarget();
		offscreenRenderTarget.addCamera(camera);

		offscreenRenderTarget.setSize(getWidth()/10, getHeight()/10);


		offscreenRenderTarget.clearAndRenderOffscreen();
		offscreenRenderTarget.getOffscreenImage();

		int[] x = new int[4];
		int[] y = new int[4];
		x[0] = 0;
		y[0] = 0;
		x[1] = 100;
		y[1] = 0;
		x[2] = 100;
		y[2] = 100;
		x[3] = 0;
		y[3] = 100;
		g.fillPolygon(x, y, 4);



		TextureMap modelTextureMap = new TextureMap();
		modelTextureMap.setImage(Sweater.jaliceFrame.getToolkit().getImage("texture\\pup1.PNG"));

			offscreenRenderTarget.copyOffscreenImageToTextureMap(modelTextureMap);



		target.paintOverlay(g);




		offscreenRenderTarget.release();
		renderTarget.setUpdateIsAutomatic(true);
	}

}
