package ralviria;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * The program's dark panel, on which labels are written in white or in the frame's colours.
 */
public class LayoutPanel extends JPanel {
	static final Color BACKGROUND = new Color(45, 48, 56);

	public LayoutPanel(LayoutManager layout) {
		super(layout);
		setBackground(BACKGROUND);
	}
}
