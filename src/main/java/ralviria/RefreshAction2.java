/*
 * Reloads the selected folder from its first page, discarding the cached messages and page
 * entries.
 */
package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.mail.MessagingException;

final class RefreshAction2 implements ActionListener
 {
   private InboxFrame frame;
   
   RefreshAction2 (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   public void actionPerformed (ActionEvent ae)
    {
      // While a load is pending, a click does nothing.
      if (frame.pending == false)
       {
        frame.messages = null;
        frame.pageIndex = 0;
        try
         {
          if (MailService.getCurrentFolder().isOpen())
           {
             // Closing with true expunges messages marked deleted before the reload.
             MailService.getCurrentFolder().close (true);
           }
         }
        catch (MessagingException exception)
         {
           exception.printStackTrace();
         }
        frame.pageModel.removeAllElements();
        frame.loadMessages(frame.getFolderSelector().getSelectedItem().toString());
       }
    }
 }
