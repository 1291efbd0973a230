/*
 * Saves the execution tree and two interface settings to a text file, and restores them from such
 * a file. The file holds "key:value" setting lines, an empty line, and then one "number parent
 * state" line per node in depth-first preorder from the root. Writing, checking and loading all
 * walk the tree the same way, through the tree's shortcut cursor and its stack. A file is loaded
 * only when the current tree has the same root node count, and the same number and parent on every
 * node line in that order. Loading then applies the settings and copies each node's state back.
 */
package Sesion;

import RalvaRio.ArbolDeEjecucion;

import Excepciones.BuscarNodoEnCacheException;

import Interfaz.Interfaz_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Sesion_2 {


	/**
	 * Interface whose debugger mode and strategy type are saved and restored.
	 */
	private Interfaz_2 interfaz;
	/**
	 * Tree whose shortcut cursor and stack every walk here moves; each walk leaves one entry on
	 * the stack and pops it before it ends.
	 */
	private ArbolDeEjecucion arbolDeEjecucion;



	public Sesion_2(Interfaz_2 interfaz,
			        ArbolDeEjecucion arbolDeEjecucion) {
		this.interfaz = interfaz;
		this.arbolDeEjecucion = arbolDeEjecucion;
	}


	/**
	 * Overwrites the file at direccion. It returns false if opening or writing fails, or if the
	 * node walk stops early; an exception thrown here is printed.
	 */
	public boolean guardarSesion(String direccion) {

		try {

			PrintWriter pw;

			pw = new PrintWriter(new FileWriter(direccion));

			pw.println("Numero Nodos:"+arbolDeEjecucion.getRootNodesCount());
			pw.println("Modo Depuracion:"+interfaz.getDebuggerMode());
			pw.println("Nodo Seleccionado:"+arbolDeEjecucion.getSelectedNodeNumber());
			pw.println("Tipo Estrategia:"+interfaz.getStrategyType());
			pw.println("Numero Nodo Cache Presentacion:"+arbolDeEjecucion.getNodoCachePresentacion());
			pw.println("Numero Nodo Cache Logica:"+arbolDeEjecucion.getNodoCacheLogica());
			// Written as 1 or 0 so the loader, which parses every value as a long, can read it
			// back.
			if(arbolDeEjecucion.getModifiedTree()){
				pw.println("Arbol Modificado:1");
			}else{
				pw.println("Arbol Modificado:0");
			}
			// The empty line ends the settings; both readers stop at it.
			pw.println("");

			boolean guardados = guardarNodos(pw, arbolDeEjecucion.getRootNodeNumber());


			pw.close();

			// PrintWriter keeps its write errors to itself; checkError reports them.
			return guardados && !pw.checkError();

		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}



	}


	/**
	 * Iterative preorder walk from numeroNodo. bifurcaciones holds, for each ancestor level, the
	 * index of the next child to visit, with -1000 at the bottom. numHijoAVisitar is 0 when the
	 * cursor has just reached a node. Example: for root R with leaf children A and B, it prints R,
	 * enters A and pushes 1, comes back to R with 1, enters B and pushes 2, then comes back with
	 * 2, which equals the child count. It then climbs out and pops -1000, and the loop ends.
	 */
	private boolean guardarNodos(PrintWriter pw, long numeroNodo) {
		ArrayList<Integer> bifurcaciones = new ArrayList<Integer>();
		bifurcaciones.add(-1000);
		try {
			int numHijos;
			long numeroPadre = -1;
			long numeroPadreNodoActual = numeroNodo;

			int numHijoAVisitar = 0;

			// Pushes the start node twice and climbs to read its parent's number. The following
			// pop brings the cursor back to the start node, and the second copy stays on the stack
			// until the final pop.
			arbolDeEjecucion.setNodeShortCut(numeroNodo);
			arbolDeEjecucion.pushNodeShortCutToStack();
			arbolDeEjecucion.pushNodeShortCutToStack();
			arbolDeEjecucion.moveNodeShortCutToParent();
			if(!arbolDeEjecucion.isNodeShortCutNull()){
				numeroPadre = arbolDeEjecucion.getNodeShortCutNodeNumber();
				numeroPadreNodoActual = numeroPadre;
			}
			arbolDeEjecucion.popNodeShortCutFromStack();

			// The walk ends when the cursor climbs above the start node, either off the tree or
			// onto the start node's parent.
			while(!arbolDeEjecucion.isNodeShortCutNull() && arbolDeEjecucion.getNodeShortCutNodeNumber()!=numeroPadre){

				numHijos = arbolDeEjecucion.getNodeShortCutChildCount();

				// A nonzero index means the cursor came back up from a child: either every child
				// is done, or the next one is entered.
				if(numHijos!=0 && numHijoAVisitar!=0){
					if (numHijoAVisitar == numHijos){
						arbolDeEjecucion.moveNodeShortCutToParent();
						numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
					}else{
						arbolDeEjecucion.moveNodeShortCutToChildren(numHijoAVisitar);
						bifurcaciones.add(numHijoAVisitar+1);
						numHijoAVisitar = 0;
					}
				}else{
					numeroNodo = arbolDeEjecucion.getNodeShortCutNodeNumber();
					// The root is written as its own parent, so a root numbered 5 gives the line
					// "5 5 state".
					if(numeroNodo==arbolDeEjecucion.getRootNodeNumber()){
						numeroPadreNodoActual = numeroNodo;
					}else{
						// The push and pop around the climb keep the cursor on the node being
						// written.
						arbolDeEjecucion.pushNodeShortCutToStack();

						arbolDeEjecucion.moveNodeShortCutToParent();
						if(!arbolDeEjecucion.isNodeShortCutNull()){
							numeroPadreNodoActual = arbolDeEjecucion.getNodeShortCutNodeNumber();
						}
						else{
				  			numeroPadreNodoActual = -1;
						}
						arbolDeEjecucion.popNodeShortCutFromStack();
					}
					pw.println(numeroNodo+" "+numeroPadreNodoActual+" "+arbolDeEjecucion.getNodeShortCutState());
					// A leaf sends the cursor back up and resumes the parent's next child index;
					// otherwise child 0 is entered and 1 is stored as this node's next child.
					if(numHijos==0){
						arbolDeEjecucion.moveNodeShortCutToParent();
						numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
					}else{
						arbolDeEjecucion.moveNodeShortCutToChildren(0);
						bifurcaciones.add(numHijoAVisitar+1);
						numHijoAVisitar = 0;
					}
				}
			}
			arbolDeEjecucion.popNodeShortCutFromStack();

		}catch (Exception e) {
			// Pops the copy left from the start so the stack stays balanced after a failure.
			arbolDeEjecucion.popNodeShortCutFromStack();
			return false;
		}
		return true;
	}



	/**
	 * When the check fails, it returns false and leaves the tree and the interface untouched.
	 */
	public boolean cargarSesion(String direccion) throws BuscarNodoEnCacheException {

		if(!comprobarSesionCasa(direccion)) return false;


		return cargarLaSesion(direccion);
	}



	/**
	 * First pass over the file. Line one must be "Numero Nodos" with the current root node count,
	 * the other settings are skipped, and the node lines are then compared in walk order. If the
	 * file ends early, readLine returns null, and the exception that follows gives false.
	 */
	private boolean comprobarSesionCasa(String direccion)
	{
		File archivo = null;
	    FileReader fr = null;
	    String linea;

	    try {

	    	archivo = new File (direccion);
	  	    fr = new FileReader (archivo);
	  	    BufferedReader br = new BufferedReader(fr);

	  	    linea = br.readLine();
	  	    StringTokenizer st = new StringTokenizer(linea, ":");
	  	    if(!st.nextToken().equals("Numero Nodos")){
	  	    	return false;
	  	    }
	  	    int numNodos = Integer.parseInt(st.nextToken());
	  	    if(numNodos != arbolDeEjecucion.getRootNodesCount()){
	  	    	return false;
	  	    }


	  	    // Skips the remaining settings; if the file has no empty line, a null line throws an
	  	    // exception, which gives false.
	  	    while(!(linea = br.readLine()).equals("")){}



	  	    return comprobarSesionCasa (br, arbolDeEjecucion.getRootNodeNumber());

	    }catch(Exception e){
	         System.out.println(e);
	         return false;
	    }finally{
	         try{
	            if( null != fr )   fr.close();
	         }catch (Exception e2){
	            System.out.println(e2);
	         }
	    }

	}


	/**
	 * Same walk as guardarNodos, but it reads one line per visited node and compares the first two
	 * numbers with the node's number and its parent's number; the state is not checked.
	 */
	private boolean comprobarSesionCasa(BufferedReader br, long numeroNodo) {
		ArrayList<Integer> bifurcaciones = new ArrayList<Integer>();
		bifurcaciones.add(-1000);
		try {
			int numHijos;
			int numHijoAVisitar = 0;
			long numeroPadre = -1;
			long numeroPadreNodoActual = -1;

			arbolDeEjecucion.setNodeShortCut(numeroNodo);
			arbolDeEjecucion.pushNodeShortCutToStack();
			arbolDeEjecucion.pushNodeShortCutToStack();
			arbolDeEjecucion.moveNodeShortCutToParent();
			if(!arbolDeEjecucion.isNodeShortCutNull()){
				numeroPadre = arbolDeEjecucion.getNodeShortCutNodeNumber();
			}
			arbolDeEjecucion.popNodeShortCutFromStack();


			while(!arbolDeEjecucion.isNodeShortCutNull() && arbolDeEjecucion.getNodeShortCutNodeNumber()!=numeroPadre){

				numHijos = arbolDeEjecucion.getNodeShortCutChildCount();

				if(numHijos!=0 && numHijoAVisitar!=0){
					if (numHijoAVisitar == numHijos){
						arbolDeEjecucion.moveNodeShortCutToParent();
						numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
					}else{
						arbolDeEjecucion.moveNodeShortCutToChildren(numHijoAVisitar);
						bifurcaciones.add(numHijoAVisitar+1);
						numHijoAVisitar = 0;
					}
				}else{

					numeroNodo = arbolDeEjecucion.getNodeShortCutNodeNumber();
					if(numeroNodo==arbolDeEjecucion.getRootNodeNumber()){
						numeroPadreNodoActual = numeroNodo;
					}else{
						arbolDeEjecucion.pushNodeShortCutToStack();

						arbolDeEjecucion.moveNodeShortCutToParent();
						if(!arbolDeEjecucion.isNodeShortCutNull()){
							numeroPadreNodoActual = arbolDeEjecucion.getNodeShortCutNodeNumber();
						}
						else{
				  			numeroPadreNodoActual = -1;
						}
						arbolDeEjecucion.popNodeShortCutFromStack();
					}

					String linea;

					linea = br.readLine();
	  	    	    StringTokenizer st = new StringTokenizer(linea, " ");
	  	    	    // Each mismatch pops the remaining start copy before returning false, so the
	  	    	    // stack is left as it was found.
	  	    	    if (numeroNodo == Integer.parseInt(st.nextToken())){
	  	    		    if (numeroPadreNodoActual == Integer.parseInt(st.nextToken())){

	  	    		    }else {
	  	    		    	arbolDeEjecucion.popNodeShortCutFromStack();
	  	    		    	return false;
	  	    		    }
	  	    	    }else {
	  	    	    	arbolDeEjecucion.popNodeShortCutFromStack();
	  	    	    	return false;
	  	    	    }

					if(numHijos==0){
						arbolDeEjecucion.moveNodeShortCutToParent();
						numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
					}else{
						arbolDeEjecucion.moveNodeShortCutToChildren(0);
						bifurcaciones.add(numHijoAVisitar+1);
						numHijoAVisitar = 0;
					}
				}
			}
			arbolDeEjecucion.popNodeShortCutFromStack();
		}catch (Exception e) {
			arbolDeEjecucion.popNodeShortCutFromStack();
			return false;
		}
		return true;
	}



	/**
	 * Second pass over the same file: applies each setting line up to the empty line, then copies
	 * the node states. cargarNodos reports no failure, so true here only means that the settings
	 * were read and applied.
	 */
	private boolean cargarLaSesion(String direccion) throws BuscarNodoEnCacheException {
		File archivo = null;
	    FileReader fr = null;
	    String linea;
	    try {

	    	archivo = new File (direccion);
	  	    fr = new FileReader (archivo);
	  	    BufferedReader br = new BufferedReader(fr);

	  	    while(!((linea = br.readLine()).equals(""))){
	  	    	ponerAjuste(linea);
	  	    }

	  	    cargarNodos(br, arbolDeEjecucion.getRootNodeNumber());

	  	    return true;

	    }catch(Exception e){
	         System.out.println(e);
	         return false;
	    }finally{
	         try{
	            if( null != fr )   fr.close();
	         }catch (Exception e2){
	            System.out.println(e2);
	         }
	    }

	}



	/**
	 * Splits the line at ':' into key and value, and parses the value as a long before checking
	 * the key. "Numero Nodos" parses but is ignored, because comprobarAjuste rejects it. Debugger
	 * mode and strategy type are narrowed to int.
	 */
	private void ponerAjuste(String linea) throws BuscarNodoEnCacheException {


		StringTokenizer st = new StringTokenizer(linea, ":");
		String ajuste = st.nextToken();
		Long valor = Long.parseLong(st.nextToken());

		if(comprobarAjuste(ajuste)){
			if(ajuste.equals("Modo Depuracion")){
				interfaz.setDebuggerMode(valor.intValue());
			}else if (ajuste.equals("Nodo Seleccionado")){
				arbolDeEjecucion.setSelectedNode(valor);
			}else if(ajuste.equals("Tipo Estrategia")){
				interfaz.setStrategyType(valor.intValue());
			}else if(ajuste.equals("Arbol Modificado")){
				// Any nonzero value marks the tree as modified, matching the 1 or 0 that the
				// writer emits.
				arbolDeEjecucion.setModifiedTree((valor != 0));
			}else if(ajuste.equals("Numero Nodo Cache Presentacion")){
				arbolDeEjecucion.setNodoCachePresentacion(valor);
			}else if(ajuste.equals("Numero Nodo Cache Logica")){
				arbolDeEjecucion.setNodoCacheLogica(valor);
			}

		}
	}



	/**
	 * Lists the keys that ponerAjuste applies; any other key is skipped.
	 */
	private boolean comprobarAjuste(String ajuste) {
		if(ajuste.equals("Modo Depuracion")){
			return true;
		}
		if (ajuste.equals("Nodo Seleccionado")){
			return true;
		}
		if(ajuste.equals("Tipo Estrategia")){
			return true;
		}
		if(ajuste.equals("Arbol Modificado")){
			return true;
		}
		if(ajuste.equals("Numero Nodo Cache Presentacion")){
			return true;
		}
		if(ajuste.equals("Numero Nodo Cache Logica")){
			return true;
		}
		return false;
	}



	/**
	 * Same walk again. For each visited node it reads one line and sets the cursor node's state
	 * from the third number; the number and parent fields are skipped, since the check pass
	 * already matched them. Any exception ends the walk quietly after popping the stack, and nodes
	 * not yet reached keep their state.
	 */
	private void cargarNodos(BufferedReader br, long numeroNodo) {
		ArrayList<Integer> bifurcaciones = new ArrayList<Integer>();
		bifurcaciones.add(-1000);
		try {
			int numHijos;
			long numeroPadre = -1;

			int numHijoAVisitar = 0;

			arbolDeEjecucion.setNodeShortCut(numeroNodo);
			arbolDeEjecucion.pushNodeShortCutToStack();
			arbolDeEjecucion.pushNodeShortCutToStack();
			arbolDeEjecucion.moveNodeShortCutToParent();
			if(!arbolDeEjecucion.isNodeShortCutNull()){
				numeroPadre = arbolDeEjecucion.getNodeShortCutNodeNumber();
			}
			arbolDeEjecucion.popNodeShortCutFromStack();


			while(!arbolDeEjecucion.isNodeShortCutNull() && arbolDeEjecucion.getNodeShortCutNodeNumber()!=numeroPadre){

				numHijos = arbolDeEjecucion.getNodeShortCutChildCount();

				if(numHijos!=0 && numHijoAVisitar!=0){
					if (numHijoAVisitar == numHijos){
						arbolDeEjecucion.moveNodeShortCutToParent();
						numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
					}else{
						arbolDeEjecucion.moveNodeShortCutToChildren(numHijoAVisitar);
						bifurcaciones.add(numHijoAVisitar+1);
						numHijoAVisitar = 0;
					}
				}else{

					String linea;

					linea = br.readLine();
	  	    	    StringTokenizer st = new StringTokenizer(linea, " ");
	  	    	    st.nextToken();
	  	    	    st.nextToken();
	  	    	   	int estado = Integer.parseInt(st.nextToken());
	  	    	    arbolDeEjecucion.setNodeShortCutState(estado);
					if(numHijos==0){
						arbolDeEjecucion.moveNodeShortCutToParent();
						numHijoAVisitar = bifurcaciones.remove(bifurcaciones.size()-1);
					}else{
						arbolDeEjecucion.moveNodeShortCutToChildren(0);
						bifurcaciones.add(numHijoAVisitar+1);
						numHijoAVisitar = 0;
					}
				}
			}
			arbolDeEjecucion.popNodeShortCutFromStack();
		}catch (Exception e) {
			arbolDeEjecucion.popNodeShortCutFromStack();
		}


	}





}
