/*
 * Shows a modal SWT dialog with an icon and two lines of text, styled as either an error or a
 * warning. The constructor only stores the display and the parent shell, and loadMessage does all
 * the work. It builds the widgets, sizes the window from the longer message, centres it on the
 * parent and opens it. It then runs its own event loop, so the call returns only once the shell is
 * disposed, for example by the button, and then frees the icon image.
 */
package Presentacion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MostrarMensaje 
{
	//Atributos
	private Display _display;
	private Shell _shell;
	private Shell _shellPadre;
	private Label lblImagen;
	private Label lblStandarMessage;
	private Label lblMethodError;
	private Button btnViewCode;
	
	//Constantes
	public static int ERROR = 1;
	/**
	 * Values for tipoMensaje; they choose the icon, the title and the button text.
	 */
	public static int WARNING = 2;
	/**
	 * Pixels added per character of the longer message, used for both the second label and the
	 * shell width.
	 */
	private final int tamanyoLetra = 5;
	
	//Metedos
	public MostrarMensaje(Display display, Shell padre)
	{
		_display = display;
		_shellPadre = padre;
	}
	
	//-----------------------------------------------------------------------------------------------------------------------------
	public void loadMessage(String message1, String message2, int tipoMensaje)
	{
		// Length of the longer message; with 40 characters the shell is 150 + 40 * 5 = 350 pixels
		// wide.
		int tamanyoMensaje = 0;
		ImageData imageData = null;
		String txtBoton = "";
		
		// APPLICATION_MODAL blocks input to the application's other windows. The null layout means
		// every widget is placed only by its own setLocation and setSize.
		_shell = new Shell(_shellPadre , SWT.BORDER | SWT.APPLICATION_MODAL);
		_shell.setLayout(null);
		
		//Decidimos que imagen es, y que tamanyo le ponemos a la ventana
		if (tipoMensaje == ERROR)
		{
			imageData = new ImageData("Images/Icons/error.jpg");
			tamanyoMensaje = Math.max(message1.length(), message2.length());
			_shell.setText("Found error");
			txtBoton = "View code";
		}
		else if (tipoMensaje == WARNING)
		{
			imageData = new ImageData("Images/Icons/warning.jpg");
			tamanyoMensaje = Math.max(message1.length(), message2.length());
			_shell.setText("Warning");
			txtBoton = "Close";
		}
		// White pixels of the icon are drawn as transparent.
		imageData.transparentPixel = imageData.palette.getPixel(new RGB(255, 255, 255));
		
		// The icon is scaled to 15% of its size, and the label gets the same size so it fits
		// exactly.
		Image imagen = new Image(_display, imageData.scaledTo((int)(imageData.width * 0.15), (int)(imageData.height * 0.15)));
		lblImagen = new Label(_shell, SWT.NONE);
		lblImagen.setImage(imagen);
		lblImagen.setBackground(_display.getSystemColor(SWT.COLOR_WHITE));
		lblImagen.setLocation(20, 20);
		lblImagen.setSize((int)(imageData.width * 0.15), (int)(imageData.height * 0.15));
	
		//Ponemos el texto externo
		lblStandarMessage = new Label(_shell, SWT.NONE);
		lblStandarMessage.setText(message1);
		lblStandarMessage.setBackground(_display.getSystemColor(SWT.COLOR_WHITE));
		lblStandarMessage.setLocation(90, 35);
		lblStandarMessage.setSize(200, 15);
		
		//Ponemos el texto externo
		lblMethodError = new Label(_shell, SWT.NONE);
		lblMethodError.setText(message2);
		lblMethodError.setBackground(_display.getSystemColor(SWT.COLOR_WHITE));
		lblMethodError.setLocation(90, 50);
		lblMethodError.setSize(200 + tamanyoMensaje * tamanyoLetra, 15);
		
		_shell.pack();
		_shell.setBackground(_display.getSystemColor(SWT.COLOR_WHITE));
		// This fixed size replaces the one from pack. It must come before the centring and the
		// button placement, which both read getSize.
		_shell.setSize(150 + tamanyoMensaje * tamanyoLetra, 125);
		
		//La centramos respecto a la ventana padre
		_shell.setLocation(
				_shellPadre.getClientArea().width / 2 - _shell.getSize().x / 2 + _shellPadre.getLocation().x,
				_shellPadre.getClientArea().height / 2 - _shell.getSize().y / 2 + _shellPadre.getLocation().y);
		
		//Ponemos el boton
		btnViewCode = new Button(_shell, SWT.NONE);
		btnViewCode.setSize(80, 25);
		btnViewCode.setLocation(_shell.getSize().x / 2 - btnViewCode.getSize().x / 2, 80);
		btnViewCode.setText(txtBoton);
		btnViewCode.addSelectionListener(new SelectionListener()
		{	
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Closing the shell disposes it, which ends the event loop in loadMessage.
				_shell.close();
			}
		});
		
		// Open the second window shell.
		_shell.open();
		_shell.setVisible(true);
		
		// This local loop blocks the caller until the dialog is gone and sleeps when no events are
		// pending.
		while (!_shell.isDisposed()) 
		{
	        if (!_display.readAndDispatch()) _display.sleep();
	    }
	    // An SWT Image must be disposed by the code that created it, so it is freed here once the
	    // dialog is gone.
	    imagen.dispose();
	    
	}
}
