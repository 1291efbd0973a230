/*
 * Shows an error text in a blocking SWT message box. createShowMessageBox must be called first to
 * store the display, and loadMessage then builds a throwaway parent shell, opens the box and
 * disposes the shell once the box is dismissed.
 */
package Presentacion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ShowMessageBox {
	private Shell shell;
	private Display _display;
	
	public void createShowMessageBox(Display display) {
		_display = display;
	}
	
	public void loadMessage(String s) {
		shell = new Shell(_display);
		createErrorMessage(shell,s);
	}
	
	private void createErrorMessage(Shell shell,String s) {
		shell.setLayout(new GridLayout(2, false));
		
		Text message = new Text(shell, SWT.BORDER);
		// An exception without a message gives null
		message.setText(s != null ? s : "");
		
		
		MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
		mb.setText("Found error");
		mb.setMessage(message.getText());
		mb.open();
		// Runs after mb.open() returns, which only happens when the user dismisses the box.
		shell.dispose();
	}
}
