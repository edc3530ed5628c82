/*
 * Starts the next queued worker from frame.workers when none has run yet or the previous one is
 * done, so queued workers run one at a time.
 */
package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TaskQueueAction implements ActionListener
 {
   private InboxFrame frame;
  
   TaskQueueAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   public final void actionPerformed (ActionEvent ae)
    {
      // When loader is null, the size check short-circuits before isDone is reached.
      if ((frame.workers.size () > 0) && frame.loader == null || (frame.workers.size () > 0) && frame.loader.isDone ())
       {
         frame.loader = frame.workers.removeFirst();
         frame.loader.execute();
       }
   }
 }
