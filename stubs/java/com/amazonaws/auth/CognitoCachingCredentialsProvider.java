// Stand-in for the AWS SDK's CognitoCachingCredentialsProvider. Cognito is a sign-in service that can't
// be had here: this holds the identity pool and signs nothing.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
  public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
  }
}
