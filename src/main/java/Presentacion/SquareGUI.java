package Presentacion;

/**
 * A cell of the tree layout, holding a node number, a position and a width. A node number of -1
 * means no node is assigned.
 */
public class SquareGUI {

    long nodeNum;
    Point position;
    int width;

    /**
     * SquareGUI builder (default parameters values)
     */
    SquareGUI() {
        nodeNum = -1;
        // 145 is the default width used by both constructors without a width.
        width = 145;
        position = new Point();
    }

    /**
     * Squaregui builder with parameters
     */
    SquareGUI(long nN, int w, Point p) {
        nodeNum = nN;
        width = w;
        position = p;
    }

    /**
     * Squaregui builder with parameters, node number equal to -1
     */
    SquareGUI(int r, int c) {
        nodeNum = -1;
        width = 145;
        position = new Point(r, c);
    }

    /**
     * Getters and setters
     */
    public long getNodeNum() {
        return nodeNum;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point p) {
        position = p;
    }

    public int getWidth() {
        return width;
    }

    public void setNodeNum(long nN) {
        nodeNum = nN;
    }

    public void setWidth(int w) {
        width = w;
    }

    /**
     * Return a clone of a square gui
     *
     * @return SquareGUI copy
     */
    public SquareGUI cloneSquareGUI(int x, int y) {
        Point p = new Point(x, y);
        long nodeNum = this.nodeNum;
        int w = width;
        return new SquareGUI(nodeNum, w, p);
    }
}
