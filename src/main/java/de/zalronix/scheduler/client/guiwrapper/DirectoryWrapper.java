/*
 * Reuses the file picker field, but limits its chooser to selecting directories.
 */
package de.zalronix.scheduler.client.guiwrapper;

import javax.swing.JFileChooser;

public class DirectoryWrapper extends FileWrapper {

    public DirectoryWrapper() {
        getChooser().setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
}
