/*
 * Robolectric tests that drive the note editors, the providers and the model against a shadow
 * AppWidgetManager and real preference storage. The helpers open an editor with or without a
 * widget id and simulate a back press. They build the options menu by hand and select items
 * through the same path a real tap takes. They also read the note view that was last applied to a
 * widget, so each test can check both the stored model and what the widget shows. Widgets are
 * created through the shadow manager, which also records the views pushed to each id.
 */
package seltavan.com.senotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteWidgetTest
{
	private final Application context = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
	/**
	 * The shadow lets the tests create widget ids and read the views applied to them.
	 */
	private final ShadowAppWidgetManager shadowManager = shadowOf(manager);

	/**
	 * INVALID_APPWIDGET_ID leaves the extra out entirely, so the editor sees an intent with no id;
	 * setup runs the activity through create, start and resume.
	 */
	private <T extends Activity> T openEditor(Class<T> editor, int widgetId)
	{
		Intent intent = new Intent(context, editor);
		if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		}
		return Robolectric.buildActivity(editor, intent).setup().get();
	}

	/**
	 * Both the down and up events are sent, as a real key press would, so a handler on either
	 * event runs.
	 */
	private static void pressBack(Activity activity)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static EditText field(Activity activity)
	{
		return (EditText) activity.findViewById(R.id.note_edit);
	}

	/**
	 * No menu is shown under the test runner, so one is created and then prepared, which leaves
	 * the items in their final state, including any set up during onPrepareOptionsMenu.
	 */
	private static Menu optionsMenu(Activity activity)
	{
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/**
	 * Selecting through FEATURE_OPTIONS_PANEL reaches the activity's onOptionsItemSelected,
	 * including for sub-menu items.
	 */
	private static void pick(Activity activity, MenuItem item)
	{
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	/**
	 * Returns the first gradient colour of the view's background; the cast fails if the background
	 * is not a GradientDrawable.
	 */
	private int shapeStart(View view)
	{
		return ((GradientDrawable) view.getBackground()).getColors()[0];
	}

	private TextView widgetNote(int widgetId)
	{
		// The view comes from the last RemoteViews applied to that id, so it reflects the most
		// recent redraw.
		return (TextView) shadowManager.getViewFor(widgetId).findViewById(R.id.note);
	}

	@Test
	public void addingAWidgetOfEachSizeStoresAndDrawsItsNote() throws Exception
	{
		// The three arrays are aligned by index: provider i, its provider info XML, and the size
		// name its editor stores.
		Class<?>[] providers = {seNotesProvider.class, seNotesProvider_2x1.class, seNotesProvider_2x2.class};
		int[] providerInfos = {R.xml.senotes_provider, R.xml.senotes_provider_md, R.xml.senotes_provider_bg};
		String[] sizeNames = {"small", "medium", "large"};
		for(int i = 0; i < providers.length; i++)
		{
			@SuppressWarnings("unchecked")
			int id = shadowManager.createWidget((Class<? extends AppWidgetProvider>) providers[i], R.layout.senotes_layout);
			// the host starts the configure activity that the provider info names
			XmlResourceParser info = context.getResources().getXml(providerInfos[i]);
			// Advances to the first start tag, the provider element, whose android:configure
			// attribute names the editor class for that size.
			while(info.next() != XmlResourceParser.START_TAG) {}
			String configure = info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
			@SuppressWarnings("unchecked")
			Activity editor = openEditor((Class<Activity>) Class.forName(configure), id);
			field(editor).setText("note " + i);
			// The large editor is closed with its add button and the others with back; either way
			// it must finish with RESULT_OK and the widget id.
			if(i == 2)
			{
				// the add button, the third view of the editor
				((ViewGroup) field(editor).getParent()).getChildAt(2).performClick();
			}
			else
			{
				pressBack(editor);
			}

			assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
			assertEquals(id, shadowOf(editor).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
			assertTrue(editor.isFinishing());
			seNotesWidgetModel m = seNotesWidgetModel.retrieveModel(context, id);
			assertEquals("note " + i, m.getNote());
			assertEquals(sizeNames[i], m.getSize());
			assertFalse(m.getUpdated().isEmpty());
			assertEquals("note " + i, widgetNote(id).getText().toString());
			// Tapping the drawn note must reopen the same editor for the same id.
			widgetNote(id).performClick();
			Intent tap = shadowOf(context).getNextStartedActivity();
			assertEquals(configure, tap.getComponent().getClassName());
			assertEquals(id, tap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		}
		// An id that was never stored yields null rather than an empty model.
		assertNull(seNotesWidgetModel.retrieveModel(context, 999));
	}

	@Test
	public void editingAgainShowsTheStoredNoteAndKeepsItsTimeWhenUnchanged()
	{
		int id = shadowManager.createWidget(seNotesProvider.class, R.layout.senotes_layout);
		// "1000" is milliseconds since the epoch, which the editor shows as a local date string.
		new seNotesWidgetModel(id, "old", seNotesWidgetModel.COLOR_GREEN, "1000", "small").savePreferences(context);
		ConfigureseNotesWidgetActivity editor = openEditor(ConfigureseNotesWidgetActivity.class, id);
		assertEquals("old", field(editor).getText().toString());
		assertEquals(context.getColor(R.color.startGreenColor), shapeStart(field(editor)));
		assertEquals(new Date(1000).toLocaleString(), ((TextView) editor.findViewById(R.id.time_content)).getText().toString());
		// Leaving without changing the note keeps the stored time.
		pressBack(editor);
		assertEquals("1000", seNotesWidgetModel.retrieveModel(context, id).getUpdated());

		editor = openEditor(ConfigureseNotesWidgetActivity.class, id);
		field(editor).append(" and new");
		pressBack(editor);
		seNotesWidgetModel m = seNotesWidgetModel.retrieveModel(context, id);
		assertEquals("old and new", m.getNote());
		assertEquals(seNotesWidgetModel.COLOR_GREEN, m.getColor());
		// A changed note gets a new time, while the colour stays as stored.
		assertNotEquals("1000", m.getUpdated());
		assertEquals("old and new", widgetNote(id).getText().toString());
	}

	@Test
	public void eachColourItemGivesTheFieldItsShapeAndTheWidgetItsLayout()
	{
		int[] items = {R.id.idc_yellow, R.id.idc_green, R.id.idc_pink, R.id.idc_red, R.id.idc_purple, R.id.idc_blue, R.id.idc_white, R.id.idc_black};
		int[] starts = {R.color.startYellowColor, R.color.startGreenColor, R.color.startPinkColor, R.color.startRedColor,
			R.color.startPurpleColor, R.color.startBlueColor, R.color.startWhiteColor, R.color.startBlackColor};
		int id = shadowManager.createWidget(seNotesProvider.class, R.layout.senotes_layout);
		// Colours are walked from last to first, so each pick differs from the one stored in the
		// previous pass.
		for(int i = items.length - 1; i >= 0; i--)
		{
			ConfigureseNotesWidgetActivity editor = openEditor(ConfigureseNotesWidgetActivity.class, id);
			pick(editor, optionsMenu(editor).findItem(R.id.idc_colors).getSubMenu().findItem(items[i]));
			int start = context.getColor(starts[i]);
			// Black takes the white text colour; every other colour uses the normal note colour.
			int text = context.getColor(items[i] == R.id.idc_black ? R.color.note_color_white : R.color.note_color);
			assertEquals(start, shapeStart(field(editor)));
			assertEquals(text, field(editor).getCurrentTextColor());
			pressBack(editor);
			assertEquals(start, shapeStart(widgetNote(id)));
			assertEquals(text, widgetNote(id).getCurrentTextColor());
		}
	}

	@Test
	public void pasteListsEveryStoredNoteAndAppendsThePickedOne()
	{
		// Two notes under ids 1 and 2; editor 1 already shows "first".
		new seNotesWidgetModel(1, "first", seNotesWidgetModel.COLOR_YELLOW, "", "small").savePreferences(context);
		new seNotesWidgetModel(2, "second", seNotesWidgetModel.COLOR_PINK, "", "medium").savePreferences(context);
		ConfigureseNotesWidgetActivity editor = openEditor(ConfigureseNotesWidgetActivity.class, 1);
		// Item id 1 holds the paste sub-menu, with one entry per stored note.
		SubMenu paste = optionsMenu(editor).findItem(1).getSubMenu();
		assertEquals(2, paste.size());
		// The order of stored entries is not fixed, so the item is found by its title.
		MenuItem second = paste.getItem(0).getTitle().equals("second") ? paste.getItem(0) : paste.getItem(1);
		assertEquals("second", second.getTitle());
		pick(editor, second);
		// The picked note is appended to the current text: "first" plus "second".
		assertEquals("firstsecond", field(editor).getText().toString());
		assertEquals(editor.getString(R.string.copy), ShadowToast.getTextOfLatestToast());

		// A long press on the field offers the same paste list as the first item of the context
		// menu.
		ContextMenu longPress = new ContextMenuBuilder(editor);
		editor.onCreateContextMenu(longPress, field(editor), null);
		paste = longPress.getItem(0).getSubMenu();
		assertEquals(2, paste.size());
		MenuItem first = paste.getItem(0).getTitle().equals("first") ? paste.getItem(0) : paste.getItem(1);
		assertTrue(editor.onContextItemSelected(first));
		// Pasting "first" again appends it: "firstsecond" plus "first".
		assertEquals("firstsecondfirst", field(editor).getText().toString());
	}

	@Test
	public void shareOffersTheNoteAsPlainText()
	{
		ConfigureseNotesWidgetActivity editor = openEditor(ConfigureseNotesWidgetActivity.class, 3);
		field(editor).setText("share me");
		pick(editor, optionsMenu(editor).findItem(R.id.idc_share));
		// Share must start a chooser with the send_select title, wrapping an ACTION_SEND of the
		// note as text/plain.
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(editor.getString(R.string.send_select), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutShowsTheAboutTextAndIcon()
	{
		ConfigureseNotesWidgetActivity editor = openEditor(ConfigureseNotesWidgetActivity.class, 3);
		pick(editor, optionsMenu(editor).findItem(R.id.about));
		// The About screen is started as an activity and then built from that same intent.
		Intent started = shadowOf(editor).getNextStartedActivity();
		assertEquals(About.class.getName(), started.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, started).setup().get();
		assertEquals(about.getString(R.string.about_text), ((TextView) about.findViewById(R.id.about_content)).getText().toString());
		assertNotNull(((ImageView) about.findViewById(R.id.icon)).getDrawable());
	}

	@Test
	public void closeFinishesWithoutStoring()
	{
		ConfigureseNotesWidgetActivity editor = openEditor(ConfigureseNotesWidgetActivity.class, 4);
		field(editor).setText("not kept");
		// Close finishes the editor without saving, so widget 4 has no model afterwards.
		pick(editor, optionsMenu(editor).findItem(R.id.close));
		assertTrue(editor.isFinishing());
		assertNull(seNotesWidgetModel.retrieveModel(context, 4));
	}

	@Test
	public void editorWithoutIdOrStoredNoteOrValidTimeStoresAndShowsNothing()
	{
		// No id is given, so back must cancel the result and store nothing.
		ConfigureseNotesWidgetActivity editor = openEditor(ConfigureseNotesWidgetActivity.class, AppWidgetManager.INVALID_APPWIDGET_ID);
		assertEquals("", field(editor).getText().toString());
		field(editor).setText("no id");
		pressBack(editor);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		// Model 0 reads the whole file, so an empty map shows that nothing was stored under any
		// id.
		assertTrue(new seNotesWidgetModel(0).retrieveAllPrefs(context).isEmpty());

		TextView time = (TextView) editor.findViewById(R.id.time_content);
		for(String bad : new String[] {"not a number", "0"})
		{
			// A valid time is set first each round, so the check shows that a bad value clears the
			// text rather than leaving it unchanged; both text that is not a number and zero clear
			// it.
			editor.setUpdated("1000");
			editor.setUpdated(bad);
			assertEquals("", time.getText().toString());
		}
	}

	@Test
	public void updateRedrawsEachStoredWidgetWithTheTapTargetOfItsSize()
	{
		// Two large widgets, of which only the first has a stored model.
		int stored = shadowManager.createWidget(seNotesProvider_2x2.class, R.layout.senotes_layout);
		int empty = shadowManager.createWidget(seNotesProvider_2x2.class, R.layout.senotes_layout);
		new seNotesWidgetModel(stored, "kept", seNotesWidgetModel.COLOR_BLACK, "", "large").savePreferences(context);
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {stored, empty});
		// The update goes through onReceive, which dispatches to onUpdate as the system would.
		new seNotesProvider_2x2().onReceive(context, update);
		assertEquals("kept", widgetNote(stored).getText().toString());
		assertEquals(context.getColor(R.color.startBlackColor), shapeStart(widgetNote(stored)));
		// The widget with no stored model is not redrawn, so its note stays blank.
		assertEquals("", widgetNote(empty).getText().toString());
		widgetNote(stored).performClick();
		Intent tap = shadowOf(context).getNextStartedActivity();
		// A large widget's tap opens ConfigureseNotesWidgetActivityBg, the editor for that size.
		assertEquals(ConfigureseNotesWidgetActivityBg.class.getName(), tap.getComponent().getClassName());
		assertEquals(stored, tap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void disablingClearsTheNotesOnlyWhenNoWidgetOfAnySizeIsLeft()
	{
		Intent disabled = new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		new seNotesWidgetModel(5, "gone", seNotesWidgetModel.COLOR_YELLOW, "", "small").savePreferences(context);
		// No widget exists yet, so disabling wipes the stored note for id 5.
		new seNotesProvider().onReceive(context, disabled);
		assertNull(seNotesWidgetModel.retrieveModel(context, 5));

		int medium = shadowManager.createWidget(seNotesProvider_2x1.class, R.layout.senotes_layout);
		new seNotesWidgetModel(medium, "kept", seNotesWidgetModel.COLOR_YELLOW, "", "medium").savePreferences(context);
		// A medium widget still exists, so disabling the small provider must keep the notes.
		new seNotesProvider().onReceive(context, disabled);
		assertEquals("kept", seNotesWidgetModel.retrieveModel(context, medium).getNote());
	}
}
