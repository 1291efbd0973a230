package Estrategias;

import RalvaRio.ArbolDeEjecucion;
import RalvaRio.Method;

import java.util.ArrayList;

/**
 * Clase que permite hacer la búsqueda del nodo con mayor valor de la división utilizando la fórmula del
 * Shapiro
 */
public class DivideQueryShapiro extends Estrategia {
    /**
     * longitud original del arrayAuxiliar
     */
    private int longitudOriginalArrayAuxiliar;

    /**
     * constructora por defecto del DivideQueryShapiro
     *
     * @param arbolDeEjecucion árbol de ejecución en el que se va a buscar el siguiente nodo
     */
    public DivideQueryShapiro(ArbolDeEjecucion arbolDeEjecucion) {
        super(arbolDeEjecucion);
    }

    /**
     * Picks the next node from the subtree of the nearest erroneous ancestor of the selected node,
     * using undebugged node counts. Returns -1 through funcionRetorno when nothing qualifies. The
     * array and the stack end as they were on entry.
     */
    @Override
    public long nextNode() throws Exception {
        // Marks where this call's array entries begin. Everything from here on is deleted before
        // returning.
        this.longitudOriginalArrayAuxiliar = this.arbolDeEjecucion.getNodeArraySize();

        // Situarse en el primer nodo con error subiendo desde el nodo seleccionado
        this.situarseEnPrimerNodoSuperiorConError();

        // Guardar el nodo actual
        this.arbolDeEjecucion.pushNodeShortCutToArray();

        if (this.arbolDeEjecucion.hasNodeShortCutParent()) {

            // Ir al padre
            this.arbolDeEjecucion.moveNodeShortCutToParent();
        }

        // Las transiciones lanzadas desde este punto incluirán la del padre del nodo seleccionado
        this.arbolDeEjecucion.pushNodeShortCutToStack();

        // Volver al nodo guardado
        this.arbolDeEjecucion.getNodeShortCutFromArray(this.arbolDeEjecucion.getNodeArraySize() - 1);
        // The node was parked in the array while its parent was pushed on the stack. Deleting it
        // restores the saved length. At the root, the stack entry is the node itself.
        this.arbolDeEjecucion.deleteNodeShortCutFromArray(this.arbolDeEjecucion.getNodeArraySize() - 1);

        // Obtiene el valor ideal: la mitad del número de nodos sin depurar
        int mitad = this.arbolDeEjecucion.calculateNodeShortCutNodesCountNotDebugged() / 2;

        // Integer halving: 0 or 1 undebugged nodes give 0. An erroneous child found during the
        // walk supplies its own half instead.
        mitad = this.guardarPosiblesNodosEnArray(mitad);

        // Seleccionar el mejor nodo del arrayAuxiliar
        int numeroNodoMasProximoActual = -1;
        // Remains -1 unless some candidate is chosen.
        long numeroNodo = -1;
        int tamanioActual;

        if (mitad != 0) // si mitad tiene algún valor establecido pasa a hacer la búsqueda
        {
            int mejorDiferencia = mitad;
            tamanioActual = this.arbolDeEjecucion.getNodeArraySize();

            for (int i = this.longitudOriginalArrayAuxiliar; i < tamanioActual; i++) {
                this.arbolDeEjecucion.getNodeShortCutFromArray(i);
                int numeroNodos = this.arbolDeEjecucion.calculateNodeShortCutNodesCountNotDebugged();

                // si la diferencia con la mitad es menor que la de la opción anterior, lo sustituye
                if (mitad - numeroNodos < mejorDiferencia) {
                    // The difference is signed, so larger counts always win. With mitad 5, counts
                    // 3 and 8 give 2 and -3, and 8 is kept. The largest count above 0 is chosen,
                    // the earlier entry on ties, and a count of 0 never qualifies.
                    mejorDiferencia = mitad - numeroNodos;
                    numeroNodoMasProximoActual = i;
                }
            }
        }
        else {
            // The current node is checked for null before being used as the fallback candidate.
            if (!this.arbolDeEjecucion.isNodeShortCutNull() && !this.arbolDeEjecucion.getNodeShortCutDebugged()){
                this.arbolDeEjecucion.pushNodeShortCutToArray();
                numeroNodoMasProximoActual = this.longitudOriginalArrayAuxiliar;
            }
        }

        if (numeroNodoMasProximoActual != -1) {
            this.arbolDeEjecucion.getNodeShortCutFromArray(numeroNodoMasProximoActual);
            numeroNodo = this.arbolDeEjecucion.getNodeShortCutNodeNumber();
        }

        // Restaurar el árbol original
        this.resetearArrayAuxiliar();
        // Balances the push made before the search.
        this.arbolDeEjecucion.popNodeShortCutFromStack();        // se descarta la transición lanzada hasta el nodo actual

        return this.funcionRetorno(numeroNodo, this.dontknowProblem, this.hayError);
    }

    /**
     * Método que sitúa el atajo en el nodo seleccionado y asciende por el árbol hasta encontrar
     * el primer nodo en estado de error (marcando que hay error) o hasta llegar a la raíz.
     */
    private void situarseEnPrimerNodoSuperiorConError() {
        try {
            // An exception leaves the shortcut where the climb stopped. hayError is set only on a
            // node in state 2.
            this.arbolDeEjecucion.setNodeShortCutFromSelected();
            while (true) {
                // Estado 2: nodo con error, detenerse
                if (this.arbolDeEjecucion.getNodeShortCutState() == Method.WRONG) {
                    this.hayError();
                    break;
                }
                if (!this.arbolDeEjecucion.hasNodeShortCutParent()) {
                    break;
                }
                this.arbolDeEjecucion.moveNodeShortCutToParent();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Método que recorre el subárbol del nodo actual y guarda en el array auxiliar los nodos candidatos
     * a ser preguntados. Si encuentra un hijo con error, reinicia la búsqueda desde él.
     *
     * @param mitad mitad del número de nodos sin depurar
     * @return la mitad del número de nodos sin depurar, actualizada si se encontró un hijo con error
     */
    private int guardarPosiblesNodosEnArray(int mitad) {
        // Child indices to resume at, one per level descended. The bottom -1000 is what the final
        // climb out of the start node removes.
        ArrayList<Integer> padres = new ArrayList<>();
        padres.add(-1000);
        try {
            long padreDelNodoAMirar = -1;
            int indexHijo = 0;
            // One push is popped after reading the parent's number. The other is discarded on
            // return, on both the normal and the exception path.
            this.arbolDeEjecucion.pushNodeShortCutToStack();
            this.arbolDeEjecucion.pushNodeShortCutToStack();
            this.arbolDeEjecucion.moveNodeShortCutToParent();
            if (!this.arbolDeEjecucion.isNodeShortCutNull()) {
                // The walk ends on reaching this number, keeping it within the start node's
                // subtree. It stays -1 at the root.
                padreDelNodoAMirar = this.arbolDeEjecucion.getNodeShortCutNodeNumber();
            }
            this.arbolDeEjecucion.popNodeShortCutFromStack();

            // mientras quede por valorar algún nodo
            while (!this.arbolDeEjecucion.isNodeShortCutNull() && this.arbolDeEjecucion.getNodeShortCutNodeNumber() != padreDelNodoAMirar) {
                int stado = 0;
                // Si el número de nodos sin depurar bajo éste es mayor a la mitad y el número de nodos sin depurar es diferente de 0
                if (this.arbolDeEjecucion.calculateNodeShortCutNodesCountNotDebugged() > mitad &&
                        this.arbolDeEjecucion.getNodeShortCutNodesCountNotDebugged() != 0) {
                    // Calcular el número de hijos
                    int childCount = this.arbolDeEjecucion.getNodeShortCutChildCount();
                    int i = 0;
                    // recorrer todos los hijos
                    for (; i < childCount; i++) {
                        // obtener el nodo actual
                        this.arbolDeEjecucion.moveNodeShortCutToChildren(i);
                        // obtener su estado
                        stado = this.arbolDeEjecucion.getNodeShortCutState();
                        // si el nodo no erroneo
                        if (stado != Method.WRONG) {
                            // volver al nodo anterior a la comprobación y comprobar el siguiente hijo
                            this.arbolDeEjecucion.moveNodeShortCutToParent();
                        } else {
                            // si el nodo es erroneo se hace que se sitúe en su padre para obtener el identificador
                            // del nodo y luego se sitúa en el hijo
                            this.arbolDeEjecucion.moveNodeShortCutToParent();
                            // The walk now covers only the erroneous child's subtree: new stop
                            // marker, new half, and an emptied candidate list.
                            padreDelNodoAMirar = this.arbolDeEjecucion.getNodeShortCutNodeNumber();
                            this.arbolDeEjecucion.moveNodeShortCutToChildren(i);
                            // actualiza mitad, limpia el array auxiliar e introduce el nodo erroneo en el mismo
                            mitad = this.arbolDeEjecucion.calculateNodeShortCutNodesCountNotDebugged() / 2;
                            this.resetearArrayAuxiliar();
                            this.arbolDeEjecucion.pushNodeShortCutToArray();
                            // se descarta la transición lanzada hasta el nodo actual
                            this.arbolDeEjecucion.popNodeShortCutFromStack();
                            // se recupera del array el nodo erroneo
                            this.arbolDeEjecucion.getNodeShortCutFromArray(this.arbolDeEjecucion.getNodeArraySize() - 1);
                            // The child is kept in the array across the stack pop, then restored
                            // and removed, so the next push points the stack at the child.
                            this.arbolDeEjecucion.deleteNodeShortCutFromArray(this.arbolDeEjecucion.getNodeArraySize() - 1);
                            // guardar la ubicación del nuevo nodo
                            this.arbolDeEjecucion.pushNodeShortCutToStack();
                            this.hayError();

                            break;
                        }
                    }
                    // si se ha encontrado un hijo con error
                    if (stado == Method.WRONG) {
                        // hayError was already set when the child was found. The loop resumes at
                        // that child.
                        continue;
                    }
                    // si hay hijos y ya se ha visitado alguno
                    if (childCount != 0 && indexHijo != 0) {
                        // Todos los hijos visitados: volver al padre
                        if (indexHijo == childCount) {
                            this.arbolDeEjecucion.moveNodeShortCutToParent();
                            // Restores the next sibling index at the parent. Reaching childCount
                            // means all children are done, and the walk climbs again.
                            indexHijo = padres.remove(padres.size() - 1);
                        }
                        // Visitar el siguiente hijo
                        else {
                            this.arbolDeEjecucion.moveNodeShortCutToChildren(indexHijo);
                            padres.add(indexHijo + 1);
                            indexHijo = 0;
                        }
                    }
                    else {
                        // Si no hay hijos lo guarda en el array y se sitúa en el padre
                        if (childCount == 0) {
                            // Only childless nodes are stored in this branch. A node with children
                            // whose count exceeds the half is never itself a candidate.
                            this.arbolDeEjecucion.pushNodeShortCutToArray();
                            this.arbolDeEjecucion.moveNodeShortCutToParent();
                            indexHijo = padres.remove(padres.size() - 1);
                        }
                        // si hay hijos, pero no ha recorrido el primero se sitúa en él
                        else {
                            this.arbolDeEjecucion.moveNodeShortCutToChildren(0);
                            padres.add(indexHijo + 1);
                            indexHijo = 0;
                        }
                    }
                } else {
                    // Si quedan nodos sin depurar se guarda en el array
                    if (this.arbolDeEjecucion.getNodeShortCutNodesCountNotDebugged() != 0) {
                        // Nodes whose count does not exceed the half are stored, and their subtree
                        // is skipped.
                        this.arbolDeEjecucion.pushNodeShortCutToArray();
                    } else {
                        // Problema de "no se" (estado 3)
                        if (this.arbolDeEjecucion.getNodeShortCutState() == Method.DONTKNOW) {
                            // Nothing left undebugged plus state 3 sets the "no se" flag passed to
                            // funcionRetorno.
                            this.dontknowProblem();
                        }
                    }
                    // Ir al padre
                    this.arbolDeEjecucion.moveNodeShortCutToParent();
                    indexHijo = padres.remove(padres.size() - 1);
                }
            }
            this.arbolDeEjecucion.popNodeShortCutFromStack();        // se descarta la transición lanzada hasta el nodo actual
            return mitad;
        } catch (Exception ex) {
            this.arbolDeEjecucion.popNodeShortCutFromStack();        // se descarta la transición lanzada hasta el nodo actual
            return mitad;
        }
    }

    /**
     * Método que limpia el array auxiliar para poder trabajar con él
     */
    private void resetearArrayAuxiliar() {
        // Deletes backwards down to the saved length, keeping the pending indices valid.
        for (int i = this.arbolDeEjecucion.getNodeArraySize() - 1; i >= this.longitudOriginalArrayAuxiliar; i--) {
            this.arbolDeEjecucion.deleteNodeShortCutFromArray(i);
        }
    }

}
