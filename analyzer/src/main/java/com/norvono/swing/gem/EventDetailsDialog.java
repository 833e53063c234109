/*
 * The constructor does all the work. It builds a non-modal dialog owned by the active window, puts
 * an EventDetailsView of the event in the centre and a Close button at the bottom right, sizes it,
 * centres it and shows it, so creating the dialog is enough to display it.
 */
package com.norvono.swing.gem;

import com.norvono.entity.Entity;
import com.norvono.gemevent.GemEventInfo;
import com.norvono.swing.Utilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Window showing one event (an EventDetailsView) with a Close button; it shows itself.
 */
public class EventDetailsDialog extends JDialog {
    public EventDetailsDialog(Entity entity, GemEventInfo info) {
        // The active window can be null. The dialog then has no owner, and setLocationRelativeTo
        // centres it on the screen.
        super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), Utilities.getNLS("EventDetails"));
        // Closing from the title bar disposes the dialog, just as the Close button does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(new EventDetailsView(entity, info), BorderLayout.CENTER);
        JButton close = new JButton(Utilities.getNLS("Close"));
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        south.add(close);
        getContentPane().add(south, BorderLayout.SOUTH);
        setSize(600, 500);
        setLocationRelativeTo(getOwner());
        // Shown last, after size and location are set, so the dialog appears already laid out.
        setVisible(true);
    }
}
