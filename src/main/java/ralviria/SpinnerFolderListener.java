/*
 * Reacts to a page choice by turning the one-based page number into a zero-based index and
 * reloading that page of the selected folder.
 */
package ralviria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SpinnerFolderListener implements ActionListener
 {
   private InboxFrame frame;
  
   SpinnerFolderListener (InboxFrame frame)
    {
      this.frame = frame;
    }
   
   public final void actionPerformed (ActionEvent ae)
    {
      if (frame.pageSelector.getSelectedItem() != null)
       {
         int pageNumber = (Integer)frame.pageSelector.getSelectedItem();
         pageNumber--;
         // Reloads only when the page has changed and autoSelect is set; otherwise it calls
         // uncheckSelected(true).
         if (pageNumber != frame.pageIndex && frame.autoSelect)
          {
            InboxFrame.ensureConnected();
            frame.pageIndex = pageNumber;
            frame.index = frame.messages.length - 1;
            // index counts back from the last message, nine per page: with 30 messages and page 2
            // chosen, pageIndex is 1 and index is 29 - 9 = 20.
            frame.index = frame.index - frame.pageIndex * 9;
            frame.loadMessages(frame.getFolderSelector().getSelectedItem().toString());
          }
         else
          {
            frame.uncheckSelected(true);
          }
       }
    }
 }
