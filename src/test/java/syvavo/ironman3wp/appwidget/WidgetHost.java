/*
 * Plays the launcher and the system for widget tests on Robolectric shadows. Every step that can
 * make the app start a service (add, ok, click) ends in runServices. runServices drains the
 * started-service queue and delivers each intent to one ServiceController per class, creating the
 * controller on first use; restart, destroy and service work on that same map. The constructor
 * hooks ShadowMediaPlayer so every player created is recorded, and clips names and empties that
 * list. idle runs pending main-looper work and follows most steps, so posted work reaches the
 * widget views.
 */
package syvavo.ironman3wp.appwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valrarix._engine30.ViewIds;

/**
 * Does the launcher's and the system's part for widgets: places a widget, opens its settings
 * screen as the launcher does, clicks its views, and runs each service the app starts (one
 * instance per class, as Android keeps). It also names the voice clips played.
 */
public class WidgetHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final AppWidgetManager manager = AppWidgetManager.getInstance(app);
	/**
	 * One controller per service class, keyed by class; it holds every service runServices,
	 * restart, service and destroy deal with.
	 */
	final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Appended to by the create listener and emptied by clips.
	 */
	final List<ShadowMediaPlayer> players = new ArrayList<>();
	/**
	 * Shared by all services and only ever incremented, so every start gets a new id.
	 */
	int startId = 0;

	public WidgetHost() {
		// Every data source reports a 200 ms clip with no preparation delay, so finishSpeech's
		// three seconds outlast any one clip.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Places a widget, runs the update its provider sends and returns the widget's id. */
	public int add(Class<? extends AppWidgetProvider> provider, int layoutResId) {
		// Creating the widget runs its provider's update, which may start a service; runServices
		// delivers that start.
		int id = shadowOf(manager).createWidget(provider, layoutResId);
		runServices();
		return id;
	}

	/** Opens the settings screen for a widget being added, as the launcher does. */
	public <A extends Activity> A configure(Class<A> activityClass, int appWidgetId) {
		return open(activityClass, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
	}

	/** Opens an activity with the intent given, e.g. one the app started. */
	public <A extends Activity> A open(Class<A> activityClass, Intent intent) {
		// setClass replaces the intent's component, so an intent the app started can be opened
		// under the class given; setup takes the activity through create, start and resume.
		A activity = Robolectric.buildActivity(activityClass, intent.setClass(app, activityClass)).setup().get();
		idle();
		return activity;
	}

	/** Clicks OK on a settings screen and runs the service it starts. */
	public void ok(Activity activity) {
		// OK is found by the ViewIds id, and the service it starts is run at once so the widget
		// view is up to date on return.
		activity.findViewById(ViewIds.baseappwidget_configurationactivity_ok_button).performClick();
		runServices();
	}

	/** Places a widget, clicks OK on its settings screen and returns the widget's id. */
	public int addConfigured(Class<? extends AppWidgetProvider> provider, int layoutResId, Class<? extends Activity> activityClass) {
		int id = add(provider, layoutResId);
		ok(configure(activityClass, id));
		return id;
	}

	/** Clicks a view of the widget: its broadcast goes to the provider, which starts the service. */
	public void click(int appWidgetId, int viewId) {
		view(appWidgetId).findViewById(viewId).performClick();
		runServices();
	}

	/** Delivers each service start the app made, creating the service on its first start. */
	@SuppressWarnings("unchecked")
	public void runServices() {
		idle();
		// Idling after each delivery queues anything the start posted, including further service
		// starts, before the queue is read again; the loop ends when the queue is empty.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
			try {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				// The lambda needs an effectively final copy, since intent changes on every pass.
				final Intent first = intent;
				// The controller is built only on the first start of a class; later starts reuse
				// it, and each start gets its own intent and the next startId.
				services.computeIfAbsent(c, k -> Robolectric.buildService(c, first).create()).withIntent(intent).startCommand(0, ++startId);
			} catch (ClassNotFoundException e) {
				// A started service whose class cannot be loaded fails the test.
				throw new AssertionError(e);
			}
		}
	}

	/** Kills the service and starts it again as Android restarts a sticky service: with no intent. */
	public <S extends Service> S restart(Class<S> serviceClass) {
		// The service must already be running under this host, since the controller is taken from
		// the map.
		services.remove(serviceClass).destroy();
		ServiceController<S> restarted = Robolectric.buildService(serviceClass).create();
		services.put(serviceClass, restarted);
		// onStartCommand is called directly rather than through the controller so the intent can
		// be null.
		restarted.get().onStartCommand(null, Service.START_FLAG_RETRY, ++startId);
		idle();
		return restarted.get();
	}

	/** Destroys the services this host started, as Android does when their widgets are gone. */
	public void destroy() {
		// After destroying each service the map is cleared, so a later start builds new instances.
		for (ServiceController<? extends Service> controller : services.values())
			controller.destroy();
		services.clear();
		idle();
	}

	public <S extends Service> S service(Class<S> serviceClass) {
		// Only works for a class runServices or restart has already started.
		return serviceClass.cast(services.get(serviceClass).get());
	}

	/** The view the home screen shows for the widget. */
	public View view(int appWidgetId) {
		return shadowOf(manager).getViewFor(appWidgetId);
	}

	/** The clips played since the last call, by raw resource name. */
	public List<String> clips() {
		List<String> names = new ArrayList<>();
		for (ShadowMediaPlayer player : players)
			names.add(app.getResources().getResourceEntryName(player.getSourceResId()));
		players.clear();
		return names;
	}

	/** Lets the clips playing now run to their end. */
	public void finishSpeech() {
		// Moves the main looper clock three seconds ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The widget's visible texts and images, one per line. */
	public String describe(int appWidgetId) {
		StringBuilder out = new StringBuilder();
		describe(view(appWidgetId), out);
		return out.toString();
	}

	void describe(View view, StringBuilder out) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// A view with no id (id 0 or less) is printed without a name prefix.
		String name = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) + ": " : "";
		if (view instanceof TextView)
			out.append(name).append(((TextView) view).getText()).append('\n');
		else if (view instanceof ImageView) {
			Drawable image = ((ImageView) view).getDrawable();
			// Images print in one of three forms: (none) with no drawable, the full resource name
			// when made from a resource, and (drawn) otherwise, followed by the content
			// description in quotes if there is one.
			int resId = image != null ? shadowOf(image).getCreatedFromResId() : 0;
			out.append(name).append("image ").append(image == null ? "(none)" : resId > 0 ? app.getResources().getResourceName(resId) : "(drawn)")
					.append(view.getContentDescription() != null ? " \"" + view.getContentDescription() + "\"" : "").append('\n');
		}
		// Children are visited depth-first in child order, so the lines follow the layout's order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), out);
	}
}
