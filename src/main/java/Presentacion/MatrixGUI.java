package Presentacion;

import java.util.Vector;

/**
 * Grid of SquareGUI cells laid out in rows and columns of TAMFILA pixels, built from the tree's
 * node positions. rowNum and colNum hold the used size and can be smaller than the array after a
 * reduction.
 */
public class MatrixGUI 
{
	//Constantes
	static final int TAMFILA = 50;

	//Atributos
	int rowNum = 0;
	int colNum = 0;
	int matrixState[];
	SquareGUI[][] matrixGUI;
	
	MatrixGUI(TreeGUI treeGUI)
	{
		Vector<NodeGUI> nodos = treeGUI.getNodeGUIList();
		// Takes the last node's row as the deepest one, so the list must be non-empty and ordered
		// by row.
		int maxRow = nodos.get(nodos.size() - 1).getRow() + 1, maxColum = 0;
		for(int i = 0; i < nodos.size(); i++)
		{
			if (nodos.get(i).getColum() > maxColum)
			{
				maxColum = nodos.get(i).getColum();
			}
		}
		
		maxColum += 1;
		matrixGUI = new SquareGUI[maxRow][maxColum];
		for(int i = 0; i < maxRow; i++)
		{
			for(int j = 0; j < maxColum; j++)
			{
				// Cells with no node at (i, j) get an empty SquareGUI(i, j).
				NodeGUI nodo = buscarNodo(i, j, nodos);
				if (nodo != null)
				{
					// The position stores the row as X and the column as Y.
					Point sqPos = new Point(i, j);
					matrixGUI[i][j] = new SquareGUI(nodo.getNumNode(), nodo.getNodeFigure().getWidth(), sqPos);
				}
				else
				{
					matrixGUI[i][j] = new SquareGUI(i, j);
				}
			}
		}

		rowNum = maxRow;
		colNum = maxColum;
	}
	
	
	/**
	 * Linear scan that returns the first node at (row, colum); later duplicates are never seen.
	 */
	private NodeGUI buscarNodo(int row, int colum, Vector<NodeGUI> nodos) 
	{
		NodeGUI nodo = null;
		
		for(int i = 0; i < nodos.size(); i++)
		{
			nodo = nodos.get(i);
			if(nodo.getRow() == row && nodo.getColum() == colum)
			{
				return nodo;
			}
		}
		
		return null;
	}


	public SquareGUI[][] getMatrixGUI() 
	{
		return matrixGUI;
	}
	
	//Funciones
	public int getRowNum() 
	{
		return rowNum;
	}

	public int getColNum() 
	{
		return colNum;
	}

	public void setRowNum(int row) 
	{
		rowNum = row;
	}

	public void setColNum(int col) 
	{
		colNum = col;
	}
	
	//--------------------------------------------------------------------------------------------------------------
	/**
	 * Modifica el ancho de las columnas para que todos los elementos de 
	 * una misma columna tengan el mismo ancho
	 */
	public void setColumnsWidth()
	{
		// Reads row 0 of every column, so it needs at least one row.
		for(int i =0; i < colNum; i++)
		{
			int max = matrixGUI[0][i].getWidth();
			for(int j = 1; j < rowNum; j++)
			{
				int aux = matrixGUI[j][i].getWidth();
				if (aux > max)
				{
					max = aux;
				}
			}
			for(int j = 0; j < rowNum; j++ )
			{
				matrixGUI[j][i].setWidth(max);
			}
		}
	}
	//--------------------------------------------------------------------------------------------------------------
	/**
	 * Inicializa el vector matrixState poniendo para cada celda la cantidad de filas ocupadas
	 * en 0
	 * @param numNodes El número de nodos
	 */
	public void setInitialMatrixState(int numNodes)
	{
		// One counter per node, indexed by posNode in updateMatrixGUI, holding how many rows were
		// added for that node.
		matrixState = new int[numNodes];
		for(int i =0; i < numNodes; i++)
		{
			matrixState[i] = 0;
		}
	}
	//--------------------------------------------------------------------------------------------------------------
	/**
	 * Expande la matriz de nodos de E/S en el punto (row, col) un número de filas especificado
	 * por numNewRows
	 * @param row La fila donde se quiere crear la expansión
	 * @param col La columa donde se quiere crear la expansión
	 * @param numNewRows El número de filas que se necesitan para la expansión
	 */
	public void expandMatrixGUI(int row, int col, int numNewRows)
	{
		// The new rows are first appended at the bottom. Rows from `row` down are then shifted by
		// numNewRows, leaving blank rows at row .. row+numNewRows-1. Example: rowNum 5, row 2,
		// numNewRows 2 moves rows 2-4 to 4-6 and blanks rows 2 and 3.
		SquareGUI[][] matrixGUICopy = new SquareGUI[rowNum + numNewRows][colNum];
		//Copiamos la matriz original en la nueva
		for(int i = 0; i < rowNum; i++)
		{
			for(int j = 0; j < colNum; j++)
			{
				matrixGUICopy[i][j] = matrixGUI[i][j].cloneSquareGUI(i, j);
			}
		}
		
		//Generamos nuevas celdas en la copia destino
		for(int i = rowNum; i < rowNum + numNewRows; i++)
		{
			for(int j = 0; j < colNum; j++)
			{
				matrixGUICopy[i][j] = new SquareGUI(i, j);
			}
		}
		
		// rowNum must already count the new rows, because the shift loop starts from the new last
		// row.
		rowNum += numNewRows;
		for(int i = rowNum - 1; i >= row + numNewRows; i--)
		{
			for(int j = 0; j < colNum; j++)
			{
				// The source is the unshifted original, so writing the copy bottom-up never reads
				// a cell it has already moved.
				matrixGUICopy[i][j] = matrixGUI[i - numNewRows][j].cloneSquareGUI(i, j);
				matrixGUICopy[i - numNewRows][j] = new SquareGUI(i - numNewRows, j);
			}
		}
		matrixGUI = matrixGUICopy;
	}
	//--------------------------------------------------------------------------------------------------------------
	public void reduceMatrixGUI(int row, int col, int numRowsLeft)
	{
		//ESTO HAY QUE DEJARLO BIEN
		for(int i = row; i < rowNum-numRowsLeft; i++)
		{
			for(int j = 0; j < colNum; j++)
			{
				matrixGUI[i][j] = matrixGUI[i + numRowsLeft][j].cloneSquareGUI(i, j);
				matrixGUI[i + numRowsLeft][j] = new SquareGUI(i + numRowsLeft, j);
			}
		}
		
		for(int i = rowNum - numRowsLeft; i < rowNum; i++)
		{
			for(int j = 0;  j < colNum; j++)
			{
				matrixGUI[i][j] = null;
			}
		}
		
		rowNum-=numRowsLeft;
	}
	//--------------------------------------------------------------------------------------------------------------
	/**
	 * Devuelve la posición de la esquina de la celda que contiene el nodo cuyo nodeNum
	 * se pasa como parámetro
	 * @param nodeNum El nodeNum del nodo cuya posición queremos encontrar
	 * @return La posición de la esquina de la celda física que contiene a dicho nodo
	 */	
	public Point findNodeGUIPosition(long nodeNum)
	{
		SquareGUI square;
		Point nodePos = new Point();
		int row, col = 0;
		boolean found = false;
		
		row = 0;
		// Returns the corner in pixels, x from the column and y from the row. Row 3, column 2
		// gives (100, 150). If no cell holds nodeNum, it returns the default Point.
		while(!found && row < rowNum) 
		{
			col = 0;
			while(!found && col < colNum) 
			{
				square = matrixGUI[row][col];
				found = square.nodeNum == nodeNum;
				if (found)
				{
					nodePos.setX(col * TAMFILA); 
					nodePos.setY(row * TAMFILA);
					return nodePos;
				}
				
				col++;
			}
			row++;
		}
		
		return nodePos;
	}
	//--------------------------------------------------------------------------------------------------------------
	private SquareGUI findSelectedSquare(Point p, int row, int col) 
	{
		// Only the y coordinate matters: the first non-empty cell (nodeNum != -1) in that row is
		// returned, wherever the x falls.
		row = p.getY() / TAMFILA;
		
		if (row < rowNum)
		{
			for (col = 0; col < colNum; col++)
			{
				if (matrixGUI[row][col].getNodeNum() != -1)
				{
					return matrixGUI[row][col];
				}
			}
			return null;
		}
		return null;
	}
	//--------------------------------------------------------------------------------------------------------------
	/**
	 * Busca en la matriz de nodos GUI el nodo seleccionado por el usuario y devuelve su nodeNum.
	 * Si no se ha seleccionado ningún nodo, entonces devuelve -1.
	 * @param p La posición donde el usuario ha hecho clic
	 * @return El nodeNum del nodo contenido en dicha posición.
	 */
	public long findSelectedNodeGUI(Point p)
	{
		SquareGUI square;
		int i, j;
		
		i = 0;
		j = 0;
		square = findSelectedSquare(p, i, j);
		if (square != null)
		{
			return square.getNodeNum();
		}
		else
		{
			return -1;
		}
	}
	//--------------------------------------------------------------------------------------------------------------
	/**
	 * Actualiza el estado de la matriz de celdas GUI.
	 * @param iNode El nodeNum del nodo que ha cambiado de tamaño
	 * @param posNode La posición en el vector de matrixState del nodo iNode
	 * @param oldHeight El tamaño anterior del nodo que ha cambiado de tamaño
	 * @param newHeight El tamaño actual del nodo que ha cambiado de tamaño
	 */
	public void updateMatrixGUI(long iNode, int posNode, int oldHeight, int newHeight)
	{
		int row, col, numNewRows, numRowsLeft;
		int nFilledRowsBefore, nFilledRowsNow;
		Point nodePos;
		SquareGUI square;
		
		row = 0;
		col = 0;
		nodePos = findNodeGUIPosition(iNode);
		square = findSelectedSquare(nodePos, row, col);
		// Row and column are read from the square itself, following the row-as-X convention set in
		// the constructor.
		row = square.getPosition().getX();
		col = square.getPosition().getY();
		// A node of height h fills h / TAMFILA + 1 rows. Height 40 fills 1 row and 120 fills 3, so
		// growing from 40 to 120 needs 2 new rows.
		nFilledRowsBefore = oldHeight / TAMFILA + 1;
		nFilledRowsNow = newHeight / TAMFILA + 1;
		
		if (nFilledRowsBefore != nFilledRowsNow)
		{
			if (oldHeight < newHeight)
			{
				numNewRows = nFilledRowsNow - nFilledRowsBefore;
				
				if (numNewRows != 0)
				{
					for(int i = 0; i < numNewRows; i++)
					{
						int actualRow = row + nFilledRowsBefore + i;
						
						if (actualRow < rowNum)
						{
							expandMatrixGUI(actualRow, col, numNewRows-i);
							matrixState[posNode] = matrixState[posNode] + (numNewRows-i);
							matrixGUI[actualRow][col] = square.cloneSquareGUI(actualRow,col);						
						}
						else
						{
							expandMatrixGUI(actualRow, col, numNewRows-i);
							matrixState[posNode] = matrixState[posNode] + (numNewRows-i);
							matrixGUI[actualRow][col] = square.cloneSquareGUI(actualRow,col);						
						}
					}	
				}
			}
			else
			{
				numRowsLeft = nFilledRowsBefore - nFilledRowsNow;
				
				if (numRowsLeft != 0)
				{
					for(int k = row + nFilledRowsNow; k < row + nFilledRowsNow + numRowsLeft; k++)
					{
						// Cells past the node's new height that it still owns are marked empty
						// (-1) before deciding which rows can be removed.
						if (matrixGUI[k][col].getNodeNum() == iNode)
						{
							matrixGUI[k][col].setNodeNum(-1);
						}
					}
					
					if (matrixState[posNode] != 0)
					{
						int newNumRowsLeft = numRowsLeft;
						// Rows still holding another node's cell are kept, so only fully empty
						// rows are removed.
						for(int i = row + nFilledRowsNow; i < row + nFilledRowsNow + numRowsLeft; i++)
						{
							boolean enc = false;
							int j = 0;
							while (j < colNum && !enc)
							{
								enc = matrixGUI[i][j].getNodeNum() != -1;
								j++;
							}
							if (enc)
							{
								newNumRowsLeft--;
							}
						}
						if (newNumRowsLeft != 0)
						{
							int currentRow = row + nFilledRowsBefore - newNumRowsLeft;
							reduceMatrixGUI(currentRow, col, newNumRowsLeft);
							matrixState[posNode] = matrixState[posNode] - newNumRowsLeft;
						}
					}
				}
			}
		}
	}
	//--------------------------------------------------------------------------------------------------------------
	/**
	 * Imprime la matriz matrixGUI por consola
	 * pre: La matriz debe tener al menos tres columnas
	 */
	public void printMatrixGUI()
	{
		System.out.println("------------------");
		for(int i = 0; i < rowNum; i++)
		{
			SquareGUI sGUI1 = matrixGUI[i][0], sGUI2 = matrixGUI[i][1], sGUI3 = matrixGUI[i][2]; 
			String s = sGUI1.getNodeNum() + ", " + sGUI2.getNodeNum() + " ," + sGUI3.getNodeNum();
			System.out.println(s);
		}
	}
	//--------------------------------------------------------------------------------------------------------------
}
