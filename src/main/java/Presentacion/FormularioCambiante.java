package Presentacion;

/**
 * Interfaz para indicar tener que cambiar continuamente el texto de los diferentes formularios SWT
 */
public interface FormularioCambiante {
	/**
	 * Called to reapply translated texts to a form's widgets.
	 */
	void cambiarIdioma();
}
