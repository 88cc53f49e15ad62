/*
 * Payload types for app-wide events, each a static nested class that callers create and pass
 * around. Most carry one string, set in the constructor and read back through an accessor named
 * like a callback (onX) that only returns it. Several have no fields and signal by their type
 * alone. SocketError turns its type code and message into a JSON string. EmitSocketEvent carries
 * an event name, a message, a base URL, an acknowledgement flag and an error type that starts at
 * -1 until set.
 */
package com.velvomex.eventbus;

import com.google.android.gms.maps.model.LatLng;
import com.velvomex.mqtt.RNParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only a namespace: the nested classes are static, so they are created without an Events instance.
 */
public class Events {


    /**
     * The only payload here that is built empty and filled later: params stays null until
     * setParams is called.
     */
    public static class EventRNParams {

        private RNParams params;

        public EventRNParams(){
        }
        public RNParams getParams() {
            return params;
        }

        public void setParams(RNParams params) {
            this.params = params;
        }
    }
    /**
     * Has no fields; receivers react to the event type alone, as with the other empty classes
     * below.
     */
    public static class GeofenceUpdated {

    }

    /**
     * The field is public and mutable, and it holds the string exactly as given; nothing here
     * parses or checks it as JSON.
     */
    public static class BroadcastFoodOrder {
        public String requestJson;

        public BroadcastFoodOrder(String msg) {
            requestJson = msg;
        }
    }

    /**
     * The height is stored as given, with no unit conversion or range check.
     */
    public static class SetBottomSheetHeight {
        public int height;

        public SetBottomSheetHeight(int height ) {
            this.height = height;
        }
    }

    public static class StopService {
        public StopService() {

        }
    }

    /**
     * The flag is true when the app is in the foreground and false otherwise.
     */
    public static class ActivityStateChanges {
        public boolean isAppInForeground;

        public ActivityStateChanges(boolean isAppInForeground) {
            this.isAppInForeground = isAppInForeground;
        }
    }


    public static class UpdateDashboard {
        public UpdateDashboard() {

        }
    }


    public static class RequestLocationUpdate {
        public RequestLocationUpdate() {

        }
    }


    public static class ConnectivityStateChanges {
        public ConnectivityStateChanges() {

        }
    }


    public static class ConfigChangedFromFirebase {
        public ConfigChangedFromFirebase() {

        }
    }

    public static class NotifyUserForRouteChange {
        public NotifyUserForRouteChange() {

        }
    }

    /**
     * The accessor name reads like a callback, but it only returns the message given to the
     * constructor.
     */
    public static class QueueNumberReceived {

        private String message;

        public QueueNumberReceived(String msg) {
            message = msg;
        }

        public String onQueueNumberReceived() {
            return message;
        }
    }

    public static class RequestQueueNumber {

        private String message;

        public RequestQueueNumber(String msg) {
            message = msg;
        }

        public String onRequestQueueNumber() {
            return message;
        }
    }

    public static class CheckIsSocketConnected {
        public CheckIsSocketConnected() {

        }
    }


    public static class SocketDisconnected {
        public SocketDisconnected() {

        }
    }


    public static class SocketConnected {

        private String message;

        public SocketConnected(String msg) {
            message = msg;
        }

        public String onSocketConnected() {
            return message;
        }
    }

    /**
     * Unlike its neighbours, this payload is a boolean, not a string.
     */
    public static class LeaveFromGeoFence {

        private boolean message;

        public LeaveFromGeoFence(boolean msg) {
            message = msg;
        }

        public boolean onLeaveFromGeoFence() {
            return message;
        }
    }

    /**
     * The constructor sets only the message. isAutoEnter stays false and queueNumber stays null
     * until their setters are called.
     */
    public static class EnteredIntoGeoFence {

        private String message;
        private boolean isAutoEnter;
        private String queueNumber, vehicleTypeId;

        public EnteredIntoGeoFence(String msg) {
            message = msg;
        }

        /**
         * Returns the constructor's message string; no separate queue-id field is kept.
         */
        public String getQueueId() {
            return message;
        }

        public boolean isAutoEnter() {
            return isAutoEnter;
        }

        public void setAutoEnter(boolean autoEnter) {
            isAutoEnter = autoEnter;
        }

        public String getQueueNumber() {
            return queueNumber;
        }

        public void setQueueNumber(String queueNumber) {
            this.queueNumber = queueNumber;
        }

    }

    public static class GeoFenceDataUpdated {

        private String message;

        public GeoFenceDataUpdated(String msg) {
            message = msg;
        }

        public String onGeoFenceDataUpdated() {
            return message;
        }
    }

    public static class ShuttleRideStarted {

        private String message;

        public ShuttleRideStarted(String msg) {
            message = msg;
        }

        public String onShuttleRideStarted() {
            return message;
        }
    }

    public static class ShuttleDriverArrived {

        private String message;

        public ShuttleDriverArrived(String msg) {
            message = msg;
        }

        public String onShuttleDriverArrived() {
            return message;
        }
    }

    /**
     * Holds the LatLng reference passed in, not a copy.
     */
    public static class DriverLocationUpdate {

        private LatLng driverLatLng;

        public DriverLocationUpdate(LatLng latLng) {
            driverLatLng = latLng;
        }

        public LatLng getDriverLatLng() {
            return driverLatLng;
        }
    }

    /**
     * True means location updates should increase; false means they should decrease.
     */
    public static class IncreaseDecreaseLocationUpdates {

        private boolean isIncrease;

        public IncreaseDecreaseLocationUpdates(boolean isIncrease) {
            this.isIncrease = isIncrease;
        }

        public boolean isIncrease() {
            return isIncrease;
        }

    }

    /**
     * The int returned by onEarningUpdate is the tripType given to the constructor.
     */
    public static class EarningUpdate {

        private int tripType;

        public EarningUpdate(int tripType) {
            this.tripType = tripType;
        }

        public int onEarningUpdate() {
            return tripType;
        }
    }

    /**
     * Carries a service type int as given, with no check against any known set of values.
     */
    public static class CheckForSubscriptionExpired {
        private int serviceType;

        public CheckForSubscriptionExpired(int serviceType) {
            this.serviceType = serviceType;
        }

        public int getServiceType() {
            return serviceType;
        }
    }

    public static class CheckForLowBalance {

        private String message;

        public CheckForLowBalance(String msg) {
            message = msg;
        }

        public String onCheckForLowBalance() {
            return message;
        }
    }

    public static class ChatMessageReceive {

        private String message;

        public ChatMessageReceive(String msg) {
            message = msg;
        }

        public String onChatMessageReceive() {
            return message;
        }
    }

    public static class ChatMessageSend {

        private String message;

        public ChatMessageSend(String msg) {
            message = msg;
        }

        public String onChatMessageSend() {
            return message;
        }
    }

    /**
     * Socket failure report: type names which operation failed, and message carries the detail.
     * The constructor does not check type against the constants below.
     */
    public static class SocketError {

        private String message;
        private int type;
        /**
         * Codes 1 through 11 for the type argument. getType returns the stored code, so receivers
         * can switch on these constants.
         */
        public static final int TYPE_DRIVER_COMMAN = 1;
        public static final int TYPE_ARRIVED = 2;
        public static final int TYPE_START = 3;
        public static final int TYPE_END = 4;
        public static final int TYPE_DRIVER_REJECT = 5;
        public static final int TYPE_CHAT_SEND_FAILURE = 6;
        public static final int TYPE_DRIVER_ACCEPT = 7;
        public static final int TYPE_DRIVER_CANCEL = 8;
        public static final int TYPE_ARRIVING = 9;
        public static final int TYPE_ORDER_PICKED_UP = 10;
        public static final int TYPE_ORDER_DELIVERED = 11;

        public SocketError(int type,String msg) {
            message = msg;
            this.type = type;
        }

        /**
         * Packs type and message into one JSON string. For example, type 6 with message "timeout"
         * gives {"type":6,"message":"timeout"}. Because JSONObject.put drops a key whose value is
         * null, a null message leaves only the type.
         */
        public String onSocketError() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type",type);
                jsonObject.put("message",message);
                return jsonObject.toString() ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only when building the JSON throws, so callers of onSocketError must handle
            // a null return.
            return null;
        }

        public int getType(){
            return type;
        }
    }

    public static class SocketErrorTripAlreadyCancelled {

        private String message;

        public SocketErrorTripAlreadyCancelled(String msg) {
            message = msg;
        }

        public String onSocketErrorTripAlreadyCancelled() {
            return message;
        }
    }


    public static class DriverRideCompleted {

        private String message;

        public DriverRideCompleted(String msg) {
            message = msg;
        }

        public String onRideCompleted() {
            return message;
        }
    }

    public static class DriverRideStarted {

        private String message;

        public DriverRideStarted(String msg) {
            message = msg;
        }

        public String onRideStarted() {
            return message;
        }
    }

    public static class ReceiveDriverArrived {

        private String message;

        public ReceiveDriverArrived(String msg) {
            message = msg;
        }

        public String onReceiveDriverArrived() {
            return message;
        }
    }

    /**
     * Both fields are public and mutable; status is a plain int code stored without checks.
     */
    public static class PartnerStatusChanged {

        public String orderId;
        public int status;

        public PartnerStatusChanged(String orderId,int status) {
            this.orderId = orderId;
            this.status = status;
        }
    }

    public static class NewOrderAccepted {
        public NewOrderAccepted() {
            
        }
    }

    /**
     * orderId is public and copied straight from the constructor argument.
     */
    public static class VendorPreparedOrder {
        public String orderId;

        public VendorPreparedOrder(String orderId) {
            this.orderId = orderId;
        }
    }

    public static class VendorCancelledRequest {

        public String orderId;

        public VendorCancelledRequest(String orderId) {
            this.orderId = orderId;
        }
    }

    public static class VendorAcceptRequest {

        public VendorAcceptRequest() {
            
        }
    } 

    public static class ItemsDelivered {
        public ItemsDelivered() {
            
        }
    }

    public static class ItemsPickedUp {
        public ItemsPickedUp() {
            
        }
    }

    public static class DriverArrivingNearCustomer {
        public DriverArrivingNearCustomer() {
            
        }
    }

    /**
     * Same single-string shape as the other driver events; the accessor only returns the message.
     */
    public static class DriverArriving {

        private String message;

        public DriverArriving(String msg) {
            message = msg;
        }

        public String onDriverArriving() {
            return message;
        }
    }


    public static class DriverOnAccepted {

        private String message;

        public DriverOnAccepted(String msg) {
            message = msg;
        }

        public String onDriverRequestAccepted() {
            return message;
        }
    }

    /**
     * The accessor is named onDriverRequestCancelled even though the class is named for a
     * rejection; it returns the same stored message either way.
     */
    public static class DriverRejectedRequest {

        private String message;

        public DriverRejectedRequest(String msg) {
            message = msg;
        }

        public String onDriverRequestCancelled() {
            return message;
        }
    }


    /**
     * The constructor argument is stored as tripId, which is readable both as a public field and
     * through onCancelRequestByAdmin.
     */
    public static class CancelRequestByAdmin {

        public String tripId;

        public CancelRequestByAdmin(String msg) {
            tripId = msg;
        }

        public String onCancelRequestByAdmin() {
            return tripId;
        }
    }

    /**
     * Unlike CancelRequestByAdmin, this class has no accessor; receivers read the public tripId
     * field directly.
     */
    public static class CancelRequestByUser {

        public String tripId;

        public CancelRequestByUser(String msg) {
            tripId = msg;
        }
    }

    public static class RequestCancelledByDriver {

        private String message;

        public RequestCancelledByDriver(String msg) {
            message = msg;
        }

        public String onRequestCancelledByDriver() {
            return message;
        }
    }

    /**
     * Takes the message first and the event name second, the reverse of EmitSocketEvent's
     * constructors.
     */
    public static class RequestCancelByDriver {

        private String message,eventName;

        public String getEventName() {
            return eventName;
        }

        public RequestCancelByDriver(String msg,String eventName) {
            message = msg;
            this.eventName = eventName;
        }

        public String onRequestCancelByDriver() {
            return message;
        }
    }


    /**
     * Same fields and argument order as RequestCancelByDriver; only the accessor names differ.
     */
    public static class DriverCancelRequest {

        private String message,eventName;

        public DriverCancelRequest(String msg, String eventName) {
            message = msg;
            this.eventName = eventName;
        }

        public String onDriverCancelRequest() {
            return message;
        }

        public String getEventName() {
            return eventName;
        }
    }




    /**
     * Describes one outgoing socket emit: event name, payload string, target base URL and whether
     * an acknowledgement is wanted. errorType is the only field that can change after
     * construction.
     */
    public static class EmitSocketEvent {

        private String message,eventName;
        private boolean isAckEnabled;
        private String baseURL;
        /**
         * -1 lies outside SocketError's codes 1 to 11, so it marks that no error type has been
         * set.
         */
        private int errorType = -1;

        /**
         * Shorthand for the four-argument form with isAckEnabled set to false. The event name
         * comes first here, and the message second.
         */
        public EmitSocketEvent(String eventName, String msg, String baseURL) {
            message = msg;
            this.eventName = eventName;
            isAckEnabled = false;
            this.baseURL = baseURL;
        }

        public EmitSocketEvent(String eventName, String msg, boolean isAckEnabled, String baseURL) {
            message = msg;
            this.eventName = eventName;
            this.isAckEnabled = isAckEnabled;
            this.baseURL = baseURL;
        }

        public String getMessage() {
            return message;
        }

        public String getEventName() {
            return eventName;
        }

        public String getBaseURL() {
            return baseURL;
        }

        /**
         * The only setter, so the same instance can be tagged with a SocketError code after it is
         * built.
         */
        public void setErrorType(int errorType) {
            this.errorType = errorType;
        }

        public int getErrorType() {
            return errorType;
        }

        public boolean isAckEnabled() {
            return isAckEnabled;
        }
    }


}
