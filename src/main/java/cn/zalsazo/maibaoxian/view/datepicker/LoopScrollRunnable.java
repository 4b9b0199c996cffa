/*
 * Runnable that reports the LoopView's selected index to the scroll listener. The listener is
 * fetched when run() executes, so whichever listener is set at that moment is called.
 */
package cn.zalsazo.maibaoxian.view.datepicker;

final class LoopScrollRunnable
    implements Runnable
{

    LoopScrollRunnable(LoopView loopview)
    {
        this.loopView = loopview;
    }

    public final void run()
    {
        OnLoopScrollListener listener = this.loopView.getOnScrollListener();
        int selectedItem = LoopView.getSelectedItem(this.loopView);
        this.loopView.mList.get(selectedItem);
        listener.onScroll(selectedItem);
    }

    final LoopView loopView;
}
