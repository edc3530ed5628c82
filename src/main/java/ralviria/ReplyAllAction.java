package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReplyAllAction implements ActionListener
 {
   private InboxFrame frame;
  
   ReplyAllAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   /**
    * Opens the compose window for a reply to the open message's sender and its other recipients.
    */
   public final void actionPerformed (ActionEvent ae)
    {
      ComposeFrame.answer(frame, false, true);
    }
 }
