/*
 * A button labelled "..." that, when clicked, shows a month calendar in a popup just below itself;
 * clicking a day sets the target date and fires a "targetDate" property change. The popup opens on
 * the provider's date if a provider is set, else on the target date, else on today. monthPanel
 * builds a header with previous and next buttons above a seven-column day grid. flip replaces that
 * panel in the same popup with a freshly built one for the neighbouring month. The picked date
 * keeps the time of day of the date the popup opened on.
 */
package com.norvono.swing.cal;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Button that opens a month calendar; picking a day sets the target date, which is a bound
 * property ("targetDate"). The calendar opens on the date of the PopupDateProvider when one is set,
 * else on the target date.
 */
public class CalendarButton extends JButton {
    /**
     * Asked each time the popup opens, so the starting month can follow a date held elsewhere; a
     * null answer opens on the current month.
     */
    public interface PopupDateProvider {
        Date providePopupDate();
    }

    private Date targetDate;
    private boolean transferFocus = true;
    private PopupDateProvider popupDateProvider;

    public CalendarButton(Date date) {
        super("...");
        targetDate = date;
        setToolTipText("Calendar");
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPopup();
            }
        });
    }

    public Date getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(Date date) {
        Date old = targetDate;
        targetDate = date;
        // No event fires when the old and new dates are equal by equals, so picking the same date
        // again notifies no listener.
        firePropertyChange("targetDate", old, date);
    }

    /** Whether focus moves on after a day is picked. */
    public void setTransferFocus(boolean transferFocus) {
        this.transferFocus = transferFocus;
    }

    public void setPopupDateProvider(PopupDateProvider provider) {
        this.popupDateProvider = provider;
    }

    private void showPopup() {
        Date start = popupDateProvider != null ? popupDateProvider.providePopupDate() : targetDate;
        Calendar month = Calendar.getInstance();
        month.setTime(start == null ? new Date() : start);
        JPopupMenu popup = new JPopupMenu();
        popup.add(monthPanel(popup, month, start));
        // Shown with its top-left corner at the button's bottom-left corner.
        popup.show(this, 0, getHeight());
    }

    private JPanel monthPanel(final JPopupMenu popup, final Calendar month, final Date selected) {
        final JPanel panel = new JPanel(new BorderLayout());
        JPanel head = new JPanel(new BorderLayout());
        JButton prev = new JButton("<");
        JButton next = new JButton(">");
        head.add(prev, BorderLayout.WEST);
        head.add(new JLabel(new SimpleDateFormat("MMMM yyyy").format(month.getTime()), SwingConstants.CENTER), BorderLayout.CENTER);
        head.add(next, BorderLayout.EAST);
        prev.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                flip(popup, panel, month, -1, selected);
            }
        });
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                flip(popup, panel, month, 1, selected);
            }
        });
        JPanel days = new JPanel(new GridLayout(0, 7));
        String[] names = new DateFormatSymbols().getShortWeekdays();
        // getShortWeekdays is indexed by the Calendar constants SUNDAY (1) to SATURDAY (7), and
        // its index 0 is unused, so the header always runs Sunday to Saturday.
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
            days.add(new JLabel(names[d], SwingConstants.CENTER));
        }
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Blank cells put day 1 under its weekday: a month whose first day is a Wednesday (4) gets
        // three blanks, for Sunday through Tuesday.
        for (int i = Calendar.SUNDAY; i < c.get(Calendar.DAY_OF_WEEK); i++) {
            days.add(new JLabel());
        }
        // The real length of the shown month, e.g. 28 or 29 for February depending on the year.
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= last; d++) {
            final int day = d;
            JButton b = new JButton(Integer.toString(d));
            b.setMargin(new java.awt.Insets(1, 1, 1, 1));
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    popup.setVisible(false);
                    // Cloned so that the month held by this panel's listeners is left unchanged.
                    Calendar picked = (Calendar) month.clone();
                    picked.set(Calendar.DAY_OF_MONTH, day);
                    setTargetDate(picked.getTime());
                    if (transferFocus) {
                        transferFocus();
                    }
                }
            });
            days.add(b);
        }
        panel.add(head, BorderLayout.NORTH);
        panel.add(days, BorderLayout.CENTER);
        return panel;
    }

    private void flip(JPopupMenu popup, JPanel current, Calendar month, int by, Date selected) {
        Calendar m = (Calendar) month.clone();
        // add rolls the year, so stepping forward from December shows January of the next year,
        // and a day of 31 is cut to 30 when moving into a 30-day month.
        m.add(Calendar.MONTH, by);
        popup.remove(current);
        popup.add(monthPanel(popup, m, selected));
        // pack resizes the popup, because the new month may need a different number of grid rows.
        popup.pack();
    }
}
