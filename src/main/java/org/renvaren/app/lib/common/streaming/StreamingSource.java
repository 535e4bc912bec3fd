package org.renvaren.app.lib.common.streaming;

import org.renvaren.app.lib.common.util.DownloadSource;

/**
 * A download source whose files can also be streamed.
 */
public interface StreamingSource extends DownloadSource {
}
