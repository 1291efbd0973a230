package Presentacion;

import Interfaz.Interfaz_2;

import java.util.Hashtable;
import java.util.Vector;

public class NodeGUI
{
	private Interfaz_2 interfaz;
	private int row;
	private int colum;
	private long numNode;
	private long numNodeFather;
	private Figure nodeFigure;
	private boolean selected;
	//índices del vector de nodos
	private Vector<Long> conexions;
	private Hashtable<Integer, String> _objectReferences; 
	
	public NodeGUI (int row, int colum, long numNodo, long nNF, Interfaz_2 interfaz)
	{
		this.row = row;
		this.colum = colum;
		this.numNode = numNodo;
		this.numNodeFather = nNF;
		this.interfaz = interfaz;
		this.nodeFigure = new Figure();
		this.conexions = new Vector<Long> ();
	} //new
	
	public NodeGUI (int row, int colum, long numNodo, long nNF, Interfaz_2 interfaz, Figure f)
	{
		this.row = row;
		this.colum = colum;
		this.numNode = numNodo;
		this.numNodeFather = nNF;
		this.interfaz = interfaz;
		this.nodeFigure = f;
		this.conexions = new Vector<Long> ();
	} //new
	
	public Figure getNodeFigure ()
	{
		return this.nodeFigure;
	} //getNodeFigure
	
	public boolean getSelected ()
	{
		return this.selected;
	} //getSelected	
	
	public int getRow () {
		return this.row;
	} //getRow
	
	public int getColum () {
		return this.colum;
	} //getColum
	
	public long getNumNode () {
		return this.numNode;
	} //getNumNode
	
	public Vector<Long> getConexions (){
		return this.conexions;
	} //getConexions
	
	public long getNumNodeFather ()
	{
		return this.numNodeFather;
	} //getNumNodeFather
	
	public void setSelected (boolean sel)
	{
		this.selected = sel;
	} //setSelected	
	
	/**
	 * Only figures under each label are reset, not the labels or the node figure itself.
	 */
	public void noSelectedFigures ()
	{
		for (int i=0; i<this.nodeFigure.getFiguresInside().size(); i++)
		{
			Figure args = this.nodeFigure.getFiguresInside().elementAt(i);
			for (int j=0; j<args.getFiguresInside().size(); j++)
				args.getFiguresInside().elementAt(j).noSelectFigure();
		} //for
	} //noSelectedFigures	
	
	public int figuresCounter ()
	{
		int counter = 0;
		for (int i=0; i<this.nodeFigure.getFiguresInside().size(); i++)
		{
			Figure f = this.nodeFigure.getFiguresInside().elementAt(i);
			counter = counter + 1 + f.figuresInsideCounter();
		} //for
		return counter + 1;
	} //figuresCounter
	
	public void createNodeGUI (int numFigures)
	{
		try
		{
			String headlineName = "";
//			primero: añadir si hay entrada de entorno o no (caller object), ya que sería el contenedor más exterior
			interfaz.setVariableShortCutVariable (0);
			if (!interfaz.isVariableShortCutNull())
			{
				headlineName = interfaz.getVariableShortCutType()+".";
				nodeFigure.setID (numFigures);
				numFigures++;
				numFigures = createCallerObjectLabel (numFigures);
			} //if
//			segundo: añadir nombre del método y sus argumentos a la cabecera
			headlineName += createArgumentsLabel (numFigures);
			numFigures++;
//			tercero: añadir retornos o variable a la que se le asigna la llamada al método
			interfaz.setVariableShortCutVariable (2);
			if (!interfaz.isVariableShortCutNull())
			{
				if (!interfaz.isVariableShortCutPrimitive())
				{
					//si el método retornó algo se añade la etiqueta del retorno, si es void solo se coge su valor
					if (!interfaz.getVariableShortCutType().equals("void"))
					{
						numFigures = createReturnValueLabel (numFigures);
						headlineName += interfaz.getVariableShortCutName ();
					} //if
					else
						headlineName += interfaz.getVariableShortCutValue ();
				} //if
				else
					headlineName += interfaz.getVariableShortCutValue ();
			} //if			
			this.nodeFigure.setContent (headlineName);
			// The width is computed over the whole tree after all labels have been added, so the
			// headline set just above is included.
			int w = getMaxWidth (this.nodeFigure);
			setWidthNodeFigures (this.nodeFigure, w);
			this.nodeFigure.setInitialHeight (40);
			this.nodeFigure.setType (Figure.FHEAD);
			this.nodeFigure.setDrawable (true);
			this.nodeFigure.setExpanded (false);
		} //try	
		catch (Exception e)
		{
			ShowMessageBox smb = new ShowMessageBox ();
			smb.loadMessage (e.getMessage());
		} //catch
	} //createNodeGUI
	
	private int createCallerObjectLabel (int numFigures)
	{
		try
		{
			if (this.interfaz.hasNodeShortCutCallerObject ())
			{
				this.interfaz.setVariableShortCutVariable (0);
				if (!this.interfaz.getVariableShortCutName ().equals (""))
				{
					this.nodeFigure.setWithIcon (true);
					//etiqueta del caller object, de ella colgará el objeto
					Figure labelFigure = null;
					labelFigure = new Figure (Figure.FCALLER_OBJECT, Figure.WMIN, Figure.HMIN, Figure.HMIN, new Point (), false, false, false, false, numFigures, "Caller Object", "", 
												true, new Vector <Figure> ());
					this.nodeFigure.getFiguresInside().add (labelFigure);
					numFigures++;
					this._objectReferences = null;
					// The reference table is rebuilt for each top-level object (caller, return
					// value, each argument). "reference to" therefore only points inside the same
					// root object.
					this._objectReferences = new Hashtable <Integer, String> ();
					Figure argument = null;
					this.interfaz.setVariableShortCutVariable (0);
					// Push and pop around addObjectFigures so the shortcut is back on the caller
					// object after the recursion has walked its fields.
					this.interfaz.pushVariableShortCutToStack ();
					argument = addObjectFigures (numFigures);
					this.interfaz.getVariableShortCutFromStack ();
					numFigures ++;
					labelFigure.getFiguresInside ().add (argument);
				} //if
			} //if
			return numFigures;
		} //try
		catch (Exception e)
		{
			ShowMessageBox smb = new ShowMessageBox ();
			smb.loadMessage (e.getMessage());
			// On failure 0 is returned as the new figure count.
			return 0;
		} //catch
	} //createCallerObjectLabel
	
	private String createArgumentsLabel (int numFigures)
	{
		try
		{
			// Builds the headline piece, e.g. name "foo" with arguments 1 and x gives "foo ( 1, x
			// )--> ". With no arguments it gives "foo (  )--> ".
			String headlineName = interfaz.getNodeShortCutName () + " ( ";
			int numArgumentos = this.interfaz.getNodeShortCutArgumentsSize();
			if (numArgumentos != 0)
			{
				this.interfaz.setVariableShortCutVariable (1);
				for (int i=0; i<numArgumentos; i++)
				{
					this.nodeFigure.setWithIcon (true);
					String text = " ";
					this.interfaz.moveArgumentVariableShortCut (i);
					//si el argumento es primitivo cogemos su valor, si no, cogemos su nombre
					if (this.interfaz.isVariableShortCutPrimitive())
						text = this.interfaz.getVariableShortCutValue();
					else
						text = this.interfaz.getVariableShortCutName ();
					if (i == numArgumentos-1)
						headlineName += text+" )";
					else
						headlineName += text+", ";					
				}//for
				if (numArgumentos > 0)
					this.nodeFigure.getFiguresInside().add (addLocalVariableFigures (false, numFigures));
			} //if
			else
				headlineName += " )";
			headlineName += "--> ";
			return headlineName;
		} //try
		catch (Exception e)
		{
			ShowMessageBox smb = new ShowMessageBox ();
			smb.loadMessage (e.getMessage());
			return "";
		} //catch
	} //createArgumentsLabel
	
	private int createReturnValueLabel (int numFigures)
	{
		try
		{
			//etiqueta del valor de retorno, de ella colgará el objeto retornado
			Figure labelFigure = null;
			// Return value label; the returned object hangs below it. numFigures is advanced once
			// for the object and once for the label.
			labelFigure = new Figure (Figure.FR_VALUE, Figure.WMIN, Figure.HMIN, Figure.HMIN, new Point (), false, false, false, false, 
										numFigures, "Return Value", "", true, new Vector <Figure> ());
			this._objectReferences = null;
			this._objectReferences = new Hashtable <Integer, String> ();
			Figure argument = null;	
			this.interfaz.setVariableShortCutVariable(2);
			this.interfaz.pushVariableShortCutToStack();
			argument = addObjectFigures(numFigures + 1);
			this.interfaz.getVariableShortCutFromStack();
			numFigures++;
			labelFigure.getFiguresInside().add(argument);
			numFigures++;
			this.nodeFigure.getFiguresInside().add(labelFigure);
			this.nodeFigure.setWithIcon(true);
			return numFigures;
		} //try
		catch (Exception e)
		{
			ShowMessageBox smb = new ShowMessageBox ();
			smb.loadMessage (e.getMessage());
			return 0;
		} //catch
	} //createReturnValueLabel
	
	private Figure addObjectFigures (int numFigures)
	{
		Figure argument = null;
		try
		{
			// Figure type is 3 when the variable is marked modified and 2 otherwise. Children get
			// consecutive ids starting at numFigures+1.
			String argContent = this.interfaz.getVariableShortCutName() + " : " + this.interfaz.getVariableShortCutType ();
			argument = new Figure(this.interfaz.isVariableShortCutModified () ? Figure.FATTMOD : Figure.FATT, Figure.WMIN, Figure.HMIN, Figure.HMIN, new Point(), false, false, false, false, 
									numFigures, argContent, "", false, new Vector<Figure>());
			// The hash code is recorded before the fields are walked, so an object met again
			// inside its own graph is shown as "reference to <name>" instead of being expanded.
			// This is what stops the recursion on cyclic objects.
			if (!this._objectReferences.containsKey (this.interfaz.getVariableShortCutHashCode ()))
			{
				if (this.interfaz.isVariableShortCutPrimitive())
				{
					//si es primitivo se muestra su nombre y su valor, con el valor antiguo si fue modificado
					String vc = this.interfaz.getVariableShortCutName() + " = ";
					String oldValue = " ";
					if (this.interfaz.isVariableShortCutModified ())
					{
						// Reading the old value moves the shortcut, so it is pushed and then
						// restored before the new value is read on the next line.
						this.interfaz.pushVariableShortCutToStack();
						this.interfaz.setVariableShortCutFromOldValue();
						oldValue = this.interfaz.getVariableShortCutValue ()+" --> ";
						this.interfaz.getVariableShortCutFromStack();
					} //if
					vc = this.interfaz.getVariableShortCutName() + " = " + oldValue + interfaz.getVariableShortCutValue();
					argument.setValueContent(vc);
					return argument;
				} //if
				else 
				{
					//si tiene atributos entonces es un objeto y comprobamos si tiene atributos primitivos o atributos objeto para ello
					//también es necesario guardar referencia del objeto
					if (this.interfaz.hasVariableShortCutFields ())
					{
						//almacenamos referencia
						this._objectReferences.put (this.interfaz.getVariableShortCutHashCode(), this.interfaz.getVariableShortCutName ());
						//cogemos atributos y comenzamos la recursividad
						int numFields = this.interfaz.getVariableShortCutFieldsSize();
						for (int i=0; i<numFields; i++)
						{
							// moveFieldVariableShortCut repoints the shared shortcut to the field,
							// so it is pushed before each field and popped after it. Without the
							// pop, the next field index would be resolved against the previous
							// field instead of this object.
							this.interfaz.pushVariableShortCutToStack ();
							this.interfaz.moveFieldVariableShortCut (i);
							// Null fields get no child figure at all.
							if (!this.interfaz.isVariableShortCutNull())
							{
							    Figure attribute = addObjectFigures (numFigures+1);
							    numFigures++;
								argument.getFiguresInside ().add (attribute);
							} //if
							this.interfaz.getVariableShortCutFromStack ();
						} //for						
						return argument;
					} //if
					else
					{
						//se mete que es null si no tiene ningún atributo por dentro sea primitivo u objeto
						String vc = this.interfaz.getVariableShortCutName() + " = null";
						argument.setValueContent(vc);	
						return argument;
					}	//else				
				} //else
			} //if
			else
			{
				//si el objeto referenciado ya ha ido, entonces no se mete pero se pone su nombre y la referencia
				String nombre = this._objectReferences.get (this.interfaz.getVariableShortCutHashCode ());
				String vc = this.interfaz.getVariableShortCutName() + " = reference to " + nombre;
				argument.setValueContent(vc);			
				return argument;
			} //else
		} //try
		catch (Exception e)
		{
			ShowMessageBox smb = new ShowMessageBox ();
			smb.loadMessage (e.getMessage());
			return argument;
		} //catch
	} //addObjectFigures
	
	private Figure addLocalVariableFigures (boolean mod, int numFigures)
	{
		//etiqueta de los argumentos, de ella colgarán los diferentes argumentos
		Figure labelFigure = new Figure (Figure.FARG, Figure.WMIN, Figure.HMIN, Figure.HMIN, new Point (), false, false, false, false, 
										numFigures, "Arguments", "", true, new Vector <Figure> ());
		numFigures++;
		try
		{
			this.interfaz.setVariableShortCutVariable(1);
			// Each argument starts with an empty reference table, so objects shared between two
			// arguments are expanded in both.
			for (int i=0; i<this.interfaz.getNodeShortCutArgumentsSize(); i++)
			{
				this.interfaz.moveArgumentVariableShortCut(i);
				this._objectReferences = null;
				this._objectReferences = new Hashtable <Integer, String> ();
				//diferenciamos argumentos primitivos de argumentos objetos
				Figure argument = null;
				if (this.interfaz.isVariableShortCutPrimitive())
				{
					String argContent = this.interfaz.getVariableShortCutName() + " : " + this.interfaz.getVariableShortCutType ();
					//los argumentos primitivos se muestran como x = valor, o como x = viejo --> nuevo si fueron modificados
					String value = "", vc = "";
					if (!this.interfaz.isVariableShortCutModified())
					{
						value = " = " + this.interfaz.getVariableShortCutValue();
						vc =  this.interfaz.getVariableShortCutName () + value;
						argument = new Figure(Figure.FATT, Figure.WMIN, Figure.HMIN, Figure.HMIN, new Point(), false, false, false, false, 
												numFigures , argContent + value, vc, false, new Vector<Figure>());
					} //if
					//si ha sido modificado
					else
					{
						value = this.interfaz.getVariableShortCutValue();
						this.interfaz.pushVariableShortCutToStack();
						this.interfaz.setVariableShortCutFromOldValue();
						String oldValue;
						// A failure reading the old value only blanks it. The pop on the following
						// line still runs, so the shortcut stays consistent.
						try
						{
							oldValue = this.interfaz.getVariableShortCutValue();
						} //try
						catch (Exception e)
						{
							oldValue = "";
						} //catch
						this.interfaz.getVariableShortCutFromStack();
						vc = this.interfaz.getVariableShortCutName() + " = " + oldValue + " --> " + value;
						argument = new Figure (Figure.FATTMOD, Figure.WMIN, Figure.HMIN, Figure.HMIN, new Point(), false, false, false, false, 
												numFigures, argContent + " = " + value, vc, false, new Vector<Figure>());
					} //else
					numFigures++;
				} //if
				else 
				{
					//un argumento objeto se añade con sus atributos
					argument = addObjectFigures (numFigures);
					numFigures++;
				} //else
				labelFigure.getFiguresInside().add(argument);
			}//for
			return labelFigure;
		} //try
		catch (Exception e)
		{
			ShowMessageBox smb = new ShowMessageBox ();
			smb.loadMessage (e.getMessage());
		} //catch
		return labelFigure;
	} //addLocalVariableFigures
	
	/**
	 * Width estimate in pixels. A leaf uses 5 per lowercase and 6 per other character, a container
	 * uses 6 and 8, and both have a minimum of 200. For example, a leaf with 41 lowercase
	 * characters gives 205. A container with 30 lowercase characters gives 180, raised to 200 and
	 * then to the widest child.
	 */
	private int getMaxWidth  (Figure currentFigure)
	{
		//si no tiene hijos se calcula su anchura, si no, se recorren todos y se coge el máximo
		if (currentFigure.getFiguresInside().size() == 0)
		{
			int max = 0;
			//cálculo anchura realmente porque es un átomo
			for (int i=0; i<currentFigure.getContent().length(); i++)
			{
				//si es minúscula se mete uno menos, porque da una anchura diferente
				if (Character.isLowerCase (currentFigure.getContent().charAt (i)))
					max += 5;
				else
					max += 6;
			} //for
			if (max < 200)
				max = 200;
			return max;
		} //if
		int max = getMaxWidth (currentFigure.getFiguresInside().elementAt (0));
		for (int i=1; i<currentFigure.getFiguresInside().size(); i++)
		{
			int currentMax = getMaxWidth (currentFigure.getFiguresInside().elementAt (i)); 
			if (max < currentMax)
				max = currentMax;
		} //for
		//una vez que sale tenemos el máximo de los hijos, comprobar si el del padre es mayor que el máximo de las figuras hijas
		int maxFather = 0;
		//cálculo anchura del contenido del padre
		for (int i=0; i<currentFigure.getContent().length(); i++)
		{
			//si es minúscula se mete menos, porque da una anchura diferente
			if (Character.isLowerCase (currentFigure.getContent().charAt (i)))
				maxFather += 6;
			else
				maxFather += 8;
		} //for
		if (maxFather < 200)
			maxFather = 200;
		if (maxFather < max)
			maxFather = max;
		return maxFather;
	} //getMaxWidth
	
	private void setWidthNodeFigures (Figure currentFigure, int w)
	{
		currentFigure.setWidth (w);
		if (currentFigure.getFiguresInside().size() != 0)
		{
			for (int i=0; i<currentFigure.getFiguresInside().size(); i++)
				setWidthNodeFigures (currentFigure.getFiguresInside().elementAt (i), w-8);
			return;
		} //if
		else
			return;
	} //setWidthNodeFigures
	
	public void setNodeDrawableFigures ()
	{
		this.nodeFigure.setDrawableFigures ();
	} //setNodeDrawableFigures
	
	public Figure findFigureInNode (int x, int y)
	{
		return findFigure (x, y, this.nodeFigure);
	} //findFigureInNode
	
	/**
	 * Returns the deepest drawable figure containing (x, y), or null if the point is outside. If
	 * no drawable child contains it, the container itself is returned. Children are tried in order
	 * and the first hit wins on overlap.
	 */
	private Figure findFigure (int x, int y, Figure currentFigure)
	{
		if (currentFigure.isInFigure (x, y))
		{
			if (currentFigure.getFiguresInside().size() == 0)
				return currentFigure;
			Figure fig = null;
			boolean found = false;
			int i = 0;
			for (i=0; i<currentFigure.getFiguresInside().size() && !found; i++)
			{
				// Non-drawable children are never searched, so hidden figures cannot be hit.
				if (currentFigure.getFiguresInside().elementAt (i).isDrawable())
				{
					fig = findFigure (x, y, currentFigure.getFiguresInside().elementAt (i));
					if (fig != null)
						found = true;
				} //if
			} //for
			if (!found)
				return currentFigure;
			else 
				return fig;
		} //if
		else
			return null;
	} //findFigure
	
	/**
	 * Lays out the tree top-down and returns the y where the next sibling starts. Each figure is
	 * offset by margin from (x, y). With y=0, height 40 and margin 5, a leaf is placed at y=5 and
	 * returns 35. A non-drawable figure takes no space and returns y unchanged.
	 */
	public int setNodeFigurePosition (Figure currentFigure, int x, int y, int margin)
	{
		if (currentFigure.getFiguresInside().size() == 0)
		{
			if (currentFigure.isDrawable())
			{
				currentFigure.setPosition (new Point (x+(margin), y+(margin)));
				return (y+ (currentFigure.initialHeight()/2) + (2*margin) + margin);
			} //if
			else
				return y;
		} //if
		else {
			if (currentFigure.isDrawable())
			{
				Point currentPoint = new Point (x+(margin), y+(margin));
				currentFigure.setPosition (currentPoint);
				int newX = currentPoint.getX();
				// Children start below half the parent's initial height plus one margin, and are
				// indented by one margin relative to the parent's x.
				int newY = currentPoint.getY()+(currentFigure.initialHeight ()/2)+margin;
				for (int i=0; i<currentFigure.getFiguresInside().size(); i++)
					newY = setNodeFigurePosition (currentFigure.getFiguresInside().elementAt (i), newX, newY, margin);
				return newY+margin;
			} //if
			else
				return y;
		} //else
	} //setNodeFigurePosition
	
	/**
	 * The figure tree is copied via cloneFigure. The clone starts with an empty conexions vector
	 * and selected false.
	 */
	public NodeGUI cloneNodeGUI ()
	{
		Figure cloneFig = this.nodeFigure.cloneFigure ();
		NodeGUI clone = new NodeGUI (this.row, this.colum, this.numNode, this.numNodeFather, this.interfaz, cloneFig);
		return clone;
	} //cloneNodeGUI
	
	/**
	 * Only figures two levels down (children of each label) are checked. When several are type 4
	 * or 5, the last one found is returned; with none, null.
	 */
	public Figure getSelectedFigure ()
	{
		Figure fig = null;
		for (int i=0; i<this.nodeFigure.getFiguresInside().size(); i++)
		{
			Figure args = this.nodeFigure.getFiguresInside().elementAt(i);
			for (int j=0; j<args.getFiguresInside().size(); j++)
						//se devuelve la última figura de tipo 4 o 5
						if (args.getFiguresInside().elementAt (j).getType () == Figure.FSELECTED || args.getFiguresInside().elementAt (j).getType () == Figure.FSELECTEDM)
							fig = args.getFiguresInside().elementAt (j);
		} //for
		return fig;
	} //getSelectedFigure
	
	/**
	 * Applied to every figure directly under each label; each of those decides from the id whether
	 * it is affected.
	 */
	public void setExtendedFigure (int id, boolean e)
	{
		for (int i=0; i<this.nodeFigure.getFiguresInside().size(); i++)
		{
			Figure args = this.nodeFigure.getFiguresInside().elementAt(i);
			for (int j=0; j<args.getFiguresInside().size(); j++)
			{
				args.getFiguresInside().elementAt (j).extendFigure (id, e);
			} //for
		} //for
	} //setExtendedFigure
	
	public void selectedAndExtendedFigures ()
	{
		for (int i=0; i<this.nodeFigure.getFiguresInside().size(); i++)
		{
			Figure args = this.nodeFigure.getFiguresInside().elementAt(i);
			for (int j=0; j<args.getFiguresInside().size(); j++)
			{
				args.getFiguresInside().elementAt (j).selectAndExtendFigure ();
			} //for
		} //for
	} //selectedAndExtendedFigures

} //class NodeGUI
