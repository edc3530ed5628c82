/*
 * Brings the inbox frame's window back from the tray: it shows the window, clears its minimized
 * state and raises it.
 */
package ralviria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RestoreWindowAction implements ActionListener
 {
   private InboxFrame frame;
  
   RestoreWindowAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   /**
    * Shows the window that minimizing hid, no longer iconified.
    */
   public final void actionPerformed (ActionEvent ae)
    {
      frame.window.setVisible(true);
      // Clears only the ICONIFIED bit and keeps the rest, so a maximized window comes back
      // maximized.
      frame.window.setExtendedState(frame.window.getExtendedState() & ~Frame.ICONIFIED);
      frame.window.toFront();
    }
 }
