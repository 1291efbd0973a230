package Presentacion;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Control;

/**
 * SKELETON: signatures only, to be filled in.
 */
public class MainGUI {

	public ObjectInspector getOi() { return null; }
	public boolean getTreeClosed() { return false; }
	public void setTreeClosed(boolean cerrado) { }
	public boolean getGraphClosed() { return false; }
	public void setGraphClosed(boolean cerrado) { }
	public void maximizeHelper(Control control, SashForm sash) { }
	public void nodoSeleccionado(long numeroNodo) { }
	public void openSourceFile(long numeroNodo) { }
	public void guideDebugger() { }
	public long setSelectedNodeState(int estado) { return -1; }
	public void foundError(long numeroNodo) { }
}
