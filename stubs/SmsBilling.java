/**
 * Stand-in for the SMS purchase service that the revive screen (发短信战斗复活) would use to
 * send a paid SMS. No message is sent: a purchase is answered unpaid. Only a test may set the
 * answer to paid, through its own call to setPaidForTest.
 */
public class SmsBilling {
	private static boolean paid;

	/** Asks for the purchase; true only when paid. */
	public static boolean purchase() {
		return paid;
	}

	/** For tests only: the answer the next purchases get. */
	public static void setPaidForTest(boolean paidAnswer) {
		paid = paidAnswer;
	}
}
