package org.renvaren.app.lib.common.util;

/**
 * A source that files can be downloaded from (see StreamingSource for one that can also be streamed).
 */
public interface DownloadSource {
}
