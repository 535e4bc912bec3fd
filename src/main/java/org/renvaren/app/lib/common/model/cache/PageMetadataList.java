/*
 * A plain list of PageMetadata with no added behaviour.
 */
package org.renvaren.app.lib.common.model.cache;

import java.util.ArrayList;

import org.renvaren.app.lib.common.cache.PageMetadata;

@SuppressWarnings("serial")
public class PageMetadataList extends ArrayList<PageMetadata> {
}
