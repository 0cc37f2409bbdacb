/*
 * Builds string attribute maps for analytics events, either about a Pressage or about a bare id,
 * and sends every one through sendEvent. sendEvent records and submits the event through a
 * PinpointManager created on first use, then passes the same map to each registered listener. The
 * public log methods catch any exception while building the map and pass it to Logger.error, so
 * they never throw to callers. Listeners live in a static map keyed by a caller-chosen string.
 */
package com.quasatia.sdk.utils;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.pinpoint.model.ChannelType;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class EventLogger {

	/**
	 * Stays null until the first sendEvent, then is reused by every later call in the process.
	 */
	private static PinpointManager pinpointManager = null;
	
	public static void logPressageEvent(Context context, String event,
			Pressage pressage) 
	{
		try
        {
	        Map<String, String> eventParams = new HashMap<String, String>();
	        // A null pressage throws here; the catch below logs it and no event is sent.
	        eventParams.put("pressageId", pressage.pressageId);
	        eventParams.put("pushId", IdProvider.getId(context));
	        eventParams.put("groupId", PressageManager.getGroupId(context, pressage));
	        // The "userId" attribute is filled from getGroupName, so receivers see the group name
	        // under that key.
	        eventParams.put("userId", PressageManager.getGroupName(context, pressage));
	        sendEvent(context, event, eventParams);
        }catch (Exception e) {
        	Logger.error("log event", e);
        } 
	}
	
	/**
	 * Renders the printed trace, including any "Caused by" sections, into one string so it can
	 * travel as an event attribute.
	 */
	private static String stackTraceOf(Throwable t)
	{
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		t.printStackTrace(printWriter);
		return writer.toString();
	}
	
	public static void logPressageError(Context context, String event,
			Pressage pressage, Throwable throwable) 
	{
		try
        {
	        Map<String, String> eventParams = new HashMap<String, String>();
	        eventParams.put("pressageId", pressage.pressageId);
	        eventParams.put("pushId", IdProvider.getId(context));
	        eventParams.put("groupId", PressageManager.getGroupId(context, pressage));
	        eventParams.put("userId", PressageManager.getGroupName(context, pressage));
	        eventParams.put("stackTrace", stackTraceOf(throwable));
	        // getMessage may return null, and the HashMap stores that null as the value.
	        eventParams.put("errorMessage", throwable.getMessage());
	        sendEvent(context, event, eventParams);
        }catch (Exception e) {
        	Logger.error("log event", e);
        } 
	}
	
	// Uses the file name without directory and extension as the id
	public static void logClassEvent(Context context, String event, String clazz) 
	{
		// For "a/b/Foo.java", name becomes "Foo.java", i is 3 and the id is "Foo". With no '/',
		// lastIndexOf gives -1, so the whole string is kept. Because the test is i > 0, a name
		// like ".rc" keeps its leading dot.
		String name = clazz.substring(clazz.lastIndexOf('/') + 1);
		int i = name.lastIndexOf('.');
		logSimpleEvent(context, event, i > 0 ? name.substring(0, i) : name);
	}
	
	public static void logSimpleEvent(Context context, String event, String id) 
	{
		try
        {
	        Map<String, String> eventParams = new HashMap<String, String>();
	        // The plain id is sent under the same "pressageId" key that the Pressage events use.
	        eventParams.put("pressageId", id);
	        eventParams.put("pushId", IdProvider.getId(context));
	        sendEvent(context, event, eventParams);
        }catch (Exception e) {
        	Logger.error("log event", e);
        } 
	}
	
	private static void sendEvent(Context context, String event,
			Map<String, String> eventParams) 
	{
		try
		{
			// Only the Context of the first call builds the credentials and configuration; later
			// calls ignore their own Context for Pinpoint.
			if (pinpointManager == null)
	        {
	        	CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
	                context, "YOUR_COGNITO_IDENTITY_POOL_ID", Regions.US_EAST_1);
	        	PinpointConfiguration config = new PinpointConfiguration(
	                context,
	                "YOUR_PINPOINT_APP_ID",
	                Regions.US_EAST_1,
	                ChannelType.GCM,
	                credentialsProvider);

				
			pinpointManager = new PinpointManager(config);
	        }
			
			// Create an AnalyticsEvent object with the event
	        AnalyticsEvent eventObject =
	            pinpointManager.getAnalyticsClient().createEvent(event);
			
			// Each map entry becomes one string attribute on the event.
			for (Map.Entry<String, String> entry : eventParams.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				eventObject.withAttribute(key, value);
			}
			pinpointManager.getAnalyticsClient().recordEvent(eventObject);
			// Submitting right after recording asks for an upload on every call rather than
			// waiting to batch.
			pinpointManager.getAnalyticsClient().submitEvents();
		} catch (Exception e) {
	        // A Pinpoint failure is only printed, and control still reaches the listener loop
	        // below.
	        e.printStackTrace();
	    }
		
		// Listeners run whether or not the Pinpoint path failed. Each one is called in its own
		// try, so a throwing listener does not stop the rest, and all of them get the same map
		// instance.
		for (EventListener listener : listeners.values()) {
			 try {
				 listener.onEvent(context, event, eventParams);
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
		}
	}
	
	private static Map<String, EventListener> listeners =
			new HashMap<String, EventListener>();
	
	public static interface EventListener {
		public void onEvent(Context context, String event, Map<String, String> params);
	}
	
	public static void registerListener(String key, EventListener listener) {
		// Registering again under an existing key replaces the earlier listener.
		listeners.put(key, listener);
	}
}
