/*
 * Runs a modal SWT dialog in which the user picks a program folder, classpath folders or JAR
 * files, a .class or .java file from that folder, an optional saved session and a line of
 * arguments. show() opens the dialog, loads the remembered folders from last_files.cfg, lists the
 * sessions and then runs the event loop until the shell is disposed. It returns the chosen values
 * as an array, or null when no file was chosen. Widget events go to the inner Mediador, which
 * reads widget state and calls back into the outer list-filling and button-enabling methods.
 * Choosing a .java file compiles it in-process with javac before the dialog closes.
 */
package Presentacion;

import com.sun.tools.javac.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Clase que implementa el formulario para la selección del fichero .java o .class
 * que se desea ejecutar.
 * 
 */

public class AbrirArchivoJava {
	private Display display;
	private Shell shell;
	/**
	 * Used only to centre this dialog over its parent window.
	 */
	private Shell shellPadre;
	private Mediador mediador;

	// Declaracion de Buttons
	private Button btnBuscarProgramPath;
	private Button btnSelectAllProgramPaths;
	private Button btnDeselectAllProgramPaths;
	private Button btnRemoveProgramPaths;
	private Button btnBuscarClasspath;
	private Button btnDeselectAllClasspaths;
	private Button btnRemoveClasspaths;
	private Button btnBuscarJarFiles;
	private Button btnRefresh;
	private Button btnLoad;
	private Button btnCancel;

	// Declaracion de Labels
	private Label lblSelectProgram;
	private Label lblSelectClasspath;
	private Label lblSelectJarFiles;
	private Label lblProgramPath;
	private Label lblClasspath;
	private Label lblClasses;
	private Label lblSesions;
	private Label lblArguments;

	// Declaracion de Combos
	private Combo cmbArchivos;

	// Declaracion de Lists
	private List lstProgramPaths;
	private List lstClasspaths;
	private List lstClasses;
	private List lstSesiones;

	// Declaracion de Textfields
	private Text txtPathProgram;
	private Text txtPathClasspath;
	private Text txtPathJarFiles;
	private Text txtArgs;

	/**
	 * Program folders read from last_files.cfg that still exist; classpathList holds, at the same
	 * index, the classpath entries saved for each one.
	 */
	private ArrayList<String> programList;
	private ArrayList<ArrayList<String>> classpathList;

	// Pathes usados para apuntar a sus diferentes destinos
	private String classpaths = "";
	private String archivo = "";
	private String argumentos = "";
	private String sesion = "";

	/**
	 * Full paths of the files listed in lstClasses, in the same order, so a selection index in
	 * lstClasses is also the index of that file's path here.
	 */
	private ArrayList<String> clases = new ArrayList<String>();

	public AbrirArchivoJava(Display _display, Shell shellPadre) {
		display = _display;
		// Created before createForm() so that every listener registered there finds the mediator
		// set when an event arrives.
		mediador = new Mediador();
		this.shellPadre = shellPadre;
		createForm();
	}

	private void createForm() {
		// APPLICATION_MODAL blocks input to the application's other shells while this dialog is
		// open.
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Select java file...");

		// SELECT A JAVA FILE TO RUN / CLASS
		lblSelectProgram = new Label(shell, SWT.NONE);
		lblSelectProgram.setText("Select a program: ");
		lblSelectProgram.setLocation(20, 15);
		lblSelectProgram.setSize(100, 20);

		txtPathProgram = new Text(shell, SWT.BORDER | SWT.LEFT);
		txtPathProgram.setLocation(120, 12);
		txtPathProgram.setSize(200, 20);
		txtPathProgram.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				// On Enter, the typed path is passed on only if it exists on disk; otherwise
				// nothing happens.
				if (evt.keyCode == SWT.CR) {
					File file;
					if (txtPathProgram.getText().endsWith(File.separator))
						file = new File(txtPathProgram.getText());
					else
						file = new File(txtPathProgram.getText() + File.separator);
					if (file.exists()) {
						mediador.nuevoProgramPath(file.getPath());
					}
				}
			}
		});

		btnBuscarProgramPath = new Button(shell, SWT.CENTER);
		btnBuscarProgramPath.setText("Browse...");
		btnBuscarProgramPath.setLocation(330, 10);
		btnBuscarProgramPath.setSize(80, 25);
		btnBuscarProgramPath.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				DirectoryDialog _dirDialog = new DirectoryDialog(shell, SWT.NONE);
				_dirDialog.setText("Open file");
				_dirDialog.setFilterPath("C:/");
				// open() returns null when the dialog is cancelled, and nuevoProgramPath ignores a
				// null path.
				String programPath = _dirDialog.open();
				mediador.nuevoProgramPath(programPath);
			}
		});

		// PROGRAM PATH / CLASSES SELECTION
		lblProgramPath = new Label(shell, SWT.NONE);
		lblProgramPath.setText("Programs:");
		lblProgramPath.setLocation(20, 40);
		lblProgramPath.setSize(60, 20);

		lstProgramPaths = new List(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		lstProgramPaths.setLocation(20, 60);
		lstProgramPaths.setSize(300, 130);
		// "*.*" always sits at index 0 and stands for every listed folder; seleccionarProgramPath
		// handles it apart and starts its loop at index 1.
		lstProgramPaths.add("*.*");
		lstProgramPaths.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				mediador.seleccionarProgramPath();
			}
		});

		btnSelectAllProgramPaths = new Button(shell, SWT.CENTER);
		btnSelectAllProgramPaths.setText("Select All");
		btnSelectAllProgramPaths.setLocation(330, 60);
		btnSelectAllProgramPaths.setSize(80, 25);
		btnSelectAllProgramPaths.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				mediador.seleccionarTodosProgramPaths();
			}
		});

		btnDeselectAllProgramPaths = new Button(shell, SWT.CENTER);
		btnDeselectAllProgramPaths.setText("Deselect All");
		btnDeselectAllProgramPaths.setLocation(330, 85);
		btnDeselectAllProgramPaths.setSize(80, 25);
		// Starts disabled; the mediator turns it on once a folder is selected.
		btnDeselectAllProgramPaths.setEnabled(false);
		btnDeselectAllProgramPaths.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				mediador.deseleccionarTodosProgramPaths();
			}
		});

		btnRemoveProgramPaths = new Button(shell, SWT.CENTER);
		btnRemoveProgramPaths.setText("Remove");
		btnRemoveProgramPaths.setLocation(330, 155);
		btnRemoveProgramPaths.setSize(80, 25);
		btnRemoveProgramPaths.setEnabled(false);
		btnRemoveProgramPaths.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				mediador.borrarProgramPaths();
			}
		});

		// SELECT A CLASSPATH
		lblSelectClasspath = new Label(shell, SWT.NONE);
		lblSelectClasspath.setText("Select a classpath: ");
		lblSelectClasspath.setLocation(20, 217);
		lblSelectClasspath.setSize(100, 20);

		txtPathClasspath = new Text(shell, SWT.BORDER | SWT.LEFT);
		txtPathClasspath.setLocation(120, 214);
		txtPathClasspath.setSize(200, 20);
		txtPathClasspath.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.keyCode == SWT.CR) {
					File file;
					if (txtPathClasspath.getText().endsWith(File.separator))
						file = new File(txtPathClasspath.getText());
					else
						file = new File(txtPathClasspath.getText() + File.separator);
					if (file.exists())
						mediador.nuevoClasspath(txtPathClasspath, file.getPath());
				}
			}
		});

		btnBuscarClasspath = new Button(shell, SWT.CENTER);
		btnBuscarClasspath.setText("Browse...");
		btnBuscarClasspath.setLocation(330, 212);
		btnBuscarClasspath.setSize(80, 25);
		btnBuscarClasspath.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				DirectoryDialog _dirDialog = new DirectoryDialog(shell, SWT.NONE);
				_dirDialog.setText("Open file");
				_dirDialog.setFilterPath("C:/");
				String classpath = _dirDialog.open();
				mediador.nuevoClasspath(txtPathClasspath, classpath);
			}
		});

		// SELECT JAR FILE(S)
		lblSelectJarFiles = new Label(shell, SWT.NONE);
		lblSelectJarFiles.setText("Select a JAR file: ");
		lblSelectJarFiles.setLocation(20, 242);
		lblSelectJarFiles.setSize(100, 20);

		txtPathJarFiles = new Text(shell, SWT.BORDER | SWT.LEFT);
		txtPathJarFiles.setLocation(120, 239);
		txtPathJarFiles.setSize(200, 20);
		txtPathJarFiles.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.keyCode == SWT.CR) {
					File file;
					if (txtPathJarFiles.getText().endsWith(File.separator))
						file = new File(txtPathJarFiles.getText());
					else
						file = new File(txtPathJarFiles.getText() + File.separator);
					if (file.exists())
						mediador.nuevoClasspath(txtPathJarFiles, file.getPath());
				}
			}
		});

		btnBuscarJarFiles = new Button(shell, SWT.CENTER);
		btnBuscarJarFiles.setText("Browse...");
		btnBuscarJarFiles.setLocation(330, 237);
		btnBuscarJarFiles.setSize(80, 25);
		btnBuscarJarFiles.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				// SWT.MULTI lets several JAR files be chosen in one go.
				FileDialog _filDialog = new FileDialog(shell, SWT.MULTI);
				String extensiones[] = { "*.jar" };
				_filDialog.setText("Open file");
				_filDialog.setFilterPath("C:/");
				_filDialog.setFilterExtensions(extensiones);
				_filDialog.open();
				String dirPath = _filDialog.getFilterPath();
				// getFileNames() returns names only, so each one is joined to the chosen folder
				// with the file separator.
				String[] fileNames = _filDialog.getFileNames();
				// Each JAR goes through nuevoClasspath, which adds it only if absent and selects
				// it, so the last one added ends up selected.
				for (int i = 0; i < fileNames.length; i++) {
					String classpath = dirPath + File.separator + fileNames[i];
					mediador.nuevoClasspath(txtPathJarFiles, classpath);
				}
			}
		});

		// CLASSPATH(S) SELECTION
		lblClasspath = new Label(shell, SWT.NONE);
		lblClasspath.setText("Classpaths:");
		lblClasspath.setLocation(20, 265);
		lblClasspath.setSize(60, 20);

		lstClasspaths = new List(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		lstClasspaths.setLocation(20, 285);
		lstClasspaths.setSize(300, 100);
		lstClasspaths.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				mediador.seleccionarClasspath();
			}
		});

		btnDeselectAllClasspaths = new Button(shell, SWT.CENTER);
		btnDeselectAllClasspaths.setText("Deselect All");
		btnDeselectAllClasspaths.setLocation(330, 310);
		btnDeselectAllClasspaths.setSize(80, 25);
		btnDeselectAllClasspaths.setEnabled(false);
		btnDeselectAllClasspaths.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				mediador.deseleccionarTodosClasspaths();
			}
		});

		btnRemoveClasspaths = new Button(shell, SWT.CENTER);
		btnRemoveClasspaths.setText("Remove");
		btnRemoveClasspaths.setLocation(330, 355);
		btnRemoveClasspaths.setSize(80, 25);
		btnRemoveClasspaths.setEnabled(false);
		btnRemoveClasspaths.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				mediador.borrarClasspaths();
			}
		});

		lblClasses = new Label(shell, SWT.NONE);
		lblClasses.setText("Classes:");
		lblClasses.setLocation(430, 10);
		lblClasses.setSize(40, 20);

		cmbArchivos = new Combo(shell, SWT.READ_ONLY);
		cmbArchivos.setLocation(475, 7);
		cmbArchivos.setSize(75, 10);
		// The chosen item minus its leading "*" becomes the extension used to filter and name
		// files: "*.java" gives ".java".
		cmbArchivos.add("*.class");
		cmbArchivos.add("*.java");
		cmbArchivos.select(0);
		cmbArchivos.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				// Changing the extension lists the classes of the selected folder again with the
				// new filter.
				mediador.seleccionarProgramPath();
			}
		});

		lstClasses = new List(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		lstClasses.setLocation(430, 30);
		lstClasses.setSize(150, 150);
		lstClasses.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				mediador.seleccionarClase();
			}
		});
		lstClasses.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent evento) {
				// A double click loads the selected class directly, the same as pressing Load.
				if (lstClasses.getSelectionIndex() >= 0)
					abrir();
			}
		});

		lblSesions = new Label(shell, SWT.NONE);
		lblSesions.setText("Sesions:");
		lblSesions.setLocation(430, 200);
		lblSesions.setSize(60, 20);

		lstSesiones = new List(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		lstSesiones.setLocation(430, 220);
		lstSesiones.setSize(150, 150);
		lstSesiones.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				// Selecting a session does not change Load; seleccionarClase only looks at whether
				// a class is selected.
				mediador.seleccionarClase();
			}
		});

		btnRefresh = new Button(shell, SWT.CENTER);
		btnRefresh.setText("Refresh");
		btnRefresh.setLocation(460, 375);
		btnRefresh.setSize(80, 25);
		btnRefresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				// Lists the files of the selected folder again and reloads the sessions, picking
				// up changes made on disk.
				mediador.refrescarClases();
			}
		});

		lblArguments = new Label(shell, SWT.NONE);
		lblArguments.setText("Arguments: ");
		lblArguments.setLocation(20, 395);
		lblArguments.setSize(100, 20);

		txtArgs = new Text(shell, SWT.BORDER | SWT.LEFT);
		txtArgs.setLocation(20, 415);
		txtArgs.setSize(550, 20);

		btnLoad = new Button(shell, SWT.CENTER);
		btnLoad.setText("Load");
		btnLoad.setLocation(210, 450);
		btnLoad.setSize(80, 25);
		// Stays disabled until a class is selected.
		btnLoad.setEnabled(false);
		btnLoad.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				abrir();
			}
		});

		btnCancel = new Button(shell, SWT.CENTER);
		btnCancel.setText("Close");
		btnCancel.setLocation(310, 450);
		btnCancel.setSize(80, 25);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evento) {
				// Closing here leaves archivo empty, so show() returns null.
				shell.close();
			}
		});
		
		// Centra el formulario sobre la ventana padre
		shell.pack();
		shell.setSize(600, 520);
		// x = parent client width / 2 − 300 + parent x: a parent at x = 100 with a 1000-pixel
		// client area puts the dialog at 100 + 500 − 300 = 300; y is worked out the same way.
		shell.setLocation(shellPadre.getClientArea().width / 2 - shell.getSize().x / 2 + shellPadre.getLocation().x,
				(shellPadre.getClientArea().height / 2) - (shell.getSize().y / 2) + shellPadre.getLocation().y);

	}

	/**
	 * Recoge los datos seleccionados, compila el fichero si es .java y cierra el formulario.
	 */
	private void abrir() {
		// All values are read from the widgets before the shell closes, because closing disposes
		// the widgets and show() reads only these fields afterwards.
		classpaths = mediador.obtenerClasspaths();
		archivo = mediador.obtenerArchivo();
		argumentos = mediador.obtenerArgumentos();
		sesion = mediador.obtenerSesion();

		String selectedFile = obtenerFicheroJavaParaCompilar();

		// A source that does not compile leaves the dialog open, with no file chosen
		if (selectedFile.endsWith(".java") && !compilarFicheroJava(selectedFile)) {
			archivo = "";
			return;
		}

		// Closing disposes the shell, which ends the event loop in show().
		this.shell.close();
	}

	/**
	 * Blocks until the dialog closes. The config must be read before anyadirListaProgramPaths,
	 * which lists programList. Returns {classpaths, archivo, argumentos, sesion, "", "", ""} or
	 * null.
	 */
	public String[] show() {
		this.shell.open();

		cargarListaProgramPaths();
		anyadirListaProgramPaths();
		borrarListaSesiones();
		anyadirListaSesiones();

		// Standard SWT loop: handle pending events, or sleep until one arrives, until the shell is
		// disposed.
		while (!this.shell.isDisposed()) {
			if (!this.display.readAndDispatch())
				this.display.sleep();
		}

		String[] parametros = new String[7];
		parametros[0] = classpaths;
		parametros[1] = archivo;
		parametros[2] = argumentos;
		parametros[3] = sesion;
		parametros[4] = "";
		parametros[5] = "";
		parametros[6] = "";

		if (!archivo.equals(""))
			return parametros;
		else
			return null;
	}

	/**
	 * Devuelve la ruta completa de la clase seleccionada.
	 */
	private String obtenerFicheroJavaParaCompilar() {
		// Needs a class selected in lstClasses; abrir() is reached only from Load, which is
		// enabled only then, or from a double click that checks the index.
		return clases.get(lstClasses.getSelectionIndex());
	}

	/**
	 * Compile a .java file; false when javac reports errors.
	 */
	private boolean compilarFicheroJava(String selectedFile) {
		// "-g" asks javac for full debug information; with no "-d" option the .class file is
		// written next to the source. The source's folder is the source path, so the classes it
		// uses are found there and compiled too.
		String[] parametros = new String[4];
		parametros[0] = "-g";
		parametros[1] = "-sourcepath";
		parametros[2] = new File(selectedFile).getParent();
		parametros[3] = selectedFile;
		// Main.compile returns javac's exit status, 0 when the source compiled without errors.
		return Main.compile(parametros) == 0;
	}

	/**
	 * Reads ./last_files.cfg line by line until end of file or the first empty line. Each line is
	 * split on double quotes: the first token is the program folder, the second is skipped and the
	 * third holds ";"-separated classpaths. Example: C:\\p" "C:\\l;D:\\x.jar gives the folder C:\p
	 * with the classpaths C:\l and D:\x.jar, each doubled backslash becoming one. A missing file
	 * or a line with too few tokens throws, and the exception is printed; entries already read are
	 * kept.
	 */
	private void cargarListaProgramPaths() {
		File archivo = null;
		FileReader fr = null;
		BufferedReader br;
		String linea;
		int i = 0;
		try {
			// Created before the file is opened, so a missing file leaves them empty instead of
			// null for anyadirListaProgramPaths.
			programList = new ArrayList<String>();
			classpathList = new ArrayList<ArrayList<String>>();
			// Apertura del fichero y creacion de BufferedReader para leerlo
			archivo = new File("./last_files.cfg");
			fr = new FileReader(archivo);
			br = new BufferedReader(fr);

			// Lectura de los datos utilizando un StringTokenizer para obtener los caminos
			while (((linea = br.readLine()) != null) && !linea.equals("")) {
				StringTokenizer st = new StringTokenizer(linea, "\"");
				String programPath = st.nextToken();
				File carpeta = new File(programPath);
				// Folders that no longer exist are dropped together with their classpaths, so both
				// lists stay aligned.
				if (carpeta.exists()) { // Almacena solos los caminos existentes hasta el momento
					st.nextToken();
					String classpaths = st.nextToken();
					ArrayList<String> classpathList = new ArrayList<String>();
					StringTokenizer stc = new StringTokenizer(classpaths, ";");
					while (stc.hasMoreElements()) {
						classpathList.add(stc.nextToken().replace("\\\\","\\"));
					}
					this.classpathList.add(classpathList);
					// Added after its classpaths, so both entries share one index.
					programList.add(programPath.replace("\\\\","\\"));
				}
				i++;
			}
			br.close();
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			// Cierre del fichero
			try {
				if (fr != null)
					fr.close();
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * Rebuilds the list with "*.*" first, followed by the remembered folders in file order.
	 */
	private void anyadirListaProgramPaths() {
		lstProgramPaths.removeAll();
		lstProgramPaths.add("*.*");
		for (int i = 0; i < programList.size(); i++) {
			lstProgramPaths.add(programList.get(i));
		}
	}

	public void rellenarProgramPath(String programPath) {
		txtPathProgram.setText(programPath);
	}

	public void rellenarClasspath(String classpath) {
		txtPathClasspath.setText(classpath);
	}

	public void anyadirProgramPath(String programPath) {
		// Paths keep their case, since the file system tells "Prog" from "prog".
		if (lstProgramPaths.indexOf(programPath) == -1)
			lstProgramPaths.add(programPath);
		// The folder is selected whether it was just added or already present, and the class list
		// is refreshed for it.
		lstProgramPaths.select(lstProgramPaths.indexOf(programPath));
		mediador.seleccionarProgramPath();
		btnRemoveProgramPaths.setEnabled(true);
	}

	public void anyadirClasspath(String classpath) {
		if (lstClasspaths.indexOf(classpath) == -1)
			lstClasspaths.add(classpath);
		// Same dedup-and-select rule as for program folders; Remove is enabled since an entry is
		// now selected.
		lstClasspaths.select(lstClasspaths.indexOf(classpath));
		btnRemoveClasspaths.setEnabled(true);
	}

	public void borrarListaClasspaths() {
		lstClasspaths.removeAll();
	}
	
	public void anyadirListaClasspaths(String programPath) {
		// Looks the folder up in programList and takes the classpaths at the same index; the
		// folder must be there, as indexOf returns −1 otherwise and get(−1) throws.
		ArrayList<String> classpaths = classpathList.get(programList.indexOf(programPath));
		for (String classpath : classpaths) {
			lstClasspaths.add(classpath);
		}
	}

	public void borrarListaClases() {
		// Both are cleared together to keep them parallel; Load is disabled because the selection
		// is gone.
		clases.clear();
		lstClasses.removeAll();
		btnLoad.setEnabled(false);
	}

	public void anyadirListaClases(String programPath, String extension) {
		File fichero = new File(programPath);
		// archivos holds only the names that Filtro accepts for the extension.
		String archivos[] = fichero.list(new Filtro(extension));
		// A path that is not a folder has nothing to list
		if (archivos == null)
			return;
		for (int i = 0; i < archivos.length; i++) {
			clases.add(programPath + File.separator + archivos[i]);
			// The extension is cut off for display: "Foo.class" minus ".class" (6 characters)
			// shows "Foo". Entries are appended, so calls for several folders add up.
			lstClasses.add(archivos[i].substring(0, archivos[i].length() - extension.length()));
		}
	}

	public void borrarListaSesiones() {
		lstSesiones.removeAll();
	}

	public void anyadirListaSesiones() {
		File fichero = new File("./Sesiones/");
		// Sessions are .jdd files in ./Sesiones/ under the working directory; the list shows them
		// without the suffix, and obtenerSesion adds the folder and suffix back.
		String archivos[] = fichero.list(new Filtro(".jdd"));
		// Sin carpeta de sesiones no hay nada que listar
		if (archivos == null)
			return;
		for (int i = 0; i < archivos.length; i++) {
			if (sesionValida(archivos[i])) {
				lstSesiones.add(archivos[i].substring(0, archivos[i].length() - ".jdd".length()));
			}
		}
	}

	private boolean sesionValida(String sesion) {
		return true;
	}

	/**
	 * These setters are how the mediator turns buttons on and off.
	 */
	public void activarLoad(boolean activar) {
		btnLoad.setEnabled(activar);
	}

	public void activarDeselectAllProgramPaths(boolean activar) {
		btnDeselectAllProgramPaths.setEnabled(activar);
	}

	public void activarRemoveProgramPaths(boolean activar) {
		btnRemoveProgramPaths.setEnabled(activar);
	}

	public void activarDeselectAllClasspaths(boolean activar) {
		btnDeselectAllClasspaths.setEnabled(activar);
	}

	public void activarRemoveClasspaths(boolean activar) {
		btnRemoveClasspaths.setEnabled(activar);
	}

	public void seleccionarTodaLaListaProgramPaths() {
		// "Select All" selects only the "*.*" entry at index 0, which stands for all folders, and
		// then lists their classes.
		lstProgramPaths.select(0);
		mediador.seleccionarProgramPath();
	}
		
	public void seleccionarTodaLaListaClasspaths() {
		lstClasspaths.selectAll();
	}
	
	public void deseleccionarProgramPaths() {
		// Unselects whatever is selected at the moment.
		lstProgramPaths.deselect(lstProgramPaths.getSelectionIndices());
	}

	public void deseleccionarClasspaths() {
		lstClasspaths.deselect(lstClasspaths.getSelectionIndices());
	}
	
	public void borrarProgramPathsSeleccionados() {
		lstProgramPaths.remove(lstProgramPaths.getSelectionIndices());
	}
	
	public void borrarClasspathsSeleccionados() {
		lstClasspaths.remove(lstClasspaths.getSelectionIndices());
	}

	/**
	 * Handles widget events: an inner class, so it reads the outer widgets and calls the outer
	 * methods directly.
	 */
	class Mediador {

		public void nuevoProgramPath(String programPath) {
			// A null path, such as from a cancelled dialog, is ignored. Otherwise the path is
			// shown, added and selected, and its files are listed with the extension taken from
			// the combo.
			if (programPath != null) {
				rellenarProgramPath(programPath);
				anyadirProgramPath(programPath);
				borrarListaClases();
				anyadirListaClases(programPath, cmbArchivos.getText().substring(1));
			}
		}

		public void nuevoClasspath(Text text, String classpath) {
			if (classpath != null) {
				rellenarClasspath(classpath);
				anyadirClasspath(classpath);
			}
		}

		public void seleccionarProgramPath() {
			if (lstProgramPaths.getSelectionCount() > 0) {
				// Only the first selected entry is used.
				String programPath = lstProgramPaths.getSelection()[0];
				File carpeta = new File(programPath);
				// "*.*" names no folder of its own: it stands for every listed one
				if (programPath.equals("*.*") || carpeta.exists()) {
					borrarListaClases();
					if (programPath.equals("*.*")) {
						activarRemoveProgramPaths(false);
						// Starts at 1 to skip "*.*"; each remembered folder's files are appended
						// to one class list.
						for (int i = 1; i < lstProgramPaths.getItemCount(); i++)
							anyadirListaClases(lstProgramPaths.getItem(i), cmbArchivos.getText().substring(1));
					} else {
						activarRemoveProgramPaths(true);
						anyadirListaClases(programPath, cmbArchivos.getText().substring(1));
					}
					// Classpaths are replaced only by the ones saved for a single folder read from
					// the config; "*.*" and folders added in this session leave the list empty.
					borrarListaClasspaths();
					activarDeselectAllProgramPaths(true);
					if (!programPath.equals("*.*") && programList.indexOf(lstProgramPaths.getItem(lstProgramPaths.getSelectionIndices()[0])) != -1)
						anyadirListaClasspaths(programPath);
				}
			} else {
				// With no folder selected the classpaths are cleared, but the class list is left
				// as it is.
				borrarListaClasspaths();
			}
		}

		public void seleccionarClase() {
			// Load is enabled exactly while a class is selected.
			if (lstClasses.getSelectionCount() > 0)
				activarLoad(true);
			else{
				activarLoad(false);
			}
		}

		public void seleccionarClasspath() {
			// Only enables buttons; turning them off is left to the deselect and remove handlers.
			if (lstClasspaths.getSelectionCount() > 0) {
				activarDeselectAllClasspaths(true);
				activarRemoveClasspaths(true);
			}
		}

		public void borrarProgramPaths() {
			borrarProgramPathsSeleccionados();
			// No folder is selected after removal, so the class and classpath lists are emptied.
			borrarListaClases();
			borrarListaClasspaths();
			activarDeselectAllProgramPaths(false);
			activarRemoveProgramPaths(false);
		}

		public void borrarClasspaths() {
			borrarClasspathsSeleccionados();
			activarDeselectAllClasspaths(false);
			activarRemoveClasspaths(false);
		}

		public void seleccionarTodosProgramPaths() {
			seleccionarTodaLaListaProgramPaths();
		}
		
		public void seleccionarTodosClasspaths() {
			seleccionarTodaLaListaClasspaths();
		}
		
		public void deseleccionarTodosProgramPaths() {
			deseleccionarProgramPaths();
			borrarListaClases();
			borrarListaClasspaths();
			activarDeselectAllProgramPaths(false);
			activarDeselectAllClasspaths(false);
			activarRemoveProgramPaths(false);
			activarRemoveClasspaths(false);
		}

		public void deseleccionarTodosClasspaths() {
			deseleccionarClasspaths();
			activarDeselectAllClasspaths(false);
			activarRemoveClasspaths(false);
		}

		public void refrescarClases() {
			// Running the folder selection again re-lists the classes from disk.
			mediador.seleccionarProgramPath();
			borrarListaSesiones();
			anyadirListaSesiones();
		}

		public String obtenerClasspaths() {
			// Needs a program folder selected. The result is the folder followed by every entry in
			// the classpath list, not just the selected ones, joined with ";": C:\p with C:\l and
			// D:\x.jar gives "C:\p;C:\l;D:\x.jar". Entries that are a single space are skipped.
			String classpaths = lstProgramPaths.getItem(lstProgramPaths.getSelectionIndex());
			// "*.*" names no folder of its own, so the chosen class brings the folder it was listed from
			if (classpaths.equals("*.*"))
				classpaths = new File(obtenerFicheroJavaParaCompilar()).getParent();
			for (int i = 0; i < lstClasspaths.getItemCount(); i++) {
				if (!lstClasspaths.getItem(i).equals(" "))
					classpaths += ";" + lstClasspaths.getItem(i);
			}
			return classpaths;
		}

		public String obtenerArchivo() {
			// File name without its folder: "Foo" with the combo on "*.class" gives "Foo.class".
			return lstClasses.getItem(lstClasses.getSelectionIndex()) + cmbArchivos.getText().substring(1);
		}

		public String obtenerSesion() {
			// An empty string when no session is selected.
			if (lstSesiones.getSelectionIndex() != -1)
				return "./Sesiones/" + lstSesiones.getItem(lstSesiones.getSelectionIndex()) + ".jdd";
			return "";
		}

		public String obtenerArgumentos() {
			return txtArgs.getText();
		}
	}
}
