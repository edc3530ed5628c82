/*
 * Runnable that puts the inbox view into a loading state: an indeterminate progress bar, an empty
 * message table and disabled paging controls.
 */
package ralviria;

final class ResetFolderViewTask implements Runnable
 {
   private InboxFrame frame;
 
   ResetFolderViewTask (InboxFrame frame)
    {
      this.frame = frame;
    }
  
   public final void run ()
    {
      frame.getProgressBar().setIndeterminate(true);
      frame.tableModel.setRowCount(0);
      frame.getNextButton().setEnabled(false);
      frame.getPrevButton().setEnabled(false);
      frame.getPageSelector().setEnabled(false);
    }
 }
