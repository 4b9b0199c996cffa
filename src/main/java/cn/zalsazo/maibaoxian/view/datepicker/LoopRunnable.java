/*
 * Runnable that, when run, reads the LoopView's selected index through LoopView.getSelectedItem
 * and passes it to that view's loopListener.
 */
package cn.zalsazo.maibaoxian.view.datepicker;

final class LoopRunnable
    implements Runnable
{

    LoopRunnable(LoopView loopview)
    {
        this.loopView = loopview;
    }

    public final void run()
    {
        OnLoopSelectedListener listener = this.loopView.loopListener;
        int selectedItem = LoopView.getSelectedItem(this.loopView);
        listener.onItemSelect(selectedItem);
    }

    final LoopView loopView;
}
