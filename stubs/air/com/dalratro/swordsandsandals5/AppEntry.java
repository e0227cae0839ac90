// Stand-in for the AIR app's entry activity, which the AIR runtime provides and which is not
// rebuilt here: a plain activity that hosts the extension's contexts.
package air.com.dalratro.swordsandsandals5;

import android.app.Activity;

public class AppEntry extends Activity {
}
