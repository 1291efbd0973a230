package Presentacion;

import java.util.Vector;

/**
 * One row of the matrix. Entry 0 is the node title at (0,0), followed by the nested figures
 * stacked downwards.
 */
public class VectorGUI {

    int rowNum; // row number in matrixGUI
    Figure figure;    // the figure to show
    Vector<SquareGUIVector> vectorGUI; // list of squareGUIVector (figure present 0,0.)
    Figure nodeFigure;

    /**
     * Builder (only with row num as parameter, with default value
     *
     * @param rN
     */
    VectorGUI(int rN) {
        rowNum = rN;
        vectorGUI = new Vector<SquareGUIVector>();
    }

    /**
     * Builer with parameters
     *
     * @param rN
     * @param f
     * @param nF
     */
    VectorGUI(int rN, Figure f, Figure nF) {
        rowNum = rN;
        vectorGUI = new Vector<SquareGUIVector>();
        figure = f.cloneFigure();
        nodeFigure = nF.cloneFigure();
        // figure and nodeFigure are set before this call because fills reads both.
        fills(new Figure(), false);
    }

    /**
     * Check if the vectorGUI is empty
     */
    public boolean empty() {
        // After any fills there is at least the title entry, so this is true only for a vector
        // built with the row number alone.
        if (vectorGUI.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Getters
     */
    public Vector<SquareGUIVector> getVector() {
        return vectorGUI;
    }

    public Figure getFigure() {
        return figure;
    }

    public Figure getNodeFigure() {
        return nodeFigure;
    }

    /**
     * Adds the given figure as the title square at position (0,0) of vectorGUI
     */
    private void setTitle(Figure f) {
        SquareGUIVector sgv = new SquareGUIVector(0, new Point(0, 0), false, true, f);
        vectorGUI.add(sgv);
    }

    /**
     * Setters
     *
     * @param f
     */
    public void setFigure(Figure f) {
        figure = f.cloneFigure();
    }

    /**
     * Fills figures into the vectorGUI (calculate every SquareGUIVector position
     * coordinate
     *
     * @param selectedFigure
     * @param fold
     */
    public void fills(Figure selectedFigure, boolean fold) {
        // Rebuilds the entries from scratch. Figures start at half the node width and y 45; a node
        // 145 wide starts them at x 72.
        vectorGUI = new Vector<SquareGUIVector>();
        setTitle(nodeFigure);
        addFigure(figure, selectedFigure, (nodeFigure.getWidth()) / 2, 45, fold);
    }

    /**
     * Recursive method to fill the vectorGUI. Adds squareGUIvector objects
     * relativos al primer cuadrado de la matriz (determinado en matrixGUI)
     *
     * @param fig
     * @param selectedFigure
     * @param x
     * @param y
     * @param fold
     * @return the posicion for the next element
     */
    private int addFigure(Figure fig, Figure selectedFigure, int x, int y, boolean fold) {
        // Consecutive figures are 2 * margin = 16 apart vertically.
        final int margin = 8; //incremento entre las diferentes figuras internas
        SquareGUIVector sgv;
        if (fig.getFiguresInside().size() == 0) {
            vectorGUI.add(new SquareGUIVector(0, new Point(x, y), false, true, fig));
            return y + fig.getHeight() + 2 * margin;
        } else {
            // A figure is marked selected only if its ID matches and fold is false. Folding
            // therefore collapses the selected figure, but extended figures stay open.
            if (selectedFigure.getID() == fig.getID() && !fold) {
                sgv = new SquareGUIVector(0, new Point(x, y), true, true, fig.cloneFigure());
            } else {
                sgv = new SquareGUIVector(0, new Point(x, y), false, true, fig.cloneFigure());
            }
            vectorGUI.add(sgv);
            // Children are indented by half the parent's width and start 16 below it. A parent at
            // (72,45), 100 wide and 30 high, puts its first child at (122,91).
            int newX = x + (fig.getWidth()) / 2;
            int newY = y + fig.getHeight() + 2 * margin;
            // The inner figures are added only when this figure is selected or extended; otherwise
            // its subtree adds no entries.
            if (sgv.getSelected() || fig.getExtended()) {
                for (int i = 0; i < fig.getFiguresInside().size(); i++) {
                    newY = addFigure(fig.getFiguresInside().elementAt(i), selectedFigure, newX, newY, fold);
                }
                return newY;
            } else {
                return newY;
            }
        }
    }

    /**
     * Devuelve la figura seleccionada sobre el vector pulsado en la coordenada
     * x
     *
     * @param row parameter Row of clicked vector
     * @param x parameter clicked X coordinate
     * @return selected figure
     */
    public Figure getFigureSelected(int row, int x) {
        // row indexes the entries, with 0 as the title, and must not be negative. Returns null
        // when row is past the end or x is outside [x, x + width] of that entry.
        SquareGUIVector sgv;
        Figure fig = null;
        if (row <= vectorGUI.size() - 1) {
            sgv = vectorGUI.elementAt(row);
            if (x >= sgv.getPosition().getX()
                    && x <= sgv.getPosition().getX() + sgv.getFigure().getWidth()) {
                fig = sgv.getFigure();
            }
        }
        return fig;
    }
}
