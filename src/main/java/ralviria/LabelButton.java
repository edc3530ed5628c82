package ralviria;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * The button used throughout the program.
 */
public class LabelButton extends JButton {
	public LabelButton(String text) {
		super(text);
		setFocusPainted(false);
		setMargin(new Insets(0, 2, 0, 2));
	}
}
