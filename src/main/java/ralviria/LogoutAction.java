package ralviria;

import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LogoutAction implements ActionListener
 {
   private InboxFrame frame;
  
   LogoutAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   /**
    * Signs out, closes the inbox window with its tray icon and shows the sign-in window again.
    */
   public final void actionPerformed (ActionEvent ae)
    {
      MailService.signOut();
      frame.getBrowser().shutdown();
      if (SystemTray.isSupported())
       {
         SystemTray.getSystemTray().remove(frame.trayIcon);
       }
      frame.dispose();
      new SignInFrame().setVisible(true);
    }
 }
