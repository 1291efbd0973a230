package Estrategias;

import RalvaRio.ArbolDeEjecucion;
import RalvaRio.Method;

import java.util.ArrayList;

/**
 * Same search as by rules, but measured in undebugged nodes. The candidate whose undebugged node
 * count is closest to half that of the nearest erroneous ancestor of the selected node is
 * returned, or -1 when none qualifies.
 */
public class DivideQueryHirunkitti extends Estrategia {
    private int longitudOriginalArrayAuxiliar;

    /**
     * constructora por defecto del DivideQueryHirunkitti
     *
     * @param arbolDeEjecucion árbol de ejecución en el que se va a buscar el siguiente nodo
     */
    public DivideQueryHirunkitti(ArbolDeEjecucion arbolDeEjecucion) {
        super(arbolDeEjecucion);
    }

    @Override
    public long nextNode() throws Exception {
        // Only entries from this length on are added, read or deleted by this call. The caller's
        // earlier entries keep their positions.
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
        // The node was parked in the array only while its parent was pushed on the stack. Removing
        // it restores the saved array length. At the root, the stack entry is the node itself.
        this.arbolDeEjecucion.deleteNodeShortCutFromArray(this.arbolDeEjecucion.getNodeArraySize() - 1);


        // Obtiene el valor ideal: la mitad del número de nodos sin depurar
        int mitad = this.arbolDeEjecucion.calculateNodeShortCutNodesCountNotDebugged() / 2;

        // Integer halving: 9 undebugged nodes give 4, and 0 or 1 give 0. If an erroneous child
        // restarted the walk, its half replaces this value.
        mitad = this.guardarPosiblesNodosEnArray(mitad);

        // Seleccionar el mejor nodo del arrayAuxiliar
        int numeroNodoMasProximoActual = -1;
        // Remains -1 when no candidate is chosen, and that is the value returned.
        long numeroNodo = -1;
        int tamanioActual;

        if (mitad != 0) // si mitad tiene algún valor establecido pasa a hacer la búsqueda
        {
            // A candidate must be strictly closer than mitad. With mitad 3, only counts 1 to 5
            // qualify, and ties keep the earlier array entry.
            int mejorDiferencia = mitad;
            tamanioActual = this.arbolDeEjecucion.getNodeArraySize();

            for (int i = this.longitudOriginalArrayAuxiliar; i < tamanioActual; i++) {
                this.arbolDeEjecucion.getNodeShortCutFromArray(i);
                int numeroNodos = this.arbolDeEjecucion.calculateNodeShortCutNodesCountNotDebugged();

                // si está más próximo que otra opción anterior, lo sustituye
                if (Math.abs(mitad - numeroNodos) < mejorDiferencia)    // si hay una opción mejor
                {
                    mejorDiferencia = Math.abs(mitad - numeroNodos);
                    numeroNodoMasProximoActual = i;
                }
            }
        }
        else if (!this.arbolDeEjecucion.getNodeShortCutDebugged())
        {
            // When the half is 0, the current node is the only possible answer, and only if it is
            // not yet debugged.
            this.arbolDeEjecucion.pushNodeShortCutToArray();
            numeroNodoMasProximoActual = this.longitudOriginalArrayAuxiliar;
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
            // An exception stops the climb in place. hayError is raised only on reaching a node in
            // state 2.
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
        // Child index to resume at for each level descended. The bottom -1000 is consumed by the
        // final climb out of the start node.
        ArrayList<Integer> padres = new ArrayList<Integer>();
        padres.add(-1000);
        try {
            long padreDelNodoAMirar = -1;
            int indexHijo = 0;
            // One push is popped right after reading the parent's number. The other is discarded
            // on return, whether the method ends normally or by exception.
            this.arbolDeEjecucion.pushNodeShortCutToStack();
            this.arbolDeEjecucion.pushNodeShortCutToStack();
            this.arbolDeEjecucion.moveNodeShortCutToParent();
            if (!this.arbolDeEjecucion.isNodeShortCutNull()) {
                // Reaching this node number ends the walk, so it covers only the start node's
                // subtree. At the root it stays -1.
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
                        // si el nodo no es erroneo
                        if (stado != Method.WRONG) {
                            // volver al nodo anterior a la comprobación y comprobar el siguiente hijo
                            this.arbolDeEjecucion.moveNodeShortCutToParent();
                        } else {
                            // si el nodo es erroneo se hace que se sitúe en su padre para obtener el identificador
                            // del nodo y luego se sitúa en el hijo
                            this.arbolDeEjecucion.moveNodeShortCutToParent();
                            // The erroneous child's parent becomes the stop marker, which
                            // restricts the walk to that child's subtree. The half and the
                            // candidate list are rebuilt for it.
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
                            // The child is parked in the array across the stack pop, then restored
                            // and removed. The next push bases the stack on the child.
                            this.arbolDeEjecucion.deleteNodeShortCutFromArray(this.arbolDeEjecucion.getNodeArraySize() - 1);
                            // guardar la ubicación del nuevo nodo
                            this.arbolDeEjecucion.pushNodeShortCutToStack();
                            this.hayError();

                            break;
                        }
                    }
                    // si se ha encontrado un hijo con error
                    if (stado == Method.WRONG) {
                        this.hayError();
                        // Restarts the evaluation at the erroneous child.
                        continue;
                    }
                    // Si no hay hijos o aún no se ha visitado ninguno
                    if (childCount == 0 || indexHijo == 0) {
                        // se guarda en el array
                        this.arbolDeEjecucion.pushNodeShortCutToArray();
                        // Si no hay hijos se sitúa en el padre
                        if (childCount == 0) {
                            this.arbolDeEjecucion.moveNodeShortCutToParent();
                            // Restores the index of the next sibling to visit at the parent.
                            // Example: after child 0 of a three-child node, 1 is restored. After
                            // child 2, 3 is restored and equals childCount, so the walk climbs.
                            indexHijo = padres.remove(padres.size() - 1);
                        }
                        // si hay hijos se sitúa en el primero
                        else {
                            // The node is stored only on its first visit, before descending, never
                            // again when its children return.
                            this.arbolDeEjecucion.moveNodeShortCutToChildren(0);
                            padres.add(indexHijo + 1);
                            indexHijo = 0;
                        }
                    }
                    // si ya se ha visitado algún hijo
                    else {
                        // Todos los hijos visitados: volver al padre
                        if (indexHijo == childCount) {
                            this.arbolDeEjecucion.moveNodeShortCutToParent();
                            indexHijo = padres.remove(padres.size() - 1);
                        }
                        // Visitar el siguiente hijo
                        else {
                            this.arbolDeEjecucion.moveNodeShortCutToChildren(indexHijo);
                            padres.add(indexHijo + 1);
                            indexHijo = 0;
                        }
                    }
                } else {
                    // Si quedan nodos sin depurar se guarda en el array
                    if (this.arbolDeEjecucion.getNodeShortCutNodesCountNotDebugged() != 0) {
                        // Nodes whose count does not exceed the half are stored without exploring
                        // their subtree.
                        this.arbolDeEjecucion.pushNodeShortCutToArray();
                    }
                    else {
                        // Problema de "no se" (estado 3)
                        if (this.arbolDeEjecucion.getNodeShortCutState() == Method.DONTKNOW) {
                            // No undebugged nodes left plus state 3 sets the "no se" flag for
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
        } catch (Exception EX) {
            this.arbolDeEjecucion.popNodeShortCutFromStack();        // se descarta la transición lanzada hasta el nodo actual
            return mitad;
        }
    }

    /**
     * Método que limpia el array auxiliar para poder trabajar con él
     */
    private void resetearArrayAuxiliar() {
        // Removes backwards down to the length saved on entry, so the remaining indices stay
        // valid.
        for (int i = this.arbolDeEjecucion.getNodeArraySize() - 1; i >= this.longitudOriginalArrayAuxiliar; i--) {
            this.arbolDeEjecucion.deleteNodeShortCutFromArray(i);
        }
    }

}
