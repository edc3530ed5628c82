package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReplyAction implements ActionListener
 {
   private InboxFrame frame;
  
   ReplyAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   /**
    * Opens the compose window for a reply to the open message's sender.
    */
   public final void actionPerformed (ActionEvent ae)
    {
      ComposeFrame.answer(frame, false, false);
    }
 }
