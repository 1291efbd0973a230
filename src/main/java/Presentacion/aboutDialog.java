/*
 * A modal About window shown over a given parent, with a logo canvas and a credits label. open()
 * builds the shell and returns at once without running an event loop, so the caller can poll
 * isDisposed() to learn when the window has been closed.
 */
package Presentacion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class aboutDialog {

	private Shell sShell = null;
	private Canvas canvas = null;
	private Label label = null;
	
	/**
	 * This method initializes sShell
	 */	
	public void open(Shell shell) {
		createSShell(shell);
		sShell.open();
	}
	
	private void createSShell(Shell shell) {
		// The parent shell keeps it on top, and APPLICATION_MODAL blocks input to the other
		// windows while it is open.
		sShell = new Shell(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		sShell.setText("About JDD");

		createCanvas();
		sShell.setSize(new org.eclipse.swt.graphics.Point(520, 450));
		
		label = new Label(sShell, SWT.NONE);
		label.setBounds(new Rectangle(292, 250, 287, 115));
		label.setText("Java Declarative Debugger \n Developed by:\n " +
				"Alex Sample  \n Jordan Placeholder\n Casey Example\n" +
				" Directed by:\n Morgan Demo \n Example University -- 2006 ");
	}

	/**
	 * This method initializes canvas	
	 *
	 */
	private void createCanvas() {
		canvas = new Canvas(sShell, SWT.NONE);
		canvas.setBounds(new Rectangle(18, 15, 262, 400));
		// Loaded from a path relative to the working directory; the dispose listener frees the
		// image along with the canvas.
		final Image logo = new Image(Display.getCurrent(), "Images/logo.png");		
		canvas.addDisposeListener(e -> logo.dispose());
		canvas.setVisible(true);
	    canvas.addPaintListener(new PaintListener() {
	    	public void paintControl(PaintEvent e) {
	        // Stretches the whole image to the canvas bounds on each repaint, so the logo always
	        // fills the 262x400 area.
	        e.gc.drawImage(logo, 0, 0, logo.getBounds().width,logo.getBounds().height, 0, 0, canvas.getBounds().width, canvas.getBounds().height);
	      }
	    });
	}

	public boolean isDisposed() {
		// Works only after open(), because sShell is null until then.
		return sShell.isDisposed();
	}

}
