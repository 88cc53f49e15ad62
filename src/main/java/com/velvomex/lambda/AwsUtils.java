/*
 * Sends place, direction, distance and geocode requests to a Lambda proxy built once in the
 * constructor. Each request method turns its inputs into strings inside a detail object, cancels
 * the earlier task stored in its slot, and runs the proxy call on an AsyncTask background thread.
 * The result, or null on any exception, goes to the callback on the main thread. The three
 * direction methods share one slot and the two distance methods share another. A new request of
 * either kind therefore cancels a pending one of the same kind, and because a cancelled AsyncTask
 * skips onPostExecute, that earlier callback never fires.
 */
package com.velvomex.lambda;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Invokes the place, direction, distance and geocode Lambda functions
 * through a Lambda proxy built with Cognito credentials.
 */

public class AwsUtils {

    /**
     * Used only to build the credentials provider and the invoker factory.
     */
    private Context context;
    /**
     * Built once per AwsUtils instance; every request method calls through this proxy.
     */
    private PlaceSearchInterface placeSearchInterface;
    /**
     * Shared by both requestDirectionsAWS overloads and requestOSDirectionsAWS, so any of them
     * cancels a pending request from the others.
     */
    private AsyncTask<DirectionDetail, Void, Object> asyncTaskForDirection;
    /**
     * Shared by requestDistanceAWS and requestOSDistanceAWS; it is separate from the direction
     * slot, so direction and distance requests do not cancel each other.
     */
    private AsyncTask<DirectionDetail, Void, Object> asyncTaskForDistance;
    private AsyncTask<PlaceDetail, Void, Object> asyncTaskForPlaces;
    private AsyncTask<GeocodeDetail, Void, Object> asyncTaskForGeocodeDetail;

    /**
     * The constructor builds a new credentials provider and factory, so each instance has its own.
     */
    public AwsUtils(Context context) {
        this.context = context;
        placeSearchInterface = getLambdaInvokerFactory().build(PlaceSearchInterface.class);
    }


    /**
     * The credentials provider and the factory both use the US_WEST_2 region.
     */
    private LambdaInvokerFactory getLambdaInvokerFactory() {
        // Create an instance of CognitoCachingCredentialsProvider
        CognitoCachingCredentialsProvider cognitoProvider = new CognitoCachingCredentialsProvider(
                context, "YOUR_COGNITO_IDENTITY_POOL_ID", Regions.US_WEST_2);
        // Create LambdaInvokerFactory, to be used to instantiate the Lambda proxy.
        return LambdaInvokerFactory.builder()
                .context(context).region(Regions.US_WEST_2).credentialsProvider(cognitoProvider).build();
    }

    /**
     * The result is whatever the proxy method returned, or null when the call threw.
     */
    public interface onLambdaResult {
        void onResult(Object object);
    }

    /**
     * The Double arguments go through String.valueOf, so 12.5 becomes "12.5" and a null Double
     * becomes the text "null" rather than throwing.
     */
    public void requestDirectionsAWS(Double originLat, Double originLng, Double destinationLat, Double destinationLng, String mode, final onLambdaResult callback) {
        if (asyncTaskForDirection != null)
            asyncTaskForDirection.cancel(true);
        final DirectionDetail detail = new DirectionDetail(String.valueOf(originLat), String.valueOf(originLng), String.valueOf(destinationLat), String.valueOf(destinationLng), mode);
        asyncTaskForDirection = new AsyncTask<DirectionDetail, Void, Object>() {
            @Override
            protected Object doInBackground(DirectionDetail... params) {
                try {
                    // params[0] is the detail passed to execute below.
                    return placeSearchInterface.DirectionApi(params[0]);
                } catch (LambdaFunctionException lfe) {
                    lfe.printStackTrace();
                    Log.e("Failed to invoke echo", "");
                    // Returning null instead of rethrowing lets failures reach the callback as a
                    // null result.
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Failed to invoke echo", "");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null)
                    Log.d("Result", result.toString());
                // The callback runs on the main thread and is called for null results too.
                callback.onResult(result);
            }
        };
        asyncTaskForDirection.execute(detail);
    }

    /**
     * Same as the overload above, but the detail also carries the ways list and is logged before
     * sending.
     */
    public void requestDirectionsAWS(Double originLat, Double originLng, Double destinationLat, Double destinationLng, String mode, ArrayList<Object> ways, final onLambdaResult callback) {
        if (asyncTaskForDirection != null)
            asyncTaskForDirection.cancel(true);
        final DirectionDetail detail = new DirectionDetail(String.valueOf(originLat), String.valueOf(originLng), String.valueOf(destinationLat), String.valueOf(destinationLng), mode, ways);
        Log.d("DirectionDetail", detail.toString());
        asyncTaskForDirection = new AsyncTask<DirectionDetail, Void, Object>() {
            @Override
            protected Object doInBackground(DirectionDetail... params) {

                try {
                    return placeSearchInterface.DirectionApi(params[0]);
                } catch (LambdaFunctionException lfe) {
                    lfe.printStackTrace();
                    Log.e("Failed to invoke echo", "");
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Failed to invoke echo", "");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null)
                    Log.d("Result", result.toString());
                callback.onResult(result);
            }
        };
        asyncTaskForDirection.execute(detail);
    }

    /**
     * Calls OsDirectionApi instead of DirectionApi, but uses the same task slot as the direction
     * requests.
     */
    public void requestOSDirectionsAWS(Double originLat, Double originLng, Double destinationLat, Double destinationLng, String mode, ArrayList<Object> ways, final onLambdaResult callback) {
        if (asyncTaskForDirection != null)
            asyncTaskForDirection.cancel(true);
        final DirectionDetail detail = new DirectionDetail(String.valueOf(originLat), String.valueOf(originLng), String.valueOf(destinationLat), String.valueOf(destinationLng), mode, ways);
        asyncTaskForDirection = new AsyncTask<DirectionDetail, Void, Object>() {
            @Override
            protected Object doInBackground(DirectionDetail... params) {
                try {
                    return placeSearchInterface.OsDirectionApi(params[0]);
                } catch (LambdaFunctionException lfe) {
                    lfe.printStackTrace();
                    Log.e("Failed to invoke echo", "");
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Failed to invoke echo", "");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null)
                    Log.d("Result", result.toString());
                callback.onResult(result);
            }
        };
        asyncTaskForDirection.execute(detail);

    }

    /**
     * radius and type are passed through as given; the detail is logged as JSON through Gson
     * before the call.
     */
    public void requestPlacesAWS(double lat, double lng, String radius, String type, final onLambdaResult callback) {
        if (asyncTaskForPlaces != null)
            asyncTaskForPlaces.cancel(true);
        final PlaceDetail detail = new PlaceDetail(String.valueOf(lat), String.valueOf(lng), radius, type);
        Log.d("Params",new Gson().toJson(detail));
        asyncTaskForPlaces = new AsyncTask<PlaceDetail, Void, Object>() {
            @Override
            protected Object doInBackground(PlaceDetail... params) {
                try {
                    return placeSearchInterface.PlaceApi(params[0]);
                } catch (LambdaFunctionException lfe) {
                    lfe.printStackTrace();
                    Log.e("Failed to invoke echo", "");
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Failed to invoke echo", "");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null)
                    Log.d("Result", result.toString());
                callback.onResult(result);
            }
        };
        asyncTaskForPlaces.execute(detail);
    }

    /**
     * Has the same shape as requestDirectionsAWS but calls DistanceApi, and it uses its own slot.
     */
    public void requestDistanceAWS(Double originLat, Double originLng, Double destinationLat, Double destinationLng, String mode, final onLambdaResult callback) {
        if (asyncTaskForDistance != null)
            asyncTaskForDistance.cancel(true);
        final DirectionDetail detail = new DirectionDetail(String.valueOf(originLat), String.valueOf(originLng), String.valueOf(destinationLat), String.valueOf(destinationLng), mode);
        asyncTaskForDistance = new AsyncTask<DirectionDetail, Void, Object>() {
            @Override
            protected Object doInBackground(DirectionDetail... params) {
                try {
                    return placeSearchInterface.DistanceApi(params[0]);
                } catch (LambdaFunctionException lfe) {
                    lfe.printStackTrace();
                    Log.e("Failed to invoke echo", "");
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Failed to invoke echo", "");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null)
                    Log.d("Result", result.toString());
                callback.onResult(result);
            }
        };
        asyncTaskForDistance.execute(detail);
    }

    /**
     * Calls OsDistanceApi and shares the distance slot, so it cancels a pending requestDistanceAWS
     * call.
     */
    public void requestOSDistanceAWS(Double originLat, Double originLng, Double destinationLat, Double destinationLng, String mode, final onLambdaResult callback) {
        if (asyncTaskForDistance != null)
            asyncTaskForDistance.cancel(true);
        final DirectionDetail detail = new DirectionDetail(String.valueOf(originLat), String.valueOf(originLng), String.valueOf(destinationLat), String.valueOf(destinationLng), mode);
        asyncTaskForDistance = new AsyncTask<DirectionDetail, Void, Object>() {
            @Override
            protected Object doInBackground(DirectionDetail... params) {
                try {
                    return placeSearchInterface.OsDistanceApi(params[0]);
                } catch (LambdaFunctionException lfe) {
                    lfe.printStackTrace();
                    Log.e("Failed to invoke echo", "");
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Failed to invoke echo", "");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null)
                    Log.d("Result", result.toString());
                callback.onResult(result);
            }
        };
        asyncTaskForDistance.execute(detail);
    }

    public void requestGeocodeAWS(String address, String language, String region, String strAPIKey, final onLambdaResult callback) {
        if (asyncTaskForGeocodeDetail != null)
            asyncTaskForGeocodeDetail.cancel(true);
        // The detail gets the API key before the region, in a different order from this method's
        // parameters.
        final GeocodeDetail detail = new GeocodeDetail(address, language, strAPIKey, region);
        asyncTaskForGeocodeDetail = new AsyncTask<GeocodeDetail, Void, Object>() {
            @Override
            protected Object doInBackground(GeocodeDetail... params) {
                try {
                    return placeSearchInterface.GeocodeApi(params[0]);
                } catch (LambdaFunctionException lfe) {
                    lfe.printStackTrace();
                    Log.e("Failed to invoke echo", "");
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Failed to invoke echo", "");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null)
                    Log.d("Result", result.toString());
                callback.onResult(result);
            }
        };
        asyncTaskForGeocodeDetail.execute(detail);
    }


}
