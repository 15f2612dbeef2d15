/*
 * Redraws each widget that has a stored model through
 * ConfigureseNotesWidgetActivity.updateAppWidget, using the size stored in that model, and on
 * disable checks every widget size before wiping the notes.
 */
package seltavan.com.senotes;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

/**
 * Provider of the small note widget; the medium and large providers extend it. All three share
 * one preference file, which is cleared only when no widget of any of them is left.
 */
public class seNotesProvider extends AppWidgetProvider
{
	/**
	 * Every provider whose widgets use the shared file; a provider left out here would let its
	 * notes be wiped while its widgets still exist.
	 */
	private static final Class<?>[] PROVIDERS = {seNotesProvider.class, seNotesProvider_2x1.class, seNotesProvider_2x2.class};
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// A widget with nothing stored yet is left to its editor.
		for(int appWidgetId:appWidgetIds)
		{
			seNotesWidgetModel m = seNotesWidgetModel.retrieveModel(context, appWidgetId);
			if(m!=null)
			{
				ConfigureseNotesWidgetActivity.updateAppWidget(context, appWidgetManager, m, m.getSize());
			}
		}
	}
	
	@Override
	public void onDisabled(Context context)
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		for(Class<?> provider:PROVIDERS)
		{
			// onDisabled fires for one provider class at a time, so another size that still has
			// widgets must keep the file.
			if(appWidgetManager.getAppWidgetIds(new ComponentName(context, provider)).length>0)
			{
				return;
			}
		}
		// Reached only when all three providers report zero widget ids.
		seNotesWidgetModel.clearAllPreferences(context);
	}
}
