package Estrategias;

import RalvaRio.ArbolDeEjecucion;
import RalvaRio.Method;

import java.util.ArrayList;

/**
 *Clase que permite hacer la búsqueda del nodo con mayor valor de la división utilizando la fórmula del
 *divide and query por número de reglas
 */
public class DivideByRulesQuery extends Estrategia {
    /**longitud original del arrayAuxiliar*/
    private int longitudOriginalArrayAuxiliar;

    /**
     * Picks the next node to ask about: the one whose undebugged rule count is closest to half
     * that of the nearest erroneous ancestor of the selected node. Returns -1 through
     * funcionRetorno when nothing qualifies. The auxiliary array and the shortcut stack end as
     * they were on entry.
     */
    @Override
    public long nextNode() throws Exception {
        // Entries below this index belong to the caller. Every entry added here is removed before
        // returning, so this call only reads and deletes positions from this length on.
        this.longitudOriginalArrayAuxiliar = this.arbolDeEjecucion.getNodeArraySize();

        // Situarse en el primer nodo con error subiendo desde el nodo seleccionado
        this.situarseEnPrimerNodoSuperiorConError();

        // Guardar el nodo actual
        this.arbolDeEjecucion.pushNodeShortCutToArray();

        // Ir al padre
        if (this.arbolDeEjecucion.hasNodeShortCutParent()) {
            this.arbolDeEjecucion.moveNodeShortCutToParent();
        }

        // Las transiciones lanzadas desde este punto incluirán la del padre del nodo seleccionado
        this.arbolDeEjecucion.pushNodeShortCutToStack();

        // Volver al nodo guardado
        this.arbolDeEjecucion.getNodeShortCutFromArray(this.arbolDeEjecucion.getNodeArraySize() - 1);
        // The array only held the node while its parent was pushed on the stack. Deleting the
        // entry at once brings the size back to the length saved above. At the root there is no
        // parent, so the stack entry is the node itself.
        this.arbolDeEjecucion.deleteNodeShortCutFromArray(this.arbolDeEjecucion.getNodeArraySize() - 1);

        // Obtiene el valor ideal: la mitad del número de reglas sin depurar
        int mitad = this.arbolDeEjecucion.calculateNodeShortCutRulesCountNotDebugged() / 2;

        // Integer halving: 7 undebugged rules give 3, and 0 or 1 give 0. If the walk restarted at
        // an erroneous child, the returned value replaces this one, so the choice below uses that
        // child's half.
        mitad = this.guardarPosiblesNodosEnArray(mitad);

        // Seleccionar el mejor nodo del arrayAuxiliar
        int numeroNodoMasProximoActual = -1;
        // Stays -1 when no candidate is chosen, and that -1 is what gets returned.
        long numeroNodo = -1;
        int tamanioActual;

        if (mitad != 0) // si mitad tiene algún valor establecido pasa a hacer la búsqueda
        {
            // Starting from mitad means a candidate must be strictly closer than mitad itself.
            // With mitad 4, only counts 1 to 7 can win, and on a tie the earlier array entry is
            // kept.
            int mejorDiferencia = mitad;
            tamanioActual = this.arbolDeEjecucion.getNodeArraySize();

            for (int i = this.longitudOriginalArrayAuxiliar; i < tamanioActual; i++) {
                this.arbolDeEjecucion.getNodeShortCutFromArray(i);
                int numeroReglas = this.arbolDeEjecucion.calculateNodeShortCutRulesCountNotDebugged();

                // si está más próximo que otra opción anterior, lo sustituye
                if (Math.abs(mitad - numeroReglas) < mejorDiferencia) {
                    mejorDiferencia = Math.abs(mitad - numeroReglas);
                    numeroNodoMasProximoActual = i;
                }
            }
        }
        else if (!this.arbolDeEjecucion.getNodeShortCutDebugged())
        {
            // With nothing to halve, the current node becomes the only candidate, as long as it is
            // not already debugged.
            this.arbolDeEjecucion.pushNodeShortCutToArray();
            numeroNodoMasProximoActual = this.longitudOriginalArrayAuxiliar;
        }

        if (numeroNodoMasProximoActual != -1) {
            this.arbolDeEjecucion.getNodeShortCutFromArray(numeroNodoMasProximoActual);
            numeroNodo = this.arbolDeEjecucion.getNodeShortCutNodeNumber();
        }

        // Restaurar el árbol original
        this.resetearArrayAuxiliar();
        // Balances the single push made before the search.
        this.arbolDeEjecucion.popNodeShortCutFromStack();        // se descarta la transición lanzada hasta el nodo actual

        return this.funcionRetorno(numeroNodo, this.dontknowProblem, this.hayError);
    }

    /**
     * Método que sitúa el atajo en el nodo seleccionado y asciende por el árbol hasta encontrar
     * el primer nodo en estado de error (marcando que hay error) o hasta llegar a la raíz.
     */
    private void situarseEnPrimerNodoSuperiorConError() {
        try {
            // Any exception ends the climb where it stands. hayError is set only when a node in
            // state 2 is reached.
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
     * @param mitad mitad del número de reglas sin depurar
     * @return la mitad del número de reglas sin depurar, actualizada si se encontró un hijo con error
     */
    private int guardarPosiblesNodosEnArray(int mitad) {
        // Holds the child index to resume at, one entry per level descended. The bottom -1000 is
        // what gets removed when the walk climbs out of the start node, so that last remove never
        // runs on an empty list.
        ArrayList<Integer> padres = new ArrayList<Integer>();
        padres.add(-1000);
        try {
            long padreDelNodoAMirar = -1;
            int indexHijo = 0;
            // Two pushes: the pop below consumes one after peeking at the parent. The other is
            // discarded when the method returns, on both the normal and the exception path.
            this.arbolDeEjecucion.pushNodeShortCutToStack();
            this.arbolDeEjecucion.pushNodeShortCutToStack();
            this.arbolDeEjecucion.moveNodeShortCutToParent();
            if (!this.arbolDeEjecucion.isNodeShortCutNull()) {
                // The parent's number marks where the walk stops, which keeps it inside the start
                // node's subtree. It stays -1 at the root, where moving up leaves the shortcut
                // null.
                padreDelNodoAMirar = this.arbolDeEjecucion.getNodeShortCutNodeNumber();
            }
            this.arbolDeEjecucion.popNodeShortCutFromStack();


            // mientras quede por valorar algún nodo
            while (!this.arbolDeEjecucion.isNodeShortCutNull() && this.arbolDeEjecucion.getNodeShortCutNodeNumber() != padreDelNodoAMirar) {
                int stado = 0;
                // Si el número de reglas sin depurar bajo éste es mayor a la mitad y el número de reglas sin depurar es diferente de 0
                if (this.arbolDeEjecucion.calculateNodeShortCutRulesCountNotDebugged() > mitad &&
                        this.arbolDeEjecucion.getNodeShortCutRulesCountNotDebugged() != 0) {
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
                            // From here the walk is confined to the erroneous child's subtree. Its
                            // parent becomes the stop marker, the half is recomputed from the
                            // child, and earlier candidates are dropped.
                            padreDelNodoAMirar = this.arbolDeEjecucion.getNodeShortCutNodeNumber();
                            this.arbolDeEjecucion.moveNodeShortCutToChildren(i);
                            // actualiza mitad, limpia el array auxiliar e introduce el nodo erroneo en el mismo
                            mitad = this.arbolDeEjecucion.calculateNodeShortCutRulesCountNotDebugged() / 2;
                            this.resetearArrayAuxiliar();
                            this.arbolDeEjecucion.pushNodeShortCutToArray();
                            // se descarta la transición lanzada hasta el nodo actual
                            this.arbolDeEjecucion.popNodeShortCutFromStack();
                            // se recupera del array el nodo erroneo
                            this.arbolDeEjecucion.getNodeShortCutFromArray(this.arbolDeEjecucion.getNodeArraySize() - 1);
                            // The child is parked in the array while the old stack entry is
                            // popped, then restored and deleted. The next push makes the stack
                            // entry point at the child.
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
                        // Re-enters the loop at the erroneous child, which is then evaluated from
                        // scratch.
                        continue;
                    }
                    // Si no hay hijos o aún no se ha visitado ninguno
                    if (childCount == 0 || indexHijo == 0) {
                        // se guarda en el array
                        this.arbolDeEjecucion.pushNodeShortCutToArray();
                        // Si no hay hijos se sitúa en el padre
                        if (childCount == 0) {
                            this.arbolDeEjecucion.moveNodeShortCutToParent();
                            // indexHijo is the next child to visit at the node being returned to.
                            // Example: at a node with three children, going to child 0 pushes 1.
                            // Back at that node, child 1 is visited and 2 is pushed. Once
                            // indexHijo reaches 3, the walk climbs.
                            indexHijo = padres.remove(padres.size() - 1);
                        }
                        // si hay hijos se sitúa en el primero
                        else {
                            // Only the first visit (indexHijo 0) stores the node, so returning
                            // from its children does not add it again.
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
                    // Si quedan reglas sin depurar se guarda en el array
                    if (this.arbolDeEjecucion.getNodeShortCutRulesCountNotDebugged() != 0) {
                        // A node whose undebugged count does not exceed the half is stored whole,
                        // and its subtree is not explored.
                        this.arbolDeEjecucion.pushNodeShortCutToArray();
                    } else {
                        // Problema de "no se" (estado 3)
                        if (this.arbolDeEjecucion.getNodeShortCutState() == Method.DONTKNOW) {
                            // Nothing left undebugged plus state 3 raises the "no se" flag passed
                            // to funcionRetorno.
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
        // Deletes from the end backwards, so the indices still to delete stay valid, and stops at
        // the length saved on entry.
        for (int i = this.arbolDeEjecucion.getNodeArraySize() - 1; i >= this.longitudOriginalArrayAuxiliar; i--) {
            this.arbolDeEjecucion.deleteNodeShortCutFromArray(i);
        }
    }

    /**
     * constructora de la clase DivideByRulesQuery
     *
     * @param arbolDeEjecucion árbol de ejecución que se va a usar en la clase para hacer los calculos de cual
     *                         nodo debería ser el siguiente
     */
    public DivideByRulesQuery(ArbolDeEjecucion arbolDeEjecucion) {
        super(arbolDeEjecucion);
    }


}
