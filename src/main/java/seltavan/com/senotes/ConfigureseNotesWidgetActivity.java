/*
 * Edits the text and color of one home-screen note widget, then redraws the widget and stores the
 * note on leaving. onCreate reads the widget id from the launching intent and loads that widget's
 * stored model into the editor. The options menu and the long-press menu let the user pick a
 * color, share the text, or append the text of any stored note. Back calls parentButtonClicked,
 * which saves through updateAppWidgetLocal and returns RESULT_OK. The static updateAppWidget
 * builds the widget's RemoteViews by color and wires a tap to reopen the editor for that widget
 * and size.
 */
package seltavan.com.senotes;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Map;

public class ConfigureseNotesWidgetActivity extends Activity
{
	public static String tag = "ConfigureseNotesWidgetActivity";
	/**
	 * Stays INVALID_APPWIDGET_ID when the intent carries no widget id; parentButtonClicked then
	 * saves nothing.
	 */
	public int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Color name last applied by setColor; it stays empty until a color is applied, and getColor
	 * returns it unchanged for saving.
	 */
	public String _color="";
	public String _size="small";
	/**
	 * Loaded in onCreate and compared on save to decide whether the updated time changes; all stay
	 * empty when nothing was stored.
	 */
	public String _initial_note="", _initial_color="", _initial_updated="";
	/**
	 * Preference snapshot that built the paste items; the selection handlers walk this same map
	 * again, so the nth matching key maps back to the id it was given.
	 */
	private Map<String,?> m_Prefs;
	/**
	 * One past the highest paste item id; ids start at 2, so two stored notes get ids 2 and 3 and
	 * a count of 4.
	 */
	private int m_PrefsCount = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_widget);
		Intent intent = getIntent();
		mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// Null when nothing is stored for this id, which leaves the editor blank and _color empty.
		seNotesWidgetModel m = seNotesWidgetModel.retrieveModel(this,mAppWidgetId);
		if(m!=null)
		{
			_initial_note=m.getNote();
			_initial_color=m.getColor();
			_initial_updated=m.getUpdated();
			if(_initial_note.length()>0){setNote(_initial_note);}
			setColor(_initial_color);
			setUpdated(_initial_updated);
		}
		EditText noteEdit = (EditText) findViewById(R.id.note_edit);
		// A long press on the editor then builds the menu in onCreateContextMenu.
		registerForContextMenu(noteEdit);
	}
	
	
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		Menu m = menu.addSubMenu(R.string.paste_menu);
		// Id 1 is taken by the paste submenu in the options menu, so note items are numbered from
		// 2.
		int idx = 2;
		seNotesWidgetModel wm = new seNotesWidgetModel(mAppWidgetId);
		m_Prefs = wm.retrieveAllPrefs(this);
		for(String key:m_Prefs.keySet()) 
		{
			// Any key containing "note_" counts, and its value becomes the item title.
			if(key.indexOf("note_")>=0)
			{
				String value = (String)m_Prefs.get(key);
				m.add(Menu.NONE,idx,Menu.NONE,value);
				idx++;
			}
		}
		m_PrefsCount=idx;
		super.onCreateContextMenu(menu, v, menuInfo);
	}




	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean result = false;
		int iid = item.getItemId();
		// Ids outside 2..m_PrefsCount are not paste items and go to the default handling.
		if(iid>1 && iid<=m_PrefsCount)
		{
			// Starts at 1 and is incremented before the compare, so the first matching key gets 2,
			// mirroring the numbering used when the menu was built.
			int idx=1;
			String value;
			EditText noteEdit;
			for(String key:m_Prefs.keySet()) 
			{
				if(key.indexOf("note_")>=0)
				{
					idx++;
					if(idx==iid)
					{
						value = (String)m_Prefs.get(key);
						noteEdit = (EditText) findViewById(R.id.note_edit);
						noteEdit.append(value);
						m_Prefs.clear();
						Toast.makeText(ConfigureseNotesWidgetActivity.this, R.string.copy, Toast.LENGTH_SHORT).show();
						result = true;
						break;
					}
				}
			}
			if(!result)
			{
				result = super.onContextItemSelected(item);
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}




	@Override
    public boolean onPrepareOptionsMenu(Menu menu) 
	{
		int idx = 2;
		// The menu is rebuilt each time it is shown: the old submenu with id 1 is removed first,
		// so entries do not pile up and always reflect the current preferences.
		menu.removeItem(1);
        Menu m = menu.addSubMenu(Menu.NONE,1,Menu.NONE,R.string.paste_menu);
        MenuItem mi = menu.findItem(1);
        mi.setIcon(android.R.drawable.ic_menu_upload);
        seNotesWidgetModel wm = new seNotesWidgetModel(mAppWidgetId);
		m_Prefs = wm.retrieveAllPrefs(this);
		for(String key:m_Prefs.keySet()) 
		{
			if(key.indexOf("note_")>=0)
			{
				String value = (String)m_Prefs.get(key);
				m.add(Menu.NONE,idx,Menu.NONE,value);
				idx++;
			}
		}
		m_PrefsCount=idx;
        return super.onPrepareOptionsMenu(menu);
    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
    	super.onCreateOptionsMenu(menu);
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.main_menu, menu);
    	return true;
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		switch (item.getItemId()) 
		{
        	case R.id.about:
        		Intent launchIntent = new Intent(this, About.class);
        		startActivity(launchIntent);
        		break;
        	case R.id.close:
        		finish();
        		break;
        	case R.id.idc_yellow:
        		setColor(seNotesWidgetModel.COLOR_YELLOW);
        		break;
        	case R.id.idc_green:
        		setColor(seNotesWidgetModel.COLOR_GREEN);
        		break;
        	case R.id.idc_pink:
        		setColor(seNotesWidgetModel.COLOR_PINK);
        		break;
        	case R.id.idc_red:
        		setColor(seNotesWidgetModel.COLOR_RED);
        		break;
        	case R.id.idc_purple:
        		setColor(seNotesWidgetModel.COLOR_PURPLE);
        		break;
        	case R.id.idc_blue:
        		setColor(seNotesWidgetModel.COLOR_BLUE);
        		break;
        	case R.id.idc_white:
        		setColor(seNotesWidgetModel.COLOR_WHITE);
        		break;
        	case R.id.idc_black:
        		setColor(seNotesWidgetModel.COLOR_BLACK);
        		break;
        	case R.id.idc_share:
        		ShareText();
        	// Paste items from the submenu built in onPrepareOptionsMenu have runtime ids and are
        	// matched here; anything unmatched returns false.
        	default:
        		result = false;
        		int iid = item.getItemId();
        		if(iid>1 && iid<=m_PrefsCount)
        		{
        			int idx=1;
        			String value;
        			EditText noteEdit;
        			for(String key:m_Prefs.keySet()) 
        			{
        				if(key.indexOf("note_")>=0)
        				{
        					idx++;
        					if(idx==iid)
        					{
        						value = (String)m_Prefs.get(key);
        						noteEdit = (EditText) findViewById(R.id.note_edit);
        						noteEdit.append(value);
        						m_Prefs.clear();
        						Toast.makeText(ConfigureseNotesWidgetActivity.this, R.string.copy, Toast.LENGTH_SHORT).show();
        						result = true;
        						break;
        					}
        				}
        			}
        		}
        		break;
		}
		return result;
	}
	
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back saves and finishes through parentButtonClicked before the default key handling
        // runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) 
        {
             View sourceView = getCurrentFocus();
             parentButtonClicked(sourceView);
        }
        return super.onKeyDown(keyCode, event);
	}
	
	
	public void parentButtonClicked(View v)
	{
		// Without a valid widget id there is nothing to update, so nothing is saved.
		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
	    {
			String note=getNote();
	        String color=getColor();
	        updateAppWidgetLocal(note,color);
	        Intent resultValue = new Intent();
	        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	        // A widget configuration activity has to return RESULT_OK with the widget id for the
	        // host to keep the widget.
	        setResult(Activity.RESULT_OK, resultValue);
	        finish();
		}
	}
	public String getNote()
	{
		EditText noteEdit = (EditText) findViewById(R.id.note_edit);
		String name = noteEdit.getText().toString();
		return name;
	}
	
	public String getColor()
	{
		return _color;
	}
	
	public void setNote(String text)
	{
		EditText noteEdit = (EditText) findViewById(R.id.note_edit);
		noteEdit.setText(text);
		
		Editable etext = noteEdit.getText();
	    int position = etext.length();
	    // Puts the cursor after the last character so typing continues at the end.
	    Selection.setSelection(etext, position);
	}
	
	public void setUpdated(String u)
	{
		TextView timeContent = (TextView) findViewById(R.id.time_content);
		// An empty value leaves the time view unchanged; text that is not a number parses as 0
		// and, like 0 itself, clears it.
		if(!u.equals(""))
		{
			long l = 0;
			try
			{
				l = Long.parseLong(u);
			}
			catch(NumberFormatException e)
			{}
			
			if(l==0)
			{
				timeContent.setText("");
			}
			else
			{
				// The value is epoch milliseconds, as written by updateAppWidgetLocalUpdated.
				Date dd = new Date(l);
				String sDate = dd.toLocaleString();
		        timeContent.setText(sDate);
			}
		}
	}
	
	public void PasteNoteMenu()
	{
		
	}
    
    public void ShareText() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getNote());
        
        // If no app can take the share, the exception is dropped and nothing happens.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_select)));
        } catch (ActivityNotFoundException ex) {
        }
    }
	
	public void setColor(String color)
	{
		EditText noteEdit = ((EditText) findViewById(R.id.note_edit));
		// Dark text by default; only black swaps in the white text color.
		int clrt = R.color.note_color;
		int clr;
		if(seNotesWidgetModel.COLOR_YELLOW.equals(color))	  	{clr = R.xml.yellow_shape;}
	  	else if(seNotesWidgetModel.COLOR_RED.equals(color))	    {clr = R.xml.red_shape;}
	  	else if(seNotesWidgetModel.COLOR_PINK.equals(color))	{clr = R.xml.pink_shape;}
	  	else if(seNotesWidgetModel.COLOR_PURPLE.equals(color))	{clr = R.xml.purple_shape;}
	  	else if(seNotesWidgetModel.COLOR_GREEN.equals(color))	{clr = R.xml.green_shape;}
	  	else if(seNotesWidgetModel.COLOR_BLUE.equals(color))	{clr = R.xml.blue_shape;}
	  	else if(seNotesWidgetModel.COLOR_WHITE.equals(color))	    {clr = R.xml.white_shape;}
	  	else if(seNotesWidgetModel.COLOR_BLACK.equals(color))	    {clr = R.xml.black_shape;clrt = R.color.note_color_white;}
	  	else 
	  	{
	  	    // Empty or unknown names fall back to yellow, and that fallback name is what ends up
	  	    // in _color; for example, setColor("") leaves _color as "yellow".
	  	    color = seNotesWidgetModel.COLOR_YELLOW;
	  		clr = R.xml.yellow_shape;
	  	}
		noteEdit.setBackgroundResource(clr);
		Resources res = getResources();
		int textColor = res.getColor(clrt);
    	noteEdit.setTextColor(textColor);
    	_color = color;
	}
	
	protected String updateAppWidgetLocalUpdated(String note,String color)
	{
		// Keeps the loaded timestamp unless the note or color differs from the loaded values. In
		// that case it shows a toast and uses the current time in milliseconds as a decimal
		// string.
		String updated = _initial_updated;
		if(!_initial_note.equals(note)||!_initial_color.equals(color))
		{
			Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
			Date d = new Date();
			Long upd =  d.getTime();
			updated = upd.toString();
		}
		return updated;
	}
	
	protected void updateAppWidgetLocal(String note,String color)
	{
		String updated = updateAppWidgetLocalUpdated(note, color);
		// _size here is this class's own field; subclasses declare their own _size and override
		// this method so that their size is used.
		seNotesWidgetModel m = new seNotesWidgetModel(mAppWidgetId,note,color,updated,_size);
        // The widget is redrawn first, and only then is the model written to preferences.
        updateAppWidget(this,AppWidgetManager.getInstance(this),m,_size);
        m.savePreferences(this);
	}
	
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,seNotesWidgetModel widgetModel,String size) 
	{
        String color = widgetModel.getColor();
        // The default layout covers yellow and any other color value, including an empty one.
        int res = R.layout.senotes_layout;
        
        if(seNotesWidgetModel.COLOR_RED.equals(color))            {res = R.layout.senotes_layout_red;}
        else if(seNotesWidgetModel.COLOR_PINK.equals(color))      {res = R.layout.senotes_layout_pink;}
        else if(seNotesWidgetModel.COLOR_PURPLE.equals(color))    {res = R.layout.senotes_layout_purple;}
        else if(seNotesWidgetModel.COLOR_GREEN.equals(color))     {res = R.layout.senotes_layout_green;}
        else if(seNotesWidgetModel.COLOR_BLUE.equals(color))      {res = R.layout.senotes_layout_blue;}
        else if(seNotesWidgetModel.COLOR_WHITE.equals(color))     {res = R.layout.senotes_layout_white;}
        else if(seNotesWidgetModel.COLOR_BLACK.equals(color))     {res = R.layout.senotes_layout_black;}
        

        RemoteViews views = new RemoteViews(context.getPackageName(), res);
        views.setTextViewText(R.id.note,widgetModel.getNote());
        
    	Intent intent;
    	// The size picks which editor class a tap opens, so a widget reopens the same variant that
    	// saved it.
    	if(size.equals("medium"))
    	{
    		intent = new Intent(context, ConfigureseNotesWidgetActivityMd.class);
    	}
    	else if(size.equals("large"))
    	{
    		intent = new Intent(context, ConfigureseNotesWidgetActivityBg.class);
    	}
    	else
    	{
    		intent = new Intent(context, ConfigureseNotesWidgetActivity.class);
    	}
    	 
    	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetModel.iid);
    	// A distinct data URI per widget id keeps each PendingIntent separate, since extras are
    	// ignored when intents are compared. Without it, all widgets would share one
    	// PendingIntent, and FLAG_UPDATE_CURRENT would give them the last widget's id.
    	intent.setData(Uri.withAppendedPath(Uri.parse("senotes"+"://widget/id/"), String.valueOf(widgetModel.iid)));
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	views.setOnClickPendingIntent(R.id.note, pendingIntent);
    	appWidgetManager.updateAppWidget(widgetModel.iid, views);
    }

}
