package Estrategias;

import RalvaRio.ArbolDeEjecucion;
import RalvaRio.Method;

/** Estrategia que, partiendo del nodo seleccionado, desciende por el hijo con mayor valor de
 * división de reglas (RULE_DIVISION), saltando los nodos en estado 1 y 4 y anotando los 'Don't Know'.
 * Se devuelve el primer nodo en estado 0 que se alcance. */
public class HatDeltaBestDivision extends Estrategia
{
	// Constructores
	public HatDeltaBestDivision(ArbolDeEjecucion arbolDeEjecucion)
	{
		super(arbolDeEjecucion);
	}
	
	/**
	 * Each step down takes the child with the highest RULE_DIVISION value. The test is strictly
	 * greater, so ties keep the leftmost child.
	 */
	@Override
	public long nextNode() throws Exception
	{
		// declaramos variables
		int numHijoAVisitar = -1;
		long numeroNodo = -1;
		double numEstadosActual;
		int estado = -1;
		int numHijos;
		double maxDivEstados;
		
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
				// Every state-2 node passed on the way down overwrites numeroShortCut, so the
				// deepest one is kept unless a later dontknow replaces it.
				if(estado == Method.WRONG)
					hayError(); // guardamos este nodo
				maxDivEstados = -1; // para que el primer hijo válido supere siempre el máximo
				// obtenemos el número de hijos con los que cuenta el nodo
				numHijos = arbolDeEjecucion.getNodeShortCutChildCount();
				for(int i = 0; i < numHijos; i++)
				{ // recorremos todos los hijos	
					// movemos el atajo al hijo i
					arbolDeEjecucion.moveNodeShortCutToChildren(i);
					// obtenemos el estado de ese nodo
					estado = arbolDeEjecucion.getNodeShortCutState();
					numEstadosActual =  arbolDeEjecucion.obtainRuleState(arbolDeEjecucion.getNodeShortCutSignature(), ArbolDeEjecucion.RULE_DIVISION);
					if(estado != Method.TRUSTED) 
					{ // si el hijo no está descartado, miramos si su división es mayor que maxDivEstados
						// y en dicho caso lo guardamos como hijo a visitar
						if(estado != Method.RIGHT && numEstadosActual > maxDivEstados)
						{
							// A state-3 child is noted only if it beats the current best. A later,
							// better child clears the flag again, including one set higher up the
							// path.
							if(estado != Method.DONTKNOW)
							{
								maxDivEstados = numEstadosActual;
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
				// numHijoAVisitar was reset after the last descent, so -1 means no child qualified
				// at this level.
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
			{ // si es un nodo con DONTKNOW lo anotamos; en cualquier caso este nodo no hay que preguntarlo
				// The descent never picks states 1, 3 or 4, so this branch runs only for the
				// selected node or the ancestors climbed to from it.
				if(estado == Method.DONTKNOW) dontknowProblem();
				// volvemos al nodo padre
				arbolDeEjecucion.moveNodeShortCutToParent();
			}
		}
		
		return funcionRetorno(numeroNodo, dontknowProblem, hayError);
	}
}
