package air.whatsappstatusmessages.android;

public class GetVersionCode {

	/**
	 * Prints a hard-coded value, so it changes only when this literal is edited.
	 */
	public static void main(String[] args) {
		System.out.println("1.0.1"); // version code
	}

}
