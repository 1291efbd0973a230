package Estrategias;

import RalvaRio.ArbolDeEjecucion;
import RalvaRio.Method;

/** Estrategia para buscar un erroneo con un recorrido post-orden paso a paso.
 * Partiendo del nodo seleccionado, se baja al primer hijo en estado 0 o 2, anotando los 'Don't Know'.
 * Cuando un nodo en estado 0 no tiene hijo al que bajar, se pregunta por él. */
public class SingleStepingPostorder extends Estrategia
{

	// Constructores
	public SingleStepingPostorder(ArbolDeEjecucion arbolDeEjecucion)
	{
		super(arbolDeEjecucion);
	}

	/**
	 * A state-0 node is not returned on arrival. The walk goes down to the first child in state 0
	 * or 2, so the deepest such node on the leftmost path is asked first.
	 */
	@Override
	public long nextNode() throws Exception
	{
		// declaramos variables
		int numHijoAVisitar = -1;
		long numeroNodo = -1;
		int estado = -1;
		// Kept apart from estado so that estado still holds the current node's state when it is
		// checked after the child loop.
		int estadoHijo = -1;
		int numHijos;
		
		arbolDeEjecucion.setNodeShortCutFromSelected();
		
		// buscamos el próximo nodo
		while(!arbolDeEjecucion.isNodeShortCutNull())
		{
			// obtenemos el estado del nodo inicial
			estado = arbolDeEjecucion.getNodeShortCutState();
			if(estado != Method.DONTKNOW && estado != Method.RIGHT && estado != Method.TRUSTED)
			{ // comienzo de la búsqueda
				if(estado == Method.WRONG)
					hayError(); // guardamos la posición de este nodo
				// obtenemos el número de hijos con los que cuenta el nodo
				numHijos = arbolDeEjecucion.getNodeShortCutChildCount();
				for(int i = 0; i < numHijos; i++)
				{ // recorremos todos los hijos	
					// movemos el atajo al hijo i
					arbolDeEjecucion.moveNodeShortCutToChildren(i);
					// obtenemos el estado del hijo
					estadoHijo = arbolDeEjecucion.getNodeShortCutState();
					
					// se baja al primer hijo en estado 0 o 2; los dontknow solo se anotan
					if(estadoHijo == Method.NORMAL||estadoHijo == Method.WRONG||estadoHijo==Method.DONTKNOW){
						if(estadoHijo != Method.DONTKNOW){
							numHijoAVisitar = i; // salimos del bucle con el shortcut de vuelta en el nodo actual
							// Moving up before break skips the shared move at the loop end, which
							// would move the shortcut up twice.
							arbolDeEjecucion.moveNodeShortCutToParent();
							break;
						}
						else{
							dontknowProblem();
						}
					}
					// volvemos al nodo inicial
					arbolDeEjecucion.moveNodeShortCutToParent();
				}
				if(numHijos != 0 && numHijoAVisitar != -1)
				{ // hay un hijo por el que seguir bajando
	
					// ponemos el atajo a ese hijo
					arbolDeEjecucion.moveNodeShortCutToChildren(numHijoAVisitar);
					// reiniciamos el hijo a visitar
					numHijoAVisitar = -1;
				}
				else
				{ // ningún hijo por el que seguir bajando, luego preguntamos por el actual si está en estado 0
					// State-2 nodes are descended into but never returned. Stopping at one leaves
					// numeroNodo at -1, so funcionRetorno reports the pending flag.
					if (estado==Method.NORMAL && (numHijos==0 || numHijoAVisitar==-1)){
						numeroNodo = arbolDeEjecucion.getNodeShortCutNodeNumber();
					}
					// hay que salir del while
					break;
				}
			}
			else
			{ // si es un nodo con dontknow lo anotamos; en cualquier caso este nodo no hay que preguntarlo
				if(estado == Method.DONTKNOW) dontknowProblem();
				// volvemos al nodo padre
				arbolDeEjecucion.moveNodeShortCutToParent();
			}
		}
		
		return funcionRetorno(numeroNodo, dontknowProblem, hayError);
	}

}
