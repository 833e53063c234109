package com.norvono.idanalyzer.swing;

import javax.swing.JFrame;

/**
 * Main frame of an analyzer application; the dialogs of the client take it as their owner.
 */
public class App extends JFrame {
    public App(String title) {
        super(title);
    }
}
