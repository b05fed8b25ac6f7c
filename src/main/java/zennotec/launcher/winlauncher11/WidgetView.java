/*
 * AppWidgetHostView subclass that adds no behaviour of its own.
 */
package zennotec.launcher.winlauncher11;

import android.appwidget.AppWidgetHostView;
import android.content.Context;

public class WidgetView extends AppWidgetHostView {

    public WidgetView(Context context) {
        super(context);
    }
}
