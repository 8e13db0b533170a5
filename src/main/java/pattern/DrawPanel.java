/*
 * A singleton AWT panel that draws flat pattern pieces, their seams, marks and connectors, and
 * turns mouse and key input into edits of them. Pieces, the flat seam list and the connector list
 * are static and shared with other classes, so every caller sees the same collections. The inner
 * MouseDispatcher runs a state machine on status. A press chooses a mode from the hover snap, the
 * zoom control, the mouse button and drawMode, drags feed that mode, and every release runs the
 * mode's finishing step and returns to NONE. Hover snapping must run on mouse moves before a
 * press, since the press handlers read snap_vertex, snap_mark and snap_seam. Painting is
 * double-buffered through one off-screen image.
 */
package pattern;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sweater.Model;
import sweater.Sweater;

import teddy.Inflate;
import teddy.Vector2;
import teddy.Vertex;
import teddy.Vertex2D;

/* Drawing Panel
 */
public class DrawPanel extends Panel{
    /**
     * Set through setSweater; laser() dereferences it, so it must be set before laser mode is
     * toggled.
     */
    private Sweater sweaterPanel = null;
    /**
     * Flat list of every piece's seams, rebuilt by makeSeamsList; it stays null until the first
     * setSewNumbers, and paint_making_time draws nothing while it is null.
     */
    public static List seams = null;
    /**
     * A connector's position in this list is the number paintSewNumbers draws on both of its
     * seams; sort_connectores drains it.
     */
    public static List connectores = new ArrayList();

    private boolean layoutMode = true;
    /**
     * Turns on the blue sew-order labels in paint.
     */
    private boolean sewNumberRendering = false;
    /**
     * Turns on the magenta piece-index labels in paint.
     */
    private boolean pieceNumberRendering = false;
    private boolean mergeSeamsMode = true;
    /**
     * When true, a left press away from any seam starts mark drawing on a piece, or tape drawing
     * if that is refused; when false, it starts piece dragging or panning.
     */
    private boolean drawMode = false;
    private boolean connectorPaintMode = false;
    private boolean stitchRendering = false;


    /**
     * Only the preferred size; layout() wraps rows at the panel's actual width.
     */
    private final static int PANEL_SIZE_X = 512;
    private final static int PANEL_SIZE_Y = 630;

    /**
     * Eager singleton with a private constructor, so the listeners and the helper objects are
     * created exactly once.
     */
    private final static DrawPanel INSTANCE = new DrawPanel();

    public static DrawPanel getInstance(){
        return INSTANCE;
    }


    /**
     * One dispatcher object is registered as mouse, motion and key listener, so all input goes
     * through the same status field. tapeDrawing and zoomControl are built here because paint uses
     * both unconditionally.
     */
    private DrawPanel(){
        MouseDispatcher mouseDispatcher = new MouseDispatcher();
        addMouseListener(mouseDispatcher);
        addMouseMotionListener(mouseDispatcher);
        addKeyListener(mouseDispatcher);
        tapeDrawing = new TapeDrawing(this);
        zoomControl = new ZoomControl(this);
    }

    void setSweater(Sweater sweater){
        this.sweaterPanel = sweater;
    }

    public Dimension getPreferredSize() {
        return new Dimension(PANEL_SIZE_X, PANEL_SIZE_Y);
    }

    /**
     * When non-null, paint draws a red disk of diameter 20 centred on this point.
     */
    static Vertex2D debug_circle = null;

    /**
     * Off-screen buffer that is reused across paints and rebuilt only when the panel size changes.
     */
    Image buffered_image = null;

    /**
     * Calls paint directly and skips AWT's default background clear; the buffer already covers the
     * whole panel with white, so clearing first would only cause flicker.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * The call order is the stacking order. Pieces go first, then tape strokes, snap highlights,
     * the connector preview, the mark preview and the texts, and the zoom control and pulls go
     * last, on top. The finished frame is copied to the screen in one drawImage.
     */
    public void paint(Graphics g) {
        if (buffered_image == null ||
            buffered_image.getWidth(null) != getSize().width ||
            buffered_image.getHeight(null) != getSize().height) {
            buffered_image = createImage(getSize().width, getSize().height);
        }

        Graphics bg = buffered_image.getGraphics();
        bg.setColor(Color.white);
        bg.fillRect(0, 0, getSize().width, getSize().height);

        paintPieces(bg);
        tapeDrawing.paint(bg);
        paintSnap(bg);
        paint_connecting(bg);
        paint_mark_drawing(bg);
        paint_texts(bg);
        paint_making_time(bg);
        if(pieceNumberRendering){
            paint_patch_number(bg);
        }
        if(sewNumberRendering){
            paintSewNumbers(bg);
        }

        if (debug_circle != null) {
            bg.setColor(Color.red);
            bg.fillOval((int) debug_circle.x - 10, (int) debug_circle.y - 10, 20, 20);
        }

        // 　ズームコントロールを表示
        zoomControl.paint(bg);

        // 切り出し引っぱりを表示
        paint_pulling_list(bg);

        // The buffer's Graphics is released before the frame is copied out.
        bg.dispose();
        g.drawImage(buffered_image, 0, 0, this);
    }

    List debug_list = new ArrayList();

    public TapeDrawing tapeDrawing;

    /**
     * Draws every entry in the static Pull.pulls list, on top of everything else.
     */
    private void paint_pulling_list(Graphics g){
        for(int i = 0 ; i < Pull.pulls.size(); i++){
            Pull pull = (Pull)Pull.pulls.get(i);
            pull.display(g);
        }
    }

    /**
     * Sums per-seam costs over the flat seam list and shows total_time * 2 / 60 in integer
     * arithmetic, drawn 50 px above the bottom edge. For example, a total of 95 shows as
     * "time:3min".
     */
    private void paint_making_time(Graphics g){
        int total_time = 0;
        int total_sewing_time = 0;
        double total_length = 0.0;
        int total_stitch = 0;

        // Nothing is drawn until setSewNumbers has built the seam list.
        if(seams == null) return;
        seams.size();
        for (int i = 0; i < seams.size(); i++) {
            Seam seam = (Seam)seams.get(i);
            total_time += Cost.cost(seam);
            total_sewing_time += Cost.sewingCost(seam);
            total_length += seam.get_length();
            total_stitch += seam.getStitchSize();
        }
	Font font = new Font("Helvetica", Font.PLAIN, 24);
	g.setFont(font);
        g.drawString("time:" + (total_time * 2 / 60) + "min ", 0, getHeight() - 50);
    }

    //縫い順を表示
    private void paintSewNumbers(Graphics g){
        g.setColor(Color.BLUE);
	Font font = new Font("Helvetica", Font.PLAIN, 24);
	g.setFont(font);
        for(int i = 0 ; i < connectores.size(); i++){
            Connector connector = (Connector)connectores.get(i);
            Seam seam0 = connector.getSeam0();
            Vertex2D coord = seam0.get_mid_point();
            g.drawString(i + "", (int)coord.x, (int)coord.y);
            Seam seam1 = connector.getSeam1();
            coord = seam1.get_mid_point();
            g.drawString(i + "", (int)coord.x, (int)coord.y);
        }
    }

    /**
     * Red "LASER" tag in the top-left corner while laser mode is on.
     */
    private void paint_texts(Graphics g){
        if(laser){
            g.setColor(Color.red);
            Font font = new Font("Helvetica", Font.PLAIN, 16);
            g.setFont(font);
            g.drawString("LASER", 10, 36);
        }
    }

    /**
     * Assigns piece.id from the list position on every paint, so ids follow the current order and
     * shift when reverse or flip moves a piece to the front or back.
     */
    private void paint_patch_number(Graphics g){
        g.setColor(Color.MAGENTA);
	Font font = new Font("Helvetica", Font.PLAIN, 24);
	g.setFont(font);
        for(int i = 0 ; i < pieces.size() ; i++){
            Piece piece = (Piece)pieces.get(i);
            piece.id = i;
            Vertex2D center = piece.get_center();
            g.drawString(piece.id + "", (int)center.x, (int)center.y);
        }
    }

    /**
     * Panel-wide mark list. Each Mark is also held in its piece's marks list, and delete_piece,
     * clear_marks and finish_mark_drawing update both lists.
     */
    public List marks = new ArrayList();
    /**
     * List order is paint order: later pieces are drawn over earlier ones, and pick_piece returns
     * the last hit, which is the top piece.
     */
    public static List pieces = new ArrayList();

    /**
     * Every piece is prepared before any piece is painted. Marks are painted straight after their
     * own piece, so a later piece can cover an earlier piece's marks. The selected piece is
     * painted with the highlight flag.
     */
    private void paintPieces(Graphics g) {
        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = (Piece) pieces.get(i);
            piece.prepare_paint();
        }
        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = (Piece) pieces.get(i);
            piece.paint(g, piece == dragged_piece);

            for (int j = 0; j < piece.marks.size(); j++) {
                Mark mark = (Mark) piece.marks.get(j);
                mark.paint(g);
            }
        }
    }

    /**
     * Works in two stages: if any marks exist, the first call only removes the marks, and the next
     * call wipes pieces, connectors, seams and the selection. Both stages first reset status and
     * end any tape stroke.
     */
    public void clear() {
        status = NONE;
        tapeDrawing.finish();
        if (marks.size() != 0) {
            clear_marks();
            return;
        }

        marks = new ArrayList();
        pieces = new ArrayList();
        connectores = new ArrayList();
        seams = new ArrayList();
        dragged_piece = null;
        repaint();
    }

    /**
     * Empties the panel list and every piece's own list, keeping both views of the marks in step.
     */
    public void clear_marks(){
        marks = new ArrayList();
        for(int i = 0 ; i < pieces.size() ; i++){
            Piece piece = (Piece)pieces.get(i);
            piece.marks = new ArrayList();
        }
        repaint();
    }

    public void mergeSeams(){
        for(int i = 0 ; i < pieces.size(); i++){
            Piece piece = (Piece)pieces.get(i);
            piece.merge_seams();
        }
    }

    /**
     * Shelf packing. Pieces are taken from a copy in ascending bounding-box height and placed left
     * to right with an 8 px gap. When the next box would pass the panel width, placement wraps to
     * a new row 8 px below the lowest bottom edge placed so far. For example, with width 512 and
     * widths 200, 200 and 150, the x positions are 8 and 216, then 424 + 150 = 574 > 512, so the
     * third piece wraps to x = 8. The pieces list itself keeps its order.
     */
    public void layout() {
        double layout_size_x = getWidth();
        double margin = 8;

        double target_x = margin;
        double target_y = margin;
        double target_y_temp = 0;
        List pieces_for_layout = new ArrayList();

        for (int i = 0; i < pieces.size(); i++) {
            pieces_for_layout.add((Piece) pieces.get(i));
        }

        while (true) {
            Piece piece = get_min_height_piece(pieces_for_layout);
            if (piece == null) break;

            Rectangle piece_bbox = piece.get_bbox();
            if (target_x + piece_bbox.width > layout_size_x) {
                target_x = margin;
                target_y = target_y_temp + margin;
            }

            // Moves the piece so that its box's top-left corner lands on the target.
            Vector2 move = new Vector2(target_x - piece_bbox.x, target_y - piece_bbox.y);
            piece.translate(move);

            // target_y_temp keeps the deepest bottom edge so far, which becomes the next row's
            // top.
            if (target_y_temp < target_y + piece_bbox.getHeight()) {
                target_y_temp = target_y + piece_bbox.getHeight();
            }

            target_x += piece_bbox.getWidth() + margin;
        }

        repaint();
    }

    /**
     * Removes the piece with the smallest box height from the list and returns it. On a tie the
     * earlier piece wins, because the comparison is strict. An empty list returns null, which ends
     * layout's loop.
     */
    private static Piece get_min_height_piece(List pieces_for_layout) {
        double min_height = Double.MAX_VALUE;
        Piece min_height_piece = null;
        for(int i = 0 ; i < pieces_for_layout.size(); i++){
            Piece piece = (Piece)pieces_for_layout.get(i);
            Rectangle bbox = piece.get_bbox();
            if(min_height > bbox.height){
                min_height = bbox.height;
                min_height_piece = piece;
            }
        }
        pieces_for_layout.remove(min_height_piece);
        return min_height_piece;
    }

    private void sort_pieces() {

        for (int i = 0; i < pieces.size(); i++) {
            System.out.println("i=" + i);
            int index = piece_of_min_height(i);
            if (index != -1) {
                Piece temp_piece = (Piece) pieces.get(i);
                pieces.add(i, (Piece) pieces.get(index));
                pieces.add(index, temp_piece);
            }
        }
    }

    /**
     * Applies only to the selected piece. The picked model in the shared Sweater is then
     * re-initialised and repainted so that the colour shows there too.
     */
    public void setClothColor(Color col){
        if(dragged_piece == null) return;
        dragged_piece.color = col;

        Model model = Sweater.sweater.getPickedModel();
        model.init_patches();
        model.setITA();
        Sweater.sweater.repaint();

        repaint();
    }

    /**
     * Index of the piece with the smallest box height strictly after index, or -1 when no piece
     * follows it.
     */
    private int piece_of_min_height(int index) {
        double min_height = Double.MAX_VALUE;
        int min_piece_index = -1;
        for (int i = index + 1; i < pieces.size(); i++) {
            Piece piece = (Piece) pieces.get(i);
            Rectangle bbox = piece.get_bbox();
            if (min_height > bbox.height) {
                min_height = bbox.height;
                min_piece_index = i;
            }
        }
        return min_piece_index;
    }

    /**
     * Acts on the current selection (dragged_piece) and clears the selection afterwards.
     */
    public void delete() {
        if(dragged_piece == null) return;
        delete_piece(dragged_piece);

        dragged_piece = null;
        repaint();
    }

    /**
     * Calls piece.delete() first, then drops the piece from the list and removes its marks from
     * the panel-wide list. The piece's own marks list is left as it is.
     */
    public void delete_piece(Piece piece) {
        piece.delete();
        pieces.remove(piece);

        for (int i = 0; i < piece.marks.size(); i++) {
            Mark mark = (Mark) piece.marks.get(i);
            marks.remove(mark);
        }
    }

    /**
     * After reverse(), a piece whose reversed flag is set moves to the front of the list and is
     * drawn beneath the others; any other piece moves to the end and is drawn on top.
     */
    public void reverse() {
        if(dragged_piece == null) return;
        dragged_piece.reverse();
        pieces.remove(dragged_piece);
        if(dragged_piece.reversed){
            pieces.add(0, dragged_piece);
        }else{
            pieces.add(dragged_piece);
        }
        repaint();
    }

    /**
     * Adds a flipped copy and joins each of its seams to the matching seam of the original. The
     * copy is placed at the front or back by the same reversed rule as reverse() and becomes the
     * selection; the original stays in place.
     */
    public void flip() {
        if(dragged_piece == null) return;
        Piece piece = dragged_piece.get_flipped();
        stitch_corresponding_seams(dragged_piece, piece);
        if(piece.reversed){
            pieces.add(0, piece);
        }else{
            pieces.add(piece);
        }

        dragged_piece = piece;

        repaint();
    }

    public void symmetry(){
        if(dragged_piece == null) return;
        dragged_piece.symmetrize();
        repaint();
    }

    /**
     * In laser mode a finished mark is also copied onto the reversed piece under the stroke's
     * start point. The flag is mirrored to the Sweater panel.
     */
    public boolean laser = false;

    public void laser() {
        laser = !laser;
        repaint();
        sweaterPanel.laser = laser;
        sweaterPanel.repaint();
    }

    /**
     * The parent is cast to Frame, so the panel must sit directly in a Frame for save and load to
     * work.
     */
    public void save() throws IOException {
        File.save((Frame) getParent(), pieces);
    }

    public void load() {
        // Connectors present before loading are snapshotted, so that only those are removed
        // afterwards. Any connector that appears in the list during File.load stays.
        List old_connectores = new ArrayList(connectores);
        List loaded_pieces = File.load((Frame) getParent());
        // A null result leaves the current pieces unchanged. Otherwise the old pieces' marks,
        // connectors and seams go with them; loaded pieces bring no marks.
        if (loaded_pieces == null) return;
        pieces = loaded_pieces;
        connectores.removeAll(old_connectores);
        marks = new ArrayList();
        // Rebuilds the flat seam list and the sew indices for the loaded pieces.
        setSewNumbers();
        repaint();
    }

    /**
     * Replaces the static list with all seams, in piece order and then in each piece's seam order.
     */
    static void makeSeamsList(){
        seams = new ArrayList();
        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = (Piece)pieces.get(i);
            for(int j = 0 ; j < piece.seams.size(); j++){
                Seam seam = (Seam)piece.seams.get(j);
                seams.add(seam);
            }
        }
    }

    /**
     * A seam's sew index is its position in the flat list. For example, pieces with 4 and 3 seams
     * get indices 0 to 3 and 4 to 6.
     */
    private static void setSeamNumbers(){
        for(int i = 0 ; i < seams.size(); i++){
            Seam seam = (Seam)seams.get(i);
            seam.setSewIndex(i);
        }
    }

    /**
     * The order matters: setSeamNumbers numbers whatever list makeSeamsList has just built.
     */
    public static void setSewNumbers() {
        makeSeamsList();
        setSeamNumbers();
    }

    /**
     * After highlight_snap, at most one of these three is non-null, with priority vertex, then
     * mark, then seam. Press handlers read them to decide what the press acts on.
     */
    public Vertex2D snap_vertex;
    public Seam snap_seam;
    public Mark snap_mark;

    /**
     * Repaints only when the snapped vertex, mark or seam object actually changes, so plain
     * hovering does not redraw every move.
     */
    public void highlight_snap(Point p) {
        Vertex2D prev_snap_vertex = snap_vertex;
        Seam prev_snap_seam = snap_seam;
        Mark prev_snap_mark = snap_mark;

        snap_vertex = find_snap_vertex(p);
        if (snap_vertex == null) {
            snap_mark = pick_mark(p);
        } else {
            snap_mark = null;
        }
        if (snap_vertex == null && snap_mark == null) {
            snap_seam = pick_seam(p);
        } else {
            snap_seam = null;
        }
        if (prev_snap_vertex != snap_vertex || prev_snap_seam != snap_seam || prev_snap_mark != snap_mark) {
            repaint();
        }
    }

    /**
     * Returns the first seam endpoint within range, searched in piece order and then seam order.
     * This is the first hit, not the nearest one. The local seams variable hides the static field.
     */
    public Vertex2D find_snap_vertex(Point p){
        Vertex2D next_snap_vertex = null;
        for (int j = 0; j < pieces.size(); j++) {
            Piece piece = (Piece) pieces.get(j);
            List seams = piece.seams;
            for (int i = 0; i < seams.size(); i++) {
                Seam seam = (Seam) seams.get(i);
                next_snap_vertex = highlight_snap_sub(seam.start, p);
                if (next_snap_vertex != null) break;
                next_snap_vertex = highlight_snap_sub(seam.end, p);
                if (next_snap_vertex != null) break;
            }
            if(next_snap_vertex != null){
                break;
            }
        }
        return next_snap_vertex;
    }

    /**
     * The distance must be strictly under 8 px. The vertex currently being dragged is never
     * returned, so it cannot snap to itself.
     */
    public Vertex2D highlight_snap_sub(Vertex2D v, Point p) {
        if (v == dragged_vertex) return null;

        if (Vertex2D.distance(v, p) < 8) {
            return v;
        }
        return null;
    }

    /**
     * Only one highlight is drawn. The cyan ring of a dragged vertex shows only when nothing is
     * snapped.
     */
    public void paintSnap(Graphics g) {
        if (snap_vertex != null) {
            paintSnapVertex(g);
        }else if (snap_mark != null) {
            paintSnapMark(g);
        } else if (snap_seam != null) {
            paintSnapSeam(g);
        } else if (dragged_vertex != null) {
            paintDraggedVertex(g);
        }
    }

    /**
     * The ring radius of 8 matches the snap distance used in highlight_snap_sub.
     */
    public void paintSnapVertex(Graphics g) {
        g.setColor(Color.red);
        int r = 8;
        g.drawOval((int) snap_vertex.x - r, (int) snap_vertex.y - r, 2 * r, 2 * r);
    }

    public void paintDraggedVertex(Graphics g) {
        g.setColor(Color.CYAN);
        int r = 8;
        g.drawOval((int) dragged_vertex.x - r, (int) dragged_vertex.y - r, 2 * r, 2 * r);
    }

    /**
     * The seam is outlined by drawing its stroke twice, from StrokeAnalyzer.get_shifted with
     * offsets 2 and -2.
     */
    public void paintSnapSeam(Graphics g) {
        g.setColor(Color.red);

        List stroke0 = StrokeAnalyzer.get_shifted(snap_seam.getStroke(), 2 );

        StrokeAnalyzer.paint_stroke(stroke0, g);

        List stroke1 = StrokeAnalyzer.get_shifted(snap_seam.getStroke(), -2 );

        StrokeAnalyzer.paint_stroke(stroke1, g);
    }

    /**
     * Same double outline as for seams, with offsets of 3 and -3.
     */
    public void paintSnapMark(Graphics g) {
        g.setColor(Color.red);

        List stroke0 = StrokeAnalyzer.get_shifted(snap_mark.points, 3 );

        StrokeAnalyzer.paint_stroke(stroke0, g);

        List stroke1 = StrokeAnalyzer.get_shifted(snap_mark.points, -3 );

        StrokeAnalyzer.paint_stroke(stroke1, g);
    }

    /**
     * Clears all three snaps without repainting; the next paint simply shows no highlight.
     */
    public void reset_snap() {
        snap_vertex = null;
        snap_seam = null;
        snap_mark = null;
    }

    /**
     * Starting a stroke clears the selection.
     */
    public void startTapeDrawing(Point p) {
        dragged_piece = null;
        tapeDrawing.start(p);
        repaint();
    }

    /**
     * Chooses among three outcomes. With no strokes, the input counts as a click that merges seams
     * at a vertex or cuts a seam. With strokes whose first and last points are more than 20 px
     * apart, it is an open line that cuts a piece or links two seams. Otherwise the stroke closes
     * on itself and becomes a new piece. For example, a first point at (0,0) and a last point at
     * (15,10) are about 18 px apart, so they make a piece.
     */
    public void finishTapeDrawing(){
        List strokes = tapeDrawing.get_strokes();
	if(strokes.size() == 0){
            finishTapeDrawing_click();
	}else{
            if(Vertex2D.distance(tapeDrawing.first_point, tapeDrawing.last_point) > 20){
                finishTapeDrawing_line(strokes);
            }else{
                finishTapeDrawing_piece(strokes);
            }
        }
        tapeDrawing.finish();
        repaint();
    }

    /**
     * Each stroke becomes one seam, and the seam order is adjusted for loop direction. The new
     * piece is then selected, so flip() adds a mirrored partner joined seam by seam, and reverse()
     * then acts on that partner. One drawn outline therefore yields a connected pair of pieces.
     */
    public void finishTapeDrawing_piece(List strokes){
        List seams = get_seams(strokes);
        seams = Piece.adjust_loop_direction(seams);
        Piece new_piece = new Piece(seams);
        pieces.add(new_piece);
        dragged_piece = new_piece;
        flip();
        reverse();
    }

    /**
     * Each stroke is resampled by StrokeAnalyzer.resample with parameter 10 before it becomes a
     * Seam, one seam per stroke.
     */
    public List get_seams(List strokes){
        List seams = new ArrayList();
        for (int i = 0; i < strokes.size(); i++) {
            List stroke = (List) strokes.get(i);

            //Seamに使っているStrokeの点の密度を一定にした方がいいかも。
	    stroke = StrokeAnalyzer.resample(stroke, 10);
            seams.add(new Seam(stroke));
        }
        return seams;
    }

    /**
     * A vertex near the release point takes precedence: merge_seams runs on the piece that owns
     * the found vertex. Otherwise a seam within pick range is cut at that point. If neither is
     * found, nothing changes.
     */
    public void finishTapeDrawing_click(){
        Vertex2D v = find_snap_vertex(tapeDrawing.last_point.point());
        if( v != null){
            Piece piece = v.prev_seam.getPiece();
            piece.merge_seams(snap_vertex);
            return;
        }

        Vertex2D p = tapeDrawing.last_point;
        Seam seam = pick_seam(p.point());
        if(seam != null){
            Piece piece = seam.getPiece();
            piece.cut_seam(seam, p);
            return;
        }
    }

    /**
     * Both ends on vertices cuts the start vertex's piece along the drawn seams. A null result
     * from cut_piece leaves everything unchanged; otherwise the original piece is replaced by the
     * two halves. If not both ends are on vertices, the ends are matched to seams instead.
     */
    public void finishTapeDrawing_line(List strokes){
        // 両端点が頂点上

        Vertex2D start = find_snap_vertex(tapeDrawing.first_point.point());
        Vertex2D end = find_snap_vertex(tapeDrawing.last_point.point());



        if( start != null && end != null){
            List seams = get_seams(strokes);
            Piece piece = start.prev_seam.getPiece();
            Piece[] new_pieces = piece.cut_piece(start, end, seams);
            if(new_pieces == null) return;
            delete_piece(piece);
            pieces.add(new_pieces[0]);
            pieces.add(new_pieces[1]);
            return;
        }

        Seam seam0 = pick_seam(tapeDrawing.first_point.point());
        Seam seam1 = pick_seam(tapeDrawing.last_point.point());
        // A missing seam at either end, or a line that starts and ends on the same seam, does
        // nothing.
        if( seam0 == null || seam1 == null || seam0 == seam1){
            return;
        }

        set_connector(seam0, seam1);
    }

    /**
     * Works as a toggle: if both seams already share one connector it is deleted, and in any other
     * case a new Connector is built for the pair.
     */
    public void set_connector(Seam seam0, Seam seam1){
        Connector seam0Connector =  seam0.getConnector();
        Connector seam1Connector =  seam1.getConnector();

        if(seam0Connector != null && seam0Connector == seam1Connector){
            seam0Connector.delete();
        }else{
            new Connector( seam0, seam1 );
        }
    }

    /**
     * dragged_piece is static and doubles as the current selection that delete, reverse, flip,
     * symmetry and setClothColor act on. prev_p is shared by all drag modes so that each event
     * applies only the change since the previous event.
     */
    Vertex2D dragged_vertex;
    public static Seam dragged_seam;
    public static Piece dragged_piece;
    public Point prev_p;

    /**
     * Needs a hovered vertex. It selects the piece that owns that vertex's previous seam.
     */
    public boolean start_dragging(Point p){
        if(snap_vertex == null) return false;
        dragged_vertex = snap_vertex;
        prev_p = p;
        dragged_piece = dragged_vertex.prev_seam.getPiece();

        return true;
    }

    /**
     * Moves the vertex by the change since the last event and warps it onto a snapped vertex if
     * there is one. adjust_length then refits the connected seam. prev_p is updated last so that
     * the next change is measured from here.
     */
    public void dragging(Point p) {
        Vector2 vec = new Vector2(prev_p, p);

        dragged_vertex.add(vec);
        if (snap_vertex != null) {
            dragged_vertex.warp(snap_vertex);
        }
        adjust_length(dragged_vertex.prev_seam, true);

        repaint();
        prev_p = p;
    }

    /**
     * Writes the final 2D position into the underlying Vertex's pattern coordinate.
     */
    public void finish_dragging() {
        Vertex v = dragged_vertex.getVertex();

        v.setPatternCoord(dragged_vertex.x, dragged_vertex.y);

        dragged_vertex = null;
    }

    /**
     * Refits the seam joined to this one by its connector. Its start or end point v is moved to
     * where two circles cross. One circle is centred on that seam's far end, with a radius equal
     * to its chord scaled by the ratio of the target length to the current length. The other is
     * centred on the far end of the neighbouring seam at v, with that seam's current chord as
     * radius. For example, a target of 120, a current length of 100 and a chord of 90 give a
     * radius of 108.
     */
    public void adjust_length(Seam seam, boolean dragging_start) {
        Connector connector = seam.getConnector();
        if (connector == null) {
            return;
        }

        Seam seam0 = connector.get_opposite_seam(seam);
        Vertex2D v;
        if (dragging_start) {
            v = seam0.start;
        } else {
            v = seam0.end;
        }
        Seam seam1 = v.get_opposite_seam(seam0);

        double target_length = seam.get_length();
        double current_length = seam0.get_length();
        double length0 = Vertex2D.distance(seam0.start, seam0.end) * target_length / current_length;
        double length1 = Vertex2D.distance(seam1.start, seam1.end);

        Vertex2D base0 = seam0.get_opposite_vertex(v);
        Vertex2D base1 = seam1.get_opposite_vertex(v);
        Vertex2D cross = Geometry.cross_of_two_circles(base0, length0, base1, length1, v );
        v.warp(cross);
    }

    public void meshBeautify(){
        for(int i = 0 ; i < pieces.size(); i++){
            Piece piece = (Piece)pieces.get(i);
            piece.beautify();
        }
    }

    public static int UNIT_LENGTH = 2;
    double travel_length;

    Smoother smoother;
    Pull pull;
    Vertex2D prev_v;

    /**
     * The finger cursor is set before the seam check. finish_smoothing restores the default cursor
     * only when a pull was prepared. The Smoother works on the stroke of the Pull prepared at the
     * press point.
     */
    public void start_smoothing(Point p){

        getInstance().setCursor(sweater.Cursors.fingerCursor);

        travel_length = 0;
        if( snap_seam == null ) return;
        dragged_seam = snap_seam;
        dragged_piece = dragged_seam.getPiece();

        Vertex2D v = new Vertex2D(p);
        prev_v = v;

        pull = Pull.prepare_start_pulling(v, dragged_seam);
        smoother = new Smoother(v, pull.getStroke());
    }

    /**
     * Each point is passed to the smoother, and the whole dragged piece is beautified after every
     * step.
     */
    public void smoothing(Point p){
        System.out.println("smoothing");
        Vertex2D v = new Vertex2D(p);
        travel_length = Vertex2D.distance(prev_v, v);
        prev_v = v;

        smoother.smooth(v);

        dragged_piece.beautify();
        repaint();
    }

    /**
     * After the pull ends, the picked Sweater model's target lengths are updated through Inflate,
     * so the model follows the edited pattern.
     */
    public void finish_smoothing(){
        if(pull != null){
            pull.finish_pulling();
            getInstance().setCursor(sweater.Cursors.defaultCursor);
            pull = null;
        }
        Model model = Sweater.sweater.getPickedModel();
        Inflate.update_target_length(model);
    }

    /**
     * Run by the S key in keyPressed.
     */
    public void piecesSmoothing() {
        System.out.println("pieceSmoothing");
        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = (Piece) pieces.get(i);
            piece.outsideVerticesSmoothing();
        }
    }

    /**
     * A miss also sets dragged_piece to null, which clears the selection.
     */
    public boolean start_piece_dragging(Point p){
        dragged_piece = pick_piece(p);
        if(dragged_piece == null){
            return false;
        }else{
            prev_p = p;
            return true;
        }
    }

    /**
     * The piece's own marks are slid by the same vector as the piece.
     */
    public void piece_dragging(Point p) {
        Vector2 vec = new Vector2(prev_p, p);
        dragged_piece.translate(vec);


        for ( int i = 0; i < dragged_piece.marks.size(); i++ ){
            Mark mark = (Mark)dragged_piece.marks.get(i);
            mark.slide(vec);
        }

        repaint();
        prev_p = p;
    }


    public void finish_piece_dragging() {
    }

    /**
     * Keeps overwriting on each hit, so the last piece in the list, which is drawn topmost, wins.
     */
    public Piece pick_piece(Point p) {
        Piece picked_piece = null;
        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = (Piece) pieces.get(i);
            if (piece.inside(p)) {
                picked_piece = piece;
            }
        }
        return picked_piece;
    }

    /**
     * Same topmost rule as pick_piece, restricted to pieces whose reversed flag is set.
     */
    public Piece pick_reversed_piece(Point p) {
        Piece picked_piece = null;
        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = (Piece) pieces.get(i);
            if(piece.reversed){
                if (piece.inside(p)) {
                    picked_piece = piece;
                }
            }
        }
        return picked_piece;
    }

    /**
     * Zooming starts only if the press is inside the zoom control's box; pressed lets the control
     * draw itself as held.
     */
    public boolean start_zooming(Point p) {
        if (!zoomControl.bbox.contains(p)) {
            return false;
        } else {
            prev_p = p;
            zoomControl.pressed = true;
            repaint();
            return true;
        }
    }

    /**
     * Only horizontal motion counts. The scale is 1.01^dx about the panel centre, so dx = 10 gives
     * about 1.105 and dx = -10 about 0.905, and dragging back to the start restores the scale.
     * Marks are scaled through the panel-wide list.
     */
    public void zooming(Point p) {
        int dx = p.x - prev_p.x;
        prev_p = p;
        double ratio = Math.pow(1.01, dx);
        Vertex2D center = new Vertex2D(getSize().width / 2, getSize().height / 2);

        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = (Piece) pieces.get(i);
            piece.zoom(center, ratio);
        }
        for (int i = 0; i < marks.size(); i++) {
            Mark mark = (Mark) marks.get(i);
            mark.scale(center, ratio);
        }

        repaint();
    }

    public void finish_zooming() {
        zoomControl.pressed = false;
    }

    public void start_sliding(Point p) {
        prev_p = p;
    }

    /**
     * Pans every piece and every mark by the change since the last event.
     */
    public void sliding(Point p) {
        Vector2 dv = new Vector2(prev_p, p);
        prev_p = p;
        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = (Piece) pieces.get(i);
            piece.sliding(dv);
        }
        for (int i = 0; i < marks.size(); i++) {
            Mark mark = (Mark) marks.get(i);
            mark.slide(dv);
        }
        repaint();
    }

    /**
     * Non-null only while a mark is being drawn; paint_mark_drawing uses null to mean there is no
     * preview.
     */
    List mark_stroke;

    /**
     * Refuses when a vertex or seam is hovered, or when the press is outside every piece;
     * mousePressed then falls back to tape drawing. On success the piece under the press is
     * selected.
     */
    public boolean start_mark_drawing(Point p) {
        if (snap_vertex != null || snap_seam != null) {
            return false;
        }

        Piece piece = pick_piece(p);
        if (piece == null) {
            return false;
        }

        dragged_piece = piece;

        mark_stroke = new ArrayList();
        mark_stroke.add(new Vertex2D(p));
        return true;
    }

    public void mark_drawing(Point p) {
        mark_stroke.add(new Vertex2D(p));
        repaint();
    }

    public void paint_mark_drawing(Graphics g) {
        if (mark_stroke == null) {
            return;
        }
        g.setColor(Color.red);
        Graphics2.paint_wide_stroke(g, mark_stroke, Mark.MARK_WIDTH);
    }

    /**
     * A release with fewer than 3 points over a hovered mark deletes that mark. Only a press with
     * no drag keeps snap_mark, because any drag event in this status clears the snaps. Otherwise a
     * stroke of length at least 20 becomes a mark on the selected piece, and shorter strokes are
     * dropped. The preview is cleared in every case.
     */
    public void finish_mark_drawing() {

        if (mark_stroke.size() < 3 && snap_mark != null) {
            marks.remove(snap_mark);
            snap_mark.piece.marks.remove(snap_mark);
            snap_mark = null;
        } else {
            if (StrokeAnalyzer.get_length(mark_stroke) >= 20) {
                Mark mark = new Mark(dragged_piece, mark_stroke);

                marks.add(mark);
                dragged_piece.marks.add(mark);

                // In laser mode a copy of the stroke also goes to the topmost reversed piece under
                // the stroke's first point, unless that is the same piece.
                if (laser) {
                    Piece piece = pick_reversed_piece(((Vertex2D) mark_stroke.get(0)).point());
                    if(piece != null && piece != dragged_piece){
                        mark = new Mark(piece, StrokeAnalyzer.duplicate_stroke(mark_stroke));
                        marks.add(mark);
                        piece.marks.add(mark);
                    }
                }

            }
        }
        mark_stroke = null;
    }

    /**
     * Takes the mark nearest the point and accepts it only under 10 px. With no marks, closest
     * stays null.
     */
    public Mark pick_mark(Point p) {
        Vertex2D v = new Vertex2D(p);

        Mark closest = null;
        double min = -1.0;

        for (int i = 0; i < marks.size(); i++) {
            Mark mark = (Mark) marks.get(i);
            double d = StrokeAnalyzer.distance(mark.points, v);
            if (min == -1.0 || d < min) {
                min = d;
                closest = mark;
            }
        }

        if (min < 10) {
            return closest;
        } else {
            return null;
        }
    }

    /**
     * Non-null only during connecting; it is the moving end of the gray rubber-band line.
     */
    Point current_p;

    public void start_connecting(Point p) {
        current_p = p;
        prev_p = p;
    }

    public void connecting(Point p) {
        current_p = p;
        repaint();
    }

    /**
     * A release within 10 px of the press cuts snap_seam at the release point, so that case needs
     * a hovered seam. A longer drag toggles a connector between two different seams under the
     * press and release points.
     */
    public void finish_connecting(){
        Point end_p = current_p;
        current_p = null;

        if ( Vertex2D.distance(prev_p, end_p) < 10) {
            Piece piece = snap_seam.getPiece();
            piece.cut_seam(snap_seam, new Vertex2D( end_p ) );
            return;
        }

        Seam child_seam = pick_seam(prev_p);
        Seam parent_seam = pick_seam(end_p);
        if(child_seam != null && parent_seam != null && child_seam != parent_seam){
            set_connector(child_seam, parent_seam);
            repaint();
            return;
        }
    }

    // setup when duplicate piece.
    void stitch_corresponding_seams(Piece piece0, Piece piece1){
        for(int i = 0 ; i < piece0.seams.size(); i++){
            set_connector( (Seam)piece0.seams.get(i), (Seam)piece1.seams.get(piece1.seams.size() - i - 1) );
        }
    }


    public void paint_connecting(Graphics g) {
        if (current_p == null) return;

        g.setColor(Color.gray);
        Graphics2.drawWideLine(g,
                               prev_p.x, prev_p.y,
                               current_p.x, current_p.y,
                               Connector.CONNECTOR_WIDTH);
    }

    /**
     * Each piece reports its nearest seam and that seam's distance through a one-element array.
     * The overall nearest is kept and accepted only under 10 px.
     */
    public static Seam pick_seam(Point p) {
        Seam closest = null;
        double min = -1.0;

        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = (Piece) pieces.get(i);

            double[] d = new double[]{-1.0};
            Seam seam = piece.pick_seam(p, d);
            if (min == -1.0 || d[0] < min) {
                min = d[0];
                closest = seam;
            }
        }

        if (min < 10) {
            return closest;
        } else {
            return null;
        }
    }

    /**
     * Same nearest search as pick_seam, but over connectors and with a 20 px acceptance radius.
     */
    public Connector pick_connector(Point p){
        Connector closest = null;
        double min = -1.0;

        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = (Piece) pieces.get(i);

            double[] d = new double[]{ -1.0 };
            Connector connector = piece.pick_connector(p, d);
            if ( min == -1.0 || d[ 0 ] < min ) {
                min = d[0];
                closest = connector;
            }
        }

        if ( min < 20) {
            return closest;
        } else {
            return null;
        }
    }

    /**
     * Repeated minimum selection by connector seam length. It empties the static list and returns
     * the sorted connectors, so the caller must store the result. On equal lengths the earlier
     * connector goes first.
     */
    public static List sort_connectores(){
        List new_connectores = new ArrayList();
        Connector connector = get_minimum_seam_connector();
        while( connector != null){
            new_connectores.add(connector);
            connectores.remove(connector);
            connector = get_minimum_seam_connector();
        }

        return new_connectores;
    }

    /**
     * Returns null for an empty list, which ends sort_connectores' loop.
     */
    private static Connector get_minimum_seam_connector() {
        double min = Double.MAX_VALUE;
        Connector ret_connector = null;
        for (int i = 0; i < connectores.size(); i++) {
            Connector connector = (Connector) connectores.get(i);
            double length = connector.getSeamLength();
            if ( length < min) {
                ret_connector = connector;
                min = length;
            }
        }
        return ret_connector;
    }

    public void setLayoutMode(boolean flag){
        layoutMode = flag;
    }

    public boolean isLayoutMode(){
        return layoutMode;
    }

    public void setSewNumberRendering(boolean flag){
        sewNumberRendering = flag;
    }

    public boolean isSewNumberRendering(){
        return sewNumberRendering;
    }

    public void setPieceNumberRendering(boolean flag){
        pieceNumberRendering = flag;
    }

    public boolean isPieceNumberRendering(){
        return pieceNumberRendering;
    }

    public boolean isMergeSeamsMode(){
        return mergeSeamsMode;
    }

    public void setMergeSeamsMode(boolean flag){
        mergeSeamsMode = flag;
    }

    public boolean isDrawMode(){
        return drawMode;
    }

    public void setDrawMode(boolean flag){
        drawMode = flag;
    }

    public void setConnectorPaintMode( boolean flag ){
        connectorPaintMode = flag;
    }

    public boolean isConnectorPaintMode(){
        return connectorPaintMode;
    }

    public boolean isStitchRendering(){
        return stitchRendering;
    }

    public void setStitchRendering( boolean flag ){
        stitchRendering = flag;
    }

    /**
     * Prints the current status name to the console on each press.
     */
    private void print_status() {
        switch (status) {
        case (NONE) : {
            System.out.println("NONE");
            break;
        }
        case (DRAWING) : {
            System.out.println("DRAWING");
            break;
        }
        case (TAPEDRAWING) : {
            System.out.println("TAPEDRAWING");
            break;
        }
        case (DRAGGING) : {
            System.out.println("DRAGGING");
            break;
        }
        case (PIECE_DRAGGING) : {
            System.out.println("PIECE_DRAGGING");
            break;
        }
        case (CONNECTING) : {
            System.out.println("CONNECTING");
            break;
        }
        case (ZOOMING) : {
            System.out.println("ZOOMING");
            break;
        }
        case (SLIDING) : {
            System.out.println("SLIDING");
            break;
        }
        case (MARK_DRAWING) : {
            System.out.println("MARK_DRAWING");
            break;
        }
        case (PULLING) : {
            System.out.println("PULLING");
            break;
        }
        case (SMOOTHING) : {
            System.out.println("SMOOTHING");
            break;
        }
        case (DEFORMING) : {
            System.out.println("DEFORMING");
            break;
        }
        case (PULLING_ON_VERTEX) : {
            System.out.println("PULLING_ON_VERTEX");
            break;
        }
        }

    }

    /**
     * The status codes are instance constants. A press moves status away from NONE only when it
     * starts there, and every release sets it back to NONE.
     */
    public final int NONE = 0;
    public final int DRAWING = 1;
    public final int TAPEDRAWING = 2;
    public final int DRAGGING = 3;
    public final int PIECE_DRAGGING = 4;
    public final int CONNECTING = 5;
    public final int ZOOMING = 6;
    public final int SLIDING = 7;
    public final int MARK_DRAWING = 8;
    public final int PULLING = 9;
    public final int SMOOTHING = 10;
    public final int DEFORMING = 11;
    public final int PULLING_ON_VERTEX = 12;
    public int status = NONE;
    ZoomControl zoomControl;

    /**
     * An inner class, so its handlers read and change the panel's status, snaps and drag fields
     * directly.
     */
    public class MouseDispatcher extends MouseAdapter implements MouseMotionListener, KeyListener {

        public MouseDispatcher() {
        }

        public void mouseClicked(MouseEvent e) {
        }

        /**
         * Hover snapping runs only when idle or tape drawing; in any other status the snaps are
         * cleared. Tape drawing also receives moves made with no button held.
         */
        public void mouseMoved(MouseEvent e) {
            e.consume();

            Point p = e.getPoint();
            if (status == NONE || status == TAPEDRAWING) {
                highlight_snap(p);
            } else {
                reset_snap();
            }
            if (status == TAPEDRAWING) {
                tapeDrawing.mouseMoved(p);
            }
        }

        /**
         * Snaps stay live only while connecting or tape drawing, so stroke ends can land on
         * vertices and seams. The rest of the handler dispatches on status, and each branch
         * applies the drag step for its mode.
         */
        public void mouseDragged(MouseEvent e) {
            e.consume();
            Point p = e.getPoint();

            if (status == CONNECTING || status == TAPEDRAWING) {
                highlight_snap(p);
            } else {
                reset_snap();
            }

            if (status == TAPEDRAWING) {
                tapeDrawing.mouseMoved(p);
            } else if (status == DRAGGING) {
                dragging(p);
            } else if (status == PULLING){
                dragged_piece.pull.pulling(p);
            } else if (status == PULLING_ON_VERTEX){
                Pull.pulling_for_vertex(p);
            } else if(status == SMOOTHING){
                smoothing(p);
            } else if (status == PIECE_DRAGGING) {
                piece_dragging(p);
            } else if (status == CONNECTING) {
                connecting(p);
            } else if (status == ZOOMING) {
                zooming(p);
            } else if( status == SLIDING){
                sliding(p);
            } else if (status == MARK_DRAWING) {
                mark_drawing(p);
            }
        }

        /**
         * requestFocus lets key presses reach this listener. From NONE, a hit on the zoom control
         * wins. With the left button, a hovered seam starts smoothing, and otherwise drawMode
         * chooses mark or tape drawing over piece dragging or panning. Other buttons try a vertex
         * pull, then a seam pull, then piece dragging, then panning.
         */
        public void mousePressed(MouseEvent e) {
            e.consume();
            requestFocus();
            Point p = e.getPoint();

            if (status == NONE) {
                if (start_zooming(p)) {
                    status = ZOOMING;
                } else if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) { // if left button
                    if(snap_seam != null){
                        start_smoothing(p);
                        status = SMOOTHING;
                    }else{
                        if(drawMode){
                            if( start_mark_drawing(p) ){
                                status = MARK_DRAWING;
                            }else{
                                startTapeDrawing(p);
                                status = TAPEDRAWING;
                            }
                        }else{
                            if (start_piece_dragging(p)) {
                                status = PIECE_DRAGGING;
                            } else {
                                start_sliding(p);
                                status = SLIDING;
                            }
                        }
                    }
                } else {
                    if(Pull.start_pulling_for_vertex(p)){
                        status = PULLING_ON_VERTEX;
                    }else if (Pull.start_pulling(p)) {
                        status = PULLING;
                        // The pull is stored on the piece that owns the snapped seam; the PULLING
                        // drag and release branches use dragged_piece.pull.
                        snap_seam.getPiece().pull = Pull.prepare_start_pulling(new Vertex2D(p), snap_seam);
                    } else if (start_piece_dragging(p)) {
                        status = PIECE_DRAGGING;
                    } else {
                        start_sliding(p);
                        status = SLIDING;
                    }
                }
            } else if( status == TAPEDRAWING ){
                tapeDrawing.mousePressed( e.getPoint() );
            }

            print_status();
        }

        /**
         * Each mode runs its finishing step. Status then returns to NONE after every release,
         * whatever tapeDrawing.mouseReleased reported.
         */
        public void mouseReleased(MouseEvent e) {
            e.consume();
            Point p = e.getPoint();
            if (status == TAPEDRAWING) {
                if(tapeDrawing.mouseReleased( e.getPoint() ) ){
                    finishTapeDrawing();
                }
            } else if (status == DRAGGING) {
                finish_dragging();
            } else if (status == PULLING) {
                dragged_piece.pull.finish_pulling();
            } else if (status == PULLING_ON_VERTEX) {
                Pull.finish_pulling_for_vertex();
            } else if( status == SMOOTHING ){
                finish_smoothing();
            } else if (status == PIECE_DRAGGING) {
                finish_piece_dragging();
            } else if (status == CONNECTING) {
                finish_connecting();
            } else if (status == ZOOMING) {
                finish_zooming();
            } else if (status == SLIDING) {
                // sliding needs no finishing step
            } else if (status == MARK_DRAWING) {
                finish_mark_drawing();
            }

            status = NONE;
            repaint();
        }

        /**
         * Only works after a press has given the panel focus. Delete, F, R and S act on the
         * selection or on all pieces, and Escape clears in two stages, as described at clear().
         */
        public void keyPressed(KeyEvent e){
            System.out.println("keyPressed");

            if( e.getKeyCode( ) == KeyEvent.VK_DELETE){
                delete();
            }
            else if ( e.getKeyCode() == KeyEvent.VK_F ){
                flip();
            }

            else if ( e.getKeyCode() == KeyEvent.VK_R ){
                reverse();
            }
            else if ( e.getKeyCode() == KeyEvent.VK_ESCAPE ){
                clear();
            }else if( e.getKeyCode() == KeyEvent.VK_S ){
                System.out.println("S");
                piecesSmoothing();
            }
        }

        public void keyReleased(KeyEvent e){

        }

        public void keyTyped(KeyEvent e){

        }

    }
}
