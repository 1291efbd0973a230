package Estrategias;

import RalvaRio.ArbolDeEjecucion;
import RalvaRio.Method;

/**
 * Estrategia que, partiendo del nodo seleccionado, baja en preorden por el primer
 * hijo no descartado hasta encontrar un nodo en estado 0.
 */
public class TopDownLeftRight extends Estrategia {

	// Constructores
	public TopDownLeftRight(ArbolDeEjecucion arbolDeEjecucion) {
		super(arbolDeEjecucion);
	}

	/**
	 * Método para obtener el siguiente nodo por el que preguntar. Los nodos
	 * dontknow y erroneos encontrados se guardan para el tratamiento de
	 * funcionRetorno.
	 */
	@Override
	public long nextNode() throws Exception {
		// declaramos variables
		int numHijoAVisitar = -1;
		long numeroNodo = -1;
		int estado = -1;
		int numHijos;

		// A selected node in state 0 is returned at once. Otherwise each step takes the leftmost
		// child not in state 1, 3 or 4.
		arbolDeEjecucion.setNodeShortCutFromSelected();

		// buscamos el próximo nodo
		while (!arbolDeEjecucion.isNodeShortCutNull()) {
			// obtenemos el estado del nodo inicial
			estado = arbolDeEjecucion.getNodeShortCutState();
			if (estado == Method.NORMAL) { // caso base
				numeroNodo = arbolDeEjecucion.getNodeShortCutNodeNumber();
				break;
			} else if (estado != Method.DONTKNOW && estado != Method.RIGHT && estado != Method.TRUSTED) { // comienzo de la búsqueda
				if (estado == Method.WRONG)
					hayError(); // guardamos la posición de este nodo
				// obtenemos el número de hijos con los que cuenta el nodo
				numHijos = arbolDeEjecucion.getNodeShortCutChildCount();
				for (int i = 0; i < numHijos; i++) { // recorremos todos los hijos
					// movemos el atajo al hijo i
					arbolDeEjecucion.moveNodeShortCutToChildren(i);
					// obtenemos el estado de ese nodo
					estado = arbolDeEjecucion.getNodeShortCutState();
					// estado now holds the child's state. This is harmless, since it is read again
					// at the top of the while.
					if (estado != Method.TRUSTED) { // si el hijo no está descartado,
										// lo elegimos como hijo a visitar
						if (estado != Method.RIGHT) {
							if (estado != Method.DONTKNOW) {
								numHijoAVisitar = i;
								// Moving up before break skips the shared move at the loop end,
								// which would move the shortcut up twice.
								arbolDeEjecucion.moveNodeShortCutToParent();
								break; // para salir del bucle con el shortcut
										// de vuelta en el nodo actual
							} else
								dontknowProblem(); // guardamos la posición de
													// este nodo
						}

					}
					// volvemos al nodo inicial
					arbolDeEjecucion.moveNodeShortCutToParent();
				}
				// Breaking here leaves the shortcut non-null. funcionRetorno then reports a
				// pending flag, or else ErrorNoTratadoException.
				if (numHijos != 0 && numHijoAVisitar != -1) { // hay un hijo por
																// el que seguir
																// bajando
					// ponemos el atajo a ese hijo
					arbolDeEjecucion.moveNodeShortCutToChildren(numHijoAVisitar);
					// reiniciamos el hijo a visitar
					numHijoAVisitar = -1;
				} else {
					// hay que salir del while
					break;
				}
			} else {
				// si es un nodo con dontknow lo anotamos; en cualquier caso
				// este nodo no hay que preguntarlo
				if (estado == Method.DONTKNOW)
					dontknowProblem();
				// volvemos al nodo padre
				arbolDeEjecucion.moveNodeShortCutToParent();
			}
		}

		return funcionRetorno(numeroNodo, dontknowProblem, hayError);
	}
}
