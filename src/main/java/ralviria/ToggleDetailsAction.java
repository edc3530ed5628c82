package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleDetailsAction implements ActionListener
 {
   private InboxFrame frame;
  
   ToggleDetailsAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   /**
    * Hides the message details, or shows them again; the button says which it will do.
    */
   public final void actionPerformed (ActionEvent ae)
    {
      boolean shown = !frame.titleLabel.isVisible();
      frame.titleLabel.setVisible(shown);
      frame.shrinkButton.setText(shown ? "Shrink" : "Expand");
    }
 }
