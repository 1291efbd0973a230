package VeldaVex;

import java.sql.Connection;

/**
 * A database the execution tree can be kept in; each subclass knows its driver and URL.
 */
public abstract class BBDD {

	/**
	 * Opens a new connection, or returns null after printing a message.
	 */
	public abstract Connection connectBBDD();
}
