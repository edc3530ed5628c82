package ralviria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class AboutFrame  extends JFrame
 {
   /**
    * Text label, created in the constructor and placed in the center of the layout.
    */
   private JLabel aboutLabel;
   /**
    * Resolved relative to the AboutFrame class, so the image must sit in an images folder beside
    * this class in the ralviria package.
    */
   private ImageIcon aboutIcon = new ImageIcon(AboutFrame.class.getResource("images/about.png"));
  
   public AboutFrame ()
    {
      setTitle("RalviRia - About");
      setResizable(false);
      // The leading slash makes this lookup start at the classpath root, so it uses the full
      // package path to reach the same images folder as the field above.
      setIconImage (Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/ralviria/images/icon.png")));
      LayoutPanel panel = new LayoutPanel (new BorderLayout());
      JLabel label = new JLabel ();
      label.setIcon(aboutIcon);
      
      // Wrapping the image label in a FlowLayout holder keeps the image at its natural size and
      // centered, instead of stretched across the north edge.
      LayoutPanel imageHolder = new LayoutPanel (new FlowLayout());
      imageHolder.add(label);
      panel.add(imageHolder, BorderLayout.NORTH);
      
      if (aboutLabel == null)
       {
         aboutLabel = new JLabel ();
         StringBuilder builder = new StringBuilder ();
         // JLabel renders text that begins with <html> as HTML, which is what lets the bold,
         // centered and colored text and the horizontal rule below appear.
         builder.append("<html>");
         builder.append("<div style=\"padding:5px;\">");
         builder.append("RalviRia is a Java application to aid the GMAIL users to check the recent mails, compose mails and avoid the use of browsers daily just to check what's new.");
         builder.append("<br>");
         builder.append("<br>");
         builder.append("<b><center>From Author</center></b>Hi,<br><br>This was a pet project I was working on with the aim to keep track of the latest messages and compose mails from a light desktop application (got tired of using the browser). Later on I decided to share this application and learn what people think about it and how it could be improved. Please feel free to reach me at <font color='#C7DD0C'><b>author@mail.example</b></font> or <font color='#C7DD0C'><b>author.alt@mail.example</b></font> to share your views :)<br><br> Thank You,<br>Alex Doe");
         builder.append("<br>");
         builder.append("<hr>");
         builder.append("<font color=\"#FFC600\"><br><b>DISCLAIMER: THIS SOFTWARE IS PROVIDED 'AS-IS', WITHOUT ANY EXPRESS OR IMPLIED WARRANTY. IN NO EVENT WILL THE AUTHOR BE HELD LIABLE FOR ANY DAMAGES ARISING FROM THE USE OF THIS SOFTWARE</b></font>");
         builder.append("<br>");
         builder.append("<br>");
         builder.append("Copyright &copy; 2012 Alex Doe. All Rights Reserved.");
         builder.append("</div>");
         builder.append("</html>");
         aboutLabel.setText(builder.toString());
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         // The width follows the screen at 40 percent of its width, so a 1920-pixel-wide screen
         // gives 768 pixels; the height is fixed at 350.
         aboutLabel.setPreferredSize (new Dimension ((int) (screenSize.getWidth() * 0.4), 350));
         aboutLabel.setBorder (BorderFactory.createRaisedBevelBorder());
         aboutLabel.setForeground(Color.white);
       }
      panel.add(aboutLabel, BorderLayout.CENTER);
      add (panel);
      // pack() must come after every child is added, because it sizes the window from their
      // preferred sizes.
      pack ();
    }
 }
