// Stand-in for the AWS SDK's LambdaInvokerFactory. The proxy that it builds names the function by the
// method, sends the argument as JSON (Gson) to the local replacement of the Lambda functions
// (lambda.backend.LambdaBackend), and reads the JSON answer back with Gson into the method's return
// type; a function's error is thrown as LambdaFunctionException.
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;

import java.lang.reflect.Proxy;

import lambda.backend.LambdaBackend;

public class LambdaInvokerFactory {
  private final Gson gson = new Gson();

  private LambdaInvokerFactory() {
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  public <T> T build(Class<T> invokerInterface) {
    return (T) Proxy.newProxyInstance(invokerInterface.getClassLoader(), new Class<?>[]{invokerInterface},
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
          try {
            String answer = LambdaBackend.invoke(method.getName(), gson.toJson(args[0]));
            return gson.fromJson(answer, method.getReturnType());
          } catch (IllegalArgumentException e) {
            throw new LambdaFunctionException(e.getMessage());
          }
        });
  }

  public static class Builder {
    public Builder context(Context context) {
      return this;
    }

    public Builder region(Regions region) {
      return this;
    }

    public Builder credentialsProvider(CognitoCachingCredentialsProvider provider) {
      return this;
    }

    public LambdaInvokerFactory build() {
      return new LambdaInvokerFactory();
    }
  }
}
