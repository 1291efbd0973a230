/*
 * A modal dialog that asks whether to debug the whole tree or one class and method, and writes
 * that choice into the caller's parameter array. The constructor builds and places every widget,
 * and show() then runs the event loop until the dialog closes. The Load listener copies the widget
 * values into fields, because the widgets are disposed by the time show() reads them. show()
 * returns the array only when Load was pressed, and null otherwise.
 */
package Presentacion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SeleccionInicioDelArbol {

	private Display display;
	private Shell shell;
	private Shell shellPadre;
	
	/**
	 * Array owned by the caller; show() writes slots 4, 5 and 6 of it, so it must hold at least
	 * seven entries.
	 */
	private String[] parametros;
	
	private boolean depurarTodoElArbol;
	private String claseADepurar;
	private String metodoADepurar;
	/**
	 * Set to true only by the Load button; it decides whether show() returns the array or null.
	 */
	private boolean cargarArbol;
	
	private Label lblSelectClass;
	private Label lblSelectMethod;
	private Text txtClass;
	private Text txtMethod;
	private Button btnSelectAllTree;
	private Button btnLoad;
	private Button btnCancel;
	
	public SeleccionInicioDelArbol(Display _display, Shell shellPadre, String[] parametros) {
		display = _display;
		this.shellPadre = shellPadre;
		createForm();
		// Stored after createForm(); no listener reads it, so the order does no harm.
		this.parametros = parametros;
	}
	
	private void createForm(){
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
		shell.setText("Select method to debug...");
		
		btnSelectAllTree = new Button(shell, SWT.CHECK);
		btnSelectAllTree.setText("Select all tree");
		btnSelectAllTree.setLocation(75, 10);
		btnSelectAllTree.setSize(80, 25);
		btnSelectAllTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Ticking the box disables both text fields, since a class and method are not
				// needed when the whole tree is debugged.
				txtClass.setEnabled(!btnSelectAllTree.getSelection());
				txtMethod.setEnabled(!btnSelectAllTree.getSelection());
			}
		});
		
		lblSelectClass = new Label(shell, SWT.NONE);
		lblSelectClass.setText("Select a class: ");
		lblSelectClass.setLocation(20, 45);
		lblSelectClass.setSize(80,20);
		
		txtClass = new Text(shell, SWT.LEFT | SWT.BORDER);
		txtClass.setLocation(110, 42);
		txtClass.setSize(100, 20);
		txtClass.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.keyCode == SWT.CR) {
					shell.close();
				}
			}
		});		
		
		
		lblSelectMethod = new Label(shell, SWT.NONE);
		lblSelectMethod.setText("Select a method:");
		lblSelectMethod.setLocation(20, 70);
		lblSelectMethod.setSize(80,20);
		
		txtMethod = new Text(shell, SWT.LEFT | SWT.BORDER);
		txtMethod.setLocation(110, 67);
		txtMethod.setSize(100, 20);
		txtMethod.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.keyCode == SWT.CR) {
					shell.close();
				}
			}
		});		
		
		
		btnLoad = new Button(shell, SWT.CENTER);
		btnLoad.setText("Load");
		btnLoad.setLocation(30, 100);
		btnLoad.setSize(80, 25);
		btnLoad.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Values are captured before close() because the widgets cannot be read once the
				// shell is disposed.
				depurarTodoElArbol = btnSelectAllTree.getSelection();
				claseADepurar = obtenerClaseADepurar();
				metodoADepurar = obtenerMetodoADepurar();
				cargarArbol = true;
				shell.close();
			}
		});
		
		btnCancel = new Button(shell, SWT.CENTER);
		btnCancel.setText("Cancel");
		btnCancel.setLocation(130, 100);
		btnCancel.setSize(80, 25);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				shell.close();
			}
		});
		
		shell.pack();
		// The fixed size is set after pack(), so it is the size used for centering.
		shell.setSize(250, 170);
		// Centres the dialog over the parent; for example, a parent at x=100 with a client width
		// of 800 gives 800/2 - 250/2 + 100 = 375.
		shell.setLocation(
				(shellPadre.getClientArea().width /2 - shell.getSize().x / 2) + shellPadre.getLocation().x, 
				(shellPadre.getClientArea().height /2 - shell.getSize().y / 2) + shellPadre.getLocation().y
		);
	}

	public String[] show() {
		shell.open();
		// Standard SWT modal loop: it blocks the caller and dispatches events until a button or
		// Enter closes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// All three slots are written even on Cancel; with no Load, the class and method slots get
		// null.
		parametros[4] = "" + depurarTodoElArbol;
		parametros[5] = claseADepurar;
		parametros[6] = metodoADepurar;
		if (cargarArbol) {
			return parametros;
		}
		return null;
	}

	private String obtenerClaseADepurar() {		
		return txtClass.getText();
	}

	private String obtenerMetodoADepurar() {		
		return txtMethod.getText();
	}	
	
	

}
