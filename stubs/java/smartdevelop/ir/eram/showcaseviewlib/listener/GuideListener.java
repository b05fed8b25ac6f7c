// Stand-in for the showcase GuideView library's GuideListener: no registry serves the library.
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

public interface GuideListener {
    void onDismiss(View view);
}
