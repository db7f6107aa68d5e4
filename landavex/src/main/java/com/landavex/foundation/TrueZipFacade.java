package com.landavex.foundation;

import java.io.IOException;

import de.schlichtherle.truezip.file.TFile;

final class TrueZipFacade
{
    private TrueZipFacade()
    {
    }

    /**
     * Releases TrueZip's cached state of the archive that holds the file; a plain file has none.
     */
    static void clear(final TFile file) throws IOException
    {
        final TFile archive = file.getTopLevelArchive();
        // A file outside any archive has no top-level archive, so there is nothing to unmount.
        if (archive != null)
        {
            TFile.umount(archive);
        }
    }
}
