// Stand-in for the AWS SDK's LambdaFunctionException: the error that a Lambda function answered.
package com.amazonaws.mobileconnectors.lambdainvoker;

public class LambdaFunctionException extends RuntimeException {
  public LambdaFunctionException(String message) {
    super(message);
  }
}
