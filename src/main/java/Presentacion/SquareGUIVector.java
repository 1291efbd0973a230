package Presentacion;

/**
 * One entry of a VectorGUI: a figure placed at a position, plus flags for selection and
 * visibility.
 */
public class SquareGUIVector {

    int numSquareExpanded; // number of squares below the
    // padre node, calculated with his figures,
    // extended nodes and with the clijades
    Point position;     // position in x & y of the square
    boolean selected;   // if the node is selected
    boolean visible;    // if we can see the node
    Figure figure;      // figure if the node

    /**
     * SquareGUIVector builder (default values)
     */
    SquareGUIVector() {
        numSquareExpanded = 0;
        selected = false;
        visible = false;
        // This constructor leaves figure null, so getFigure() returns null until another
        // constructor is used.
        position = new Point(-1, -1);
    }

    /**
     * SquareGUIVector builder (with parameters)
     */
    SquareGUIVector(int nSE, Point p, boolean s, boolean v, Figure f) {
        numSquareExpanded = nSE;
        position = p;
        selected = s;
        visible = v;
        // f must not be null, because the figure is taken from f.cloneFigure().
        figure = f.cloneFigure();
    }

    /**
     * Setter and getters
     */
    public void setSelected(boolean s) {
        selected = s;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean getSelected() {
        return selected;
    }

    public Point getPosition() {
        return position;
    }

    public Figure getFigure() {
        return figure;
    }
}
