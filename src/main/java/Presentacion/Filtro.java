package Presentacion;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that end with the given extension (".class", ".java", ".jdd").
 */
public class Filtro implements FilenameFilter {

	private String extension;

	public Filtro(String extension) {
		this.extension = extension;
	}

	public boolean accept(File directorio, String nombre) {
		return nombre.endsWith(extension);
	}
}
