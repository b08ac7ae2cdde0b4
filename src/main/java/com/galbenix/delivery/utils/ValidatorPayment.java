/*
 * Filters the user's payment methods to those whose type equals a tip card's company and whose
 * maximum allows the given cost. It returns null rather than an empty array when nothing matches.
 */
package com.galbenix.delivery.utils;

import android.util.Log;

import com.galbenix.delivery.model.TipCard;
import com.galbenix.model.payment.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class ValidatorPayment {
  public static PaymentMethod[] getValidCatd(PaymentMethod[] allUserCards, List<TipCard> allTipCards, double cost) {
      List<PaymentMethod> validCards = new ArrayList<PaymentMethod>();
      // A user card is added once for each matching tip card, so two tip cards with the same
      // company add it twice.
      for (PaymentMethod userCard : allUserCards) {
          for (TipCard tipCard : allTipCards) {
              if (userCard.getType().equals(tipCard.getCompany())) {
                  // A max of 0.0 means no limit; with a max of 50.0, a cost of 50.0 passes and
                  // 60.0 is rejected.
                  if (tipCard.getMax() == 0.0 || cost <= tipCard.getMax()) {
                      validCards.add(userCard);
                      Log.d("VALIDATOR_CARDS", "Add valid user card: " + userCard.getType());
                  }
              }
          }
      }

      Log.d("VALIDATOR_CARDS", "Count valid cards: " + validCards.size());

      PaymentMethod[] paymentCards;
      // Callers must handle null when no card qualifies.
      if (validCards.size() < 1) {
          paymentCards  = null;
      } else {
          paymentCards  = new PaymentMethod[validCards.size()];
          validCards.toArray(paymentCards);
      }

      return paymentCards;
  }
}
