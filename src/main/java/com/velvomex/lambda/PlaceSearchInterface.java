package com.velvomex.lambda;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;

/**
 * Define an interface to your AWS Lambda function.
 * <p>
 * When accessing the function, you use a plain old Java Object (POJO) to
 * model the input and output to the function
 */

public interface PlaceSearchInterface {
    /**
     * The function name is the method name.
     */
    @LambdaFunction
    Object PlaceApi(PlaceDetail placeDetail);

    /**
     * Each method name must match the deployed Lambda function name, because the invoker derives
     * the function from the method name.
     */
    @LambdaFunction
    Object placeapitest(PlaceDetail placeDetail);

    @LambdaFunction
    Object DistanceApi(DirectionDetail directionDetail);

    @LambdaFunction
    Object DirectionApi(DirectionDetail directionDetail);

    @LambdaFunction
    Object OsDistanceApi(DirectionDetail directionDetail);

    @LambdaFunction
    Object OsDirectionApi(DirectionDetail directionDetail);

    /**
     * Results are untyped Objects; callers must convert them into whatever shape the function
     * returns.
     */
    @LambdaFunction
    Object GeocodeApi(GeocodeDetail geocodeDetail);
}
