package pl.privozo.lib.videoplayer.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import pl.privozo.lib.videoplayer.R;

/**
 * 
 * Class to detect various screen features.
 *
 */
public class ScreenDetection  {
	
	/**
	 * Only logs the density bucket.
	 */
	public static void drawablesFolder(Context ctx){
		
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		int density = dm.densityDpi;

		switch(density)
		{
		case DisplayMetrics.DENSITY_LOW:
		    Log.i("Device", "ldpi");
		    break;

		    case DisplayMetrics.DENSITY_MEDIUM:
		    Log.i("Device", "mdpi");
		    break;

		    case DisplayMetrics.DENSITY_HIGH:
		    Log.i("Device", "hdpi");
		    break;

		    case DisplayMetrics.DENSITY_XHIGH:
		    Log.i("Device", "xhdpi");
		    break;

		    case DisplayMetrics.DENSITY_XXHIGH:
		    Log.i("Device", "xxhdpi");
		    break;

		    default:
		    Log.i("Device", String.valueOf(density));
		    break;
		}
	}
	
	/**
	 * Method to check is device a tablet.
	 * @param ctx
	 * @return TRUE, device is a tablet.
	 * 		FALSE, device is a phone.
	 */
	@SuppressWarnings("static-access")
	public static boolean isTablet(Context ctx) { 
		boolean tablet = false;
		
		try{
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics(); 
			// Converts to inches. For example, 1080x1920 px at 420 dpi gives 2.57 by 4.57 inches,
			// a diagonal of about 5.24, so it counts as a phone.
			float screenWidth  = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi; 
			double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
			
			if (size >= 6) {
				tablet = true;
			}
			
			if (!tablet) {
				// Below 6 inches, a screen_type resource other than "phone" still marks the device
				// as a tablet.
				if(!ctx.getResources().getString(R.string.screen_type).equals("phone"))
					tablet = true;
			}
			
		}catch(Throwable t){
			tablet = false;
		}
		
		return tablet;
	}
	
	/**
	 * 
	 * @param ctx
	 * @return resolution px format
	 */
	public static String getResolution(Context ctx){
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		float screenWidth  = dm.widthPixels;
		float screenHeight = dm.heightPixels;
		// The float values give "1080.0|1920.0", not integers.
		return screenWidth+"|"+screenHeight;
	}
	
	
	/**
	 * 
	 * @param ctx
	 * @return screen width
	 */
	public static float getWidth(Context ctx){
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 
	 * @param ctx
	 * @return screen height
	 */
	public static float getHeight(Context ctx){
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
}
