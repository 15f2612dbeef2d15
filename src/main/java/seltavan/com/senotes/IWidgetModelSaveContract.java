/*
 * Methods a preference-backed widget model supplies for loading, naming and saving its values.
 */
package seltavan.com.senotes;

import java.util.Map;

public interface IWidgetModelSaveContract 
{
	void init();
	void setValueForPref(String key,String value);
	String getPrefname();
	Map<String,String> getPrefsToSave();
}
