package com.cyleno.ui.support;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.Timer;

/**
 * Toggle button (e.g. a tab of an editor) that can show a spinning busy
 * indicator at its right edge while some work runs for it.
 * The caller leaves room for the indicator with the button's right margin.
 */
public class BusyToggleButton extends JToggleButton {
    private static final int SPOKES = 8;
    private static final int SIZE = 12;
    private static final int RIGHT_GAP = 5;
    private final Timer timer;
    private boolean busy = false;
    private int step = 0;

    public BusyToggleButton(String text) {
        super(text);
        timer = new Timer(100, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                step = (step + 1) % SPOKES;
                repaint();
            }
        });
    }

    /**
     * Shows or hides the busy indicator.
     * @param busy true when the work starts, false when it ends
     */
    public void setBusy(boolean busy) {
        if (this.busy == busy) {
            return;
        }
        this.busy = busy;
        if (busy) {
            step = 0;
            timer.start();
        } else {
            timer.stop();
        }
        repaint();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (busy) {
            timer.start();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!busy) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            double cx = getWidth() - RIGHT_GAP - SIZE / 2.0;
            double cy = getHeight() / 2.0;
            Color fg = getForeground();
            if (null == fg) {
                fg = Color.black;
            }
            for (int i = 0; i < SPOKES; i++) {
                // the spoke at the current step is the darkest one, the others fade out behind it
                int age = (step - i + SPOKES) % SPOKES;
                int alpha = 255 - age * (200 / SPOKES);
                g2.setColor(new Color(fg.getRed(), fg.getGreen(), fg.getBlue(), alpha));
                double angle = 2 * Math.PI * i / SPOKES;
                double cos = Math.cos(angle);
                double sin = Math.sin(angle);
                g2.drawLine((int) Math.round(cx + cos * SIZE / 4.0), (int) Math.round(cy + sin * SIZE / 4.0),
                        (int) Math.round(cx + cos * SIZE / 2.0), (int) Math.round(cy + sin * SIZE / 2.0));
            }
        } finally {
            g2.dispose();
        }
    }
}
