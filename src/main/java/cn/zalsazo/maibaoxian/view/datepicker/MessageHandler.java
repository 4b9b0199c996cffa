/*
 * Turns message codes into LoopView actions on this handler's thread. Code 1000 updates the scroll
 * and redraws, 2000 starts a smooth scroll, and 3000 runs item selection.
 */
package cn.zalsazo.maibaoxian.view.datepicker;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler
{

    MessageHandler(LoopView loopview)
    {
        this.loopview = loopview;
    }

    public final void handleMessage(Message message)
    {
        if(message.what == 1000)
        {
            this.loopview.itemScrolled();
            this.loopview.invalidate();
        }
        if(message.what == 2000)
            LoopView.smoothScroll(loopview);
        else if(message.what == 3000)
            this.loopview.itemSelected();
        super.handleMessage(message);
    }

    final LoopView loopview;
}
