package payment;

/** Test code only: makes the payment gateway stand-in answer paid. */
public class Paid {
    public static void set(boolean paid) {
        PaymentGateway.paid = paid;
    }
}
