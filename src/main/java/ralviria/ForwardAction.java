package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.mail.MessagingException;

final class ForwardAction implements ActionListener
 {
   private InboxFrame frame;
  
   ForwardAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   /**
    * Opens the compose window for a forward of the open message, with an empty To.
    */
   public final void actionPerformed (ActionEvent ae)
    {
      if (frame.currentMessage == null)
       {
         return;
       }
      try
       {
         ComposeFrame compose = new ComposeFrame (frame.trayIcon, frame.currentMessage, true);
         compose.subjectField.setText("Fwd: " + frame.currentMessage.getSubject());
         compose.setLocationRelativeTo(null);
         compose.setVisible(true);
       }
      catch (MessagingException e)
       {
         e.printStackTrace();
       }
    }
 }
