package RalvaRio;

import Persistencia.Persistencia_2;

public class RootMethod extends Method {

	/**
	 * Constructor de la clase RootMethod.
	 * 
	 * @param arbolDeEjecucion
	 *            El árbol de ejecución en el que se encuentra el Root method.
	 */
	public RootMethod(ArbolDeEjecucion arbolDeEjecucion) {
		super(arbolDeEjecucion);
		// The root always takes node number 0, whatever ids other nodes receive.
		numeroNodo = 0L;
	}

	/**
	 * Sobrescritura del método. En el RootMethod no se realiza ninguna
	 * operación.
	 */
	public void borrarInformacion() {
		// The root keeps no data of its own, so clearing, loading, storing and updating have
		// nothing to act on.
		return;
	}

	/**
	 * Sobrescritura del método para el RootMethod. No se realiza ninguna
	 * operación.
	 * 
	 * @param persistencia
	 *            Almacén de toda la información del árbol.
	 */
	@Override
	public void obtenerInformacion(Persistencia_2 persistencia) {
		return;
	}

	/**
	 * El root method no almacena información en la base de datos.
	 */
	@Override
	public void almacenarInformacionBBDD(Persistencia_2 persistencia) {
		return;
	}

	/**
	 * El root method no actualiza información en la base de datos.
	 */
	@Override
	public void actualizarInformacionBBDD(Persistencia_2 persistencia) {
		return;
	}
}
