/*
 * Shows instructions for setting this app's live wallpaper. onCreate checks for support, picks a
 * layout and wires each button to a listener that holds a back-reference to this activity. The
 * listeners later read appNameId, baseContext and getWallpaperServiceSuffix. The static
 * launchLiveWallpaper opens either the general chooser or this package's wallpaper service
 * directly, depending on the API level.
 */
package valrarix._engine30;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class HowtoActivity extends Activity {

	// ========================================================================
	// Fields
	// ========================================================================

	protected int appNameId;
	protected String serviceClassName;
	/**
	 * Read only in onCreate, to decide the upgrade button and the description text, so it must be
	 * set before onCreate runs.
	 */
	protected boolean isFreeVersion;

	CloseClickListener closeListener;
	UpgradeClickListener upgradeListener;
	OtherProductsClickListener otherProductsListener;
	TakeMeClickListener takeMeListener;
	/**
	 * Assigned at the end of onCreate; TakeMeClickListener uses it for resources and for
	 * launching.
	 */
	Context baseContext;

	// ========================================================================
	// Activity Overrides
	// ========================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Support is this declared feature OR a resolvable chooser activity, checked next.
		boolean supportsLiveWallpaper = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER);
		
		// A device that offers the live wallpaper chooser counts as supported.
		supportsLiveWallpaper = hasWallpaperChooser(this,WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER) || supportsLiveWallpaper;		
		
		// Must come before setContentView, since Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (supportsLiveWallpaper) {
			
			// Landscape gets its own layout; any other orientation, including undefined, uses the
			// portrait layout.
			int orientation = getResources().getConfiguration().orientation;
			if (orientation==Configuration.ORIENTATION_LANDSCAPE)
				setContentView(LayoutIds.howto_landscape);
			else
				setContentView(LayoutIds.howto);

			Button exitButton = (Button) findViewById(ViewIds.button_close);
			closeListener = new CloseClickListener(this);
			exitButton.setOnClickListener(closeListener);

			Button takeMeButton = (Button) findViewById(ViewIds.button_takeme);
			takeMeListener = new TakeMeClickListener(this);
			takeMeButton.setOnClickListener(takeMeListener);
			
			// From API 16 the button opens this wallpaper directly through launchLiveWallpaper, so
			// its label changes to match.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
				DebugLog.debug("Detected SDK16+");
				takeMeButton.setText(StringIds.howto_setforme);				
				
			}

			Button otherProductsButton = (Button) findViewById(ViewIds.button_otherproducts);
			otherProductsListener = new OtherProductsClickListener(this);
			otherProductsButton.setOnClickListener(otherProductsListener);

			Button upgradeButton = (Button) findViewById(ViewIds.button_upgrade);
			// The upgrade button is wired only in the free version; otherwise GONE removes it from
			// the layout.
			if (isFreeVersion) {
				upgradeListener = new UpgradeClickListener(this);
				upgradeButton.setOnClickListener(upgradeListener);
			} 
			else upgradeButton.setVisibility(Button.GONE);

			TextView displayText = (TextView) findViewById(ViewIds.howto_description);
			if (isFreeVersion) displayText.setText(StringIds.howto_text1);
			else displayText.setText(StringIds.howto_text1_paid);
		} 
		else {
			// Without support, only the close button is wired.
			setContentView(LayoutIds.howto_nosupport);
			Button exitButton = (Button) findViewById(ViewIds.button_close);
			closeListener = new CloseClickListener(this);
			exitButton.setOnClickListener(closeListener);
		}

		baseContext = getBaseContext();
	}	

	// ========================================================================
	// Class-Specific Methods
	// ========================================================================

	static public void launchLiveWallpaper(Context context,String packageName,String suffix,String message) {
		
		// ACTION_CHANGE_LIVE_WALLPAPER exists only from API 16, so older versions open the general
		// chooser and show the message as a hint.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
			if (message!=null) {
				Toast toast =  Toast.makeText(context,message,Toast.LENGTH_LONG);
				// Horizontally centered with half the default x offset, 200 px below center.
				toast.setGravity(Gravity.CENTER,toast.getXOffset()/2,200);			
				toast.show();
			}

			Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			// NEW_TASK allows starting from a non-activity context, such as the base context the
			// listener passes.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else {
			// The service class is packageName+suffix, e.g. package p.q with ".WallpaperService"
			// gives p.q.WallpaperService.
			String fullname = packageName+suffix;
			ComponentName component = new ComponentName(packageName,fullname);
			Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,component);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
		}
	}
	
	static public boolean hasWallpaperChooser(Context context,String action) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(action);
		// MATCH_DEFAULT_ONLY keeps activities that could answer this implicit intent through
		// startActivity; true if at least one exists.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		return (activities.size()>0);
	}
	
	
	/**
	 * Appended to the package name by launchLiveWallpaper to name the service; subclasses may
	 * override it.
	 */
	public String getWallpaperServiceSuffix() {
		return ".WallpaperService";
	}

}
