package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardAction implements ActionListener
 {
   private InboxFrame frame;
  
   ForwardAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   /**
    * Opens the compose window for a forward of the open message.
    */
   public final void actionPerformed (ActionEvent ae)
    {
      ComposeFrame.answer(frame, true, false);
    }
 }
