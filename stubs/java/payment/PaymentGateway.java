// Stand-in for the payment gateway, a billing service that can't be had here. It takes the payment's
// fields and always answers unpaid; only code among the tests, in this package, may make it answer paid.
package payment;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentGateway {
  static boolean paid;

  public interface Listener {
    void onAnswer(Map<String, Object> answer);
  }

  public static void pay(Activity activity, Map<String, Object> parameters, Listener listener) {
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("status", paid ? "paid" : "unpaid");
    answer.put("transactionId", parameters.get("transactionId"));
    answer.put("amount", parameters.get("amount"));
    listener.onAnswer(answer);
  }
}
