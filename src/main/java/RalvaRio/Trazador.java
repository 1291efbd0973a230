package RalvaRio;

/**
 * SKELETON: runs the chosen program under JDI and records its execution tree.
 */
public class Trazador {

	public Trazador(ArbolDeEjecucion arbolDeEjecucion) { }

	/**
	 * datos: what AbrirArchivoJava.show() returns, slots 4 to 6 filled by SeleccionInicioDelArbol.show():
	 * {classpaths (';'-separated), class file (Foo.class), arguments, session file, "true"/"false" whole tree, class, method}.
	 * When the program ends the tree is stored and the ArbolDeEjecucion shows it from its root.
	 */
	public void trazar(String[] datos) { }
}
