package com.cyleno.core.impl.io;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

import org.openide.util.ImageUtilities;

/**
 * A file view of file choosers that puts a badge on the system icon of the
 * files it knows.
 */
public abstract class AbstractFileView extends FileView {

    private final FileSystemView fsv;

    public AbstractFileView(FileSystemView fsv) {
        this.fsv = fsv;
    }

    /**
     * @param file a file.
     * @return the badge of the file, null for none.
     */
    protected abstract Icon getIconBadgeFor(File file);

    @Override
    public Icon getIcon(File f) {
        Icon icon = fsv.getSystemIcon(f);
        Icon badge = getIconBadgeFor(f);
        if (null == icon || null == badge) {
            return icon;
        }
        return ImageUtilities.image2Icon(ImageUtilities.mergeImages(ImageUtilities.icon2Image(icon),
                ImageUtilities.icon2Image(badge), Math.max(0, icon.getIconWidth() - badge.getIconWidth()),
                Math.max(0, icon.getIconHeight() - badge.getIconHeight())));
    }
}
