/*
 * Builds an AWT menu bar of three menus whose items all report to this bar as their action
 * listener, and turns each click into an operation on one DrawPanel. actionPerformed dispatches on
 * the clicked item's label text. File entries print through Print or exit the program, view
 * entries flip a rendering flag and repaint, and colour entries set the cloth colour. The panel
 * passed in is the target of every action except the polyhedron toggle, which flips a static flag
 * on Piece.
 */
package pattern;

import java.awt.Color;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.io.IOException;

public class MyMenuBar extends MenuBar implements ActionListener {

    /**
     * Receives every panel action dispatched below; it is set once by the constructor and is not
     * checked for null.
     */
    DrawPanel target;

    public MyMenuBar(DrawPanel target) {

        this.target = target;

        Menu menu = new Menu("ファイル");
        menu.add(new MyMenuItem("印刷", this));
        menu.add(new MyMenuItem("終了", this));
        add(menu);

        menu = new Menu("表示");
        menu.add(new MyMenuItem("型紙番号表示", this));
        menu.add(new MyMenuItem("縫い合わせ番号表示", this));
        menu.add(new MyMenuItem("縫い合わせつながり表示", this));
        menu.add(new MyMenuItem("polyhedron", this));
        add(menu);

        menu = new Menu("色");
        menu.add(new MyMenuItem("黒", this));
        menu.add(new MyMenuItem("白", this));
        menu.add(new MyMenuItem("初期設定色", this));
        add(menu);
    }

    public void actionPerformed(ActionEvent ae) {

        Object source = ae.getSource();
        // Events from any other source are ignored, so only items built through MyMenuItem are
        // handled.
        if (!(source instanceof MyMenuItem))
            return;
        // The label is the only dispatch key: a label added in the constructor must equal one of
        // the strings compared below, English or Japanese, or the click does nothing.
        String label = ((MenuItem) source).getLabel();

        // 読み込み
        if (label.equals("load") || label.equals("開く")) {
            target.load();
        }

        // 書き出し
        else if (label.equals("save") || label.equals("保存")) {
            try {
                target.save();
              } catch (IOException ioe) {
                // A failed save is reported here, as a print failure is.
                ioe.printStackTrace();
              }
        }

        // 印刷
        else if (label.equals("print") || label.equals("印刷")) {
            try {
                Print.print(target);
              } catch (PrinterException pe) {
                pe.printStackTrace();
              }
        }

        // 終了
        else if (label.equals("exit") || label.equals("終了")) {
            // Ends the JVM at once with status zero; nothing is saved on this path.
            System.exit(0);
        }

        // 消去
        else if (label.equals("clear")) {
            target.clear();
        }

        // 選択したものを取り消し
        else if (label.equals("delete")) {
            target.delete();
        }

        // 鏡と反転
        else if (label.equals("mirror")) {
            target.flip();
            target.reverse();
        }

        // 鏡
        else if (label.equals("flip")) {
            target.flip();
        }

        // 反転
        else if (label.equals("reverse")) {
            target.reverse();
        }

        else if (label.equals("symmetrize")) {
            target.symmetry();
        }

        // レイアウトモード切替
        else if (label.equals("layout")) {
            // Toggles by reading the current mode and setting its negation; unlike the display
            // toggles below, no repaint is requested here.
            target.setLayoutMode(!target.isLayoutMode());
        }

        // 型紙番号表示
        else if (label.equals("piece number") || label.equals("型紙番号表示")) {
            // Each display toggle inverts its flag and then repaints, so the change shows without
            // waiting for another paint event.
            target.setPieceNumberRendering(!target.isPieceNumberRendering());
            target.repaint();
        }
        // 縫い合わせ番号表示
        else if (label.equals("sew number") || label.equals("縫い合わせ番号表示")) {
            target.setSewNumberRendering(!target.isSewNumberRendering());
            target.repaint();
        }
        // 縫い合わせ繋がり表示
        else if (label.equals("connector") || label.equals("縫い合わせつながり表示")) {
            target.setConnectorPaintMode(!target.isConnectorPaintMode());
            target.repaint();
        }
        // polyhedron表示
        else if (label.equals("polyhedron")) {
            // The flag is static on Piece, so it switches polyhedron rendering for every piece,
            // not only for those on the target panel.
            Piece.polyhedronRendering = !Piece.polyhedronRendering;
            target.repaint();
        }
        // stitch表示
        else if (label.equals("stitch")) {
            target.setStitchRendering(!target.isStitchRendering());
            target.repaint();
        }

        // 黒
        else if (label.equals("black") || label.equals("黒")) {
            // The colour branches only call setClothColor and request no repaint from here.
            target.setClothColor(Color.black);
        }

        // 白
        else if (label.equals("white") || label.equals("白")) {
            target.setClothColor(Color.white);
        }

        // 黄色
        else if (label.equals("yellow")) {
            target.setClothColor(Color.yellow);
        }

        // 青色
        else if (label.equals("blue")) {
            target.setClothColor(Color.blue);
        }
        // 赤色
        else if (label.equals("red")) {
            target.setClothColor(Color.red);
        }

        // ピンク色
        else if (label.equals("pink")) {
            target.setClothColor(Color.pink);
        }


        // 初期設定色
        else if (label.equals("default") || label.equals("初期設定色")) {
            target.setClothColor(Piece.REVERSE_COLOR);
        }

    }

    /**
     * Registers the listener in its own constructor, so each item built with this bar as listener
     * is routed to actionPerformed.
     */
    class MyMenuItem extends MenuItem {

        MyMenuItem(String label, ActionListener listener) {

            setLabel(label);
            addActionListener(listener);
        }
    }
}
