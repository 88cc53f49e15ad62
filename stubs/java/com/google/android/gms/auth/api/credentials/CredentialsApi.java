// Stand-in for Google Play services' CredentialsApi: the hint picker is the Play services app's screen,
// so its intent is made here and the answer comes back as an activity result.
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class CredentialsApi {
  public static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.PICKER";

  public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
    Intent intent = new Intent(ACTION_HINT_PICKER)
        .setPackage("com.google.android.gms")
        .putExtra("phone_number_identifier_supported", request.isPhoneNumberIdentifierSupported());
    return PendingIntent.getActivity(client.getContext(), 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
}
