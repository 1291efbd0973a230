package Estrategias;

import RalvaRio.ArbolDeEjecucion;

import Excepciones.AllNodesRigthException;
import Excepciones.BuscarNodoEnCacheException;
import Excepciones.DontKnowNodeException;
import Excepciones.ErrorFoundException;
import Excepciones.ErrorNoTratadoException;

/**
 * Base of the search strategies over the execution tree. Each subclass moves the tree's shortcut
 * from the selected node and ends through funcionRetorno, which turns the flags below into a node
 * number or an exception.
 */
public abstract class Estrategia
{
	// Atributos
	protected ArbolDeEjecucion arbolDeEjecucion;
	protected long numeroShortCut; //numero del nodo desde el q se hace el shortcut, cuando generalmente no se puede tomar decision
	protected boolean hayError; // se puso para distinguir entre un dontknow cuando se esta buscando un error y cuando se esta buscando el nodo erroneo para preguntar de ahi en adelante
	/**
	 * Both flags are fields, so they carry over between nextNode calls. hayError is cleared only
	 * by recuperarDontKnowProblem or recuperarHayError, so it can stay true after a call that
	 * returns a node.
	 */
	protected boolean dontknowProblem;
	
	// Constantes de las estrategias, usadas en obtenerEstrategia
	public static final int noStrategy = 0;
	/**
	 * Values 1 to 10 each map to one subclass in obtenerEstrategia; keep them in step with the
	 * switch.
	 */
	public static final int divideQueryShapiro = 1;
	public static final int divideQueryHirunkitti = 2;
	public static final int divideByRulesQuery = 3;
	public static final int heaviestFirst = 4;
	public static final int moreRulesFirst = 5;
	public static final int topDownLeftRigth = 6;
	public static final int singleStepingPostorder = 7;
	public static final int hatDeltaMoreWrongs = 8;
	public static final int hatDeltaLessRights = 9;
	public static final int hatDeltaBestDivision = 10;
	
	/**
	 * Returns null for noStrategy and for any unknown value, so callers must check the result.
	 */
	public static Estrategia obtenerEstrategia(ArbolDeEjecucion arbolDeEjecucion, int estrategia)
	{
		switch (estrategia)
		{
			case Estrategia.noStrategy:
				return null;
			case Estrategia.divideQueryShapiro:
				return new DivideQueryShapiro(arbolDeEjecucion);
			case Estrategia.divideQueryHirunkitti:
				return new DivideQueryHirunkitti(arbolDeEjecucion);
			case Estrategia.divideByRulesQuery:
				return new DivideByRulesQuery(arbolDeEjecucion);
			case Estrategia.heaviestFirst:
				return new HeaviestFirst(arbolDeEjecucion);
			case Estrategia.moreRulesFirst:
				return new MoreRulesFirst(arbolDeEjecucion);
			case Estrategia.topDownLeftRigth:
				return new TopDownLeftRight(arbolDeEjecucion);
			case Estrategia.singleStepingPostorder:
				return new SingleStepingPostorder(arbolDeEjecucion);
			case Estrategia.hatDeltaMoreWrongs:
				return new HatDeltaMoreWrongs(arbolDeEjecucion);
			case Estrategia.hatDeltaLessRights:
				return new HatDeltaLessRights(arbolDeEjecucion);
			case Estrategia.hatDeltaBestDivision:
				return new HatDeltaBestDivision(arbolDeEjecucion);
		}
		return null;
	}
	
	/**
	 * método para seleccionar una estrategia cuando no se ha seleccionado una
	 * */
	public static Estrategia seleccionarEstrategiaParaNoStrategy(ArbolDeEjecucion arbolDeEjecucion)
	{	
		// seleccionamos la estrategia por defecto
		return obtenerEstrategia(arbolDeEjecucion,topDownLeftRigth);
	}
	
	
	
	protected Estrategia(ArbolDeEjecucion arbolDeEjecucion)
	{
		super();
		this.arbolDeEjecucion = arbolDeEjecucion;
	}
	
	/**
	 * método para obtener el próximo nodo del árbol de ejecución
	 * @return el número del próximo nodo del árbol de ejecución
	 * @throws AllNodesRigthException si todos los nodos del árbol de ejecución son correctos
	 * @throws DontKnowNodeException si solo se encuentran nodos dontknow
	 * @throws ErrorFoundException si se encuentra un nodo erroneo sin próximo nodo por el que preguntar
	 * @throws ErrorNoTratadoException si se produce un error al buscar el nodo
	 * */
	public abstract long nextNode() throws Exception;
	
	/**
	 * Método llamado cuando se detecta un nodo ERROR, se borra el estado dontknow, se guarda el número del atajo a este nodo
	 * como numeroShortCut y se pone hayError a true
	 * */
	protected void hayError()
	{
		// dontknowProblem is cleared before the number is read, so a state-2 node overrides an
		// earlier dontknow. If the read throws, the exception is discarded and hayError keeps its
		// old value.
		try
		{
			// actualizamos el atributo
			if(dontknowProblem) borrarDontKnowProblem();
			numeroShortCut = arbolDeEjecucion.getNodeShortCutNodeNumber();
			hayError = true;
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Método llamado cuando se detecta un nodo DONTKNOW, se guarda el número del atajo a este nodo como numeroShortCut
	 * y se pone dontknowProblem a true
	 * */
	protected void dontknowProblem()
	{
		// Leaves hayError untouched, so both flags can be true. numeroShortCut is shared with
		// hayError(), so the node noted last by either method wins.
		try
		{
			// actualizamos el atributo
			if(!dontknowProblem) dontknowProblem = true;
			numeroShortCut = arbolDeEjecucion.getNodeShortCutNodeNumber();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Método para recuperar la pregunta por el nodo dontknow (cuando se quiere buscar el nodo erroneo para preguntar por él)
	 * */
	protected void recuperarDontKnowProblem() throws BuscarNodoEnCacheException
	{
		// ponemos el atajo en el nodo
		arbolDeEjecucion.setNodeShortCut(numeroShortCut);
		// ponemos el atributo a false
		dontknowProblem = false;
		// Both flags are cleared so the next nextNode call starts with no pending state.
		hayError = false;
	}
	
	/**
	 * Método para recuperar la pregunta por el nodo erroneo (cuando se quiere buscar el próximo nodo para preguntar por él)
	 * */
	protected void recuperarHayError() throws BuscarNodoEnCacheException
	{
		// ponemos el atajo en el nodo
		arbolDeEjecucion.setNodeShortCut(numeroShortCut);
		// ponemos el atributo a false
		dontknowProblem = false;
		hayError = false;
	}
	
	/**
	 * Método para borrar el estado dontknow
	 * */
	protected void borrarDontKnowProblem()
	{
		// ponemos el atributo a false
		if(dontknowProblem) dontknowProblem = false;
	}
	
	/**
	 * Método para hacer el tratamiento de return tras el método nextNode
	 * */
	protected long funcionRetorno(long numeroNodo, boolean dontknowProblem, boolean hayError) throws BuscarNodoEnCacheException, DontKnowNodeException, AllNodesRigthException, ErrorFoundException, ErrorNoTratadoException
	{
		// The parameters shadow the fields of the same name, and every caller passes those fields.
		// The order of checks sets the priority: a found node, then dontknow, then error, then a
		// null shortcut.
		if(numeroNodo >= 0)
		{ // se ha encontrado el próximo nodo, borramos el estado de dontknow, devolviendo el número del próximo nodo
			// Only the dontknow flag is cleared; hayError stays set.
			borrarDontKnowProblem();
			return numeroNodo;
		}
		
		// Checked before hayError, so when both are set the dontknow is reported. The shortcut
		// lands on numeroShortCut, which may be an error node if that was noted last.
		if(dontknowProblem)
		{ // no se ha encontrado el próximo nodo pero sí un dontknow: ponemos el atajo en el nodo del dontknow guardado
			// y arrojamos la excepción
			recuperarDontKnowProblem();
			throw new DontKnowNodeException("Don't Know node found");
		}
		
		if(hayError)
		{ // no se ha encontrado el próximo nodo pero sí un nodo con error: ponemos el atajo en ese nodo
			// y arrojamos la excepción para indicar que no hay manera de seguir buscando con esta estrategia
			recuperarHayError();
			throw new ErrorFoundException("");
		}
		
		// A walk that stops with no child to descend leaves the shortcut non-null. This is reached
		// only when the walk ended with the shortcut null.
		if(arbolDeEjecucion.isNodeShortCutNull())
		{ // significa que hemos llegado al final del árbol sin encontrar el nodo erroneo, ni nodo con error o dontknow
			throw new AllNodesRigthException("All nodes are rigth");
		}
		
		// si no se ha encontrado nodo del que preguntar por la semántica, ni el árbol esta completo
		throw new ErrorNoTratadoException("Error no tratado");
	}
}
