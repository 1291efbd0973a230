package Estrategias;

import RalvaRio.ArbolDeEjecucion;
import RalvaRio.Method;

/** Estrategia heaviest first.
 * Partiendo del nodo seleccionado, desciende por el hijo con más nodos, saltando los nodos en
 * estado 1 y 4 y anotando los 'Don't Know'. Se devuelve el primer nodo en estado 0 que se alcance. */
public class HeaviestFirst extends Estrategia
{
	// Constructores
	public HeaviestFirst(ArbolDeEjecucion arbolDeEjecucion)
	{
		super(arbolDeEjecucion);
	}

	/**
	 * Each step down takes the child whose subtree has the most nodes. The test is strictly
	 * greater, so ties keep the leftmost child.
	 */
	@Override
	public long nextNode() throws Exception
	{
		// declaramos variables
		int numHijoAVisitar = -1;
		long numeroNodo = -1;
		int estado = -1;
		int numHijos;
		long maxNumNodos = -1, numNodosActual = -1;
		
		arbolDeEjecucion.setNodeShortCutFromSelected();
		
		// buscamos el próximo nodo
		while(!arbolDeEjecucion.isNodeShortCutNull())
		{
			// obtenemos el estado del nodo inicial
			estado = arbolDeEjecucion.getNodeShortCutState();
			if(estado == Method.NORMAL)
			{ // caso base
				numeroNodo = arbolDeEjecucion.getNodeShortCutNodeNumber();
				break;
			}
			else if(estado != Method.DONTKNOW && estado != Method.RIGHT && estado != Method.TRUSTED)
			{ // comienzo de la búsqueda
				// Every state-2 node on the way down overwrites numeroShortCut, so the deepest one
				// is kept unless a later dontknow replaces it.
				if(estado == Method.WRONG)
					hayError(); // guardamos la posición de este nodo
				maxNumNodos = -1; // para que el primer hijo válido supere siempre el máximo
				// obtenemos el número de hijos con los que cuenta el nodo
				numHijos = arbolDeEjecucion.getNodeShortCutChildCount();
				for(int i = 0; i < numHijos; i++)
				{ // recorremos todos los hijos	
					// movemos el atajo al hijo i
					arbolDeEjecucion.moveNodeShortCutToChildren(i);
					// obtenemos el estado de ese nodo
					estado = arbolDeEjecucion.getNodeShortCutState();
					// Read before the state filter, so counts of skipped children are fetched but
					// never used.
					numNodosActual = arbolDeEjecucion.getNodeShortCutNodesCount();
					if(estado != Method.TRUSTED) 
					{ // si el hijo no está descartado, miramos si su número de nodos es
						// mayor que maxNumNodos y en dicho caso lo guardamos como hijo a visitar
						if(estado != Method.RIGHT && numNodosActual > maxNumNodos)
						{
							// A state-3 child is noted only if it is heavier than the current
							// best. A later, heavier child clears the flag again.
							if(estado != Method.DONTKNOW)
							{
								maxNumNodos = numNodosActual;
								numHijoAVisitar = i;
								borrarDontKnowProblem();
							}
							else
								dontknowProblem(); // guardamos la posición de este nodo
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
				{ // ningún hijo por el que seguir bajando
					// hay que salir del while
					break;
				}
			}
			else
			{ // si es un nodo con dontknow lo anotamos; en cualquier caso este nodo no hay que preguntarlo
				// Chosen children are never in states 1, 3 or 4, so this runs only for the
				// selected node or its ancestors.
				if(estado == Method.DONTKNOW) dontknowProblem();
				// volvemos al nodo padre
				arbolDeEjecucion.moveNodeShortCutToParent();
			}
		}
		
		return funcionRetorno(numeroNodo, dontknowProblem, hayError);
	}

}
