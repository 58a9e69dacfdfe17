/*
 * Persists a window's position and size in a child node named after the preference, with subnodes
 * "location" (x, y) and "size" (w, h). prepare snapshots the location and size, and store writes
 * that snapshot. restore applies the stored values, falling back to the window's current ones for
 * missing keys.
 */
package com.cyleno.ui.prefs;

import com.cyleno.ui.api.PreferencesStorage;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.prefs.Preferences;

/**
 * Storage for windows.
 */
public class WindowStorage implements PreferencesStorage<Window> {

    private final Preferences pr;
    private final String pref;
    private final Point defaultLocation;
    private Point location;
    private final Dimension defaultSize;
    private Dimension size;

    public WindowStorage( Preferences node, String prefName, Point defaultLocation, Dimension defaultSize ) {
        this.defaultLocation = defaultLocation;
        this.defaultSize = defaultSize;
        this.pr = node.node( prefName );
        this.pref = prefName;
    }

    public boolean prepare( Window w ) {
        location = w.getLocation();
        size = w.getSize();
        return true;
    }

    public boolean store( Window w ) {
        Preferences pn;
        pn = pr.node( "location" );
        pn.putInt( "x", location.x );
        pn.putInt( "y", location.y );
        pn = pr.node( "size" );
        pn.putInt("w", size.width );
        pn.putInt("h", size.height );
        return true;
    }

    public void restore(Window w) {
        // The screen bounds are read from the window's graphics configuration before the window is
        // moved.
        Rectangle screenBounds = w.getGraphicsConfiguration().getBounds();
        Preferences pn;
        pn = pr.node( "location" );
        w.setLocation( pn.getInt( "x", w.getLocation().x ), pn.getInt( "y", w.getLocation().y ) );
        pn = pr.node( "size" );
        w.setSize( pn.getInt( "w", w.getSize().width ), pn.getInt( "h", w.getSize().height ) );
        Rectangle intersection = screenBounds.intersection( w.getBounds() );
        // The window is centered on screen if its top-left corner lies outside the screen, or if
        // it overlaps the screen by less than 100 pixels in either direction. For example, a
        // window 800 wide at x=1850 on a 1920-wide screen overlaps only 70 pixels and is centered.
        if ( !screenBounds.contains( w.getLocation() ) ||
             (intersection.width < 100) ||
             (intersection.height < 100) ) {
            // will be invisible on screen...
            w.setLocationRelativeTo( null );
        }
    }
}
