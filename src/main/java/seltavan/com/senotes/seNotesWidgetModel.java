/*
 * Holds one widget's note text, color name, update time and size, and maps them to and from
 * preferences through the APrefWidgetModel base. During loading, each stored key is passed to
 * setValueForPref, which matches it against the stored key for each field name. getPrefsToSave
 * supplies the field map to write, and getPrefname names the preferences store. retrieveModel
 * builds a model for a widget id and returns null when nothing was found.
 */
package seltavan.com.senotes;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class seNotesWidgetModel extends APrefWidgetModel
{
	private static String tag ="seNotesWidgetModel";
	/**
	 * Color names that are stored in preferences and matched by the editor and by widget
	 * rendering.
	 */
	public static final String COLOR_YELLOW = "yellow";
    public static final String COLOR_PINK = "pink";
    public static final String COLOR_GREEN = "green";
    public static final String COLOR_RED = "red";
    public static final String COLOR_PURPLE = "purple";
    public static final String COLOR_BLUE = "blue";
    public static final String COLOR_WHITE = "white";
    public static final String COLOR_BLACK = "black";
    /**
     * Static, so every instance and clearAllPreferences use the same preferences name.
     */
    private static String WIDGET_PROVIDER_NAME="seltavan.com.seNotesProvider";
	
	private static String F_NOTE="note",F_COLOR="color",F_UPDATED="updated",F_SIZE="size";
    
    /**
     * A new model defaults to yellow; the other fields start empty.
     */
    private String _note="",_color=COLOR_YELLOW,_updated="",_size="";
    
    
    public void init()
    {
    	
    }
    
    public seNotesWidgetModel(int instanceId)
    {
    	super(instanceId);
    }
    public seNotesWidgetModel(int instanceId,String inNote,String inColor,String inUpdated,String inSize)
    {
    	super(instanceId);
    	_note=inNote;
    	_color = inColor;
    	_updated=inUpdated;
    	_size=inSize;
    }
    
    public void setNote(String note)
    {
    	_note = note;
    }
    public String getNote() {return _note;}
    
    public void setColor(String color)
    {
    	_color = color;
    }
    public String getColor() {return _color;}
    
    public void setUpdated(String u)
    {
    	_updated = u;
    }
    public String getUpdated() {return _updated;}
    
    public void setSize(String size)
    {
    	_size = size;
    }
    public String getSize() {return _size;}
    
    public void setValueForPref(String key,String value)
    {
    	// Keys that match no field are ignored.
    	if(key.equals(getStoredKeyForFieldName(F_NOTE)))	 {_note = value;}
    	else if(key.equals(getStoredKeyForFieldName(F_COLOR)))	 {_color = value;}
    	else if(key.equals(getStoredKeyForFieldName(F_UPDATED))) {_updated = value;}
    	else if(key.equals(getStoredKeyForFieldName(F_SIZE)))  	 {_size = value;}
    }
    
    public String getPrefname()
    {
    	return WIDGET_PROVIDER_NAME;
    }
    
    
    public Map<String,String> getPrefsToSave() 
    {
    	// Keyed by plain field names, not by the per-instance stored keys that setValueForPref
    	// compares against.
    	Map<String,String> map = new HashMap<String,String>();
    	map.put(F_NOTE, _note );
    	map.put(F_COLOR, _color );
    	map.put(F_UPDATED, _updated );
    	map.put(F_SIZE, _size );
    	return map;
    }
    
    @Override
	public String toString() 
	{
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("iid:"+iid);
		sbuf.append("note:"+_note);
		sbuf.append("color:"+_color);
		sbuf.append("updated:"+_updated);
		sbuf.append("size:"+_size);
		return sbuf.toString();
	}
    
    public static void clearAllPreferences(Context ctx)
    {
    	clearAllPreferences(ctx,WIDGET_PROVIDER_NAME);
    }
    
    public static seNotesWidgetModel retrieveModel(Context ctx,int widgetId)
    {
    	seNotesWidgetModel m = new seNotesWidgetModel(widgetId);
    	boolean found = m.retrievePrefs(ctx);
    	if(!found)
    	{
    		// Null tells callers nothing is stored for this widget id, so they must check before
    		// use.
    		m=null;
    	}
    	return m;
    }
    
}
