/*
 * Keeps two windows over the ArbolDeEjecucion nodes held in memory. The logic window is rooted at
 * nodoCacheLogica and is distanciaNodosCacheLogica levels deep; actualizarNodos loads it and
 * prunes it. The presentation window is rooted at nodoCachePresentacion and is
 * distanciaNodosCachePresentacion levels deep; the count and lookup methods read it. All tree work
 * steers the tree's single shortcut cursor, so walks that must leave it in place bracket their
 * moves with pushNodeShortCutToStack and popNodeShortCutFromStack. Each walk is an iterative
 * depth-first pass: numHijoAVisitar is the next child index at the current node (0 meaning first
 * arrival), and bifurcaciones stacks the index to resume at in each ancestor. When a chosen
 * presentation window is not fully loaded, the logic root moves there: saveNodes writes the loaded
 * nodes, then the tree reloads, each step inside a Persistencia_2 connect/disconnect pair.
 */
package RalvaRio;

import Excepciones.BuscarNodoEnCacheException;

import Persistencia.Persistencia_2;

import java.util.ArrayList;

public class Cache {
    private ArbolDeEjecucion arbolDeEjecucion;
    private Persistencia_2 persistencia;
    /**
     * Levels of the presentation window, counting its root as level 1; at 0 or less
     * getNodesCountUsingCache returns 0 and getChildCountUsingCache reports every child
     * unfiltered.
     */
    private int distanciaNodosCachePresentacion;
    /**
     * Levels actualizarNodos keeps loaded from nodoCacheLogica down; the two setters keep it no
     * smaller than the presentation distance.
     */
    private int distanciaNodosCacheLogica;
    /**
     * -1 means no presentation node has been chosen; getProfundidadNodoUsingCache then returns 0.
     */
    private long nodoCachePresentacion = -1;
    /**
     * Stays -1 until moveNodoCacheLogica or setNodoCacheLogica assigns it.
     */
    private long nodoCacheLogica = -1;
    
    /**
     * Mutable defaults read only by the two-argument constructor, so changing them affects only
     * caches built afterwards.
     */
    public static int distanciaNodosCachePresentacionPredeterminada = 3;
    public static int distanciaNodosCacheLogicaPredeterminada = 3;
    
    public Cache(ArbolDeEjecucion arbolDeEjecucion, Persistencia_2 persistencia){
        this(arbolDeEjecucion, persistencia, distanciaNodosCachePresentacionPredeterminada, distanciaNodosCacheLogicaPredeterminada);
    }
    
    /**
     * Stores both distances exactly as given, without the cross-adjustment the setters apply, and
     * loads nothing; both cache nodes stay at -1.
     */
    public Cache(ArbolDeEjecucion arbolDeEjecucion, Persistencia_2 persistencia, int distanciaNodosCachePresentacion, int distanciaNodosCacheLogica) {
        this.arbolDeEjecucion = arbolDeEjecucion;
        this.persistencia = persistencia;
        this.distanciaNodosCachePresentacion = distanciaNodosCachePresentacion;
        this.distanciaNodosCacheLogica = distanciaNodosCacheLogica;
    }
				
    /**
     * Returns the presentation node's depth plus one, capped at the presentation distance: depth 5
     * with distance 3 gives min(6, 3) = 3, depth 0 gives 1. An unset node or a failing lookup
     * leaves 0. The cursor is left on the presentation node.
     */
    public int getProfundidadNodoUsingCache() {
        int profundidad = 0;
        
        if (nodoCachePresentacion!=-1) {
            try {
                arbolDeEjecucion.setNodeShortCut(nodoCachePresentacion);
                profundidad = arbolDeEjecucion.getNodeShortCutDepth() + 1;
            }
            catch(Exception e) {}
        }
        if (profundidad < distanciaNodosCachePresentacion)
            return profundidad;
        else
            return distanciaNodosCachePresentacion;
    }
    
    /**
     * Counts the nodes inside the presentation window, starting from its root.
     */
    public int getNodesCountUsingCache() {
        if (distanciaNodosCachePresentacion > 0)
            return getNumeroNodosUsingCache(nodoCachePresentacion);
        else
            return 0;
    }
    
    /**
     * Counts nodes from numNodo down to distanciaNodosCachePresentacion levels. With distance 3
     * and a start node that has two children, each with one child, the walk counts 1 + 2 + 2 = 5.
     * The grandchildren sit at distance 3 and are treated as leaves.
     */
    private int getNumeroNodosUsingCache(long numNodo) {
        int numHijos, numHijoAVisitar, distancia, numNodos, distanciaPresentacion;
        long numeroPadre;
        
        ArrayList<Integer> bifurcaciones = new ArrayList<>();
        // The sentinel at the bottom takes the pop made when the walk climbs out of the start
        // node, so remove never runs on an empty list.
        bifurcaciones.add(-1000);
        
        numNodos = 0;
        try {
            numeroPadre = -1;
            numHijoAVisitar = 0;
            distancia = 1;
            distanciaPresentacion = distanciaNodosCachePresentacion;
            
            // The cursor is pushed at the start node so the pop after the loop returns it there.
            arbolDeEjecucion.setNodeShortCut(numNodo);
            arbolDeEjecucion.pushNodeShortCutToStack();
            
            // Peeks at the parent's number and pops back to the start node. The walk ends when it
            // climbs back to that number, or when the cursor turns null if the start node has no
            // parent.
            arbolDeEjecucion.pushNodeShortCutToStack();
            arbolDeEjecucion.moveNodeShortCutToParent();
            if (!arbolDeEjecucion.isNodeShortCutNull()) {
                numeroPadre = arbolDeEjecucion.getNodeShortCutNodeNumber();
            }
            arbolDeEjecucion.popNodeShortCutFromStack();
            
            while (!arbolDeEjecucion.isNodeShortCutNull() && arbolDeEjecucion.getNodeShortCutNodeNumber() != numeroPadre) {
                // Nodes at the window's last level get no children, so the count stops at exactly
                // distanciaPresentacion levels. The declared child count decides branching, while
                // the moves go through real children.
                if (distancia < distanciaPresentacion) {
                    numHijos = arbolDeEjecucion.getNodeShortCutChildCount();
                }
                else {
                    numHijos = 0;
                }
                // A node is counted on first arrival (index 0) or as a leaf. On returning from a
                // child the index is above 0, so no node is counted twice.
                if (numHijos == 0 || numHijoAVisitar == 0) {
                    numNodos++;
                    if (numHijos == 0) {
                        arbolDeEjecucion.moveNodeShortCutToRealParent();
                        distancia--;
                        // Restores the resume index that the parent had stacked when the walk
                        // descended.
                        numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
                    }
                    else {
                        arbolDeEjecucion.moveNodeShortCutToRealChildren(0);
                        distancia++;
                        bifurcaciones.add(numHijoAVisitar + 1);
                        numHijoAVisitar = 0;
                    }
                }
                else {
                    // Every child is done, so climb back and resume the parent.
                    if (numHijoAVisitar == numHijos) {
                        arbolDeEjecucion.moveNodeShortCutToRealParent();
                        distancia--;
                        numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
                    }
                    else {
                        arbolDeEjecucion.moveNodeShortCutToRealChildren(numHijoAVisitar);
                        distancia++;
                        bifurcaciones.add(numHijoAVisitar + 1);
                        numHijoAVisitar = 0;
                    }
                }
            }
            arbolDeEjecucion.popNodeShortCutFromStack();
        }
        catch (Exception e) {
            arbolDeEjecucion.popNodeShortCutFromStack();
        }
        return numNodos;
    }
    
    /**
     * Leaves the cursor on numNodo, and lookup failures propagate to the caller. With a positive
     * distance, children are reported only when alcanzable accepts the node from the presentation
     * node with distance minus 2 (1 for distance 3); otherwise 0 is returned.
     */
    public int getChildCountUsingCache(long numNodo) throws Exception {
        arbolDeEjecucion.setNodeShortCut(numNodo);
        if (distanciaNodosCachePresentacion > 0) {
            if (arbolDeEjecucion.getNodeShortCutChildCount() > 0 && arbolDeEjecucion.alcanzable(nodoCachePresentacion, arbolDeEjecucion.getNodeShortCutNodeNumber(), distanciaNodosCachePresentacion-2)) {
                return arbolDeEjecucion.getNodeShortCutChildCount();
            }
            else {
                return 0;
            }
        }
        else {
            return arbolDeEjecucion.getNodeShortCutChildCount();
        }
    }
    
    /**
     * Same as setDistanciaNodosCachePresentacion.
     */
    public void setDistanciaNodosCache(int distancia) {
        setDistanciaNodosCachePresentacion(distancia);
    }
    
    public int getDistanciaNodosCachePresentacion() {
        return distanciaNodosCachePresentacion;
    }
   
    public long getNodoCachePresentacion() {
        return nodoCachePresentacion;
    }
    
    /**
     * Raising presentation above logic raises logic to match, which reloads the tree: presentation
     * 5 over logic 3 gives logic 5. Dropping presentation to 0 sets logic to the root depth
     * instead. Any other change leaves the loaded tree as it is.
     */
    public void setDistanciaNodosCachePresentacion(int distanciaNodosCachePresentacion) {
        this.distanciaNodosCachePresentacion = distanciaNodosCachePresentacion;
        if (distanciaNodosCacheLogica < this.distanciaNodosCachePresentacion) {
            setDistanciaNodosCacheLogica(distanciaNodosCachePresentacion);
        }
        else if (this.distanciaNodosCachePresentacion == 0) {
            setDistanciaNodosCacheLogica(arbolDeEjecucion.getRootDepth());
        }
    }
    
    public void setNodoCachePresentacion(long numNodo) {
        nodoCachePresentacion = numNodo;
    }
    
    /**
     * Climbs from the cursor's current node by at most distance minus 2 levels. With distance 4,
     * saltos goes 2 to 3 to 4, giving two climbs. The climb also stops once the node's depth
     * reaches the distance. At a node with no real parent, saltos still grows, so the loop always
     * ends.
     */
    public void setPresentationNodeCacheFromNodeShortCut() {
        int saltos = 2;
        
        // Muevo la cache varios niveles para arriba
        // sin superar la distancia de la cache de presentacion
        try {
            if (distanciaNodosCachePresentacion > 1) {
                while (!arbolDeEjecucion.isNodeShortCutNull()) {
                    // Fetches the node's information when it is missing, before its depth is read.
                    if (!arbolDeEjecucion.hasNodeShortCutInformation()) {
                        arbolDeEjecucion.getNodeShortCutInformationOnly();
                    }
                    if (arbolDeEjecucion.getNodeShortCutDepth() < distanciaNodosCachePresentacion && saltos < distanciaNodosCachePresentacion) {
                        saltos++;
                        if (arbolDeEjecucion.hasNodeShortCutRealParent()) {
                           arbolDeEjecucion.moveNodeShortCutToRealParent();
                        }
                    }
                    else {
                        break;
                    }
                }
            }
            // The node where the climb stopped becomes the presentation root. If its window is not
            // fully loaded, the logic cache moves there and reloads. Exceptions are swallowed and
            // leave whatever was set before the failure.
            setNodoCachePresentacion(arbolDeEjecucion.getNodeShortCutNodeNumber());
            if (!comprobarDisponibilidadDeNodosCacheDePresentacion()) {
                setNodoCacheLogicaFromNodoCachePresentacion();
            }
        }
        catch(Exception e) {}
    }
    
    /**
     * -1 means nothing is selected, and the presentation cache is left unchanged.
     */
    public void setPresentationNodeCacheFromSelected() {
        long numNodo = arbolDeEjecucion.getSelectedNodeNumber();
        if (numNodo != -1)
            setPresentationNodeCache(numNodo);
    }
    
    /**
     * Reads the tree's own getNodeCacheNumber, not the nodoCacheLogica field.
     */
    public void setPresentationNodeCacheFromLogicNodeCache() {
        long numNodo = arbolDeEjecucion.getNodeCacheNumber();
        if (numNodo != -1)
            setPresentationNodeCache(numNodo);
    }
    
    /**
     * Handles three cases. A node already in the presentation window only triggers a reload when
     * the window is incomplete. A loaded node becomes the start of a climb. An unloaded node
     * becomes the presentation root itself.
     */
    private void setPresentationNodeCache(long numNodo) {
        int saltos = 2;
        
        try {
            if (!hasPresentationCacheNode(numNodo)) {
                if (hasLogicCacheNode(numNodo)) {
                    // hasLogicCacheNode restores the cursor it found, so the cursor must be set to
                    // numNodo here.
                    arbolDeEjecucion.setNodeShortCut(numNodo);
                    if (distanciaNodosCachePresentacion > 1) {
                        // This first climb comes before the saltos-limited loop, so the climb can
                        // reach up to distance minus 1 levels. With distance 3, that is one step
                        // here plus one in the loop.
                        if (arbolDeEjecucion.hasNodeShortCutRealParent()) {
                           arbolDeEjecucion.moveNodeShortCutToRealParent();
                        }
                        while (!arbolDeEjecucion.isNodeShortCutNull()) {
                            if (!arbolDeEjecucion.hasNodeShortCutInformation()) {
                                arbolDeEjecucion.getNodeShortCutInformationOnly();
                            }
                            if (arbolDeEjecucion.getNodeShortCutDepth() < distanciaNodosCachePresentacion && saltos < distanciaNodosCachePresentacion) {
                                saltos++;
                                if (arbolDeEjecucion.hasNodeShortCutRealParent()) {
                                   arbolDeEjecucion.moveNodeShortCutToRealParent();
                                }
                            }
                            else {
                                break;
                            }
                        }
                    }
                    setNodoCachePresentacion(arbolDeEjecucion.getNodeShortCutNodeNumber());
                    if (!comprobarDisponibilidadDeNodosCacheDePresentacion()) {
                        setNodoCacheLogicaFromNodoCachePresentacion();
                    }
                }
                else {
                    // The node is not loaded, so it becomes the presentation root and the logic
                    // cache moves onto it, loading the window around it.
                    setNodoCachePresentacion(numNodo);
                    setNodoCacheLogicaFromNodoCachePresentacion();
                }
            }
            else {
                // The presentation root is kept; the tree reloads only when
                // comprobarDisponibilidadDeNodosCacheDePresentacion finds gaps.
                if (!comprobarDisponibilidadDeNodosCacheDePresentacion()) {
                    setNodoCacheLogicaFromNodoCachePresentacion();
                }
            }
        }
        catch(Exception e) {}
    }

    public int getDistanciaNodosCacheLogica() {
        return distanciaNodosCacheLogica;
    }
    
    public long getNodoCacheLogica() {
        return nodoCacheLogica;
    }
    
    /**
     * Lowers the presentation distance when it would exceed the new logic distance, then always
     * reloads. Logic 2 with presentation 3 leaves both at 2 before the reload.
     */
    public void setDistanciaNodosCacheLogica(int distanciaNodosCacheLogica) {
        this.distanciaNodosCacheLogica = distanciaNodosCacheLogica;
        if (distanciaNodosCachePresentacion > this.distanciaNodosCacheLogica)
            setDistanciaNodosCachePresentacion(distanciaNodosCacheLogica);
        actualizarArbolDesdeNodoCacheLogica();
    }
    
    private void setNodoCacheLogicaFromNodoCachePresentacion() {
        moveNodoCacheLogica(nodoCachePresentacion);
    }
    
    /**
     * Saving comes before the move, because actualizarNodos detaches and prunes nodes outside the
     * new window; the loaded tree is then rebuilt from the new root.
     */
    public void moveNodoCacheLogica(long nodo) {
        saveNodes(nodo);
        nodoCacheLogica = nodo;
        actualizarArbolDesdeNodoCacheLogica();
    }
    
    /**
     * Unlike moveNodoCacheLogica, this points both caches at nodo without reloading the tree.
     */
    public void setNodoCacheLogica(long nodo) {
        saveNodes(nodo);
        nodoCacheLogica = nodo;
        
        // La cache de presentacion pasa a ser la misma que la logica
        nodoCachePresentacion = nodo;
    }
    
    /**
     * Searches from wherever the cursor stands and leaves it on the node found, or where the
     * search stopped, so callers push the cursor first. The search relies on each subtree's
     * numbers forming the block from its number to its number plus getNodeShortCutNodesCount.
     */
    private boolean setNodeShortCutInLogicCache(long nodeNumberToFound) throws BuscarNodoEnCacheException {
        int numHijos;
                
        if (nodeNumberToFound < 0) {
            return false;
        }
        try {
            while (!arbolDeEjecucion.isNodeShortCutNull() && arbolDeEjecucion.getNodeShortCutNodeNumber() != nodeNumberToFound) {
                // Node 10 with a count of 5 covers 10 to 14. For target 12, child 11 (count 1) is
                // left, and child 12 (count 3) matches, ending the loop.
                if (nodeNumberToFound >= arbolDeEjecucion.getNodeShortCutNodeNumber() && nodeNumberToFound < arbolDeEjecucion.getNodeShortCutNodeNumber() + arbolDeEjecucion.getNodeShortCutNodesCount()) {
                    numHijos = arbolDeEjecucion.getNodeShortCutRealChildCount();
                    int i;
                    for (i = 0; i < numHijos; i++) {
                        arbolDeEjecucion.moveNodeShortCutToRealChildren(i);
                        if (nodeNumberToFound >= arbolDeEjecucion.getNodeShortCutNodeNumber() && nodeNumberToFound < arbolDeEjecucion.getNodeShortCutNodeNumber() + arbolDeEjecucion.getNodeShortCutNodesCount())
                            break;
                        else
                            arbolDeEjecucion.moveNodeShortCutToRealParent();
                    }
                    // No loaded child holds the number: the node is not loaded
                    if (i == numHijos)
                        return false;
                }
                else {
                    // A target outside the current block can only be in an ancestor's block; at
                    // the top with no parent, the node is not loaded.
                    if (arbolDeEjecucion.hasNodeShortCutRealParent())
                        arbolDeEjecucion.moveNodeShortCutToRealParent();
                    else
                        return false;
                }
            }
            if (arbolDeEjecucion.getNodeShortCutNodeNumber() == nodeNumberToFound) {
                return true;
            }
            else {
                return false;
            }
        }
        catch(Exception e) {
            // Any failure while moving the cursor is reported as BuscarNodoEnCacheException naming
            // the target.
            throw new BuscarNodoEnCacheException("Error al buscar el nodo " + nodeNumberToFound + " en la cache");
        }
    }
    
    /**
     * Searches the whole loaded tree for the number and restores the cursor on every path.
     * Failures count as not found.
     */
    public boolean hasLogicCacheNode(long node) {
        int numHijos, numHijoAVisitar;
        ArrayList<Integer> bifurcaciones;
        
        bifurcaciones = new ArrayList<>();
        bifurcaciones.add(-1000);
        
        arbolDeEjecucion.pushNodeShortCutToStack();
        try {
            numHijoAVisitar = 0;
            
            // Climbs to the top first, so the result does not depend on where the cursor started.
            while (arbolDeEjecucion.hasNodeShortCutRealParent()) {
                arbolDeEjecucion.moveNodeShortCutToRealParent();
            }
                        
            while(!arbolDeEjecucion.isNodeShortCutNull()) {
                numHijos = arbolDeEjecucion.getNodeShortCutRealChildCount();
             
                if (numHijos == 0 || numHijoAVisitar == 0) {
                    // The number is compared only on first arrival, so each node is checked once.
                    if (arbolDeEjecucion.getNodeShortCutNodeNumber() == node) {
                        arbolDeEjecucion.popNodeShortCutFromStack();
                        return true;
                    }
                    if (numHijos == 0) {
                        if (arbolDeEjecucion.hasNodeShortCutRealParent()) {
                            arbolDeEjecucion.moveNodeShortCutToRealParent();
                            numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
                        }
                        else {
                            // A top node with nothing left to visit ends the walk here, instead of
                            // climbing to null.
                            break;
                        }
                    }
                    else {
                        arbolDeEjecucion.moveNodeShortCutToRealChildren(0);
                        bifurcaciones.add(numHijoAVisitar + 1);
                        numHijoAVisitar = 0;
                    }
                }
                else {
                    if (numHijoAVisitar == numHijos) {
                        if (arbolDeEjecucion.hasNodeShortCutRealParent()) {
                            arbolDeEjecucion.moveNodeShortCutToRealParent();
                            numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
                        }
                        else {
                            break;
                        }
                    }
                    else {
                        arbolDeEjecucion.moveNodeShortCutToRealChildren(numHijoAVisitar);
                        bifurcaciones.add(numHijoAVisitar + 1);
                        numHijoAVisitar = 0;
                    }
                }
            }
        }
        catch (Exception e) {
            
        }
        // Covers the not-found and exception paths; the found path pops before returning.
        arbolDeEjecucion.popNodeShortCutFromStack();
        return false;
    }

    /**
     * Reports whether node lies within distanciaNodosCachePresentacion levels of the presentation
     * root, searching only loaded children. Returns false when the root is -1 or is not loaded.
     */
    public boolean hasPresentationCacheNode(long node) {
        int numHijos, numHijoAVisitar, distancia, distanciaPresentacion;
        long numeroPadre;
        ArrayList<Integer> bifurcaciones;
        
        bifurcaciones = new ArrayList<>();
        bifurcaciones.add(-1000);
        
        arbolDeEjecucion.pushNodeShortCutToStack();
        try {
            numHijoAVisitar = 0;
            numeroPadre = -1;
            distancia = 1;
            distanciaPresentacion = distanciaNodosCachePresentacion;
            // The root is looked up from the cursor's current position.
            if (setNodeShortCutInLogicCache(nodoCachePresentacion)) {
                // The father's number marks the end; the walk stops on climbing back to it, or
                // when the cursor turns null above a top node.
                numeroPadre = arbolDeEjecucion.getNodeShortCutFatherNumber();
                while (!arbolDeEjecucion.isNodeShortCutNull() && arbolDeEjecucion.getNodeShortCutNodeNumber() != numeroPadre) {
                    if (distancia < distanciaPresentacion) {
                        numHijos = arbolDeEjecucion.getNodeShortCutRealChildCount();
                    }
                    else {
                        numHijos = 0;
                    }
                    if (numHijos == 0 || numHijoAVisitar == 0) {
                        if (arbolDeEjecucion.getNodeShortCutNodeNumber() == node) {
                            arbolDeEjecucion.popNodeShortCutFromStack();
                            return true;
                        }
                        if (numHijos == 0) {
                            arbolDeEjecucion.moveNodeShortCutToRealParent();
                            distancia--;
                            numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
                        }
                        else {
                            arbolDeEjecucion.moveNodeShortCutToRealChildren(0);
                            distancia++;
                            bifurcaciones.add(numHijoAVisitar + 1);
                            numHijoAVisitar = 0;
                        }
                    }
                    else {
                        if (numHijoAVisitar == numHijos) {
                            arbolDeEjecucion.moveNodeShortCutToRealParent();
                            distancia--;
                            numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
                        }
                        else {
                            arbolDeEjecucion.moveNodeShortCutToRealChildren(numHijoAVisitar);
                            distancia++;
                            bifurcaciones.add(numHijoAVisitar + 1);
                            numHijoAVisitar = 0;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            
        }
        arbolDeEjecucion.popNodeShortCutFromStack();
        return false;
    }
    
    /**
     * True only if every node in the presentation window has its information loaded, and every
     * node that declares children has them loaded as real children. An unfound root or any
     * exception gives false.
     */
    private boolean comprobarDisponibilidadDeNodosCacheDePresentacion() {
        int numHijos, numHijoAVisitar, distancia, distanciaPresentacion;
        long numeroPadre;
        boolean disponible = true;
        
        ArrayList<Integer> bifurcaciones = new ArrayList<>();
        bifurcaciones.add(-1000);
        
        try {
            numeroPadre = -1;
            numHijoAVisitar = 0;
            distancia = 1;
            distanciaPresentacion = distanciaNodosCachePresentacion;
            
            arbolDeEjecucion.pushNodeShortCutToStack();
            
            if (setNodeShortCutInLogicCache(nodoCachePresentacion)) {
                numeroPadre = arbolDeEjecucion.getNodeShortCutFatherNumber();
                while (!arbolDeEjecucion.isNodeShortCutNull() && arbolDeEjecucion.getNodeShortCutNodeNumber() != numeroPadre) {
                    if (distancia < distanciaPresentacion) {
                        // The declared count is compared against the real count checked below,
                        // which exposes nodes whose children were never loaded.
                        numHijos = arbolDeEjecucion.getNodeShortCutChildCount();
                    }
                    else {
                        numHijos = 0;
                    }
                    if (numHijos == 0 || numHijoAVisitar == 0) {
                        // A node lacking its information makes the window unavailable.
                        if (!arbolDeEjecucion.hasNodeShortCutInformation()) {
                            disponible = false;
                            break;
                        }

                        if (numHijos == 0) {
                            arbolDeEjecucion.moveNodeShortCutToRealParent();
                            distancia--;
                            numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
                        }
                        else {
                            // The node declares children but none are loaded.
                            if (arbolDeEjecucion.getNodeShortCutRealChildCount() == 0) {
                                disponible = false;
                                break;
                            }
                            else {
                                arbolDeEjecucion.moveNodeShortCutToRealChildren(0);
                                distancia++;
                                bifurcaciones.add(numHijoAVisitar + 1);
                                numHijoAVisitar = 0;
                            }
                        }
                    }
                    else {
                        if (numHijoAVisitar == numHijos) {
                            arbolDeEjecucion.moveNodeShortCutToRealParent();
                            distancia--;
                            numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
                        }
                        else {
                            if (arbolDeEjecucion.getNodeShortCutRealChildCount() == 0) {
                                disponible = false;
                                break;
                            }
                            else {
                                arbolDeEjecucion.moveNodeShortCutToRealChildren(numHijoAVisitar);
                                distancia++;
                                bifurcaciones.add(numHijoAVisitar + 1);
                                numHijoAVisitar = 0;
                            }
                        }
                    }
                }
            }
            else {
                disponible = false;
            }
            arbolDeEjecucion.popNodeShortCutFromStack();
        }
        catch (Exception e) {
            // Restores the cursor and reports the window unavailable.
            arbolDeEjecucion.popNodeShortCutFromStack();
            disponible = false;
        }
        return disponible;
    }
    
    private void actualizarArbolDesdeNodoCacheLogica() {
        actualizarNodos(nodoCacheLogica);
    }
    
    /**
     * Rebuilds the loaded tree as the window of distanciaNodosCacheLogica levels under nodo. It
     * creates and loads missing nodes and removes loaded ones deeper down. The catch swallows
     * failures, so the connection is always closed at the end.
     */
    private void actualizarNodos(long nodo) {
        int numHijoAVisitar, distancia, distanciaLogica;
        ArrayList<Long> numeroNodosHijos;
        ArrayList<Integer> bifurcaciones;

        bifurcaciones = new ArrayList<>();
        bifurcaciones.add(-1000);
        
        persistencia.connectBBDD();
        try {
            numHijoAVisitar = 0;
            distancia = 1;
            distanciaLogica = distanciaNodosCacheLogica;
            arbolDeEjecucion.setNodeShortCut(nodo);
            arbolDeEjecucion.pushNodeShortCutToStack();
            // Cuts nodo from its parent in both directions. The do-while below ends when the
            // cursor has no real parent, so this cut makes the walk stop back at nodo.
            if (arbolDeEjecucion.hasNodeShortCutRealParent()) {
                arbolDeEjecucion.moveNodeShortCutToRealParent();
                arbolDeEjecucion.removeNodeShortCutChildReference();
            }
            arbolDeEjecucion.popNodeShortCutFromStack();
            arbolDeEjecucion.removeNodeShortCutFatherReference();
            
            arbolDeEjecucion.pushNodeShortCutToStack();
            do {
                // With distance 3, nodo, its children and its grandchildren are kept; the
                // grandchildren get an empty list and so are treated as leaves.
                if (distancia < distanciaLogica) {
                    numeroNodosHijos = arbolDeEjecucion.getNodeShortCutChildNumber();
                }
                else {
                    numeroNodosHijos = new ArrayList<>();
                }

                if (numeroNodosHijos.size() > 0) {
                    // Real children are created only when none exist, so an already loaded level
                    // is reused as it is.
                    if (arbolDeEjecucion.getNodeShortCutRealChildCount() == 0) {
                        for (long numeroHijo : numeroNodosHijos) {
                            arbolDeEjecucion.createNodeShortCutChildren(numeroHijo);
                        }
                    }
                    // numHijoAVisitar is 0 at every pass, so this always enters the first child;
                    // later siblings are reached from the climb loop below.
                    arbolDeEjecucion.moveNodeShortCutToRealChildren(numHijoAVisitar);
                    bifurcaciones.add(numHijoAVisitar + 1);
                    numHijoAVisitar = 0;
                    if (!arbolDeEjecucion.hasNodeShortCutInformation()) {
                        arbolDeEjecucion.getNodeShortCutInformation();
                    }
                    distancia++;
                }
                else {
                    // Leaf or window edge: loaded children are dropped, so the tree never extends
                    // past the window. Removing from the highest index down keeps each index
                    // valid.
                    if (arbolDeEjecucion.getNodeShortCutRealChildCount() > 0) {
                        for (int i = arbolDeEjecucion.getNodeShortCutRealChildCount()-1; i >= 0; i--) {
                            arbolDeEjecucion.removeNodeShortCutChildReference(i);
                        }
                    }
                    // Climbs until an ancestor still has an unvisited declared child, then steps
                    // into that child, which was created on the earlier descent.
                    while (arbolDeEjecucion.hasNodeShortCutRealParent()) {
                        arbolDeEjecucion.moveNodeShortCutToRealParent();
                        numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
                        numeroNodosHijos = arbolDeEjecucion.getNodeShortCutChildNumber();
                        if (numeroNodosHijos.size() > numHijoAVisitar) {
                            arbolDeEjecucion.moveNodeShortCutToRealChildren(numHijoAVisitar);
                            bifurcaciones.add(numHijoAVisitar + 1);
                            numHijoAVisitar = 0;
                            if (!arbolDeEjecucion.hasNodeShortCutInformation()) {
                                arbolDeEjecucion.getNodeShortCutInformation();
                            }
                            break;
                        }
                        else {
                            // Only a climb with no sideways step lowers the depth; moving up then
                            // into a sibling keeps it.
                            distancia--;
                        }
                    }
                }
            } while (arbolDeEjecucion.hasNodeShortCutRealParent());
            arbolDeEjecucion.popNodeShortCutFromStack();
        }
        catch(Exception e) {
            arbolDeEjecucion.popNodeShortCutFromStack();
        }
        persistencia.disconnectBBDD();
    }
    
    /**
     * Saves the information of each loaded node reachable from the tree's node cache, skipping any
     * child numbered nodoNoActualizar together with its subtree. Nothing is saved if the start
     * node is that number. The cursor is restored, and the connection is closed even when the walk
     * fails.
     */
    public void saveNodes(long nodoNoActualizar) {
        int numHijos, numHijoAVisitar;
        ArrayList<Integer> bifurcaciones;

        bifurcaciones = new ArrayList<>();
        bifurcaciones.add(-1000);
        
        persistencia.connectBBDD();
        try {
            numHijoAVisitar = 0;
            arbolDeEjecucion.pushNodeShortCutToStack();
            arbolDeEjecucion.setNodeShortCutFromNodeCache();
            if (arbolDeEjecucion.getNodeShortCutNodeNumber() != nodoNoActualizar) {
                while (!arbolDeEjecucion.isNodeShortCutNull()) {
                    numHijos = arbolDeEjecucion.getNodeShortCutRealChildCount();
                    if(numHijos == 0 || numHijoAVisitar == 0) {
                        // Each node is saved once, on first arrival.
                        arbolDeEjecucion.saveNodeShortCutInformation();
                        if (numHijos == 0) {
                            arbolDeEjecucion.moveNodeShortCutToRealParent();
                            numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
                        }
                        else {
                            // Only the next child in order is compared. A match is passed over by
                            // moving on to the following index, in the next pass, which climbs
                            // when the match was the last child.
                            if (numHijos > numHijoAVisitar && arbolDeEjecucion.getNodeShortCutChildNumber(numHijoAVisitar) == nodoNoActualizar) {
                               numHijoAVisitar++;
                               continue;
                            }
                            arbolDeEjecucion.moveNodeShortCutToRealChildren(numHijoAVisitar);
                            bifurcaciones.add(numHijoAVisitar + 1);
                            numHijoAVisitar = 0;
                        }
                    }
                    else {
                        if (numHijoAVisitar == numHijos) {
                            arbolDeEjecucion.moveNodeShortCutToRealParent();
                            numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
                        }
                        else {
                            // Same skip as on first arrival, applied when the walk resumes at a
                            // later child index.
                            if (numHijos > numHijoAVisitar && arbolDeEjecucion.getNodeShortCutChildNumber(numHijoAVisitar) == nodoNoActualizar) {
                               numHijoAVisitar++;
                               continue;
                            }
                            arbolDeEjecucion.moveNodeShortCutToRealChildren(numHijoAVisitar);
                            bifurcaciones.add(numHijoAVisitar + 1);
                            numHijoAVisitar = 0;
                        }
                    }
                }
            }
            arbolDeEjecucion.popNodeShortCutFromStack();
        }
        catch(Exception e) {
            arbolDeEjecucion.popNodeShortCutFromStack();
        }
        persistencia.disconnectBBDD();
    }
}
