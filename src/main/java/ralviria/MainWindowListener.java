/*
 * Handles main-window events. Minimizing hides the component held in frame.window. Closing runs
 * the same shutdown steps as the exit action: it closes the folder, stops the browser, removes the
 * tray icon and ends the JVM.
 */
package ralviria;

import java.awt.SystemTray;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.mail.MessagingException;

final class MainWindowListener extends WindowAdapter
 {
   private InboxFrame frame;
  
   MainWindowListener (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   public final void windowIconified (WindowEvent we)
    {
      frame.window.setVisible(false);
    }
   
   public final void windowClosing (WindowEvent we)
    {
      try
       { 
        if (MailService.getCurrentFolder().isOpen())
         {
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
          // System.exit comes last, so every cleanup step above runs first, even when closing the
          // folder failed.
          System.exit(0);
   }
 }
