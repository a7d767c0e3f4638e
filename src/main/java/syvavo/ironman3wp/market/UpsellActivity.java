/*
 * An empty activity with no behaviour of its own beyond Activity's.
 */
package syvavo.ironman3wp.market;

import android.app.Activity;

public class UpsellActivity extends Activity {
}
