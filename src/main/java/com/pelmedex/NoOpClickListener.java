/*
 * A View click listener that ignores every click it receives.
 */
package com.pelmedex;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		
	}
}
