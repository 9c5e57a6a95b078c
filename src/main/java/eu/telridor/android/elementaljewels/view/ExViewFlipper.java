/*
 * A ViewFlipper subclass that adds only the two constructors: the plain one for code and the
 * attribute one that layout inflation calls when the class is named in XML.
 */
package eu.telridor.android.elementaljewels.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper used from the layouts: menu pages, high-score pages and campaign counters.
 */
public class ExViewFlipper extends ViewFlipper {

	public ExViewFlipper(Context context) {
		super(context);
	}

	public ExViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
