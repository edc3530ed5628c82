package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshAction implements ActionListener
 {
   InboxFrame frame;
  
   RefreshAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   /**
    * The Compose button: RefreshTask has the compose window opened on the event thread.
    */
   public final void actionPerformed (ActionEvent ae)
    {
      new RefreshTask (this).start();
    }
 }
