package Presentacion;

import Excepciones.BuscarNodoEnCacheException;

import Interfaz.Interfaz_2;

import java.util.Vector;

/**
 * Builds and queries the NodeGUI list of the tree shown on screen. Nodes are added in depth-first
 * order, parent before children.
 */
public class TreeGUI {

    protected Interfaz_2 interfaz;
    public Vector<NodeGUI> nodeGUIList;
    private int maxWidth = 0;

    /**
     * Builder
     *
     * @param interfaz
     */
    public TreeGUI(Interfaz_2 interfaz) {
        this.interfaz = interfaz;
        nodeGUIList = new Vector<NodeGUI>();
    }

    /**
     * Walks the tree through interfaz's current-node cursor and returns the rows used by this
     * subtree. A leaf returns 1. A parent with two leaf children returns 3, with the children at
     * rows row+1 and row+2, one column right. nNF is the parent's node number, -1 for the root.
     */
    public int createTreeGUIRecursivo(int row, int column, int numFigures, long nNF) {
        try {
            long numeroNodo = interfaz.getNodeShortCutNodeNumber();//Obtenemos el número del nodo
            // -1 means the cursor is on no node, so this subtree takes no rows.
            if (numeroNodo != -1){
	            int numHijos = interfaz.getNodeShortCutChildCountUsingCache();//Obtenemos el número de hijos del nodo
	            if (numHijos == 0) { //Si no hay hijos
	                NodeGUI nGUI = new NodeGUI(row, column, numeroNodo, nNF, interfaz);//Creamos la estructura del nodo
	                //como no tiene hijos estos no se calculan y se incluyen directamente
	                nGUI.createNodeGUI(numFigures);
	                nodeGUIList.add(nGUI);
	                return 1;
	            } else { //Si hay hijos
	                int nodeLength = 1;
	                NodeGUI nGUI = new NodeGUI(row, column, numeroNodo, nNF, interfaz);
	                nGUI.createNodeGUI(numFigures);
	                // numFigures is passed by value, so each child gets the parent's running
	                // total, not its siblings'.
	                numFigures += nGUI.figuresCounter();
	                nodeGUIList.add(nGUI);
	                for (int i = 0; i < numHijos; i++) {
	                    int childNodeLenght = 0;
	                    int newColumn = column + 1;
	                    int newRow = row + nodeLength;
	
	                    // Push, move and pop must stay paired. After each child the cursor must be
	                    // back on this node, because moveNodeShortCutToChildren(i) starts from it.
	                    interfaz.pushNodeShortCutToStack();//Almacenamos el nodo actual en la pila
	                    interfaz.moveNodeShortCutToChildren(i);//Movemos el nodo actual al hijo i-ésimo
	                    nGUI.getConexions().add(interfaz.getNodeShortCutNodeNumber());
	                    childNodeLenght = createTreeGUIRecursivo(newRow, newColumn, numFigures, numeroNodo);//Llamada recursiva para el nodo hijo i-ésimo
	                    interfaz.popNodeShortCutFromStack();//Una vez que terminamos con el nodo padre, lo elimino de la parte superior de la pila.
	                    nodeLength += childNodeLenght;
	                }
	                return nodeLength;
	            }
	        }else{
	            return 0;
	        }
        } catch (Exception e) {
            ShowMessageBox smb = new ShowMessageBox();
            smb.loadMessage(e.getMessage());
            return 0;
        }
    }

    /**
     * Indice del nodo buscado Tarda bastante ( hacer bst ) nodeGUIList list
     * ordenada
     */
    public int buscarIndiceNodo(long numNodo) {
        NodeGUI nodo = null;
        int i = 0;

        for (i = 0; i < nodeGUIList.size(); i++) {
            nodo = nodeGUIList.get(i);
            if (nodo.getNumNode() == numNodo) {
                break;
            }
        }
        if (i == nodeGUIList.size()) {
            return -1; //no se ha encontrado el nodo
        } else {
            return i;
        }
    }

    /**
     * Devuelve el nodo buscado (interfaz.getNodo) Tarda bastante ( hacer bst )
     * nodeGUIList list ordenada (interfaz.getNodo)
     */
    public NodeGUI buscarNodoPorNumero(long numNodo) {
        NodeGUI nodo = null;
        int i = 0;

        for (i = 0; i < nodeGUIList.size(); i++) {
            nodo = nodeGUIList.get(i);
            if (nodo.getNumNode() == numNodo) {
                break;
            }
        }
        if (nodo != null) {
            if (nodo.getNumNode() == numNodo) {
                return nodo;
            } else {
                return null; //no se ha encontrado el nodo
            }
        } else {
            return null;
        }
    }

    /**
     * Devuelve el nodo que ocupa la posición indicada en nodeGUIList
     */
    public NodeGUI buscarNodoPorIndice(int numIndice) {
        // Throws if numIndice is outside the list.
        return nodeGUIList.get(numIndice);
    }

    /**
     * Getters & Setters
     */
    public Vector<NodeGUI> getNodeGUIList() {
        return nodeGUIList;
    }

    public void setNodeGUIList(Vector<NodeGUI> list) {
        nodeGUIList = list;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Create the whole tree
     *
     * @param numeroNodo
     * @return number of squares includedos in the tree
     */
    public int createTreeGUI(long numeroNodo) throws BuscarNodoEnCacheException {
        interfaz.setNodeShortCut(numeroNodo);
        int aux = createTreeGUIRecursivo(0, 0, 0, -1);
        createMaxWidth();
        return aux;
    }

    /**
     * Widest node figure in the list; 0 when the list is empty.
     */
    private void createMaxWidth() {
        int max = 0;
        for (int i = 0; i < nodeGUIList.size(); i++) {
            if (max < nodeGUIList.elementAt(i).getNodeFigure().getWidth()) {
                max = nodeGUIList.elementAt(i).getNodeFigure().getWidth();
            }
        }
        maxWidth = max;
    }

    /**
     * Every node in the list must have a position in matrixGUI, or nodePosition is null when it is
     * dereferenced.
     */
    public void setNodesFigurePosition(MatrixGUI matrixGUI) {
        int margin = 4;
        Point nodePosition = null;
        for (int i = 0; i < nodeGUIList.size(); i++) {
            nodePosition = matrixGUI.findNodeGUIPosition(nodeGUIList.get(i).getNumNode());
            Figure nodeFigure = nodeGUIList.elementAt(i).getNodeFigure();
            nodeGUIList.elementAt(i).setNodeFigurePosition(nodeFigure, nodePosition.getX(), nodePosition.getY(), margin);
        }
    }

    /**
     * Se pasa a falso todos los controles (cuadrado selected, figuras
     * selected, figuras extended)
     */
    public void allSelectedNodesFalse() {
        for (int i = 0; i < nodeGUIList.size(); i++) {
            // Only nodes currently selected are cleared.
            if (nodeGUIList.elementAt(i).getSelected()) {
                nodeGUIList.elementAt(i).noSelectedFigures();
                nodeGUIList.elementAt(i).setSelected(false);
            }
        }
    }

    public void selectedAndExtended() {
        for (int i = 0; i < nodeGUIList.size(); i++) {
            if (nodeGUIList.elementAt(i).getSelected()) {
                nodeGUIList.elementAt(i).selectedAndExtendedFigures();
            }
        }
    }

    /**
     * Ponemos el id-ésimo del treeGUI a (e)xtended
     */
    public void setExtendedFigure(int id, boolean e) {
        for (int i = 0; i < nodeGUIList.size(); i++) {
            nodeGUIList.elementAt(i).setExtendedFigure(id, e);
        }
    }
}
