/*
 * Builds placeholder download records for three model types, queue, page and chapter, each from
 * its own nested holder of default constants. Each nested class pairs public DEFAULT_ constants
 * with a constructDefault method that creates a new model object and sets each listed field from
 * those constants. Callers get a fresh, populated object per call and can compare stored values
 * against the same constants to spot untouched defaults. Neither the outer class nor any nested
 * class can be instantiated; everything is reached statically.
 */
package com.pelvomex.officedisplay.controllers.factories;

public class DefaultFactory {

    private DefaultFactory() {
        // Throwing here, not just keeping the constructor private, also stops creation through
        // reflection from yielding an instance.
        throw new AssertionError();
    }

    /**
     * Default Factory for {@link DownloadQueue} table
     */
    public static final class DownloadQueue {

        public static final String DEFAULT_URL = "No Url";
        public static final String DEFAULT_PARENT_URL = "No Parent Url";
        public static final String DEFAULT_DIRECTORY = "No Directory";
        public static final String DEFAULT_NAME = "No Name";
        /**
         * The same flag default is used by all three nested holders, so a flag check behaves the
         * same for queue, page and chapter placeholders.
         */
        public static final int DEFAULT_FLAG = -200;

        private DownloadQueue() {
            throw new AssertionError();
        }

        /**
         * Returns a distinct object on each call, so a caller may change it without affecting
         * later defaults; only the constant values are shared.
         */
        public static com.pelvomex.officedisplay.models.downloads.DownloadQueue constructDefault() {
            com.pelvomex.officedisplay.models.downloads.DownloadQueue data = new com.pelvomex.officedisplay.models.downloads.DownloadQueue();
            data.setUrl(DEFAULT_URL);
            data.setParentUrl(DEFAULT_PARENT_URL);
            data.setDirectory(DEFAULT_DIRECTORY);
            data.setName(DEFAULT_NAME);
            data.setFlag(DEFAULT_FLAG);
            return data;
        }
    }


    /**
     * Default Factory for {@link DownloadPage} table
     */
    public static final class DownloadPage {

        public static final String DEFAULT_URL = "No Url";
        public static final String DEFAULT_PARENT_URL = "No Parent Url";
        public static final String DEFAULT_DIRECTORY = "No Directory";
        public static final String DEFAULT_NAME = "No Name";
        public static final int DEFAULT_FLAG = -200;
        /**
         * Unlike the other string defaults, comment and modified start as empty strings rather
         * than a descriptive placeholder.
         */
        public static final String DEFAULT_COMMENT = "";
        public static final String DEFAULT_MODIFIED = "";

        private DownloadPage() {
            throw new AssertionError();
        }

        /**
         * Fills the same five fields as the queue builder, then the comment and modified fields
         * that only pages have.
         */
        public static com.pelvomex.officedisplay.models.downloads.DownloadPage constructDefault() {
            com.pelvomex.officedisplay.models.downloads.DownloadPage data = new com.pelvomex.officedisplay.models.downloads.DownloadPage();
            data.setUrl(DEFAULT_URL);
            data.setParentUrl(DEFAULT_PARENT_URL);
            data.setDirectory(DEFAULT_DIRECTORY);
            data.setName(DEFAULT_NAME);
            data.setFlag(DEFAULT_FLAG);
            data.setComment(DEFAULT_COMMENT);
            data.setModified(DEFAULT_MODIFIED);
            return data;
        }
    }

    /**
     * Default Factory for {@link DownloadChapter} table
     */
    public static final class DownloadChapter {

        public static final String DEFAULT_SOURCE = "No Source";
        public static final String DEFAULT_URL = "No Url";
        public static final String DEFAULT_PARENT_URL = "No Parent Url";
        public static final String DEFAULT_NAME = "No Name";
        public static final String DEFAULT_DIRECTORY = "No Directory";
        /**
         * A chapter placeholder starts at page 0 of 0 total pages.
         */
        public static final int DEFAULT_CURRENT_PAGE = 0;
        public static final int DEFAULT_TOTAL_PAGES = 0;
        public static final int DEFAULT_FLAG = -200;

        private DownloadChapter() {
            throw new AssertionError();
        }

        /**
         * Unlike the other two builders, this one also fills a source field and the two page
         * counters; each call returns a distinct object.
         */
        public static com.pelvomex.officedisplay.models.downloads.DownloadChapter constructDefault() {
            com.pelvomex.officedisplay.models.downloads.DownloadChapter data = new com.pelvomex.officedisplay.models.downloads.DownloadChapter();
            data.setSource(DEFAULT_SOURCE);
            data.setUrl(DEFAULT_URL);
            data.setParentUrl(DEFAULT_PARENT_URL);
            data.setName(DEFAULT_NAME);
            data.setDirectory(DEFAULT_DIRECTORY);
            data.setCurrentPage(DEFAULT_CURRENT_PAGE);
            data.setTotalPages(DEFAULT_TOTAL_PAGES);
            data.setFlag(DEFAULT_FLAG);
            return data;
        }
    }
}
