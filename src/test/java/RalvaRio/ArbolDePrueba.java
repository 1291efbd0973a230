package RalvaRio;

import Persistencia.Persistencia_2;

/**
 * Test data: stores a small tree built as the tracer builds it and opens it again.
 */
public class ArbolDePrueba {

	/**
	 * Builds with Method and addHijo the tree whose node i (1 to n, in pre-order) runs the method
	 * Prueba.nombres[i-1]() under node padres[i-1] (0 is the root), stores it, children first,
	 * and reads it back through a new ArbolDeEjecucion with cache depths of 2.
	 */
	public static ArbolDeEjecucion guardarYAbrir(int[] padres, String[] nombres) {
		ArbolDeEjecucion arbol = new ArbolDeEjecucion();
		Method[] nodos = new Method[padres.length + 1];
		nodos[0] = new RootMethod(arbol);
		for (int i = 1; i < nodos.length; i++) {
			nodos[i] = new Method(i, arbol);
			nodos[i].setNombreClase("Prueba");
			nodos[i].setNombreMetodo(nombres[i - 1]);
			nodos[i].setClaseDeclarador("Declarador");
			nodos[i].setLineasDeCodigo(new int[] { i });
			nodos[padres[i - 1]].addHijo(nodos[i]);
		}
		Persistencia_2 persistencia = arbol.getPersistencia();
		persistencia.connectBBDD();
		persistencia.borrarBBDD();
		for (Method hijo : nodos[0].getHijos())
			persistencia.insertarHijo(0, hijo.getNumeroNodo());
		for (int i = nodos.length - 1; i > 0; i--) {
			nodos[i].calculateChildren();
			nodos[i].createRule();
			nodos[i].calculateRules();
			nodos[i].almacenarInformacionBBDD(persistencia);
		}
		persistencia.disconnectBBDD();

		int presentacion = Cache.distanciaNodosCachePresentacionPredeterminada;
		int logica = Cache.distanciaNodosCacheLogicaPredeterminada;
		Cache.distanciaNodosCachePresentacionPredeterminada = 2;
		Cache.distanciaNodosCacheLogicaPredeterminada = 2;
		arbol = new ArbolDeEjecucion();
		Cache.distanciaNodosCachePresentacionPredeterminada = presentacion;
		Cache.distanciaNodosCacheLogicaPredeterminada = logica;
		return arbol;
	}
}
