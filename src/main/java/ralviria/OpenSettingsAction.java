/*
 * Action listener that opens a new ComposeFrame bound to the frame's tray icon; it is centered on
 * the screen because setLocationRelativeTo receives null.
 */
package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenSettingsAction implements ActionListener
 {
   private InboxFrame frame;
  
   OpenSettingsAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   public final void actionPerformed (ActionEvent ae)
    {
      ComposeFrame compose = new ComposeFrame (this.frame.trayIcon);
      compose.setLocationRelativeTo(null);
      compose.setVisible(true);
    }
 }
