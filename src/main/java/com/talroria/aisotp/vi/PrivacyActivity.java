/*
 * Shows a screen with the privacy text, loaded from an HTML string resource and rendered styled
 * and scrollable in one view, plus a second view that closes the screen when tapped.
 */
package com.talroria.aisotp.vi;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.talroria.aisotp.R;

public class PrivacyActivity extends Activity {

	private TextView privacy_tv;
	private TextView privacy_cel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		privacy_tv = (TextView)findViewById(R.id.privacy_tv);
		// Without this movement method the text view would not scroll, so text longer than the
		// view would be cut off.
		privacy_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		String privacyHtml = getResources().getString(R.string.app_privacy_str);
		// Html.fromHtml turns the markup into styled spans, so tags show as formatting rather than
		// literal text.
		privacy_tv.setText(Html.fromHtml(privacyHtml));
		
		privacy_cel = (TextView)findViewById(R.id.privacy_cel);
		privacy_cel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ends this activity, returning to whatever screen launched it.
				finish();
			}
		});
		
	}
}
