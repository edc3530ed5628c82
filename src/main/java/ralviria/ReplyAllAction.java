package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

final class ReplyAllAction implements ActionListener
 {
   private InboxFrame frame;
  
   ReplyAllAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   /**
    * Opens the compose window for a reply to the open message's sender and every other recipient
    * but the signed-in account.
    */
   public final void actionPerformed (ActionEvent ae)
    {
      if (frame.currentMessage == null)
       {
         return;
       }
      try
       {
         Set<String> recipients = new LinkedHashSet<String>();
         recipients.add(((InternetAddress) frame.currentMessage.getFrom()[0]).getAddress());
         Address others[] = frame.currentMessage.getAllRecipients();
         for (int i = 0; others != null && i < others.length; i++)
          {
            recipients.add(((InternetAddress) others[i]).getAddress());
          }
         for (String recipient : recipients.toArray(new String[0]))
          {
            if (recipient.equalsIgnoreCase(MailService.getCredentials().getAddress()))
             {
               recipients.remove(recipient);
             }
          }
         ComposeFrame compose = new ComposeFrame (frame.trayIcon, frame.currentMessage, false);
         compose.toField.setText(String.join(", ", recipients));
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
