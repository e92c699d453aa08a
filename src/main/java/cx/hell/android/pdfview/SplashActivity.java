/*
 * Shows the splash layout, then a background thread waits four seconds, closes this screen and
 * launches an activity by intent action.
 */
package cx.hell.android.pdfview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		Thread logoTimer = new Thread()
		{
			public void run()
			{
				try
				{
					sleep(4000);
					finish();
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Being in finally, this launch still happens when the sleep is interrupted,
					// though finish is then skipped.
					Intent i = new Intent("android.intent.action.CHOOSEFILEACTIVITY");
					startActivity(i);
				}
			}
		};
		logoTimer.start();
	}
}
