package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleSidebarAction implements ActionListener
 {
   private InboxFrame frame;
  
   ToggleSidebarAction (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   /**
    * The left arrow collapses the attachment side and turns to the right; the right arrow expands
    * it again, showing the list when the open message has attachments.
    */
   public final void actionPerformed (ActionEvent ae)
    {
      boolean collapse = "\u25C4".equals(frame.collapseButton.getText());
      frame.collapseButton.setText(collapse ? "\u25BA" : "\u25C4");
      frame.attachmentPanel.setVisible(!collapse && !frame.attachmentModel.isEmpty());
      frame.attachmentPanel.getParent().revalidate();
    }
 }
