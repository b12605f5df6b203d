package app.data.source;

/**
 * Tells where a piece of loaded data came from. Local, remote, two disk caches or memory.
 */
public enum DataSource {

    /**
     * Indicates the data was fetched from a local source.
     */
    LOCAL,
    /**
     * Indicates the data was fetched from a remote source.
     */
    REMOTE,
    /**
     * Indicates the data was fetched from the disk cache.
     */
    DATA_DISK_CACHE,

    RESOURCE_DISK_CACHE,

    /**
     * Indicates the data was fetched from the local memory cache.
     */
    MEMORY_CACHE,

}
