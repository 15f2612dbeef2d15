/*
 * Keeps a widget's fields as strings in one private SharedPreferences file, with the widget id
 * appended to each key so that many widgets can share the file. savePreferences writes whatever
 * getPrefsToSave returns. retrievePrefs reads back the same field names, and the key it passes to
 * setValueForPref is the stored key with the id suffix, not the bare field name.
 * clearAllPreferences empties the whole file for every widget at once.
 */
package seltavan.com.senotes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of a widget model kept in the SharedPreferences file named by getPrefname. Each field is
 * stored under its name, "_" and the widget id, so the widgets can share one file.
 */
public abstract class APrefWidgetModel implements IWidgetModelSaveContract
{
	public int iid;
	
	public APrefWidgetModel(int instanceId)
	{
		iid = instanceId;
	}
	
	public String getStoredKeyForFieldName(String fieldName)
	{
		// For example, field "note" of widget 7 is stored as "note_7".
		return fieldName + "_" + iid;
	}
	
	public void savePreferences(Context ctx)
	{
		SharedPreferences.Editor editor = ctx.getSharedPreferences(getPrefname(), Context.MODE_PRIVATE).edit();
		for(Map.Entry<String,String> e:getPrefsToSave().entrySet())
		{
			editor.putString(getStoredKeyForFieldName(e.getKey()), e.getValue());
		}
		// commit writes synchronously, so a read made right after this call already sees the new
		// values.
		editor.commit();
	}
	
	/**
	 * Hands each stored field of this widget to setValueForPref, and tells whether any was found.
	 */
	public boolean retrievePrefs(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(getPrefname(), Context.MODE_PRIVATE);
		boolean found = false;
		for(String field:getPrefsToSave().keySet())
		{
			String key = getStoredKeyForFieldName(field);
			if(prefs.contains(key))
			{
				setValueForPref(key, prefs.getString(key, ""));
				found = true;
			}
		}
		return found;
	}
	
	/**
	 * Every stored entry of every widget, in a copy the caller may change.
	 */
	public Map<String,?> retrieveAllPrefs(Context ctx)
	{
		return new HashMap<String,Object>(ctx.getSharedPreferences(getPrefname(), Context.MODE_PRIVATE).getAll());
	}
	
	public static void clearAllPreferences(Context ctx,String prefname)
	{
		ctx.getSharedPreferences(prefname, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
