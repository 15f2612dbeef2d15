/*
 * Shows the about layout, with no behaviour beyond setting the content view.
 */
package seltavan.com.senotes;

import android.app.Activity;
import android.os.Bundle;

/**
 * The About screen: the about text and the icon.
 */
public class About extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
