public class Banco {

	private int porcentaje;

	public Banco(int porcentaje) {
		this.porcentaje = porcentaje;
	}

	public void transferir(Cuenta origen, Cuenta destino, int cantidad) {
		origen.ingresar(-cantidad - comision(cantidad));
		destino.ingresar(cantidad);
	}

	// Error sembrado: divide entre 10 en lugar de entre 100
	public int comision(int cantidad) {
		return cantidad * porcentaje / 10;
	}
}
