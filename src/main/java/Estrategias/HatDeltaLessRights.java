package Estrategias;

import RalvaRio.ArbolDeEjecucion;
import RalvaRio.Method;

/** Estrategia que, partiendo del nodo seleccionado, desciende por el hijo con menos estados
 * correctos (RULE_RIGHT), saltando los nodos en estado 1 y 4 y anotando los 'Don't Know'.
 * Se devuelve el primer nodo en estado 0 que se alcance. */
public class HatDeltaLessRights extends Estrategia
{
	// Constructores
	public HatDeltaLessRights(ArbolDeEjecucion arbolDeEjecucion)
	{
		super(arbolDeEjecucion);
	}
	
	/**
	 * Each step down takes the child with the fewest RULE_RIGHT states. The test is strictly less,
	 * so ties keep the leftmost child.
	 */
	@Override
	public long nextNode() throws Exception
	{
		// declaramos variables
		int numHijoAVisitar = -1;
		long numeroNodo = -1;
		int numEstadosActual;
		int estado = -1;
		long minEstados;
		int numHijos;
		
		// ponemos el atajo al nodo seleccionado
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
					hayError(); // guardamos ese nodo
				// obtenemos el número de hijos con los que cuenta el nodo
				numHijos = arbolDeEjecucion.getNodeShortCutChildCount();
				if(numHijos > 0)
				{
					// Assumes no child reports more right states than getRootNodesCount(). For
					// example, with 10 the start is 11, and a child with 3 replaces it.
					minEstados = arbolDeEjecucion.getRootNodesCount() + 1; // para que el primer hijo válido quede siempre por debajo
					for(int i = 0; i < numHijos; i++)
					{ // recorremos todos los hijos	
						// movemos el atajo al hijo i
						arbolDeEjecucion.moveNodeShortCutToChildren(i);
						// obtenemos el estado de ese nodo
						estado = arbolDeEjecucion.getNodeShortCutState();
						// The comparison uses the value cast to int, so any fraction is dropped
						// first.
						numEstadosActual = (int) arbolDeEjecucion.obtainRuleState(arbolDeEjecucion.getNodeShortCutSignature(), ArbolDeEjecucion.RULE_RIGHT);
						
						if(estado != Method.TRUSTED) 
						{ // si el hijo no está descartado, miramos si su número de estados es
							// menor que minEstados y en dicho caso lo guardamos como hijo a visitar
							if(estado != Method.RIGHT && numEstadosActual < minEstados)
							{
								// A state-3 child is noted only if it beats the current best. A
								// later, better child clears the flag again.
								if(estado != Method.DONTKNOW)
								{
									minEstados = numEstadosActual;
									numHijoAVisitar = i;
									borrarDontKnowProblem();
								}
								else
									dontknowProblem();
							}
						}
						// volvemos al nodo inicial
						arbolDeEjecucion.moveNodeShortCutToParent();
					}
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
				// Chosen children are never in states 1, 3 or 4, so this branch runs only for the
				// selected node or its ancestors.
				if(estado == Method.DONTKNOW) dontknowProblem();
				// volvemos al nodo padre
				arbolDeEjecucion.moveNodeShortCutToParent();
			}
		}
		
		return funcionRetorno(numeroNodo, dontknowProblem, hayError);
	}
}
