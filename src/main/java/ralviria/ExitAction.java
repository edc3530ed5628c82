/*
 * Shuts the application down: closes the current mail folder if it is open, stops the frame's
 * browser, removes the tray icon where supported, then ends the JVM.
 */
package ralviria;

import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.mail.MessagingException;

final class ExitAction implements ActionListener
 {
   private InboxFrame frame;
  
   ExitAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   public final void actionPerformed (ActionEvent ae)
    {
      try
       { 
        if (MailService.getCurrentFolder().isOpen())
         {
          // Passing true expunges messages marked deleted; a failure is only printed, and shutdown
          // continues.
          MailService.getCurrentFolder().close(true);
         }
       }
      catch (MessagingException e)
       {
         e.printStackTrace();
       }
      frame.getBrowser().shutdown();
      if (SystemTray.isSupported())
       {
         SystemTray.getSystemTray().remove(frame.trayIcon);
       }
      System.exit(0);
   }
 }
