package Interfaz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

/**
 * The sample program of src/test/resources/ejemplo compiled into a folder, and the values the two
 * open dialogs give to trace it whole.
 */
public class ProgramaDeEjemplo {

	public static String[] compilar(Path carpeta) throws Exception {
		List<String> argumentos = new ArrayList<String>(List.of("-g"));
		for (File fuente : new File("src/test/resources/ejemplo").listFiles())
			argumentos.add(Files.copy(fuente.toPath(), carpeta.resolve(fuente.getName())).toString());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, argumentos.toArray(new String[0])));
		return new String[] { carpeta.toString(), "Principal.class", "", "", "true", "", "" };
	}
}
