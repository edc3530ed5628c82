/*
 * Opens a new About window centred over the inbox window each time the action fires.
 */
package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AboutAction implements ActionListener
 {
   private InboxFrame frame;
  
   AboutAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   public final void actionPerformed (ActionEvent ae)
    {
      AboutFrame about = new AboutFrame ();
      // Positions the window relative to the inbox frame given at construction.
      about.setLocationRelativeTo(frame);
      about.setVisible(true);
    }
 }
