package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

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
      if (frame.currentMessage == null)
       {
         return;
       }
      try
       {
         ComposeFrame compose = new ComposeFrame (frame.trayIcon, frame.currentMessage, false);
         compose.toField.setText(((InternetAddress) frame.currentMessage.getFrom()[0]).getAddress());
         compose.subjectField.setText("Re: " + frame.currentMessage.getSubject());
         compose.setLocationRelativeTo(null);
         compose.setVisible(true);
       }
      catch (MessagingException e)
       {
         e.printStackTrace();
       }
    }
 }
