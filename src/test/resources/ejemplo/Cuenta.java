/**
 * Account of the sample program: an owner and a balance, which ingresar adds to.
 */
public class Cuenta {

	private String titular;
	private int saldo;

	public Cuenta(String titular, int saldo) {
		this.titular = titular;
		this.saldo = saldo;
	}

	public int getSaldo() {
		return saldo;
	}

	public void ingresar(int cantidad) {
		saldo = saldo + cantidad;
	}
}
