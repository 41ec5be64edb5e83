/*
 * Downward arrow button that opens a popup menu of strings at the mouse press point; choosing an
 * entry copies its text into the given text component and hides the menu. Entries come from the
 * constructor array or later addItem calls, all sharing one listener.
 */
package solberel.ide.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.text.JTextComponent;

public class PopupButton extends BasicArrowButton
{
	private JTextComponent descFld = null;
	private JPopupMenu popup = new JPopupMenu();

	/**
	 * Shared by every item; it reads the text from the event's source item.
	 */
	private ActionListener popupListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
			JMenuItem item = (JMenuItem) ae.getSource();
			descFld.setText(item.getText());
			popup.setVisible(false);
		}
	};

	public PopupButton(JTextComponent comp)
	{
		// Starts with an empty menu until addItem is called.
		this(comp, null);
	}

	public PopupButton(JTextComponent comp, String[] items)
	{
		super(BasicArrowButton.SOUTH);
		descFld = comp;

		if (items != null)
		{
			for (int i = 0; i < items.length; i++)
			{
				addItem(items[i]);
			}
		}

		addMouseListener(
			new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					// Coordinates are relative to the button, so the menu opens where it was
					// pressed.
					popup.show(PopupButton.this, e.getX(), e.getY());
				}
			});
	}

	public void addItem(String item)
	{
		JMenuItem newItem = new JMenuItem(item);
		newItem.addActionListener(popupListener);
		popup.add(newItem);
	}
}
