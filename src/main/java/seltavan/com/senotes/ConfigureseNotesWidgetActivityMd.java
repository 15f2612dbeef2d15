/*
 * Medium-size editor variant: its own _size field hides the parent's "small", so this override
 * repeats the parent's steps to save and render with "medium".
 */
package seltavan.com.senotes;

import android.appwidget.AppWidgetManager;

public class ConfigureseNotesWidgetActivityMd extends ConfigureseNotesWidgetActivity
{
	public String _size = "medium";
	
	@Override
	protected void updateAppWidgetLocal(String note,String color)
	{
		String updated = updateAppWidgetLocalUpdated(note, color);
		seNotesWidgetModel m = new seNotesWidgetModel(mAppWidgetId,note,color,updated,_size);
        updateAppWidget(this,AppWidgetManager.getInstance(this),m,_size);
        m.savePreferences(this);
	}
}
