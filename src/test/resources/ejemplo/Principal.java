/**
 * Transfers 200 between two accounts through Banco, then prints both balances: 260 and 300.
 */
public class Principal {

	public static void main(String[] args) {
		Banco banco = new Banco(2);
		Cuenta ana = new Cuenta("Ana", 500);
		Cuenta luis = new Cuenta("Luis", 100);
		banco.transferir(ana, luis, 200);
		System.out.println(ana.getSaldo() + " " + luis.getSaldo());
	}
}
